package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

/**
 * One application-version record; androidVersion is the version code as text.
 */
public class AppVersion extends BaseModel {
    private String androidVersion;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }
}
