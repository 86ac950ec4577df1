/*
 * Draws the view's drawable as a circular image inside a filled border circle, with an optional
 * drop shadow. The constructor reads the show-border flag, border width, colour and shadow flag.
 * onDraw turns the drawable into a bitmap, scales it to a square of the canvas's smaller side and
 * paints it through a BitmapShader onto a circle set inside the border circle. onMeasure takes the
 * parent's size when one is given and otherwise falls back to the viewSize left by the last draw.
 */
package com.zalleria.alozh.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;

public class CircularImageView extends ImageView {
	
	private Bitmap sourceBitmap;

	private int borderWidth;
	/**
	 * Side of the square the image is scaled to; it is 0 until the first draw.
	 */
	private int viewSize;

	private Paint borderPaint;
	
	private Paint imagePaint = new Paint();
	
	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularImageViewStyle);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		imagePaint.setAntiAlias(true);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
		// With the border off, borderWidth stays 0, so the border circle has the same radius as
		// the image circle and is covered by it.
		boolean showBorder = a.getBoolean(0, true);
		if (showBorder) {
			// 4dp rounded to whole pixels.
			int defaultBorderSize = (int) (4 * getContext().getResources().getDisplayMetrics().density + 0.5f);
			setBorderWidth(a.getDimensionPixelOffset(1, defaultBorderSize));
			setBorderColor(a.getColor(2, Color.WHITE));
		}

		if (a.getBoolean(3, false)) {
			addShadow();
		}
		a.recycle();
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		this.requestLayout();
		this.invalidate();
	}

	public void setBorderColor(int borderColor) {
		if (borderPaint != null) borderPaint.setColor(borderColor);
		this.invalidate();
	}
	
	public void addShadow() {
		// Shadow layers on shapes need software rendering, so the view switches to a software
		// layer using the border paint.
		setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
		borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
	}

	@Override
	public void onDraw(Canvas canvas) {

		try {
			// The bitmap and the scaled copy behind the shader are rebuilt on every draw.
			sourceBitmap = drawableToBitmap(getDrawable());
			if(sourceBitmap != null){
				viewSize = canvas.getWidth();
				if (canvas.getHeight() < viewSize) {
					viewSize = canvas.getHeight();
				}
				
				BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(sourceBitmap, viewSize, viewSize, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				imagePaint.setShader(shader);
				
				// Example: viewSize 100 and borderWidth 4 give circleCenter 46 and a centre at
				// (50,50). The border radius is 46 and the image radius is 42, leaving a 4px ring.
				int circleCenter = (viewSize - (borderWidth * 2)) / 2;
				canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter, ((viewSize - (borderWidth * 2)) / 2) + borderWidth - 4.0f, this.borderPaint);
				canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter, ((viewSize - (borderWidth * 2)) / 2) - 4.0f, imagePaint);
			}
		}catch(OutOfMemoryError oom){
			// On OutOfMemoryError the main activity, if present, is told to check memory, and the
			// frame is left undrawn.
			oom.printStackTrace();
			if(MainActivity._instance != null)
				MainActivity._instance.setCheckMemory();
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if ((specMode == MeasureSpec.EXACTLY) || (specMode == MeasureSpec.AT_MOST)) {
			// We were told how big to be
			result = specSize;
		} else {
			// In unspecified mode this uses viewSize from the last onDraw, which is 0 before the
			// first draw.
			result = viewSize;
		}

		return result;
	}

	private int measureHeight(int measureSpecHeight) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);

		if ((specMode == MeasureSpec.EXACTLY) || (specMode == MeasureSpec.AT_MOST)) {
			// We were told how big to be
			result = specSize;
		} else {
			result = viewSize;
		}
		// The measured height is always 2px taller than the spec size or viewSize.
		result += 2;
		return result;
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					// Drawables that are not bitmaps are rasterised at their intrinsic size. A
					// drawable with no intrinsic size (-1) makes createBitmap throw; that is
					// caught, null is returned and onDraw draws nothing.
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					drawable.draw(canvas);
				}catch(OutOfMemoryError oom){
					oom.printStackTrace();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
