/*
 * Receives camera capture events and routes each non-null frame through at most one active
 * AloRtcVideoFilter. onVideoCaptureStarted stores the format and rotation that filter creation and
 * getVideoSize later read, so it has to run before a filter is created. applyVideo and setVideo
 * swap the filter under this object's lock and free the old one's native side first.
 * onVideoCaptureStopped frees the current filter. Filters come from the native factory and are set
 * up with the stored format plus per-type arguments from createVideoArgs.
 */
package com.zalleria.alozh.alortc;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import org.webrtc.AloRtcVideoFormat;
import org.webrtc.AloRtcVideoFrame;
import org.webrtc.VideoCapturerAndroid;

public class AloRtcVideoCaptureListener implements VideoCapturerAndroid.VideoCaptureListener {

    /**
     * Rotation in degrees as reported at capture start; only getVideoSize reads it.
     */
    private int rotation;
    private AloRtcVideoFilter videoFilter;
    /**
     * Null until capture starts; createVideo, createVideoArgs and getVideoSize all read it.
     */
    private AloRtcVideoFormat videoFormat;

    @Override
    public void onVideoCaptureFrame(AloRtcVideoFrame frame, int width, int height) {
        if (frame!=null){
            deliverFrame(frame, width, height);
        }
    }

    @Override
    public void onVideoCaptureStarted(AloRtcVideoFormat videoFormat, int rotation, int extra) {
        this.videoFormat = videoFormat;
        this.rotation = rotation;
        Log.d("alortc_jni","AloRtc started with width: "+this.videoFormat.width +
                " height: " +this.videoFormat.height + " channels: "+this.videoFormat.channels
                +" : "+this.videoFormat.width*this.videoFormat.height*this.videoFormat.channels);
    }

    @Override
    public void onVideoCaptureStopped() {
        releaseFilter();
    }

    /**
     * Synchronized with the filter-swapping methods, so a frame is never handed to a filter while
     * that filter is being freed or replaced. The width and height passed in become the filter's
     * second and third arguments.
     */
    private synchronized void deliverFrame(AloRtcVideoFrame frame, int timestamp, int rotate) {
        if (videoFilter != null && frame != null){
            videoFilter.onVideoFrame(frame, timestamp, rotate);
        }
    }

    /**
     * Rotates the frame rectangle about the origin and returns its bounding box, so width and
     * height swap at 90 or 270 degrees. Example: 640x480 at 90 degrees maps to left -480, top 0,
     * right 0, bottom 640, which is 480 wide and 640 tall with a negative left edge.
     */
    public Rect getVideoSize() {
        RectF region = new RectF(0,0, videoFormat.width,videoFormat.height);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.mapRect(region);

        return new Rect((int)region.left, (int)region.top, (int)region.right, (int)region.bottom);
    }

    private synchronized void releaseFilter() {
        if (videoFilter != null){
            videoFilter.free();
            videoFilter = null;
        }
    }

    /**
     * Frees the given filter's native side without touching the active filter field.
     */
    public void release(AloRtcVideoFilter videoFilter) {
        if (videoFilter != null){
            videoFilter.free();
        }
    }

    /**
     * VIDEO_TYPE_DEFAULT always drops the current filter, leaving none. A type equal to the active
     * one gets null from createVideo and changes nothing, as does a new type whose native creation
     * returns null. Otherwise the old filter is freed and the new one is installed.
     */
    synchronized public void applyVideo(int videoType) {
        AloRtcVideoFilter videoFilter = createVideo(videoType);

        if (videoType == AloRtcVideoFilter.VIDEO_TYPE_DEFAULT || videoFilter != null) {
            releaseFilter();
            this.videoFilter = videoFilter;
        }
    }

    /**
     * Returns null when videoType matches the active filter's type. Otherwise it asks the factory
     * and, on success, gives the new filter the stored format and its type's arguments before
     * returning it without installing it.
     */
    public AloRtcVideoFilter createVideo(int videoType) {
        AloRtcVideoFilter videoFilter = null;

        if (getVideoFilteType() != videoType) {
            videoFilter = AloRtcVideoFactory.instance().createAloRtcNativeVideo(videoType);
            if (videoFilter != null){
                videoFilter.setAloRtcVideoFormat(videoFormat);
                videoFilter.setVideoArgs(createVideoArgs(videoFilter));
            }
        }
        return videoFilter;
    }

    synchronized public void setVideo(AloRtcVideoFilter videoFilter) {
        releaseFilter();
        this.videoFilter = videoFilter;
    }


    /**
     * Picks the argument class by the type the native filter reports, not the type requested.
     * Types with no case, including VIDEO_TYPE_DEFAULT, get null.
     */
    private AloRtcVideoArgs createVideoArgs(AloRtcVideoFilter videoFilter) {
        AloRtcVideoArgs videoArgs = null;
        switch (videoFilter.getVideoType()) {
            case AloRtcVideoFilter.VIDEO_TYPE_GRAY:
            case AloRtcVideoFilter.VIDEO_TYPE_SKETCH:
                videoArgs = new AloRtcVideoArgs(videoFormat);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_SEPIA:
                videoArgs = new AloRtcBasicVideoArgs(videoFormat, 0, 0, 206, 146, 104, 2);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_MOSAIC:
                videoArgs = new AloRtcMosaicArgs(videoFormat, 10);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_DRAMA:
                videoArgs = new AloRtcBasicVideoArgs(videoFormat, -0.1f, 0.4f, 152, 163, 136, 2);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_MYSTERY:
                videoArgs = new AloRtcLayerVideoArgs(videoFormat, -0.2f, 0.2f);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_SUNSHINE:
                videoArgs = new AloRtcBasicVideoArgs(videoFormat, 0.3f, 0.2f, 250, 241, 228, 1);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_WINTER:
                videoArgs = new AloRtcBasicVideoArgs(videoFormat, 0.2f, -0.05f, 203, 242, 255, 1);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_HORROR:
                videoArgs = new AloRtcLayerVideoArgs(videoFormat, 0.1f, 0.2f);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_PEARLY:
                videoArgs = new AloRtcBasicVideoArgs(videoFormat, 0.05f, -0.1f, 164, 164, 164, 2);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_RAINBOW:
                videoArgs = new AloRtcLayerVideoArgs(videoFormat, 0.0f, 0.0f);
                break;
            case AloRtcVideoFilter.VIDEO_TYPE_GEORGIA:
                videoArgs = new AloRtcBasicVideoArgs(videoFormat, 0.4724f, 0.3149f, 250, 220, 175, 1);
                break;
        }

        return videoArgs;
    }

    /**
     * VIDEO_TYPE_DEFAULT stands for no filter installed.
     */
    synchronized public int getVideoFilteType() {
        return videoFilter == null ? AloRtcVideoFilter.VIDEO_TYPE_DEFAULT : videoFilter.getVideoType();
    }

}
