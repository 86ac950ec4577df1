/*
 * Turns one captured video frame into an Android Bitmap. Native code converts the frame's YV12
 * data into its RGBA buffer, the bytes are packed into ARGB ints, and the bitmap is rotated when
 * the stored rotation is not zero. The native library is loaded in the static block, before the
 * native method can be called.
 */
package com.zalleria.alozh.alortc;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.ByteBuffer;

import org.webrtc.AloRtcVideoFrame;

public class AloRtcSnapShot {

    static {
        System.loadLibrary("alovideomgr");
    }

    private AloRtcVideoFrame videoFrame;
    private int rotation;
    private int frameIndex;

    public AloRtcSnapShot(AloRtcVideoFrame videoFrame, int rotation, int frameIndex) {
        this.videoFrame = videoFrame;
        this.rotation = rotation;
        this.frameIndex = frameIndex;
    }

    public Bitmap getSnapShot() {

        convertColorSpaceYv12ToRgba(videoFrame.getByteData(), videoFrame.getRgbaData(),
                videoFrame.width, videoFrame.height, videoFrame.channels);

        byte[] frameBuffer = videoFrame.rgba();

        int frameBufferLength = frameBuffer.length;
        // The buffer must hold a full frame; for example, 640×480 with 4 channels needs 1,228,800
        // bytes, and anything shorter throws ArrayStoreException.
        if (frameBufferLength < videoFrame.width * videoFrame.height * videoFrame.channels) {
            throw new ArrayStoreException();
        }

        int[] array = new int[(int) Math.floor(frameBufferLength / videoFrame.channels)];
        // For each pixel, byte i+3 becomes alpha, i red, i+1 green and i+2 blue, so the bytes 10,
        // 20, 30, 255 give 0xFF0A141E.
        for (int i = 0; i <= frameBufferLength - videoFrame.channels; i += videoFrame.channels) {
            // RGBA bytes packed as ARGB
            int color = 0x000000FF & frameBuffer[i + 3];
            color <<= 8;
            color |= 0x000000FF & frameBuffer[i];
            color <<= 8;
            color |= 0x000000FF & frameBuffer[i + 1];
            color <<= 8;
            color |= 0x000000FF & frameBuffer[i + 2];
            array[i / videoFrame.channels] = color;
        }

        Bitmap bitmap = null;
        if (0 == rotation) {

            bitmap = Bitmap.createBitmap(array, videoFrame.width, videoFrame.height, Bitmap.Config.ARGB_8888);
        } else {

            Bitmap org = Bitmap.createBitmap(array, videoFrame.width, videoFrame.height, Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Filtering smooths the rotated image, and a 90-degree rotation swaps width and height
            // in the result. Only the rotated copy is returned, so the unrotated one is recycled.
            bitmap = Bitmap.createBitmap(org, 0, 0, videoFrame.width, videoFrame.height, matrix, true);
            org.recycle();
        }

        return bitmap;
    }

    public static void convertColorSpaceYv12ToRgba(ByteBuffer i420, ByteBuffer rgba, int width, int height, int channel) {
        nativeConvertColorSpaceYv12ToRgba(i420, rgba, width, height, channel);
    }

    private static native void nativeConvertColorSpaceYv12ToRgba(ByteBuffer i420, ByteBuffer rgba, int width, int height, int channel);
}
