package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

/**
 * Carries the Quick being completed from the delivery screen to SignatureActivity as JSON.
 */
public class DoneDeliveryRequest extends BaseModel {
    private Quick quick;

    public Quick getQuick() {
        return quick;
    }

    public void setQuick(Quick quick) {
        this.quick = quick;
    }
}
