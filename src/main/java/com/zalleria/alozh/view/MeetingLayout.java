/*
 * A FrameLayout subclass that adds no behavior of its own; its three constructors only pass the
 * context, attributes and default style on to FrameLayout.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MeetingLayout extends FrameLayout {
    public MeetingLayout(Context context) {
        super(context);
    }

    public MeetingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
