/*
 * Fetches a messaging registration token on a worker thread and saves it in shared preferences. It
 * then runs the server-send step and subscribes the token to each listed topic. Afterwards it
 * records whether all of this succeeded and sends a local broadcast announcing that registration
 * finished.
 */
package com.zalleria.alozh.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalleria.alozh.manager.AloPreferenceManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CustomLog;

import java.io.IOException;

public class AloRegistrationIntentService extends IntentService {
    /**
     * Each entry is subscribed as "/topics/" plus its name, so "global" becomes "/topics/global".
     */
    private static final String[] topics = { "global" };

    public AloRegistrationIntentService() {
        super("AloRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AloPreferenceManager pm = CacheManager.GetSharedPreference();
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network I/O. This is allowed here because IntentService runs
            // onHandleIntent off the main thread.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            CustomLog.i(AloGcmListenerService.TAG, "GCM 3.0 registration token received");

            // The token is stored before the server-send and topic steps, so it stays saved even
            // when a later step throws.
            CacheManager.GetSharedPreference().setGCMToken(token);
            CustomLog.i("alointro", "GCM 3.0 token saved");

            sendRegistrationToServer(token);
            subscribeToTopics(token);

            // The sent flag becomes true only when token fetch, storage, server send and every
            // topic subscription complete without an exception.
            pm.setSentTokenToServer(true);
        } catch (Exception e) {
            CustomLog.d(AloGcmListenerService.TAG, "GCM 3.0 failed to complete token refresh: " + e.getMessage());
            pm.setSentTokenToServer(false);
        }

        // The completion broadcast goes out on both success and failure. Receivers must read the
        // sent flag to learn which outcome occurred.
        Intent registrationComplete = new Intent("token_registration_complete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * A subscribe failure throws out of the loop and reaches the catch above, which marks the
     * token as not sent.
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
