/*
 * Abstract user-profile record that the user models build on. It holds the profile fields behind
 * plain getters and setters, and it fixes the string and int codes for delete state and yes/no
 * flags. Subclasses supply the base icon address and the search fields; getIconImgUrl(size) adds a
 * size suffix to that base, and compareWSText orders two strings Hangul first, then Latin letters,
 * then everything else. Cloneable is declared here so subclasses can use Object.clone, which
 * copies every field shallowly.
 */
package com.zalleria.alozh.model;

import android.text.TextUtils;

import com.zalleria.alozh.util.StringUtils;

public abstract class BaseUserInfo implements Cloneable {
	/**
	 * Three string codes for the delete state: not deleted, in trash and deleted.
	 */
	public static final String DEL_FLAG_NODEL = "0";
	public static final String DEL_FLAG_TRASH = "1";
	public static final String DEL_FLAG_DELETED = "2";

	/**
	 * Int and string forms of the yes/no codes that the two isTrue overloads check; any value
	 * other than the true code counts as false.
	 */
	public static final int IS_FALSE = 0;
	public static final int IS_TRUE = 1;
	
	public static final String IS_FALSE_STR = "0";
	public static final String IS_TRUE_STR = "1";
	
	/**
	 * Builds a sized icon address by appending an underscore and the size to the base that the
	 * subclass supplies. It returns null when the base is empty and the base unchanged when size
	 * is empty. Example: base "img1" with size "100" gives "img1_100".
	 */
	public String getIconImgUrl(String size) {
		
		String img = getIconImgUrl();
		if (StringUtils.isEmpty(img)) {
			return null;
		}
		
		if (StringUtils.isEmpty(size) ) {
			return img;
		}

		return img + "_" + size;
	}
	
	public abstract String getIconImgUrl ();
	public abstract String [] getSearchField();
	
	/**
	 * Comparator-style result for sorting: negative puts ws first, positive puts gs first. Only
	 * the lower-cased first character of each string picks the group, with Hangul jamo or
	 * syllables before Latin letters and Latin letters before digits and symbols; inside one group
	 * the full lower-cased strings are compared. Example: ws "apple" against gs "가방" returns 1, so
	 * the Hangul name sorts first; ws "1abc" against gs "Zoo" also returns 1.
	 */
	protected int compareWSText(String ws, String gs) {

		// An empty side has no first character to inspect, so both sides are compared as plain
		// strings after StringUtils.defaultString.
		if( StringUtils.isEmpty(ws) || TextUtils.isEmpty(gs) ){			
			return StringUtils.defaultString(ws).compareTo(StringUtils.defaultString(gs));
		} 		
		
		// 대소문자 구분없이 비교
		String wsStr = ws.toLowerCase();
		String gsStr = gs.toLowerCase();
				
		// Fixed result used whenever ws must sort before gs.
		int rtn = -1;
		
		char chWS = wsStr.charAt(0);
		char chGS = gsStr.charAt(0);

		// gs가 한글
		if((chGS >= 'ㄱ' && chGS <= 'ㆎ') || (chGS >= '가' && chGS <= '힣')){
			
			// ws가 한글인 경우 gs와 순차적으로 비교
			if((chWS >= 'ㄱ' && chWS <= 'ㆎ') || (chWS >= '가' && chWS <= '힣')){  
				return wsStr.compareTo(gsStr); // 한글끼리 순차 비교		
			}else {
				return 1; // ws가 한글이 아니면 gs가 우선 				
			}
		}else {
			
			// ws가 한글이면 ws가 우선
			if((chWS >= 'ㄱ' && chWS <= 'ㆎ') || (chWS >= '가' && chWS <= '힣')){ 
				return rtn;							
			}
		}
		
		// gs와 ws가 영문일 경우
		if(((chGS >= 'A' && chGS <= 'Z') || (chGS >='a' && chGS <= 'z'))
				&&
		   ((chWS >= 'A' && chWS <= 'Z') || (chWS >='a' && chWS <= 'z'))
				){			
			// Because both strings were lower-cased, "Apple" against "banana" compares as "apple"
			// against "banana", a negative result.
			return wsStr.compareTo(gsStr);
		}
			
		// ws가 영문이면 ws가 우선, gs가 영문이면 gs가 우선
		if((chWS >= 'A' && chWS <= 'Z') || (chWS >='a' && chWS <= 'z')){
			return rtn;
		}else {
			if((chGS >= 'A' && chGS <= 'Z') || (chGS >='a' && chGS <= 'z')){
				return 1;
			}
		}

		// ws가 특수 기호 또는 숫자인 경우
		return  wsStr.compareTo(gsStr);
	}

	/**
	 * True only for the exact string "1"; null, "true" or "2" give false.
	 */
	protected boolean isTrue(String value) {
		return StringUtils.equals(value, IS_TRUE_STR);
	}

	/**
	 * True only when value equals 1; 0, 2 or a negative value gives false.
	 */
	protected boolean isTrue(int value) {
		return value == IS_TRUE;
	}
	
	/* generation info */
	private String id;
	private String uId;
	private String email;
	private String firstname;
	private String lastname;
	private String fullname;
	private String displayname;
	private String whatsup;
	/**
	 * Every numeric field starts at zero and every flag at false until a setter or a copy fills
	 * it.
	 */
	private int ageabove = 0;
	private int ageyear = 0;
	private String region;
	private int gender = 0;
	private String profileImageUrl;
	private String screenshotImagePath;
	private int isshareprofile = 0;
	private int isscreenshot = 0;
	private long lastConnectdate = 0;
	private int likeCount = 0;
	private int disLikeCount = 0;
	private boolean block = false;
	private boolean remove = false;
	private boolean ismyinfo = false;
	private String comment;
	/**
	 * The profile and profile-background times are kept as longs, while tempProfileDatetime is
	 * held separately as a string.
	 */
	private long profileDatetime = 0L;
	private long profilebgDatetime = 0L;
	private String tempProfileDatetime;
	private String timeZone;
	private String locale;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getUId() {
		return uId;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getWhatsup() {
		return whatsup;
	}

	public void setWhatsup(String whatsup) {
		this.whatsup = whatsup;
	}

	public int getAgeabove() {
		return ageabove;
	}

	public void setAgeabove(int ageabove) {
		this.ageabove = ageabove;
	}

	public int getAgeyear() {
		return ageyear;
	}

	public void setAgeyear(int ageyear) {
		this.ageyear = ageyear;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getScreenshotImagePath() {
		return screenshotImagePath;
	}

	public void setScreenshotImagePath(String screenshotImagePath) {
		this.screenshotImagePath = screenshotImagePath;
	}

	public int getIsshareprofile() {
		return isshareprofile;
	}

	public void setIsshareprofile(int isshareprofile) {
		this.isshareprofile = isshareprofile;
	}

	public int getIsscreenshot() {
		return isscreenshot;
	}

	public void setIsscreenshot(int isscreenshot) {
		this.isscreenshot = isscreenshot;
	}

	public long getLastConnectdate() {
		return lastConnectdate;
	}

	public void setLastConnectdate(long lastConnectdate) {
		this.lastConnectdate = lastConnectdate;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	public int getDisLikeCount() {
		return disLikeCount;
	}

	public void setDisLikeCount(int disLikeCount) {
		this.disLikeCount = disLikeCount;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public boolean isMyinfo() {
		return ismyinfo;
	}

	public void setIsmyinfo(boolean ismyinfo) {
		this.ismyinfo = ismyinfo;
	}
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public long getProfileDatetime() {
		return profileDatetime;
	}

	public void setProfileDatetime(long profileDatetime) {
		this.profileDatetime = profileDatetime;
	}
	
	public long getProfilebgDatetime() {
		return profilebgDatetime;
	}

	public void setProfilebgDatetime(long profilebgDatetime) {
		this.profilebgDatetime = profilebgDatetime;
	}
	
	public String getTempProfileDatetime() {
		return tempProfileDatetime;
	}

	public void setTempProfileDatetime(String tempProfileDatetime) {
		this.tempProfileDatetime = tempProfileDatetime;
	}
	
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
