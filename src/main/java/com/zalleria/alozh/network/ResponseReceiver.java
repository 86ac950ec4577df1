/*
 * Handles the result broadcasts of network requests: each intent carries a success flag and a
 * request key, and onReceive branches on that key. Success branches mostly hide the loading
 * overlay, copy extras such as the star balance into static fields of CacheManager and CommonUtil,
 * update the local database through MainActivity._instance, then refresh views through
 * UIRefreshManager or chain a follow-up request through RestApiClient. Failure branches may
 * reissue the request on timeout or connection errors, track the two profile-upload completions
 * through a shared pair of flags, and stop pull-to-refresh spinners. Most branches skip their work
 * when MainActivity._instance is null, so those results are dropped while no main activity exists.
 */
package com.zalleria.alozh.network;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.zalleria.alozh.IntroActivity;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.adapter.SettingArrayAdapter;
import com.zalleria.alozh.billingutil.Purchase;
import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.MainViewManager;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.model.GiftStarInfo;
import com.zalleria.alozh.model.HistoryInfo;
import com.zalleria.alozh.model.ShopInfo;
import com.zalleria.alozh.model.TicketInfo;
import com.zalleria.alozh.model.VerifyPurchaseInfo;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Broadcast receiver that turns each finished request into state and UI updates; it keeps no
 * fields of its own and works entirely through static state in other classes.
 */
public class ResponseReceiver extends BroadcastReceiver {
    /**
     * Log tag for this receiver's debug output; other classes can reuse it because it is public.
     */
    public static final String TAG = "alo_response";
    
    /**
     * Public no-argument constructor, which the framework needs to instantiate a receiver declared
     * in the manifest.
     */
    public ResponseReceiver(){
    	
    }
	
	/**
	 * Runs once per broadcast: it adjusts the pending-request counter, reads the success flag and
	 * request key, then runs exactly one branch of the success or failure chain for that key. Keys
	 * with no matching branch fall through with no effect on success; on failure they still hide
	 * the overlay and may show the delay toast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        // A null intent returns before the counter is touched, so such a broadcast is not counted
        // as a finished request.
        if(intent == null)
			return;
		// The counter is only decremented while positive, so extra or repeated broadcasts cannot
		// drive the pending-request count below zero.
		if(CacheManager.requestCount > 0)
			CacheManager.requestCount--;
        
		// getBoolean returns false when the "success" extra is missing, so such an intent is
		// handled by the failure branch.
		boolean result = intent.getExtras().getBoolean("success");
		String request = intent.getExtras().getString("request");
    	CustomLog.d(ResponseReceiver.TAG, "ResponseReceiver Response onReceive request:" + request);
    
		// On success a null or empty request key leaves nothing to dispatch on, so the broadcast
		// is ignored apart from the counter decrement above.
		if(result == true){
			if(request == null || request.length() == 0)
				return;
			
			// The parameters response triggers a direct-code fetch tagged "get_user_direct_code",
			// the same key handled by a later branch of this chain.
			if(request.equals("params")){
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getUserDirectCode(), "get_user_direct_code", 0);
			}else if(request.equals("shoplist_all")){   
				UIRefreshManager.refreshShopList("view_starshop");
				UIRefreshManager.refreshShopList("view_ticket");
			}else if(request.equals("shoplist_store")){
				UIRefreshManager.refreshShopList("view_starshop");
			}else if(request.equals("shoplist_ticket")){
				UIRefreshManager.refreshShopList("view_ticket");
			}else if(request.equals("developerpayload")){ 
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					String developerpayload = intent.getExtras().getString("developerpayload");
					String pid = intent.getExtras().getString("product_id");
	
					MainActivity._instance.mHelper.launchPurchaseFlow(MainActivity._instance, pid, 
							50, MainActivity._instance.mPurchaseFinishedListener, developerpayload);
				}
			}else if(request.equals("verifyDeveloperPayload")){
				if(MainActivity._instance != null){
                    ArrayList<VerifyPurchaseInfo> purchaseList = intent.getParcelableArrayListExtra("purchaselist");
					CommonUtil.star = intent.getIntExtra("star", 0);
					UIRefreshManager.refreshStar();
					if(purchaseList != null){
						// Several verified entries are parsed into Purchase objects; an entry
						// whose purchase data fails to parse as JSON is logged and skipped. For
						// example, three entries with one bad one leave two purchases and use the
						// multi-consume listener; if only one of several survives, the single-item
						// listener is used instead.
						if(purchaseList.size() > 1){
							ArrayList<Purchase> purchases = new ArrayList<Purchase>();
							
							for(VerifyPurchaseInfo info : purchaseList){
								Purchase purchase = null;
								try {
									purchase = new Purchase("inapp", info.getPurchase_data(), info.getData_signature());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(purchase != null)
									purchases.add(purchase);
							}
							
							if(purchases.size() > 1){
								MainActivity._instance.mHelper.consumeAsync(purchases, MainActivity._instance.mConsumeMultiFinishedListener);
							}else if(purchases.size() == 1){
								MainActivity._instance.mHelper.consumeAsync(purchases.get(0), MainActivity._instance.mConsumeFinishedListener);
							}
		    			}else if(purchaseList.size() == 1){
		    				try {
								Purchase purchase = new Purchase("inapp", 
										purchaseList.get(0).getPurchase_data(), purchaseList.get(0).getData_signature());
								
								if(purchase != null)
									MainActivity._instance.mHelper.consumeAsync(purchase, MainActivity._instance.mConsumeFinishedListener);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		    			}
					}
				}
			}else if(request.equals("ticketstore")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					if(intent.hasExtra("star")){
						CommonUtil.star = intent.getIntExtra("star", 0);
						UIRefreshManager.refreshStar();
						
						String productId = intent.getStringExtra("product_id");
						String subject = intent.getStringExtra("subject");
						long endTime = intent.getLongExtra("end", 0);
						boolean isOriginTicket = false;
						// Ticket subjects are matched case-insensitively and the first match gets
						// the new end time; for example a cached "Week" matches a returned "week".
						for(TicketInfo info : CacheManager.ticketListInfo){
							if(info.getSubject() != null && info.getSubject().toLowerCase().equals(subject.toLowerCase())){
								info.setEnd(endTime);
								isOriginTicket = true;
								break;
							}
						}
						// When no cached ticket has this subject, a new TicketInfo with the
						// returned end time is appended instead.
						if(!isOriginTicket)
							CacheManager.ticketListInfo.add(new TicketInfo(subject, endTime));
						
						// The toast text depends on the bought ticket's length: 1 day and 7 days
						// use fixed texts, any other count such as 30 uses the generic text
						// formatted with the ticket title. No toast is shown when the product id
						// is not in the cached shop list.
						ShopInfo tInfo = CacheManager.shopListInfo.getTicketInfo(productId);
						if(tInfo != null){
							String strPopup = "";
							if(tInfo.getDays() == 1){
								strPopup = CommonUtil.getString(R.string.preference_dayticketbuy_popup);
								ToastManager.ToastType1(MainActivity._instance, 0, strPopup);
							}else if(tInfo.getDays() == 7){
								strPopup = CommonUtil.getString(R.string.preference_weekticketbuy_popup);
								ToastManager.ToastType1(MainActivity._instance, 0, strPopup);
							}else{
								strPopup = String.format(CommonUtil.getString(R.string.preference_ticketbuy_popup), tInfo.getTitle());
								ToastManager.ToastType1(MainActivity._instance, 0, strPopup);
							}
						}
						UIRefreshManager.refreshTicket();
					}else if(intent.hasExtra("not_enough_star")){
						int reqStar = intent.getIntExtra("not_enough_star", 0);
						String error = intent.getStringExtra("error");
						
					}
				}
			}else if(request.equals("inventory_all")){
				if(MainActivity._instance != null){
					if(intent.hasExtra("star")){
						CommonUtil.star = intent.getIntExtra("star", 0);
						UIRefreshManager.refreshStar();
					}
					UIRefreshManager.refreshTicket();

					// The dialog is scheduled only when gifts are queued and no alert is showing,
					// so a second dialog is not stacked over an open one. The one-second delay
					// lets the screen settle first.
					if(CacheManager.getCountGiftStartInfo() > 0 && CacheManager.alertDialog == null){
						MainActivity._instance.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The top gift is read again when the delayed task runs, and the
                                // null check covers a queue emptied during the delay.
                                GiftStarInfo curinfo = CacheManager.getTopGiftStarInfo();
                                if(curinfo != null){
                                    AlertManager.receiveGift(curinfo.getType(), curinfo.getTid(),
                                            curinfo.getFrom_display(), curinfo.getStar());
                                }
                            }
                        }, 1000);
					}
				}
			}else if(request.equals("inventory_star")){
				// Star-only inventory changes just the balance and leaves other views alone.
				if(intent.hasExtra("star")){
					CommonUtil.star = intent.getIntExtra("star", 0);
					UIRefreshManager.refreshStar();
				}
			}else if(request.equals("inventory_ticket")){
				UIRefreshManager.refreshTicket();
			}else if(request.equals("inventory_giftstar")){
				// The inbox inventory, also requested by the reward branch below, hides the
				// overlay and shows the first pending gift after one second under the same
				// no-open-dialog condition.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					if(CacheManager.getCountGiftStartInfo() > 0 && CacheManager.alertDialog == null){
						MainActivity._instance.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GiftStarInfo curinfo = CacheManager.getTopGiftStarInfo();
                                if(curinfo != null){
                                    AlertManager.receiveGift(curinfo.getType(), curinfo.getTid(),
                                            curinfo.getFrom_display(), curinfo.getStar());
                                }
                            }
                        }, 1000);
					}
				}
			}else if(request.equals("giftstar")){
				// After sending a gift the server's "star_balance" becomes the local balance;
				// getInt yields 0 when the extra is missing.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					CommonUtil.star = intent.getExtras().getInt("star_balance");
					UIRefreshManager.refreshStar();
					
	                // With no history loaded, getLatestTid returns an empty string and the newest
	                // 20 entries are fetched in descending order; otherwise 20 entries after that
	                // tid are fetched in ascending order. Both use the "gethistorylist_top" key.
	                String oldesttid = MainActivity._instance.historyV2ArrayAdapter.getLatestTid();
	                if(oldesttid.length() == 0)
	    				RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", "", 20), "gethistorylist_top", 0);
	                else
	                	RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("asc", oldesttid, 20), "gethistorylist_top", 0);
				}
			}else if(request.equals("receivegift")){
				// Accepting a gift stores the new balance and removes that gift from the cached
				// queue by tid before deciding what to show next.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					final String type = intent.getExtras().getString("type");
					final String tid = intent.getExtras().getString("tid");
					CommonUtil.star = intent.getExtras().getInt("star_balance");
					UIRefreshManager.refreshStar();
		
					CacheManager.delGiftStartInfo(tid);
					
					if(type != null && type.length() > 0){
						if(!type.equals("gift_star") && type.equals("reward")){
							
						}
					}
					// While gifts remain, the next one is offered after 100 ms without the
					// open-dialog check used by the inventory branches; when the queue is empty
					// the history list is refreshed the same way as after sending a gift.
					if(CacheManager.getCountGiftStartInfo() > 0){
						MainActivity._instance.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GiftStarInfo curinfo = CacheManager.getTopGiftStarInfo();
                                if(curinfo != null){
                                    AlertManager.receiveGift(curinfo.getType(), curinfo.getTid(),
                                            curinfo.getFrom_display(), curinfo.getStar());
                                }
                            }
                        }, 100);
					}else{
	    				String oldesttid = MainActivity._instance.historyV2ArrayAdapter.getLatestTid();
	    	            if(oldesttid.length() == 0)
	    	            	RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", "", 20), "gethistorylist_top", 0);
	    	            else
	    	            	RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("asc", oldesttid, 20), "gethistorylist_top", 0);
					}
				}
			}else if(request.equals("namedisplay")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					UIRefreshManager.refreshDisplayName();
				}
			}else if(request.equals("whatsup")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					UIRefreshManager.refreshWhatsup();
				}
			}else if(request.equals("allowscreenshot")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					CacheManager.GetSharedPreference().getScreenShotAllow();
				}
			}else if(request.equals("like")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					String uidStr = intent.getExtras().getString("uId");
					int likePoint = intent.getExtras().getInt("like");
					CommonUtil.star = intent.getExtras().getInt("star");
					MainActivity._instance.dbManager.updateFriendUserLike(uidStr, likePoint);
					UIRefreshManager.refreshLike(uidStr, likePoint);
					UIRefreshManager.refreshStar();
				}
			}else if(request.equals("dislike")){
				// Mirrors the like branch using the "dislike" total and the dislike database
				// column.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					
					String uidStr = intent.getExtras().getString("uId");
					int disLikePoint = intent.getExtras().getInt("dislike");
					CommonUtil.star = intent.getExtras().getInt("star");
					MainActivity._instance.dbManager.updateFriendUserDisLike(uidStr, disLikePoint);
					UIRefreshManager.refreshDisLike(uidStr, disLikePoint);
					UIRefreshManager.refreshStar();
				}
			}else if(request.equals("block")){
				// Blocking closes the user detail view if it is showing, ends or continues an
				// active meeting, then records the block in memory, in the database and in the
				// views.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					if(MainActivity._instance.userSimpleInfoLayout != null && MainActivity._instance.userSimpleInfoLayout.isShown()){
						CustomLog.e("AloRTC", "ResponseReceiver block 1");
						MainViewManager.removeDetailView(false);
						CustomLog.e("AloRTC", "ResponseReceiver block 2");
					}
					if(MainActivity._instance.getMeetingView(0) != null){
						// The meeting handling is posted to the handler so it runs after this
						// broadcast returns. A discover-type call continues discovery when
						// auto-discover is enabled in preferences; any other case stops the
						// encounter.
						MainActivity._instance.handler.post(new Runnable() {						
							@Override
							public void run() {
								if(CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL){
									if(CacheManager.GetSharedPreference().getAutoDiscover()){							
										MainViewManager.continueDiscover();
									}else{
										CustomLog.e("stopencounter", "stopEncounter call 15");
										MainActivity._instance.stopEncounter();
									}											
								}else{
									CustomLog.e("stopencounter", "stopEncounter call 15-1");
									MainActivity._instance.stopEncounter();
								}
							}
						});
					}
					String uidStr = intent.getExtras().getString("uId");
					// The in-memory block list and the database flag (1 for blocked) are both
					// updated, so later code reading either sees the block.
					MainActivity._instance.blockUidList.add(uidStr);		
					MainActivity._instance.dbManager.updateFriendUserBlock(uidStr, 1);
					UIRefreshManager.refreshBlock(uidStr, 1);
				}
			}else if(request.equals("unblock")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					
					String uidStr = intent.getExtras().getString("uId");
					// The list is walked from the end so that removing index i does not shift
					// entries not yet checked; every copy of the uid goes. For example [a, b, a]
					// with uid a removes index 2, keeps b, removes index 0, leaving [b].
					if(MainActivity._instance.blockUidList.size() > 0){
						for(int i = MainActivity._instance.blockUidList.size() - 1; i >= 0; i--){
							if(MainActivity._instance.blockUidList.get(i).equals(uidStr)){
								MainActivity._instance.blockUidList.remove(i);
							}
						}
					}
					
					// Flag 0 clears the block in the database, matching the 1 written by the block
					// branch.
					MainActivity._instance.dbManager.updateFriendUserBlock(uidStr, 0);
					UIRefreshManager.refreshBlock(uidStr, 0);
				}
			}else if(request.equals("add")){
				// Adding a friend inserts a database row only when the uid is non-empty and not
				// already in the friend adapter. The row is built from the matching history entry,
				// or, when no history entry exists, from the open websocket's current peer if its
				// uid matches. refreshAdd runs for any non-empty uid, inserted or not.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					
					String uidStr = intent.getExtras().getString("uId");
					if(uidStr != null && uidStr.length() != 0){
						if(MainActivity._instance.friendArrayAdapter.isUserInfo(uidStr) == false){
							HistoryInfo info = MainActivity._instance.historyV2ArrayAdapter.getHistoryInfo(uidStr);
							if(info != null){
								FriendUserInfo friendinfo = new FriendUserInfo();
								friendinfo.setUId(info.getUid());
								friendinfo.setDisplayname(info.getDisplay_name());
								// Friend type 1 is the value this branch gives rows it inserts, in
								// both the history and the websocket case.
								friendinfo.setFriendType(1);
								friendinfo.setWhatsup(info.getWhatsup());
								friendinfo.setLikeCount(info.getLikeCount());
								friendinfo.setDisLikeCount(info.getDisLikeCount());
								friendinfo.setGender(info.getGender());
								friendinfo.setRegion(info.getRegion());
								friendinfo.setLastConnectdate(info.getTimestamp());
								friendinfo.setBlock(info.isBlock());
								if(friendinfo != null)
									MainActivity._instance.dbManager.insertFriendUser(friendinfo);
							}else if(MainActivity._instance.webSocket != null && MainActivity._instance.webSocket.isOpen() && 
									MainActivity._instance.webSocket.getUid() != null && MainActivity._instance.webSocket.getUid().length() > 0 &&
									MainActivity._instance.webSocket.getUid().equals(uidStr)){
								FriendUserInfo friendinfo = new FriendUserInfo();
								friendinfo.setUId(uidStr);
								friendinfo.setDisplayname(MainActivity._instance.webSocket.getDisplayname());
								friendinfo.setLikeCount(MainActivity._instance.webSocket.getLikePoint());
								friendinfo.setDisLikeCount(MainActivity._instance.webSocket.getDisLikePoint());
								friendinfo.setFriendType(1);
								friendinfo.setBlock(false);
								friendinfo.setRemove(false);
								friendinfo.setIsmyinfo(false);
								MainActivity._instance.dbManager.insertFriendUser(friendinfo);
							}
						}
						UIRefreshManager.refreshAdd(uidStr);
					}
				}
			}else if(request.equals("accept")){
				// Accepting a request updates the user's row through updateFriendUserHide and then
				// refreshes the accept state in the views.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					
					String uidStr = intent.getExtras().getString("uId");
					MainActivity._instance.dbManager.updateFriendUserHide(uidStr);
					UIRefreshManager.refreshAccept(uidStr);
				}
			}else if(request.equals("reject")){
				// Rejecting deletes the user's database row entirely rather than flagging it.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					
					String uidStr = intent.getExtras().getString("uId");
					MainActivity._instance.dbManager.deleteFriendUser(uidStr);
					UIRefreshManager.refreshReject(uidStr);
				}
			}else if(request.equals("hide")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					
					String uidStr = intent.getExtras().getString("uId");
					MainActivity._instance.dbManager.updateFriendUserHide(uidStr);
					UIRefreshManager.refreshHide(uidStr);
				}
			}else if(request.equals("friendlist")){
				// The swipe spinner is stopped first so it does not keep spinning after the
				// response arrives.
				if(MainActivity._instance != null){
					if(MainActivity._instance.mFriendSwipeRefreshLayout != null && 
							MainActivity._instance.mFriendSwipeRefreshLayout.isRefreshing())
						MainActivity._instance.mFriendSwipeRefreshLayout.setRefreshing(false);
					
					
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					boolean breload = intent.getExtras().getBoolean("reload");
					// With "reload" set, the adapter is refilled from the database and either the
					// empty placeholder or the list is shown depending on whether any friend
					// remains; without it only the friend count is refreshed.
					if(breload){
	    				MainActivity._instance.friendArrayAdapter.setUserInfoList(MainActivity._instance.loadDBFriendList());
	                	final LinearLayout emptyLinearLayout = (LinearLayout) MainActivity._instance.friendLayout.findViewById(R.id.emptyfriendview);
	        			final LinearLayout listviewLinearLayout = (LinearLayout) MainActivity._instance.friendLayout.findViewById(R.id.listfriendview);
	        			if(MainActivity._instance.friendArrayAdapter.getAllCount() > 0){
	        				emptyLinearLayout.setVisibility(View.GONE);
	        				listviewLinearLayout.setVisibility(View.VISIBLE);
	        			}else{
	        				emptyLinearLayout.setVisibility(View.VISIBLE);
	        				listviewLinearLayout.setVisibility(View.GONE);
	        			}
	        			
	        			UIRefreshManager.refreshFriendListCount();
					}else{
						UIRefreshManager.refreshFriendListCount();
					}
				}
			}else if(request.equals("set_profile_main")){ 
			    // The main photo and the background photo upload separately, and each completion
			    // sets its flag to 1. Whichever arrives second hides the overlay and resets both
			    // flags to -1; for example main first gives (1, -1) and the overlay stays, then
			    // background gives (1, 1), hides it and resets to (-1, -1).
			    CustomLog.d("aloProfileUpload", "ResponseReceiver set_profile_main upload end");
				if(MainActivity._instance != null){

					CacheManager.GetSharedPreference().setIsRegisterPhoto(true);
					MainActivity._instance.isRegisterPhoto = true;
					
					CacheManager.responseUploadProfile = 1;
					if(CacheManager.responseUploadProfile == 1 && CacheManager.responseUploadProfileBG == 1){
						MainActivity._instance.loadingLayout.setVisibility(View.GONE);
						CacheManager.responseUploadProfile = -1;
						CacheManager.responseUploadProfileBG = -1;
					}
					
					try{
						// The temporary thumbnail file is deleted after upload and its stored path
						// cleared; file errors are logged rather than thrown, so the upload flags
						// set above are not affected.
						String thumbImagePath = CacheManager.GetSharedPreference().getThumbImagePath();
						if(thumbImagePath != null && thumbImagePath.length() > 0){
							File file = new File(thumbImagePath);
							if(file.exists() && file.canWrite()){
								file.delete();
							}
							CacheManager.GetSharedPreference().setThumbImagePath("");
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}else if(request.equals("set_profile_bg")){
				// The background upload completion uses the same two-flag handshake as the main
				// photo, then removes local image copies and refreshes the profile view.
				if(MainActivity._instance != null){
					
					CacheManager.GetSharedPreference().setIsRegisterPhoto(true);
					MainActivity._instance.isRegisterPhoto = true;
					
					CustomLog.d("aloProfileUpload", "ResponseReceiver set_profile_bg upload end");
					CacheManager.responseUploadProfileBG = 1;
					if(CacheManager.responseUploadProfile == 1 && CacheManager.responseUploadProfileBG == 1){
						MainActivity._instance.loadingLayout.setVisibility(View.GONE);
						CacheManager.responseUploadProfile = -1;
						CacheManager.responseUploadProfileBG = -1;
					}
					try{
						// The stored original image is deleted only when it came from the camera,
						// while the activity's original image file is deleted and released
						// whenever it still exists and is writable.
						if(CacheManager.isCameraPhotoUpload){
							String ItnernalImagePath = CacheManager.GetSharedPreference().getOriginImagePath();
							if(ItnernalImagePath != null && ItnernalImagePath.length() > 0){
								File file = new File(ItnernalImagePath);
								if(file.exists() && file.canWrite()){
									file.delete();
								}
							}
						}
						
						if(MainActivity._instance.mOriginalImagFile != null && MainActivity._instance.mOriginalImagFile.exists()
								&& MainActivity._instance.mOriginalImagFile.canWrite()){
							MainActivity._instance.mOriginalImagFile.delete();
							MainActivity._instance.mOriginalImagFile = null;
						}
						CacheManager.GetSharedPreference().setOriginImagePath("");
						
						UIRefreshManager.refreshMyProfile();
					}catch(Exception ex){
						ex.printStackTrace();
					}	
					// Clearing the stored profile date-time follows every finished background
					// upload, even when the cleanup in the try block failed.
					CacheManager.setProfileDatetime("");
					
				}
			}else if(request.equals("signout")){
				// Sign-out cancels notifications, wipes the local database and profile bitmap,
				// clears the Facebook access token and the cache, then switches to the intro
				// screen.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					NotificationManager notificationManager = (NotificationManager) MainActivity._instance.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();

				    if(MainActivity._instance.dbManager != null){
				    	MainActivity._instance.dbManager.deleteAll();
				    	MainActivity._instance.clearProfilePhotoBitmap();
				    }
					
					// Clear the Facebook session
					AccessToken.setCurrentAccessToken(null);
					
                	CacheManager.signOut();
                	MainActivity._instance.startActivity(new Intent(MainActivity._instance, IntroActivity.class));
    				MainActivity._instance.finish();
    				// The static instance is cleared last because every earlier step goes through
    				// it; later broadcasts then see null and skip their branches.
    				MainActivity._instance = null;
				}
			}else if(request.equals("callreceivereject")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
				}
			}else if(request.equals("get_user_direct_code")){
				// The returned direct-call code is persisted in preferences and shown.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					String direct_usercode = intent.getExtras().getString("user_direct_code");
	                CacheManager.GetSharedPreference().setDirectCallNumber(direct_usercode);
	                UIRefreshManager.refreshUserDirectCode(direct_usercode);
				}
			}else if(request.equals("generate_user_direct_code")){
				// A newly generated code is persisted and shown, then after 10 ms the direct-call
				// number dialog is opened on the UI thread with argument 50.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					
					String direct_usercode = intent.getExtras().getString("user_direct_code");	                                		    
	                CacheManager.GetSharedPreference().setDirectCallNumber(direct_usercode);
	                UIRefreshManager.refreshUserDirectCode(direct_usercode);
                    MainActivity._instance.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity._instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertManager.directCallNumberSetting(50);
                                }
                            });
		                }
		            }, 10);
				}
			}else if(request.equals("siren")){
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
				}
			}else if(request.equals("profile")){
				// Profile fields are passed straight to the view refresh; missing int extras such
				// as like, dislike or screenshotallow become 0.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
		            final String nameDisplay = intent.getExtras().getString("name_display");
		            final String whatsup = intent.getExtras().getString("whatsup");
		            final String gender = intent.getExtras().getString("gender");
                    int likecount = intent.getExtras().getInt("like");
                    int dislikecount = intent.getExtras().getInt("dislike");
		            
		            String country = intent.getExtras().getString("country_name");
		            String city = intent.getExtras().getString("city_name");
		    			           			
					String uid = intent.getExtras().getString("uid");
		            String locale = intent.getExtras().getString("locale");
		            String timezone = intent.getExtras().getString("timezone");
		            
					int allowscreenshot = intent.getExtras().getInt("screenshotallow");
			    
			    	UIRefreshManager.refreshProfile(uid, nameDisplay, gender, whatsup, 
			    			likecount, dislikecount, country, city, locale, timezone, allowscreenshot);
				}
			}else if(request.equals("requestreward")){
				// A successful reward triggers an inbox inventory request, whose response is
				// handled by the "inventory_giftstar" branch above.
				if(MainActivity._instance != null){
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					boolean isreward = intent.getExtras().getBoolean("rewardsuccess");
					if(isreward){
						RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getInventory(RequestParameterInfo.TypeShop.SHOP_INBOX), "inventory_giftstar", 0);
					}
				}
			}
		}else{
			// Failure branch: the error text decides whether the request is retried, and the
			// profile uploads are never retried here.
			String error = intent.getExtras().getString("error");		
			if(error != null && !request.equals("set_profile_main") && !request.equals("set_profile_bg")){
				// Only a timeout or a connection failure counts as retryable; other errors go
				// straight to the cleanup below.
				if(error.equals("java.util.concurrent.TimeoutException") ||
					error.contains("java.net.ConnectException")){
					
					
					if(CacheManager.ISDEBUG)
						CommonUtil.logAndToast(MainActivity._instance, (request + " Error : " + error));
					
					// The attempt count defaults to 3 when absent, and after incrementing, a retry
					// happens while it is below 3. For example 0 becomes 1 and 1 becomes 2, both
					// retried, while 2 becomes 3 and stops. A GET is reissued with the new count;
					// when a "body" extra is present the request is reissued as a POST with that
					// body and the same key.
					int retryConnect = intent.getExtras().getInt("retryconnect", 3);
					retryConnect++;
					if(retryConnect < 3){
						if(intent.getExtras().containsKey("url")){
							String url = intent.getExtras().getString("url");
							if(intent.getExtras().containsKey("body")){
								RestApiClient.requestHttpPostStringToJsonObject(url, intent.getExtras().getString("body"), request);
							}else{
								RestApiClient.requestHttpGetJSONObject(url, request, retryConnect);
							}
						}
						// Returning here skips the overlay hiding and the delay toast, since
						// another response for this request is expected.
						return;
					}
				}
			}
			
			// A failed upload still sets its completion flag, so the overlay is hidden once both
			// uploads have finished, whether each one succeeded or failed.
			if(request.equals("set_profile_main")){
				CacheManager.responseUploadProfile = 1;
				if(CacheManager.responseUploadProfile == 1 && CacheManager.responseUploadProfileBG == 1){
					if(MainActivity._instance != null)
						MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					CacheManager.responseUploadProfile = -1;
					CacheManager.responseUploadProfileBG = -1;
				}
			}else if(request.equals("set_profile_bg")){
				CacheManager.responseUploadProfileBG = 1;
				if(CacheManager.responseUploadProfile == 1 && CacheManager.responseUploadProfileBG == 1){
					if(MainActivity._instance != null)
						MainActivity._instance.loadingLayout.setVisibility(View.GONE);
					CacheManager.responseUploadProfile = -1;
					CacheManager.responseUploadProfileBG = -1;
				}
			}else{				
				// Every other failed request hides the overlay, guarding against a missing
				// activity or overlay view.
				if(MainActivity._instance != null && MainActivity._instance.loadingLayout != null)
					MainActivity._instance.loadingLayout.setVisibility(View.GONE);
			}
			
			// Per-request cleanup after a failure, skipped for the purchase, ticket, name and
			// status requests.
			if(!request.equals("developerpayload") && !request.equals("ticketstore") &&
					!request.equals("namedisplay") && !request.equals("whatsup")){
				// A failed screenshot-setting change puts the settings list back in line with the
				// stored preference. The container's children are searched from the last one for
				// the view tagged "view_chatsetting", and the first match is updated; a stored 1
				// maps to setAllowScreenshot(false), any other value to true.
				if(request.equals("allowscreenshot") && MainActivity._instance != null){
					int screenshot = CacheManager.GetSharedPreference().getScreenShotAllow();
	    			for(int i = MainActivity._instance.moreContainerLayout.getChildCount() - 1; i >= 0; i--){
	    				View innerView = MainActivity._instance.moreContainerLayout.getChildAt(i);
	    				if(innerView != null && innerView.getTag() != null && innerView.getTag().toString() != null && innerView.getTag().toString().equals("view_chatsetting")){
	    					ListView oldListView = (ListView) innerView.findViewById(R.id.listview);
	    					if(oldListView != null){
	    						SettingArrayAdapter oldSettingArrayAdapter = (SettingArrayAdapter)oldListView.getAdapter();
	    						if(oldSettingArrayAdapter != null){
	    							if(screenshot == 1)
	    								oldSettingArrayAdapter.setAllowScreenshot(false);
	    							else
	    								oldSettingArrayAdapter.setAllowScreenshot(true);
	    							oldSettingArrayAdapter.notifyDataSetChanged();
	    						}
	    					}
	    					break;
	    				}
	    			}										
				}else if(request.equals("like") || request.equals("dislike") || request.equals("block") || request.equals("unblock")){
					
				}else if(request.equals("friendlist")){
					// A failed friend list stops its spinner and resets the last-load time to 0,
					// so the list is not treated as recently loaded.
					if(MainActivity._instance != null && MainActivity._instance.mFriendSwipeRefreshLayout != null && 
							MainActivity._instance.mFriendSwipeRefreshLayout.isRefreshing())
						MainActivity._instance.mFriendSwipeRefreshLayout.setRefreshing(false);
						
					CacheManager.setLoadFriendListTime(0);
				}else if(request.equals("set_profile_main") || request.equals("set_profile_bg") || request.equals("signout") ||
						request.equals("callreceivereject") || request.equals("get_user_direct_code") || request.equals("generate_user_direct_code")){					
				}else if(request.equals("siren") || request.equals("profile")){					
				}else if(request.equals("gethistorylist") || request.equals("gethistorylist_top") || request.equals("gethistorylist_bottom")){
                    // Any of the three history requests stops the history refresh spinner.
                    if(MainActivity._instance != null && MainActivity._instance.mHistoryRefreshLayout != null){
                    	MainActivity._instance.mHistoryRefreshLayout.setRefreshing(false);
                    }
				}
			}			
			// Outside debug mode a generic connection-delay toast ends every failure that is not
			// retried; in debug mode only timeout and connection errors toast, with the raw error
			// text shown earlier.
			if(!CacheManager.ISDEBUG)
					CommonUtil.logAndToast(context, CommonUtil.getString(R.string.connection_delay));
		}
	}
}
