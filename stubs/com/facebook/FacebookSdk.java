// Stand-in for the Facebook SDK's FacebookSdk (sign-in and share service; a plain stand-in).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The stand-in has no settings to fetch and no event queue to start. */
    public static void sdkInitialize(Context context) {
    }
}
