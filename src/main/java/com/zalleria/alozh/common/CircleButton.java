/*
 * A round, clickable image button that fills a circle with one colour and, while pressed, grows a
 * translucent ring out from behind the fill. init reads the colour and stroke width, builds both
 * paints and an ObjectAnimator that drives progress through setAnimationProgress. setPressed
 * switches the fill to a lightened colour and runs the animator, and onDraw paints the ring and
 * fill from the geometry set in onSizeChanged.
 */
package com.zalleria.alozh.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zalleria.alozh.R;

public class CircleButton extends ImageView {

	private float progress;
	private ObjectAnimator animator;

	private Paint fillPaint, strokePaint;
	private int strokeWidth;
	private int color = Color.BLACK;
	private int pressedColor;

	private int centerX;
	private int centerY;
	private int radius;
	private int ringRadius;

	public CircleButton(Context context) {
		super(context);
		init(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		if (fillPaint != null) {
			fillPaint.setColor(pressed ? pressedColor : color);
		}

		if (pressed) {
			animateIn();
		} else {
			animateOut();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The ring is drawn first so the fill hides its inner part, and the image is drawn last,
		// on top of both.
		canvas.drawCircle(centerX, centerY, ringRadius + progress,
				strokePaint);
		canvas.drawCircle(centerX, centerY, radius - strokeWidth, fillPaint);

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w / 2;
		centerY = h / 2;
		radius = Math.min(w, h) / 2;
		// Example: an 100x80 view with strokeWidth 8 gives radius 40 and ringRadius 28. The 8px
		// stroke at 28 spans 24..32 and stays hidden under the fill of radius 32; at full progress
		// it sits at 36 and shows from 32 to 40.
		ringRadius = radius - strokeWidth - strokeWidth / 2;
	}

	public float getAnimationProgress() {
		return progress;
	}

	/**
	 * The animator finds this setter and its getter by the property name "animationProgress"
	 * through reflection, so renaming either stops the animation.
	 */
	public void setAnimationProgress(float animProgress) {
		progress = animProgress;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		this.pressedColor = lighten(color, 10);

		fillPaint.setColor(this.color);
		strokePaint.setColor(this.color);
		// Paint.setColor also sets alpha, so the ring's 75/255 transparency has to come after it.
		strokePaint.setAlpha(75);

		invalidate();
	}

	private void animateOut() {
		animator.setFloatValues(strokeWidth, 0);
		animator.start();
	}

	private void animateIn() {
		// Starting from the current progress lets a press that interrupts a shrink grow from where
		// the ring is.
		animator.setFloatValues(progress, strokeWidth);
		animator.start();
	}

	private void init(Context context, AttributeSet attrs) {

		setFocusable(true);
		setScaleType(ScaleType.CENTER_INSIDE);
		setClickable(true);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);

		// Defaults to 4dp in pixels and is replaced by the dimension at attribute index 1 when
		// given.
		strokeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		int color = Color.BLACK;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CircleButton);

			color = a.getColor(0, Color.BLACK);
			strokeWidth = (int) a.getDimension(1, strokeWidth);

			a.recycle();
		}

		// setColor writes to both paints, so it must run after they are created.
		setColor(color);
		strokePaint.setStrokeWidth(strokeWidth);

		int animTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		animator = ObjectAnimator.ofFloat(CircleButton.this,
				"animationProgress", 0, 0);
		animator.setDuration(animTime);
	}

	// /////////////////////
	// UTILS
	// /////////////////////

	private int lighten(int color, int fraction) {

		// Adds fraction to each RGB channel, capped at 255, and keeps alpha. For example,
		// 0xFF808080 with 10 becomes 0xFF8A8A8A.
		int alpha = Math.min(Color.alpha(color), 255);

		int red = Color.red(color) + fraction;
		red = Math.min(red, 255);

		int green = Color.green(color) + fraction;
		green = Math.min(green, 255);

		int blue = Color.blue(color) + fraction;
		blue = Math.min(blue, 255);

		return Color.argb(alpha, red, green, blue);
	}
}
