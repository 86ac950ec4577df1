package com.zalleria.alozh.runnable;

import android.view.View;
import android.widget.RelativeLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;

/**
 * Hides the loading overlay when the pager's current page is the ready page.
 */
public class HideReadyProgressBarRunnable implements Runnable {
    @Override
    public void run() {
        if (MainActivity._instance != null && MainActivity._instance.mEncounterPager != null) {
            int encounterpagerIndex = MainActivity._instance.mEncounterPager.getCurrentItem();
            if (MainActivity._instance.mEncounterPager.getChildCount() >= encounterpagerIndex && encounterpagerIndex >= 0) {
                View readyView = MainActivity._instance.mEncounterPager.getChildAt(encounterpagerIndex);
                if (readyView != null && readyView.getTag() != null) {
                    // The tag tells the ready page apart from the other pages. Any other page is
                    // left untouched.
                    if (readyView.getTag().toString().equals("view_ready")) {
                        RelativeLayout readyloadinglayout = (RelativeLayout) readyView.findViewById(R.id.readyloadinglayout);
                        readyloadinglayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
