// Stand-in for WebRTC's VideoRendererGui (an OpenGL renderer; the stand-in draws nothing).
package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;

/**
 * Keeps the surface view and each renderer's place on it, in percent of the view, with its scaling
 * and mirroring, and the last frame each renderer was given to draw. No GL context is made here.
 */
public class VideoRendererGui {
    private static GLSurfaceView surface;

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }

    private static class Renderer implements VideoRenderer.Callbacks {
        int x, y, width, height;
        ScalingType scalingType;
        boolean mirror;
        AloRtcVideoFrame frame;

        @Override
        public synchronized void renderFrame(AloRtcVideoFrame next) {
            if (frame == null || frame.frameSize != next.frameSize) {
                frame = next.clone();
            } else {
                System.arraycopy(next.data(), 0, frame.data(), 0, next.frameSize);
            }
        }
    }

    /** Draws to view from now on; the callback, if any, runs when the surface is ready (at once). */
    public static synchronized void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
        surface = view;
        if (eglContextReadyCallback != null) {
            eglContextReadyCallback.run();
        }
    }

    public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
        Renderer renderer = new Renderer();
        update(renderer, x, y, width, height, scalingType, mirror);
        return renderer;
    }

    public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
            ScalingType scalingType, boolean mirror) {
        Renderer r = (Renderer) renderer;
        r.x = x;
        r.y = y;
        r.width = width;
        r.height = height;
        r.scalingType = scalingType;
        r.mirror = mirror;
    }

    /** No GL context exists in the stand-in. */
    public static synchronized EGLContext getEGLContext() {
        return null;
    }
}
