/*
 * A vertical slider that picks a colour from one float, hue, which runs from 0 at the bottom of
 * the bar to maxHue (400) at the top. Values above 47 become an HSV hue of hue - 47 with the
 * stored saturation and value. Values of 47 or below become a grey, from black at 47 to white at
 * 0. This mapping is repeated in getColor and wherever the listener is notified. Touches that
 * start inside hueRect and trackball moves change hue, notify the listener and redraw, while
 * setColor converts an ARGB colour back onto this scale. Sizes are fixed in onMeasure and
 * computeHueRect, and the gradient shader is built lazily and dropped on each size change.
 */
package com.zalleria.alozh.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;

public class ColorPickerView extends View {
	// === constants ===
	private static float density = 1f;

	// === variables ===
	private OnColorChangedListener listener;

	// == draw related==
	private Paint gradientPaint;
	private Paint trackerPaint;
	private Paint borderPaint;

	/**
	 * Margin around the content rectangle, from computeDrawingOffset.
	 */
	private int drawingOffset;

	/**
	 * Set in onSizeChanged; onDraw skips drawing while it has no area.
	 */
	private RectF contentRect;	
	private RectF hueRect;	
	private Shader hueShader;

	// == parameter preference ==
	private float hueBarWidth = 30;

	private float hueBarPadding = 10;

	private float trackerPadding = 5;

	private float rectPadding = 2;

	/**
	 * Alpha for every emitted colour, loaded from the shared preference in readAttributes.
	 */
	private int alpha = 200;

	// == parameter ==
	private float hue = 360;
	private float saturation = 1;
	private float value = 1;
	/**
	 * Top of the slider's range; buildHueColors sizes its array from it.
	 */
	private float maxHue = 400;
	private int trackerColor = 0xFFBDBDBD;
	private int borderColor = 0xFF6E6E6E;

	/**
	 * Only mode 1, the hue bar, is handled.
	 */
	private int mode = 1;

	/**
	 * Where the current gesture began, or null when no gesture is in progress.
	 */
	private Point touchPoint = null;

	// === methods ===
	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ColorPickerView);

		trackerColor = a.getColor(2,
				0xFFBDBDBD);
		borderColor = a.getColor(3,
				0xFF6E6E6E);

		a.recycle();

		alpha = CacheManager.GetSharedPreference().getDrawPenAlpha();

		density = getContext().getResources().getDisplayMetrics().density;

		// The dp paddings are multiplied by density here, once per construction.
		trackerPadding *= density;

		rectPadding *= density;

		hueBarWidth *= density;

		hueBarPadding *= density;

		drawingOffset = computeDrawingOffset();

		initPaints();

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private void initPaints() {
		gradientPaint = new Paint();
		trackerPaint = new Paint();
		borderPaint = new Paint();
		trackerPaint.setColor(trackerColor);
		trackerPaint.setStyle(Paint.Style.STROKE);
		trackerPaint.setStrokeWidth(2 * density);
		trackerPaint.setAntiAlias(true);
	}

	private int computeDrawingOffset() {
		// Example: the largest of 5dp, 2dp and 1dp, times 1.5, gives 7.5dp, which is 15px at
		// density 2.
		return (int) (Math.max(Math.max(trackerPadding, rectPadding), 1 * density) * 1.5f);
	}

	private int[] buildHueColors() {
		// 401 entries, painted top to bottom. Indices 0..360 run from hue 360 down to 0 at full
		// saturation and value. Indices 361..400 are greys whose value rises from 0/40 to 39/40.
		int[] hue = new int[(int) maxHue + 1];
		for (int i = 360, j = 0; i >= 0; --i, ++j) {
			hue[j] = Color.HSVToColor(new float[] { i, 1, 1 });
		}

		for (int i = 400, j = 361; i > 360; --i, ++j) {
			hue[j] = Color.HSVToColor(new float[] { 0, 0, (maxHue - i) / 40 });
		}
		return hue;		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (contentRect.width() <= 0 || contentRect.height() <= 0)
			return;

		drawHueBar(canvas);
	}

	private void drawHueBar(Canvas canvas) {
		RectF r = hueRect;

		borderPaint.setColor(borderColor);

		// Border rectangle 1px larger on every side, mostly covered by the gradient drawn next.
		canvas.drawRect(r.left - 1, r.top - 1, r.right + 1, r.bottom + 1,
				borderPaint);

		if (hueShader == null) {
			hueShader = new LinearGradient(0, r.top, 0, r.bottom, buildHueColors(), null,
					Shader.TileMode.CLAMP);

			gradientPaint.setShader(hueShader);
		}
		canvas.drawRect(r, gradientPaint);

		// The tracker is a rounded rectangle 4dp tall, centred on the hue's y and reaching
		// rectPadding past both sides of the bar.
		float border = 4 * density;		
		float x = border / 2;

		Point p = hueToPoint(hue);

		RectF rect = new RectF();

		rect.left = r.left - rectPadding;
		rect.right = r.right + rectPadding;
		rect.top = p.y - x;
		rect.bottom = p.y + x;
		canvas.drawRoundRect(rect, 2, 2, trackerPaint);
	}

	private Point hueToPoint(float hue) {
		final RectF r = hueRect;
		final float height = r.height();

		Point p = new Point();


		// Example: for a bar 400px tall with its top at 10, hue 200 maps to y = 400 - 200 + 10 =
		// 210, the middle, and hue 400 maps to the top.
		p.y = (int) (height - (hue * height / maxHue) + r.top);
		p.x = (int) r.left;

		return p;
	}

	private float yToHue(float y) {
		final RectF r = hueRect;
		final float height = r.height();
		// Clamped: y at or above the bar's top maps to maxHue, and y at or below its bottom maps to 0.
		if (y <= r.top)
			y = r.top;
		else if (y >= r.bottom) {
			y = r.bottom;
		}

		// Inverse of hueToPoint: with height 400 and top 10, y = 110 gives 400 - 100 = 300.
		return maxHue - ((y - r.top) * maxHue / height);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		float x = event.getY();
		boolean update = false;

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			switch (mode) {
				case 1 :					
					// Vertical trackball motion times 10 is subtracted, so moving down lowers hue,
					// and the result is clamped to 0..maxHue.
					hue -= x * 10f;
					if (hue < 0)
						hue = 0;
					else if (hue > maxHue)
						hue = maxHue;
					update = true;
					break;				
			}
		}
		
		if (update) {
			if (listener != null) {
				// Above 47 the hue is shifted down by 47; otherwise the colour is a grey whose
				// value falls from 1 at hue 0 to 0 at hue 47.
				if (hue > 47f) {
					listener.onColorChanged(Color.HSVToColor(alpha, new float[] {
							hue - 47f, saturation, value }), hue);
				} else {
					listener.onColorChanged(Color.HSVToColor(alpha, new float[] {
							0.0f, 0.0f, (47 - hue) / 47 }), hue);
				}
			}
			invalidate();
			return true;
		} else {
			return super.onTrackballEvent(event);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean update = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				// Only gestures that start inside hueRect move the slider, even if the finger
				// later leaves it, because handleTouch tests this down point and not the current
				// one.
				touchPoint = new Point((int) event.getX(), (int) event.getY());
				update = handleTouch(event);
				break;

			case MotionEvent.ACTION_MOVE :
				update = handleTouch(event);
				break;

			case MotionEvent.ACTION_UP :
				// touchPoint is cleared before handleTouch, so ACTION_UP always returns false and
				// falls to super.onTouchEvent without notifying.
				touchPoint = null;
				update = handleTouch(event);
				break;
		}

		if (update) {
			if (listener != null) {
				if (hue > 47f) {
					listener.onColorChanged(Color.HSVToColor(alpha, new float[] {
							hue - 47f, saturation, value }), hue);
				} else {
					listener.onColorChanged(Color.HSVToColor(alpha, new float[] {
							0.0f, 0.0f, (47 - hue) / 47 }), hue);
				}
			}
			invalidate();
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	private boolean handleTouch(MotionEvent event) {
		boolean moveTrackers = false;

		if (touchPoint == null) {
			moveTrackers = false;
		} else {
			float x = touchPoint.x;
			float y = touchPoint.y;
			if (hueRect.contains(x, y)) {
				// Update the position of the panel's slider
				mode = 1;
				// Hue follows the current y, clamped to the bar by yToHue.
				hue = yToHue(event.getY());

				Log.d("colorpicker", "moveTrackersIfNeeded  mHue:" + hue);
				moveTrackers = true;
			} else {
				moveTrackers = false;
			}
		}
		return moveTrackers;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Fixed size whatever the parent asks: 40dp wide, and 200dp tall plus a 10px margin above
		// and below the bar.
		setMeasuredDimension(CommonUtil.dp2px(40), CommonUtil.dp2px(200) + 10 * 2);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// draw rect
		contentRect = new RectF();
		contentRect.left = drawingOffset + getPaddingLeft();
		contentRect.right = w - drawingOffset - getPaddingRight();
		contentRect.top = drawingOffset + getPaddingTop();
		contentRect.bottom = h - drawingOffset - getPaddingBottom();

		// Dropped so drawHueBar rebuilds the gradient for the new geometry.
		hueShader = null;

		computeHueRect();
	}
	private void computeHueRect() {
		RectF rect = contentRect;

		// The bar is 26dp wide, centred in the 40dp width, and spans y from 10 to 10 + 200dp. It
		// is placed from these fixed sizes, not from contentRect.
		float left = (CommonUtil.dp2px(40) - CommonUtil.dp2px(26)) / 2.0f;
		float top = 10;
		float bottom = top + CommonUtil.dp2px(200);
		float right = left + CommonUtil.dp2px(26);

		hueRect = new RectF(left, top, right, bottom);
	}

	/**
	 * Takes a value on the slider's own 0..400 scale, not an HSV hue.
	 */
	public void setDefaultHue(int hue) {
		this.hue = hue;
		if (listener != null) {
			if (hue > 47f) {
				listener.onColorChanged(Color.HSVToColor(alpha, new float[] {
						hue - 47f, saturation, value }), hue);
			} else {
				listener.onColorChanged(Color.HSVToColor(alpha, new float[] {
						0.0f, 0.0f, (47 - hue) / 47 }), hue);
			}
		}
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public int getColor() {
		if (hue > 47f) {
			return Color.HSVToColor(alpha, new float[] { hue - 47f, saturation, value });
		} else {
			return Color.HSVToColor(alpha, new float[] { 0.0f, 0.0f, (47 - hue) / 47 });
		}
	}

	public void setColor(int color) {
		setColor(color, true);
	}

	public void setColor(int color, boolean callback) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int blue = Color.blue(color);
		int green = Color.green(color);

		float[] hsv = new float[3];
		Color.RGBToHSV(red, green, blue, hsv);
		this.alpha = alpha;
		// Greys (saturation 0) map to 47 * (1 - value), so white gives 0 and black gives 47. Other
		// colours get their HSV hue plus 47, nudged up by Math.nextUp, so pure red (hue 0) lands
		// just above 47 and takes the coloured branch rather than the grey one.
		hue = hsv[1] == 0 ? 47f * (1 - hsv[2]) : Math.nextUp(hsv[0] + 47f);
		saturation = hsv[1];
		value = hsv[2];

		// With callback false, the state is updated and redrawn without notifying.
		if (callback && listener != null) {
			if (hue > 47f) {
				listener.onColorChanged(Color.HSVToColor(this.alpha, new float[] {
						hue - 47f, saturation, value }), hue);
			} else {
				listener.onColorChanged(Color.HSVToColor(this.alpha, new float[] {
						0.0f, 0.0f, (47 - hue) / 47 }), hue);
			}
		}

		invalidate();
	}

	public float getDrawingOffset() {
		return drawingOffset;
	}

	public void setSliderTrackerColor(int color) {
		this.trackerColor = color;
		trackerPaint.setColor(this.trackerColor);
		invalidate();
	}

	public int getSliderTrackerColor() {
		return trackerColor;
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
		invalidate();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setAlphaColor(int alpha) {
		this.alpha = alpha;
		if (listener != null) {
			if (hue > 47f) {
				listener.onColorChanged(Color.HSVToColor(this.alpha, new float[] {
						hue - 47f, saturation, value }), hue);
			} else {
				listener.onColorChanged(Color.HSVToColor(this.alpha, new float[] {
						0.0f, 0.0f, (47 - hue) / 47 }), hue);
			}
			// The alpha is saved to the shared preference only when a listener is set.
			CacheManager.GetSharedPreference().setDrawPenAlpha(this.alpha);
		}
		invalidate();
	}

	public interface OnColorChangedListener {
		public void onColorChanged(int color, float hue);
	}

}
