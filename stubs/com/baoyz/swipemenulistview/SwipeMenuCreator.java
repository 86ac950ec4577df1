// Stand-in for the SwipeMenuListView library's SwipeMenuCreator (not served here).
package com.baoyz.swipemenulistview;

/** Fills the menu of one list row; the list calls it once per row view it builds. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
