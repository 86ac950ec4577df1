/*
 * Tracks the telephony call state in CacheManager.telephoneState and switches MainActivity's audio
 * routing around calls. A call placed with MainActivity.callFromApp set becomes callFromOffHook
 * when the line goes off-hook, which puts audio in MODE_IN_CALL with the speaker off. The next
 * idle state clears that flag, restores MODE_IN_COMMUNICATION and unregisters the activity's
 * myPhoneStateListener. A ringing call asks the activity to stop sending.
 */
package com.zalleria.alozh.receivers;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CustomLog;

public class StatePhoneReceiver extends PhoneStateListener {
	public static final String TAG = "AppRTCAudioManager";
	Context context;

	public StatePhoneReceiver(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
			// no activity & no ringing
			case TelephonyManager.CALL_STATE_IDLE:
				CacheManager.telephoneState = TelephonyManager.CALL_STATE_IDLE;
				CustomLog.d(TAG, "onCallStateChanged CALL_STATE_IDLE");
				// Only an idle state that follows an app-started off-hook restores the audio;
				// ordinary idle transitions just record the state.
				if(MainActivity._instance != null && MainActivity._instance.callFromOffHook == true)
				{
					MainActivity._instance.callFromOffHook = false;

					if(MainActivity._instance.audioManager != null)
					{
						CustomLog.d(TAG, "StatePhoneReceiver  onCallStateChanged call setAudioMode");
						MainActivity._instance.audioManager.setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
						boolean isheadset = MainActivity._instance.audioManager.isHeadset();
						// The speakerphone is on exactly when no headset is reported.
						MainActivity._instance.audioManager.setSpeakerphoneOn(isheadset == true ? false : true);
					}

					if(MainActivity._instance.telManager != null)
						MainActivity._instance.telManager.listen(MainActivity._instance.myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
				}
				break;
			// off-hook
			case TelephonyManager.CALL_STATE_OFFHOOK:
				CustomLog.d(TAG, "onCallStateChanged CALL_STATE_OFFHOOK");
				CacheManager.telephoneState = TelephonyManager.CALL_STATE_OFFHOOK;

				if(MainActivity._instance != null && MainActivity._instance.callFromApp == true)
				{
					MainActivity._instance.callFromApp = false;
					MainActivity._instance.callFromOffHook = true;

					// This half-second sleep blocks the thread delivering telephony callbacks
					// before the audio mode is changed.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(MainActivity._instance.audioManager != null)
					{
						CustomLog.d(TAG, "StatePhoneReceiver  onCallStateChanged call setAudioMode");
						MainActivity._instance.audioManager.setAudioMode(AudioManager.MODE_IN_CALL);
						MainActivity._instance.audioManager.setSpeakerphoneOn(false);
					}
				}

				break;
			// ringing
			case TelephonyManager.CALL_STATE_RINGING:
				CustomLog.d(TAG, "onCallStateChanged CALL_STATE_RINGING");
				CacheManager.telephoneState = TelephonyManager.CALL_STATE_RINGING;

				if(MainActivity._instance != null)
				{
                    CustomLog.e("callStopSendMessage", "callStopSendMessage 3");
                    // Returning on a nonzero result and breaking otherwise both just leave the
                    // method, since nothing follows the switch.
                    int ret = MainActivity._instance.callStopSendMessage();
                    if(ret != 0)
                        return;
                }
				break;
		}
	}

}
