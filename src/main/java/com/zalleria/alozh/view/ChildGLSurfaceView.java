package com.zalleria.alozh.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The surface a call's video is drawn on, one in the ready page and one in the meeting page.
 * VideoRendererGui.setView sets its renderer right after inflation, so nothing is set here: a
 * second setRenderer would throw.
 */
public class ChildGLSurfaceView extends GLSurfaceView {

	public ChildGLSurfaceView(Context context) {
		super(context);
	}

	public ChildGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
