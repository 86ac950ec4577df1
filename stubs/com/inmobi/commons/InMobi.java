// Stand-in for the InMobi ad SDK's entry point: an ad service, it does nothing here.
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {
    public static void initialize(Activity activity, String propertyId) {
    }
}
