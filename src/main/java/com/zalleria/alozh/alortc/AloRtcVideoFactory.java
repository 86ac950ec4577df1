/*
 * Singleton around a native filter-factory handle; the static initializer loads the alovideomgr
 * library and then builds the only instance. Filters created here come back through
 * disposeAloRtcNativeVideo when they are freed, and free and ensure release and recreate the
 * factory's own handle.
 */
package com.zalleria.alozh.alortc;

public class AloRtcVideoFactory {
    static {
        System.loadLibrary("alovideomgr");
        sInstance = new AloRtcVideoFactory();
    }

    /**
     * Zero means released; ensure() takes zero as the signal to create a new native factory.
     */
    private long mNativeAloRtcVideoFactory = 0;

    private static AloRtcVideoFactory sInstance;

    private AloRtcVideoFactory(){
        mNativeAloRtcVideoFactory = nativeCreateAloRtcNativeVideoFactory();
    }

    public static AloRtcVideoFactory instance() {
        return sInstance;
    }

    public void free() {
        nativeFreeAloRtcNativeVideoFactory(mNativeAloRtcVideoFactory);
        mNativeAloRtcVideoFactory = 0;
    }

    public void ensure() {
        if (mNativeAloRtcVideoFactory == 0) {
            mNativeAloRtcVideoFactory = nativeCreateAloRtcNativeVideoFactory();
        }
    }

    public AloRtcVideoFilter createAloRtcNativeVideo(int videoType) {
        // VIDEO_TYPE_DEFAULT returns null without a native call. Other types return the object the
        // native side creates, cast to AloRtcVideoFilter.
        return videoType == AloRtcVideoFilter.VIDEO_TYPE_DEFAULT ? null : (AloRtcVideoFilter)nativeCreateAloRtcNativeVideo(mNativeAloRtcVideoFactory, videoType);
    }

    public void disposeAloRtcNativeVideo(long nativeVideo) {
        nativeFreeAloRtcNativeVideo(nativeVideo);
    }

    private static native long nativeCreateAloRtcNativeVideoFactory();
    private static native boolean nativeFreeAloRtcNativeVideoFactory(long nativeVideoMgr);
    private native Object nativeCreateAloRtcNativeVideo(long handle, int videoType);
    private native boolean nativeFreeAloRtcNativeVideo(long handle);

}
