package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class VerifySmsAuthNumberRequest extends BaseModel {
    private String phone;
    private String smsAuthNum;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSmsAuthNum() {
        return smsAuthNum;
    }

    public void setSmsAuthNum(String smsAuthNum) {
        this.smsAuthNum = smsAuthNum;
    }
}
