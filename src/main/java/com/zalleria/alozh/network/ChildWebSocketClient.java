/*
 * Runs the signalling side of a call over one WebSocket connection. It sends a login when the
 * socket opens and turns each incoming JSON array of header and optional body into calls on a
 * SignalingEvents listener, UIRefreshManager or MainActivity. It chooses the handler by the first
 * key the header carries: response, request, peer or notify. Partner data from "discovered" and
 * "connected" messages goes into one shared EncounteredInfo, which the getters at the end read.
 * Outgoing requests are built by RequestParameterInfo and sent only while the socket is open and a
 * successful login has set loggedIn, which onClose clears again.
 */
package com.zalleria.alozh.network;

import android.graphics.Color;
import android.graphics.Point;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.model.DrawingPathInfo;
import com.zalleria.alozh.model.DrawingPointInfo;
import com.zalleria.alozh.model.EncounteredInfo;
import com.zalleria.alozh.model.EncounteredStunInfo;
import com.zalleria.alozh.model.EncounteredTurnInfo;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * The WebSocketClient base class calls onOpen, onMessage, onClose and onError. The send methods
 * below can be called from other threads, and both sides read and write the same fields without
 * any locking.
 */
public class ChildWebSocketClient extends WebSocketClient {
    private static final String TAG = "AloWebsocket";

    /**
     * Set once by the constructor. The handlers below call onDiscovered, onChannelOpen,
     * onRemoteDescription and onRemoteIceCandidate on it.
     */
    private SignalingEvents signalingEvents;
    /**
     * Reset to zero on each open and on each login response; nothing else in this class changes
     * it.
     */
    private int loginAttempts = 0;

    /**
     * Set by sendDiscoverCancel and cleared by every "register" response. While it is true,
     * incoming "discovered" messages are dropped, so a partner found after the user cancelled is
     * not shown.
     */
    private boolean discoverCancelled = false;
    /**
     * Gate for every send method. It becomes true only after a login response with success true,
     * and onClose makes it false again, so after a reconnect nothing goes out until the next login
     * succeeds.
     */
    private boolean loggedIn = false;

    /**
     * Holds the current partner and call state. It stays null until handleDiscovered,
     * handleConnected, a successful target_call response or clearDiscoveredInfo creates it. Most
     * handlers reuse the same object through clear() rather than replacing it.
     */
    private EncounteredInfo discoveredInfo;

    /**
     * Callbacks raised from the socket's message thread. A listener that touches views must move
     * that work to the UI thread itself.
     */
    public interface SignalingEvents {
        void onDiscovered();
        void onChannelOpen();
        void onChannelClose();
        void onChannelError(String reason);
        void onRemoteDescription(SessionDescription sdp);
        void onRemoteIceCandidate(IceCandidate candidate);
    }

    /**
     * Only stores the listener; no connection is made until requestConnect is called.
     */
    public ChildWebSocketClient(URI serverUri, SignalingEvents eventListener) {
        super(serverUri);
        signalingEvents = eventListener;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        CustomLog.d(TAG, "ChildWebSocketClient Connected");

        // A new connection starts with a fresh count, whatever the earlier connection did.
        loginAttempts = 0;

        // When RequestParameterInfo returns null or an empty string, no login is sent, loggedIn
        // stays false and every send method below silently does nothing.
        String loginParam = RequestParameterInfo.getRequestLogin();
        if(loginParam != null && loginParam.length() > 0) {
            try {
                send(loginParam);
            }
            catch(NotYetConnectedException e) {
                e.printStackTrace();

                // Only debug builds retry: this thread sleeps for one second and sends once more.
                // A second failure is only printed, and in release builds the first failure leaves
                // the client connected but never logged in.
                if(CacheManager.ISDEBUG) {
                    try {
                        Thread.sleep(1000);
                        send(loginParam);
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Expects a message shaped like [header] or [header, body]. Text that is not a JSON array, or
     * whose first element is not an object, throws a JSONException, which the outer catch prints
     * before the whole message is dropped.
     */
    @Override
    public void onMessage(String message) {
        try {
            JSONArray json = new JSONArray(message.toString());
            if(json != null) {
                JSONObject header = json.getJSONObject(0);
                JSONObject body = null;
                // The keys are tested in the order response, request, peer, notify, so a header
                // that carries more than one key is handled only under the first of them. A header
                // with none of them is ignored.
                if (header.has("response")) {
                    String responseName = header.getString("response");

                    // The body is optional. Only index 1 is read and any further elements are
                    // ignored; each handler checks for a null body itself.
                    if (json.length() > 1) {
                        body = json.getJSONObject(1);
                    }

                    if (responseName.equals("login")) {
                        // 로그인 결과
                        loginAttempts = 0;
                        // After one successful login, any later login responses are ignored until
                        // onClose resets loggedIn.
                        if (!loggedIn) {
                            handleLoginResponse(header, body);
                        }
                    } else if (responseName.equals("keepalive")) {
                        handleKeepAlive(header, body);
                    } else if (responseName.equals("call")) {
                        handleCallResponse(header, body);

                    } else if(responseName.equals("register")) {
                        handleRegisterResponse(header, body);
                        // Cleared after handleRegisterResponse, whether or not the register
                        // succeeded, so "discovered" messages are handled again from the next one
                        // on.
                        discoverCancelled = false;

                    } else if (responseName.equals("cancel")) {

                        try {
                            if(header.has("header")) {
                                JSONArray fromInfoArray = header.getJSONArray("from");
                                String proxyType = "";
                                if(fromInfoArray != null && fromInfoArray.length() > 1)
                                    proxyType = fromInfoArray.getString(1);
                                if(proxyType != null && proxyType.length() != 0) {
                                    if (proxyType.equals("target_call")) {
                                        // do nothing
                                    } else if (proxyType.equals("discover_call")) {
                                        // do nothing
                                    }
                                }
                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseName.equals("answer")) {
                        handleCallAnswerResponse(header, body);

                    } else if (responseName.equals("discovered")) {
                        // Skipped while discoverCancelled is set; see the field.
                        if (discoverCancelled == false)
                            handleDiscovered(header, body);
                    } else if (responseName.equals("obsoleted")) {
                        handleObsoleted(header, body);

                    } else {
                        CustomLog.d(TAG, "onMessage etc response : " + responseName);
                    }
                } else if (header.has("request")) {
                    String requestName = header.getString("request");

                    if (json.length() > 1) {
                        body = json.getJSONObject(1);
                    }

                    // Only the first offer or answer per partner is applied. If discoveredInfo is
                    // null the SDP is applied and nothing is recorded. If the flag is false it is
                    // set to true and the SDP is applied. If the flag is already true the SDP is
                    // reported to analytics and dropped.
                    if (requestName.equals("sdp_offer") || requestName.equals("sdp_answer")) {
                        // 상대방에게서 받는 세션설명 offer or answer

                        if (discoveredInfo == null || !discoveredInfo.isReceiveOfferAnswer()) {
                            if (discoveredInfo != null)
                                discoveredInfo.setIsReceiveOfferAnswer(true);
                        } else {
                            if(MainActivity._instance != null) {
                                if (requestName.equals("sdp_offer")) {
                                    MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "bug_multiSDP", "multi_receive_sdpOffer");
                                }
                                else if (requestName.equals("sdp_answer")) {
                                    MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "bug_multiSDP", "multi_receive_sdpAnswer");
                                }
                            }
                            // Leaves onMessage at once, so a repeated description never reaches
                            // the peer connection.
                            return;
                        }
                        // Handles both offers and answers, because the SDP type is read from the
                        // body's "type" field and not from the request name.
                        handleSdpOffer(header, body);
                    } else if (requestName.equals("sdp_candidate")) {
                        handleRemoteCandidate(header, body);

                    } else if (requestName.equals("bye")) {
                    }
                } else if (header.has("peer")) {
                    String peerName = header.getString("peer");

                    if (json.length() > 1) {
                        body = json.getJSONObject(1);
                    }

                    if (peerName.equals("sdp_offer") || peerName.equals("sdp_answer")) {
                        // 상대방에게서 받는 세션설명 offer or answer
                        if(MainActivity._instance != null) {

                            // onMessage runs off the UI thread, so the debug toast is posted to
                            // it. The copy into a final local is needed because the anonymous
                            // Runnable can only capture final variables.
                            if (CacheManager.ISDEBUG) {
                                final String finalPeerName = peerName;
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(MainActivity._instance != null)
                                            CommonUtil.logAndToast(MainActivity._instance, "receive : " + finalPeerName);
                                    }
                                });
                            }

                            // Unlike the "request" path, there is no check for repeated
                            // descriptions here; the only condition is that MainActivity._instance
                            // is not null.
                            handlePeerDescription(header, body);
                        }
                    }
                    else if(peerName.equals("sdp_candidate")) {
                        handlePeerCandidate(header, body);
                    }
                    else if(peerName.equals("video")) {
                        handlePeerVideo(header, body);
                    }
                    else if (peerName.equals("bye")) {
                        // The header's "from" array carries the call id at index 2. An empty id
                        // returns from onMessage and ends handling of this message.
                        JSONArray fromInfoArray = header.getJSONArray("from");
                        if (fromInfoArray != null && fromInfoArray.length() > 2) {
                            String cid = fromInfoArray.getString(2);
                            if (cid == null || cid.length() == 0)
                                return;

                            // A bye refreshes the UI only when its call id matches the call in
                            // discoveredInfo. A bye that belongs to an older or other call is
                            // ignored.
                            if(discoveredInfo != null && cid.equals(discoveredInfo.getCId())) { // 전송한 경우에 대해서 처리한다.

                                UIRefreshManager.refreshCallBye();
                            }
                        }
                    }
                    else if(peerName.equals("message")) {
                        handlePeerMessage(header, body);
                    }
                }
                else if(header.has("notify")) {
                    String notifyName = header.getString("notify");

                    if (json.length() > 1) {
                        body = json.getJSONObject(1);
                    }

                    if(notifyName.equals("connected")) {
                        handleConnected(header, body);

                    } else if(notifyName.equals("rejected")) {
                        handleCallRejected(header, body);

                    } else if(notifyName.equals("video_start")) {

                        // Uses the same call-id match as the peer "bye" branch above: from[2] must
                        // equal the stored call id before the UI is told that video started.
                        JSONArray fromInfoArray = header.getJSONArray("from");
                        if (fromInfoArray != null && fromInfoArray.length() > 2) {
                            String cid = fromInfoArray.getString(2);
                            if (cid == null || cid.length() == 0)
                                return;

                            if (discoveredInfo != null && cid.equals(discoveredInfo.getCId())) {
                                UIRefreshManager.refreshVideoStart();
                            }
                        }
                    } else if (notifyName.equals("obsoleted")) {
                        // An "obsoleted" notify is handled exactly like an "obsoleted" response.
                        handleObsoleted(header, body);
                    }
                    else if(notifyName.equals("error")) {
                        // Any notify error is treated as the partner leaving; the body is not
                        // read.
                        UIRefreshManager.refreshPeerOut();

                    }
                }
            }
        }
        catch(JSONException e) {
            // Catches only JSON errors raised in this method itself, such as a missing "from"
            // array or a name key holding a non-string value. The handlers catch their own
            // exceptions.
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        CustomLog.d(TAG, "ChildWebSocketClient onClose code:" + code + " reason:" + reason + " remote:" + remote);
        // Only the login flag is reset. discoveredInfo and discoverCancelled survive the close,
        // and the next onOpen sends a fresh login.
        loggedIn = false;
    }

    @Override
    public void onError(Exception ex) {
        // Only logs. Nothing here changes loggedIn or discoveredInfo; those change when onClose
        // runs.
        CustomLog.d(TAG, "ChildWebSocketClient onError");
        ex.printStackTrace();
        CustomLog.d(TAG, "ChildWebSocketClient onError : " + ex.getMessage());
    }

    public void closeSocket() {

        // Calling close() is skipped when the socket is not open, so repeated calls are harmless.
        if(isOpen()) {
            close();
        }
    }

    /**
     * Connects on a new thread because connectBlocking waits for the handshake and must not block
     * the caller. When useDefaultSocket is false, a socket from a TLS factory built here is
     * installed first; when true, the library connects without a custom socket.
     */
    public void requestConnect(final boolean useDefaultSocket) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SSLContext sslContext = null;
                    if(useDefaultSocket == false) {
                        try {
                            sslContext = SSLContext.getInstance("TLS");
                            // Passing null key managers, trust managers and random source makes
                            // JSSE use the platform defaults for each.
                            sslContext.init(null, null, null);

                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        }
                        SSLSocketFactory factory = null;
                        // If the TLS context or its factory cannot be made, no connection attempt
                        // is made at all, and only a printed stack trace shows it.
                        if (sslContext != null) {
                            factory = sslContext.getSocketFactory();

                            if (factory != null) {
                                try {
                                    // createSocket() with no arguments returns an unconnected
                                    // socket, which the library connects itself. If setSocket
                                    // throws, the code below still calls connectBlocking.
                                    setSocket(factory.createSocket());
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    // The error text becomes a toast only in debug builds. It is
                                    // posted to the UI thread because this code runs on the
                                    // connect thread.
                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (CacheManager.ISDEBUG)
                                                CommonUtil.logAndToast(MainActivity._instance, "ChildWebSocketClient requestConnect IllegalStateException : " + e.getMessage());
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (CacheManager.ISDEBUG)
                                                CommonUtil.logAndToast(MainActivity._instance, "ChildWebSocketClient requestConnect IOException : " + e.getMessage());
                                        }
                                    });
                                }

                                try {
                                    // connectBlocking returns false when the handshake fails; that
                                    // result is only logged, and no retry happens here.
                                    boolean connectResultFlag = connectBlocking();
                                    CustomLog.d(TAG, "ChildWebSocketClient requestConnect result:" + connectResultFlag);
                                } catch (InterruptedException e) {
                                    CustomLog.d(TAG, "ChildWebSocketClient requestConnect InterruptedException");
                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (CacheManager.ISDEBUG)
                                                CommonUtil.logAndToast(MainActivity._instance, "ChildWebSocketClient requestConnect InterruptedException : " + e.getMessage());
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (CacheManager.ISDEBUG)
                                                CommonUtil.logAndToast(MainActivity._instance, "ChildWebSocketClient requestConnect Exception : " + e.getMessage());
                                        }
                                    });
                                }
                            }
                        }
                    }
                    else {

                        try {
                            // Same blocking connect as in the TLS branch, with the same logging
                            // and debug toasts.
                            boolean connectResultFlag = connectBlocking();
                            CustomLog.d(TAG, "ChildWebSocketClient requestConnect result:" + connectResultFlag);
                        } catch (InterruptedException e) {
                            CustomLog.d(TAG, "ChildWebSocketClient requestConnect InterruptedException");
                            MainActivity._instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (CacheManager.ISDEBUG)
                                        CommonUtil.logAndToast(MainActivity._instance, "ChildWebSocketClient requestConnect InterruptedException : " + e.getMessage());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            MainActivity._instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (CacheManager.ISDEBUG)
                                        CommonUtil.logAndToast(MainActivity._instance, "ChildWebSocketClient requestConnect Exception : " + e.getMessage());
                                }
                            });
                        }
                    }

                }
            }).start();
        }
        catch (OutOfMemoryError e) {
            // Thread creation itself can fail under memory pressure; the error is printed and no
            // connection is attempted.
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing unless the socket is open and logged in. It leaves discoveredInfo and
     * discoverCancelled unchanged.
     */
    public void sendEncounterCancel() {

        if(isOpen()) {
            if(loggedIn) {

                String param = RequestParameterInfo.getRequestEncounterCancel();
                if (param != null && param.length() > 0)
                    send(param);
            }
        }
    }

    public void sendDiscoverCancel() {
        // The flag is set before the connection checks, so even when offline, later "discovered"
        // messages are dropped until the next "register" response clears it.
        discoverCancelled = true;

        if(isOpen()) {
            if(loggedIn) {

                String param = RequestParameterInfo.getRequestDiscoverCancel();
                if (param != null && param.length() > 0)
                    send(param);
            }
        }
    }

    /**
     * Sends only when the socket is open and logged in, so an offer made before login is dropped
     * rather than queued.
     */
    public void sendOffer(String cid, String sdp) {
        if(isOpen() && loggedIn) {

            String param = RequestParameterInfo.getRequestOffer(cid, sdp);
            if(param!=null && param.length() > 0)
                send(param);
        }
    }

    public void sendAnswer(String cid, String sdp) {
        if(isOpen() && loggedIn) {

            String param = RequestParameterInfo.getRequestAnswer(cid, sdp);
            if(param!=null && param.length() > 0)
                send(param);
        }
    }

    /**
     * label, id and candidate are passed to RequestParameterInfo unchanged. Like the other
     * senders, this does nothing before login.
     */
    public void sendCandidate(int label, String id, String candidate) {
        if(isOpen() && loggedIn) {

            String param = RequestParameterInfo.getRequestCandidate(label, id, candidate);
            if(param!=null && param.length() > 0)
                send(param);
        }
    }

    public void sendBye() {

        if(isOpen() && loggedIn) {
            String byeParam = RequestParameterInfo.getRequestBye();
            if(byeParam != null && byeParam.length() > 0)
                send(byeParam);
        }

        // The partner state is cleared even when nothing could be sent, so getters return the
        // cleared values afterwards.
        if(discoveredInfo!=null)
            discoveredInfo.clear();
    }

    /**
     * The server's reply comes back as a "call" response from target_call, which
     * handleCallResponse uses to store the call id.
     */
    public void sendTargetCall(String userId, String nope, String callownerInfo) {
        try {

            if (isOpen() && loggedIn) {
                CustomLog.d(TAG, "ChildWebSocketClient sendTargetCall : " + userId);

                String requestParam = RequestParameterInfo.getRequestTargetCall(userId, nope, callownerInfo);
                if (requestParam != null && requestParam.length() > 0)
                    send(requestParam);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is a "call" response from discover_call, and a later "discovered" or "connected"
     * message fills discoveredInfo.
     */
    public void sendDiscoverCall() {
        // 로그인 여부 파악이 필요하다.
        try {
            if (isOpen() && loggedIn) {

                try {
                    String discoverCallParam = RequestParameterInfo.getRequestDiscoverCall();
                    if (discoverCallParam != null && discoverCallParam.length() > 0)
                        send(discoverCallParam);
                }
                catch(NotYetConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * discoveredInfo is cleared before sending and also when offline. The request itself uses only
     * the uid passed in, so clearing first does not change what is sent.
     */
    public void sendCallCancel(String uid) {

        try {
            if (isOpen() && loggedIn) {

                if (discoveredInfo != null)
                    discoveredInfo.clear();

                CustomLog.d(TAG, "sendCallCancel : " +  uid);

                String requestCallCancel = RequestParameterInfo.getRequestCallCancel(uid);
                if(requestCallCancel != null && requestCallCancel.length() > 0)
                    send(requestCallCancel);
            }
            else {
                if(discoveredInfo != null)
                    discoveredInfo.clear();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers an incoming call by uid. The server's reply arrives as an "answer" response, handled
     * by handleCallAnswerResponse.
     */
    public void sendCallAnswer(String uid) {

        try {
            if (isOpen() && loggedIn) {

                String requestCallAnswer = RequestParameterInfo.getRequestCallAnswer(uid);
                if(requestCallAnswer!=null && requestCallAnswer.length() > 0) {
                    send(requestCallAnswer);

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The debug toast is raised from whatever thread calls this method.
     */
    public void sendCallOffer(String cid, String sdp) {

        try {
            if (isOpen() && loggedIn) {
                if(CacheManager.ISDEBUG)
                    CommonUtil.logAndToast(MainActivity._instance, "sendOffer");

                String param = RequestParameterInfo.getRequestPeerOffer(cid, sdp);
                if(param!=null && param.length() > 0)
                    send(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overloads sendCallAnswer(String): this one sends an SDP answer for a call id, while the
     * single-argument version answers a call request.
     */
    public void sendCallAnswer(String cid, String sdp) {

        try {
            if (isOpen() && loggedIn) {

                if(CacheManager.ISDEBUG)
                    CommonUtil.logAndToast(MainActivity._instance, "sendAnswer");

                String param = RequestParameterInfo.getRequestPeerAnswer(cid, sdp);
                if(param!=null && param.length() > 0)
                    send(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends through the peer candidate request, in contrast to sendCandidate, which uses the plain
     * candidate request.
     */
    public void sendCallCandidate(int label, String id, String candidate) {
        try {
            if (isOpen() && loggedIn) {
                String requestParam = RequestParameterInfo.getRequestPeerCandidate(label, id, candidate);
                if(requestParam != null && requestParam.length() > 0)
                    send(requestParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiving side, handlePeerVideo, treats "on" as a video request and any other non-empty
     * value as withdrawing it.
     */
    public void sendPeerVideo(String video) {
        try {
            if (isOpen() && loggedIn) {
                String requestParam = RequestParameterInfo.getRequestCallVideo(video);
                if (requestParam != null && requestParam.length() > 0)
                    send(requestParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendPeerMessage(String from, String chat) {
        try {
            if (isOpen() && loggedIn) {

                String requestParam = RequestParameterInfo.getRequestMessage(from, chat);
                if (requestParam != null && requestParam.length() > 0)
                    send(requestParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON object is handed to RequestParameterInfo as is. On the receiving side,
     * handlePeerMessage reads the drawing command from the message's "pen" field.
     */
    public void sendPenPeerMessage(JSONObject jsonObject) {
        try {
            if (isOpen() && loggedIn) {

                String requestParam = RequestParameterInfo.getRequestPenDrawMessage(jsonObject);
                if (requestParam != null && requestParam.length() > 0)
                    send(requestParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As in sendCallCancel, the partner state is cleared whether or not the bye could be sent.
     */
    public void sendCallBye() {
        try {
            if (isOpen() && loggedIn) {
                String requestParam = RequestParameterInfo.getRequestCallBye();
                if (requestParam != null && requestParam.length() > 0)
                    send(requestParam);

                if (discoveredInfo != null)
                    discoveredInfo.clear();
            }
            else {
                if (discoveredInfo != null)
                    discoveredInfo.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleLoginResponse(JSONObject header, JSONObject body) {

        // A missing body, or a login response with no body element, leaves the client logged out.
        if(header == null || body == null)
            return;

        try {
            // getBoolean throws when "success" is missing or not a boolean. On failure the
            // server's "reason" is logged, and a missing reason only prints an exception.
            if(body.getBoolean("success")) {

                // loggedIn is set before the keep-alive and before onChannelOpen, because every
                // send method checks it. A listener that sends from inside onChannelOpen would
                // otherwise be dropped.
                loggedIn = true;

                String requestParam = RequestParameterInfo.getRequestKeepAlive();
                if(requestParam != null && requestParam.length() > 0)
                    send(requestParam);

                signalingEvents.onChannelOpen();
            }
            else {
                CustomLog.d(TAG, "Login fail reason : " + body.getString("reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleObsoleted(JSONObject header, JSONObject body) {

        if(header == null || body == null)
            return;

        try {
            // getString throws when "reason" is missing, so the obsoleted-login alert is then
            // never shown.
            CustomLog.d(TAG, "obsoleted reason : " + body.getString("reason"));

            // The alert is posted to MainActivity's handler so that it runs on the main thread
            // rather than on the socket thread.
            MainActivity._instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertManager.obsoletedLogin();
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only failures matter here: they are logged with their reason, and a failure with an empty
     * reason returns before logging. A successful register produces no action in this method.
     */
    private void handleRegisterResponse(JSONObject header, JSONObject body) {

        try {

            if (header != null && body != null) {

                if (body.getBoolean("success") == false) {
                    String reason = body.getString("reason");
                    if (reason == null || reason.length() == 0)
                        return;

                    if (reason.equals("not_enough_coins")) {

                    }

                    CustomLog.d(TAG, "EncounterRegister fail reason : " + reason);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleDiscovered(JSONObject header, JSONObject body) {

        if(header == null || body == null)
            return;

        try {

            // The same EncounteredInfo object is reused and cleared, so code that kept a reference
            // from getDiscoveredInfo sees the new partner's data.
            if (discoveredInfo == null) {
                discoveredInfo = new EncounteredInfo();
            }
            else {
               discoveredInfo.clear();
            }

            // Each STUN entry must have "urls". One bad entry throws and aborts the whole
            // discovery, and onDiscovered is then not called.
            if(body.has("stun")) {
                List<EncounteredStunInfo> stuns = new ArrayList<>();
                JSONArray stunArray = body.getJSONArray("stun");
                JSONObject stunJson;
                EncounteredStunInfo encounteredStunInfo;
                for (int i = 0; i < stunArray.length(); i++) {
                    stunJson = stunArray.getJSONObject(i);
                    encounteredStunInfo = new EncounteredStunInfo(stunJson.getString("urls"));
                    stuns.add(encounteredStunInfo);
                }
                discoveredInfo.setStun(stuns);
            }

            // Each TURN entry needs "urls", "username" and "credential"; if any is missing,
            // parsing stops just as for STUN.
            if(body.has("turn")) {
                List<EncounteredTurnInfo> turns = new ArrayList<>();
                JSONArray turnArray = body.getJSONArray("turn");
                JSONObject turnJson;
                EncounteredTurnInfo encounteredTurnInfo;
                for (int i = 0; i < turnArray.length(); i++) {
                    turnJson = turnArray.getJSONObject(i);

                    encounteredTurnInfo = new EncounteredTurnInfo(turnJson.getString("urls"),
                            turnJson.getString("username"),
                            turnJson.getString("credential"));

                    turns.add(encounteredTurnInfo);
                }
                discoveredInfo.setTurn(turns);
            }

            // Region strings are stored in arrival order; getRegion later joins them with ". ".
            if(body.has("region")) {
                List<String> regions = new ArrayList<>();
                JSONArray regionArray = body.getJSONArray("region");
                for(int i=0; i<regionArray.length(); i++) {
                    String region = regionArray.getString(i);
                    regions.add(region);
                }
                discoveredInfo.setRegion(regions);
            }

            if(body.has("shared_interest")) {
                List<String> shareInterests = new ArrayList<>();
                JSONArray shareInterestArray = body.getJSONArray("shared_interest");
                for(int i=0; i<shareInterestArray.length(); i++) {
                    String shareInterest = shareInterestArray.getString(i);
                    shareInterests.add(shareInterest);
                }
                discoveredInfo.setShared_interest(shareInterests);
            }

            // uid, name_display and offer are required. A missing one throws after the STUN, TURN
            // and region lists have already been stored, which leaves discoveredInfo partly filled
            // with no onDiscovered.
            discoveredInfo.setUid(body.getString("uid"));
            discoveredInfo.setDisplay_name(body.getString("name_display"));
            discoveredInfo.setOffer(body.getBoolean("offer"));

            if(body.has("email")) {
                discoveredInfo.setEmail(body.getString("email"));
            }

            if(body.has("whatsup")) {
                discoveredInfo.setWhatsup(body.getString("whatsup"));
            }

            if(body.has("gender")) {
                discoveredInfo.setGender(body.getString("gender"));
            }

            // The optional counters and flags keep whatever values clear() left when the body
            // omits them.
            if(body.has("likepoint"))
                discoveredInfo.setLikePoint(body.getInt("likepoint"));

            if(body.has("dislikepoint"))
                discoveredInfo.setDisLikePoint(body.getInt("dislikepoint"));

            if(body.has("isScreenShotAllow"))
                discoveredInfo.setScreenShotAllow(body.getBoolean("isScreenShotAllow"));

            if(body.has("isShareProfileImage"))
                discoveredInfo.setShareProfileImage(body.getBoolean("isShareProfileImage"));


            if (discoveredInfo != null) {
                // The discovery is recorded in history before the listener is told, so the
                // listener can rely on the history entry.
                MainActivity._instance.addHistoryUserDiscovered();

                signalingEvents.onDiscovered();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSdpOffer(JSONObject header, JSONObject body) {

        if(header == null || body == null)
            return;

        try {
            // fromCanonicalForm expects the lower-case SDP type, such as "offer" or "answer". The
            // SDP text goes through preferISAC before it reaches the listener.
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.fromCanonicalForm(body.getString("type")),
                    preferISAC(body.getString("sdp")));

            signalingEvents.onRemoteDescription(sdp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleRemoteCandidate(JSONObject header, JSONObject body) {

        if(header == null || body == null)
            return;

        try {

            // The IceCandidate constructor takes sdpMid, sdpMLineIndex and the candidate line, in
            // that order. A missing field throws before the listener is called.
            IceCandidate candidate = new IceCandidate(body.getString("sdpMid"), body.getInt("sdpMLineIndex"), body.getString("candidate"));
            if(candidate!=null)
                signalingEvents.onRemoteIceCandidate(candidate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleKeepAlive(JSONObject header, JSONObject body) {

        if(header == null || body == null)
            return;

        try {
            // A keep-alive response is only logged, and it needs a "message" field.
            CustomLog.d(TAG, "KeepAlive reason : " + body.getString("message"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleCallResponse(JSONObject header, JSONObject body) {

        try {

            if (header != null) {
                // The header's "from" array names the request kind at index 1. Responses with no
                // kind, or with a kind other than target_call or discover_call, are ignored.
                JSONArray fromInfoArray = header.getJSONArray("from");
                String proxyType = "";
                if (fromInfoArray != null && fromInfoArray.length() > 1)
                    proxyType = fromInfoArray.getString(1);
                if (proxyType == null || proxyType.length() == 0)
                    return;

                if (proxyType.equals("target_call") || proxyType.equals("discover_call")) {

                    if (body == null)
                        return;

                    // optBoolean returns false for a missing or non-boolean value, so such a body
                    // takes the failure branch and must then carry "reason".
                    if (body.has("success")) {
                        if (body.optBoolean("success")) {
                            CustomLog.d(TAG, "parserCalll success");

                            if (proxyType.equals("target_call")) {// 커맨드의 형태가 target_call이여야 한다.

                                // target_call을 성공하였을때 cid를 기억한다.

                                String cid = "";
                                String type = "", uid = "", nope = "";

                                // A successful target call stores its call id and creates
                                // discoveredInfo when needed. Later peer messages are matched
                                // against this id.
                                if(body.has("cid")) {

                                    if(discoveredInfo == null)
                                        discoveredInfo = new EncounteredInfo();
                                    cid = body.getString("cid");
                                    discoveredInfo.setCId(cid);
                                }

                                if(body.has("type")) {
                                    type = body.getString("type");
                                }

                                if(body.has("uid")) {
                                    uid = body.getString("uid");
                                }

                                if(body.has("code")) {
                                    nope = body.getString("code");
                                }

                                // Only the "friend" and "history" types with a non-empty uid are
                                // written to history through MainActivity.
                                if(type.length() > 0) {
                                    if (type.equals("friend")) {
                                        if(uid.length() > 0)
                                            MainActivity._instance.addHistoryUserRequestTargetCall(type, uid);
                                    } else if (type.equals("history")) {
                                        if(uid.length() > 0)
                                            MainActivity._instance.addHistoryUserRequestTargetCall(type, uid);
                                    }
                                    else if (type.equals("direct")) {
                                        if(nope.length() > 0) {
                                        }
                                    }
                                }
                            } else if(proxyType.equals("discover_call")) {
                                MainActivity._instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomLog.d("aloDiscover", "discover_call register!");
                                    }
                                });
                            }
                        } else {
                            String reason = body.getString("reason");
                            if (reason == null || reason.length() == 0)
                                return;

                            int balance = -1;
                            int cost = -1;
                            int lack = -1;
                            // For "not_enough_star" the body must carry an int under that key, or
                            // the call throws and no failure is reported. balance, cost and lack
                            // stay -1 unless "details" is present.
                            if (reason.equals("not_enough_star")) {

                                int notEnoughStar = body.getInt("not_enough_star");

                                if(body.has("details")) {

                                    JSONObject detail = body.getJSONObject("details");
                                    balance = detail.getInt("balance");
                                    cost = detail.getInt("cost");
                                    lack = detail.getInt("lack");
                                }
                            }

                            // For example, reason "not_enough_star" with details {balance: 3,
                            // cost: 5, lack: 2} reaches the UI as (proxyType, reason, 3, 5, 2);
                            // any other reason arrives with -1, -1, -1.
                            UIRefreshManager.refreshCallFail(proxyType, reason, balance, cost, lack);

                            CustomLog.d(TAG, "parserCalll fail reason : " + reason);
                        }
                    }
                    else {
                        // A response with no "success" key counts as a failed registration only
                        // for discover_call, and the UI then treats the partner as gone.
                        if(proxyType.equals("discover_call")) {
                            CustomLog.d("aloDiscover", "discover_call not register!");
                            UIRefreshManager.refreshPeerOut();
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCallAnswerResponse(JSONObject header, JSONObject body) {

        try {

            if (header != null) {
                JSONArray fromInfoArray = header.getJSONArray("from");
                String proxyType = "";
                if (fromInfoArray != null && fromInfoArray.length() > 1)
                    proxyType = fromInfoArray.getString(1);
                if (proxyType == null || proxyType.length() == 0)
                    return;

                // Only replies to target_call are handled; answers to any other kind are ignored.
                if (proxyType.equals("target_call")) {

                    if(body == null)
                        return;

                    // Unlike handleCallResponse, getBoolean throws when "success" is missing, and
                    // the exception is only printed.
                    if (body.getBoolean("success")) {
                        CustomLog.d(TAG, "parserCalllAnswer success");

                        if(body.has("cid")) {
                            String cid = body.getString("cid");
                            discoveredInfo.setCId(cid);
                        }

                    }
                    else {
                        CustomLog.d(TAG, "parserCalllAnswer fail");

                        String reason = null;
                        if (body.has("reason")) {
                            reason = body.getString("reason");
                        }

                        String cid = "";
                        if (body.has("cid"))
                            cid = body.getString("cid");

                        int balance = -1;
                        int cost = -1;
                        int lack = -1;
                        int notEnoughStar = -1;
                        // Comparing from the literal keeps a missing reason (null) from throwing.
                        // notEnoughStar stays -1 unless the reason matches, and that int is then
                        // required.
                        if ("not_enough_star".equals(reason)) {
                            notEnoughStar = body.getInt("not_enough_star");
                            JSONObject detailObject = null;
                            if (body.has("details")) {
                                detailObject = body.getJSONObject("details");
                                balance = detailObject.getInt("balance");
                                cost = detailObject.getInt("cost");
                                lack = detailObject.getInt("lack");
                            }
                        }

                        // Only the reason and the star count go to the UI; the balance, cost, lack
                        // and cid read above are not passed on.
                        UIRefreshManager.refreshCallAnswerFail(reason, notEnoughStar);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleConnected(JSONObject header, JSONObject body) {

        if(header == null)
            return;

        // The partner state is reset before the header is checked, so even a "connected" notify
        // that is rejected below clears the previous partner.
        if(discoveredInfo == null)
            discoveredInfo = new EncounteredInfo();
        else
            discoveredInfo.clear();

        try {

            // If "from" is missing, the JSONException is printed and parsing still goes on with
            // the body, with no proxy type stored.
            JSONArray fromInfoArray = header.getJSONArray("from");
            String proxyType = "";
            if(fromInfoArray != null && fromInfoArray.length() > 1)
                proxyType = fromInfoArray.getString(1);
            if(proxyType != null && proxyType.length() != 0) {

                if (proxyType.equals("target_call") || proxyType.equals("discover_call")) {
                    discoveredInfo.setProxyType(proxyType);
                } else {
                    return;
                }
            }
            else
                return;
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
        if(body == null)
            return;

        try{
            if(body.has("cid"))
                discoveredInfo.setCId(body.getString("cid"));

            // partner_info, with its uid and name_display, is required; without it the whole
            // notify is abandoned after the cid has been stored.
            JSONObject partnerInfo = body.getJSONObject("partner_info");
            if(partnerInfo!=null) {
                discoveredInfo.setUid(partnerInfo.getString("uid"));
                discoveredInfo.setDisplay_name(partnerInfo.getString("name_display"));

                if(partnerInfo.has("gender")) {
                    discoveredInfo.setGender(partnerInfo.getString("gender"));
                }
                if(partnerInfo.has("whatsup"))
                    discoveredInfo.setWhatsup(partnerInfo.getString("whatsup"));
                if(partnerInfo.has("like")) {
                    discoveredInfo.setLikePoint(partnerInfo.getInt("like"));
                }
                if(partnerInfo.has("dislike")) {
                    discoveredInfo.setDisLikePoint(partnerInfo.getInt("dislike"));
                }

                // When "property" is present, locale, country_code, country_name and city_name are
                // all required. Region is rebuilt as [city, country] with empty values left out;
                // for example, an empty city and country "France" give ["France"].
                if(partnerInfo.has("property")) {
                    JSONObject property = partnerInfo.getJSONObject("property");
                    discoveredInfo.setLocale(property.getString("locale"));
                    discoveredInfo.setCountryCode(property.getString("country_code"));
                    discoveredInfo.setCountryName(property.getString("country_name"));
                    discoveredInfo.setCityName(property.getString("city_name"));
                    if(property.has("timezone"))
                        discoveredInfo.setTimeZone(property.getString("timezone"));

                    List<String> regions = new ArrayList<>();
                    if(discoveredInfo.getCityName() != null && discoveredInfo.getCityName().length() > 0)
                        regions.add(discoveredInfo.getCityName());
                    if(discoveredInfo.getCountryName() != null && discoveredInfo.getCountryName().length() > 0)
                        regions.add(discoveredInfo.getCountryName());

                    discoveredInfo.setRegion(regions);
                }

                if(partnerInfo.has("setting")) {
                    JSONObject setting = partnerInfo.getJSONObject("setting");
                    // Only the exact value "on" allows screenshots; any other value, including an
                    // empty string, disallows them.
                    String allow_screenshot = setting.getString("allow_screenshot");
                    if(allow_screenshot != null && allow_screenshot.length() > 0) {
                        if(allow_screenshot.equals("on"))
                            discoveredInfo.setScreenShotAllow(true);
                        else
                            discoveredInfo.setScreenShotAllow(false);
                    }
                    else
                        discoveredInfo.setScreenShotAllow(false);
                }
            }

            if(body.has("shared_interest")) {
                List<String> shareInterests = new ArrayList<>();
                JSONArray shareInterestArray = body.getJSONArray("shared_interest");
                for(int i=0; i<shareInterestArray.length(); i++) {
                    String shareInterest = shareInterestArray.getString(i);
                    shareInterests.add(shareInterest);
                }
                discoveredInfo.setShared_interest(shareInterests);
            }

            if(body.has("star")) {
                // The star balance is stored in CommonUtil's shared field before the UI is told to
                // redraw it.
                CommonUtil.star = body.getInt("star");
                UIRefreshManager.refreshStar();
            }

            if(body.has("stun")) {
                List<EncounteredStunInfo> stuns = new ArrayList<>();
                JSONArray stunArray = body.getJSONArray("stun");
                JSONObject stunJson;
                EncounteredStunInfo encounteredStunInfo;
                for (int i = 0; i < stunArray.length(); i++) {
                    stunJson = stunArray.getJSONObject(i);
                    encounteredStunInfo = new EncounteredStunInfo(stunJson.getString("urls"));
                    stuns.add(encounteredStunInfo);
                }
                discoveredInfo.setStun(stuns);
            }

            if(body.has("turn")) {
                List<EncounteredTurnInfo> turns = new ArrayList<>();
                JSONArray turnArray = body.getJSONArray("turn");
                JSONObject turnJson;
                EncounteredTurnInfo encounteredTurnInfo;
                for (int i = 0; i < turnArray.length(); i++) {
                    turnJson = turnArray.getJSONObject(i);

                    encounteredTurnInfo = new EncounteredTurnInfo(turnJson.getString("urls"),
                            turnJson.getString("username"),
                            turnJson.getString("credential"));

                    turns.add(encounteredTurnInfo);
                }
                discoveredInfo.setTurn(turns);
            }
            // offer and start are required; when either is missing, onDiscovered is not called
            // even though the fields above were already set.
            discoveredInfo.setOffer(body.getBoolean("offer"));
            discoveredInfo.setStart(body.getString("start"));

            if (discoveredInfo != null) {
                MainActivity._instance.addHistoryUserDiscovered();

                // Each connection gets a fresh local session id: a random UUID with its hyphens
                // removed, leaving 32 hex characters.
                String peerSessionId = UUID.randomUUID().toString().replace("-", "");
                discoveredInfo.setSessionId(peerSessionId);

                CustomLog.d(TAG, "parserConnected success");
                signalingEvents.onDiscovered();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCallRejected(JSONObject header, JSONObject body) {

        if(header == null)
            return;

        try{
            CustomLog.d(TAG, "parserCallRejected headr:" + header.toString() + "  body:" + body.toString());

            JSONArray fromInfoArray = header.getJSONArray("from");
            String proxyType = "";
            if(fromInfoArray != null && fromInfoArray.length() > 1)
                proxyType = fromInfoArray.getString(1);
            if(proxyType != null && proxyType.length() != 0) {

                // Only rejections of a target call reach the UI; any other kind returns.
                if (proxyType.equals("target_call")) {// 커맨드의 형태가 target_call이여야 한다.

                } else {
                    return;
                }
            }
            else
                return;

            if(body == null)
                return;

            // The body's "cid" is required, and the UI gets it along with the proxy type.
            UIRefreshManager.refreshCallRejected(proxyType, body.getString("cid"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as handleSdpOffer for descriptions that arrive under the "peer" header.
     */
    private void handlePeerDescription(JSONObject header, JSONObject body) {

        if(header == null || body == null)
            return;

        try {
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(body.getString("type")),
                    preferISAC(body.getString("sdp")));

            signalingEvents.onRemoteDescription(sdp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as handleRemoteCandidate for candidates that arrive under the "peer" header.
     */
    private void handlePeerCandidate(JSONObject header, JSONObject body) {

        if(header == null || body == null)
            return;

        try {

            IceCandidate candidate = new IceCandidate(body.getString("sdpMid"), body.getInt("sdpMLineIndex"), body.getString("candidate"));
            if(candidate != null)
                signalingEvents.onRemoteIceCandidate(candidate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlePeerVideo(JSONObject header, JSONObject body) {

        try {

            if (header != null) {
                JSONArray fromInfoArray = header.getJSONArray("from");
                if (fromInfoArray != null && fromInfoArray.length() > 2) {
                    String cid = fromInfoArray.getString(2);
                    if (cid == null || cid.length() == 0)
                        return;

                    // Video changes are accepted only from the current call, identified by from[2]
                    // matching the stored call id.
                    if (cid.equals(discoveredInfo.getCId())) { // 전송한 경우에 대해서 처리한다.

                        if(body == null)
                            return;

                        CustomLog.d(TAG, "parserPeerVideo receive");
                        String video =  body.getString("video");
                        if(video != null && video.length() > 0) {
                            if (video.equals("on")) {

                                // The request animation starts only when this side has not already
                                // sent its own video request.
                                if(discoveredInfo != null) {
                                    if(discoveredInfo.isSendVideoCall() == false)
                                        UIRefreshManager.refreshVideoCallRequestAnimation(true);
                                }

                                if(MainActivity._instance != null) {
                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The partner's display name is put into the localised
                                            // photo_video string. The toast runs on the UI thread
                                            // because this handler runs on the socket thread.
                                            String format = String.format(Locale.US, CommonUtil.getString(R.string.photo_video), discoveredInfo.getDisplay_name());
                                            ToastManager.ToastType1(MainActivity._instance, -1, format);
                                        }
                                    });
                                }
                            }
                            else {

                                // Any value other than "on" stops the request animation; an empty
                                // value changes nothing.
                                UIRefreshManager.refreshVideoCallRequestAnimation(false);
                            }

                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePeerMessage(JSONObject header, JSONObject body) {

        CustomLog.d("alopen", "parserPeerMessage");

        if(header == null)
            return;

        try{

            // Like handlePeerVideo, messages count only when from[2] matches the current call id.
            JSONArray fromInfoArray = header.getJSONArray("from");
            if (fromInfoArray != null && fromInfoArray.length() > 2) {
                String cid = fromInfoArray.getString(2);
                if(cid == null || cid.length() == 0)
                    return;

                if(cid.equals(discoveredInfo.getCId())) { // 전송한 경우에 대해서 처리한다.

                    if(body == null)
                        return;

                    CustomLog.d(TAG, "parserPeerMessage receive");

                    // type: chat
                    // type: sticker
                    String chat = "";
                    String sticker = "";
                    if(body.has("chat")) {
                        chat = body.getString("chat");
                    }
                    if(body.has("sticker")) {
                        sticker = body.getString("sticker");
                    }
                    // Chat text or a sticker takes priority; the pen payload is looked at only
                    // when both are empty or missing.
                    if((chat != null && chat.length() != 0) || (sticker != null && sticker.length() != 0)) {
                        UIRefreshManager.refreshPeerMessage(chat, sticker);
                    }
                    else {

                        if(body.has("pen")) {

                            // The pen command arrives as a JSON object encoded inside a string
                            // field, so it is parsed a second time here.
                            JSONObject jsonObject = new JSONObject(body.getString("pen"));
                            String cmd = jsonObject.getString("cmd");
                            if(cmd != null && cmd.length() != 0) {

                                if (cmd.equals("drawstart")) {

                                    CustomLog.d("alopen", "parserPeerMessage drawstart");
                                    if(jsonObject.has("line")) {
                                        // A stroke starts a new DrawingPathInfo only when "line"
                                        // is present, and that needs board width and height,
                                        // colour a, r, g, b and diameter. Color.argb packs a=255,
                                        // r=0, g=0, b=255 into 0xFF0000FF.
                                        JSONObject board = jsonObject.getJSONObject("board");
                                        JSONObject colors = jsonObject.getJSONObject("color");
                                        discoveredInfo.setDrawingPathInfo(new DrawingPathInfo(board.getInt("width"),
                                                board.getInt("height"),
                                                Color.argb(colors.getInt("a"), colors.getInt("r"), colors.getInt("g"), colors.getInt("b")),
                                                jsonObject.getInt("diameter"),
                                                0L));

                                        JSONArray lines = jsonObject.getJSONArray("line");
                                        if(lines != null) {
                                            // Only the first point of a drawstart is used, as a
                                            // move-to; an empty "line" array throws and starts no
                                            // stroke.
                                            int x = lines.getJSONObject(0).getInt("x");
                                            int y = lines.getJSONObject(0).getInt("y");


                                            discoveredInfo.getDrawingPathInfo().getPoints().add(new DrawingPointInfo(new Point(x, y), DrawingPointInfo.TypeDrawingOperator.DrawingOperatorMoveTo));
                                        }
                                    }
                                }
                                else if (cmd.equals("drawmiddle")) {

                                    // Middle and end segments are appended only to a stroke that a
                                    // drawstart has created, and the points are added in the order
                                    // they arrive.
                                    if(discoveredInfo.getDrawingPathInfo() != null) {

                                        if(jsonObject.has("line")) {
                                            JSONArray lines = jsonObject.getJSONArray("line");
                                            if (lines != null) {
                                                for (int i = 0; i < lines.length(); i++) {
                                                    int x = lines.getJSONObject(i).getInt("x");
                                                    int y = lines.getJSONObject(i).getInt("y");


                                                    discoveredInfo.getDrawingPathInfo().getPoints().add(new DrawingPointInfo(new Point(x, y), DrawingPointInfo.TypeDrawingOperator.DrawingOperatorLineTo));
                                                }
                                                CustomLog.d("alopen", "parserPeerMessage drawmiddle end");
                                            }
                                        }
                                    }
                                }
                                else if(cmd.equals("drawend")) {

                                    if(discoveredInfo.getDrawingPathInfo() != null) {
                                        if(jsonObject.has("line")) {
                                            JSONArray lines = jsonObject.getJSONArray("line");
                                            if (lines != null) {
                                                // The end of a stroke adds its first point as a
                                                // line-to and then hands the finished path to the
                                                // UI.
                                                int x = lines.getJSONObject(0).getInt("x");
                                                int y = lines.getJSONObject(0).getInt("y");


                                                discoveredInfo.getDrawingPathInfo().getPoints().add(new DrawingPointInfo(new Point(x, y), DrawingPointInfo.TypeDrawingOperator.DrawingOperatorLineTo));

                                                CustomLog.d("alopen", "parserPeerMessage drawend end");

                                                UIRefreshManager.refreshPenReceive(discoveredInfo.getDrawingPathInfo());
                                            }
                                        }
                                    }

                                }
                                else if(cmd.equals("clear")) {

                                    // Clear and undo act on the remote drawing in the UI and leave
                                    // the stored path as it is.
                                    UIRefreshManager.refreshPenRemoteClear();

                                }
                                else if(cmd.equals("undo")) {

                                    UIRefreshManager.refreshPenRemoteUndo();
                                }
                                else if(cmd.equals("start")) {
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These accessors treat a missing partner as empty, returning false, 0, "" or null instead of
     * throwing. The setters do nothing until discoveredInfo exists.
     */
    public boolean isOffer() {
        if (discoveredInfo != null)
            return discoveredInfo.isOffer();
        else
            return false;
    }

    public int getLikePoint() {
        if (discoveredInfo == null)
            return 0;
        else
            return discoveredInfo.getLikePoint();
    }

    public int getDisLikePoint() {
        if (discoveredInfo == null)
            return 0;
        else
            return discoveredInfo.getDisLikePoint();
    }

    public boolean isSendVideoCall() {
        if (discoveredInfo == null)
            return false;
        else
            return discoveredInfo.isSendVideoCall();
    }

    public void setSendVideoCall(boolean flag) {
        if (discoveredInfo != null)
            discoveredInfo.setSendVideoCall(flag);
    }

    public String getDisplayname() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getDisplay_name();
    }

    public void setDisplayname(String displayName) {
        if (discoveredInfo != null)
            discoveredInfo.setDisplay_name(displayName);
    }

    public String getWhatsup() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getWhatsup();
    }

    /**
     * Joins the stored regions with ". "; for example, ["Paris", "France"] gives "Paris. France".
     * A missing partner or a missing list gives "".
     */
    public String getRegion() {

        if (discoveredInfo == null)
            return "";

        String region = "";
        if (discoveredInfo.getRegion() != null) {
            for (String loc : discoveredInfo.getRegion()) {
                if (!region.isEmpty()) {
                    region += ". ";
                }
                region += loc;
            }
        }
        return region;
    }

    public String getUid() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getUid();
    }
    public void setUid(String uid) {
        if (discoveredInfo != null)
            discoveredInfo.setUid(uid);
    }

    public String getGender() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getGender();
    }

    public void setGender(String gender) {
        if (discoveredInfo != null)
            discoveredInfo.setGender(gender);
    }

    public String getCId() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getCId();
    }

    public void setCId(String cid) {
        if (discoveredInfo != null)
            discoveredInfo.setCId(cid);
    }

    public String getLocale() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getLocale();
    }

    public void setLike(int like) {
        if (discoveredInfo != null)
            discoveredInfo.setLikePoint(like);
    }

    public void setDisLike(int disLike) {
        if (discoveredInfo != null)
            discoveredInfo.setDisLikePoint(disLike);
    }

    public String getStart() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getStart();
    }

    /**
     * Unlike the string getters, these return null when no partner is stored, so callers must
     * check for null before building ICE servers.
     */
    public List<EncounteredStunInfo> getStunInfo() {
        if (discoveredInfo == null)
            return null;
        else
            return discoveredInfo.getStun();
    }

    public List<EncounteredTurnInfo> getTurnInfo() {
        if (discoveredInfo == null)
            return null;
        else
            return discoveredInfo.getTurn();
    }

    public long getProfileDatetime() {
        if (discoveredInfo == null)
            return 0;
        else
            return discoveredInfo.getProfileDatetime();
    }

    public void setProfileDatetime(long datetime) {
        if (discoveredInfo != null)
            discoveredInfo.setProfileDatetime(datetime);
    }

    public String getTempProfileDatetime() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getTempProfileDatetime();
    }

    public void setTempProfileDatetime(String datetime) {
        if (discoveredInfo != null)
            discoveredInfo.setTempProfileDatetime(datetime);
    }

    /**
     * Joins the shared interests with ", "; for example, ["music", "art"] gives "music, art".
     */
    public String getShareInterest() {
        if (discoveredInfo == null)
            return "";

        String shareInterest = "";
        if (discoveredInfo.getShared_interest() != null && discoveredInfo.getShared_interest().size() != 0) {

            for (String item : discoveredInfo.getShared_interest()) {

                if(shareInterest.length() != 0)
                    shareInterest += ", ";

                shareInterest += item;
            }
        }
        return shareInterest;
    }

    public String getSessionId() {
        if (discoveredInfo == null)
            return "";
        else
            return discoveredInfo.getSessionId();
    }

    /**
     * Returns the live object, not a copy, so later handler calls that clear or refill it are seen
     * by the caller too.
     */
    public EncounteredInfo getDiscoveredInfo() {
        return discoveredInfo;
    }

    /**
     * Drops the partner entirely, so the getters go back to their null-partner defaults.
     */
    public void resetDiscoveredInfo() {
        if (discoveredInfo != null) {
            discoveredInfo.clear();
            discoveredInfo = null;
        }
    }

    /**
     * Keeps or creates an empty EncounteredInfo, so afterwards the setters above take effect and
     * the getters return that object's cleared values.
     */
    public void clearDiscoveredInfo() {
        if (discoveredInfo != null) {
            discoveredInfo.clear();
        } else {
            discoveredInfo = new EncounteredInfo();
        }
    }

    /**
     * Moves the ISAC/16000 payload type to the front of the first audio m-line's format list. For
     * example, "m=audio 9 RTP/SAVPF 111 103" together with "a=rtpmap:103 ISAC/16000" becomes
     * "m=audio 9 RTP/SAVPF 103 111". The SDP is returned unchanged when there is no audio line or
     * no ISAC/16000 rtpmap.
     */
    public static String preferISAC(String sdpDescription) {
        // split drops trailing empty strings, so the rebuilt text ends with exactly one CRLF even
        // when the input ended with several.
        String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String isac16kRtpMap = null;
        Pattern isac16kPattern =
                Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000[\r]?$");
        // The scan stops once both the first "m=audio " line and an ISAC/16000 rtpmap have been
        // found. The rtpmap may come before or after the m-line.
        for (int i = 0;
             (i < lines.length) && (mLineIndex == -1 || isac16kRtpMap == null);
             ++i) {
            if (lines[i].startsWith("m=audio ")) {
                mLineIndex = i;
                continue;
            }
            Matcher isac16kMatcher = isac16kPattern.matcher(lines[i]);
            if (isac16kMatcher.matches()) {
                isac16kRtpMap = isac16kMatcher.group(1);
                continue;
            }
        }
        if (mLineIndex == -1) {
            return sdpDescription;
        }
        if (isac16kRtpMap == null) {
            return sdpDescription;
        }
        // The first three fields (media, port and protocol) are copied as they are, and the ISAC
        // payload type goes right after them.
        String[] origMLineParts = lines[mLineIndex].split(" ");
        StringBuilder newMLine = new StringBuilder();
        int origPartIndex = 0;
        // Format is: m=<media> <port> <proto> <fmt> ...
        newMLine.append(origMLineParts[origPartIndex++]).append(" ");
        newMLine.append(origMLineParts[origPartIndex++]).append(" ");
        newMLine.append(origMLineParts[origPartIndex++]).append(" ");
        newMLine.append(isac16kRtpMap);
        // The remaining formats keep their order, and the ISAC type is skipped so that it does not
        // appear twice.
        for (; origPartIndex < origMLineParts.length; ++origPartIndex) {
            if (!origMLineParts[origPartIndex].equals(isac16kRtpMap)) {
                newMLine.append(" ").append(origMLineParts[origPartIndex]);
            }
        }
        lines[mLineIndex] = newMLine.toString();
        StringBuilder newSdpDescription = new StringBuilder();
        // Each line, the last one too, is written back with a CRLF ending.
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }
}
