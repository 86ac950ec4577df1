package com.zalleria.alozh.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws an avatar bitmap clipped to a circle that fills the bounds. A null bitmap draws nothing
 * and has no intrinsic size. The bitmap is shared, so it is never recycled here.
 */
public class RoundedAvatarDrawable extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint;
	private final Matrix shaderMatrix = new Matrix();

	public RoundedAvatarDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (bitmap != null) {
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		if (bitmap != null) {
			// Scales the bitmap to cover the bounds and centres it, as CENTER_CROP does.
			float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
					bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
			paint.getShader().setLocalMatrix(shaderMatrix);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		Rect bounds = getBounds();
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return (bitmap == null) ? -1 : bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return (bitmap == null) ? -1 : bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
