/*
 * Frame layout that keeps a checked flag and exposes it as android:state_checked, so state-list
 * drawables on it react when it is checked or unchecked.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * 可选中的framelayout
 *
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
	private boolean checked;
	private final static int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
	
	public CheckableFrameLayout(Context context) {
		super(context);
	}
	
	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}	
	
	public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
        // Rebuilds the drawable state so backgrounds switch at once.
        refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
	
	@Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so state_checked can be merged into the array without
        // overflowing it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
