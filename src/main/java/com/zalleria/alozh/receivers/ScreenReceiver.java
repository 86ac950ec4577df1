/*
 * On screen off, closes RingerActivity if it is showing. Otherwise it asks MainActivity to stop
 * sending and, when that returns nonzero, may stop the current encounter. Screen-on and
 * user-present broadcasts are matched but do nothing.
 */
package com.zalleria.alozh.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.RingerActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CustomLog;

public class ScreenReceiver extends BroadcastReceiver {

    public static final String TAG = "ScreenReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            if(RingerActivity._instance != null)
            {
                CustomLog.d(TAG, "mScreenReceiver : " + RingerActivity._instance);
                RingerActivity._instance.finish();
            }
            else if(MainActivity._instance != null)
            {
                CustomLog.d(TAG, "ScreenReceiver onReceive ACTION_SCREEN_OFF clearFlags");

                try{

                    CustomLog.e("callStopSendMessage", "callStopSendMessage 2");
                    // A zero result from callStopSendMessage ends handling here; only a nonzero
                    // result goes on to consider stopEncounter.
                    int ret = MainActivity._instance.callStopSendMessage();
                    if(ret != 0) {

                        CustomLog.e("stopencounter", "stopEncounter call 16");
                        // stopEncounter is skipped while viewIndex is 3 with a call type other
                        // than CALLTYPE_READY, or when there is no meeting view at index 0. For
                        // example, viewIndex 3 with CALLTYPE_READY and a meeting view present
                        // still stops the encounter.
                        if ((MainActivity._instance.viewIndex == 3 && CacheManager.callStateInfo.getCallType() != CacheManager.TypeCall.CALLTYPE_READY)
                                || MainActivity._instance.getMeetingView(0) == null)
                            return;

                        MainActivity._instance.stopEncounter();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else
                CustomLog.d(TAG, "mScreenReceiver : null");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
        }

    }

}
