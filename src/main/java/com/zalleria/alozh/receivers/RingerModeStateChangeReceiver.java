/*
 * Every broadcast delivered here calls CacheManager.receiveCallBellStart(true), without looking at
 * the intent's action or extras.
 */
package com.zalleria.alozh.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalleria.alozh.manager.CacheManager;

public class RingerModeStateChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		CacheManager.receiveCallBellStart(true);

	}

}
