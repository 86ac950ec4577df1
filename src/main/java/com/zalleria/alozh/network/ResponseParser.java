/*
 * Callers pass a server reply already parsed into a JSONObject, and each handler first reads
 * "success". On success a handler does one of three things: it copies fields into CacheManager's
 * static fields and the preference object from CacheManager.GetSharedPreference(), it hands the
 * reply text to a background parser task, or it copies fields into Intent extras. Each broadcast
 * is first limited to the app's package by setAppPackage, then sent through CommonUtil.mApps, with
 * MainActivity._instance as the fallback in most handlers. State shared across calls lives in
 * CacheManager: parseParams reads the stored matching choices to mark selected entries,
 * parseFriendList compares against the stored friend-list timestamp, and the shop, ticket, gift
 * and invite handlers replace cached lists. No handler returns a value, so receivers learn the
 * outcome only from the broadcast.
 */
package com.zalleria.alozh.network;

import android.content.Intent;
import android.os.AsyncTask;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.asynctask.ParserAnnouncementListTask;
import com.zalleria.alozh.asynctask.ParserFriendListTask;
import com.zalleria.alozh.asynctask.ParserHistoryListTask;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.model.GiftStarInfo;
import com.zalleria.alozh.model.ParamListInfo;
import com.zalleria.alozh.model.ShopInfo;
import com.zalleria.alozh.model.TicketInfo;
import com.zalleria.alozh.model.VerifyPurchaseInfo;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static handlers that turn server JSON responses into cache or preference writes and in-app
 * broadcasts. Most results go out on "com.zalleria.alozh.response.onreceive", with "request" naming
 * the call, "success" giving the outcome, and "error" added on failure. A missing key makes
 * org.json throw JSONException. Most handlers only print that exception, so no broadcast is sent
 * for it.
 */
public class ResponseParser {

	/**
	 * Log tag passed to CustomLog.d in parseInventory, where it records which inventory response
	 * shape was matched.
	 */
	public static final String TAG = "ResponseParser";

	/**
	 * Restricts an intent to this app's package so the broadcast reaches only receivers inside it.
	 * The package name comes from CommonUtil.mApps when that is set, else from
	 * MainActivity._instance. With both null the intent is left unrestricted and goes out as an
	 * ordinary implicit broadcast.
	 */
	private static void setAppPackage(Intent intent) {
		if (CommonUtil.mApps != null) {
			intent.setPackage(CommonUtil.mApps.getPackageName());
		}
		else if (MainActivity._instance != null) {
			intent.setPackage(MainActivity._instance.getPackageName());
		}
	}

	/**
	 * Handles the sign-in reply. On success it stores the credential and both server addresses in
	 * CacheManager's static fields and the preference object, copies the nested user_info profile
	 * into preferences, then broadcasts on the auth action. A null reply, or one without
	 * "success", produces no broadcast at all.
	 */
	public static void parseAuth(JSONObject response, String request) {		
		try {
			// The has("success") guard means a reply lacking that key is dropped silently instead
			// of reaching the JSONException branch below.
			if (response != null && response.has("success")) {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					// All three keys must be present on success. A missing one throws before
					// anything is written to the preference object, and the catch block then
					// broadcasts a failure carrying the org.json message.
					CacheManager.LOGINCREDENTIAL = response.getString("login_credential");
					CacheManager.WEBSOCKETSERVER = response.getString("websocket");
					CacheManager.RESTSERVER = response.getString("rest");
										
					// user_info is optional; without it only the credential and the two addresses
					// are saved below.
					if (response.has("user_info")) {
						JSONObject userObject = response.getJSONObject("user_info");
						// From here each profile field is written as soon as it is read. A key
						// missing partway leaves the earlier fields updated and the later ones
						// holding their previous values.
						CacheManager.GetSharedPreference().setUid(userObject.getString("uid"));
						CacheManager.GetSharedPreference().setId(userObject.getString("id"));
						
						// Maps the sign-in kind to an int: email 0, facebook 1, google 2. Any
						// other value leaves the stored type as it was.
						String id_type = userObject.getString("id_type");
						if (id_type != null && id_type.length() > 0) {
							if (id_type.equals("email")) {
								CacheManager.GetSharedPreference().settLoginIdType(0);
							}
							else if (id_type.equals("facebook")) {
								CacheManager.GetSharedPreference().settLoginIdType(1);
							}
							else if (id_type.equals("google")) {
								CacheManager.GetSharedPreference().settLoginIdType(2);
							}
						}
						
						CacheManager.GetSharedPreference().setEmail(userObject.getString("email"));
						CacheManager.GetSharedPreference().setEmailVerified(userObject.getBoolean("email_verified"));						
						CacheManager.GetSharedPreference().setName(userObject.getString("name"));
						CacheManager.GetSharedPreference().setNameFirst(userObject.getString("name_first"));
						CacheManager.GetSharedPreference().setNameLast(userObject.getString("name_last"));
						CacheManager.GetSharedPreference().setDisplayName(userObject.getString("name_display"));
						// Birth date parts, minimum age and the like and dislike counts are read
						// with getInt. Android's org.json coerces numeric text such as "12", but
						// non-numeric text throws.
						CacheManager.GetSharedPreference().setBirthYear(userObject.getInt("birth_year"));
						CacheManager.GetSharedPreference().setBirthMonth(userObject.getInt("birth_month"));
						CacheManager.GetSharedPreference().setBirthDay(userObject.getInt("birth_day"));
						CacheManager.GetSharedPreference().setAgeMin(userObject.getInt("age_min"));
						CacheManager.GetSharedPreference().setWhatsup(userObject.getString("whatsup"));
						CacheManager.GetSharedPreference().setLike(userObject.getInt("like"));
						CacheManager.GetSharedPreference().setDisLike(userObject.getInt("dislike"));
						
						// property and setting are objects nested inside user_info. Both must
						// exist or the handler jumps to the catch block.
						JSONObject property = userObject.getJSONObject("property");
						CacheManager.GetSharedPreference().setLocale(property.getString("locale"));
						CacheManager.GetSharedPreference().setCountryCode(property.getString("country_code"));
						CacheManager.GetSharedPreference().setCountryName(property.getString("country_name"));
						CacheManager.GetSharedPreference().setCityName (property.getString("city_name"));
						
						JSONObject setting = userObject.getJSONObject("setting");
						// The comparison runs after toLowerCase, so "On" or "ON" store 1, while
						// "off", any other text or an empty string store 0.
						String screenshot = setting.getString("allow_screenshot");
						if (screenshot != null && screenshot.length() > 0) {
							if (screenshot.toLowerCase().equals("on")) {
								CacheManager.GetSharedPreference().setScreenShotAllow(1);
							}
							else {
								CacheManager.GetSharedPreference().setScreenShotAllow(0);
							}
						}
						else {
							CacheManager.GetSharedPreference().setScreenShotAllow(0);
						}
						
						// Stored as an int: male 0, female 1, others 2. Any other text leaves the
						// stored gender unchanged.
						String gender = userObject.getString("gender");
						if (gender != null && gender.length() > 0) {
							if (gender.equals("male")) {
								CacheManager.GetSharedPreference().setGender(0);
							}
							else if (gender.equals("female")) {
								CacheManager.GetSharedPreference().setGender(1);
							}
							else if (gender.equals("others")) {
								CacheManager.GetSharedPreference().setGender(2);
							}
						}
							
						// Reads the websocket address saved by an earlier sign-in; the new address
						// is written only further down, so this check sees the old value. When
						// nothing was saved, photo chat is defaulted from gender: true for female,
						// false for male or others, and untouched for any other gender text.
						String websocket = CacheManager.GetSharedPreference().getWebSocket();
						if (websocket == null || websocket.length() == 0) {
							if (gender.equals("male") || gender.equals("others")) {
								CacheManager.GetSharedPreference().setIsPhotoChat(false);
							}
							else if (gender.equals("female")) {
								CacheManager.GetSharedPreference().setIsPhotoChat(true);
							}
						}
						
						if (id_type.equals("email")) {
							CacheManager.GetSharedPreference().settLoginIdType(0);
						}
						else if (id_type.equals("facebook")) {
							CacheManager.GetSharedPreference().settLoginIdType(1);
						}
						else if (id_type.equals("google")) {
							CacheManager.GetSharedPreference().settLoginIdType(2);
						}
					}
					
					// save data to shared preference
					CacheManager.GetSharedPreference().setLoginCredential(CacheManager.LOGINCREDENTIAL);
					// Copies the static fields set at the top into the preference object after the
					// profile writes, so on success both hold the same credential and addresses.
					CacheManager.GetSharedPreference().setWebSocket(CacheManager.WEBSOCKETSERVER);
					CacheManager.GetSharedPreference().setRest(CacheManager.RESTSERVER);
					
					// The broadcast goes out only after every write, so a receiver reacting to
					// success reads the new credential and profile.
					Intent i = new Intent("com.zalleria.alozh.auth.onreceive");
					setAppPackage(i);
					i.putExtra("success", isSuccess);
					CommonUtil.mApps.sendBroadcast(i);
									
				}
				else {
					// On a reported failure the server's "error" text is forwarded. A failure
					// reply without "error" throws, and the catch block still broadcasts a failure
					// with the exception message.
					String errorMessage = response.getString("error");
					Intent intent = new Intent("com.zalleria.alozh.auth.onreceive");
					setAppPackage(intent);
					intent.putExtra("success", isSuccess);
					intent.putExtra("error", errorMessage);
					CommonUtil.mApps.sendBroadcast(intent);
				}
			}
		}
		catch (JSONException e) {			
			e.printStackTrace();
			
			// Unlike most handlers, parseAuth reports a parse failure to receivers, with success
			// false and the exception message as the error.
			Intent intent = new Intent("com.zalleria.alozh.auth.onreceive");
			setAppPackage(intent);
			intent.putExtra("success", false);
			intent.putExtra("error", e.getMessage());
			CommonUtil.mApps.sendBroadcast(intent);
		}		
	}
	
	/**
	 * Handles the sign-up reply and broadcasts on the signup action. The profile fields use the
	 * same int mappings as parseAuth. A JSONException is only printed, so a malformed reply yields
	 * no broadcast.
	 */
	public static void parseSignUp(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					// The success intent is built first but sent only at the end, after every
					// preference write, so receivers see the stored profile.
					Intent i = new Intent("com.zalleria.alozh.signup.onreceive");
					setAppPackage(i);
					i.putExtra("success", isSuccess);
					
					// The credential and addresses are saved before user_info is read. A broken
					// profile therefore still leaves the new credential stored.
					CacheManager.LOGINCREDENTIAL = response.getString("login_credential");
					CacheManager.WEBSOCKETSERVER = response.getString("websocket");
					CacheManager.RESTSERVER = response.getString("rest");
					// save data to shared preference
					CacheManager.GetSharedPreference().setLoginCredential(CacheManager.LOGINCREDENTIAL);
					CacheManager.GetSharedPreference().setWebSocket(CacheManager.WEBSOCKETSERVER);
					CacheManager.GetSharedPreference().setRest(CacheManager.RESTSERVER);
					
					// user_info is optional; without it only the credential and addresses are
					// stored before the success broadcast.
					if (response.has("user_info")) {
						JSONObject userObject = response.getJSONObject("user_info");
						CacheManager.GetSharedPreference().setUid(userObject.getString("uid"));
						CacheManager.GetSharedPreference().setId(userObject.getString("id"));
						
						String id_type = userObject.getString("id_type");
						if (id_type != null && id_type.length() > 0) {
							if (id_type.equals("email")) {
								CacheManager.GetSharedPreference().settLoginIdType(0);
							}
							else if (id_type.equals("facebook")) {
								CacheManager.GetSharedPreference().settLoginIdType(1);
							}
							else if (id_type.equals("google")) {
								CacheManager.GetSharedPreference().settLoginIdType(2);
							}
						}
						
						CacheManager.GetSharedPreference().setEmail(userObject.getString("email"));
						CacheManager.GetSharedPreference().setEmailVerified(userObject.getBoolean("email_verified"));						
						CacheManager.GetSharedPreference().setName(userObject.getString("name"));
						CacheManager.GetSharedPreference().setNameFirst(userObject.getString("name_first"));
						CacheManager.GetSharedPreference().setNameLast(userObject.getString("name_last"));
						CacheManager.GetSharedPreference().setDisplayName(userObject.getString("name_display"));
						CacheManager.GetSharedPreference().setBirthYear(userObject.getInt("birth_year"));
						CacheManager.GetSharedPreference().setBirthMonth(userObject.getInt("birth_month"));
						CacheManager.GetSharedPreference().setBirthDay(userObject.getInt("birth_day"));
						CacheManager.GetSharedPreference().setAgeMin(userObject.getInt("age_min"));
						CacheManager.GetSharedPreference().setWhatsup(userObject.getString("whatsup"));
						CacheManager.GetSharedPreference().setLike(userObject.getInt("like"));
						CacheManager.GetSharedPreference().setDisLike(userObject.getInt("dislike"));
						
						// Only the country code, country name and city are read from property
						// here; locale is not stored by this handler.
						JSONObject property = userObject.getJSONObject("property");
						CacheManager.GetSharedPreference().setCountryCode(property.getString("country_code"));
						CacheManager.GetSharedPreference().setCountryName(property.getString("country_name"));
						CacheManager.GetSharedPreference().setCityName (property.getString("city_name"));
						

						JSONObject setting = userObject.getJSONObject("setting");
						// Same case-insensitive "on" test as parseAuth: 1 for on, 0 for anything
						// else or empty.
						String screenshot = setting.getString("allow_screenshot");
						if (screenshot != null && screenshot.length() > 0) {
							if (screenshot.toLowerCase().equals("on")) {
								CacheManager.GetSharedPreference().setScreenShotAllow(1);
							}
							else {
								CacheManager.GetSharedPreference().setScreenShotAllow(0);
							}
						}
						else {
							CacheManager.GetSharedPreference().setScreenShotAllow(0);
						}
						
						
						// Same gender codes as parseAuth. No photo-chat default is set on this
						// path.
						String gender = userObject.getString("gender");
						if (gender != null && gender.length() > 0) {
							if (gender.equals("male")) {
								CacheManager.GetSharedPreference().setGender(0);
							}
							else if (gender.equals("female")) {
								CacheManager.GetSharedPreference().setGender(1);
							}
							else if (gender.equals("others")) {
								CacheManager.GetSharedPreference().setGender(2);
							}
						}

					}					
					// Sent only if every key above was present. Any missing key ends in the catch
					// block with no broadcast.
					CommonUtil.mApps.sendBroadcast(i);	
				}
				else {
					// Failure replies must carry "error". Without it the JSONException is printed
					// and nothing is sent.
					String errorMessage = response.getString("error");
					Intent intent = new Intent("com.zalleria.alozh.signup.onreceive");
					setAppPackage(intent);
					intent.putExtra("success", isSuccess);
					intent.putExtra("error", errorMessage);
					CommonUtil.mApps.sendBroadcast(intent);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Rebuilds CacheManager.paramListInfo from the region, gender, language, age and interest
	 * option lists, and marks which entries match the user's stored choices. The cached object is
	 * cleared before refilling. A reply that fails partway leaves it holding only the entries
	 * added before the failure, and sends no broadcast.
	 */
	public static void parseParams(JSONObject response) {
		try {    		
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					// Created on first use; later calls clear and refill the same instance, so
					// code holding the reference sees the new contents.
					if (CacheManager.paramListInfo == null) {
						CacheManager.paramListInfo = new ParamListInfo();
					}
					else {
						CacheManager.paramListInfo.clear();
					}
					
					// Region    				
					JSONObject regionParam = response.getJSONObject("region");    				
					// Each region entry has a "display" label and a "value" that is itself JSON
					// text. The value is parsed again and must carry a "type", or the whole reply
					// is abandoned.
					JSONArray regionArray = regionParam.getJSONArray("list");
					
					for (int i = 0; i < regionArray.length(); i++) {
						JSONObject region = regionArray.getJSONObject(i);
						
						JSONObject valRegion = new JSONObject(region.getString("value"));
						// The display is expected to look like a name, one space, then a bracketed
						// part. For "Asia (3)", indexOf gives 4 and substring(0, 3) gives "Asia"
						// without the trailing space. A display with no "(" is used whole.
						int nCount = region.getString("display").indexOf("(");
						// A "(" at index 0 gives nCount 0, so such a label is also used whole
						// rather than being cut to an empty string.
						String valDisplay = nCount > 0 ? region.getString("display").substring(0, nCount - 1) : region.getString("display");
						
						boolean isExist = false;
						
						// The stored region choice is JSON array text holding trimmed labels. When
						// it has content, an entry is selected only if its trimmed label is in
						// that array. When nothing is stored, entries whose type is "global" are
						// selected as the default. Example: stored ["Asia"] selects "Asia (3)",
						// and leaves a global entry unselected unless that entry's own trimmed
						// label is also listed.
						String regionList = CacheManager.GetSharedPreference().getMatchingRegion();
						if (regionList != null && regionList.length() > 0) {
							JSONArray pref = new JSONArray(regionList);
							if ((pref != null)) {
								for (int k=0; k < pref.length(); k++) {
									// pref.get(k) returns an Object, so only String elements can
									// equal the label; number or nested elements in the stored
									// array never match.
									if (valDisplay.equals(pref.get(k))) {
										isExist = true;
										break;
									}
								}
							}
						}
						else {
							if (valRegion.getString("type").equals("global")) {
								isExist = true;
							}
						}

						// The untrimmed label and the raw value text are stored, so receivers see
						// "Asia (3)" even though selection compared "Asia".
						CacheManager.paramListInfo.addRegionInfo(region.getString("display"),
								region.getString("value"), valRegion.getString("type"), isExist);
					}
					
					// Gender    				
					JSONObject genderParam = response.getJSONObject("gender");    				
					JSONArray genderArray = genderParam.getJSONArray("list");    				
					for (int i = 0; i < genderArray.length(); i++) {
						JSONObject gender = genderArray.getJSONObject(i);
						
						boolean isExist = false;
						// Gender and age choices are stored as a position in the server's list,
						// not as a value: a stored 1 selects the second entry. At most one entry
						// is selected, and a stored position outside the list selects none.
						if (CacheManager.GetSharedPreference().getMatchingGender() == i) {
    						isExist = true;
    					}						

						CacheManager.paramListInfo.addGenderInfo(gender.getString("display"),
								gender.getString("value"), isExist);
					}
					
					// Language    				
					JSONObject languageParam = response.getJSONObject("language");    				
					JSONArray languageArray = languageParam.getJSONArray("list");
					
					for (int i = 0; i < languageArray.length(); i++) {
						JSONObject language = languageArray.getJSONObject(i);
						
						JSONObject valLanguage = new JSONObject(language.getString("value"));
						int nCount = language.getString("display").indexOf("(");
						String valDisplay = nCount > 0 ? language.getString("display").substring(0, nCount - 1) : language.getString("display");

						boolean isExist = false;
    					// Language labels are trimmed and selected by the same rules as regions.
    					// They are matched against the stored language array, with type "global"
    					// as the default when nothing is stored.
    					String languageList = CacheManager.GetSharedPreference().getMatchingLanguage();
    					if (languageList != null && languageList.length() > 0) {
    						JSONArray pref = new JSONArray(languageList);
    						if ((pref != null)) {
    							for (int k=0; k < pref.length(); k++) {
    								if (valDisplay.equals(pref.get(k))) {
    									isExist = true;
    									break;
    								}
    							}
    						}
    					}
    					else {
    						if (valLanguage.getString("type").equals("global")) {
    							isExist = true;
    						}
    					}

						CacheManager.paramListInfo.addLanguageInfo(language.getString("display"),
								language.getString("value"), valLanguage.getString("type"), isExist);
					}
					
					// Age    				
					JSONObject ageParam = response.getJSONObject("age");    				
					JSONArray ageArray = ageParam.getJSONArray("list");
					
					for (int i = 0; i < ageArray.length(); i++) {
						JSONObject age = ageArray.getJSONObject(i);
						
						boolean isExist = false;
						// Same position rule as gender, applied to the stored age position.
						if (CacheManager.GetSharedPreference().getMatchingAge() == i) {
							isExist = true;
						}						

						CacheManager.paramListInfo.addAgeInfo(age.getString("display"),
								age.getString("value"), isExist);
					}
					
					// Interest    				
					CacheManager.paramListInfo.clearInterestInfo();
					// Interest entries become keyword lists. An entry without "keywords", or with
					// an empty array, adds nothing, so positions in the cached interest list can
					// differ from the server's. Example: entries with 2, 0 and 3 keywords give two
					// cached lists.
					JSONObject interestParam = response.getJSONObject("interest");    				
					JSONArray interestArray = interestParam.getJSONArray("list");
					
					for (int i = 0; i < interestArray.length(); i++) {
						JSONObject interest = interestArray.getJSONObject(i);
						
						if (interest.has("keywords")) {
							ArrayList<String> keywordArrayList = new ArrayList<String>();						
							JSONArray keywordList = interest.getJSONArray("keywords");						
							for (int k = 0; k < keywordList.length(); k++) {
								String keywordText = keywordList.getString(k);
								keywordArrayList.add(keywordText);
							}
							
							if (keywordArrayList.size() > 0) {
								CacheManager.paramListInfo.getInterestInfo().add(keywordArrayList);
							}
						}
					}
					
					// The success broadcast follows all five lists, so receivers reading
					// paramListInfo on "params" see it complete.
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
		 			intent.putExtra("success", isSuccess);
		 			intent.putExtra("request", "params");
		 			setAppPackage(intent);
					if (CommonUtil.mApps != null) {
			 			CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
				else {
					// A failure reply leaves the cached parameters as they were and forwards the
					// server error.
					String errorMessage = response.getString("error");
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
		 			intent.putExtra("success", false);
		 			intent.putExtra("request", "params");
		 			setAppPackage(intent);
					intent.putExtra("error", errorMessage);
					if (CommonUtil.mApps != null) {
			 			CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
    		}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Refreshes the friend list only when the server's timestamp differs from the stored one. The
	 * whole "result" object is handed as JSON text to ParserFriendListTask on the shared thread
	 * pool. With an equal timestamp no parse runs, and a success broadcast with reload set to true
	 * is sent from here instead. Example: stored 1500 and reply 1500 send the reload broadcast; a
	 * reply of 1800 stores 1800 and starts the task.
	 */
	public static void parseFriendList(JSONObject response) {
		try {    		
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					// Read before the new value is saved just below, so the comparison sees the
					// previous timestamp. Reversing the two steps would make every reply look
					// unchanged.
					long oldTimeStamp = CacheManager.GetSharedPreference().getFriendListTimeStamp();
					JSONObject resultObj = response.getJSONObject("result");
					if (resultObj != null) {
						long newTimeStamp = resultObj.getLong("timestamp");
						CacheManager.GetSharedPreference().setFriendListTimeStamp(newTimeStamp);
						
						if (oldTimeStamp != newTimeStamp) {
							String param = resultObj.toString();
							// No broadcast is sent from this path; the handler returns once the
							// task is queued.
							new ParserFriendListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {param});
						}
						else {
							Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				 			intent.putExtra("success", true);
				 			intent.putExtra("request", "friendlist");
				 			intent.putExtra("reload", true);
				 			setAppPackage(intent);
							if (CommonUtil.mApps != null) {
					 			CommonUtil.mApps.sendBroadcast(intent);	
							}
							else if (MainActivity._instance != null){
								MainActivity._instance.sendBroadcast(intent);	
							}
						}
					}					
				}
				else {
					String errorMessage = response.getString("error");
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
		 			intent.putExtra("success", false);
		 			intent.putExtra("request", "friendlist");
					intent.putExtra("error", errorMessage);
					setAppPackage(intent);
					if (CommonUtil.mApps != null) {
			 			CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
    		}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Reports a friend add as request "add". On success, result must hold both "do" and "fid", and
	 * fid goes out as "uId". On failure the server error is forwarded. A missing key ends in the
	 * catch block with no broadcast. The accept, reject, cancel, hide, show, unfriend, block and
	 * unblock handlers below follow the same pattern under their own request names.
	 */
	public static void parseFriendAdd(JSONObject response) {
		try {			
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				// The intent is built before the branch so both outcomes share the single send at
				// the end.
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "add");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}		
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as parseFriendAdd, reported as request "accept".
	 */
	public static void parseFriendAccept(JSONObject response) {		
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "accept");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}		
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same pattern as parseFriendAdd, reported as request "reject".
	 */
	public static void parseFriendReject(JSONObject response) {		
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "reject");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}		
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same pattern as parseFriendAdd, reported as request "cancel".
	 */
	public static void parseFriendRequestCancel(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "cancel");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}		
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Same pattern as parseFriendAdd, reported as request "hide".
	 */
	public static void parseFriendRemove(JSONObject response) {		
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "hide");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}		
		}
		catch(JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Same pattern as parseFriendAdd, reported as request "show".
	 */
	public static void parseFriendShow(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "show");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}		
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as parseFriendAdd, reported as request "unfriend".
	 */
	public static void parseFriendUnFriend(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "unfriend");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}		
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as parseFriendAdd, reported as request "block".
	 */
	public static void parseBlock(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "block");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as parseFriendAdd, reported as request "unblock".
	 */
	public static void parseUnBlock(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "unblock");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same success, uId and error extras as parseFriendAdd. No request extra is added,
	 * so the intent carries only the action and those extras.
	 */
	public static void parseFriendSiren(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String doType = result.getString("do");
						String fId = result.getString("fid");
						intent.putExtra("uId", fId);
					}
				}
				else {
					String error = response.getString("error");
					intent.putExtra("error", error);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Reports the password-reset reply on its own forgot.password action rather than the shared
	 * response action. Only the outcome is sent, plus the server error on failure.
	 */
	public static void parseForgotPassword(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					Intent i = new Intent("com.zalleria.alozh.forgot.password.onreceive");
					setAppPackage(i);
					i.putExtra("success", isSuccess);
					CommonUtil.mApps.sendBroadcast(i);
				}
				else {
					String errorMessage = response.getString("error");
					Intent intent = new Intent("com.zalleria.alozh.forgot.password.onreceive");
					setAppPackage(intent);
					intent.putExtra("success", false);
					intent.putExtra("error", errorMessage);
					CommonUtil.mApps.sendBroadcast(intent);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}		

	/**
	 * Loads shop products into CacheManager.shopListInfo. A reply holds either "shop_list", an
	 * array covering several shops, or a single "shop" object, and only shops with id star_shop or
	 * ticket_shop are used. Products are collected into local lists first and copied into the
	 * cache after parsing. A missing key therefore throws before the cache changes, and the catch
	 * block only resets the request times to 0.
	 */
	public static void parseShopList(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					if (response.has("shop_list")) {
						ArrayList<ShopInfo> starShopList = new ArrayList<ShopInfo>();
						ArrayList<ShopInfo> ticketShopList = new ArrayList<ShopInfo>();
						
						JSONArray shopArray = response.getJSONArray("shop_list");
						for (int i = 0; shopArray.length() > i; i++) {
							JSONObject shop = shopArray.getJSONObject(i);
							if (shop != null) {
								String id = shop.getString("id");
								if (id != null && id.length() > 0 && 
										(id.equals("star_shop") || id.equals("ticket_shop"))) {
									if (shop.has("product_list")) {
										JSONArray itemArray = shop.getJSONArray("product_list");
										for (int k = 0; itemArray.length() > k; k++) {
											String type = "";
											String productId = "";
											String title = "";
											String price = "";
											
											JSONObject product = itemArray.getJSONObject(k);
											
											// Every product needs type, id, name_display and
											// price_display. One missing key abandons the whole
											// reply.
											type = product.getString("type");
											productId = product.getString("id");
											title = product.getString("name_display");
											price = product.getString("price_display");
											
											// The enclosing shop id picks the constructor: star
											// products use the four-field ShopInfo, while ticket
											// products also read subject, star and days.
											if (id.equals("star_shop")) {
												starShopList.add(new ShopInfo(type, productId, title, price));
											}
											else if (id.equals("ticket_shop")) {
												String subject = product.getString("subject");
												int star = product.getInt("star");
												int days = product.getInt("days");
												ticketShopList.add(new ShopInfo(type, productId, title, price, 
														subject, star, days));
											}
										}
									}
								}
							}
						}
						
						// Both cached lists are replaced under the shopListInfo lock, so a thread
						// that also locks that object does not see a half-copied list.
						synchronized (CacheManager.shopListInfo) {
							// A cached list is replaced only when the reply produced products for
							// it; otherwise the old entries stay and the request time drops to 0.
							// Example: a reply with three star products and no ticket_shop entry
							// replaces the store list, stamps its time, and sets the ticket time
							// to 0.
							if (starShopList.size() > 0) {
								CacheManager.shopListInfo.clearStoreInfo();
								for (ShopInfo shopItem : starShopList) {
									CacheManager.shopListInfo.addStoreInfo(shopItem.getType(), 
											shopItem.getProductId(), shopItem.getTitle(), 
											shopItem.getPrice());
								}
								starShopList.clear();
								// The store request time is stamped with the current wall-clock
								// time only when fresh products were stored.
								CacheManager.shopListInfo.reuqestTimeShopStore = System.currentTimeMillis();
							}
							else {
								CacheManager.shopListInfo.reuqestTimeShopStore = 0;
							}
							
							if (ticketShopList.size() > 0) {
								CacheManager.shopListInfo.clearTicketInfo();
								for (ShopInfo tickItem : ticketShopList) {
									CacheManager.shopListInfo.addTicketInfo(tickItem.getType(), 
											tickItem.getProductId(), tickItem.getTitle(), 
											tickItem.getPrice(), tickItem.getSubject(), 
											tickItem.getStar(), tickItem.getDays());
								}
								ticketShopList.clear();
								CacheManager.shopListInfo.reuqestTimeShopTicket = System.currentTimeMillis();
							}
							else {
								CacheManager.shopListInfo.reuqestTimeShopTicket = 0;
							}
						}
						
						// Sent as "shoplist_all" with success true once both shops are handled,
						// even when either list came back empty.
						Intent intentStar = new Intent("com.zalleria.alozh.response.onreceive");
						intentStar.putExtra("request", "shoplist_all");
						setAppPackage(intentStar);
						intentStar.putExtra("success", true);
						if (CommonUtil.mApps != null) {
							CommonUtil.mApps.sendBroadcast(intentStar);	
						}
						else if (MainActivity._instance != null){
							MainActivity._instance.sendBroadcast(intentStar);	
						}			
					}
					else if (response.has("shop")) {
						// Single-shop replies update only the named shop's list and time, and
						// broadcast "shoplist_store" or "shoplist_ticket". A shop without
						// product_list, or with another id, sends nothing.
						JSONObject shop = response.getJSONObject("shop");
						if (shop != null) {
							String id = shop.getString("id");
							if (id != null && id.length() > 0 && 
									(id.equals("star_shop") || id.equals("ticket_shop"))) {
								if (shop.has("product_list")) {
									ArrayList<ShopInfo> shopInfoArray = new ArrayList<ShopInfo>();
									JSONArray itemArray = shop.getJSONArray("product_list");
									for (int k = 0; itemArray.length() > k; k++) {
										String type = "";
										String productId = "";
										String title = "";
										String price = "";
										
										JSONObject product = itemArray.getJSONObject(k);
										
										type = product.getString("type");
										productId = product.getString("id");
										title = product.getString("name_display");
										price = product.getString("price_display");
										
										if (id.equals("star_shop")) {
											shopInfoArray.add(new ShopInfo(type, productId, title, price));
										}
										else if (id.equals("ticket_shop")) {
											String subject = product.getString("subject");
											int star = product.getInt("star");
											int days = product.getInt("days");
											shopInfoArray.add(new ShopInfo(type, productId, title, price, 
													subject, star, days));
										}
									}
									
									// The id chooses which cached list to replace. An empty
									// product list keeps the old entries and resets only that
									// shop's time to 0.
									if (id.equals("star_shop")) {
										if (shopInfoArray.size() > 0) {
											synchronized (CacheManager.shopListInfo) {
												CacheManager.shopListInfo.clearStoreInfo();
												for (ShopInfo shopItem : shopInfoArray) {
													CacheManager.shopListInfo.addStoreInfo(shopItem.getType(), 
															shopItem.getProductId(), shopItem.getTitle(), 
															shopItem.getPrice());
												}
												shopInfoArray.clear();
											}
											
											CacheManager.shopListInfo.reuqestTimeShopStore = System.currentTimeMillis();
										}
										else {
											CacheManager.shopListInfo.reuqestTimeShopStore = 0;
										}
										
											
										Intent intentStar = new Intent("com.zalleria.alozh.response.onreceive");
										intentStar.putExtra("request", "shoplist_store");
										setAppPackage(intentStar);
										intentStar.putExtra("success", true);
										if (CommonUtil.mApps != null) {
											CommonUtil.mApps.sendBroadcast(intentStar);	
										}
										else if (MainActivity._instance != null){
											MainActivity._instance.sendBroadcast(intentStar);	
										}
									}
									else if (id.equals("ticket_shop")) {
										if (shopInfoArray.size() > 0) {
											synchronized (CacheManager.shopListInfo) {
												CacheManager.shopListInfo.clearTicketInfo();
												for (ShopInfo shopItem : shopInfoArray) {
													CacheManager.shopListInfo.addTicketInfo(shopItem.getType(), 
															shopItem.getProductId(), shopItem.getTitle(), 
															shopItem.getPrice(), shopItem.getSubject(), 
															shopItem.getStar(), shopItem.getDays());
												}
												shopInfoArray.clear();
											}
											
											CacheManager.shopListInfo.reuqestTimeShopTicket = System.currentTimeMillis();
										}
										else {
											CacheManager.shopListInfo.reuqestTimeShopTicket = 0;
										}
										
										Intent intentTicket = new Intent("com.zalleria.alozh.response.onreceive");
										intentTicket.putExtra("request", "shoplist_ticket");
										setAppPackage(intentTicket);
										intentTicket.putExtra("success", true);
										if (CommonUtil.mApps != null) {
											CommonUtil.mApps.sendBroadcast(intentTicket);	
										}
										else if (MainActivity._instance != null){
											MainActivity._instance.sendBroadcast(intentTicket);	
										}
									}
								}
							}
						}
					}
				}
				else {
					// A failure reply resets both request times to 0 and forwards the server error
					// as request "shop_list".
					CacheManager.shopListInfo.reuqestTimeShopStore = 0;
					CacheManager.shopListInfo.reuqestTimeShopTicket = 0;
					
					String errorMessage = response.getString("error");
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
					intent.putExtra("request", "shop_list");
					setAppPackage(intent);
					intent.putExtra("success", false);
					intent.putExtra("error", errorMessage);
					if (CommonUtil.mApps != null) {
						CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
			}
		}
		catch (JSONException e) {
			// Parse errors also zero both request times but leave the cached product lists
			// untouched.
			CacheManager.shopListInfo.reuqestTimeShopStore = 0;
			CacheManager.shopListInfo.reuqestTimeShopTicket = 0;
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the developer_payload and product_id from the server as request "developerpayload".
	 * Unlike most handlers, a parse error is also broadcast as a failure carrying the exception
	 * message, so a receiver gets an answer for malformed replies too.
	 */
	public static void parseDeveloperPayload(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					String developerPayload = response.getString("developer_payload");
					String productId = response.getString("product_id");
					
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
					intent.putExtra("request", "developerpayload");
					intent.putExtra("developerpayload", developerPayload);
					setAppPackage(intent);
					intent.putExtra("product_id", productId);
					intent.putExtra("success", true);
					if (CommonUtil.mApps != null) {
						CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
				else {
					String errorMessage = response.getString("error");
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
					intent.putExtra("request", "developerpayload");
					setAppPackage(intent);
					intent.putExtra("success", false);
					intent.putExtra("error", errorMessage);
					if (CommonUtil.mApps != null) {
						CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			
			String errorMessage = e.getMessage();
			Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
			intent.putExtra("request", "developerpayload");
			setAppPackage(intent);
			intent.putExtra("success", false);
			intent.putExtra("error", errorMessage);
			if (CommonUtil.mApps != null) {
				CommonUtil.mApps.sendBroadcast(intent);	
			}
			else if (MainActivity._instance != null){
				MainActivity._instance.sendBroadcast(intent);	
			}
		}
	}
	
	/**
	 * Collects purchase_data and data_signature pairs from "results" into VerifyPurchaseInfo
	 * objects and sends them as "purchaselist" under request "verifyDeveloperPayload". An empty
	 * results array still sends an empty list with success true.
	 */
	public static void parseVerifyDeveloperPayload(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					JSONArray resultArray = response.getJSONArray("results");
					
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
					intent.putExtra("success", true);
					intent.putExtra("request", "verifyDeveloperPayload");
					
					ArrayList<VerifyPurchaseInfo> purchaseArray = new ArrayList<VerifyPurchaseInfo>();
					// Every non-null entry must have both fields. One missing key drops the whole
					// reply with no broadcast.
					if (resultArray != null && resultArray.length() > 0) {
						for (int i = 0; resultArray.length() > i; i++) {
							JSONObject purchase = resultArray.getJSONObject(i);
							if (purchase != null) {
								String purchasedata = purchase.getString("purchase_data");
								String datasignature = purchase.getString("data_signature");
								VerifyPurchaseInfo purchaseInfo = new VerifyPurchaseInfo(purchasedata, datasignature);
								purchaseArray.add(purchaseInfo);		
							}
						}
					}
					
					// VerifyPurchaseInfo objects travel as Parcelables, so receivers read them
					// back with getParcelableArrayListExtra("purchaselist").
					intent.putParcelableArrayListExtra("purchaselist", purchaseArray);
					setAppPackage(intent);
					// star defaults to 1 when the reply omits it, so a success broadcast always
					// carries an int under that key.
					if (response.has("star")) {
						intent.putExtra("star", response.getInt("star"));
					}
					else {
						intent.putExtra("star", 1);
					}
					
					if (CommonUtil.mApps != null) {
						CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
				else {
					String errorMessage = response.getString("error");
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
					intent.putExtra("request", "verifyDeveloperPayload");
					setAppPackage(intent);
					intent.putExtra("success", false);
					intent.putExtra("error", errorMessage);
					if (CommonUtil.mApps != null) {
						CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
				
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}				
	}

	/**
	 * Reports a ticket purchase as request "ticketstore". product_id is optional and is read
	 * before the outcome is checked, so both success and failure carry it, as "" when absent.
	 */
	public static void parseTicketStore(JSONObject response) {
		try {
			if (response != null) {
				String productId = "";
				if (response.has("product_id")) {
					productId = response.getString("product_id");
				}
								
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("request", "ticketstore");
				setAppPackage(intent);
				intent.putExtra("success", isSuccess);
				intent.putExtra("product_id", productId);
				
				// On success star defaults to 1 when missing. The nested ticket must give subject
				// and end, which go out as "subject" and the long "end".
				if (isSuccess) {
					if (response.has("star")) {
						intent.putExtra("star", response.getInt("star"));
					}
					else {
						intent.putExtra("star", 1);
					}
					
					JSONObject ticket = response.getJSONObject("ticket");					
					String subject = ticket.getString("subject");
					long end = ticket.getLong("end");

					intent.putExtra("subject", subject);
					intent.putExtra("end", end);
				}
				else {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
					
					// not_enough_star defaults to 1 when the failure reply omits it.
					if (response.has("not_enough_star")) {
						intent.putExtra("not_enough_star", response.getInt("not_enough_star"));
					}
					else {
						intent.putExtra("not_enough_star", 1);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts inventory replies by the keys they hold, checked in order. All of star, tickets and
	 * inbox give "inventory_all"; otherwise star gives "inventory_star", then tickets gives
	 * "inventory_ticket", then inbox gives "inventory_giftstar". Example: a reply with star and
	 * tickets but no inbox is handled as "inventory_star", and its tickets are not cached.
	 */
	public static void parseInventory(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				
				if (isSuccess) {
					if (response.has("star") && response.has("tickets") && response.has("inbox")) {
						CustomLog.d(TAG, "parseInventory inventory_all");
						intent.putExtra("request", "inventory_all");
						intent.putExtra("star", response.getInt("star"));
						
						// add all ticket data
						ArrayList<TicketInfo> ticketArray = new ArrayList<TicketInfo>();					
						JSONArray tickets = response.getJSONArray("tickets");
						if (tickets != null && tickets.length() > 0) {
							for (int i = 0; tickets.length() > i; i++) {
								JSONObject tick = tickets.getJSONObject(i);
								if (tick != null) {
									// Tickets whose end is 0 or negative are skipped. subject is
									// read only for kept tickets, so an expired ticket may omit
									// it.
									long end = tick.getLong("end");
									if (end > 0) {
										String subject = tick.getString("subject");
										TicketInfo ticketInfo = new TicketInfo(subject, end);
										ticketArray.add(ticketInfo);	
									}
								}
							}	
						}
						
						// The cache list is cleared only after every ticket parsed, so a bad entry
						// throws before the cached tickets change.
						if (CacheManager.ticketListInfo != null) {
							CacheManager.ticketListInfo.clear();
						}
						else {
							CacheManager.ticketListInfo = new ArrayList<TicketInfo>();
						}
						
						for (TicketInfo ticketInfo : ticketArray) {
							CacheManager.ticketListInfo.add(ticketInfo.copy());
						}
						ticketArray.clear();
						
						// add all gift and reward data
						ArrayList<GiftStarInfo> giftArray = new ArrayList<GiftStarInfo>();	
						
						JSONArray inboxArray = response.getJSONArray("inbox");
						if (inboxArray != null && inboxArray.length() > 0) {
							for (int i = 0; inboxArray.length() > i; i++) {
								String type = "";
								String email = "";
								String name_display = "";
								String title = "";
								long timestamp = 0;
								long ttl = 0;
								int star = 0;
								
								JSONObject inbox = inboxArray.getJSONObject(i);
								if (inbox != null) {
									// Each inbox item needs a nested "object", even when its type
									// is later skipped. Types other than gift_star and reward add
									// nothing.
									JSONObject objectId = inbox.getJSONObject("object");
									if (objectId != null) {
										type = inbox.getString("type");
										if (type != null && type.length() > 0) {
											if (type.equals("gift_star")) {
												// For gift_star, the object's "id" fills the email
												// slot and display_name fills the name, with the
												// title left "". For reward only the reward_name
												// title is set, and email and name stay "". Both
												// read tid, timestamp and ttl from the item and star
												// from the object.
												String tid = inbox.getString("tid");
												email = objectId.getString("id");
												name_display = objectId.getString("display_name");
												timestamp = inbox.getLong("timestamp");
												ttl = inbox.getLong("ttl");
												star = objectId.getInt("star");
												giftArray.add(new GiftStarInfo(type, tid, email, name_display, title, timestamp, ttl, star));
											}
											else if (type.equals("reward")) {
												String tid = inbox.getString("tid");
												title = objectId.getString("reward_name");
												timestamp = inbox.getLong("timestamp");
												ttl = inbox.getLong("ttl");
												star = objectId.getInt("star");
												giftArray.add(new GiftStarInfo(type, tid, email, name_display, title, timestamp, ttl, star));
											}
										}
									}
								}
							}
						}
						
						// Gifts are applied after the tickets, so a bad inbox entry leaves the
						// newly stored tickets in place while the gift cache keeps its old
						// entries.
						if (CacheManager.giftListInfo != null) {
							CacheManager.giftListInfo.clear();
						}
						else {
							CacheManager.giftListInfo = new ArrayList<GiftStarInfo>();
						}
						
						// Entries are added in reply order, and an entry whose tid is already in
						// the cache is skipped, keeping the first. Because the cache was just
						// cleared, this removes duplicates within the reply: tids a, b, a store a
						// and b.
						for (GiftStarInfo tickInfo : giftArray) {
							boolean isExist = false;
							for (GiftStarInfo tempInfo : CacheManager.giftListInfo) {
								if (tickInfo.getTid().equals(tempInfo.getTid())) {
									isExist = true;
									break;
								}
							}
							
							if (isExist == false) {
								GiftStarInfo gift = tickInfo.copy();
								CacheManager.giftListInfo.add(gift);	
							}
						}
						
						giftArray.clear();
					}
					else if (response.has("star")) {
						// Reached only when tickets and inbox are not both present. Only the star
						// count is forwarded, and no cache changes.
						CustomLog.d(TAG, "parseInventory star");
						intent.putExtra("request", "inventory_star");
						intent.putExtra("star", response.getInt("star"));
					}
					else if (response.has("tickets")) {
						// Same ticket filtering and cache replacement as the full inventory path,
						// without touching gifts or the star count.
						CustomLog.d(TAG, "parseInventory tickets");
						intent.putExtra("request", "inventory_ticket");
						
						ArrayList<TicketInfo> ticketArray = new ArrayList<TicketInfo>();					
						JSONArray tickets = response.getJSONArray("tickets");
						if (tickets != null && tickets.length() > 0) {
							for (int i = 0; tickets.length() > i; i++) {
								JSONObject tick = tickets.getJSONObject(i);
								if (tick != null) {
									long end = tick.getLong("end");
									if (end > 0) {
										String subject = tick.getString("subject");
										TicketInfo ticketInfo = new TicketInfo(subject, end);
										ticketArray.add(ticketInfo);	
									}
								}
							}	
						}
						
						if (CacheManager.ticketListInfo != null) {
							CacheManager.ticketListInfo.clear();
						}
						else {
							CacheManager.ticketListInfo = new ArrayList<TicketInfo>();
						}
						
						for (TicketInfo ticketInfo : ticketArray) {
							CacheManager.ticketListInfo.add(ticketInfo.copy());
						}
						ticketArray.clear();
					}
					else if (response.has("inbox")) {
						// Same inbox parsing, gift cache replacement and tid de-duplication as the
						// full inventory path.
						CustomLog.d(TAG, "parseInventory inbox");
						intent.putExtra("request", "inventory_giftstar");
						
						ArrayList<GiftStarInfo> giftArray = new ArrayList<GiftStarInfo>();		
						
						JSONArray inboxArray = response.getJSONArray("inbox");
						if (inboxArray != null && inboxArray.length() > 0) {
							for (int i = 0; inboxArray.length() > i; i++) {
								String type = "";
								String email = "";
								String name_display = "";
								String title = "";
								long timestamp = 0;
								long ttl = 0;
								int star = 0;
								
								JSONObject inbox = inboxArray.getJSONObject(i);
								if (inbox != null) {
									JSONObject objectId = inbox.getJSONObject("object");
									if (objectId != null) {
										type = inbox.getString("type");
										if (type != null && type.length() > 0) {
											if (type.equals("gift_star")) {
												String tid = inbox.getString("tid");
												email = objectId.getString("id");
												name_display = objectId.getString("display_name");
												timestamp = inbox.getLong("timestamp");
												ttl = inbox.getLong("ttl");
												star = objectId.getInt("star");
												giftArray.add(new GiftStarInfo(type, tid, email, name_display, title, timestamp, ttl, star));
											}
											else if (type.equals("reward")) {
												String tid = inbox.getString("tid");
												title = objectId.getString("reward_name");
												timestamp = inbox.getLong("timestamp");
												ttl = inbox.getLong("ttl");
												star = objectId.getInt("star");
												giftArray.add(new GiftStarInfo(type, tid, email, name_display, title, timestamp, ttl, star));
											}
										}
									}
								}
							}
						}
						
						if (CacheManager.giftListInfo != null) {
							CacheManager.giftListInfo.clear();
						}
						else {
							CacheManager.giftListInfo = new ArrayList<GiftStarInfo>();
						}
						
						for (GiftStarInfo tickInfo : giftArray) {
							boolean isExist = false;
							for (GiftStarInfo tempInfo : CacheManager.giftListInfo) {
								if (tickInfo.getTid().equals(tempInfo.getTid())) {
									isExist = true;
									break;
								}
							}
							
							if (isExist == false) {
								GiftStarInfo gift = tickInfo.copy();
								CacheManager.giftListInfo.add(gift);	
							}
						}
						
						giftArray.clear();
					}
				}
				else {
					// Failure replies are tagged "inventory" and forward the server error.
					intent.putExtra("request", "inventory");
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				// The package is set once here for every branch, just before the shared send.
				setAppPackage(intent);
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports a star gift as request "giftstar". A success reply with "result" forwards its
	 * star_balance. A success reply without "result" still reports success true, but with error
	 * "notexist".
	 */
	public static void parserGiftStar(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "giftstar");
				setAppPackage(intent);
				
				if (isSuccess) {
					if (response.has("result")) {
						JSONObject result = response.getJSONObject("result");
						int star_balance = result.getInt("star_balance"); 
						intent.putExtra("star_balance", star_balance);
					}
					else {
						intent.putExtra("error", "notexist");	
					}
				}
				else {
					intent.putExtra("request", "giftstar");
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports claiming an inbox item as request "receivegift", forwarding type, tid, star and
	 * star_balance from "result". As in parserGiftStar, a missing "result" gives success true with
	 * error "notexist".
	 */
	public static void parserReceiveGift(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "receivegift");
				setAppPackage(intent);
				
				if (isSuccess) {
					if (response.has("result")) {
						JSONObject result = response.getJSONObject("result");
						String type = result.getString("type"); 
						String tid = result.getString("tid");
						int star = result.getInt("star");
						int star_balance = result.getInt("star_balance");
						intent.putExtra("type", type);
						intent.putExtra("tid", tid);
						intent.putExtra("star", star);
						intent.putExtra("star_balance", star_balance);
					}
					else {
						intent.putExtra("error", "notexist");	
					}
				}
				else {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the stored own-profile fields from "result" before broadcasting "profileme", so
	 * receivers can read the new values from the preference object. The fields are display name,
	 * whatsup, the like and dislike counts, location and the screenshot setting. A key missing
	 * partway leaves the earlier fields written and sends nothing.
	 */
	public static void parserProfileMe(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "profileme");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject resultObject = response.getJSONObject("result");
					if (resultObject != null) {
						CacheManager.GetSharedPreference().setDisplayName(resultObject.getString("name_display"));
						CacheManager.GetSharedPreference().setWhatsup(resultObject.getString("whatsup"));
						CacheManager.GetSharedPreference().setLike(resultObject.getInt("like"));
						CacheManager.GetSharedPreference().setDisLike(resultObject.getInt("dislike"));
						
						JSONObject property = resultObject.getJSONObject("property");
						CacheManager.GetSharedPreference().setCountryCode(property.getString("country_code"));
						CacheManager.GetSharedPreference().setCountryName(property.getString("country_name"));
						CacheManager.GetSharedPreference().setCityName (property.getString("city_name"));
						
						JSONObject setting = resultObject.getJSONObject("setting");
						// Same case-insensitive "on" rule as sign-in: 1 when on, 0 otherwise.
						String screenshot = setting.getString("allow_screenshot");
						if (screenshot != null && screenshot.length() > 0) {
							if (screenshot.toLowerCase().equals("on")) {
								CacheManager.GetSharedPreference().setScreenShotAllow(1);
							}
							else {
								CacheManager.GetSharedPreference().setScreenShotAllow(0);
							}
						}
						else {
							CacheManager.GetSharedPreference().setScreenShotAllow(0);
						}
					}
				}
				else {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Carries another user's profile in the broadcast extras under request "profile" instead of
	 * storing it. The extras are uid, name_display, the gender text, whatsup, like and dislike,
	 * then location and the screenshot flag.
	 */
	public static void parserProfile(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "profile");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject resultObject = response.getJSONObject("result");
					if (resultObject != null) {
						String uID = resultObject.getString("uid");
						String strDisplay = resultObject.getString("name_display");
						String gender = resultObject.getString("gender");
						String whatsup = resultObject.getString("whatsup");
						int strLike = resultObject.getInt("like");
						int strDisLike = resultObject.getInt("dislike");
						
						intent.putExtra("uid", uID);
						intent.putExtra("name_display", strDisplay);
						intent.putExtra("gender", gender);
						intent.putExtra("whatsup", whatsup);
						intent.putExtra("like", strLike);
						intent.putExtra("dislike", strDisLike);
						
						JSONObject property = resultObject.getJSONObject("property");
						if (property != null) {
							// locale, country_code, country_name and city_name are all required in
							// property. timezone is optional and is sent as "" when absent.
							String locale = property.getString("locale");
							String country_code = property.getString("country_code");
							String country_name = property.getString("country_name");
							String city_name = property.getString ("city_name");
							String timezone = "";
							if (property.has("timezone")) {
								timezone = property.getString("timezone");
							}
							
							intent.putExtra("locale", locale);
							
							intent.putExtra("country_name", country_name);
							intent.putExtra("city_name", city_name);
							intent.putExtra("timezone", timezone);
						}
						else {
							intent.putExtra("country_name", "");
							intent.putExtra("city_name", "");
						}
						
						JSONObject setting = resultObject.getJSONObject("setting");
						// The setting is sent as the int extra "screenshotallow": 1 for a
						// case-insensitive "on", 0 otherwise.
						String screenshot = setting.getString("allow_screenshot");
						if (screenshot != null && screenshot.length() > 0) {
							if (screenshot.toLowerCase().equals("on")) {
								intent.putExtra("screenshotallow", 1);
							}
							else {
								intent.putExtra("screenshotallow", 0);
							}
						}
						else {
							intent.putExtra("screenshotallow", 0);
						}
					}
				}
				else {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports only the outcome of a display-name change as request "namedisplay", plus the server
	 * error on failure. Nothing is cached.
	 */
	public static void parserNameDisplay(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "namedisplay");
				setAppPackage(intent);
				
				if (!isSuccess) {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same outcome-only report for the whatsup change, as request "whatsup".
	 */
	public static void parserWhatsup(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "whatsup");
				setAppPackage(intent);
				
				if (!isSuccess) {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same outcome-only report for the screenshot setting, as request "allowscreenshot". The
	 * stored setting is not updated here.
	 */
	public static void parserAllowScreenshot(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "allowscreenshot");
				setAppPackage(intent);
				
				if (!isSuccess) {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports a like as request "like". On success, result must give fid, like and star, which are
	 * sent as "uId", "like" and "star".
	 */
	public static void parserLike(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "like");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String strID = result.getString("fid");
						int strLike = result.getInt("like");
						int strStar = result.getInt("star");
						intent.putExtra("uId", strID);
						intent.putExtra("like", strLike);
						intent.putExtra("star", strStar);
					}
				}
				else {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Dislike counterpart of parserLike, sending the count under "dislike".
	 */
	public static void parserDislike(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "dislike");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject result = response.getJSONObject("result");
					if (result != null) {
						String strID = result.getString("fid");
						int strDisLike = result.getInt("dislike");
						int strStar = result.getInt("star");
						intent.putExtra("uId", strID);
						intent.putExtra("dislike", strDisLike);
						intent.putExtra("star", strStar);
					}
				}
				else {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The request name comes from the caller, so one handler serves several upload replies. A
	 * failure reply without "error" is still broadcast, just without an error extra.
	 */
	public static void parserProfileUpload(JSONObject response, String request) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", request);
				setAppPackage(intent);
				
				if (!isSuccess) {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports the sign-out outcome as request "signout". No stored credential or preference is
	 * changed here.
	 */
	public static void parserSignOut(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "signout");
				setAppPackage(intent);
				
				if (!isSuccess) {
					String errorMessage = response.getString("error");
					intent.putExtra("error", errorMessage);
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * cid is read before the outcome is checked, so even a failure reply must carry it or nothing
	 * is broadcast. It is forwarded only on success.
	 */
	public static void parserCallReceiveReject(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				String callID = response.getString("cid");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "callreceivereject");
				setAppPackage(intent);
				
				if (isSuccess) {
					intent.putExtra("cid", callID);
				}
				else {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);	
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}				
	}

	/**
	 * Forwards user_direct_code from a success reply as request "get_user_direct_code". A failure
	 * without "error" is still broadcast.
	 */
	public static void parserGetUserDirectCode(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "get_user_direct_code");
				setAppPackage(intent);
				
				if (isSuccess) {
					String userDirectCode = response.getString("user_direct_code");
					intent.putExtra("user_direct_code", userDirectCode);	
				}
				else {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Same handling as parserGetUserDirectCode, under request "generate_user_direct_code".
	 */
	public static void parserGenerateUserDirectCode(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "generate_user_direct_code");
				setAppPackage(intent);
				
				if (isSuccess) {
					String userDirectCode = response.getString("user_direct_code");
					intent.putExtra("user_direct_code", userDirectCode);	
				}
				else {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}				
	}

	/**
	 * Outcome-only report as request "siren"; the error is optional on failure.
	 */
	public static void parserSiren(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "siren");
				setAppPackage(intent);
				
				if (!isSuccess) {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills CacheManager.inviteSmsUserInfo from "info": the active flag, star, max and the string
	 * list. The object is cleared before the fields are read. A missing key after that point
	 * leaves it empty or partly filled and sends no broadcast.
	 */
	public static void parserGetRewardInfo(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "getrewardinfo");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject info = response.getJSONObject("info");
					if (info != null) {
						CacheManager.inviteSmsUserInfo.clear();
						
						boolean active = info.getBoolean("active");
						int star = info.getInt("star");
						int max = info.getInt("max");
						
						CacheManager.inviteSmsUserInfo.setActive(active);
						CacheManager.inviteSmsUserInfo.setStar(star);
						CacheManager.inviteSmsUserInfo.setMax(max);
						
						JSONArray list = info.getJSONArray("list");
						// Each element is read with getString, which on Android coerces numbers to
						// their text form.
						if (list != null) {
							for (int i = 0; i < list.length(); i++) {
								String number = list.getString(i);
								CacheManager.inviteSmsUserInfo.getList().add(number);
							}	
						}
					}
				}
				else {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}				
	}

	/**
	 * Reports a reward request as request "requestreward". The extra "rewardsuccess" is added only
	 * when the nested info.success is true, and that case also needs an info.list array or the
	 * reply is dropped. An absent extra in a success broadcast means info.success was false.
	 */
	public static void parserRequestReward(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "requestreward");
				setAppPackage(intent);
				
				if (isSuccess) {
					JSONObject info = response.getJSONObject("info");
					if (info != null) {
						boolean success = info.getBoolean("success");
						if (success) {
							JSONArray list = info.getJSONArray("list");
							if (list != null) {
								for (int i = 0; i < list.length(); i++) {
									String number = list.getString(i);
								}	
							}
							
							intent.putExtra("rewardsuccess", true);
						}
					}
				}
				else {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}				
	}
	
	/**
	 * Hands the whole reply text to ParserAnnouncementListTask on the thread pool, then broadcasts
	 * "announcement" at once. This broadcast can therefore arrive before the task has finished
	 * with the list.
	 */
	public static void parserAnnouncement(JSONObject response) {
		try {
			if (response != null) {				
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "announcement");
				setAppPackage(intent);
				
				if (isSuccess) {
					String param = response.toString();
					new ParserAnnouncementListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {param});
				}
				else {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}				
	}	
	
	/**
	 * Forwards recent_tid from a success reply as request "getrecenttid".
	 */
	public static void parserGetRecentTid(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "getrecenttid");
				setAppPackage(intent);
				
				if (isSuccess) {
					String recentTid = response.getString("recent_tid");
					intent.putExtra("recent_tid", recentTid);
				}
				else {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A success reply is handed, with the caller's request name, to ParserHistoryListTask on the
	 * thread pool, and no broadcast is sent here. Only failures are broadcast from this method,
	 * tagged with that same request name. Besides JSONException it also catches OutOfMemoryError
	 * and any other Exception, printing each.
	 */
	public static void parserGetHistoryList(JSONObject response, String request) {
		if (response != null) {
			try {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					String param = response.toString();
					String paramRequest = request.toString();
					// Both values go to the task as plain strings: the reply's JSON text first,
					// then the request name.
					new ParserHistoryListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {param, paramRequest});
				}
				else {
					Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
					intent.putExtra("success", isSuccess);
					intent.putExtra("request", request);
					setAppPackage(intent);
					
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
					
					if (CommonUtil.mApps != null) {
						CommonUtil.mApps.sendBroadcast(intent);	
					}
					else if (MainActivity._instance != null){
						MainActivity._instance.sendBroadcast(intent);	
					}
				}
			}
			catch(JSONException je) {
				je.printStackTrace();
			}
			catch(OutOfMemoryError omm) {
				omm.printStackTrace();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Outcome-only report as request "historydelete"; the error is optional on failure.
	 */
	public static void parserHistoryDelete(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "historydelete");
				setAppPackage(intent);
				
				if (!isSuccess) {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Outcome-only report as request "historyclear"; the error is optional on failure.
	 */
	public static void parserHistoryClear(JSONObject response) {
		try {
			if (response != null) {
				boolean isSuccess = response.getBoolean("success");
				
				Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
				intent.putExtra("success", isSuccess);
				intent.putExtra("request", "historyclear");
				setAppPackage(intent);
				
				if (!isSuccess) {
					if (response.has("error")) {
						String errorMessage = response.getString("error");
						intent.putExtra("error", errorMessage);
					}	
				}
				
				if (CommonUtil.mApps != null) {
					CommonUtil.mApps.sendBroadcast(intent);	
				}
				else if (MainActivity._instance != null){
					MainActivity._instance.sendBroadcast(intent);	
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
