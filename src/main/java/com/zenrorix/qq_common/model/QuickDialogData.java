/*
 * Bundles a message String, a long startMilli value and the Quick they refer to on a BaseModel;
 * setQuick keeps the given Quick reference, so later changes to that order are visible here.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class QuickDialogData extends BaseModel {


    private String message;
    private long startMilli;
    private Quick quick;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getStartMilli() {
        return startMilli;
    }

    public void setStartMilli(long startMilli) {
        this.startMilli = startMilli;
    }

    public Quick getQuick() {
        return quick;
    }

    public void setQuick(Quick quick) {
        this.quick = quick;
    }
}
