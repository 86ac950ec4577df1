// Stand-in for WebRTC's VideoCapturerAndroid as this app uses it (a camera; the stand-in makes no frames).
package org.webrtc;

/**
 * A camera that reports the start and stop of its capture to the listener, with the capture format
 * (RGBA, 4 channels) and the camera's rotation: 270 for the front camera, 90 for the back one.
 */
public class VideoCapturerAndroid {
    private static final int CHANNELS = 4;

    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final int minFramerate;
        public final int maxFramerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.minFramerate = minFramerate;
            this.maxFramerate = maxFramerate;
        }
    }

    public interface VideoCaptureListener {
        void onVideoCaptureFrame(AloRtcVideoFrame frame, int width, int height);

        void onVideoCaptureStarted(AloRtcVideoFormat format, int rotation, int extra);

        void onVideoCaptureStopped();
    }

    private final VideoCaptureListener listener;
    private boolean frontFacing;
    private CaptureFormat format;

    public VideoCapturerAndroid(boolean frontFacing, VideoCaptureListener listener) {
        this.frontFacing = frontFacing;
        this.listener = listener;
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        if (format != null) {
            return;
        }
        format = new CaptureFormat(width, height, framerate, framerate);
        listener.onVideoCaptureStarted(new AloRtcVideoFormat(format, CHANNELS), frontFacing ? 270 : 90, 0);
    }

    public synchronized void stopCapture() {
        if (format == null) {
            return;
        }
        format = null;
        listener.onVideoCaptureStopped();
    }

    /** Turns to the other camera; a running capture restarts on it. */
    public synchronized void switchCamera() {
        frontFacing = !frontFacing;
        CaptureFormat running = format;
        if (running != null) {
            stopCapture();
            startCapture(running.width, running.height, running.maxFramerate);
        }
    }
}
