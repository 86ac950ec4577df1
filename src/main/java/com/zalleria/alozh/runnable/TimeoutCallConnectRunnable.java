/*
 * Handles a call-connect timeout. It records an analytics event, then either keeps discovering,
 * when auto-discover is on during a discover call, or stops the encounter.
 */
package com.zalleria.alozh.runnable;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.MainViewManager;
import com.zalleria.alozh.util.CustomLog;

public class TimeoutCallConnectRunnable implements Runnable {
    @Override
    public void run() {
        if (MainActivity._instance != null) {
            // The timeout event is sent before any branch, so every timeout is counted, including
            // those that go on to continue discovery.
            MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "bug_disconnect", "timeout");
            if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL) {
                // Only a discover call with the auto-discover preference set avoids stopping. In
                // every other call type, the encounter is stopped.
                if (CacheManager.GetSharedPreference().getAutoDiscover()) {
                    MainViewManager.continueDiscover();
                } else {
                    // The two log tags tell apart a discover-call stop from a stop in any other
                    // call type.
                    CustomLog.e("stopencounter", "stopEncounter call timeout 18");
                    MainActivity._instance.stopEncounter();
                }
            } else {
                CustomLog.e("stopencounter", "stopEncounter call timeout 18-1");
                MainActivity._instance.stopEncounter();
            }
        }
    }
}
