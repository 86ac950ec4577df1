package com.zalleria.alozh;

import android.app.Application;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalleria.alozh.util.CommonUtil;

import java.util.HashMap;

/**
 * The application object. It makes itself CommonUtil's global context (and display density)
 * before any screen starts, and hands out the analytics trackers.
 */
public class AloApplication extends Application {
    /** The API level of the running system. */
    public static int vers = Build.VERSION.SDK_INT;

    // The code names no analytics tracking ID, and none is made up here.
    private static final String PROPERTY_ID = "";

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtil.setGloblaApps(this);
    }

    /**
     * One tracker per name, made on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
