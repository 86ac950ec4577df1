/*
 * Frame layout that draws a disc filled with a tiled texture over its children, centred at a point
 * derived from the view's size and device type. The disc is painted into an offscreen square
 * bitmap whose side is twice maxRadius in pixels, then copied onto the view's canvas.
 * setThumbnailVideoMode picks the behaviour. Mode 0 starts a Handler loop that grows and shrinks
 * the radius every animationDelay milliseconds; other modes stop that loop and fix the radius at
 * maxRadius.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.util.CommonUtil;

public class ConnectedBlurPhotochatLayout extends FrameLayout {

	public ConnectedBlurPhotochatLayout(Context context) {
		super(context);
		init();
	}

	public ConnectedBlurPhotochatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ConnectedBlurPhotochatLayout(Context context, AttributeSet attrs,
										int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * animationDelay is in milliseconds. maxRadius and radius are in dp and go through dp2px when
	 * drawing and when sizing the bitmap.
	 */
	int animationDelay = 70;
	int maxRadius = 90;

	Paint paint;
	float centerX;
	float centerY;
	int statusBarHeight = 0;
	int videoMode = 0;
	
	Bitmap bitmap;
	Canvas canvas;
	int radius = maxRadius;
	boolean growing = false;
	
	Handler handler = new Handler();
	ThumbnailVideoRunnable runnable = new ThumbnailVideoRunnable();
	
	private void init() {
		if(Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.filter07),
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		statusBarHeight = CommonUtil.getStatusBarHeight();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        // Clearing first means each frame shows only the disc at the current radius, not edges
        // left by a larger earlier disc.
        if(bitmap != null)
        	bitmap.eraseColor(0);
		
        if(this.canvas != null && bitmap != null) {
	        if(videoMode == 0) {
		        // In mode 0 a zero radius draws nothing into the cleared bitmap, so the copy below
		        // is fully transparent. Modes other than 0 and 1 draw nothing.
		        if(radius == 0) {
		        	canvas.drawBitmap(bitmap, centerX - bitmap.getWidth()/2f, centerY - bitmap.getHeight()/2f, null);
		        } else {
			        this.canvas.drawCircle(bitmap.getWidth()/2f, bitmap.getHeight()/2f, CommonUtil.dp2px(radius), paint);
			        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth()/2f, centerY - bitmap.getHeight()/2f, null);
		        }
	        } else if(videoMode == 1){
		        this.canvas.drawCircle(bitmap.getWidth()/2f, bitmap.getHeight()/2f, CommonUtil.dp2px(radius), paint);
		        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth()/2f, centerY - bitmap.getHeight()/2f, null);
		    }
        }
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Centre example: a 1080x1920 phone has ratio 0.5625, below 0.75, so centerX is 540 and
		// centerY is 960 minus dp2px(85). Phones in landscape use the exact centre.
		if(MainActivity._instance != null) {
			if(CommonUtil.isTablet(CommonUtil.mApps)) {
				centerX = (float) w / 2f;
				float r3 = (float) w / (float) h;
				if(r3 <= 0.625) {
					centerY = (float) h / 2f - CommonUtil.dp2px(150);
				} else {
					centerY = (float) h / 2f - CommonUtil.dp2px(145);
				}
			} else {
				if(w < h) {
					float r = (float) w / (float) h;
					if(r < 0.75f) {
						centerX = (float) w / 2f;
						centerY = (float) h / 2f - CommonUtil.dp2px(85);
					} else {
						centerX = (float) w / 2f;
						centerY = (float) h / 2f - CommonUtil.dp2px(75);
					}
				} else {
					centerX = (float) w / 2f;
					centerY = (float) h / 2f;
				}
			}
			
			// If allocation fails, bitmap keeps its earlier value, which is null before the first
			// success, and dispatchDraw then skips the disc.
			try {
		        bitmap = Bitmap.createBitmap(CommonUtil.dp2px(maxRadius) * 2, CommonUtil.dp2px(maxRadius) * 2, Bitmap.Config.ARGB_8888);
		        canvas = new Canvas(bitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public int thumbnailVideoMode() {
		return videoMode;
	}
	
	public void setThumbnailVideoMode(int mode) {
		// Cancels a pending loop tick so that repeated mode-0 calls never run two self-reposting
		// loops at once.
		handler.removeCallbacks(runnable);
		this.videoMode = mode;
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
		// Stops the self-reposting loop so it does not keep running after the view leaves the
		// window.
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
			// Trace from 0 while growing: the radius reaches 90 on tick 18, and tick 19 gives 95,
			// which is clamped to 90 and turns growth off. Shrinking reaches 0 on tick 37, and
			// tick 38 clamps -5 to 0 and resumes growth, so one cycle takes 38 ticks of 70 ms.
			if(radius > maxRadius) {
				radius = maxRadius;
				growing = false;
			} else if(radius < 0) {
				radius = 0;
				growing = true;
			}
			if(bitmap != null)
				bitmap.eraseColor(0);
			invalidate();
			handler.postDelayed(runnable, animationDelay);
		}
	}

}
