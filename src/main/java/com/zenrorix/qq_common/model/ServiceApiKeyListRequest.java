package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class ServiceApiKeyListRequest extends BaseModel {
    private int userNo;

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }
}
