/*
 * Plays a raw-resource animated image through android.graphics.Movie. loadResource decodes the
 * resource and caches its size and duration. onDraw chooses a frame from the uptime elapsed since
 * the first draw and calls invalidate every time, so the view keeps redrawing and loops the
 * animation for as long as it is shown.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zalleria.alozh.util.CustomLog;

import java.io.InputStream;

public class GifView extends View {

	private Movie movie;	
	private InputStream inputStream;
	private int movieWidth, movieHeight;
	private long movieDuration;
	private long startTime;
	private Context context;
	private int resourceId = 0;
	
	public GifView(Context context) {
		super(context);
		this.context = context;
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * If decoding fails or throws, the fields keep their earlier values; the stream is closed in
	 * every case. The size set here lasts only until the next measure pass, because onMeasure
	 * defers to View's default.
	 */
	public void loadResource(int id) {		
		this.setFocusable(true);
		try {
			inputStream = context.getResources().openRawResource(id);
			if (inputStream != null) {
				movie = Movie.decodeStream(inputStream);
				if (movie != null) {
					resourceId = id;
					movieWidth = movie.width();
					movieHeight = movie.height();
					movieDuration = movie.duration();
					setMeasuredDimension(movieWidth, movieHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			long curTime = SystemClock.uptimeMillis();
			// A startTime of 0 means no frame has been drawn yet, so the first draw becomes the
			// start of the clock.
			if (startTime == 0) {
				startTime = curTime;
			}
	
			if (movie != null) {
	
				int dur = movie.duration();
				// A zero duration is treated as 1000 ms so that the modulo below never divides by
				// zero.
				if (dur == 0) {
					dur = 1000;
				}
				// Once a full duration has passed, the clock resets and this draw shows frame 0,
				// so the animation loops. For example, with dur 800 and 300 ms
				// elapsed, the frame at 300 is drawn.
				if (curTime - startTime > dur) {
					startTime = curTime;
					movie.setTime(0);
					movie.draw(canvas, 0, 0);
					// Calling invalidate from onDraw schedules the next frame at once, which keeps
					// the animation running.
					invalidate();
				} else {
					int relTime = (int) ((curTime - startTime) % dur);
					CustomLog.d("movieGif", "onDraw dur:" + dur + "  relTime:" + relTime);
					movie.setTime(relTime);
					movie.draw(canvas, 0, 0);
					invalidate();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int getMovieWidth() {
		return movieWidth;
	}

	public int getMovieHeight() {
		return movieHeight;
	}

	/**
	 * This is the duration as decoded and can be 0, unlike the 1000 ms substitute that onDraw
	 * uses.
	 */
	public long getMovieDuration() {
		return movieDuration;
	}

}
