/*
 * Decodes image files into bitmaps, downsampling large ones, and turns them upright by reading the
 * EXIF orientation tag. SafeDecodeBitmapFile reads the image bounds first and picks a power-of-two
 * sample size. It then decodes the pixels, passes the same path to GetExifOrientation, and hands
 * the bitmap and angle to GetRotatedBitmap. Every method is static synchronized, so all of them
 * share the class lock and concurrent calls run one at a time. Orientation travels between the
 * methods as whole degrees: 0, 90, 180 or 270.
 */
package com.zalleria.alozh.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.zalleria.alozh.util.CustomLog;

import java.io.File;
import java.io.IOException;

public class ImageOrientationManager {

	public static final String TAG = "alo";

	/**
	 * Maps the EXIF tag to 90, 180 or 270. The result is 0 when the file cannot be read, when the
	 * tag is absent (-1), or for any other tag value, including normal and the flipped or
	 * transposed values.
	 */
	public synchronized static int GetExifOrientation(String path) {
		int orientation = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			CustomLog.e(TAG, "cannot read exif");
			e.printStackTrace();
		}

		if (exif != null) {
			int origin = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (origin != -1) {
				switch (origin) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				default:
					break;
				}
			}
		}
		return orientation;
	}

	/**
	 * Does the same mapping on the file named by the URI's path component and logs the raw tag
	 * value. A null URI, a read failure or any other exception gives 0.
	 */
	public synchronized static int GetExifOrientation(Uri uri) {
		int orientation = 0;

		if (uri != null) {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(uri.getPath());
				if (exif == null)
					return orientation;
			} catch (IOException e) {
				CustomLog.e("aloCrop", "IOException cannot read exif");
				e.printStackTrace();
				return orientation;
			} catch(Exception e) {
				CustomLog.d("aloCrop", "ImageOrientationManager GetExifOrientation exception 3");
				e.printStackTrace();
				return orientation;
			}

			int originOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (originOrientation != -1) {
				switch (originOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					CustomLog.d("aloCrop", "ImageOrientationManager Origin originOrientation:90");
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					CustomLog.d("aloCrop", "ImageOrientationManager Origin originOrientation:180");
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					CustomLog.d("aloCrop", "ImageOrientationManager Origin originOrientation:270");
					break;
				default:
					CustomLog.d("aloCrop", "ImageOrientationManager Origin originOrientation:" + originOrientation);
					break;
				}
			} else {
				CustomLog.d("aloCrop", "ImageOrientationManager Origin originOrientation:" + originOrientation);
			}
		}
		return orientation;
	}

	/**
	 * Rotates about the bitmap centre. When orientation is 0, b is null, or createBitmap fails
	 * (out of memory or any other exception), the input comes back unchanged. Otherwise the input
	 * is recycled, so callers must use only the returned bitmap.
	 */
	public synchronized static Bitmap GetRotatedBitmap(Bitmap b, int orientation) {
		if (orientation != 0 && b != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(orientation, b.getWidth() / 2f, b.getHeight() / 2f);

			try {
				Bitmap newBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
				// createBitmap may return the source object itself, and recycling it then would
				// free the bitmap being returned.
				if (b != newBitmap) {
					b.recycle();
					b = newBitmap;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}
	/**
	 * Returns null if the file does not exist, if decoding fails, or if memory runs out.
	 */
	public synchronized static Bitmap SafeDecodeBitmapFile(String path)
	{
		Bitmap bitmap = null;

		try {
			File file = new File(path);
			if (file.exists() == true) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// Only images of 640000 pixels or more are downsampled. For example, a 4000x3000
				// image gives ratio 800/4000 = 0.2, and log(0.2)/log(0.5) ≈ 2.32 rounds to 2. That
				// makes inSampleSize 4, for roughly 1000x750. A 1000x700 image (700000 pixels)
				// gives ratio 0.8, which rounds to exponent 0 and sample size 1.
				if (options.outHeight * options.outWidth >= 640000) {
					double ratio = 800d / Math.max(options.outHeight, options.outWidth);
					int sampleSize = (int) Math.pow(2, (int) Math.round(Math.log(ratio) / Math.log(0.5)));
					options.inSampleSize = sampleSize;
				}
				// The bounds-only flag must be cleared, or the second decode would again return no
				// pixels.
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;
				bitmap = BitmapFactory.decodeFile(path, options);

				// Rotation runs after downsampling, so the matrix works on the smaller bitmap.
				int orientation = GetExifOrientation(path);
				bitmap = GetRotatedBitmap(bitmap, orientation);
			}

		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}

}
