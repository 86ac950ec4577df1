/*
 * Keeps the user's profile, matching filters, app settings and session tokens as key-value entries
 * in a preference store wrapped by LocalPreferenceManager. Each getter and setter pair maps to one
 * fixed key string. A getter returns its own fallback when the wrapper is null, and otherwise
 * passes a per-key default to the store for keys never written. The password and the login
 * credential are encrypted with AESUtil on write and decrypted on read, using the same key and IV
 * fields. clear() overwrites keys with fixed values instead of removing them, so getters called
 * after clear() see those values, not their own defaults.
 */
package com.zalleria.alozh.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalleria.alozh.util.AESUtil;
import com.zalleria.alozh.util.CustomLog;
import com.zalleria.alozh.util.LocalPreferenceManager;

public class AloPreferenceManager {
	/**
	 * Assigned only in the constructor. Every accessor checks it for null first, returning a
	 * fallback or doing nothing, so no accessor touches the store without it.
	 */
	private LocalPreferenceManager localPreferences = null;
	/**
	 * Key and IV for the credential and password encryption. Changing either means values stored
	 * under the old pair no longer decrypt to the same text, and getLoginCredential and getPassword
	 * then return "" if decryption throws.
	 */
	private String aesKey = "YOUR_AES_KEY_16B";
	private String aesIv = "YOUR_AES_IV_16B!";

	public static final String PREFS_APP_VERSION = "prefs_app_version";
	/**
	 * Public key string shared with setSentTokenToServer and getSentTokenToServer, so other code
	 * can address the same entry directly.
	 */
	public static final String PREFS_SENT_TOKEN_TO_SERVER = "prefs_sent_token_to_server";

	/**
	 * All reads and writes of this object go through the wrapper built here from the given
	 * context.
	 */
	public AloPreferenceManager(Context _context){
		localPreferences = new LocalPreferenceManager(_context);
	}
	
	/**
	 * Writes every listed key through one editor and then calls commit(), which writes
	 * synchronously and returns a success flag that is ignored here. Because keys are overwritten
	 * rather than removed, later reads return these values and not the getters' defaults. For
	 * example, getLoginIdType returns -1 after clear(), although its default is 0.
	 */
	public void clear(){
		// Uses the wrapper's preference field directly instead of the _save helpers, so that all
		// of these writes land in a single commit.
		SharedPreferences.Editor editor = localPreferences.preference.edit();
		editor.putString("name", "");
		editor.putString("displayname", "");
		editor.putString("nick", "");
		editor.putString("prmsg", "");
		editor.putString("whatsup", "");
		editor.putString("id", "");
		editor.putString("uid", "");
		editor.putString("email", "");
		editor.putString("name_first", "");
		editor.putString("name_last", "");
		// These three birth values match the defaults of getBirthDay, getBirthMonth and
		// getBirthYear, so the date reads as 31/12/2000 both after clear() and on a store where
		// these keys were never written.
		editor.putInt("birth_day", 31);
		editor.putInt("birth_month", 12);
		editor.putInt("birth_year", 2000);
		editor.putInt("age_min", 0);
		// getEmailVerified defaults to true for an unwritten key, but after clear() it reads false
		// from this write.
		editor.putBoolean("email_verified", false);
		editor.putInt("like", 0);
		editor.putInt("dislike", 0);
		editor.putBoolean("isphotochat", true);
		editor.putBoolean("autodiscover", true);
		// "frontfacingcamera" and "useFrontFacingCamera" (reset below) are separate entries read
		// by different getters. Setting one does not change the other, and clear() resets both to
		// true.
		editor.putBoolean("frontfacingcamera", true);
		editor.putInt("thumbnailvideo", 0);
		editor.putString("locale", "");
		editor.putString("country_code", "");
		editor.putString("country_name", "");
		editor.putString("city_name", "");
		// Written as plain "" rather than encrypted. getPassword treats an empty value as "" and
		// does not try to decrypt it, and getLoginCredential does the same for the credential
		// below.
		editor.putString("password", "");
		editor.putString("gcmtoken", "");
		editor.putString("oauthtoken", "");
		editor.putString("originimagepath", "");
		editor.putString("thumbimagepath", "");
		editor.putString("interest", "");
		editor.putString("logincredential", "");
		// After clear(), these keys read -1. For example, getRegion and getAgeYear return -1 even
		// though their store default is 0.
		editor.putInt("logintype", -1);
		editor.putInt("gender", -1);
		editor.putInt("age", -1);
		editor.putInt("ageyear", -1);
		editor.putInt("region", -1);
		editor.putInt("ageabove", -1);
		editor.putInt("matchinggender", 0);
		editor.putInt("matchinglocation", 0);
		editor.putString("matchingregion", "");
		editor.putString("matchinglanguage", "");
		editor.putInt("matchingage", 0);
		editor.putInt("shareprofilephoto", 0);
		editor.putInt("screenshotallow", 0);
		editor.putInt("notification", 1);
		editor.putBoolean("useFrontFacingCamera", true);
		// Both "friendlisttimestamp" and "friendlist_timestamp" (further down) are reset here.
		// getFriendListTimeStamp reads only the underscored key.
		editor.putLong("friendlisttimestamp", 0);
		editor.putLong("profiledatetime", 0);
		editor.putLong("profilebgdatetime", 0);
		editor.putLong("profile_timestamp", 0);
		editor.putLong("profile_bg_timestamp", 0);
		// Hue 45 here differs from the 360 that getDrawPenHue returns for an unwritten key, so the
		// pen hue depends on whether clear() has run.
		editor.putInt("drawpenhue", 45);
		editor.putInt("drawpenalpha", 55);
		editor.putInt("drawpensize", 5);
		editor.putBoolean("alram", true);
		editor.putBoolean("sound", true);
		editor.putBoolean("vibration", true);
		editor.putString("websocket", "");
		editor.putString("rest", "");
		editor.putLong("friendlist_timestamp", 0);
		editor.putString("directcallnumber", "");
		editor.putString("invitefriendphonenumber", "");
		editor.putBoolean("isRegisterPhoto", false);
		editor.commit();
	}
	
	//////////////////////////////////////////////////
	// Name
	public String getName(){
		// Every string getter has this shape: "" if the wrapper is null, else the stored value, or
		// the second argument if the key was never written.
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("name", "");
	}
	public void setName(String name){
		if(localPreferences == null) return;
		// Every setter has this shape: a no-op when the wrapper is null, else a single write of
		// the given value under the fixed key.
		localPreferences._save_preference_data_string("name", name);
	}
	
	//////////////////////////////////////////////////
	// User Nick Name
	public String getNick(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("nick", "");
	}
	public void setNick(String _nick){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("nick", _nick);
	}
	
	//////////////////////////////////////////////////
	// User Display Name
	public String getDisplayName(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("displayname", "");
	}
	public void setDisplayName(String _displayname){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("displayname", _displayname);
	}
	
	//////////////////////////////////////////////////
	// Profile Message
	public String getPrmsg(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("prmsg", "");
	}
	public void setPrmsg(String _prmsg){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("prmsg", _prmsg);
	}
	
	//////////////////////////////////////////////////
	// Whats UP
	public String getWhatsup(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("whatsup", "");
	}
	public void setWhatsup(String _whatsup){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("whatsup", _whatsup);
	}
	
	//////////////////////////////////////////////////
	// AloZH ID
	public String getId(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("id", "");
	}
	public void setId(String _id){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("id", _id);
	}
	
	//////////////////////////////////////////////////
	// AloZH Password
	// Stored encrypted as the credential is; "" or a value that does not decrypt reads as "".
	public String getPassword(){
		// Reads the stored ciphertext. When the wrapper is null, value is "" and the next step
		// returns "" without decrypting.
		String value = (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("password", "");
		try {
			// Builds a fresh AESUtil from the key and IV fields on each call. A null or empty
			// stored value skips decryption, and any exception from decryption makes the method
			// return "".
			return (value == null || value.length() == 0) ? "" : new AESUtil(aesKey, aesIv, null).decrypt(value);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	public void setPassword(String _password){
		if(localPreferences == null) return;
		try {
			// Encrypts before storing. If encryption throws, nothing is written and the previous
			// stored ciphertext stays in place.
			localPreferences._save_preference_data_string("password", new AESUtil(aesKey, aesIv, null).encrypt(_password));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//////////////////////////////////////////////////
	// GCM TOKEN
	public String getGCMToken(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("gcmtoken", "");
	}
	public void setGCMToken(String _gcmtoken){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("gcmtoken", _gcmtoken);
	}
	
	//////////////////////////////////////////////////
	// OAuth TOKEN
	public String getOAuthToken(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("oauthtoken", "");
	}
	public void setOAuthToken(String _oauthtoken){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("oauthtoken", _oauthtoken);
	}
		
	//////////////////////////////////////////////////
	// Login ID type
	public int getLoginIdType(){
		// Returns 0 both for a null wrapper and for an unwritten key, but -1 after clear().
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("logintype", 0);
	}
	/**
	 * Stores the value as given, with no range check.
	 */
	public void settLoginIdType(int _logintiype){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("logintype", _logintiype);
	}
	
	//////////////////////////////////////////////////
	// Gender
	public int getGender(){
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("gender", 0);
	}
	public void setGender(int _gender){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("gender", _gender);
	}
	
	//////////////////////////////////////////////////
	// Region
	public int getRegion(){
		// The fallback differs by case: -1 when the wrapper is null, 0 when the key was never
		// written, and -1 after clear() writes it.
		return (localPreferences == null) ? -1 : localPreferences._obtain_preference_data_int("region", 0);
	}
	public void setRegion(int _region){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("region", _region);
	}
	
	//////////////////////////////////////////////////
	// AGE
	public int getAgeYear(){
		// clear() writes -1 to "ageyear" (and to "age"), so a stored value does not survive
		// clear().
		return (localPreferences == null) ? -1 : localPreferences._obtain_preference_data_int("ageyear", 0);
	}
	public void setAgeYear(int _ageyear){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("ageyear", _ageyear);
	}
		
	//////////////////////////////////////////////////
	// AGE ABOVE
	public int getAgeAbove(){
		// Same split as getRegion: -1 for a null wrapper, 0 for an unwritten key, -1 after
		// clear().
		return (localPreferences == null) ? -1 : localPreferences._obtain_preference_data_int("ageabove", 0);
	}
	public void settAgeAbove(int _ageabove){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("ageabove", _ageabove);
	}
	
	//////////////////////////////////////////////////
	// Matching Gender
	public int getMatchingGender(){
		// Returns -1 only when the wrapper is null. An unwritten key and the value clear() writes
		// both give 0.
		return (localPreferences == null) ? -1 : localPreferences._obtain_preference_data_int("matchinggender", 0);
	}
	public void setMatchingGender(int _data){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("matchinggender", _data);
	}
	
	// Matching Location
	public int getMatchingLocation(){
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("matchinglocation", 0);
	}
	public void setMatchingLocation(int _data){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("matchinglocation", _data);
	}
	
	// Matching Region
	public String getMatchingRegion(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("matchingregion", "");
	}
	public void setMatchingRegion(String _data){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("matchingregion", _data);
	}
	
	// Matching Language
	public String getMatchingLanguage(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("matchinglanguage", "");
	}
	public void setMatchingLanguage(String _data){
		if(localPreferences == null) return;
		// Logs the incoming value before it is saved, so every call shows up in the debug log even
		// if the text is empty.
		CustomLog.d("aloParam", "setMatchingLanguage checked text : "+_data);
		localPreferences._save_preference_data_string("matchinglanguage", _data);
	}
	
	// Matching Age
	public int getMatchingAge(){
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("matchingage", 0);
	}
	public void setMatchingAge(int _data){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("matchingage", _data);
	}
		
	
	//////////////////////////////////////////////////
	// Share profile photo
	public int getShareProfilePhoto(){
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("shareprofilephoto", 0);
	}
	public void setShareProfilePhoto(int _shareprofilephoto){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("shareprofilephoto", _shareprofilephoto);
	}
	
	//////////////////////////////////////////////////
	// ScreenShot Allow
	public int getScreenShotAllow(){
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("screenshotallow", 0);
	}
	public void setScreenShotAllow(int _screenshotallow){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("screenshotallow", _screenshotallow);
	}
		
	//////////////////////////////////////////////////
	// Notification
	public int getNotification(){
		// Defaults to 1 in every case, matching the 1 that clear() writes.
		return (localPreferences == null) ? 1 : localPreferences._obtain_preference_data_int("notification", 1);
	}
	public void setNotification(int _notification){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("notification", _notification);
	}
	
	//////////////////////////////////////////////////
	// User Origin Photo Path
	public String getOriginImagePath(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("originimagepath", "");
	}
	public void setOriginImagePath(String _path){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("originimagepath", _path);
	}
	
	//////////////////////////////////////////////////
	// User Thumbnail Photo Path
	
	public String getThumbImagePath(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("thumbimagepath", "");
	}
	public void setThumbImagePath(String _path){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("thumbimagepath", _path);
	}
	
	//////////////////////////////////////////////////
	// Front Facing Camera 
	public boolean getUseFrontFacingCamera(){
		// Reads "useFrontFacingCamera", which is independent of the "frontfacingcamera" entry read
		// by getFrontFacingCamera.
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("useFrontFacingCamera", true);
	}
	public void setUseFrontFacingCamera(boolean _bUse){
		if(localPreferences == null) return;
		// The boolean writer on the wrapper is _save_prefernce_data_boolean, as spelled; every
		// boolean setter in this class calls it.
		localPreferences._save_prefernce_data_boolean("useFrontFacingCamera", _bUse);
	}
	
	//////////////////////////////////////////////////
	// User Interest List
	public String getInterest(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("interest", "");
	}
	public void setInterest(String _interest){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("interest", _interest);
	}
	
	/////////////////////////////////////////////////////////
	// UID
	public String getUid(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("uid", "");
	}
	public void setUid(String _uid){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("uid", _uid);
	}
	
	/////////////////////////////////////////////////////////
	// Email
	public String getEmail(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("email", "");
	}
	public void setEmail(String _email){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("email", _email);
	}
	
	/////////////////////////////////////////////////////////
	// Name_First
	public String getNameFirst(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("name_first", "");
	}
	public void setNameFirst(String _name_first){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("name_first", _name_first);
	}
		
	/////////////////////////////////////////////////////////
	// Name_Last
	public String getNameLast(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("name_last", "");
	}
	public void setNameLast(String _name_last){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("name_last", _name_last);
	}
	
	/////////////////////////////////////////////////////////
	// Birth Day
	public int getBirthDay(){
		// Returns 1 only when the wrapper is null. An unwritten key gives 31, the same value
		// clear() writes.
		return (localPreferences == null) ? 1 : localPreferences._obtain_preference_data_int("birth_day", 31);
	}
	public void setBirthDay(int _birth_day){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("birth_day", _birth_day);
	}
	
	/////////////////////////////////////////////////////////
	// Birth Month
	public int getBirthMonth(){
		// Same pattern: 1 for a null wrapper, 12 for an unwritten key or after clear().
		return (localPreferences == null) ? 1 : localPreferences._obtain_preference_data_int("birth_month", 12);
	}
	public void setBirthMonth(int _birth_month){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("birth_month", _birth_month);
	}
	
	/////////////////////////////////////////////////////////
	// Birth Year
	public int getBirthYear(){
		// Same pattern: 1 for a null wrapper, 2000 for an unwritten key or after clear().
		return (localPreferences == null) ? 1 : localPreferences._obtain_preference_data_int("birth_year", 2000);
	}
	public void setBirthYear(int _birth_year){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("birth_year", _birth_year);
	
	}
	
	/////////////////////////////////////////////////////////
	// Age Min
	public int getAgeMin(){
		// Returns 1 for a null wrapper but 0 for an unwritten key or after clear().
		return (localPreferences == null) ? 1 : localPreferences._obtain_preference_data_int("age_min", 0);
	}
	public void setAgeMin(int _age_min){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("age_min", _age_min);
		
	}

	/////////////////////////////////////////////////////////
	// Email Verified
	public boolean getEmailVerified(){
		// True for a null wrapper or an unwritten key, false after clear().
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("email_verified", true);
	}
	public void setEmailVerified(boolean _email_verified){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean("email_verified", _email_verified);
	}
	
	/////////////////////////////////////////////////////////
	// Is Photo Chat
	public boolean getIsPhotoChat(){
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("isphotochat", true);
	}
	public void setIsPhotoChat(boolean _isphotochat){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean("isphotochat", _isphotochat);
	}
	
	/////////////////////////////////////////////////////////
	// is Auto Discover
	public boolean getAutoDiscover(){
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("autodiscover", true);
	}
	public void setAutoDiscover(boolean _autodiscover){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean("autodiscover", _autodiscover);
	}
	
	/////////////////////////////////////////////////////////
	// is Front Facing camera
	public boolean getFrontFacingCamera(){
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("frontfacingcamera", true);
	}
	public void setFrontFacingCamera(boolean _frontfacingcamera){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean("frontfacingcamera", _frontfacingcamera);
	}
	
	/////////////////////////////////////////////////////////
	//  Thumbnail Video
	public int getThumbnailVideo(){
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("thumbnailvideo", 0);
	}
	public void setThumbnailVideo(int thumbnailvideo){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("thumbnailvideo", thumbnailvideo);
	}
	
	/////////////////////////////////////////////////////////
	// get Login Credential
	public String getLoginCredential(){
		// With no wrapper it returns "" and never creates an AESUtil.
		if( localPreferences == null ) {
			return "";
		} else {
			String value = "";
			try {
				// The read sits inside the try block, so an exception from the store also ends in
				// "" rather than escaping.
				value = localPreferences._obtain_preference_data_string("logincredential", "");
				if( value==null || value.length()==0 ) {
					value = "";
				} else {
					// Uses a new AESUtil with the same key and IV as setLoginCredential. Values
					// written under a different pair can make decrypt throw, and that case lands
					// in the catch below.
					AESUtil aesUtil = new AESUtil(aesKey, aesIv, null);
					value = aesUtil.decrypt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Resets the result to "", so a partly processed value is never returned after a
				// failure.
				value = ""; 
			}
			return value;
		}
	}
	public void setLoginCredential(String _credential){
		if(localPreferences == null) return;
		try {
			AESUtil aesUtil = new AESUtil(aesKey, aesIv, null);
			// Encrypts the whole credential string. If this throws, the save below is skipped and
			// the old entry is kept.
			String value = aesUtil.encrypt(_credential);
			localPreferences._save_preference_data_string("logincredential", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//////////////////////////////////////////////////////
	// Friend List Time Stamp
	public long getFriendListTimeStamp(){
		// Reads "friendlist_timestamp" with the underscore. The "friendlisttimestamp" key that
		// clear() also writes has no bearing on this value.
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_long("friendlist_timestamp", 0);
	}
	public void setFriendListTimeStamp(long _stamp){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_long("friendlist_timestamp", _stamp);
	}
	
	//////////////////////////////////////////////////////
	// User Profile Time Stamp
	public long getProfileTimeStamp(){
		// clear() writes 0 to "profile_timestamp" (and to "profiledatetime"), so a stored value
		// does not survive clear().
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_long("profile_timestamp", 0);
	}
	public void setProfileTimeStamp(long _stamp){
		if(localPreferences == null) return;
		// Stores the long as given, with no check that it is newer than the existing value.
		localPreferences._save_preference_data_long("profile_timestamp", _stamp);
	}
	
	//////////////////////////////////////////////////////
	// User Profile Background Time Stamp
	public long getProfileBgTimeStamp(){
		// Key "profile_bg_timestamp" is likewise reset to 0 by clear(), which also writes
		// "profilebgdatetime".
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_long("profile_bg_timestamp", 0);
	}
	public void setProfileBgTimeStamp(long _stamp){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_long("profile_bg_timestamp", _stamp);
	}
			
	/////////////////////////////////////////////////////////
	// Like Count
	public int getLike(){
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("like", 0);
	}
	public void setLike(int _like){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("like", _like);
	}
		
	/////////////////////////////////////////////////////////
	// DisLike Count
	public int getDisLike(){
		return (localPreferences == null) ? 0 : localPreferences._obtain_preference_data_int("dislike", 0);
	}
	public void setDisLike(int _dislike){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("dislike", _dislike);
	}
		
	/////////////////////////////////////////////////////////
	// Locale
	public String getLocale(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("locale", "");
	}
	public void setLocale(String _locale){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("locale", _locale);
	}
	
	/////////////////////////////////////////////////////////
	// Country Code
	public String getCountryCode(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("country_code", "");
	}
	public void setCountryCode(String _country_code){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("country_code", _country_code);
	}
	
	/////////////////////////////////////////////////////////
	// Country Name
	public String getCountryName(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("country_name", "");
	}
	public void setCountryName(String _country_name){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("country_name", _country_name);
	}
	
	/////////////////////////////////////////////////////////
	// City Name
	public String getCityName(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("city_name", "");
	}
	public void setCityName(String _city_name){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("city_name", _city_name);
	}
			
	
	/////////////////////////////////////////////////////////
	// Draw Pen Hue
	public int getDrawPenHue(){
		// Returns 1 for a null wrapper and 360 for an unwritten key, while clear() stores 45.
		return (localPreferences == null) ? 1 : localPreferences._obtain_preference_data_int("drawpenhue", 360);
	}
	public void setDrawPenHue(int _hue){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("drawpenhue", _hue);
	}
	
	/////////////////////////////////////////////////////////
	// Draw Pen Alpha
	public int getDrawPenAlpha(){
		// Returns 1 for a null wrapper, and 55 for an unwritten key or after clear().
		return (localPreferences == null) ? 1 : localPreferences._obtain_preference_data_int("drawpenalpha", 55);
	}
	public void setDrawPenAlpha(int _alpha){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("drawpenalpha", _alpha);
	}
	
	/////////////////////////////////////////////////////////
	// Draw Pen Size
	public int getDrawPenSize(){
		// Returns 1 for a null wrapper, and 5 for an unwritten key or after clear().
		return (localPreferences == null) ? 1 : localPreferences._obtain_preference_data_int("drawpensize", 5);
	}
	public void setDrawPenSize(int _size){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_int("drawpensize", _size);
	}
	
	/////////////////////////////////////////////////////////
	// Alram
	public boolean getAlram(){
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("alram", true);
	}
	public void setAlram(boolean _bAlram){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean("alram", _bAlram);
	}
		
	/////////////////////////////////////////////////////////
	// Sound
	public boolean getSound(){
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("sound", true);
	}
	public void setSound(boolean _bSound){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean("sound", _bSound);
	}
	
	/////////////////////////////////////////////////////////
	// Vibration
	public boolean getVibration(){
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("vibration", true);
	}
	public void setVibration(boolean _bVibration){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean("vibration", _bVibration);
	}
	
	/////////////////////////////////////////////////////////
	// Profile Photo Registered
	public boolean getIsRegisterPhoto(){
		// Returns true when the wrapper is null, but false for an unwritten key or after clear().
		return (localPreferences == null) ? true : localPreferences._obtain_preference_data_boolean("isRegisterPhoto", false);
	}
	public void setIsRegisterPhoto(boolean _isRegisterPhoto){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean("isRegisterPhoto", _isRegisterPhoto);
	}
	
	/////////////////////////////////////////////////////////
	// Web Socket
	public void setWebSocket(String _data){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("websocket", _data);
	}
	public String getWebSocket(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("websocket", "");
	}
	
	/////////////////////////////////////////////////////////
	// Current Direct Call Number
	public void setDirectCallNumber(String _data){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("directcallnumber", _data);
	}
	public String getDirectCallNumber(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("directcallnumber", "");
	}
	
	/////////////////////////////////////////////////////////
	// Invite Friend Phone Number
	public void setInviteFriendPhoneNumber(String _data){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("invitefriendphonenumber", _data);
	}
	public String getInviteFriendPhoneNumber(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("invitefriendphonenumber", "");
	}
	
	/////////////////////////////////////////////////////////
	// Rest Data
	public void setRest(String _data){
		if(localPreferences == null) return;
		localPreferences._save_preference_data_string("rest", _data);
	}
	public String getRest(){
		return (localPreferences == null) ? "" : localPreferences._obtain_preference_data_string("rest", "");
	}
	
	////////////////////////////////////////////////////////
	// My Region
	public String getMyRegion(){
    	// Starts empty, so the result is "" when neither city nor country is stored.
    	String _my_region = "";
    	
    	if(localPreferences == null) return "";
    	// Each getCityName or getCountryName call is a fresh store read, so the name is read again
    	// for both the check and the format.
    	if(getCityName() != null && getCityName().length() > 0)
    	{
    		// Example: city "Paris" and country "France" give "Paris. France" (separated by a dot
    		// and a space); city only gives "Paris"; country only gives "France".
    		if(getCountryName() != null && getCountryName().length() > 0)
    			_my_region = String.format("%s. %s", getCityName(), getCountryName());
    		else
    			_my_region = getCityName();
    	}
    	else if(getCountryName() != null && getCountryName().length() > 0)
    		_my_region = getCountryName();

    	return _my_region;
	}
	
	/////////////////////////////////////////////////////////
	// Sent Token to server
	public void setSentTokenToServer(boolean _bSent){
		if(localPreferences == null) return;
		localPreferences._save_prefernce_data_boolean(PREFS_SENT_TOKEN_TO_SERVER, _bSent);
	}
	public boolean getSentTokenToServer(){
		// Returns false both for a null wrapper and for an unwritten key, so the token counts as
		// not yet sent until setSentTokenToServer(true) is called.
		return (localPreferences == null) ? false : localPreferences._obtain_preference_data_boolean(PREFS_SENT_TOKEN_TO_SERVER, false);
	}
}
