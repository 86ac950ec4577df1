package com.zalleria.alozh.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * Two-state slide switch: a tap toggles it, a drag moves the thumb and the side it is dropped on
 * decides. Checked puts the thumb at the right end. The switch draws only its track; the users
 * lay their thumb images over it from the OnChangeThumb reports.
 */
public class MySwitch extends CompoundButton {

	public interface OnChangeThumbListener {
		/**
		 * Called whenever the thumb moves or the switch is laid out. The bounds are the thumb's, in
		 * the coordinates of the switch's parent. alpha is 0 at the checked end and 255 at the
		 * unchecked end.
		 */
		void OnChangeThumb(int alpha, int left, int top, int right, int bottom);
	}

	private static final int ANIMATION_DURATION = 200;

	private OnChangeThumbListener onChangeThumbListener;
	// 0 at the unchecked end, 1 at the checked end. No initialiser: CompoundButton's constructor
	// may call setChecked before the fields below are set up.
	private float thumbPosition;
	private ValueAnimator positionAnimator;
	private Paint trackPaint;
	private RectF trackRect;
	private int touchSlop;
	private float touchDownX;
	private float touchDownPosition;
	private boolean dragging;

	public MySwitch(Context context) {
		super(context);
		init(context);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
		trackRect = new RectF();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setOnChangeThumb(OnChangeThumbListener listener) {
		onChangeThumbListener = listener;
		reportThumb();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		float target = checked ? 1f : 0f;
		if (trackPaint == null) {
			// Still inside the constructor.
			thumbPosition = target;
			return;
		}
		if (positionAnimator != null) {
			positionAnimator.cancel();
		}
		if (getWindowToken() != null && getWidth() > 0) {
			positionAnimator = ValueAnimator.ofFloat(thumbPosition, target);
			positionAnimator.setDuration(ANIMATION_DURATION);
			positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setThumbPosition((Float) animation.getAnimatedValue());
				}
			});
			positionAnimator.start();
		} else {
			setThumbPosition(target);
		}
	}

	private void setThumbPosition(float position) {
		thumbPosition = Math.max(0f, Math.min(1f, position));
		invalidate();
		reportThumb();
	}

	/** The thumb is a square as high as the content area. */
	private int thumbSize() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int thumbTravel() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize());
	}

	private void reportThumb() {
		if (onChangeThumbListener == null) {
			return;
		}
		int left = getLeft() + getPaddingLeft() + Math.round(thumbTravel() * thumbPosition);
		int top = getTop() + getPaddingTop();
		onChangeThumbListener.OnChangeThumb(Math.round(255 * (1f - thumbPosition)), left, top, left + thumbSize(), top + thumbSize());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		reportThumb();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		trackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float radius = trackRect.height() / 2f;
		canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownPosition = thumbPosition;
				dragging = false;
				setPressed(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - touchDownX;
				if (!dragging && Math.abs(dx) > touchSlop && thumbTravel() > 0) {
					// From here the drag is the switch's, not the pager's around it.
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					if (positionAnimator != null) {
						positionAnimator.cancel();
					}
				}
				if (dragging) {
					setThumbPosition(touchDownPosition + dx / thumbTravel());
				}
				return true;
			case MotionEvent.ACTION_UP:
				setPressed(false);
				if (dragging) {
					dragging = false;
					setChecked(thumbPosition >= 0.5f);
				} else {
					performClick();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (dragging) {
					dragging = false;
					setChecked(isChecked());
				}
				return true;
		}
		return true;
	}
}
