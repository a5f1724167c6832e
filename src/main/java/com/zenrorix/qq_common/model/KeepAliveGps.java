package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

/**
 * One driver position (WGS84) sent with every keep-alive.
 */
public class KeepAliveGps extends BaseModel {
    private int driverNo;
    private double lat;
    private double lon;

    public int getDriverNo() {
        return driverNo;
    }

    public void setDriverNo(int driverNo) {
        this.driverNo = driverNo;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
