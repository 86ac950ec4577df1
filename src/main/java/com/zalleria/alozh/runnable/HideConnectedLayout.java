/*
 * Updates the current meeting page for the current call state. It always hides the tooltip. It
 * then enables or disables the stop button based on whether the pen-send layout is on screen. For
 * ready and discover-call states, it also shows or hides the slide hint and turns pager swiping on
 * or off to match. Every step is skipped silently when the activity, the pager, the tagged page or
 * the stop button is missing.
 */
package com.zalleria.alozh.runnable;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.CacheManager;

public final class HideConnectedLayout implements Runnable {
    @Override
    public void run() {
        if (MainActivity._instance != null && MainActivity._instance.mEncounterPager != null) {
            // The current item index is passed to getChildAt, so the child found is the one at
            // that position among the pager's attached children.
            int encounterpagerIndex = MainActivity._instance.mEncounterPager.getCurrentItem();
            View meetingView = MainActivity._instance.mEncounterPager.getChildAt(encounterpagerIndex);
            if (meetingView != null && meetingView.getTag() != null) {
                if (meetingView.getTag().toString().equals("view_meeting")) {
                    TextView tooltiptext = (TextView) meetingView.findViewById(R.id.tooltiptext);
                    if (tooltiptext != null) {
                        tooltiptext.setVisibility(View.GONE);
                    }
                    ImageButton stopmeeting = (ImageButton) meetingView.findViewById(R.id.stopmeeting);
                    if (stopmeeting != null) {
                        FrameLayout pensendlayout = (FrameLayout) meetingView.findViewById(R.id.pensendlayout);
                        // In the ready and discover-call states, the stop button, the slide hint
                        // and pager paging move together. For example, a visible pen-send layout
                        // disables the button, hides the hint and locks swiping.
                        if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_READY || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL) {
                            if (pensendlayout != null) {
                                // isShown also requires every ancestor to be visible, so a layout
                                // whose parent is hidden counts as not shown and re-enables
                                // everything.
                                if (pensendlayout.isShown()) {
                                    ((ImageView) meetingView.findViewById(R.id.slide)).setVisibility(View.GONE);
                                    stopmeeting.setEnabled(false);
                                    MainActivity._instance.mEncounterPager.setPagingDisabled();
                                } else {
                                    ((ImageView) meetingView.findViewById(R.id.slide)).setVisibility(View.VISIBLE);
                                    stopmeeting.setEnabled(true);
                                    MainActivity._instance.mEncounterPager.setPagingEnabled();
                                }
                            } else {
                                ((ImageView) meetingView.findViewById(R.id.slide)).setVisibility(View.VISIBLE);
                                stopmeeting.setEnabled(true);
                                MainActivity._instance.mEncounterPager.setPagingEnabled();
                            }
                        } else {
                            // In any other call type, only the stop button is toggled, and the
                            // slide hint and paging are left as they are.
                            if (pensendlayout != null) {
                                if (pensendlayout.isShown()) {
                                    stopmeeting.setEnabled(false);
                                } else {
                                    stopmeeting.setEnabled(true);
                                }
                            } else {
                                stopmeeting.setEnabled(true);
                            }
                        }
                    }
                }
            }
        }
    }
}
