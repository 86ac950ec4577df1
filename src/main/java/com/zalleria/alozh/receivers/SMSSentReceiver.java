/*
 * Handles the sent-status broadcast for an invitation SMS. On RESULT_OK it finds the recipient's
 * number, first from the message URI in the "uri" extra and otherwise from the newest row of the
 * sent box. It then requests a reward for that number, records it in
 * CacheManager.inviteSmsUserInfo and in a JSON array kept in shared preferences, and refreshes the
 * friend invite screen on the UI thread. When no number is found, the invite screen is told to
 * show its error instead, and other result codes do nothing.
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
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.adapter.FriendInviteV2ArrayAdapter;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.util.CustomLog;
import com.zalleria.alozh.view.FriendInviteLayout;

import org.json.JSONArray;
import org.json.JSONException;

public class SMSSentReceiver extends BroadcastReceiver
{
    public SMSSentReceiver(){}
    
    @Override
    public void onReceive(Context arg0, Intent arg1){
    	switch(getResultCode()){
        case Activity.RESULT_OK:{
        		CustomLog.d("alosmstest", "SMS sent successfully");
        		String phoneNumber = "";
        		
        		// The sent-box fallback runs when the extras are missing or the URI lookup yields
        		// an empty or null address.
        		if(arg1 != null && arg1.getExtras() != null)
        			phoneNumber = readSMSPhoneNumber(arg1.getExtras().getString("uri"));
        		
        		if(phoneNumber == null || phoneNumber.length() == 0)
        			phoneNumber = readSMSPhoneNumberNotExtra();
        		
        		if(phoneNumber != null && phoneNumber.length() > 0)
        		{
	               	RestApiClient.requestHttpPostStringToJsonObject(CacheManager.getProtocol("request_reward"), RequestParameterInfo.getRequestReward(phoneNumber), "request_reward");

        			if(CacheManager.inviteSmsUserInfo.getList() != null)
        				CacheManager.inviteSmsUserInfo.getList().add(phoneNumber);
   					// The stored preference is a JSON array of numbers, and a new number is
   					// appended, so sending to the same number twice stores it twice. A null or
   					// empty preference starts a fresh one-element array, and stored text that is
   					// not valid JSON is logged and left unchanged.
   					String phonenumberlist = CacheManager.GetSharedPreference().getInviteFriendPhoneNumber();
   					if(phonenumberlist != null && phonenumberlist.length() > 0)
   					{
   						try {
   							JSONArray jsonarray = new JSONArray(phonenumberlist);
   							jsonarray.put(phoneNumber);
   							CacheManager.GetSharedPreference().setInviteFriendPhoneNumber(jsonarray.toString());
   						}catch(JSONException e){
   							e.printStackTrace();
   						}
   					}
   					else
   					{
						JSONArray jsonarray = new JSONArray();
	 					jsonarray.put(phoneNumber);
	   					CacheManager.GetSharedPreference().setInviteFriendPhoneNumber(jsonarray.toString());   						
   					}
        			
					// Leaving the switch here still keeps the reward request and the stored number
					// even when there is no activity to refresh.
					if(MainActivity._instance == null)
						break;
					
        			final String finalPhoneNumber = phoneNumber;
					MainActivity._instance.runOnUiThread(new Runnable()
					{
					    @Override
					    public void run()
					    {
					    	try
					    	{
					    		// The invite screen is the first child of the friendinvitelayout
					    		// frame. Any missing view ends the update quietly, and a child of
					    		// another type raises a ClassCastException that the catch logs.
					    		ViewGroup contentView = (ViewGroup) MainActivity._instance.findViewById(android.R.id.content);
					    		if(contentView != null)
					    		{
						    		FrameLayout friendinvitelayout = (FrameLayout) contentView.findViewById(R.id.friendinvitelayout);
						    		if(friendinvitelayout != null && friendinvitelayout.getChildCount() > 0)
						    		{
						    			FriendInviteLayout fil = (FriendInviteLayout) friendinvitelayout.getChildAt(0);
						    			if(fil != null)
						    			{
						    				// removeUserInfo gets the number through
						    				// finalPhoneNumber because the anonymous Runnable can
						    				// only read effectively final locals.
						    				fil.refreshInviteButton();
						    				RecyclerView recyclerView = (RecyclerView)fil.findViewById(R.id.friendinvitelistview);
						    				if(recyclerView != null)
						    				{
						    					FriendInviteV2ArrayAdapter adapter = (FriendInviteV2ArrayAdapter)recyclerView.getAdapter();
						    					if(adapter != null)
						    						adapter.removeUserInfo(finalPhoneNumber);
						    				}
						    			}
						    		}
					    		}
					    	}catch(Exception e){
					    		e.printStackTrace();
					    	}
					    }
					});
        		}
        		else
        		{
    				if(MainActivity._instance == null)
    					break;

    				MainActivity._instance.runOnUiThread(new Runnable()
						{
						    @Override
						    public void run()
						    {
						    	try
						    	{
						    		ViewGroup contentView = (ViewGroup) MainActivity._instance.findViewById(android.R.id.content);
						    		if(contentView != null)
						    		{
							    		FrameLayout friendinvitelayout = (FrameLayout) contentView.findViewById(R.id.friendinvitelayout);
							    		if(friendinvitelayout != null && friendinvitelayout.getChildCount() > 0)
							    		{
							    			FriendInviteLayout fil = (FriendInviteLayout) friendinvitelayout.getChildAt(0);
							    			if(fil != null)
							    				fil.error();
							    		}
						    		}
						    	}catch(Exception e){
						    		e.printStackTrace();
						    	}
						    }
						});
        		}
        		
        	break;}
    }
    }

	/**
	 * Returns the address of the last row the cursor visits for the given message URI, queried for
	 * _ID and address ordered by date descending. An empty string comes back when there is no
	 * activity, when the URI is null or empty, or when the query throws.
	 */
	public String readSMSPhoneNumber(String uri)
	{
		String phoneNumber = "";
		if(MainActivity._instance == null)
			return phoneNumber;
		if(uri == null || uri.length() == 0)
			return phoneNumber;
		try {
			Uri myMessage = Uri.parse(uri);
			ContentResolver ContentResolver = MainActivity._instance.getContentResolver();
			Cursor cursor = ContentResolver.query(myMessage, new String[]{BaseColumns._ID, "address"}, null, null, "date DESC");
			while (cursor.moveToNext()) {
				// Keep the address of the last row
				phoneNumber = cursor.getString(1);
				CustomLog.d("alosmstest", phoneNumber);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumber;
	}
	
	public String readSMSPhoneNumberNotExtra()
	{
		String phoneNumber = "";
		if(MainActivity._instance == null)
			return phoneNumber;
		try {
			Uri myMessage = Uri.parse("content://sms/sent");
			ContentResolver ContentResolver = MainActivity._instance.getContentResolver();
			Cursor cursor = ContentResolver.query(myMessage, new String[]{BaseColumns._ID, "address"}, null, null, "date DESC");
			while (cursor.moveToNext()) {
				// Only the most recently sent message is needed
				phoneNumber = cursor.getString(1);
				CustomLog.d("alosmstest", phoneNumber);
				break;
			}
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumber;
	}
	
}
