// Stand-in for Play services' ConnectionResult.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

/**
 * The outcome of a connection attempt. A result with a resolution runs it on
 * startResolutionForResult (the stand-in's account picker, which shows no screen) and then answers
 * the activity's onActivityResult with RESULT_OK, as the picker screen would.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INVALID_ACCOUNT = 5;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
    public static final int SERVICE_INVALID = 9;
    public static final int DEVELOPER_ERROR = 10;
    public static final int LICENSE_CHECK_FAILED = 11;
    public static final int INTERRUPTED = 15;
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;
    private final Runnable resolution;

    public ConnectionResult(int errorCode, Runnable resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
        }
        resolution.run();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.onActivityResult(requestCode, Activity.RESULT_OK, null, null);
            }
        });
    }
}
