/*
 * Hands each captured frame to native code in the "alovideomgr" library, which is loaded when the
 * class is initialized. Nothing happens before a video format is set or for a null frame. Below
 * Lollipop the frame's getByteData and getRgbaData buffers are passed; otherwise data() and rgba()
 * are used.
 */
package com.zalleria.alozh.alortc;

import android.os.Build;

import org.webrtc.AloRtcVideoFrame;

public class AloRtcDefaultVideoFilter extends AloRtcVideoFilter {

    static {
        System.loadLibrary("alovideomgr");
    }

    @Override
    public void onVideoFrame(AloRtcVideoFrame videoFrame, int facingMode, int rotationDegree) {
        if (mVideoFormat != null) {
            if (videoFrame != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    nativeOnVideoFrame(mAloRtcNativeVideo, videoFrame.getByteData(), videoFrame.getRgbaData());
                } else {
                    nativeOnVideoFrame(mAloRtcNativeVideo, videoFrame.data(), videoFrame.rgba());
                }
            }
        }
    }

    @Override
    public void free() {
        super.free();
    }
}
