/*
 * Holds the app's custom permission name as a string constant.
 */
package com.zenrorix.usavolt_driver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenrorix.usavolt_driver.permission.C2D_MESSAGE";
    }
}
