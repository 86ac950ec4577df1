/*
 * Mutable state for a peer met through matching. It holds whether the peer's message is an offer,
 * profile and vote data, location and time-zone details, a session id, region and shared-interest
 * lists, any drawing path in progress, and the STUN and TURN server lists for the connection.
 * Callers fill it through setters and read ICE server settings through helpers that look only at
 * the first STUN or TURN entry. clear() resets the instance so it can be reused, and toString
 * gives a one-line log form.
 */
package com.zalleria.alozh.model;

import java.util.List;

public class EncounteredInfo {

	/// member variable
	private DrawingPathInfo drawingPathInfo = null;

    // offer 편지정보
    private boolean offer;
    private String uid;
    private String displayName;
    private String email;
    private String whatsup;
    /**
     * Gender is held as a string here, unlike the int gender in BaseUserInfo.
     */
    private String gender;
    /**
     * Block status and the two vote counts are plain ints; clear() sets all three back to 0.
     */
    private int block;
    private int likePoint;
    private int disLikePoint;
    private boolean screenShotAllow;
    private boolean shareProfileImage;
    private boolean sendVideoCall;
    private boolean receiveOfferAnswer = false; // 상대방이 나의 비디오 전화에 전화받았나?
    
    private long profileDatetime;
    private String tempProfileDatetime;

    // TimeZone, locale 정보
    private String cId;
    private String start;
    private String locale;
    private String countryCode;
    private String countryName;
    private String cityName;
    private String timeZone;
    
    private String proxyType;
    /**
     * Starts as an empty string rather than null, unlike the other string fields, so getSessionId
     * returns "" before any session is assigned.
     */
    private String sessionId = "";

    /**
     * The setters store these lists by reference, so clear() empties them in place, and that also
     * empties any list a caller still holds.
     */
    private List<String> region;
    private List<String> sharedInterest;

    // stun 정보
    private List<EncounteredStunInfo> stun;

    // turn 정보
    private List<EncounteredTurnInfo> turn;

    public DrawingPathInfo getDrawingPathInfo() {
       	return drawingPathInfo;
    }

    /**
     * Replaces the path without touching the old path's points; only clear() empties them.
     */
    public void setDrawingPathInfo(DrawingPathInfo pathInfo) {
    	this.drawingPathInfo = pathInfo;
    }
    
    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }
 
    // offer 편지정보
    public boolean isOffer() {
        return offer;
    }

    public void setOffer(boolean offer) {
        this.offer = offer;
    }

    //////////////////////////
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    //////////////////////////
    public String getDisplay_name() {
        return displayName;
    }

    public void setDisplay_name(String display_name) {
        this.displayName = display_name;
    }

    //////////////////////////
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    //////////////////////////
    public String getWhatsup() {
        return whatsup;
    }

    public void setWhatsup(String whatsup) {
        this.whatsup = whatsup;
    }

    //////////////////////////
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getLikePoint() {
        return likePoint;
    }

    public void setLikePoint(int likePoint) {
        this.likePoint = likePoint;
    }
    
    public int getDisLikePoint() {
        return disLikePoint;
    }

    public void setDisLikePoint(int disLikePoint) {
        this.disLikePoint = disLikePoint;
    }
    
    //////////////////////////
    public boolean isScreenShotAllow() {
        return screenShotAllow;
    }

    public void setScreenShotAllow(boolean screenShotAllow) {
        this.screenShotAllow = screenShotAllow;
    }

    //////////////////////////
    public boolean isShareProfileImage() {
        return shareProfileImage;
    }

    // 비디오 통화요청관련
    public boolean isSendVideoCall(){
        return sendVideoCall;
    }

    public void setSendVideoCall(boolean sendVideoCall) {
        this.sendVideoCall = sendVideoCall;
    }

    // 상대방이 나의 비디오 전화에 전화받았나?
    public boolean isReceiveOfferAnswer() {
    	return receiveOfferAnswer;
    }
    
    public void setIsReceiveOfferAnswer(boolean flag) {
    	this.receiveOfferAnswer = flag;
    }

    public void setShareProfileImage(boolean shareProfileImage) {
        this.shareProfileImage = shareProfileImage;
    }

    //////////////////////////
    public long getProfileDatetime() {
        return profileDatetime;
    }

    public void setProfileDatetime(long profileDatetime) {
        this.profileDatetime = profileDatetime;
    }

    /////////////////////
    public String getTempProfileDatetime() {
        return tempProfileDatetime;
    }

    public void setTempProfileDatetime(String tempProfileDatetime) {
        this.tempProfileDatetime = tempProfileDatetime;
    }

    /////////////////////

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    //////////////////////////
    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    //////////////////////////  
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
    
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    //////////////////////////
    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    //////////////////////////
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    ////
    public List<String> getRegion() {
        return region;
    }

    public void setRegion(List<String> region) {
        this.region = region;
    }

    ////
    public List<String> getShared_interest() {
        return sharedInterest;
    }

    public void setShared_interest(List<String> sharedInterest) {
        this.sharedInterest = sharedInterest;
    }

    /////////////
    /// stun, turn 정보
    public List<EncounteredStunInfo> getStun() {
        return stun;
    }

    /**
     * Keeps the given list as is; the helper getters below read only its first entry.
     */
    public void setStun(List<EncounteredStunInfo> stun) {
        this.stun = stun;
    }

    public List<EncounteredTurnInfo> getTurn() {
        return turn;
    }

    public void setTurn(List<EncounteredTurnInfo> turn) {
        this.turn = turn;
    }

    /**
     * Returns the URLs of the first STUN entry, or null when the list is null or empty. Later
     * entries are ignored: with two entries, only the first one's urls is returned.
     */
    public String getSturnUrls(){
        if (this.stun == null || this.stun.isEmpty()) return null;
        return stun.get(0).getUrls();
    }

    /**
     * Returns the URLs of the first TURN entry, or null when there is none; getTurnId and
     * getTurnCredential read the same first entry, so all three describe one server.
     */
    public String getTurnUrls(){
        if (this.turn == null || this.turn.isEmpty()) return null;
        return turn.get(0).getUrls();
    }

    /**
     * Returns the id of the first TURN entry, or null when the list is null or empty.
     */
    public String getTurnId(){
        if (this.turn == null || this.turn.isEmpty()) return null;
        return turn.get(0).getId();
    }

    /**
     * Returns the credential of the first TURN entry, or null when the list is null or empty.
     */
    public String getTurnCredential(){
        if (this.turn == null || this.turn.isEmpty()) return null;
        return turn.get(0).getCredential();
    }

    ////////////////////////////////////    
    public void clear() {
    	// Empties the path's point list before dropping the reference, so any other holder of the
    	// same DrawingPathInfo also sees an empty path.
    	if (drawingPathInfo != null) {
    		if ( drawingPathInfo.getPoints() != null )
    			drawingPathInfo.getPoints().clear();
    		drawingPathInfo = null;
    	}
    	
        // String fields reset to "" rather than null, so after clear() these getters return empty
        // strings where a fresh instance would return null (sessionId, which starts as "", is the
        // exception).
        offer = false;
        uid = "";
        displayName = "";  
        email = "";
        whatsup = "";
        gender = "";
        block = 0;
        likePoint = 0;
        disLikePoint = 0;
        screenShotAllow = false;
        shareProfileImage = false;
        sendVideoCall = false;
        receiveOfferAnswer = false; // 상대방이 나의 비디오 전화에 전화받았나?        
        profileDatetime = 0;        
        tempProfileDatetime = "";

        // TimeZone, locale 정보
        cId = "";
        start = "";
        locale = "";
        countryCode = "";
        countryName = "";
        cityName = "";
        timeZone = "";
        
        proxyType = "";
        sessionId = "";
        
        // Lists are cleared in place rather than set to null, so the same list objects stay
        // attached for reuse, and any outside reference to them is emptied too.
        if (region != null)
        	region.clear();
        if (sharedInterest != null)
        	sharedInterest.clear();
        
        if (stun != null)
        	stun.clear();
        
        if (turn != null)
        	turn.clear();
    }

    @Override
    public String toString(){
        // Builds a space-separated log line: offer, uid and display name, then each region and
        // shared interest after a label, then each STUN and TURN entry's own toString. A null list
        // is skipped along with its label.
        StringBuilder sb = new StringBuilder();
        sb.append("offer:");
        sb.append(offer);
        sb.append(" ");

        sb.append("uid:");
        sb.append(uid);
        sb.append(" ");

        sb.append("display_name:");
        sb.append(displayName);
        sb.append(" ");

        // log entry
        if (region != null) {
            sb.append("regions:");
            for (String r:region) {
                sb.append(r.toString());
                sb.append(" ");
            }
        }

        if (sharedInterest != null) {
            sb.append("shared_interest:");
            for (String s:sharedInterest) {
                sb.append(s.toString());
                sb.append(" ");
            }
        }

        // STUN entries are written back to back and followed by one space; TURN entries end the
        // line with no separator.
        if (stun != null) {
            for (EncounteredStunInfo ss: stun) {
                sb.append(ss.toString());
            }
            sb.append(" ");
        }

        if (turn != null) {
            for (EncounteredTurnInfo ss: turn) {
                sb.append(ss.toString());
            }
        }

        return sb.toString();
    }
    
}
