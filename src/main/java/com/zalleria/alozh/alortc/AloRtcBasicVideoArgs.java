/*
 * Carries basic video adjustment settings (brightness, contrast and an RGB blend colour with a
 * blend mode) on top of the size and frame rate kept by AloRtcVideoArgs. The two constructors
 * differ only in taking the dimensions as raw values or from an AloRtcVideoFormat.
 */
package com.zalleria.alozh.alortc;

import org.webrtc.AloRtcVideoFormat;

public class AloRtcBasicVideoArgs extends AloRtcVideoArgs {
    public float brightness;
    public float contrast;
    public short blend_value_r;
    public short blend_value_g;
    public short blend_value_b;
    public int blend_mode;

    public AloRtcBasicVideoArgs(int width, int height, int fps, float brightness, float contrast, int blend_value_r, int blend_value_g, int blend_value_b, int blend_mode){
        super(width,height,fps);
        this.brightness = brightness;
        this.contrast = contrast;
        // Channel values are narrowed to short; values in the 0 to 255 range keep their value, for
        // example 255 stays 255.
        this.blend_value_r = (short)blend_value_r;
        this.blend_value_g = (short)blend_value_g;
        this.blend_value_b = (short)blend_value_b;
        this.blend_mode = blend_mode;

    }

    public AloRtcBasicVideoArgs(AloRtcVideoFormat format, float brightness, float contrast, int blend_value_r, int blend_value_g, int blend_value_b, int blend_mode){
        super(format);
        this.brightness = brightness;
        this.contrast = contrast;
        this.blend_value_r = (short)blend_value_r;
        this.blend_value_g = (short)blend_value_g;
        this.blend_value_b = (short)blend_value_b;
        this.blend_mode = blend_mode;
    }
}
