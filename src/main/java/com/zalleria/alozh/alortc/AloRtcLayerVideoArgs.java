/*
 * Holds brightness and contrast for a layer video filter, while AloRtcVideoArgs keeps the size and
 * frame rate, taken as raw values or from an AloRtcVideoFormat.
 */
package com.zalleria.alozh.alortc;

import org.webrtc.AloRtcVideoFormat;

public class AloRtcLayerVideoArgs extends AloRtcVideoArgs {
    public float brightness;
    public float contrast;

    public AloRtcLayerVideoArgs(int width, int height, int fps, float brightness, float contrast, int xPos, int yPos, int alpha){
        super(width,height,fps);
        this.brightness = brightness;
        this.contrast = contrast;

    }

    public AloRtcLayerVideoArgs(AloRtcVideoFormat format, float brightness, float contrast){
        super(format);
        this.brightness = brightness;
        this.contrast = contrast;
    }
}
