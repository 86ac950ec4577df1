/*
 * Logs the outcome of an SMS delivery report, taken from the result code set on the broadcast. On
 * RESULT_CANCELED it also logs every extra of the intent, and other result codes pass through the
 * switch with nothing logged.
 */
package com.zalleria.alozh.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.util.CustomLog;

import java.util.Set;

public class SMSDeliveredReceiver extends BroadcastReceiver
{
    public SMSDeliveredReceiver(){}
    
    @Override
    public void onReceive(Context arg0, Intent arg1){
    	switch(getResultCode()){
        case Activity.RESULT_OK:{
        		CustomLog.d("alosmstest", "SMS delivered RESULT_OK");
        	break;
        }
        
        case Activity.RESULT_CANCELED: {
        		CustomLog.d("alosmstest", "SMS not delivered RESULT_CANCELED");
        		Set<String> keys = arg1.getExtras().keySet();
        		if(keys != null && keys.size() > 0)
        		{
        			for(String key:arg1.getExtras().keySet())
        			{
        				CustomLog.d("alosmstest", "SMSDeliveredReceiver RESULT_OK : " + key + "  value:" + arg1.getExtras().get(key));
        			}
        		}

            break;
        }
    }
    }

	/**
	 * Queries the given content URI for _ID and address, ordered by date descending, and returns
	 * the address of the last row the cursor visits. Every exception is caught, so it returns an
	 * empty string when MainActivity._instance is null, when no row matches, or when parsing or
	 * the query throws.
	 */
	public String readSMSPhoneNumber(String uri)
	{
		String phoneNumber = "";
		if(MainActivity._instance == null)
			return phoneNumber;
		Uri myMessage = Uri.parse(uri);
		try {
			ContentResolver contentResolver = MainActivity._instance.getContentResolver();
			Cursor cursor = contentResolver.query(myMessage, new String[]{BaseColumns._ID, "address"}, null, null, "date DESC");
			while (cursor.moveToNext()) {
				phoneNumber = cursor.getString(1);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumber;
	}
}
