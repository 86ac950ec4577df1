/*
 * Checks the strings RequestParameterInfo builds from CacheManager's static state: GET URLs under
 * RESTSERVER, form-encoded POST bodies, and WebSocket messages. Each message is a JSON array whose
 * first object names the request, proxy or peer and whose second object carries the arguments.
 * signedIn sets RESTSERVER and LOGINCREDENTIAL before each test. signedOut restores them together
 * with paramListInfo, interestInfoList and the photo-chat preference, because these statics are
 * shared by all tests.
 */
package com.zalleria.alozh.network;

import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.model.InterestInfo;
import com.zalleria.alozh.model.ParamListInfo;
import com.zalleria.alozh.network.RequestParameterInfo.TypeShop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** What the app sends: the URLs, form bodies and WebSocket messages that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestParameterInfoTest {
    private static final String REST = "https://www.app.example:10443/v1";
    /** A credential with characters that form encoding must escape. */
    private static final String CREDENTIAL = "a b+/=&c";
    /**
     * The form encoding of CREDENTIAL: the space becomes +, and + / = & become %2B %2F %3D %26.
     */
    private static final String ENCODED = "login_credential=a+b%2B%2F%3D%26c";

    @Before
    public void signedIn() {
        CacheManager.RESTSERVER = REST;
        CacheManager.LOGINCREDENTIAL = CREDENTIAL;
    }

    @After
    public void signedOut() {
        CacheManager.RESTSERVER = "";
        CacheManager.LOGINCREDENTIAL = "";
        CacheManager.paramListInfo = new ParamListInfo();
        CacheManager.interestInfoList = null;
        CacheManager.GetSharedPreference().setIsPhotoChat(false);
    }

    private static JSONArray message(String text) throws Exception {
        return new JSONArray(text);
    }

    @Test
    public void getUrlsNameTheRequestAndCarryTheCredentialAndEncodedValues() {
        // ü is sent as its UTF-8 bytes %C3%BC and & as %26, so the value cannot end its pair
        // early.
        assertEquals(REST + "/whatsup?" + ENCODED + "&whatsup=hi+%26+bye+%C3%BC", RequestParameterInfo.getSetWhatsup("hi & bye ü"));
        // Pairs follow the credential in argument order: order, then tid, then count.
        assertEquals(REST + "/gethistorylist?" + ENCODED + "&order=asc&tid=123&count=20", RequestParameterInfo.getHistoryList("asc", "123", 20));
        // The reply's keys follow the part of the inventory or shop asked for.
        assertEquals(REST + "/inventory_giftstar?" + ENCODED, RequestParameterInfo.getInventory(TypeShop.SHOP_INBOX));
        assertEquals(REST + "/inventory_all?" + ENCODED, RequestParameterInfo.getInventory(TypeShop.SHOP_ALL));
        assertEquals(REST + "/shoplist_ticket?" + ENCODED, RequestParameterInfo.getShopListInfo(TypeShop.SHOP_TICKET));

        // Each call reads RESTSERVER again, so a changed server appears in the very next URL.
        CacheManager.RESTSERVER = "https://rest.example/v2";
        assertEquals("https://rest.example/v2/hide?" + ENCODED + "&uid=u1", RequestParameterInfo.getFriendRemoveInfo("u1"));
    }

    @Test
    public void signInUsesTheSignUpHostBeforeAnyServerIsKnown() {
        // With no server known, the auth URLs still go to the same host as REST.
        CacheManager.RESTSERVER = "";
        // @ becomes %40, and an empty gcm_token still appears as a pair with an empty value.
        assertEquals(REST + "/auth0?email=me%40x.example&password=p+w&gcm_token=", RequestParameterInfo.getAuthEmailInfo("me@x.example", "p w", ""));
        assertEquals(REST + "/auth?login_credential=a+b%2B%2F%3D%26c&gcm_token=t", RequestParameterInfo.getAuthLoginInfo(CREDENTIAL, "t"));
        // The sign-up body is bare form pairs, with no URL and no credential.
        assertEquals("email=me%40x.example&password=pw12&birth_year=1990&gender=female&gcm_token=",
                RequestParameterInfo.getSignUpInfo("me@x.example", "pw12", "1990", "female", ""));
    }

    @Test
    public void postBodiesAreFormPairsWithTheCredential() {
        // A fragment that the start-up purchase check puts between its own pairs.
        assertEquals(ENCODED, RequestParameterInfo.getAllCredential());
        // multi=false comes first. The JSON and the signature are escaped, with { " : } becoming
        // %7B %22 %3A %7D and = becoming %3D.
        assertEquals("multi=false&" + ENCODED + "&purchase_data=%7B%22a%22%3A1%7D&data_signature=s%3D",
                RequestParameterInfo.getVerifyDeveloperPayload("{\"a\":1}", "s="));
        // The credential pair leads, followed by uid and then star.
        assertEquals(ENCODED + "&uid=u1&star=100", RequestParameterInfo.getGiftStar("u1", 100));
        assertEquals(ENCODED + "&uid=u1&reason=behaviour", RequestParameterInfo.getFriendSirenInfo("u1", "behaviour"));
    }

    @Test
    public void callRequestsNameTheirProxyTypeAndCarryTheirArguments() throws Exception {
        // Each message parses as a JSON array: index 0 names the request, and index 1 carries the
        // arguments.
        JSONArray login = message(RequestParameterInfo.getRequestLogin());
        assertEquals("login", login.getJSONObject(0).getString("request"));
        assertEquals(CREDENTIAL, login.getJSONObject(1).getString("login_credential"));

        // The first argument is sent as type and the third as code, both under the target_call
        // proxy.
        JSONArray call = message(RequestParameterInfo.getRequestTargetCall("direct", "", "12345678"));
        assertEquals("call", call.getJSONObject(0).getString("request"));
        assertEquals("target_call", call.getJSONObject(0).getString("proxy"));
        assertEquals("direct", call.getJSONObject(1).getString("type"));
        assertEquals("12345678", call.getJSONObject(1).getString("code"));

        // A cancel names in its proxy field the call kind it cancels.
        JSONArray cancel = message(RequestParameterInfo.getRequestCallCancel("discover_call"));
        assertEquals("cancel", cancel.getJSONObject(0).getString("request"));
        assertEquals("discover_call", cancel.getJSONObject(0).getString("proxy"));
        assertEquals("c1", message(RequestParameterInfo.getRequestCallAnswer("c1")).getJSONObject(1).getString("cid"));
    }

    @Test
    public void discoverCallCarriesTheChosenFilters() throws Exception {
        // For gender and for region, the entry marked true is the one sent: female, and the
        // continent entry.
        ParamListInfo params = new ParamListInfo();
        params.addGenderInfo("All", "all", false);
        params.addGenderInfo("Female", "female", true);
        params.addRegionInfo("Global (all)", "{\"type\":\"global\"}", "global", false);
        params.addRegionInfo("Asia (KR, JP)", "{\"type\":\"continent\",\"value\":[\"KR\",\"JP\"]}", "continent", true);
        CacheManager.paramListInfo = params;
        // Only interests marked true are sent, so music goes and games does not.
        CacheManager.interestInfoList = new ArrayList<>();
        CacheManager.interestInfoList.add(new InterestInfo("music", true));
        CacheManager.interestInfoList.add(new InterestInfo("games", false));
        // With photo chat on, start is sent as photo.
        CacheManager.GetSharedPreference().setIsPhotoChat(true);

        JSONArray call = message(RequestParameterInfo.getRequestDiscoverCall());
        assertEquals("discover_call", call.getJSONObject(0).getString("proxy"));
        JSONObject body = call.getJSONObject(1);
        assertEquals("female", body.getString("gender"));
        // No age entry was added, so age goes out as an empty string, while language is left out
        // entirely. The chosen region's value list is sent under type include, so KR and JP arrive
        // as value[0] and value[1].
        assertEquals("", body.getString("age"));
        assertEquals("include", body.getJSONObject("region").getString("type"));
        assertEquals("JP", body.getJSONObject("region").getJSONArray("value").getString(1));
        assertFalse(body.has("language"));
        assertEquals(1, body.getJSONArray("interest").length());
        assertEquals("music", body.getJSONArray("interest").getString(0));
        assertEquals("photo", body.getString("start"));
    }

    @Test
    public void peerMessagesCarryWhatTheReceivingSideReads() throws Exception {
        // Peer messages name themselves under peer instead of request, and the SDP text keeps its
        // line break.
        JSONArray offer = message(RequestParameterInfo.getRequestPeerOffer("offer", "v=0\r\n"));
        assertEquals("sdp_offer", offer.getJSONObject(0).getString("peer"));
        assertEquals("offer", offer.getJSONObject(1).getString("type"));
        assertEquals("v=0\r\n", offer.getJSONObject(1).getString("sdp"));

        // The line index is sent as a number under sdpMLineIndex, and the mid is sent under
        // sdpMid.
        JSONObject candidate = message(RequestParameterInfo.getRequestPeerCandidate(1, "video", "candidate:1 1 udp")).getJSONObject(1);
        assertEquals(1, candidate.getInt("sdpMLineIndex"));
        assertEquals("video", candidate.getString("sdpMid"));

        // The message is built as real JSON, so quotes in the chat text survive a parse back to
        // the same string.
        JSONArray chat = message(RequestParameterInfo.getRequestMessage("hi \"there\"", "sticker_003"));
        assertEquals("message", chat.getJSONObject(0).getString("peer"));
        assertEquals("hi \"there\"", chat.getJSONObject(1).getString("chat"));
        assertEquals("sticker_003", chat.getJSONObject(1).getString("sticker"));

        // The pen stroke is JSON text inside the body, parsed a second time on receipt.
        JSONObject pen = new JSONObject("{\"cmd\":\"drawstart\",\"diameter\":4,\"line\":[{\"x\":3,\"y\":5}]}");
        JSONObject body = message(RequestParameterInfo.getRequestPenDrawMessage(pen)).getJSONObject(1);
        // A pen message carries no chat field.
        assertFalse(body.has("chat"));
        JSONObject received = new JSONObject(body.getString("pen"));
        assertEquals("drawstart", received.getString("cmd"));
        assertEquals(5, received.getJSONArray("line").getJSONObject(0).getInt("y"));

        // Switching video is a body field with the value on or off. bye names itself in the peer
        // field of the header.
        assertEquals("on", message(RequestParameterInfo.getRequestCallVideo("on")).getJSONObject(1).getString("video"));
        assertEquals("bye", message(RequestParameterInfo.getRequestCallBye()).getJSONObject(0).getString("peer"));
    }
}
