/*
 * Draws concentric ring outlines around the centre of the layout, on top of its children.
 * onSizeChanged sets the centre and the ring radii, using proportional spacing in portrait and
 * fixed dp spacing in landscape, where it also passes the geometry to MainViewManager. Each
 * dispatchDraw advances four orbiting dot positions along those radii, then strokes the rings.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalleria.alozh.manager.MainViewManager;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

public class DiscoverConnectiingAnimationLayout extends FrameLayout {
	private float centerX;
	private float centerY;
	private Paint paint;

	private final int referenceSize = 600;
	private final int ringCount = 4;
	private final int ringColor = Color.argb(200, 255, 255, 255);

	private float[] dotXs;
	private float[] dotYs;

	/**
	 * Radians added per draw before dividing by a dot's period; 2π/600 gives one full turn every
	 * 600 draws for period 1.000.
	 */
	private double baseAngularSpeed;

	private final float initialRadius = 0f;
	private final float initialOffset = 0f;

	private final double pi = 2 * Math.PI;
	private final double sign = -1;
	private final double v = 0.97;
	private float[] radii;
	private double[] angles;
	private double[] angularSpeeds;

	private final int dotCount = 4;
	private final double startFractions[] = { 0.35, 0.50, 0.65, 0.80 };
	private final double periods[] = { 0.241, 0.615, 1.000, 1.881 };
	private final double initialAngles[] = { 5.2, 1.8, 1.4, 3.6 };

	private double scale = 1;

	public DiscoverConnectiingAnimationLayout(Context context) {
		super(context);
		init();
	}

	public DiscoverConnectiingAnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DiscoverConnectiingAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		baseAngularSpeed = 2 * Math.PI / (60 * 10);

		dotXs = new float[dotCount];
		dotYs = new float[dotCount];

		angles = new double[dotCount];
		angularSpeeds = new double[dotCount];
		radii = new float[ringCount];

		for (int c = 0; c < dotCount; c++) {
			// The -1 sign reverses direction and a shorter period means a faster dot, e.g. period
			// 0.241 gives about 0.0435 rad per draw versus 0.0105 for 1.000.
			angularSpeeds[c] = sign * baseAngularSpeed / periods[c];
			angles[c] = scale * initialAngles[c];
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(14);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ringColor);

		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w / 2f;
		centerY = h / 2f;
		
		CustomLog.d("aloAnimationView", "AnimationLayout onSizeChanged View Size rwidth:" + w + "  rheight:" + h);

		if (w <= h) {
			if (w >= 1600) {

				// Wide portrait screens use equal steps of centerX/4 - 20, e.g. w = 1600 gives
				// radii 200, 380, 560, 740.
				float deltaRadius = (centerX / 4f - 20);
				for (int c = 0; c < ringCount; c++) {
					radii[c] = (c + 1) * deltaRadius + 20;
				}
			} else {
				// Here each ring step shrinks by 30, e.g. w = 1080 gives radii 205, 310, 415, 520.
				float deltaRadius = (centerX / 4f);
				for (int c = 0; c < ringCount; c++) {
					radii[c] = (c + 1) * deltaRadius + 70 - c * 30;
				}
			}
		} else {
			// At density 3 these are 330 and 84 px, so rings sit at 249, 333, 417 and 501 px.
			int mainViewWidth = CommonUtil.dp2px(110);
			int mainViewOffset = CommonUtil.dp2px(28);

			// Drop the outermost ring and shrink the rest when four rings do not fit the height
			if (mainViewWidth / 2 + mainViewOffset * 4 > h / 2) {
				// With the density-3 figures this branch applies when h is 1001 or less.
				radii[0] = mainViewWidth / 2f + mainViewOffset - 15;
				radii[1] = mainViewWidth / 2f + mainViewOffset * 2 - 15;
				radii[2] = mainViewWidth / 2f + mainViewOffset * 3 - 15;
				radii[3] = 0;
			} else {
				radii[0] = mainViewWidth / 2f + mainViewOffset;
				radii[1] = mainViewWidth / 2f + mainViewOffset * 2;
				radii[2] = mainViewWidth / 2f + mainViewOffset * 3;
				radii[3] = mainViewWidth / 2f + mainViewOffset * 4;
			}

			MainViewManager.modifyDiscoverAnimation(w, h, centerX, centerY, ringCount);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updatePositions();
		drawRings(paint, canvas);
	}

	private void drawRings(Paint paint, Canvas canvas) {
		for (int c = 0; c < ringCount; c++) {
			canvas.drawCircle(centerX + 0f, centerY + 0f, radii[c], paint);
		}
	}

	private void updatePositions() {
		for (int c = 0; c < dotCount; c++) {
			angles[c] += angularSpeeds[c];
			// Dot c reuses radii[c], which relies on dotCount equalling ringCount; y uses -cos, so
			// angle 0 points straight up.
			dotXs[c] = centerX + (float)(radii[c] * Math.sin(angles[c])) - 2 * 2;
			dotYs[c] = centerY + (float)(sign * radii[c] * Math.cos(angles[c])) - 2 * 2;
		}
	}
}
