package com.zenrorix.qq_common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Display and input helpers shared by the apps.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * The neighbourhood word of an address: the first word ending in 동, 읍, 면 or 가.
     */
    private static final Pattern DONG = Pattern.compile("\\S+(동|읍|면|가)(?=\\s|$)");

    /**
     * The first run of 4 to 8 digits standing alone, such as "123456" in "[Web] code 123456".
     */
    private static final Pattern AUTH_NUMBER = Pattern.compile("(?<![0-9A-Za-z])[0-9]{4,8}(?![0-9A-Za-z])");

    /**
     * Groups the digits of an amount by thousands: "1234567" gives "1,234,567" and "-5000" gives
     * "-5,000". Text that is not a whole number is returned unchanged.
     */
    public static String makeMoneyType(String money) {
        try {
            return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(Long.parseLong(money.trim()));
        } catch (Exception e) {
            return money;
        }
    }

    /**
     * The dong of an address, as the order area filter lists it: "서울특별시 강남구 역삼동 123-4"
     * gives "역삼동". An address without one is returned whole (trimmed), null gives "".
     */
    public static String dongFilterAddress(String address) {
        if (address == null) {
            return "";
        }
        Matcher m = DONG.matcher(address);
        return m.find() ? m.group() : address.trim();
    }

    /**
     * The address without its first word (the province or metropolitan city): "서울특별시 강남구
     * 역삼동 123-4" gives "강남구 역삼동 123-4". A one-word address is kept, null gives "".
     */
    public static String shortcutAddress(String address) {
        if (address == null) {
            return "";
        }
        String[] words = address.trim().split("\\s+", 2);
        return words.length > 1 ? words[1] : words[0];
    }

    /**
     * Spaces become no-break spaces, so a TextView wraps an address only where it must.
     */
    public static String getNoBreakSpace(String text) {
        return text == null ? "" : text.replace(' ', '\u00A0');
    }

    /**
     * Lets only digits be typed, at most maxLength of them; a maxLength below 1 sets no limit.
     */
    public static InputFilter[] getNumbericFilter(int maxLength) {
        InputFilter digitsOnly = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder digits = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (Character.isDigit(source.charAt(i))) {
                        digits.append(source.charAt(i));
                    }
                }
                return digits.length() == end - start ? null : digits;
            }
        };
        if (maxLength < 1) {
            return new InputFilter[]{digitsOnly};
        }
        return new InputFilter[]{digitsOnly, new InputFilter.LengthFilter(maxLength)};
    }

    /**
     * The verification code in a received SMS: its first run of 4 to 8 digits that is not part of
     * a longer word (the app hash at the end of an SMS Retriever message is skipped), or "" when
     * there is none.
     */
    public static String abstrackAuthNumber(Context context, String sms) {
        Matcher m = AUTH_NUMBER.matcher(sms);
        return m.find() ? m.group() : "";
    }

    /**
     * The language code of the device's locale, such as "en" or "ko".
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Logs the 11-character app hash that an SMS Retriever message must end with, one per signing
     * certificate.
     */
    public static void getAppSignatures(Context context) {
        try {
            String packageName = context.getPackageName();
            for (Signature signature : context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update((packageName + " " + signature.toCharsString()).getBytes("UTF-8"));
                byte[] hash = Arrays.copyOf(md.digest(), 9);
                Log.d(TAG, "app hash: " + Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
            }
        } catch (Exception e) {
            Log.e(TAG, "app hash", e);
        }
    }

    /**
     * Logs the key hash (Base64 of the SHA-1 of each signing certificate).
     */
    public static void getKeyHash(Context context) {
        try {
            for (Signature signature : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "key hash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            Log.e(TAG, "key hash", e);
        }
    }
}
