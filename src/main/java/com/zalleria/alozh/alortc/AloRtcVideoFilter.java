/*
 * Java peer of a native video filter: it holds the native handle and the format the filter was set
 * up with, along with the integer type ids and their display names. Type queries and argument
 * updates go straight to native code through the handle. free returns the handle to the factory
 * and sets it to zero. onVideoFrame does nothing in this class.
 */
package com.zalleria.alozh.alortc;

import android.util.SparseArray;

import org.webrtc.AloRtcVideoFormat;
import org.webrtc.AloRtcVideoFrame;

public class AloRtcVideoFilter {
    public static final int VIDEO_TYPE_DEFAULT = 0;
    public static final int VIDEO_TYPE_GRAY = 1;
    public static final int VIDEO_TYPE_SEPIA = 2;
    public static final int VIDEO_TYPE_MOSAIC = 3;
    public static final int VIDEO_TYPE_DRAMA = 4;
    public static final int VIDEO_TYPE_MYSTERY = 5;
    public static final int VIDEO_TYPE_SUNSHINE = 6;
    public static final int VIDEO_TYPE_WINTER = 7;
    public static final int VIDEO_TYPE_HORROR = 8;
    public static final int VIDEO_TYPE_PEARLY = 9;
    public static final int VIDEO_TYPE_SKETCH = 10;
    public static final int VIDEO_TYPE_RAINBOW = 11;
    public static final int VIDEO_TYPE_GEORGIA = 12;


    /**
     * Equals the highest id, 12, which is the number of effect types not counting
     * VIDEO_TYPE_DEFAULT.
     */
    public static final int VIDEO_TYPE_COUNT = VIDEO_TYPE_GEORGIA;

    /**
     * Zero until setAloRtcNativeVideo is called, and zero again after free; every native call
     * passes it.
     */
    protected long mAloRtcNativeVideo = 0;
    protected AloRtcVideoFormat mVideoFormat;

    public void onVideoFrame(AloRtcVideoFrame frame, int timestamp, int rotate) {

    }

    public void free() {
        AloRtcVideoFactory.instance().disposeAloRtcNativeVideo(mAloRtcNativeVideo);
        mAloRtcNativeVideo = 0;
    }

    public void setAloRtcVideoFormat(AloRtcVideoFormat videoFormat) {
        mVideoFormat = videoFormat;
    }

    public void setAloRtcNativeVideo(long nativeVideo) {
        mAloRtcNativeVideo = nativeVideo;
    }

    public void setVideoArgs(AloRtcVideoArgs videoArgs) {
        nativeSetVideoArgs(mAloRtcNativeVideo, videoArgs);
    }

    /**
     * Asks native code on each call instead of caching, so the result reflects the object behind
     * the current handle.
     */
    public int getVideoType() {
        return nativeGetVideoType(mAloRtcNativeVideo);
    }

    native void nativeOnVideoFrame(long nativeVideo, Object byteBuffer, Object VideoFrame);
    private native void nativeSetVideoArgs(long nativeVideo, AloRtcVideoArgs videoArgs);
    private native int nativeGetVideoType(long nativeVideo);

    /**
     * Filled once by the static initializer below and only read afterwards.
     */
    private static SparseArray<String> typeNames = new SparseArray<>();

    /**
     * Returns null for any id not registered below, for example 13.
     */
    public static String getVideoTypeString(int type) {
        return typeNames.get(type);
    }



    static {
        typeNames.append(VIDEO_TYPE_DEFAULT, "original");
        typeNames.append(VIDEO_TYPE_GRAY, "gray");
        typeNames.append(VIDEO_TYPE_SEPIA, "sepia");
        typeNames.append(VIDEO_TYPE_MOSAIC, "mosaic");
        typeNames.append(VIDEO_TYPE_DRAMA, "drama");
        typeNames.append(VIDEO_TYPE_MYSTERY, "mystery");
        typeNames.append(VIDEO_TYPE_SUNSHINE, "sunshine");
        typeNames.append(VIDEO_TYPE_WINTER, "winter");
        typeNames.append(VIDEO_TYPE_HORROR, "horror");
        typeNames.append(VIDEO_TYPE_PEARLY, "pearly");
        typeNames.append(VIDEO_TYPE_SKETCH, "sketch");
        typeNames.append(VIDEO_TYPE_RAINBOW, "rainbow");
        typeNames.append(VIDEO_TYPE_GEORGIA, "georgia");
    }

}
