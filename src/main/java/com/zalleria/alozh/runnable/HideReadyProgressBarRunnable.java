/*
 * Finds every pager child tagged as the ready page and hides its loading overlay with GONE.
 */
package com.zalleria.alozh.runnable;

import android.view.View;
import android.widget.RelativeLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;

/**
 * Hides the loading overlay of the pager's ready page.
 */
public class HideReadyProgressBarRunnable implements Runnable {
    @Override
    public void run() {
        if (MainActivity._instance != null && MainActivity._instance.mEncounterPager != null) {
            // Every attached child is scanned rather than the current item alone, so the overlay
            // is hidden even when the ready page is off screen.
            for (int i = 0; i < MainActivity._instance.mEncounterPager.getChildCount(); i++) {
                View readyView = MainActivity._instance.mEncounterPager.getChildAt(i);
                if (readyView != null && readyView.getTag() != null) {
                    if (readyView.getTag().toString().equals("view_ready")) {
                        RelativeLayout readyloadinglayout = (RelativeLayout) readyView.findViewById(R.id.readyloadinglayout);
                        readyloadinglayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
