package com.zalleria.alozh.util;

public class NumberUtils {

    /**
     * Parses str as a decimal int. Null, empty or unparsable text (spaces included) gives
     * defaultValue.
     */
    public static int toInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
