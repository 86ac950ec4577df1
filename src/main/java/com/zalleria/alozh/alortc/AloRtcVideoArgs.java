package com.zalleria.alozh.alortc;

import org.webrtc.AloRtcVideoFormat;

/**
 * Frame size and rate that a native filter is set up with. The native side reads these fields by
 * name; subclasses add the values of their filter types.
 */
public class AloRtcVideoArgs {
    public int width;
    public int height;
    public int fps;

    public AloRtcVideoArgs(int width, int height, int fps){
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public AloRtcVideoArgs(AloRtcVideoFormat format){
        this(format.width, format.height, format.maxFramerate);
    }
}
