// Stand-in for the app's AppRTC UnhandledExceptionHandler: logs the exception and never exits.
package org.appspot.apprtc;

import android.app.Activity;
import android.util.Log;

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AppRTCUncaught";

    public UnhandledExceptionHandler(Activity activity) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), e);
    }
}
