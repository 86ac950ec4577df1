// Stand-in for the blur sample class com.npi.blureffect.Blur (not served here): a box blur in plain Java.
package com.npi.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

    /**
     * Returns a blurred copy of the bitmap: each pixel becomes the mean of the (2 * radius + 1)
     * pixels around it, first along the rows, then along the columns; edges repeat the border
     * pixel. A radius below 1 gives an unblurred copy.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] rowsBlurred = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, rowsBlurred, h, w, 1, w, radius);
        blurLines(rowsBlurred, pixels, w, h, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of len pixels with a sliding window; step is the distance between neighbours of
     * a line in the array and lineStep the distance between the starts of two lines.
     */
    private static void blurLines(int[] in, int[] out, int lines, int len, int step, int lineStep, int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int leaving = in[start + clamp(i - radius, len) * step];
                int entering = in[start + clamp(i + radius + 1, len) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
