// Stand-in for WebRTC's VideoRenderer.
package org.webrtc;

public class VideoRenderer {
    /** A place that video frames are drawn to. */
    public interface Callbacks {
        void renderFrame(AloRtcVideoFrame frame);
    }
}
