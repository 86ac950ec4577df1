/*
 * Pins down NumberUtils.toInt: plain decimal text with an optional minus sign is parsed, and null,
 * empty, space-padded or non-numeric text gives back the default it was passed.
 */
package com.zalleria.alozh.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Phone number types as the contact list reads them. */
public class NumberUtilsTest {

    @Test
    public void onlyADecimalIntIsReadElseTheDefault() {
        assertEquals(2, NumberUtils.toInt("2", -1));
        assertEquals(-3, NumberUtils.toInt("-3", -1));
        assertEquals(-1, NumberUtils.toInt(null, -1));
        assertEquals(-1, NumberUtils.toInt("", -1));
        assertEquals(-1, NumberUtils.toInt(" 2", -1));
        assertEquals(-1, NumberUtils.toInt("mobile", -1));
        // Eleven nines exceed the int maximum of 2147483647, so text that overflows also gives the
        // default.
        assertEquals(-1, NumberUtils.toInt("99999999999", -1));
    }
}
