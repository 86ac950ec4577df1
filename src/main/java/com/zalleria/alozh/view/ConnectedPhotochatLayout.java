/*
 * Frame layout that draws its children and then erases a circle from them with a CLEAR paint,
 * leaving a transparent hole. The hole's centre lives in static CacheManager fields: the first
 * instance to be sized computes it, and every later instance shares it. setThumbnailVideoMode
 * either starts a Handler loop that pulses the radius between 0 and maxRadius dp in steps of 5, or
 * fixes the radius at maxRadius.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;

public class ConnectedPhotochatLayout extends FrameLayout {

	public ConnectedPhotochatLayout(Context context) {
		super(context);
		init();
	}

	public ConnectedPhotochatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ConnectedPhotochatLayout(Context context, AttributeSet attrs,
									int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	int animationDelay = 70;
	int maxRadius = 90;

	Paint paint;
	int videoMode = 0;
	
	int radius = maxRadius;
	boolean growing = false;
	
	Handler handler = new Handler();
	ThumbnailVideoRunnable runnable = new ThumbnailVideoRunnable();
	
	private void init() {
		paint = new Paint();
		paint.setColor(0xCC000000);
		paint.setDither(true);
		paint.setAntiAlias(true);
		// CLEAR makes covered pixels fully transparent whatever the paint colour, so the circle
		// cuts through the children instead of shading them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
		// A centre of (0, 0) counts as not yet computed, so nothing is erased until onSizeChanged
		// has set it.
		if(CacheManager.photochatVideoCenterX != 0 || CacheManager.photochatVideoCenterY != 0) {
			if (videoMode == 0) {
				if (radius == 0) {
				} else {
					canvas.drawCircle(CacheManager.photochatVideoCenterX,  CacheManager.photochatVideoCenterY, CommonUtil.dp2px(radius), paint);
				}
			} else if (videoMode == 1) {
				canvas.drawCircle(CacheManager.photochatVideoCenterX,  CacheManager.photochatVideoCenterY, CommonUtil.dp2px(radius), paint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The centre is computed only while both shared fields are 0, so later resizes or
		// rotations of any instance keep the first centre. On tablets, a w/h ratio at or below
		// 0.625 moves the centre up 150 dp; otherwise it moves up 145 dp.
		if(CacheManager.photochatVideoCenterX == 0 && CacheManager.photochatVideoCenterY == 0) {
			if (CommonUtil.isTablet(CommonUtil.mApps)) {
				CacheManager.photochatVideoCenterX = (float) w / 2f;
				float r3 = (float) w / (float) h;
				if (r3 <= 0.625) {
					CacheManager.photochatVideoCenterY = (float) h / 2f - CommonUtil.dp2px(150);
				} else {
					CacheManager.photochatVideoCenterY = (float) h / 2f - CommonUtil.dp2px(145);
				}
			} else {
				if (w < h) {
					float r = (float) w / (float) h;
					if (r < 0.75f) {
						CacheManager.photochatVideoCenterX = (float) w / 2f;
						CacheManager.photochatVideoCenterY = (float) h / 2f - CommonUtil.dp2px(85);
					} else {
						CacheManager.photochatVideoCenterX = (float) w / 2f;
						CacheManager.photochatVideoCenterY = (float) h / 2f - CommonUtil.dp2px(75);
					}
				} else {
					CacheManager.photochatVideoCenterX = (float) w / 2f;
				    CacheManager.photochatVideoCenterY = (float) h / 2f;
				}
			}
		}
		// Redraws so the hole appears at the centre just computed.
		invalidate();
	}
	
	public int thumbnailVideoMode() {
		return videoMode;
	}
	
	public void setThumbnailVideoMode(int mode) {
		this.videoMode = mode;
		// Cancels a pending loop tick, so a repeated mode-0 call runs a single loop that restarts
		// from radius 0.
		handler.removeCallbacks(runnable);
		if(this.videoMode == 0) {
			radius = 0;
			growing = true;
			handler.post(runnable);
		} else if(this.videoMode == 1){
			handler.post(new Runnable() {
				@Override
				public void run() {
					radius = maxRadius;
					invalidate();
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					radius = maxRadius;
					invalidate();
				}
			});
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(runnable);
	}
	
	public final class ThumbnailVideoRunnable implements Runnable {
		@Override
		public void run() {
			if(growing) {
				radius += 5;
			} else {
				radius -= 5;
			}
			// Clamping keeps radius within 0 to maxRadius and reverses direction at each end, so
			// one grow-and-shrink cycle takes 38 ticks of 70 ms.
			if(radius > maxRadius) {
				radius = maxRadius;
				growing = false;
			} else if(radius < 0) {
				radius = 0;
				growing = true;
			}
			invalidate();
			handler.postDelayed(runnable, animationDelay);
		}
	}

}
