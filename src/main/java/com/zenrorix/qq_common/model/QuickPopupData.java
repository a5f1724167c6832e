package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

import org.joda.time.DateTime;

/**
 * An offered or assigned order waiting for its popup: the Quick, its full addresses and driver
 * fare, whether it was auto-accepted and when the popup was started.
 */
public class QuickPopupData extends BaseModel {
    private Quick quick;
    private String depart;
    private String dest;
    private int fare;
    private boolean autoAccepted;
    private DateTime startDtm;

    public Quick getQuick() {
        return quick;
    }

    public void setQuick(Quick quick) {
        this.quick = quick;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public int getFare() {
        return fare;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    public boolean isAutoAccepted() {
        return autoAccepted;
    }

    public void setAutoAccepted(boolean autoAccepted) {
        this.autoAccepted = autoAccepted;
    }

    public DateTime getStartDtm() {
        return startDtm;
    }

    public void setStartDtm(DateTime startDtm) {
        this.startDtm = startDtm;
    }
}
