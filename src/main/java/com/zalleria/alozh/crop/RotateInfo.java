package com.zalleria.alozh.crop;

/**
 * The cropped full-size image and the EXIF rotation of the photo it came from.
 */
public class RotateInfo {
    private String path;
    private int orientation;

    public RotateInfo(String path, int orientation) {
        this.path = path;
        this.orientation = orientation;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }
}
