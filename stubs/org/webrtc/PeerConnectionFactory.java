// Stand-in for WebRTC's PeerConnectionFactory (the real one is native code).
package org.webrtc;

public class PeerConnectionFactory {
    /** The stand-in needs no native set-up; it only needs a context. */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
            boolean videoHwAcceleration, Object renderEGLContext) {
        return context != null;
    }
}
