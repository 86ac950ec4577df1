/*
 * Extends BaseUserInfo with a tid, and turns a history user either into a new FriendUserInfo or
 * into a clone of itself. copyFriendUserInfo copies the profile, image, counter and locale fields
 * one by one. It then marks the result as not blocked, not removed and not the user's own, stores
 * the given friend type and sets the register date to the current time.
 */
package com.zalleria.alozh.model;

public class HistoryUserInfo extends BaseUserInfo {

	private String tid;

	@Override
	public String getIconImgUrl() {
		return null;
	}

	@Override
	public String[] getSearchField() {
		return null;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public FriendUserInfo copyFriendUserInfo(int friendType){
	    FriendUserInfo userInfo;
	    try {
	    	userInfo = new FriendUserInfo();
			userInfo.setId(getId());
			userInfo.setUId(getUId());
			userInfo.setEmail(getEmail());
			userInfo.setFirstname(getFirstname());
			userInfo.setLastname(getLastname());
			userInfo.setFullname(getFullname());
			userInfo.setDisplayname(getDisplayname());
			
			userInfo.setWhatsup(getWhatsup());
			userInfo.setComment(getComment());
			userInfo.setRegion(getRegion());
			userInfo.setGender(getGender());
			userInfo.setAgeabove(getAgeabove());
			userInfo.setAgeyear(getAgeyear());
	
			userInfo.setProfileImageUrl(getProfileImageUrl());
			userInfo.setScreenshotImagePath(getScreenshotImagePath());
			userInfo.setIsshareprofile(getIsshareprofile());
			userInfo.setIsscreenshot(getIsscreenshot());
	
			userInfo.setLastConnectdate(getLastConnectdate());						
			userInfo.setLikeCount(getLikeCount());
			userInfo.setDisLikeCount(getDisLikeCount());
			userInfo.setBlock(false);
			userInfo.setRemove(false);
			userInfo.setIsmyinfo(false);
	
			userInfo.setTimeZone(getTimeZone());
			userInfo.setLocale(getLocale());
			
			userInfo.setFriendType(friendType);
			userInfo.setRegisterdate(System.currentTimeMillis());
	    }catch (Exception e) {
			e.printStackTrace();
			userInfo = null;
		} 
		
        return userInfo;

	}
	
	public HistoryUserInfo copy(){
	    try {
	        return (HistoryUserInfo) this.clone();
	    } catch (CloneNotSupportedException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
}
