/*
 * Holds a mosaic cell size, while AloRtcVideoArgs keeps the size and frame rate taken as raw
 * values or from a format.
 */
package com.zalleria.alozh.alortc;

import org.webrtc.AloRtcVideoFormat;

public class AloRtcMosaicArgs extends AloRtcVideoArgs {
    public int cellSize;

    public AloRtcMosaicArgs(int width, int height, int fps, int cellSize){
        super(width,height,fps);
        this.cellSize = cellSize;
    }

    public AloRtcMosaicArgs(AloRtcVideoFormat format, int cellSize){
        super(format);
        this.cellSize = cellSize;
    }
}
