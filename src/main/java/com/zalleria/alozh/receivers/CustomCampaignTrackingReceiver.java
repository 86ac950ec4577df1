package com.zalleria.alozh.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.zalleria.alozh.util.CustomLog;

/**
 * Receives install referrer broadcasts, logs them and forwards them to {@link CampaignTrackingReceiver}.
 */
public class CustomCampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			// A broadcast without a referrer extra is neither logged nor forwarded to
			// CampaignTrackingReceiver.
			if (!intent.hasExtra("referrer")) {
				return;
			}
			
			// Logging runs before forwarding and catches its own exceptions, so a logging failure
			// does not stop the forward.
			handleIntent(context, intent);

			// Now send the referrer signal to CampaignTrackingReceiver.
			new CampaignTrackingReceiver().onReceive(context, intent);
		}catch(Exception e){
            e.printStackTrace();
        }
	}
	
	public void handleIntent(Context context, Intent intent)
	{
		try {
			dumpIntent(intent);
			String referrer = null;
			referrer = (String) intent.getStringExtra("referrer");
			if (referrer != null)
				CustomLog.d("campaign", "referrer : "+referrer);
		}catch (Exception e){
            e.printStackTrace();
        }
	}
	
	/**
	 * Dump information about Intent's data payload to the log:
	 * 
	 * @param intent
	 *            receive intent
	 */
	public static void dumpIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					CustomLog.d("campaign", "["+ key + "=" + extras.get(key) + "]");
				}
			}
		}catch (Exception e){
            e.printStackTrace();
        }
	}
}
