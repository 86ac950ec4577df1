/*
 * Mirrors headset plug broadcasts into MainActivity's audio manager: unplugging marks no headset
 * and turns the speakerphone on, and plugging marks a headset and turns it off. The update is
 * skipped when the activity or its audioManager is null.
 */
package com.zalleria.alozh.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.util.CustomLog;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing "state" extra reads as -1 and, like any value other than 0 or 1, is only
            // logged.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    CustomLog.d("alo", "Headset is unplugged");
				    if(MainActivity._instance != null && MainActivity._instance.audioManager != null) {
				    	MainActivity._instance.audioManager.setHeadset(false);
				    	MainActivity._instance.audioManager.setSpeakerphoneOn(true);
				    }
                    break;
                case 1:
                    CustomLog.d("alo", "Headset is plugged");
				    if(MainActivity._instance != null && MainActivity._instance.audioManager != null) {
				    	MainActivity._instance.audioManager.setHeadset(true);
				    	MainActivity._instance.audioManager.setSpeakerphoneOn(false);
				    }
                    break;
                default:
                    CustomLog.d("alo", "I have no idea what the headset state is");
            }
        }
    }
}
