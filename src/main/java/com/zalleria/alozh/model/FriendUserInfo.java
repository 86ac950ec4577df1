/*
 * Friend entry built on BaseUserInfo that adds a friend type, a registration time and a selection
 * flag. It converts between itself and HistoryUserInfo: copy(HistoryUserInfo, int) turns a history
 * record into a new friend, and copyHistoryUserInfo goes the other way. copy() is a shallow clone.
 * Each copying method prints any exception and returns null.
 */
package com.zalleria.alozh.model;

public class FriendUserInfo extends BaseUserInfo {

	private int friendType = 0;
	private long registerdate;
	private boolean selected = false;

	/**
	 * No base icon is supplied, so the inherited getIconImgUrl(size) receives null as its base.
	 */
	@Override
	public String getIconImgUrl() {
		return null;
	}

	/**
	 * No search fields are supplied; callers get null, not an empty array.
	 */
	@Override
	public String[] getSearchField() {
		return null;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public long getRegisterdate() {
		return registerdate;
	}

	public void setRegisterdate(long registerdate) {
		this.registerdate = registerdate;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Field-by-field shallow copy through Object.clone, so both objects share the same String
	 * values, and the copy keeps selected, friendType and registerdate.
	 */
	public FriendUserInfo copy() {
		try {
			return (FriendUserInfo) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Ignores this instance and builds a new friend from oldUserInfo. It copies the profile,
	 * image, count and locale fields, forces the block, remove and my-info flags to false, takes
	 * friendType from friendTypeFlag and stamps registerdate with the current time in
	 * milliseconds. The profile timestamps are not copied and stay at 0, 0 and null. A null
	 * oldUserInfo throws on the first getter call; the catch handles it, so the method returns
	 * null.
	 */
	public FriendUserInfo copy(HistoryUserInfo oldUserInfo,	int friendTypeFlag) {

		try {
			FriendUserInfo friendUserInfo = new FriendUserInfo();

			friendUserInfo.setId(oldUserInfo.getId());
			friendUserInfo.setUId(oldUserInfo.getUId());
			friendUserInfo.setEmail(oldUserInfo.getEmail());
			friendUserInfo.setFirstname(oldUserInfo.getFirstname());
			friendUserInfo.setLastname(oldUserInfo.getLastname());
			friendUserInfo.setFullname(oldUserInfo.getFullname());
			friendUserInfo.setDisplayname(oldUserInfo.getDisplayname());
			friendUserInfo.setWhatsup(oldUserInfo.getWhatsup());
			friendUserInfo.setComment(oldUserInfo.getComment());
			friendUserInfo.setRegion(oldUserInfo.getRegion());
			friendUserInfo.setGender(oldUserInfo.getGender());
			friendUserInfo.setAgeabove(oldUserInfo.getAgeabove());
			friendUserInfo.setAgeyear(oldUserInfo.getAgeyear());

			friendUserInfo.setProfileImageUrl(oldUserInfo.getProfileImageUrl());
			
			friendUserInfo.setScreenshotImagePath(oldUserInfo.getScreenshotImagePath());
			friendUserInfo.setIsshareprofile(oldUserInfo.getIsshareprofile());
			friendUserInfo.setIsscreenshot(oldUserInfo.getIsscreenshot());
			friendUserInfo.setLastConnectdate(oldUserInfo.getLastConnectdate());
			friendUserInfo.setLikeCount(oldUserInfo.getLikeCount());
			friendUserInfo.setDisLikeCount(oldUserInfo.getDisLikeCount());
			friendUserInfo.setBlock(false);
			friendUserInfo.setRemove(false);
			friendUserInfo.setIsmyinfo(false);
			friendUserInfo.setFriendType(friendTypeFlag);
			
			friendUserInfo.setTimeZone(oldUserInfo.getTimeZone());
			friendUserInfo.setLocale(oldUserInfo.getLocale());

			friendUserInfo.setRegisterdate(System.currentTimeMillis());

			return friendUserInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a HistoryUserInfo from this friend and keeps the block, remove and my-info flags as
	 * they are; friendType, registerdate, selected and the profile timestamps are not carried
	 * over.
	 */
	public HistoryUserInfo copyHistoryUserInfo() {
		
		try {
			HistoryUserInfo userInfo = new HistoryUserInfo();
			
			userInfo.setId(this.getId());
			userInfo.setUId(this.getUId());
			userInfo.setEmail(this.getEmail());
			userInfo.setFirstname(this.getFirstname());
			userInfo.setLastname(this.getLastname());
			userInfo.setFullname(this.getFullname());
			userInfo.setDisplayname(this.getDisplayname());
			userInfo.setWhatsup(this.getWhatsup());
			userInfo.setComment(this.getComment());
			userInfo.setRegion(this.getRegion());
			userInfo.setGender(this.getGender());
			userInfo.setAgeabove(this.getAgeabove());
			userInfo.setAgeyear(this.getAgeyear());
			userInfo.setProfileImageUrl(this.getProfileImageUrl());
			userInfo.setScreenshotImagePath(this.getScreenshotImagePath());
			userInfo.setIsshareprofile(this.getIsshareprofile());
			userInfo.setIsscreenshot(this.getIsscreenshot());
			userInfo.setLastConnectdate(this.getLastConnectdate());
			userInfo.setLikeCount(this.getLikeCount());
			userInfo.setDisLikeCount(this.getDisLikeCount());
			userInfo.setBlock(this.isBlock());
			userInfo.setRemove(this.isRemove());
			userInfo.setIsmyinfo(this.isMyinfo());
			userInfo.setTimeZone(this.getTimeZone());
			userInfo.setLocale(this.getLocale());
			
			return userInfo;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
		
	} 
}
