/*
 * Checks the listener's frame filters on tiny hand-built frames. start announces a capture format
 * to the listener, selects a filter type and allocates a frame whose chroma bytes are all 128.
 * Each test then writes luma values, passes the frame to onVideoCaptureFrame and reads back either
 * the frame's byte array or its RGBA copy. The mosaic test holds the array from before the call
 * and reads it afterwards, so the filter must change that same array.
 */
package com.zalleria.alozh.alortc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.AloRtcVideoFormat;
import org.webrtc.AloRtcVideoFrame;
import org.webrtc.VideoCapturerAndroid;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Video effects (job 17): captured frames go through the filter the listener applies. */
@RunWith(RobolectricTestRunner.class)
public class AloRtcVideoFilterTest {
    private final AloRtcVideoCaptureListener listener = new AloRtcVideoCaptureListener();
    private AloRtcVideoFrame frame;

    /**
     * Must run before any frame is sent. The buffer holds width*height luma bytes followed by half
     * as many chroma bytes, so a 4x2 frame is 8 + 4 = 12 bytes.
     */
    private void start(int width, int height, int type) {
        listener.onVideoCaptureStarted(new AloRtcVideoFormat(
                new VideoCapturerAndroid.CaptureFormat(width, height, 15, 15), 4), 0, 0);
        listener.applyVideo(type);
        frame = new AloRtcVideoFrame(width, height, width * height * 3 / 2, 4);
        // neutral chroma: every pixel is the gray of its Y
        Arrays.fill(frame.data(), width * height, width * height * 3 / 2, (byte) 128);
    }

    @Test
    public void grayDropsTheColourAndKeepsTheLuma() {
        start(4, 2, AloRtcVideoFilter.VIDEO_TYPE_GRAY);
        // The first eight bytes are luma. The last four bytes overwrite the neutral chroma with
        // coloured values, so gray has to reset them to 128 while leaving the luma exactly as
        // written.
        byte[] yv12 = {(byte) 128, (byte) 128, 50, 50, (byte) 128, (byte) 128, 50, 50,
                (byte) 200, (byte) 128, (byte) 128, (byte) 200};
        System.arraycopy(yv12, 0, frame.data(), 0, yv12.length);

        listener.onVideoCaptureFrame(frame, 4, 2);

        assertEquals(AloRtcVideoFilter.VIDEO_TYPE_GRAY, listener.getVideoFilteType());
        assertArrayEquals(new byte[]{(byte) 128, (byte) 128, 50, 50, (byte) 128, (byte) 128, 50, 50,
                (byte) 128, (byte) 128, (byte) 128, (byte) 128}, frame.data());
    }

    @Test
    public void mosaicFillsEachCellWithItsMean() {
        // the listener's mosaic cell is 10 pixels: two cells side by side
        start(20, 10, AloRtcVideoFilter.VIDEO_TYPE_MOSAIC);
        byte[] data = frame.data();
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                // Every row is the same. The left cell holds 0, 20, ..., 180, whose mean is 90.
                // The right cell holds 200, 190, ..., 110, whose mean is 155.
                data[y * 20 + x] = (byte) (x < 10 ? 20 * x : 200 - 10 * (x - 10));
            }
        }

        listener.onVideoCaptureFrame(frame, 20, 10);

        for (int i = 0; i < 200; i++) {
            assertEquals("pixel " + i, i % 20 < 10 ? 90 : 155, data[i] & 0xff);
        }
        // Bytes 200 to 299 are the 100 chroma bytes of the 20x10 frame, and mosaic must leave them
        // at 128.
        assertEquals(128, data[200] & 0xff);
        assertEquals(128, data[299] & 0xff);
    }

    @Test
    public void sepiaOverlaysItsColourOnTheGray() {
        start(4, 2, AloRtcVideoFilter.VIDEO_TYPE_SEPIA);
        // Only luma is written; the chroma stays neutral from start, so the input pixels are plain
        // grays of 64 and 192.
        byte[] luma = {64, 64, (byte) 192, (byte) 192, 64, 64, (byte) 192, (byte) 192};
        System.arraycopy(luma, 0, frame.data(), 0, luma.length);

        listener.onVideoCaptureFrame(frame, 4, 2);

        // overlay of (206, 146, 104): 2 x upper x under / 255 below 128,
        // 255 - 2 x (255 - upper) x (255 - under) / 255 above
        byte[] rgba = frame.rgba();
        // Pixel 0 has luma 64, below 128, so red is 2 x 206 x 64 / 255 = 103.4, and green and blue
        // work out the same way to 73.3 and 52.2.
        assertPixel(rgba, 0, 103.4, 73.3, 52.2);
        // Pixel 2 has luma 192, above 128, so red is 255 - 2 x 49 x 63 / 255 = 230.8, with 201.1
        // for green and 180.4 for blue.
        assertPixel(rgba, 2, 230.8, 201.1, 180.4);
    }

    /**
     * Reads four bytes per pixel as unsigned values, allows a difference of 1 for rounding in the
     * colour channels, and requires alpha to be exactly 255.
     */
    private static void assertPixel(byte[] rgba, int pixel, double r, double g, double b) {
        assertEquals(r, rgba[pixel * 4] & 0xff, 1);
        assertEquals(g, rgba[pixel * 4 + 1] & 0xff, 1);
        assertEquals(b, rgba[pixel * 4 + 2] & 0xff, 1);
        assertEquals(255, rgba[pixel * 4 + 3] & 0xff);
    }
}
