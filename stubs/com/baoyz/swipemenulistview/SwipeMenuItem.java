// Stand-in for the SwipeMenuListView library's SwipeMenuItem (not served here).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a row's menu: background, width in px, an optional title and an optional icon. */
public class SwipeMenuItem {
    int id;
    Drawable background;
    int width;
    String title;
    int titleSize;
    int titleColor;
    int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
