// Stand-in for the Facebook SDK's AccessTokenTracker.
package com.facebook;

/** Tracks from construction until stopTracking() and hears each change of the current token. */
public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
        synchronized (AccessToken.class) {
            AccessToken.trackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (AccessToken.class) {
            AccessToken.trackers.remove(this);
        }
    }
}
