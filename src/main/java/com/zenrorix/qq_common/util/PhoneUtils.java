package com.zenrorix.qq_common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /**
     * The handset's own number as the SIM reports it; "" when it is unknown or READ_PHONE_STATE
     * is not granted.
     */
    public static String getMyPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Only the digits of a phone number: "010-1234-5678" gives "01012345678", null gives "".
     */
    public static String getNumberOnly(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    public static void sendCall(Context context, String phone) {
        sendCall(context, phone, true);
    }

    /**
     * Calls the number: directly when direct is true (needs CALL_PHONE), otherwise the dialer
     * opens with it.
     */
    public static void sendCall(Context context, String phone, boolean direct) {
        Intent intent = new Intent(direct ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
}
