/*
 * Starts the registration intent service whenever the instance-ID token is refreshed, so a new
 * token is fetched, stored and subscribed again.
 */
package com.zalleria.alozh.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class AloInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, AloRegistrationIntentService.class);
        startService(intent);
    }
}
