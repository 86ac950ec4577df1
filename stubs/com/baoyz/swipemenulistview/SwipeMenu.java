// Stand-in for the SwipeMenuListView library's SwipeMenu (not served here).
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The menu behind one list row: its items in the order added, for a row of one view type. */
public class SwipeMenu {
    private final int viewType;
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    /** The wrapped adapter's item view type of the row this menu belongs to. */
    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
