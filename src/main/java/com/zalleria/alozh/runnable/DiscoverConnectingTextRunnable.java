/*
 * Animates the "connecting" label on the meeting page by adding one trailing dot per tick and
 * wrapping back to the bare text after three dots. Each pass reads the pager's first child on the
 * calling thread, then does all view work inside runOnUiThread. It refreshes the discover display
 * name from the open web socket. It reschedules itself through the activity's handler every second
 * for as long as the label holds one of the four expected forms.
 */
package com.zalleria.alozh.runnable;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.util.CommonUtil;

import me.grantland.widget.AutofitTextView;

/**
 * Each tick re-posts the activity's stored instance of this runnable, not a new one, so the
 * handler keeps at most one pending tick.
 */
public class DiscoverConnectingTextRunnable implements Runnable {

    @Override
    public void run() {
        try {
            if (MainActivity._instance != null) {
                // Child 0 is used regardless of the pager's current item; the tag check below is
                // what confirms it is the meeting page.
                final View meetingView = MainActivity._instance.mEncounterPager.getChildAt(0);
                if (meetingView != null && meetingView.getTag() != null && meetingView.getTag().toString().equals("view_meeting")) {
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FrameLayout readylayout = (FrameLayout) meetingView.findViewById(R.id.readylayout);
                                if (readylayout != null) {
                                    // When the socket is missing or closed, nothing is updated and
                                    // no new tick is posted, so the animation stops until
                                    // something posts it again.
                                    if (MainActivity._instance != null && MainActivity._instance.webSocket != null && MainActivity._instance.webSocket.isOpen()) {
                                        String displayname = MainActivity._instance.webSocket.getDisplayname();
                                        TextView displaynameTextView = (TextView) readylayout.findViewById(R.id.discoverdisplayname);
                                        // An empty or null name hides the name view with GONE, so
                                        // it takes no layout space.
                                        if (displayname != null && displayname.length() > 0) {
                                            displaynameTextView.setText(displayname);
                                            displaynameTextView.setVisibility(View.VISIBLE);
                                        } else {
                                            displaynameTextView.setText("");
                                            displaynameTextView.setVisibility(View.GONE);
                                        }
                                        AutofitTextView findinganewfriend = (AutofitTextView) meetingView.findViewById(R.id.findinganewfriend);
                                        if (findinganewfriend != null) {
                                            findinganewfriend.setVisibility(View.VISIBLE);

                                            // 텍스트 뒤의 점을 0~3개로 순환
                                            String text = findinganewfriend.getText().toString();
                                            // The base text is re-read from resources on every
                                            // tick, so the comparisons follow the current locale's
                                            // string.
                                            String startsearch = CommonUtil.getString(R.string.discover_connecting);
                                            boolean update = false;
                                            // Trace with base "C": "C" becomes "C.", "C." becomes
                                            // "C..", "C.." becomes "C...", and "C..." goes back to
                                            // "C". Any other text, such as a label that another
                                            // screen state has replaced, leaves update false and
                                            // ends the loop.
                                            if (text.equals(startsearch)) {
                                                update = true;
                                                text += ".";
                                            } else if (text.equals(startsearch + ".")) {
                                                update = true;
                                                text += ".";
                                            } else if (text.equals(startsearch + "..")) {
                                                update = true;
                                                text += ".";
                                            } else if (text.equals(startsearch + "...")) {
                                                update = true;
                                                text = startsearch;
                                            }

                                            if (update) {
                                                findinganewfriend.setText(text);
                                                // Removing before posting means that if another
                                                // caller has already queued this runnable, only one
                                                // delayed run stays pending.
                                                MainActivity._instance.handler.removeCallbacks(MainActivity._instance.discoverConnectingTextRunnable);
                                                MainActivity._instance.handler.postDelayed(MainActivity._instance.discoverConnectingTextRunnable, 1000);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Failures inside the UI block are only printed, so a failure in
                                // one tick also skips that tick's reschedule.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
