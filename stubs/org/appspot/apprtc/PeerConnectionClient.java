// Stand-in for the app's AppRTC PeerConnectionClient over the WebRTC stand-in: it runs the SDP and
// ICE exchange through the app's signalling but carries no media.
package org.appspot.apprtc;

import android.os.Handler;
import android.os.Looper;

import com.zalleria.alozh.model.EncounteredStunInfo;
import com.zalleria.alozh.model.EncounteredTurnInfo;

import org.webrtc.AloRtcVideoFrame;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The camera (VideoCapturerAndroid, reporting to the capture listener, the app's snapshot manager) runs from construction while
 * the activity is resumed; the local renderer draws its frames as the listener left them. createOffer/createAnswer hand an SDP of that type to onLocalDescription,
 * then one host candidate per media line to onIceCandidate. Once a remote description and a remote
 * candidate are set, ICE counts as connected (onIceConnected); disconnect() closes the peer
 * connection (onIceClosed). The host candidate is a UDP socket of the peer connection: it sends
 * consent checks to the remote candidate's address and answers the remote's; once the remote has
 * answered, answers missing for CONSENT_TIMEOUT_MS mean the remote is gone (onIceDisconnected).
 * Events arrive on the main thread.
 */
public class PeerConnectionClient {

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceConnected();

        void onIceDisconnected();

        void onIceClosed();

        void onPeerConnectionError(String description);
    }

    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    private static final int VIDEO_FPS = 30;
    private static final int CONSENT_INTERVAL_MS = 500;
    private static final int CONSENT_TIMEOUT_MS = 5000;
    private static final byte[] CHECK = "consent-check".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] ANSWER = "consent-answer".getBytes(StandardCharsets.US_ASCII);

    public boolean useFrontFacingCamera = true;

    private final PeerConnectionEvents events;
    private final int maxBitrate;
    private final VideoCapturerAndroid capturer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    // Counts peer connections; events of a closed one are dropped.
    private int connection;
    private boolean connectionOpen;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean remoteCandidate;
    private boolean iceConnected;
    private DatagramSocket iceSocket;
    private volatile SocketAddress remoteAddress;

    public PeerConnectionClient(VideoRenderer.Callbacks localRender, VideoRenderer.Callbacks remoteRender,
            PeerConnectionEvents events, int maxBitrate, VideoCapturerAndroid.VideoCaptureListener captureListener) {
        this.events = events;
        this.maxBitrate = maxBitrate;
        capturer = new VideoCapturerAndroid(useFrontFacingCamera, captureListener, new VideoCapturerAndroid.CapturerObserver() {
            @Override
            public void onFrameCaptured(AloRtcVideoFrame frame) {
                if (PeerConnectionClient.this.localRender != null) {
                    PeerConnectionClient.this.localRender.renderFrame(frame);
                }
            }
        });
        initReady(localRender, remoteRender);
    }

    /** Shows the camera on new renderers (the ready view's). */
    public void initReady(VideoRenderer.Callbacks localRender, VideoRenderer.Callbacks remoteRender) {
        this.localRender = localRender;
        this.remoteRender = remoteRender;
        startVideoSource();
    }

    /** Opens a new peer connection, in place of one still open. Host candidates need no STUN or TURN server. */
    public void createPeerConnection(List<EncounteredStunInfo> stunInfos, List<EncounteredTurnInfo> turnInfos, boolean isOffer) {
        connection++;
        connectionOpen = true;
        localDescription = null;
        remoteDescription = null;
        remoteCandidate = false;
        iceConnected = false;
        closeIceSocket();
        remoteAddress = null;
        try {
            iceSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            checkConsent(iceSocket, connection);
        } catch (IOException e) {
            reportError("createPeerConnection: " + e.getMessage());
        }
    }

    public boolean isLocalDescription() {
        return localDescription != null;
    }

    public void createOffer() {
        if (connectionOpen) {
            setLocalDescription(new SessionDescription(SessionDescription.Type.OFFER, sdp(new String[] {"audio", "video"})));
        }
    }

    public void createAnswer() {
        if (!connectionOpen) {
            return;
        }
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            reportError("createAnswer: no remote offer");
            return;
        }
        setLocalDescription(new SessionDescription(SessionDescription.Type.ANSWER, sdp(mediaOf(remoteDescription.description))));
    }

    public void setRemoteDescription(SessionDescription sdp) {
        if (!connectionOpen) {
            return;
        }
        if (sdp.description == null || mediaOf(sdp.description).length == 0) {
            reportError("setRemoteDescription: no media in the SDP");
            return;
        }
        remoteDescription = sdp;
        checkIceConnected();
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        if (connectionOpen && candidate.sdp != null && !candidate.sdp.isEmpty()) {
            // candidate:<foundation> <component> <transport> <priority> <address> <port> typ <type> ...
            String[] fields = candidate.sdp.split(" ");
            if (remoteAddress == null && fields.length > 5 && fields[2].equalsIgnoreCase("udp")) {
                remoteAddress = new InetSocketAddress(fields[4], Integer.parseInt(fields[5]));
            }
            remoteCandidate = true;
            checkIceConnected();
        }
    }

    public void startVideoSource() {
        capturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
    }

    public void stopVideoSource() {
        capturer.stopCapture();
    }

    public void switchCamera() {
        useFrontFacingCamera = !useFrontFacingCamera;
        capturer.switchCamera();
    }

    /** Closes the peer connection; the camera keeps running for the ready view. */
    public void disconnect() {
        if (!connectionOpen) {
            return;
        }
        connectionOpen = false;
        connection++;
        closeIceSocket();
        handler.post(new Runnable() {
            @Override
            public void run() {
                events.onIceClosed();
            }
        });
    }

    public void close() {
        disconnect();
        stopVideoSource();
    }

    private void closeIceSocket() {
        if (iceSocket != null) {
            iceSocket.close();
            iceSocket = null;
        }
    }

    /** Consent checks of one peer connection, on a thread of their own until its socket closes. */
    private void checkConsent(final DatagramSocket socket, final int current) throws IOException {
        socket.setSoTimeout(CONSENT_INTERVAL_MS);
        Thread checks = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[64];
                long answered = 0;
                long checked = 0;
                while (!socket.isClosed()) {
                    try {
                        long now = System.currentTimeMillis();
                        SocketAddress remote = remoteAddress;
                        if (remote != null && now - checked >= CONSENT_INTERVAL_MS) {
                            socket.send(new DatagramPacket(CHECK, CHECK.length, remote));
                            checked = now;
                        }
                        if (answered > 0 && now - answered > CONSENT_TIMEOUT_MS) {
                            post(current, new Runnable() {
                                @Override
                                public void run() {
                                    events.onIceDisconnected();
                                }
                            });
                            return;
                        }
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                        if (text.equals("consent-check")) {
                            socket.send(new DatagramPacket(ANSWER, ANSWER.length, packet.getSocketAddress()));
                        } else if (text.equals("consent-answer")) {
                            answered = System.currentTimeMillis();
                        }
                    } catch (SocketTimeoutException e) {
                        // no packet in this interval
                    } catch (IOException e) {
                        // the remote's port is gone or the socket closed; the next round tells
                    }
                }
            }
        }, "ConsentChecks");
        checks.setDaemon(true);
        checks.start();
    }

    private void setLocalDescription(final SessionDescription sdp) {
        localDescription = sdp;
        final String[] media = mediaOf(sdp.description);
        post(new Runnable() {
            @Override
            public void run() {
                events.onLocalDescription(sdp);
                for (int i = 0; i < media.length; i++) {
                    events.onIceCandidate(new IceCandidate(media[i], i, hostCandidate()));
                }
            }
        });
    }

    private void checkIceConnected() {
        if (!iceConnected && remoteDescription != null && remoteCandidate) {
            iceConnected = true;
            post(new Runnable() {
                @Override
                public void run() {
                    events.onIceConnected();
                }
            });
        }
    }

    private void reportError(final String description) {
        post(new Runnable() {
            @Override
            public void run() {
                events.onPeerConnectionError(description);
            }
        });
    }

    /** Posts an event of the current peer connection; it is dropped if that connection is gone by then. */
    private void post(final Runnable event) {
        post(connection, event);
    }

    private void post(final int current, final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current == connection) {
                    event.run();
                }
            }
        });
    }

    /** The media of an SDP's m= lines, in order. */
    private static String[] mediaOf(String description) {
        List<String> media = new ArrayList<String>();
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int end = line.indexOf(' ');
                media.add(line.substring(2, end < 0 ? line.length() : end));
            }
        }
        return media.toArray(new String[0]);
    }

    private String sdp(String[] media) {
        String ufrag = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        String pwd = Long.toString(random.nextLong() & Long.MAX_VALUE, 36) + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        StringBuilder sdp = new StringBuilder("v=0\r\n")
                .append("o=- ").append(random.nextLong() & Long.MAX_VALUE).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\nt=0 0\r\n");
        for (String m : media) {
            String payloads = m.equals("audio") ? "111 103" : m.equals("video") ? "100" : "0";
            sdp.append("m=").append(m).append(" 9 UDP/TLS/RTP/SAVPF ").append(payloads).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n");
            if (m.equals("video") && maxBitrate > 0) {
                sdp.append("b=AS:").append(maxBitrate).append("\r\n");
            }
            sdp.append("a=ice-ufrag:").append(ufrag).append("\r\n")
                    .append("a=ice-pwd:").append(pwd).append("\r\n")
                    .append("a=mid:").append(m).append("\r\n")
                    .append("a=sendrecv\r\n");
            if (m.equals("audio")) {
                sdp.append("a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n");
            } else if (m.equals("video")) {
                sdp.append("a=rtpmap:100 VP8/90000\r\n");
            }
        }
        return sdp.toString();
    }

    /** The host candidate of the ICE socket: type preference 126, local preference 65535, component 1. */
    private String hostCandidate() {
        long priority = (126L << 24) + (65535L << 8) + (256 - 1);
        int port = iceSocket != null ? iceSocket.getLocalPort() : 9;
        return "candidate:" + random.nextInt(Integer.MAX_VALUE) + " 1 udp " + priority + " 127.0.0.1 " + port + " typ host generation 0";
    }
}
