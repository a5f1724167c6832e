package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

/**
 * Asks for an SMS verification code to be sent to phone; findPass is true when logging in.
 */
public class SmsAuthNumberRequest extends BaseModel {
    private String phone;
    private String locale;
    private boolean findPass;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isFindPass() {
        return findPass;
    }

    public void setFindPass(boolean findPass) {
        this.findPass = findPass;
    }
}
