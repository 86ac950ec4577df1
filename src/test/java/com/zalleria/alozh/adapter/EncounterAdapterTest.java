/*
 * Tests EncounterAdapter driving a CustomViewPager inside a bare activity. Pages are plain tagged
 * views, added and removed at given indexes. After each change the test measures and lays out the
 * pager at 480x800 by hand, so its children match the adapter before the test reads them with
 * getChildAt. A second test checks that a locked pager refuses touch swipes but still moves when
 * the code sets the page.
 */
package com.zalleria.alozh.adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalleria.alozh.view.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The discover pager: page 0 is the ready or current meeting view and page 1 the next meeting.
 * Callers read a page as the pager's child at the same index.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterAdapterTest {
    private Activity activity;
    private CustomViewPager pager;
    private EncounterAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new CustomViewPager(activity);
        // A limit of 2 keeps both pages attached as children, so getChildAt(1) finds the second
        // page and not only the current one.
        pager.setOffscreenPageLimit(2);
        activity.setContentView(pager);
        adapter = new EncounterAdapter(activity, new ArrayList<View>());
        pager.setAdapter(adapter);
        layout();
    }

    private void layout() {
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
    }

    private View page(String tag) {
        View view = new View(activity);
        view.setTag(tag);
        return view;
    }

    @Test
    public void pagesFollowTheListAndTheChildOrder() {
        // An empty adapter answers null for a missing index instead of throwing.
        assertNull(adapter.getChildView(0));

        View ready = page("view_ready");
        View meeting = page("view_meeting");
        adapter.addChildView(meeting, 0);
        layout();
        // Adding at index 0 shifts the meeting added earlier to index 1, so ready ends up first.
        adapter.addChildView(ready, 0);
        layout();
        assertEquals(2, adapter.getCount());
        assertSame(ready, adapter.getChildView(0));
        assertSame(ready, pager.getChildAt(0));
        assertSame(meeting, pager.getChildAt(1));
        assertNull(adapter.getChildView(2));

        // A skipped or ended meeting: page 0 goes and the next meeting moves up.
        pager.setCurrentItem(1, false);
        adapter.removeChildView(0);
        layout();
        assertSame(meeting, adapter.getChildView(0));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, pager.getChildCount());
        assertSame(meeting, pager.getChildAt(pager.getCurrentItem()));
        // The removed page is detached from the pager, not just hidden.
        assertNull(ready.getParent());

        View next = page("view_meeting");
        // Adding at index 1 appends after the current meeting, so it becomes the next page.
        adapter.addChildView(next, 1);
        layout();
        assertSame(meeting, pager.getChildAt(0));
        assertSame(next, pager.getChildAt(1));
    }

    @Test
    public void aLockedPagerIgnoresSwipesButMovesByCode() {
        adapter.addChildView(page("view_ready"), 0);
        adapter.addChildView(page("view_meeting"), 1);
        layout();

        pager.setPagingDisabled();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 400, 0);
        // With paging disabled both touch handlers return false, so a swipe neither starts nor is
        // consumed.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        // Moving by code still works while the pager is locked.
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());

        pager.setPagingEnabled();
        pager.setCurrentItem(0, false);
        assertEquals(0, pager.getCurrentItem());
    }
}
