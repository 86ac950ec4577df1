package com.zalleria.alozh.network;

import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.model.InterestInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what the app sends to its servers: full REST GET URLs, form-encoded POST bodies and the
 * WebSocket messages. A GET URL is base + "/" + the request tag + "?" + form-encoded parameters.
 * Every signed-in request carries login_credential. WebSocket messages are JSON arrays of a header
 * and an optional body, the same shape the server sends back.
 */
public class RequestParameterInfo {

	public enum TypeShop { SHOP_ALL, SHOP_STORE, SHOP_TICKET, SHOP_INBOX }

	/**
	 * Sign-in runs before any server has answered, so it uses the host that sign-up uses too.
	 */
	private static final String AUTH_SERVER = "https://www.app.example:10443/v1";

	/**
	 * The server's rest address from the last sign-in, or the stored one after a restart.
	 */
	private static String getRestServer() {
		if (CacheManager.RESTSERVER != null && CacheManager.RESTSERVER.length() > 0)
			return CacheManager.RESTSERVER;
		return CacheManager.GetSharedPreference().getRest();
	}

	private static String getCredential() {
		if (CacheManager.LOGINCREDENTIAL != null && CacheManager.LOGINCREDENTIAL.length() > 0)
			return CacheManager.LOGINCREDENTIAL;
		return CacheManager.GetSharedPreference().getLoginCredential();
	}

	/**
	 * Form encoding: a space becomes "+", and null gives "".
	 */
	private static String encode(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * pairs holds names and values in turn: "uid", uid, "star", "3".
	 */
	private static String getForm(String... pairs) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (form.length() > 0)
				form.append("&");
			form.append(pairs[i]).append("=").append(encode(pairs[i + 1]));
		}
		return form.toString();
	}

	private static String getUrl(String server, String tag, String form) {
		return server + "/" + tag + "?" + form;
	}

	/**
	 * A signed-in GET: the credential comes first, then the pairs.
	 */
	private static String getRestUrl(String tag, String... pairs) {
		return getUrl(getRestServer(), tag, getCredentialForm(pairs));
	}

	private static String getCredentialForm(String... pairs) {
		String form = getAllCredential();
		if (pairs.length > 0)
			form += "&" + getForm(pairs);
		return form;
	}

	// REST GET

	public static String getAuthLoginInfo(String credential, String gcmToken) {
		return getUrl(AUTH_SERVER, "auth", getForm("login_credential", credential, "gcm_token", gcmToken));
	}

	public static String getAuthEmailInfo(String email, String password, String gcmToken) {
		return getUrl(AUTH_SERVER, "auth0", getForm("email", email, "password", password, "gcm_token", gcmToken));
	}

	public static String getAuthFacebookInfo(String facebookToken, String gcmToken) {
		return getUrl(AUTH_SERVER, "auth1", getForm("facebook_token", facebookToken, "gcm_token", gcmToken));
	}

	public static String getAuthGoogleInfo(String googleToken, String gcmToken) {
		return getUrl(AUTH_SERVER, "auth2", getForm("google_token", googleToken, "gcm_token", gcmToken));
	}

	public static String getParamsInfo(String language, String country) {
		return getRestUrl("params", "language", language, "country", country);
	}

	public static String getUserDirectCode() {
		return getRestUrl("get_user_direct_code");
	}

	/**
	 * The tag names the part of the inventory the reply carries.
	 */
	public static String getInventory(TypeShop type) {
		if (type == TypeShop.SHOP_STORE)
			return getRestUrl("inventory_star");
		else if (type == TypeShop.SHOP_TICKET)
			return getRestUrl("inventory_ticket");
		else if (type == TypeShop.SHOP_INBOX)
			return getRestUrl("inventory_giftstar");
		return getRestUrl("inventory_all");
	}

	public static String getShopListInfo(TypeShop type) {
		if (type == TypeShop.SHOP_STORE)
			return getRestUrl("shoplist_store");
		else if (type == TypeShop.SHOP_TICKET)
			return getRestUrl("shoplist_ticket");
		return getRestUrl("shoplist_all");
	}

	public static String getAnnouncement(String order, String tid) {
		return getRestUrl("announcement", "order", order, "tid", tid);
	}

	public static String getFriendListInfo() {
		return getRestUrl("friendlist");
	}

	public static String getCallRejected(String cid) {
		return getRestUrl("callreceivereject", "cid", cid);
	}

	/**
	 * "desc" with an empty tid is the newest page, "asc" from a tid the newer entries and "desc"
	 * from a tid the older ones.
	 */
	public static String getHistoryList(String order, String tid, int count) {
		return getRestUrl("gethistorylist", "order", order, "tid", tid, "count", String.valueOf(count));
	}

	public static String getHistoryDelete(String tid) {
		return getRestUrl("historydelete", "tid", tid);
	}

	public static String getProfile(String uid) {
		return getRestUrl("profile", "uid", uid);
	}

	public static String getSetDisplayname(String displayName) {
		return getRestUrl("namedisplay", "name_display", displayName);
	}

	public static String getSetWhatsup(String whatsup) {
		return getRestUrl("whatsup", "whatsup", whatsup);
	}

	public static String getSetLike(String uid) {
		return getRestUrl("like", "uid", uid);
	}

	public static String getSetDisLike(String uid) {
		return getRestUrl("dislike", "uid", uid);
	}

	public static String getFriendAddInfo(String uid) {
		return getRestUrl("add", "uid", uid);
	}

	public static String getFriendAcceptInfo(String uid) {
		return getRestUrl("accept", "uid", uid);
	}

	public static String getFriendRejectInfo(String uid) {
		return getRestUrl("reject", "uid", uid);
	}

	public static String getFriendRemoveInfo(String uid) {
		return getRestUrl("hide", "uid", uid);
	}

	public static String getFriendBlockInfo(String uid) {
		return getRestUrl("block", "uid", uid);
	}

	public static String getFriendUnBlockInfo(String uid) {
		return getRestUrl("unblock", "uid", uid);
	}

	/**
	 * type is the inbox item's type, "gift_star" or "reward".
	 */
	public static String getReceiveGift(String type, String tid) {
		return getRestUrl("receivegift", "type", type, "tid", tid);
	}

	public static String getDeveloperPayload(String productId) {
		return getRestUrl("developerpayload", "product_id", productId);
	}

	/**
	 * onOff is "on" or "off", as the setting allow_screenshot reads back.
	 */
	public static String getAllowScreenshot(String onOff) {
		return getRestUrl("allowscreenshot", "allow_screenshot", onOff);
	}

	public static String getSignOutInfo() {
		return getRestUrl("signout");
	}

	// REST POST bodies

	/**
	 * A form fragment without a leading or trailing "&", for bodies that callers put together.
	 */
	public static String getAllCredential() {
		return getForm("login_credential", getCredential());
	}

	/**
	 * One purchase; the start-up check sends several pairs with multi=true.
	 */
	public static String getVerifyDeveloperPayload(String purchaseData, String signature) {
		return "multi=false&" + getCredentialForm("purchase_data", purchaseData, "data_signature", signature);
	}

	/**
	 * Posted to AUTH_SERVER + "/users". gender is "male", "female" or "others".
	 */
	public static String getSignUpInfo(String email, String password, String birthYear, String gender, String gcmToken) {
		return getForm("email", email, "password", password, "birth_year", birthYear, "gender", gender, "gcm_token", gcmToken);
	}

	public static String getRequestReward(String phoneNumber) {
		return getCredentialForm("phone_number", phoneNumber);
	}

	public static String getGenerateUserDirectCode() {
		return getAllCredential();
	}

	public static String getGiftStar(String uid, int star) {
		return getCredentialForm("uid", uid, "star", String.valueOf(star));
	}

	/**
	 * reason is "word", "behaviour" or "etc".
	 */
	public static String getFriendSirenInfo(String uid, String reason) {
		return getCredentialForm("uid", uid, "reason", reason);
	}

	public static String getTicketInfo(String productId) {
		return getCredentialForm("product_id", productId);
	}

	// WebSocket messages

	private static JSONObject getJson(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < pairs.length; i += 2)
				json.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private static String getMessage(JSONObject header, JSONObject body) {
		JSONArray message = new JSONArray();
		message.put(header);
		if (body != null)
			message.put(body);
		return message.toString();
	}

	/**
	 * A call request names its proxy type, "discover_call" or "target_call", as the server's
	 * replies carry it back in from[1].
	 */
	private static JSONObject getCallHeader(String request, String proxyType) {
		return getJson("request", request, "proxy", proxyType);
	}

	public static String getRequestLogin() {
		return getMessage(getJson("request", "login"), getJson("login_credential", getCredential()));
	}

	public static String getRequestKeepAlive() {
		return getMessage(getJson("request", "keepalive"), null);
	}

	/**
	 * The body carries the match filters: gender and age values, region and language as the
	 * objects the parameter list holds, and the checked interests. start asks for a photo chat
	 * ("photo") or a video chat, as the reply "connected" says which one it is.
	 */
	public static String getRequestDiscoverCall() {
		JSONObject body = getJson("gender", CacheManager.paramListInfo.getGenderInfo(),
				"age", CacheManager.paramListInfo.getAgeInfo(),
				"start", CacheManager.GetSharedPreference().getIsPhotoChat() ? "photo" : "video");
		try {
			String region = CacheManager.paramListInfo.getRegionInfo();
			if (region.length() > 0)
				body.put("region", new JSONObject(region));
			String language = CacheManager.paramListInfo.getLanguageInfo();
			if (language.length() > 0)
				body.put("language", new JSONObject(language));
			JSONArray interests = new JSONArray();
			if (CacheManager.interestInfoList != null) {
				for (InterestInfo interest : CacheManager.interestInfoList) {
					if (interest.isCheck())
						interests.put(interest.getKey());
				}
			}
			body.put("interest", interests);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return getMessage(getCallHeader("call", "discover_call"), body);
	}

	/**
	 * type is "friend" or "history" with the callee's uid, or "direct" with a direct-call code.
	 */
	public static String getRequestTargetCall(String type, String uid, String code) {
		return getMessage(getCallHeader("call", "target_call"), getJson("type", type, "uid", uid, "code", code));
	}

	public static String getRequestCallCancel(String proxyType) {
		return getMessage(getCallHeader("cancel", proxyType), null);
	}

	public static String getRequestCallAnswer(String cid) {
		return getMessage(getCallHeader("answer", "target_call"), getJson("cid", cid));
	}

	/**
	 * Messages for the call partner. The server sends them on to the partner of this socket's
	 * current call; the receiving side reads the body as is.
	 */
	public static String getRequestPeerOffer(String type, String sdp) {
		return getMessage(getJson("peer", "sdp_offer"), getJson("type", type, "sdp", sdp));
	}

	public static String getRequestPeerAnswer(String type, String sdp) {
		return getMessage(getJson("peer", "sdp_answer"), getJson("type", type, "sdp", sdp));
	}

	public static String getRequestPeerCandidate(int sdpMLineIndex, String sdpMid, String candidate) {
		return getMessage(getJson("peer", "sdp_candidate"), getCandidate(sdpMLineIndex, sdpMid, candidate));
	}

	private static JSONObject getCandidate(int sdpMLineIndex, String sdpMid, String candidate) {
		JSONObject body = getJson("sdpMid", sdpMid, "candidate", candidate);
		try {
			body.put("sdpMLineIndex", sdpMLineIndex);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	public static String getRequestCallVideo(String onOff) {
		return getMessage(getJson("peer", "video"), getJson("video", onOff));
	}

	/**
	 * chat is the text and sticker the sticker key such as "sticker_001"; either may be "".
	 */
	public static String getRequestMessage(String chat, String sticker) {
		return getMessage(getJson("peer", "message"), getJson("chat", chat, "sticker", sticker));
	}

	/**
	 * The pen stroke travels as JSON text, which the receiver parses a second time.
	 */
	public static String getRequestPenDrawMessage(JSONObject pen) {
		return getMessage(getJson("peer", "message"), getJson("pen", pen.toString()));
	}

	public static String getRequestCallBye() {
		return getMessage(getJson("peer", "bye"), null);
	}

	// The encounter requests of the older protocol; the server relays their SDP the same way.

	public static String getRequestEncounterCancel() {
		return getRequestCallCancel("discover_call");
	}

	public static String getRequestDiscoverCancel() {
		return getRequestCallCancel("discover_call");
	}

	public static String getRequestOffer(String cid, String sdp) {
		return getMessage(getJson("request", "sdp_offer", "cid", cid), getJson("type", "offer", "sdp", sdp));
	}

	public static String getRequestAnswer(String cid, String sdp) {
		return getMessage(getJson("request", "sdp_answer", "cid", cid), getJson("type", "answer", "sdp", sdp));
	}

	public static String getRequestCandidate(int label, String id, String candidate) {
		return getMessage(getJson("request", "sdp_candidate"), getCandidate(label, id, candidate));
	}

	public static String getRequestBye() {
		return getMessage(getJson("request", "bye"), null);
	}
}
