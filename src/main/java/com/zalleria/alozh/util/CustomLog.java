/*
 * Forwards log calls to Android's Log at the matching level, but only for five fixed tags; calls
 * with any other tag are silently dropped.
 */
package com.zalleria.alozh.util;

import android.util.Log;

public class CustomLog {
    // List of allowed Tags
    private static boolean isAllowedTag(String tag) {
        // Matching uses equals, so it is case-sensitive.
        return  ((tag.equals("apink")) | (tag.equals("AloWebsocket")) | (tag.equals("alointro")) | (tag.equals("alogcm")) | (tag.equals("alortc")));
    }
    public static void i(String tag, String text) {
        if (isAllowedTag(tag))
            Log.i(tag, text);
    }
    public static void w(String tag, String text) {
        if (isAllowedTag(tag))
            Log.w(tag, text);
    }
    public static void d(String tag, String text) {
        if (isAllowedTag(tag))
            Log.d(tag, text);
    }
    public static void e(String tag, String text) {
        if (isAllowedTag(tag))
            Log.e(tag, text);
    }

}
