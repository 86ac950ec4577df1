/*
 * Null-tolerant string helpers for defaulting, emptiness and equality checks, trimming, case
 * changes, joining with a delimiter and splitting on one character. The case and trim methods
 * return null for null input rather than throwing, while the defaulting methods turn null or empty
 * input into a fallback.
 */
package com.zalleria.alozh.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtils {
    public static final String EMPTY = "";

    public static String defaultString(String str) {
        return (str == null) ? EMPTY : str;
    }

    public static String defaultString(String str, String defaultStr) {
        return (str == null) ? defaultStr : str;
    }

    public static String defaultStringForEmpty(String str, String defaultStr) {
        return  isEmpty(str) ? defaultStr : str;
    }

    /**
     * A call with only one fallback picks the fixed-arity overload above instead. This one returns
     * the first non-empty fallback, or EMPTY when there is none; for example ("", null, "x") gives
     * "x".
     */
    public static String defaultStringForEmpty(String str, String... defaultStr) {
        if (isEmpty(str)) {
            if (defaultStr != null) {
                for (String def : defaultStr) {
                    if (isNotEmpty(def)) {
                        return def;
                    }
                }
            }
            return EMPTY;
        }
        return str;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * Uses the first argument's equals, so a String and a StringBuilder holding the same
     * characters compare as unequal.
     */
    public static boolean equals(CharSequence str1, CharSequence str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    public static String[] split(String str, char separatorChar) {
        return splitWorker(str, separatorChar, false);
    }

    /**
     * Returns null for null input, or when the string holds only separators, since split then
     * yields an empty array.
     */
    public static String splitFirst(String str, char separatorChar) {
        String split[] = split(str, separatorChar);
        return (split == null || split.length == 0) ? null : split[0];
    }

    /**
     * Both null gives null. If one side is null or empty, the other is returned with no delimiter,
     * so (null, "b", ",") gives "b". A null delimiter joins with nothing, so ("a", "b", null)
     * gives "ab".
     */
    public static String appendByDelimiter(String str1, String str2, String delimiter) {
        if (str1 == null && str2 == null) {
            return null;
        }

        if (isEmpty(str1)) {
            return defaultString(str2);
        }

        if (isEmpty(str2)) {
            return defaultString(str1);
        }

        return defaultString(str1) + defaultString(delimiter) + defaultString(str2);
    }

    public static String upperCase(String str) {
        return str == null ? null : str.toUpperCase();
    }

    public static String upperCase(String str, Locale locale) {
        return str == null ? null : str.toUpperCase(locale);
    }

    public static String lowerCase(String str) {
        return str == null ? null : str.toLowerCase();
    }

    public static String lowerCase(String str, Locale locale) {
        return str == null ? null : str.toLowerCase(locale);
    }

    private static String[] splitWorker(String str, char separatorChar, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }

        int len = str.length();
        if (len == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        List list = new ArrayList();
        int i = 0;
        int start = 0;
        // match records that the current token has at least one character, so runs of separators
        // and leading or trailing ones add no empty tokens unless preserveAllTokens is set. Trace
        // "a,,b": 'a' sets match; the first comma adds "a"; the second comma finds match false and
        // only moves start; 'b' sets match, and the check after the loop adds "b".
        boolean match = false;
        boolean lastMatch = false;
        while (i < len) {
            if (str.charAt(i) == separatorChar) {
                if (match || preserveAllTokens) {
                    list.add(str.substring(start, i));
                    match = false;
                    lastMatch = true;
                }
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        if (match || (preserveAllTokens && lastMatch)) {
            list.add(str.substring(start, i));
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
}
