// Stand-in for WebRTC's VideoCapturerAndroid as this app uses it (a camera that films a test pattern).
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

/**
 * A camera that reports the start and stop of its capture to the listener, with the capture format
 * (RGBA, 4 channels) and the camera's rotation: 270 for the front camera, 90 for the back one.
 * While it captures, it films a test pattern: at the frame rate, on the main thread, a YV12 frame
 * goes to the listener (which may change it, as the app's filters do) and then to the observer,
 * the video source that renders and sends it.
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

    /** Receives each captured frame after the listener has had it. */
    public interface CapturerObserver {
        void onFrameCaptured(AloRtcVideoFrame frame);
    }

    private final VideoCaptureListener listener;
    private final CapturerObserver observer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean frontFacing;
    private CaptureFormat format;
    private AloRtcVideoFrame frame;
    private byte[] pattern;

    private final Runnable captureFrame = new Runnable() {
        @Override
        public void run() {
            System.arraycopy(pattern, 0, frame.data(), 0, pattern.length);
            frame.timeStamp = System.nanoTime();
            listener.onVideoCaptureFrame(frame, frame.width, frame.height);
            observer.onFrameCaptured(frame);
            handler.postDelayed(this, 1000 / format.maxFramerate);
        }
    };

    public VideoCapturerAndroid(boolean frontFacing, VideoCaptureListener listener, CapturerObserver observer) {
        this.frontFacing = frontFacing;
        this.listener = listener;
        this.observer = observer;
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        if (format != null) {
            return;
        }
        format = new CaptureFormat(width, height, framerate, framerate);
        frame = new AloRtcVideoFrame(width, height, width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2), CHANNELS);
        pattern = testPattern(width, height);
        listener.onVideoCaptureStarted(new AloRtcVideoFormat(format, CHANNELS), frontFacing ? 270 : 90, 0);
        handler.postDelayed(captureFrame, 1000 / framerate);
    }

    public synchronized void stopCapture() {
        if (format == null) {
            return;
        }
        handler.removeCallbacks(captureFrame);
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

    /** YV12: a luma ramp from left to right over a reddish colour (V plane, then U plane). */
    private static byte[] testPattern(int width, int height) {
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        byte[] yv12 = new byte[width * height + 2 * chroma];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                yv12[y * width + x] = (byte) (16 + 219 * x / Math.max(1, width - 1));
            }
        }
        java.util.Arrays.fill(yv12, width * height, width * height + chroma, (byte) 200);
        java.util.Arrays.fill(yv12, width * height + chroma, yv12.length, (byte) 90);
        return yv12;
    }
}
