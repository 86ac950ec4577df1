// Stand-in for Play services' GoogleApiClient: signs in with the device's stand-in Google account.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() answers on the main thread: with onConnected once the user has picked an account for
 * the app, else with onConnectionFailed(SIGN_IN_REQUIRED) whose resolution picks the stand-in
 * account. The picked account stays the app's default until clearDefaultAccount.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final String STANDIN_ACCOUNT = "standin.user@account.example";
    private static String defaultAccount;

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        /**
         * The API is ignored, and build accepts a builder with none; Play services' build throws
         * if no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The scope is dropped; Play services requests each added scope at sign-in.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (getAccountName() != null) {
                    connected = true;
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Runnable() {
                        @Override
                        public void run() {
                            setDefaultAccount(STANDIN_ACCOUNT);
                        }
                    });
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** The app's default account, null until one is picked. */
    public String getAccountName() {
        synchronized (GoogleApiClient.class) {
            return defaultAccount;
        }
    }

    public void clearDefaultAccount() {
        setDefaultAccount(null);
    }

    private static synchronized void setDefaultAccount(String account) {
        defaultAccount = account;
    }
}
