package com.zalleria.alozh.alortc;

import android.app.Activity;

import org.webrtc.AloRtcVideoFormat;

public class AloRtcActivity extends Activity {

    private int videoIndex = 0;

    /**
     * Capture start re-applies the chosen filter. Index 0 means no filter is applied.
     */
    private AloRtcVideoCaptureListener videoCaptureListener = new AloRtcVideoCaptureListener() {
        @Override
        public void onVideoCaptureStarted(AloRtcVideoFormat format, int rotation, int facingMode) {
            super.onVideoCaptureStarted(format, rotation, facingMode);

            // should apply all of video filters..

            if (videoIndex != 0) {
                applyVideoFilter(videoIndex);
            }

        }
    };
    /**
     * The snapshot manager is built on the same listener that carries the filter.
     */
    private AloRtcSnapShotManager snapShotManager = new AloRtcSnapShotManager(videoCaptureListener);
    private AloRtcSnapShotManager.SnapShotCallback snapShotCallback = new AloRtcSnapShotManager.SnapShotCallback() {
        @Override
        public void onSnapShotCaptured(AloRtcSnapShot snapShot) {
        }
    };

    @Override
    protected void onPause() {

        // Resets the snapshot manager after the platform pause.
        super.onPause();

        // may be reset all of video filters & capture listener
        snapShotManager.reset();
    }

    @Override
    protected void onDestroy() {

        // Releases the factory's native objects once the activity is destroyed.
        super.onDestroy();

        // free all of native alo rtc objects
        AloRtcVideoFactory.instance().free();
    }

    private void applyVideoFilter(int filter) {

        // this will change video filter to apply for a local video frmae
        videoCaptureListener.applyVideo(filter);
    }
}
