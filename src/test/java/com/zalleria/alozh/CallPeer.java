package com.zalleria.alozh;

import com.zalleria.alozh.manager.CacheManager;


import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertTrue;

/**
 * The other side of a call: a second user of the stand-in server (a Peer), who speaks
 * the signalling protocol on a socket of its own. Like a peer's WebRTC stack it makes the offer when
 * the server says so, answers an offer, and sends a host candidate per media line: a UDP socket
 * that answers consent checks until the partner hangs up.
 */
public class CallPeer extends WebSocketClient {
    /** The user's REST side. */
    public final Peer account;
    public final String uid, name, credential;
    private final List<JSONArray> received = new ArrayList<>();
    private final Random random = new Random();
    public volatile String cid = "";
    private DatagramSocket media;
    private volatile int checks;

    private CallPeer(Peer account) throws Exception {
        super(new URI(CacheManager.TEMP_WEBSOCKETSERVER));
        this.account = account;
        credential = account.credential;
        uid = account.uid;
        name = account.name;
    }

    /** Signs a new user up (on the server's REST API) and signs the socket in. */
    public static CallPeer signUp(String name) throws Exception {
        CallPeer peer = new CallPeer(Peer.signUp(name));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, null, null);
        peer.setSocket(tls.getSocketFactory().createSocket());
        assertTrue(peer.connectBlocking());
        peer.send(new JSONObject().put("request", "login"), new JSONObject().put("login_credential", peer.credential));
        assertTrue(JobTest.waitFor(() -> peer.has("response", "login")));
        return peer;
    }

    public void send(JSONObject header, JSONObject body) {
        JSONArray message = new JSONArray().put(header);
        if (body != null)
            message.put(body);
        send(message.toString());
    }

    public void request(String name, String proxy, JSONObject body) throws JSONException {
        send(new JSONObject().put("request", name).put("proxy", proxy), body);
    }

    public void peer(String name, JSONObject body) throws JSONException {
        send(new JSONObject().put("peer", name), body);
    }

    /** Waits in the queue for a random partner, with no filters. */
    public void discover() throws JSONException {
        request("call", "discover_call", new JSONObject().put("start", "video"));
    }

    /** The last message of this kind ("response", "notify", "peer") and name, or null. */
    public synchronized JSONArray last(String kind, String name) {
        for (int i = received.size() - 1; i >= 0; i--)
            if (name.equals(received.get(i).optJSONObject(0).optString(kind)))
                return received.get(i);
        return null;
    }

    public boolean has(String kind, String name) {
        return last(kind, name) != null;
    }

    /** The body of the last such message. */
    public JSONObject body(String kind, String name) {
        JSONArray m = last(kind, name);
        return m == null ? null : m.optJSONObject(1);
    }

    public synchronized void forget() {
        received.clear();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String text) {
        try {
            JSONArray message = new JSONArray(text);
            synchronized (this) {
                received.add(message);
            }
            JSONObject header = message.getJSONObject(0);
            JSONObject body = message.optJSONObject(1);
            if ("connected".equals(header.optString("notify"))) {
                cid = body.getString("cid");
                openMedia();
                if (body.getBoolean("offer"))
                    describe("offer");
            } else if ("sdp_offer".equals(header.optString("peer"))) {
                describe("answer");
            } else if ("bye".equals(header.optString("peer"))) {
                closeMedia();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Ends the call as a user does: bye to the partner, and the media socket closes. */
    public void bye() throws JSONException {
        peer("bye", null);
        closeMedia();
    }

    /** Whether the partner's consent checks have reached the media socket and been answered a while. */
    public boolean mediaFlowing() {
        return checks >= 2;
    }

    private synchronized void openMedia() {
        closeMedia();
        checks = 0;
        try {
            final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            media = socket;
            new Thread(() -> {
                byte[] buffer = new byte[64];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        if (new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII).equals("consent-check")) {
                            checks++;
                            byte[] answer = "consent-answer".getBytes(StandardCharsets.US_ASCII);
                            socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    } catch (java.io.IOException e) {
                        // closed
                    }
                }
            }, "CallPeer media").start();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private synchronized void closeMedia() {
        if (media != null)
            media.close();
        media = null;
    }

    @Override
    public void close() {
        closeMedia();
        super.close();
    }

    /** Sends an SDP of the type, then a host candidate for each of its media lines. */
    private void describe(String type) throws JSONException {
        String ufrag = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        String pwd = Long.toString(random.nextLong() & Long.MAX_VALUE, 36) + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(random.nextInt(Integer.MAX_VALUE))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        String[] media = {"audio", "video"};
        for (String m : media) {
            sdp.append("m=").append(m).append(m.equals("audio") ? " 9 UDP/TLS/RTP/SAVPF 111 103\r\n" : " 9 UDP/TLS/RTP/SAVPF 100\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd)
                    .append("\r\na=mid:").append(m).append("\r\na=sendrecv\r\n")
                    .append(m.equals("audio") ? "a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n" : "a=rtpmap:100 VP8/90000\r\n");
        }
        peer(type.equals("offer") ? "sdp_offer" : "sdp_answer", new JSONObject().put("type", type).put("sdp", sdp.toString()));
        for (int i = 0; i < media.length; i++)
            peer("sdp_candidate", new JSONObject().put("sdpMid", media[i]).put("sdpMLineIndex", i)
                    .put("candidate", "candidate:" + random.nextInt(Integer.MAX_VALUE) + " 1 udp 2122260223 127.0.0.1 "
                            + mediaPort() + " typ host generation 0"));
    }

    private synchronized int mediaPort() {
        return media == null ? 9 : media.getLocalPort();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
