/*
 * Draws a row of round dots, one per page, filling the dot at the current page index with the
 * app's friend color and the rest with light grey. Setting the page count remeasures and redraws
 * the view, while setting the index only redraws it.
 */
package com.zalleria.alozh.emoticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;

public class ImagePageControl extends View implements IPageControl {

	private final float radius = 10.0f;
	private final int spacing = 30;
	private final int margin = 30;
	private final int dotWidth = 20;
	private final int dotHeight = 20;

	private int pageSize;
	private int pageIndex;
	private Paint normalPaint;
	private Paint selectedPaint;

	public ImagePageControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}

	public ImagePageControl(Context context) {
		super(context);

		initPaints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; for 3 pages the width is 20*3 + 2*30 = 120 pixels,
		// and the height is always 20.
		int width = dotWidth * pageSize + (pageSize - 1) * spacing;
		int height = dotHeight;

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float cx = radius;
		float cy = radius;

		for (int i = 0; i < pageSize; ++i) {
			if (pageIndex == i) {
				canvas.drawCircle(cx, cy, radius, selectedPaint);
			} else {
				canvas.drawCircle(cx, cy, radius, normalPaint);
			}

			// Each step is 5 * radius = 50, which equals dotWidth 20 plus spacing 30, so the drawn
			// dots line up with the measured width.
			cx += 5 * radius;
		}
	}

	private final void initPaints() {
		normalPaint = new Paint();
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(0xffC8C8C8);

		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		// Reads the color through MainActivity._instance, so that static must be set before this
		// view is constructed.
		selectedPaint.setColor(MainActivity._instance.getResources().getColor(R.color.friendcolor));
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		// The measured width depends on pageSize, so a layout pass is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageIndex(int idx) {
		pageIndex = idx;
		invalidate();
	}

	@Override
	public int getCurrentPageIndex() {
		return pageIndex;
	}

}
