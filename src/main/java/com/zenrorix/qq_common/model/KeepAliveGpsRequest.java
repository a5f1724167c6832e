package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

/**
 * Keep-alive message sent over the WebSocket: msg is "driverKeepAliveGps".
 */
public class KeepAliveGpsRequest extends BaseModel {
    private String msg;
    private KeepAliveGps keepAliveGps;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public KeepAliveGps getKeepAliveGps() {
        return keepAliveGps;
    }

    public void setKeepAliveGps(KeepAliveGps keepAliveGps) {
        this.keepAliveGps = keepAliveGps;
    }
}
