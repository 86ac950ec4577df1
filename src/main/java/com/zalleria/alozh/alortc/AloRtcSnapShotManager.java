/*
 * Wraps a VideoCaptureListener so that each capture event is forwarded to it unchanged, while
 * frames are also tapped for snapshots. A capture() call arms the manager under its lock by
 * storing the callback, the shot count and the interval. onVideoCaptureFrame then passes each
 * frame to processFrame, which decides whether to take it. Each frame it takes is cloned and
 * posted to a handler on the main looper, whose handleMessage wraps it in an AloRtcSnapShot for
 * the current callback. The taking flag is the shared switch: capture() sets it, and processFrame
 * or reset() clears it.
 */
package com.zalleria.alozh.alortc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.webrtc.AloRtcVideoFormat;
import org.webrtc.AloRtcVideoFrame;
import org.webrtc.VideoCapturerAndroid;

public class AloRtcSnapShotManager implements VideoCapturerAndroid.VideoCaptureListener {

    /**
     * 支持的最多的截图数量
     */
    public static final int MAX_SHOT_COUNT = 100;

    /**
     * Downstream listener that gets every capture event before any snapshot work; the constructor
     * rejects null.
     */
    private VideoCapturerAndroid.VideoCaptureListener listener;

    /**
     * Read on the main thread when each message is handled, not when the frame is posted, so a
     * later capture() call redirects snapshots that are still queued.
     */
    private SnapShotCallback callback;

    private boolean taking = false;

    /**
     * Snapshot state guarded by this object's lock. intervalNanos is the minimum gap between taken
     * frames, compared against differences of frame.timeStamp. capturedCount counts frames taken
     * in the current run, shotCount is the target, and lastTimeStamp is the timestamp of the last
     * frame taken.
     */
    private long intervalNanos;
    private int capturedCount;
    private int shotCount;
    private long lastTimeStamp;



    public AloRtcSnapShotManager(VideoCapturerAndroid.VideoCaptureListener listener) {
        if (listener == null) {
            throw new NullPointerException("VideoCapturerAndroid.VideoCaptureListener can not be null");
        }
        this.listener = listener;

        // If no main looper is returned the handler stays null, and postSnapShot then sends
        // nothing.
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            this.handler = new SnapShotHandler(looper);
        }
    }

    @Override
    public void onVideoCaptureFrame(AloRtcVideoFrame frame, int width, int height) {
        // Forwarding comes first, so the downstream listener sees every frame whatever the
        // snapshot state.
        listener.onVideoCaptureFrame(frame, width, height);
        processFrame(frame, width, height);
    }

    @Override
    public void onVideoCaptureStarted(AloRtcVideoFormat mVideoFormat, int rotation, int extra) {
        listener.onVideoCaptureStarted(mVideoFormat, rotation, extra);
    }

    @Override
    public void onVideoCaptureStopped() {
        listener.onVideoCaptureStopped();
    }

    /**
     * 截取一张图片，结果在 main thread 上回调
     * @param callback 截图回调
     */
    public final synchronized void capture(SnapShotCallback callback) {
        // Single-shot mode: processFrame takes the next non-null frame and disarms. capturedCount
        // is not reset because that path never reads it.
        this.callback = callback;
        this.shotCount = 1;
        this.intervalNanos = -1;
        this.taking = true;
    }

    /**
     * 以500毫秒的间隔截取多张图片
     * @param num 图片张数
     * @param callback 截图回调
     */
    public final synchronized void capture(int num, SnapShotCallback callback) {
        capture(num, 500, callback);
    }

    /**
     * 截取多张图片，结果在 main thread 上回调
     * @param num 表示截图的张数，最多为100张
     * @param interval 表示截图的间隔，单位为毫秒
     * @param callback 截图回调
     */
    public final synchronized void capture(int num, int interval, SnapShotCallback callback) {
        this.callback = callback;
        // Example: num 3 and interval 500 give shotCount 3 and intervalNanos 500,000,000. With num
        // 0 or below, taking stays true but no frame is ever taken, because neither shotCount
        // branch in processFrame matches.
        this.shotCount = num > MAX_SHOT_COUNT? MAX_SHOT_COUNT: num;
        this.intervalNanos= TimeUnit.MILLISECONDS.toNanos(interval);
        // Zeroing the count makes processFrame take the first frame of the new run without an
        // interval check.
        this.capturedCount = 0;
        this.taking = true;
    }

    /**
     * Disarms only; the callback and counters are kept, and snapshots already posted are still
     * delivered.
     */
    public synchronized void reset() {
        this.taking = false;
    }

    /**
     * Shares the lock with capture(), so a run's settings cannot change in the middle of a frame.
     * In multi-shot mode the first frame is always taken; after that, a frame is taken only once
     * its timeStamp is at least intervalNanos past lastTimeStamp. Example with shotCount 3 and 500
     * ms: of frames at 0, 200, 520, 900 and 1100 ms, those at 0, 520 and 1100 ms are taken, and
     * then capturedCount equals shotCount and taking turns off.
     */
    private synchronized void processFrame(AloRtcVideoFrame frame, int width, int height) {
        if (taking && null != frame) {
            if (shotCount == 1) {
                postSnapShot(this, frame.clone(), width, height);
                taking = false;
            } else {
                if (shotCount > 1) {
                    if (capturedCount == 0) {
                        this.captureShot(frame.clone(), width, height, frame.timeStamp);
                    } else if (intervalNanos < 0) {
                        this.captureShot(frame.clone(), width, height, frame.timeStamp);
                    } else if (frame.timeStamp - lastTimeStamp >= intervalNanos) {
                        this.captureShot(frame.clone(), width, height, frame.timeStamp);
                    }

                    if (capturedCount == shotCount) {
                        taking = false;
                        Log.d(AloRtcTag, "take picture terminated Count " +
                                capturedCount + " ShotCount " + shotCount);
                    }
                }
            }
        }
    }

    /**
     * True from a capture() call until the run completes or reset() is called.
     */
    public boolean isSnapShotTaking() {
        return taking;
    }

    /**
     * Called only from processFrame while the lock is held. It records the timestamp that the next
     * interval check measures from, and counts the shot.
     */
    private void captureShot(AloRtcVideoFrame frame, int width, int height, long timestamp) {
        postSnapShot(this, frame, width, height);
        lastTimeStamp = timestamp;
        ++capturedCount;
        Log.d(AloRtcTag, "take picture " +
                capturedCount + " ShotCount " + shotCount);
    }

    /**
     * Packs width into arg1, height into arg2 and the frame into obj of a MSG_SENT_SNAP_SHOT
     * message. With a null manager or a null handler, nothing is sent.
     */
    public static void postSnapShot(AloRtcSnapShotManager mgr, Object obj, int width, int height) {
        Log.d(AloRtcTag, "postSnapShot 1");
        AloRtcSnapShotManager snapShotManager = mgr;
        if (snapShotManager==null) {
            Log.d(AloRtcTag, "postSnapShot 2");
        } else {
            if (snapShotManager.handler != null) {
                Log.d(AloRtcTag, "postSnapShot 3");
                Message message = snapShotManager.handler.obtainMessage(MSG_SENT_SNAP_SHOT, width, height, obj);
                Log.d(AloRtcTag, "postSnapShot 4");
                snapShotManager.handler.sendMessage(message);
            }
            Log.d(AloRtcTag, "postSnapShot 5");
        }
    }
    private SnapShotHandler handler;
    private static final int MSG_SENT_SNAP_SHOT = 1;


    private class SnapShotHandler extends Handler {

        public SnapShotHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SENT_SNAP_SHOT:
                    Log.d(AloRtcTag, "got snapshot videoframe mssage: " + (callback != null ? "not null" : "null"));
                    if (callback != null) {
                        // arg1 and arg2 are unpacked as width and height; when no callback is set,
                        // the frame is dropped.
                        AloRtcSnapShot shot = new AloRtcSnapShot((AloRtcVideoFrame) msg.obj,
                                msg.arg1, msg.arg2);
                        callback.onSnapShotCaptured(shot);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface SnapShotCallback {
        void onSnapShotCaptured(AloRtcSnapShot mSnapShot);
    }


    static final String AloRtcTag = "alortc_jni";

}
