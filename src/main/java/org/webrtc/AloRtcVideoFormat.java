/*
 * Extends a capture format with a channel count, copying size and framerate range from an existing
 * format.
 */
package org.webrtc;

public class AloRtcVideoFormat extends VideoCapturerAndroid.CaptureFormat{

    /**
     * Number of channels per pixel, set only by the constructor.
     */
    public int channels;

    public AloRtcVideoFormat(VideoCapturerAndroid.CaptureFormat other,int channels){
         super(other.width,other.height,other.minFramerate,other.maxFramerate);

         this.channels=channels;

    }

}
