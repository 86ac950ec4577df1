package com.zalleria.alozh.alortc;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.AloRtcVideoFrame;

import static org.junit.Assert.assertEquals;

/** A snapshot of a YV12 frame, converted to RGBA by alovideomgr (loaded in the sandbox). */
@RunWith(RobolectricTestRunner.class)
public class AloRtcSnapShotTest {

    @Test
    public void yv12FrameBecomesItsColours() {
        // 4x2: Y plane, then V and U, one chroma sample per 2x2 block.
        AloRtcVideoFrame frame = new AloRtcVideoFrame(4, 2, 12, 4);
        byte[] yv12 = {(byte) 128, (byte) 128, 50, 50, (byte) 128, (byte) 128, 50, 50,
                (byte) 200, (byte) 128, (byte) 128, (byte) 200};
        System.arraycopy(yv12, 0, frame.data(), 0, yv12.length);

        Bitmap shot = new AloRtcSnapShot(frame, 0, 0).getSnapShot();

        assertEquals(4, shot.getWidth());
        assertEquals(Color.argb(255, 229, 77, 128), shot.getPixel(0, 0));
        assertEquals(Color.argb(255, 229, 77, 128), shot.getPixel(1, 1));
        assertEquals(Color.argb(255, 50, 25, 178), shot.getPixel(2, 0));
        assertEquals(Color.argb(255, 50, 25, 178), shot.getPixel(3, 1));
    }
}
