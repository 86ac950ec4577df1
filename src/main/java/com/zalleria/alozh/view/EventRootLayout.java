/*
 * Root relative layout that hands touch interception to an optional EventListener. Without a
 * listener both touch callbacks behave as in RelativeLayout. With one, onInterceptTouchEvent asks
 * the listener on each down and move event whether to take the gesture from the children, and
 * onTouchEvent reports the down event to it.
 */
package com.zalleria.alozh.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EventRootLayout extends RelativeLayout {
	public static interface EventListener {
		public abstract boolean onInterceptTouchEvent(MotionEvent ev, boolean moveMotionEvent, float scrollTelorance, float scrollGap);

		public abstract void onUpOrCancelMotionEvent(MotionEvent ev);

		public abstract void onDownMotionEvent(MotionEvent ev);

		public abstract void onMoveMotionEvent(MotionEvent ev, float deltaX, float deltaY);
		
	}
	
	private boolean mIsBeingDragged;
	private EventListener listener;

	public EventRootLayout(Context context , AttributeSet attrs) {
		super(context, attrs);
	}

	public EventRootLayout(Context context) {
		super(context);
	}

	public EventRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EventRootLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Actions other than down and move, such as up or cancel, return false and leave events
		// with the children.
		boolean ret = false; 
		
		// 인터셉트가 필요 없을 경우. 즉 EventListener가 없을 경우
		if(listener == null) {
			ret = super.onInterceptTouchEvent(ev);
		} 
		else {
			switch(ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// The boolean tells the listener whether this is a move; tolerance and gap are
					// passed as 0 here.
					mIsBeingDragged = listener.onInterceptTouchEvent(ev, false, 0, 0);
					ret = mIsBeingDragged;
					break;

				case MotionEvent.ACTION_MOVE:
					mIsBeingDragged = listener.onInterceptTouchEvent(ev, true, 0, 0);
					ret = mIsBeingDragged;
					break;
			}
		}
		

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		
		
		if(listener == null) {
			ret = super.onTouchEvent(ev);
		} 
		else {
			switch(ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					listener.onDownMotionEvent(ev);
					// Returning true claims the gesture, so its later events reach this view's
					// onTouchEvent.
					ret = true;
					break;

				default:
					ret = super.onTouchEvent(ev);
			}
		}
		
		return ret;
		
	}
	
	
}
