/*
 * Static helpers that turn the numeric codes on delivery records (delivery type and kind, item
 * counts, payment, vehicle, status, card issuer) into localized strings and display colors, plus a
 * pair of methods that save and reload one profile photo. Most mappers follow one pattern: a
 * switch picks a string or color resource ID, the Context resolves it, and unmatched codes fall to
 * a default resource or an empty string. The list builders check fixed flags or counts in a set
 * order and join the matching labels with a separator. No state is kept between calls. The only
 * shared resource is the private image directory, whose path saveProfileImage returns and
 * loadProfileImage expects back.
 */
package com.zenrorix.usavolt_driver.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.model.Items;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static methods and no fields, so every call is independent. The Context is used only
 * to resolve resources, and getDeliveryKindColor, getStatusColor and getDeliveryStatusColor accept
 * one without using it.
 */
public class Utils {
    /**
     * Text color for a delivery type: ROUND_TRIP, CONSIGNMENT, PREMIUM and PASS_POINT share one
     * resource, and every other value, including unknown ones, gets the text_enable_color
     * resource.
     */
    public static int getDeliveryTypeToColor(Context context, int deliveryType) {
        int colorResId;
        switch (deliveryType) {
            case Common.DeliveryType.ROUND_TRIP:
            case Common.DeliveryType.CONSIGNMENT:
            case Common.DeliveryType.PREMIUM:
            case Common.DeliveryType.PASS_POINT:
                colorResId = R.color.deposit_blue_color;
                break;
            default:
                colorResId = R.color.text_enable_color;
                break;
        }
        // ContextCompat.getColor turns the resource ID into a packed ARGB int, so the result goes
        // to color setters and must not be used where a resource ID is expected.
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Background color per delivery type. CONSIGNMENT and any unmatched value share the
     * transparent resource, so only ROUND_TRIP, PREMIUM and PASS_POINT get a resource of their
     * own.
     */
    public static int getDeliveryTypeBgColor(Context context, int deliveryType) {
        int colorResId;
        switch (deliveryType) {
            case Common.DeliveryType.ROUND_TRIP:
                colorResId = R.color.round_trip_bg_color;
                break;
            case Common.DeliveryType.CONSIGNMENT:
                colorResId = R.color.transparent;
                break;
            case Common.DeliveryType.PREMIUM:
                colorResId = R.color.premium_bg_color;
                break;
            case Common.DeliveryType.PASS_POINT:
                colorResId = R.color.pass_point_bg_color;
                break;
            default:
                colorResId = R.color.transparent;
                break;
        }
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Trip-shape label: only ROUND_TRIP and PASS_POINT have their own strings, so CONSIGNMENT,
     * PREMIUM and unknown codes all read as one-way.
     */
    public static String getDeliveryTypeToString(Context context, int deliveryType) {
        int stringId;
        switch (deliveryType) {
            case Common.DeliveryType.ROUND_TRIP:
                stringId = R.string.delivery_type_round_trip;
                break;
            case Common.DeliveryType.PASS_POINT:
                stringId = R.string.passageAge;
                break;
            default:
                stringId = R.string.delivery_type_one_way;
                break;
        }
        // Generated resource IDs are positive and every branch here sets one, so the guard only
        // blocks a 0 ID, the value other mappers in this class use for unknown codes, from
        // reaching getString.
        if (stringId > 0) {
            return context.getString(stringId);
        }
        return "";
    }

    /**
     * Switches on the kind but compares against Common.DeliveryType constants, so callers pass a
     * value from that code space. RESERVED is recognized here but not in getDeliveryTypeToString,
     * and anything unmatched reads as delivery_nomal.
     */
    public static String getDeliveryKindToString(Context context, int deliveryKind) {
        int stringId;
        switch (deliveryKind) {
            case Common.DeliveryType.CONSIGNMENT:
                stringId = R.string.consign;
                break;
            case Common.DeliveryType.PREMIUM:
                stringId = R.string.delivery_premium;
                break;
            case Common.DeliveryType.PASS_POINT:
                stringId = R.string.passageAge;
                break;
            case Common.DeliveryType.RESERVED:
                stringId = R.string.reserved;
                break;
            default:
                stringId = R.string.delivery_nomal;
                break;
        }
        if (stringId > 0) {
            return context.getString(stringId);
        }
        return "";
    }

    /**
     * Builds a comma-joined summary of item counts in the fixed order document, small, medium,
     * large, each as a label followed by its count in parentheses. Counts of zero or below are
     * skipped, so null or all-zero input gives "". For example, doc 0, S 2, M 0, L 1 gives "<small
     * label>(2),<large label>(1)". ETC counts are not included, unlike in the short form.
     */
    public static String getItemTypeToString(Context context, Items items) {
        if (items == null) {
            return "";
        }
        String text = "";
        if (items.getDoc() > 0) {
            // A comma is written only when text already exists, so the list never starts with or
            // ends in a separator. The same guard repeats in each block below.
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            // Common.ItemType.DOCUMENT is an int case constant, so this call resolves to the
            // private int overload rather than recursing into this method.
            text += getItemTypeToString(context, Common.ItemType.DOCUMENT) + "(" + items.getDoc() + ")";
        }
        if (items.getS() > 0) {
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            text += getItemTypeToString(context, Common.ItemType.SMALL) + "(" + items.getS() + ")";
        }
        if (items.getM() > 0) {
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            text += getItemTypeToString(context, Common.ItemType.MEDIUM) + "(" + items.getM() + ")";
        }
        if (items.getL() > 0) {
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            text += getItemTypeToString(context, Common.ItemType.LARGE) + "(" + items.getL() + ")";
        }
        return text;
    }

    public static String getItemTypeToShortString(Context context, Items items) {
        if (items == null) {
            return "";
        }
        String text = "";
        if (items.getDoc() > 0) {
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            text += getItemTypeToString(context, Common.ItemType.DOCUMENT);
        }
        if (items.getS() > 0) {
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            text += getItemTypeToString(context, Common.ItemType.SMALL);
        }
        if (items.getM() > 0) {
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            text += getItemTypeToString(context, Common.ItemType.MEDIUM);
        }
        if (items.getL() > 0) {
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            text += getItemTypeToString(context, Common.ItemType.LARGE);
        }
        if (items.getEtc() > 0) {
            if (StringUtils.isNotEmpty(text)) {
                text += ",";
            }
            text += getItemTypeToString(context, Common.ItemType.ETC);
        }
        return text;
    }

    /**
     * Several codes share a label: CREDIT and BOOKED_CREDIT both map to the credit string, and
     * BUSINESS_CREDIT and BUSINESS_SAVED_MONEY both map to auto_payment. Any unlisted code gets
     * etc_payment rather than "".
     */
    public static String getPayTypeString(Context context, int payType) {

        switch (payType) {
            case Common.PayType.CASH_PREPAID:
                return context.getString(R.string.cashPrepaid);
            case Common.PayType.CASH_AFTERPAID:
                return context.getString(R.string.cashAfterpaid);
            case Common.PayType.CREDIT:
                return context.getString(R.string.credit);
            case Common.PayType.BUSINESS_CREDIT:
                return context.getString(R.string.auto_payment);
            case Common.PayType.LG_UPLUSE_POINT:
                return context.getString(R.string.lg_uplus_point);
            case Common.PayType.SUBSTITUTE_PAYMENT:
                return context.getString(R.string.send_money);
            case Common.PayType.BOOKED_CREDIT:
                return context.getString(R.string.credit);
            case Common.PayType.BUSINESS_SAVED_MONEY:
                return context.getString(R.string.auto_payment);
            default:
                return context.getString(R.string.etc_payment);
        }
    }

    /**
     * Maps one item-type code to its label for both item summaries. FOOD has a label, but neither
     * summary asks for it. Unknown codes get ID 0, which the guard below turns into "".
     */
    private static String getItemTypeToString(Context context, int itemType) {
        int stringId;
        switch (itemType) {
            case Common.ItemType.DOCUMENT:
                stringId = R.string.item_type_doc;
                break;
            case Common.ItemType.SMALL:
                stringId = R.string.item_type_s;
                break;
            case Common.ItemType.MEDIUM:
                stringId = R.string.item_type_m;
                break;
            case Common.ItemType.LARGE:
                stringId = R.string.item_type_l;
                break;
            case Common.ItemType.FOOD:
                stringId = R.string.item_type_food;
                break;
            case Common.ItemType.ETC:
                stringId = R.string.item_type_etc;
                break;
            default:
                stringId = 0;
                break;
        }

        if (stringId > 0) {
            return context.getString(stringId);
        }

        return "";
    }

    /**
     * Long vehicle label per transport code. Unknown codes give "" rather than a fallback label,
     * so an empty result marks an unrecognized code.
     */
    public static String getTransTypeToString(Context context, int transType) {
        int stringId;
        switch (transType) {
            case Common.TransType.BIKE:
                stringId = R.string.bike;
                break;
            case Common.TransType.LABO:
                stringId = R.string.labo;
                break;
            case Common.TransType.DAMAS:
                stringId = R.string.damas;
                break;
            case Common.TransType.PUBLIC:
                stringId = R.string.subway;
                break;
            case Common.TransType.TRUCK_1T:
                stringId = R.string.truck_1t;
                break;
            case Common.TransType.TRUCK_1_4T:
                stringId = R.string.truck_1_4t;
                break;
            case Common.TransType.TRUCK_2_5T:
                stringId = R.string.truck_2_5t;
                break;
            case Common.TransType.TRUCK_3_5T:
                stringId = R.string.truck_3_5t;
                break;
            case Common.TransType.TRUCK_5T:
                stringId = R.string.truck_5t;
                break;
            default:
                stringId = 0;
                break;
        }
        if (stringId > 0) {
            return context.getString(stringId);
        }
        return "";
    }

    /**
     * Has the same case set as getTransTypeToString but uses the *_short resources. Keep the two
     * switches in step when adding a vehicle type, or one form will return "" for it.
     */
    public static String getTransTypeToShortString(Context context, int transType) {
        int stringId;
        switch (transType) {
            case Common.TransType.BIKE:
                stringId = R.string.bike_short;
                break;
            case Common.TransType.LABO:
                stringId = R.string.labo_short;
                break;
            case Common.TransType.DAMAS:
                stringId = R.string.damas_short;
                break;
            case Common.TransType.PUBLIC:
                stringId = R.string.cloud_short;
                break;
            case Common.TransType.TRUCK_1T:
                stringId = R.string.truck_1t_short;
                break;
            case Common.TransType.TRUCK_1_4T:
                stringId = R.string.truck_1_4t_short;
                break;
            case Common.TransType.TRUCK_2_5T:
                stringId = R.string.truck_2_5t_short;
                break;
            case Common.TransType.TRUCK_3_5T:
                stringId = R.string.truck_3_5t_short;
                break;
            case Common.TransType.TRUCK_5T:
                stringId = R.string.truck_5t_short;
                break;
            default:
                stringId = 0;
                break;
        }
        if (stringId > 0) {
            return context.getString(stringId);
        }
        return "";
    }

    /**
     * Any one of the premium, passed-point, reserve or consign flags yields the highlight literal.
     * Null input, or no flag set, yields the plain one, which matches the cases where
     * getDeliveryKindString shows the normal label.
     */
    public static int getDeliveryKindColor(Context context, Quick quickData) {
        if (quickData == null) {
            return Color.parseColor("#222222");
        }

        if (quickData.isPremium() || quickData.isPassedPoint() || quickData.isReserve() || quickData.isConsign()) {
            return Color.parseColor("#ff3939");
        }

        return Color.parseColor("#222222");
    }

    /**
     * Joins the set kind flags with "/" in the fixed order premium, consign, reserved,
     * passed-point. For example, a Quick that is both premium and reserved gives
     * "<premium>/<reserved>". Null input returns "" rather than the normal label.
     */
    public static String getDeliveryKindString(Context context, Quick quickData) {
        if (quickData == null) {
            return "";
        }

        String text = "";
        if (quickData.isPremium()) {
            text += context.getString(R.string.delivery_premium);
        }

        if (quickData.isConsign()) {
            if (StringUtils.isNotEmpty(text)) {
                text += "/";
            }
            text += context.getString(R.string.consign);
        }

        // 예약.
        if (quickData.isReserve()) {
            if (StringUtils.isNotEmpty(text)) {
                text += "/";
            }
            text += context.getString(R.string.reserved);
        }

        // 경유지, 통행.
        if (quickData.isPassedPoint()) {
            if (StringUtils.isNotEmpty(text)) {
                text += "/";
            }
            text += context.getString(R.string.passageAge);
        }

        // Text is empty here only when no flag matched, so a non-null Quick never produces "".
        if (StringUtils.isEmpty(text)) {
            text = context.getString(R.string.delivery_nomal);
        }

        return text;
    }

    /**
     * The exact codes CANCELED and ADMIN_ASSIGNE are checked first, so they win even if their
     * values fall inside a range below. The rest split by numeric order: below PRE_ASSIGNED_DRIVER
     * is none, below DELIVERING is in progress, below DONE_DELIVER is pickup, and DONE_DELIVER and
     * above is done.
     */
    public static String getStatusString(Context context, int status) {
        String statusStrRes = "";

        if (status == Common.Status.CANCELED) {
            statusStrRes = context.getString(R.string.status_canceled2);
        } else if (status == Common.Status.ADMIN_ASSIGNE) {
            statusStrRes = context.getString(R.string.status_admin_assign);
        } else if (status < Common.Status.PRE_ASSIGNED_DRIVER) {
            statusStrRes = context.getString(R.string.status_none);
        } else if (status >= Common.Status.PRE_ASSIGNED_DRIVER && status < Common.Status.DELIVERING) {
            statusStrRes = context.getString(R.string.status_inProgress);
        } else if (Common.Status.DELIVERING <= status && status < Common.Status.DONE_DELIVER) {
            statusStrRes = context.getString(R.string.status_pickup);
        } else {
            statusStrRes = context.getString(R.string.status_done);
        }

        return statusStrRes;
    }

    /**
     * Finer version of getStatusString for a whole Quick. PRE_ASSIGNED_DRIVER and ASSIGNED_DRIVER
     * get their own labels, the assigned label carries the assign time, and the delivering range
     * shows pickup and delivery together. A status strictly between ASSIGNED_DRIVER and DELIVERING
     * matches no branch and reaches the final else, the done label.
     */
    public static String getDeliveryStatusString(Context context, Quick quick) {
        if (quick == null) {
            return "";
        }

        String statusStrRes = "";
        int status = quick.getStatus();
        if (status == Common.Status.CANCELED) {
            statusStrRes = context.getString(R.string.status_canceled2);
        } else if (status == Common.Status.ADMIN_ASSIGNE) {
            statusStrRes = context.getString(R.string.status_admin_assign);
        } else if (status < Common.Status.PRE_ASSIGNED_DRIVER) {
            statusStrRes = context.getString(R.string.status_none);
        } else if (status == Common.Status.PRE_ASSIGNED_DRIVER) {
            statusStrRes = context.getString(R.string.status_pre_assigne);
        } else if (status == Common.Status.ASSIGNED_DRIVER) {
            // The label is set before the try block, so a failure while parsing the time still
            // returns the label alone.
            statusStrRes = context.getString(R.string.status_assigne_fix);

            try {
                // 2018-12-31 13:40:00 -> 13:40
                String assignTimeStr = "";
                if (StringUtils.isNotEmpty(quick.getAssignTime())) {
                    // Splits on single spaces and keeps the second token as the time part. Input
                    // without a space gives one token, so no time is appended.
                    String[] stringArray = quick.getAssignTime().split(" ");
                    if (stringArray != null && stringArray.length > 1) {
                        assignTimeStr = stringArray[1];

                        if (StringUtils.isNotEmpty(assignTimeStr)) {
                            // lastIndexOf finds the colon before the seconds, and the substring
                            // keeps hours and minutes. A token with no colon gives -1, substring
                            // throws, and the empty catch leaves just the label.
                            int lastIndex = assignTimeStr.lastIndexOf(":");
                            assignTimeStr = assignTimeStr.substring(0, lastIndex);
                        }
                    }
                }

                if (StringUtils.isNotEmpty(assignTimeStr)) {
                    statusStrRes += " " +assignTimeStr;
                }
            } catch (Exception ex) {
            }
        } else if (Common.Status.DELIVERING <= status && status < Common.Status.DONE_DELIVER) {
            statusStrRes = context.getString(R.string.status_pickup) + "/ " + context.getString(R.string.status_delivery);
        } else {
            statusStrRes = context.getString(R.string.status_done);
        }

        return statusStrRes;
    }

    /**
     * ADMIN_ASSIGNE is decided first. For canceled statuses, or any status at or past
     * PRE_ASSIGNED_DRIVER, the assigned states, canceled, DONE_DELIVER and everything else each
     * get their own literal. Uncanceled statuses below PRE_ASSIGNED_DRIVER share the DONE_DELIVER
     * literal.
     */
    public static int getStatusColor(Context context, int status) {
        if (status == Common.Status.ADMIN_ASSIGNE) {
            return Color.parseColor("#038400");
        }

        if (status == Common.Status.CANCELED || status >= Common.Status.PRE_ASSIGNED_DRIVER) {
            // The CANCELED exclusion matters only if its value is at or below ASSIGNED_DRIVER. It
            // keeps canceled out of the assigned band so the dedicated check below decides its
            // color.
            if (status != Common.Status.CANCELED && status <= Common.Status.ASSIGNED_DRIVER) {
                return Color.parseColor("#729ce1");
            }

            if (status == Common.Status.CANCELED) {
                return Color.parseColor("#444444");
            }

            if (status == Common.Status.DONE_DELIVER) {
                return Color.parseColor("#222222");
            }

            return Color.parseColor("#ff3939");
        }

        return Color.parseColor("#222222");
    }

    /**
     * Same decision tree as getStatusColor, differing only in the literal for CANCELED. A change
     * to the branch structure belongs in both methods.
     */
    public static int getDeliveryStatusColor(Context context, int status) {
        if (status == Common.Status.ADMIN_ASSIGNE) {
            return Color.parseColor("#038400");
        }

        if (status == Common.Status.CANCELED || status >= Common.Status.PRE_ASSIGNED_DRIVER) {
            if (status != Common.Status.CANCELED && status <= Common.Status.ASSIGNED_DRIVER) {
                return Color.parseColor("#729ce1");
            }

            if (status == Common.Status.CANCELED) {
                return Color.parseColor("#218f21");
            }

            if (status == Common.Status.DONE_DELIVER) {
                return Color.parseColor("#222222");
            }

            return Color.parseColor("#ff3939");
        }

        return Color.parseColor("#222222");
    }

    /**
     * Parses the code as a decimal int, so "03" and "3" both map to card_code_03. Non-numeric
     * text, including surrounding spaces, logs the stack trace and returns "", as does any numeric
     * code not listed below.
     */
    public static String cardCodeToCardComponyName(Context context, String cardCode) {
        if (StringUtils.isEmpty(cardCode)) {
            return "";
        }

        int cardCodeInt = 0;
        try {
            cardCodeInt = Integer.parseInt(cardCode);
        } catch(NumberFormatException ex) {
            ex.printStackTrace();
            return "";
        }


        switch (cardCodeInt) {
            case 1:
                return context.getString(R.string.card_code_01);
            case 3:
                return context.getString(R.string.card_code_03);
            case 4:
                return context.getString(R.string.card_code_04);
            case 6:
                return context.getString(R.string.card_code_06);
            case 11:
                return context.getString(R.string.card_code_11);
            case 12:
                return context.getString(R.string.card_code_12);
            case 14:
                return context.getString(R.string.card_code_14);
            case 15:
                return context.getString(R.string.card_code_15);
            case 16:
                return context.getString(R.string.card_code_16);
            case 17:
                return context.getString(R.string.card_code_17);
        }

        return "";
    }

    /**
     * Writes the bitmap as JPEG at quality 80 to a fixed file name in the private directory from
     * getDir, which creates the directory if needed and overwrites any earlier photo. It returns
     * the directory path, not the file path, even when writing failed. That directory path is what
     * loadProfileImage needs.
     */
    public static String saveProfileImage(Context context, Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Takes the directory path from saveProfileImage and appends the same fixed file name. Returns
     * null when the file is absent, when reading throws IOException, or when BitmapFactory cannot
     * decode the data.
     */
    public static Bitmap loadProfileImage(String path) {
        File mypath = null;
        try {
            mypath = new File(path, "profile.jpg");
            if (mypath.exists() == true) {
                FileInputStream fis = new FileInputStream(mypath);
                try {
                    return BitmapFactory.decodeStream(fis);
                } finally {
                    fis.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only for the five truck transport codes. BIKE, LABO, DAMAS, PUBLIC and unknown codes
     * give false.
     */
    public static boolean isTruckTransType(int transType) {
        boolean isTrunk;

        switch (transType) {
            case Common.TransType.TRUCK_1T:
            case Common.TransType.TRUCK_1_4T:
            case Common.TransType.TRUCK_2_5T:
            case Common.TransType.TRUCK_3_5T:
            case Common.TransType.TRUCK_5T:
                isTrunk = true;
                break;
            default:
                isTrunk = false;
                break;
        }

        return isTrunk;
    }
}
