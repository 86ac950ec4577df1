/*
 * Holds one history entry as a flat bean of identity strings (tid, uid), a timestamp, type and
 * action text, profile and locale fields, and counters and flags. Each field is read and written
 * through its getter and setter pair, and copy produces a duplicate through Object.clone. Nothing
 * here checks values, so any range rules for star, gender, ageyear or the counters must be kept by
 * the callers.
 */
package com.zalleria.alozh.model;

public class HistoryInfo implements Cloneable {
	private String tid;
	private long timestamp;
	private String type;
	private String likeDislikeType;
	private String displayName;
	private String message;
	private String url;
	private String uid;
	private String doAction;
	private int star;
	private boolean success;
	private String directCode;
	private String timeZone;
	private String locale;
	private String whatsup;
	private String city;
	private String country;
	private String region;
	private int gender;
	private int ageyear;
	
	/**
	 * These four start at zero or false explicitly, so a newly built entry has no likes, dislikes
	 * or screenshot mark and is not blocked; the other fields take the Java defaults of null, 0
	 * and false.
	 */
	private int likeCount = 0;
	private int disLikeCount = 0;
	private int isscreenshot = 0;
	private boolean block = false;
	
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The accessors for likeDislikeType and displayName use underscored names that differ from the
	 * field names, so code that finds properties by accessor name sees like_dislike_type and
	 * display_name.
	 */
	public String getLike_dislike_type() {
		return likeDislikeType;
	}

	public void setLike_dislike_type(String likeDislikeType) {
		this.likeDislikeType = likeDislikeType;
	}

	public String getDisplay_name() {
		return displayName;
	}

	public void setDisplay_name(String displayName) {
		this.displayName = displayName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDoAction() {
		return doAction;
	}

	public void setDoAction(String doAction) {
		this.doAction = doAction;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getDirectCode() {
		return directCode;
	}

	public void setDirectCode(String directCode) {
		this.directCode = directCode;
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

	public String getWhatsup() {
		return whatsup;
	}

	public void setWhatsup(String whatsup) {
		this.whatsup = whatsup;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public int getAgeyear() {
		return ageyear;
	}

	public void setAgeyear(int ageyear) {
		this.ageyear = ageyear;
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

	public int getIsscreenshot() {
		return isscreenshot;
	}

	public void setIsscreenshot(int isscreenshot) {
		this.isscreenshot = isscreenshot;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public HistoryInfo()
	{
	}
	
	/**
	 * The class implements Cloneable, so Object.clone copies every field by value; the String
	 * fields end up shared between both entries, and since strings cannot be changed, later setter
	 * calls on one entry never show in the other. The catch branch runs only if cloning is
	 * refused; it prints the trace and returns null.
	 */
	public HistoryInfo copy(){
	    try {
	        return (HistoryInfo) this.clone();
	    } catch (CloneNotSupportedException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
}
