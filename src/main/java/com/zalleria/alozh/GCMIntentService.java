/*
 * Handles incoming push messages for a logged-in user and routes each one to the right on-screen
 * response. onMessage reads string extras from the push intent and drops the message if there is
 * no login credential, notifications are turned off, or the push/type/request combination is not
 * allowed. It then checks whether the screen is on and reads the static _instance and
 * activityRunning fields of MainActivity and RingerActivity. From those it chooses among several
 * responses: a package-restricted broadcast, starting MainActivity or RingerActivity, a status-bar
 * notification, or an overlay window. The overlay work is posted through mHandler. onRegistered
 * stores the registration token in the shared preferences that onMessage also reads.
 */
package com.zalleria.alozh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Log tag shared by every log line in this service except the one in onRegistered, which uses
	 * its own tag.
	 */
	public static final String TAG = "alogcm";
    /**
     * Sender id handed to the base class by the no-argument constructor.
     */
    public static final String SENDER_ID = "560399407398";
    
    /**
     * Created when the service object is constructed, which Android does on the main thread.
     * Runnables posted here therefore run on the UI thread rather than the worker thread that
     * delivers onMessage: adding and removing the overlay window, and cancelling toasts.
     */
    Handler mHandler = new Handler();
	
	/**
	 * The system instantiates services through a no-argument constructor, so this one supplies the
	 * fixed sender id itself.
	 */
	public GCMIntentService(){
		super(SENDER_ID);
	}
	
	/**
	 * Lets a caller choose the sender id explicitly.
	 */
	public GCMIntentService(String senderId) {
		super(senderId);
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		// Registration or delivery errors are only logged; nothing is retried here.
		CustomLog.d(TAG, "GCMIntentService onError : " + errorId);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMessage(Context context, Intent intent) {
		if(intent != null){
			CustomLog.d(TAG, "GCMIntentService onMessage message:" + intent);
			
			// 1. loginUser credential check
			String loginUserCredential = CacheManager.GetSharedPreference().getLoginCredential();
			// A null or empty stored credential means no user is logged in, so the message is
			// dropped before any extra is read.
			if(loginUserCredential == null || loginUserCredential.length()==0){
				return;
			}
			
			// 2. loginUser notification setting check
			int nNotification = CacheManager.GetSharedPreference().getNotification();
			// Zero means the user switched notifications off; any other value lets processing
			// continue.
			if(nNotification==0){
				return;
			}
			
			// Each field starts as an empty string, so an extra that is absent from the intent
			// later compares as "" in the equals() checks instead of being skipped.
			String push = "";
			String type = "";
			String request = "";
			String cid = "";
			String uid = "";
			String code = "";
			String displayname = "";
			String message = "";
			String url = "";
			int star_required = 0;
			
			if(intent.hasExtra("push")){
				push = intent.getStringExtra("push");
			}
			
			if(intent.hasExtra("type")){
				type = intent.getStringExtra("type");
			}
			
			if(intent.hasExtra("request")){
				request = intent.getStringExtra("request");
			}

			if(intent.hasExtra("cid")){
				cid = intent.getStringExtra("cid");
			}
				
			if(intent.hasExtra("uid")){
				uid = intent.getStringExtra("uid");
			}
				
			if(intent.hasExtra("code")){
				code = intent.getStringExtra("code");
			}
				
			if(intent.hasExtra("display_name")){
				displayname = intent.getStringExtra("display_name");
			}

			if(intent.hasExtra("message")){
				message = intent.getStringExtra("message");
			}
			
			if(intent.hasExtra("url")){
				url = intent.getStringExtra("url");
			}
			
			if (intent.hasExtra("star_required")) {
				star_required = intent.getIntExtra("star_required", 0); 
			}
			
			// Without a push kind there is nothing to route.
			if(push == null || push.length() == 0){
				return;
			}
			
			// Only these combinations pass the filter. target_call must carry request "call" or
			// "cancel". friend needs type "request" and inventory needs type "gift_star".
			// announcement, warning and like pass with any type. For a call, uid must be
			// non-empty, must differ from the stored user uid, and type must be friend, history or
			// direct. For example, push=target_call, request=call, type=group returns here.
			if(push.equals("target_call")){
				if(request.equals("call")){
					if(uid == null || uid.length() == 0) return;
					
					// target user check
					String tmpUid = CacheManager.GetSharedPreference().getUid();
					// A call that carries the logged-in user's own uid is dropped.
					if(uid.equals(tmpUid)) return;					
										
					if(!(type.equals("friend") || type.equals("history") || type.equals("direct"))){
						return;
					}
				}else if(!request.equals("cancel")){
					return;
				}
			}else if(push.equals("friend")){
				if(!type.equals("request")){
					return;
				}
			}else if(push.equals("inventory")){
				if(!type.equals("gift_star")){
					return;
				}
			}else if(!(push.equals("announcement") || push.equals("warning") || push.equals("like"))){
				return;
			}
			
			// The application object is the context used for the activity starts and notifications
			// below.
			AloApplication app = (AloApplication)CommonUtil.mApps;
			// check whether the screen is on
			boolean bScreenOn = false;
			PowerManager pm = (PowerManager)CommonUtil.mApps.getSystemService(Context.POWER_SERVICE);
			if(pm != null){
				// isInteractive exists only from API 20, so newer devices use it and API 19 and
				// older fall back to the deprecated isScreenOn. If the PowerManager is null, the
				// screen is treated as off.
				if(Build.VERSION.SDK_INT > 19)	bScreenOn = pm.isInteractive();
				else bScreenOn = pm.isScreenOn();
			}
			
			CustomLog.d(TAG, "GCMIntentService onMessage bScreenOn:" + bScreenOn);
			
			// Screen-on routing. In-app delivery is preferred when MainActivity is running;
			// otherwise a notification is posted, usually together with an overlay window.
			if(bScreenOn){
				// For calls, the last two sendMainActivity arguments are RingerActivity running
				// and MainActivity running. sendMainActivityWithMessage turns a call into a
				// RingerActivity start when MainActivity is alive; otherwise it starts
				// MainActivity.
				if(push.equals("target_call")){
					
					CustomLog.d(TAG, "GCMIntentService onMessage MainActivity._instance:" + (MainActivity._instance == null ? "null" : "active"));
					if(MainActivity._instance != null){
						
						CustomLog.d(TAG, "GCMIntentService onMessage MainActivity activityRunning:" + MainActivity._instance.activityRunning);
						if(MainActivity._instance.activityRunning){
							if(RingerActivity._instance != null){
								if(RingerActivity._instance.activityRunning == true){
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, true, true);
								}else{
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, true);
								}
							}
							else{
								sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, true);
							}
						}else{//main activity is not running..
							if(RingerActivity._instance != null){
								if(RingerActivity._instance.activityRunning == true){
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, true, false);
								}else{
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, false);
								}
							}
							else{
								sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, false);
							}
						}
					}
					else{
						//MainActivity is not running now....
						if(request.equals("call")){
							if(RingerActivity._instance != null){
								
								CustomLog.d(TAG, "GCMIntentService onMessage RingerActivity activityRunning:" + RingerActivity._instance.activityRunning);
								if(RingerActivity._instance.activityRunning == true){
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, true, false);
								}else{
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, false);
								}
							}else{
								sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, false);
							}
						}else if(request.equals("cancel")){
							// a cancelled call needs no action here
						}
					}					
				}else if(push.equals("friend") || push.equals("inventory")){
					
					// friend and inventory pushes reach a running MainActivity directly through
					// sendMainActivity, which broadcasts because these are not calls.
					if(MainActivity._instance != null){
						if(MainActivity._instance.activityRunning){
							if(RingerActivity._instance != null){
								if(RingerActivity._instance.activityRunning == true){
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn,true,true);
								}
								else{
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn,false,true);
								}								
							}else{
								sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn,false,true);
							}		
						}else{
							Log.d(TAG, "GCMIntentService ShowToast entry1");
							ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
							// The screen-on argument here is the literal true, which matches
							// bScreenOn in this branch. The overlay's click handler forwards the
							// current RingerActivity state.
							postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, isRingerActivityRunning(), false, true);
						}
					}else{
						if(RingerActivity._instance != null){
							if(RingerActivity._instance.activityRunning == true){
								ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
								// While RingerActivity is running, RingerActivity is started again
								// with mainrun false instead of posting an overlay window.
								ScreenTurnOnActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, true, false);
							}
							else{
								ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
								postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
							}
						}else{
							Log.d(TAG, "GCMIntentService ShowToast entry3");
							ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
							postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
						}
					}
				}else if(push.equals("announcement")){
					// An announcement arriving while MainActivity is running in the foreground
					// gets no handling at all in this branch.
					if(MainActivity._instance != null){
						if(!MainActivity._instance.activityRunning){
							ShowAnnouncementNotification(app, push, message, url, bScreenOn);
							postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
						}
					}else{
						if(RingerActivity._instance != null){
							if(RingerActivity._instance.activityRunning == true){
								ShowAnnouncementNotification(app, push, message, url, bScreenOn);
								showAlterGcmNoticeActivity(push, type, message, url, displayname, bScreenOn, false, true);
							}
							else{
								ShowAnnouncementNotification(app, push, message, url, bScreenOn);
								postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
							}
						}else{
							ShowAnnouncementNotification(app, push, message, url, bScreenOn);
							postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
						}
					}
					
				}else if(push.equals("warning")){
					
					// Sent before any activity check, so a receiver of this action gets warnings
					// even when MainActivity is in the foreground, where the rest of this branch
					// does nothing.
					sendPushBroadcast(push, type, request, cid, uid, code, displayname, message, bScreenOn);
					
					if(MainActivity._instance != null){
						if(!MainActivity._instance.activityRunning){							
							ShowAnnouncementNotification(app, push, message, url, bScreenOn);
							postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, isRingerActivityRunning(), false, true);							
						}
					}else{
						if(RingerActivity._instance != null){
							if(RingerActivity._instance.activityRunning == true){
								ShowAnnouncementNotification(app, push, message, url, bScreenOn);
								showAlterGcmNoticeActivity(push, type, message, url, displayname, bScreenOn, false, true);
							}
							else{
								ShowAnnouncementNotification(app, push, message, url, bScreenOn);
								postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
							}
						}else{
							ShowAnnouncementNotification(app, push, message, url, bScreenOn);
							postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
						}
					}
				}else if(push.equals("like")){
					
					// A running MainActivity receives the like as a broadcast that includes the
					// message text; sendMainActivity would send an empty one.
					if(MainActivity._instance != null){
						if(MainActivity._instance.activityRunning){
							sendMainActivityWithMessage(app, push, type, request, cid, uid, code, displayname, message, bScreenOn,isRingerActivityRunning(), true);
						}else{
							ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
							postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
						}
					}else{
						if(RingerActivity._instance != null){
							if(RingerActivity._instance.activityRunning == true){
								ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
								// With RingerActivity in front, the like text is shown in
								// RingerActivity with autoexit true rather than as an overlay.
								showAlterGcmNoticeActivity(push, type, message, url, displayname, bScreenOn, false, true);
							}
							else{
								ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
								postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
							}
						}else{
							ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
							postGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, true, false, false, true);
						}
					}
				}
			}else{
				// Screen-off routing. Every target_call goes through sendMainActivity. Because
				// bScreenOn is false, a call always ends in a RingerActivity start, while a cancel
				// is broadcast or starts MainActivity. For example, a cancel with no MainActivity
				// instance calls sendMainActivity(false, false), which starts MainActivity, unlike
				// the screen-on case.
				if(push.equals("target_call")){
					
					if(MainActivity._instance != null){
						
						CustomLog.d(TAG, "GCMIntentService onMessage MainActivity._instance.activityRunning:" + MainActivity._instance.activityRunning);
						
						if(MainActivity._instance.activityRunning){
							if(RingerActivity._instance != null){
								if(RingerActivity._instance.activityRunning == true){
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, true, true);
								}
								else{
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, true);
								}
							}else{
								sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, true);
							}
						}else{//main activity is not running..
							if(RingerActivity._instance != null){
								if(RingerActivity._instance.activityRunning == true){
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, true, false);
								}
								else{
									sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, false);
								}
							}else{
								sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, false);
							}
						}
					}
					else{
						//MainActivity is not running now....
						if(RingerActivity._instance != null){
							if(RingerActivity._instance.activityRunning == true){
								sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, true, false);
							}else{
								sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, false);
							}							
						}else{
							sendMainActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, false, false);	
						}						
					}					
				}else if(push.equals("friend")){
					if(type.equals("request")){
						// Snapshot both activity states, treating a missing instance as not
						// running, so RingerActivity learns through mainrun whether MainActivity
						// is active.
						boolean bMainRun = false;
						boolean bRingerRun = false;
						
						if(MainActivity._instance != null){
							bMainRun = MainActivity._instance.activityRunning;
						}
						if(RingerActivity._instance != null){
							bRingerRun = RingerActivity._instance.activityRunning;
						}
						// RingerActivity is started before the notification is posted.
						ScreenTurnOnActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, bRingerRun, bMainRun);
						ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
					}
				}else if(push.equals("inventory")){
					if(type.equals("gift_star")){
						boolean bMainRun = false;
						boolean bRingerRun = false;
						
						if(MainActivity._instance != null){
							bMainRun = MainActivity._instance.activityRunning;
						}
						if(RingerActivity._instance != null){
							bRingerRun = RingerActivity._instance.activityRunning;
						}
						ScreenTurnOnActivity(app, push, type, request, cid, uid, code, displayname, bScreenOn, bRingerRun, bMainRun);
						ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);
					}	
				}else if(push.equals("announcement") || push.equals("warning")){					
					boolean bMainRun = false;
					boolean bRingerRun = false;
					
					if(MainActivity._instance != null){
						bMainRun = MainActivity._instance.activityRunning;
					}
					if(RingerActivity._instance != null){
						bRingerRun = RingerActivity._instance.activityRunning;
					}		
					ShowAnnouncementNotification(app, push, message, url, bScreenOn);
					showAlterGcmNoticeActivity(push, type, message, url, displayname, bScreenOn, bMainRun, false);
				}else if(push.equals("like")){					
					boolean bMainRun = false;
					boolean bRingerRun = false;
					
					if(MainActivity._instance != null){
						bMainRun = MainActivity._instance.activityRunning;
					}
					if(RingerActivity._instance != null){
						bRingerRun = RingerActivity._instance.activityRunning;
					}	
					// Same as announcements, except that the text comes from the like format
					// string and the notification goes through ShowNotification.
					ShowNotification(app, push, type, request, cid, uid, code, displayname, bScreenOn);			
					showAlterGcmNoticeActivity(push, type, message, url, displayname, bScreenOn, bMainRun, false);
				}
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String token) {
		CustomLog.d("alointro", "GCM interface is registering new token:"+token);
		
		// The token is only stored here; sending it to any server is left to whatever reads the
		// preference.
		CacheManager.GetSharedPreference().setGCMToken(token);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	
	@Override
    public void onDestroy() {
    	
    	super.onDestroy();
    }
	
	@Override
    public void onCreate() {
    	super.onCreate();
    }

	private void sendPushBroadcast(String push, String type, String request, String cid,
			String uid, String code, String displayname, String message, boolean bScreenOn)
	{
		// Same action and extras as the broadcast built in sendMainActivityWithMessage. setPackage
		// limits delivery to receivers inside this app's package.
		Intent intent = new Intent("com.zalleria.alozh.gcm.mainactivity.onreceive");
		intent.setPackage(getPackageName());
		intent.putExtra("push",push.toString());
		intent.putExtra("type", type.toString());
		intent.putExtra("request", request.toString());
		intent.putExtra("cid", cid.toString());
		
		intent.putExtra("uid", uid.toString());
		intent.putExtra("code", code.toString());
		intent.putExtra("displayname", displayname.toString());
		intent.putExtra("message", message);
		intent.putExtra("screenon", bScreenOn);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Convenience form that forwards an empty message text.
	 */
	private void sendMainActivity(Context context, String push, String type, String request, String cid,
			String uid, String code, String displayname, boolean bScreenOn, boolean bRingAlive, boolean bMainAlive)
	{
		sendMainActivityWithMessage(context, push, type, request, cid, uid, code, displayname, "", bScreenOn, bRingAlive, bMainAlive);
	}
	
	/**
	 * Decision table. If MainActivity is alive, a new call starts RingerActivity and everything
	 * else is broadcast. If MainActivity is not alive, a call with the screen off starts
	 * RingerActivity and everything else starts MainActivity with the extras. Example: screen on,
	 * call, MainActivity dead starts MainActivity.
	 */
	private void sendMainActivityWithMessage(Context context, String push, String type, String request, String cid,
			String uid, String code, String displayname, String msg, boolean bScreenOn, boolean bRingAlive, boolean bMainAlive)
	{
		if(bMainAlive){
			CustomLog.d(TAG, "GCMIntentService sendMainActivity 1");
			if(push.equals("target_call") && request.equals("call")){
				ScreenTurnOnActivity(context, push, type, request, cid, uid, code, displayname, bScreenOn, bRingAlive,bMainAlive);
			}else{
				Intent intent = new Intent("com.zalleria.alozh.gcm.mainactivity.onreceive");
				intent.setPackage(getPackageName());
				intent.putExtra("push",push.toString());
				intent.putExtra("type", type.toString());
				intent.putExtra("request", request.toString());
				intent.putExtra("cid", cid.toString());

				intent.putExtra("uid", uid.toString());
				intent.putExtra("code", code.toString());
				intent.putExtra("displayname", displayname.toString());
				intent.putExtra("message", msg);
				intent.putExtra("screenon", bScreenOn);			

				sendBroadcast(intent);
			}
				
		}else{
			CustomLog.d(TAG, "GCMIntentService sendMainActivity 2");
			
			if(!bScreenOn && push.equals("target_call") && request.equals("call")){
				ScreenTurnOnActivity(context, push, type, request, cid, uid, code, displayname, bScreenOn, bRingAlive,bMainAlive);
			}else{
				Intent i = new Intent(context, MainActivity.class);
				// NEW_TASK is required to start an activity from a non-activity context.
				// SINGLE_TOP delivers the intent to an instance already on top instead of creating
				// another.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("push", push.toString());
				i.putExtra("type", type.toString());
				i.putExtra("request", request.toString());
				i.putExtra("cid", cid.toString());
				
				i.putExtra("uid", uid.toString());
				i.putExtra("code", code.toString());
				i.putExtra("displayname", displayname.toString());
				i.putExtra("message", msg);
				i.putExtra("screenon", bScreenOn);
	
				context.startActivity(i);
			}			
		}
	}
	
	/**
	 * Both branches build the same RingerActivity intent; bRingerRun only selects which log line
	 * is written. mainrun tells RingerActivity whether MainActivity was running.
	 */
	public void ScreenTurnOnActivity(Context context, String push, String type, String request, String cid,
			String uid, String code, String displayname, boolean bScreenOn, boolean bRingerRun, boolean bMainRun) {

		if (bRingerRun == true) {
			
			CustomLog.d(TAG,
					"GCMIntentService ScreenTurnOnActivity 1   startActivity");
			Intent i = new Intent(context, RingerActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("push", push.toString());
			i.putExtra("type", type.toString());
			i.putExtra("request", request.toString());
			i.putExtra("cid", cid.toString());

			i.putExtra("uid", uid.toString());
			i.putExtra("code", code.toString());
			i.putExtra("displayname", displayname.toString());
			i.putExtra("screenon", bScreenOn);
			i.putExtra("mainrun", bMainRun);

			context.startActivity(i);

		} else {
			CustomLog.d(TAG,
					"GCMIntentService ScreenTurnOnActivity 2   startActivity");
			Intent i = new Intent(context, RingerActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("push", push.toString());
			i.putExtra("type", type.toString());
			i.putExtra("request", request.toString());
			i.putExtra("cid", cid.toString());

			i.putExtra("uid", uid.toString());
			i.putExtra("code", code.toString());
			i.putExtra("displayname", displayname.toString());
			i.putExtra("screenon", bScreenOn);
			i.putExtra("mainrun", bMainRun);

			context.startActivity(i);
		}
	}
	
	/**
	 * Same pattern as ScreenTurnOnActivity, but the intent carries message and url instead of the
	 * call fields.
	 */
	public void ScreenTurnOnAnnouncementActivity(Context context, String push, String message, String url, boolean bScreenOn, boolean bRingerRun, boolean bMainRun) {

		if (bRingerRun == true) {
			
			CustomLog.d(TAG,
					"GCMIntentService ScreenTurnOnAnnouncementActivity 1   startActivity");
			Intent i = new Intent(context, RingerActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("push", push.toString());
			i.putExtra("message", message.toString());
			i.putExtra("url", url.toString());
			i.putExtra("screenon", bScreenOn);
			i.putExtra("mainrun", bMainRun);

			context.startActivity(i);

		} else {
			CustomLog.d(TAG,
					"GCMIntentService ScreenTurnOnActivity 2   startActivity");
			Intent i = new Intent(context, RingerActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("push", push.toString());
			i.putExtra("message", message.toString());
			i.putExtra("url", url.toString());
			i.putExtra("screenon", bScreenOn);
			i.putExtra("mainrun", bMainRun);

			context.startActivity(i);
		}
	}
	
	/**
	 * Starts RingerActivity to show the text for this push kind. Kinds not listed below leave the
	 * text as "". Only NEW_TASK is set, without SINGLE_TOP. autoexit is passed through for
	 * RingerActivity to read.
	 */
	public void showAlterGcmNoticeActivity(String push,  String type, String message, String url, String displayname,
			boolean bScreenOn, boolean bMainRun, boolean bExit) {
		Context context = getApplicationContext();
		
		String strShowingMsg = "";
		
		if(push.equals("friend") && type.equals("request")){
			// The display name fills the format argument of the friend-request string.
			strShowingMsg = String.format(CommonUtil.getString(R.string.addfriend_noti), displayname);
		}else if(push.equals("inventory") && type.equals("gift_star")){
			strShowingMsg = CommonUtil.getString(R.string.stargift_noti);
		}else if(push.equals("announcement") || push.equals("warning")){
			strShowingMsg = message;
		}else if(push.equals("like")){
			strShowingMsg = String.format(CommonUtil.getString(R.string.Receive_like), displayname);
		}	
		
		CustomLog.d(TAG,
				"AlertGcmNoticeActivity shown msg:" + strShowingMsg + "MAIN: " + bMainRun);
		
		Intent i = new Intent(context, RingerActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("push", push.toString());
		
		i.putExtra("message", strShowingMsg);
		i.putExtra("url", url.toString());
		i.putExtra("screenon", bScreenOn);
		i.putExtra("mainrun", bMainRun);
		i.putExtra("autoexit", bExit);

		context.startActivity(i);
	}
	
	public void postGcmNoticeWindow(String message, String push,  String type, String request, String cid,
			String uid, String code, String displayname, boolean bScreenOn, boolean bRingAlive, boolean bMainAlive, boolean bExit){
		
		// Moves the window creation onto mHandler's thread. The parameters are captured by the
		// anonymous class, which Java allows because they are never reassigned.
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				showGcmNoticeWindow(message, push, type, request, cid, uid, code, displayname, bScreenOn, bRingAlive, bMainAlive, bExit);
			}
		});	
	}
	
	@SuppressWarnings("deprecation")
	private void showGcmNoticeWindow(String message, String push, String type, String request, String cid,
			String uid, String code, String displayname, final boolean bScreenOn, final boolean bRingAlive, final boolean bMainAlive, boolean bExit){
		// Same text selection as showAlterGcmNoticeActivity. Kinds not listed leave the text as
		// "".
		String strShowingMsg = "";
		
		if(push.equals("friend") && type.equals("request")){
			strShowingMsg = String.format(CommonUtil.getString(R.string.addfriend_noti), displayname);
		}else if(push.equals("inventory") && type.equals("gift_star")){
			strShowingMsg = CommonUtil.getString(R.string.stargift_noti);
		}else if(push.equals("announcement") || push.equals("warning")){
			strShowingMsg = message;
		}else if(push.equals("like")){
			strShowingMsg = String.format(CommonUtil.getString(R.string.Receive_like), displayname);
		}	
		
		WindowManager mWindowManager;
		
		final Context context = getApplicationContext();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflated without a parent, so the window's size comes from the LayoutParams built below.
		final View toastView = mInflater.inflate(R.layout.view_gcm_toast, null);
		
		toastView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The listener removes itself so repeated taps forward the push only once; the
				// window itself stays until the timed removal.
				v.setOnClickListener(null);
				
				sendMainActivity(context, push,  type,  request,  cid,
						 uid, code,  displayname, bScreenOn, bRingAlive, bMainAlive);
			}
		});
		
		CustomLog.d(TAG, "GcmNoticeWindow msg: " + strShowingMsg);
		
		TextView message_view = (TextView) toastView.findViewById(R.id.toast_msg);
		message_view.setText(strShowingMsg);
		
		// TYPE_PHONE puts the view above other apps. FLAG_NOT_FOCUSABLE leaves key input with
		// whatever window is underneath.
		final WindowManager.LayoutParams l = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		
		// Pinned to the top edge, 50 pixels down, horizontally unshifted.
		l.gravity = Gravity.TOP;                		
		l.x=0;
		l.y=50;
		
		try {
			mWindowManager.addView(toastView , l);
		} catch (RuntimeException e) {
			// Without overlay permission or a valid window token the window cannot be added.
			CustomLog.d(TAG, "GcmNoticeWindow addView failed: " + e);
			// When the add fails, no removal is scheduled, because the view was never attached.
			return;
		}
		
		// Every caller in this class passes true, so the window is removed 3500 ms after being
		// added.
		if(bExit){//3500：3.5초
			mHandler.postDelayed(new Runnable(){ 
		        @Override 
		        public void run() {
		        	mWindowManager.removeView(toastView); 
		        } 
		    }, 3500); 
		}
	}
	
	/**
	 * Builds a custom toast for friend requests, star gifts and likes. Any other kind returns
	 * before show(), so nothing appears.
	 */
	public void ShowToast(Context context, String push, String type, String request, String cid,
			String uid, String code, String displayname, boolean bScreenOn, final boolean bRingAlive, final boolean bMainAlive) {
		Log.d(TAG, "GCMIntentService ShowToast");
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Toast toast = new Toast(context);

		final View view = inflater.inflate(R.layout.view_gcm_toast, null);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel is posted through mHandler so it runs on the main thread after the
				// forward.
				sendMainActivity(context, push, type, request, cid, uid, code, displayname, bScreenOn, bRingAlive, bMainAlive);
				
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						toast.cancel();
					}
				});
			}
		});

		toast.setGravity(Gravity.TOP, 0, 50);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);

		TextView message_view = (TextView) view.findViewById(R.id.toast_msg);

		String show_message = "";
		
		CustomLog.d(TAG, "GCMIntentService push: " + push + " type: " + type);
		if(push.equals("friend") && type.equals("request")){
			show_message = String.format(CommonUtil.getString(R.string.addfriend_noti), displayname); 
		}else if(push.equals("inventory") && type.equals("gift_star")){
			show_message = CommonUtil.getString(R.string.stargift_noti);
		}else if(push.equals("like")){
			show_message = String.format(CommonUtil.getString(R.string.Receive_like), displayname); 
		}else{
			return;
		}			
		
		message_view.setText(show_message);		

		toast.show();
	}
	
	/**
	 * Variant of ShowToast that displays the given message verbatim instead of choosing a string
	 * by push kind.
	 */
	@SuppressWarnings("deprecation")
	public void ShowAnnouncementToast(Context context, String message, String push, String type, String request, String cid,
			String uid, String code, String displayname, boolean bScreenOn, final boolean bRingAlive, final boolean bMainAlive) {
		CustomLog.d(TAG, "GCMIntentService ShowToast msg:" + message);
		
		final Toast toast = new Toast(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_gcm_toast, null);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMainActivity(context, push, type, request, cid, uid, code, displayname, bScreenOn, bRingAlive, bMainAlive);
				
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						toast.cancel();
					}
				});
			}
		});
		
		TextView message_view = (TextView) view.findViewById(R.id.toast_msg);
		message_view.setText(message);		
				
		toast.setGravity(Gravity.TOP, 0, 50);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * Posts a status-bar notification whose text depends on the push kind. A call cancel and
	 * unlisted kinds post nothing.
	 */
	public void ShowNotification(Context context, String push, String type,
			String request, String cid, String uid, String code, String displayname,
			boolean bScreenOn) {
		CustomLog.d(TAG, "GCMIntentService ShowNotification");
			
		String message = "";
		
		if(push.equals("target_call") && request.equals("call")){
			message = String.format(CommonUtil.getString(R.string.videocall_push_message), displayname); 
		}else if(push.equals("target_call") && request.equals("cancel")){
			return;
		}else if(push.equals("friend") && type.equals("request")){
			message = String.format(CommonUtil.getString(R.string.addfriend_noti), displayname); 
		}else if(push.equals("inventory") && type.equals("gift_star")){
			message = CommonUtil.getString(R.string.stargift_noti);
		}else if(push.equals("like")){
			message = String.format(CommonUtil.getString(R.string.Receive_like), displayname);
		}else{
			return;
		}

		NotificationManager notifier = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		boolean bSound = CacheManager.GetSharedPreference().getSound();
		boolean bVibration = CacheManager.GetSharedPreference().getVibration();
		
		Intent notifyIntent = new Intent(
				context,
				MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("push", push.toString()).putExtra("type", type.toString())
								.putExtra("request", request.toString()).putExtra("cid", cid.toString())
								.putExtra("uid", uid.toString()).putExtra("code", code.toString())
								.putExtra("displayname", displayname.toString()).putExtra("screenon", bScreenOn);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity and
		// replaces its extras. A tap therefore opens MainActivity with the extras of the latest
		// notification.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					 
		// If decoding yields null, the builder below simply omits the large icon.
		Bitmap largeIcon  = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_notify_list);
		
		Notification notice;
		
		if(largeIcon != null)
		{
			notice = new Notification.Builder(context)
			.setContentTitle("Alo").setContentText(message)
			.setTicker(message)
			.setSmallIcon(R.drawable.ic_stat_notify)
			.setLargeIcon(largeIcon)
			.setContentIntent(intent).build();
		}
		else
		{
			notice = new Notification.Builder(context)
			.setContentTitle("Alo").setContentText(message)
			.setTicker(message)
			.setSmallIcon(R.drawable.ic_stat_notify)
			.setContentIntent(intent).build();
		}
		
		// With the alarm preference off, nothing is posted at all, whatever the sound and
		// vibration settings.
		boolean bAlarm = CacheManager.GetSharedPreference().getAlram();
		// AUTO_CANCEL removes the notification once it is tapped.
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		
		if (bAlarm == true) {
			// Example: sound on and vibration off gives DEFAULT_SOUND only. With both off,
			// defaults stay unset and the notification is silent.
			if (bSound == true && bVibration == true) {
				notice.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			} else if (bSound == true && bVibration == false) {
				notice.defaults = Notification.DEFAULT_SOUND;
			} else if (bSound == false && bVibration == true) {
				notice.defaults = Notification.DEFAULT_VIBRATE;
			}
			// A fixed id, shared with ShowAnnouncementNotification, so each new notification
			// replaces the previous one.
			notifier.notify(356981, notice);
		} else {
			// 아무 작업도 하지 않음
		}
	} 
	
	/**
	 * Same construction as ShowNotification, but the text is the raw message and the tap intent
	 * carries message and url instead of the call fields.
	 */
	@SuppressWarnings("deprecation")
	public void ShowAnnouncementNotification(Context context, String push, String message,
			String url, boolean bScreenOn) {
		CustomLog.d(TAG, "GCMIntentService ShowAnnouncementNotification");
		
		NotificationManager notifier = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		boolean bSound = CacheManager.GetSharedPreference().getSound();
		boolean bVibration = CacheManager.GetSharedPreference().getVibration();
		
		Intent notifyIntent = new Intent(
				context,
				MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("push", push.toString()).putExtra("message", message.toString())
								.putExtra("url", url.toString()).putExtra("screenon", bScreenOn);

		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			 
		Bitmap largeIcon  = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_notify_list);
		
		Notification notice;
		
		if(largeIcon != null)
		{
			notice = new Notification.Builder(context)
			.setContentTitle("Alo").setContentText(message)
			.setTicker(message)
			.setSmallIcon(R.drawable.ic_stat_notify)
			.setLargeIcon(largeIcon)
			.setContentIntent(intent).build();
		}
		else
		{
			notice = new Notification.Builder(context)
			.setContentTitle("Alo").setContentText(message)
			.setTicker(message)
			.setSmallIcon(R.drawable.ic_stat_notify)
			.setContentIntent(intent).build();
		}
		
		boolean bAlarm = CacheManager.GetSharedPreference().getAlram();
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		
		if (bAlarm == true) {
			if (bSound == true && bVibration == true) {
				notice.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			} else if (bSound == true && bVibration == false) {
				notice.defaults = Notification.DEFAULT_SOUND;
			} else if (bSound == false && bVibration == true) {
				notice.defaults = Notification.DEFAULT_VIBRATE;
			}
			// Same fixed id and same request-code-0 PendingIntent as ShowNotification, so the two
			// kinds overwrite each other.
			notifier.notify(356981, notice);
		} else {
			// 아무 작업도 하지 않음
		}
	}
	
	public void setBadge(int count) {
		// Sent as an implicit broadcast without setPackage, so any receiver registered for this
		// action can read it; the count is passed unchanged.
		Intent badgeIntent = new Intent(
				"android.intent.action.BADGE_COUNT_UPDATE");

		// 받는 값 : badge_count : 표시할 숫자
		// 받는 값 : badge_count_package_name : 패키지 명
		// 받는 값 : badge_count_class_name : 아이콘이 튀어나올 액티비티 이름
		
		badgeIntent.putExtra("badge_count", count);
		badgeIntent.putExtra("badge_count_package_name",
				getApplicationContext().getPackageName());
		badgeIntent.putExtra("badge_count_class_name",
				"com.zalleria.alozh.IntroActivity");

		sendBroadcast(badgeIntent);
	}
	
	/**
	 * Combines the null check and the running flag in one call; a missing instance counts as not
	 * running.
	 */
	private boolean isRingerActivityRunning(){
		 return (RingerActivity._instance != null && RingerActivity._instance.activityRunning);
	}

}
