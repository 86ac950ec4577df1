/*
 * An ImageView that draws its bitmap with rounded corners, optionally stretched to a width and
 * height set from code. It implements Checkable so a checked state can drive state-based
 * backgrounds. onDraw replaces the superclass drawing entirely, and setChecked refreshes the
 * drawable state, to which onCreateDrawableState adds state_checked.
 */
package com.zalleria.alozh.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.zalleria.alozh.util.CommonUtil;

public class PhotoImageView extends ImageView implements Checkable {
	private boolean checked;
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private int width = 0;
	private int height = 0;
	
	/**
	 * Captured only in the two-argument constructor and null otherwise; setBackgroundDrawable()
	 * restores it.
	 */
	private Drawable defaultBackground;

	public PhotoImageView(Context context) {
		super(context);
	}

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		defaultBackground = this.getBackground();
	}

	public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setHeight(int height){
		this.height = height;
	}
	
	public void setWidth(int width){
		this.width = width;
	}

	public void setBackgroundDrawable(){
		setBackgroundDrawable(defaultBackground);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final Drawable d = this.getDrawable();
		if(d != null){
			
			// The drawable must be a BitmapDrawable, since any other type throws
			// ClassCastException here. super.onDraw is never called, so only the rounded bitmap
			// appears.
			Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
			
			if(bitmap != null && bitmap.getRowBytes() > 0 && !bitmap.isRecycled()){
				// when we have an image to show:
             	Bitmap roundedBitmap = CommonUtil.getRoundedCornerBitmap(bitmap);	     	    
            			
            	if(roundedBitmap != null && !roundedBitmap.isRecycled()){
            		// When both sizes are set, the whole source is scaled into a width-by-height
            		// rectangle at the origin; otherwise the rounded bitmap is drawn unscaled at
            		// (0,0).
            		if(width > 0 && height > 0){
            			final int imageWidth = bitmap.getWidth();
                     	final int imageHeight = bitmap.getHeight();
                     	
                     	final Rect startRect = new Rect(0, 0, imageWidth, imageHeight);
                		final Rect toRect = new Rect(0, 0, width, height);
                		
                		canvas.drawBitmap(roundedBitmap, startRect, toRect, null);
            		}
            		else{
            			canvas.drawBitmap(roundedBitmap, 0.0f, 0.0f, null);	
            		}
            	}
			} 
		}
	}
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so state_checked can be merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void toggle() {
		// 这里是判断是否点击了，点击了我们把状态改变一下并刷新Drawable的状态
		setChecked(!checked);
	}

	@Override
	public void setChecked(boolean checked) {
		// The drawable state is refreshed only when the value actually changes.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		// 返回当前的状态值
		return checked;
	}
}
