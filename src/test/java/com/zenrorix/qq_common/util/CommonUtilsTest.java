/*
 * Pins CommonUtils' address, money and SMS-code helpers to sample inputs.
 */
package com.zenrorix.qq_common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void addressesShortenToTheirDongOrDropTheirFirstWord() {
        String address = "서울특별시 강남구 역삼동 123-4";
        // A word ending in 동 or 읍 wins over the 리 after it. Otherwise the address comes back
        // trimmed, and null comes back empty.
        assertEquals("역삼동", CommonUtils.dongFilterAddress(address));
        assertTrue("삼성동,역삼동".contains(CommonUtils.dongFilterAddress(address)));
        assertEquals("양평읍", CommonUtils.dongFilterAddress("경기도 양평군 양평읍 양근리 1"));
        assertEquals("서울특별시 중구 세종대로 110", CommonUtils.dongFilterAddress(" 서울특별시 중구 세종대로 110 "));
        assertEquals("", CommonUtils.dongFilterAddress(null));

        // shortcutAddress drops the first word, and a one-word address stays whole.
        assertEquals("강남구 역삼동 123-4", CommonUtils.shortcutAddress(address));
        assertEquals("세종시", CommonUtils.shortcutAddress("세종시"));
    }

    @Test
    public void moneyIsGroupedByThousands() {
        // The sign is kept and leading zeros are dropped. Non-numeric text comes back unchanged.
        assertEquals("1,234,567", CommonUtils.makeMoneyType("1234567"));
        assertEquals("-5,000", CommonUtils.makeMoneyType("-5000"));
        assertEquals("0", CommonUtils.makeMoneyType("000"));
        assertEquals("12a", CommonUtils.makeMoneyType("12a"));
    }

    @Test
    public void authNumberIsTheFirstStandaloneRunOfFourToEightDigits() {
        // Runs touching letters, like the 1234 and 12345678, are skipped, as are runs under four
        // digits. With none left the result is empty.
        assertEquals("482913", CommonUtils.abstrackAuthNumber(null, "<#> [App] code 482913\nFA+9qCX1234"));
        assertEquals("4829", CommonUtils.abstrackAuthNumber(null, "Call 12 now, code:4829."));
        assertEquals("", CommonUtils.abstrackAuthNumber(null, "<#> no code 123 or A12345678\nFA9qCX12345"));
    }
}
