// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in (stand-in) account.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets the current token and tells the running trackers when it changed. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        List<AccessTokenTracker> listeners;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
            listeners = new ArrayList<AccessTokenTracker>(trackers);
        }
        // This stub calls each tracker here, on the caller's thread, before the method returns,
        // unlike the SDK, which tells trackers of the change through a local broadcast.
        if (old != token) {
            for (AccessTokenTracker tracker : listeners) {
                tracker.onCurrentAccessTokenChanged(old, token);
            }
        }
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
