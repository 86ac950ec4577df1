/*
 * Plays the app's random matching against scripted partner clients: a match connects a video or
 * photo chat, a swipe moves on to the next partner, and stopping, the partner leaving or a broken
 * peer connection end the chat. Each test signs a user up, lets one or more CallPeer partners
 * discover, and then waits both on the messages a partner received and on the app's views and
 * CacheManager call state, because signalling and media run off the test thread.
 */
package com.zalleria.alozh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalleria.alozh.common.MySwitch;
import com.zalleria.alozh.manager.CacheManager;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverJobsTest extends CallJobTest {

    // job 11
    @Test
    public void randomMatchConnectsAVideoChat() throws Exception {
        CallPeer partner = partner("partner");
        MainActivity main = videoChat("seeker", partner);
        View meeting = meeting(main);
        // The partner's name is shown at once; the connected layout may come later and is waited
        // for, while the ready and photo-chat layouts must stay hidden.
        assertEquals(partner.name, ((TextView) meeting.findViewById(R.id.userid)).getText().toString());
        assertTrue(waitFor(() -> shown(meeting, R.id.connectedlayout)));
        assertFalse(shown(meeting, R.id.readylayout));
        assertFalse(shown(meeting, R.id.connectedphotochatlayout));
    }

    // job 12
    @Test
    public void photoChatTurnsIntoVideoWhenBothAgree() throws Exception {
        CallPeer partner = partner("shy");
        MainActivity main = signUp("looker");
        // A registered photo is needed to be matched; without one the app asks for a photo
        // instead, as noMatchWithoutAProfilePhoto checks.
        registerPhoto(main);
        partner.discover();
        swipe(main);
        // Both sides must be up: the app connected and media reaching the partner.
        assertTrue(waitFor(() -> connected() && partner.mediaFlowing()));
        View meeting = meeting(main);
        assertTrue(waitFor(() -> shown(meeting, R.id.connectedphotochatlayout)));
        View photo = meeting.findViewById(R.id.connectedphotochatlayout);
        assertEquals(partner.name, ((TextView) photo.findViewById(R.id.userid)).getText().toString());
        // The partner asks for video; at first the app only announces it with a toast naming the
        // partner.
        partner.peer("video", new JSONObject().put("video", "on"));
        assertTrue(waitFor(() -> String.format(main.getString(R.string.photo_video), partner.name).equals(toast())));
        ((MySwitch) photo.findViewById(R.id.photochatvideocall)).setChecked(false);
        assertTrue(waitFor(() -> partner.has("notify", "video_start") && !shown(meeting, R.id.connectedphotochatlayout)));
        assertEquals("on", partner.body("peer", "video").getString("video"));
    }

    // job 13
    @Test
    public void swipingOnMeetsTheNextPartner() throws Exception {
        CallPeer first = partner("first");
        MainActivity main = videoChat("swiper", first);
        View meeting = meeting(main);
        // An enabled stop button marks the chat as up before the swipe.
        assertTrue(waitFor(() -> meeting.findViewById(R.id.stopmeeting).isEnabled()));
        CallPeer second = partner("second");
        // The second partner searches before the swipe, so it is the one met next once the first
        // gets bye.
        second.discover();
        swipe(main);
        assertTrue(waitFor(() -> first.has("peer", "bye")));
        assertTrue(waitFor(() -> connected() && second.has("notify", "connected")));
        assertEquals(second.name, ((TextView) meeting(main).findViewById(R.id.userid)).getText().toString());
    }

    // job 14
    @Test
    public void stopMeetingEndsTheChat() throws Exception {
        CallPeer partner = partner("leaver");
        MainActivity main = videoChat("stopper", partner);
        View meeting = meeting(main);
        assertTrue(waitFor(() -> meeting.findViewById(R.id.stopmeeting).isEnabled()));
        meeting.findViewById(R.id.stopmeeting).performClick();
        assertTrue(waitFor(() -> partner.has("peer", "bye")));
        // Stopping brings back the ready view, resets the call type to ready and drops the
        // signalling socket.
        assertTrue(waitFor(() -> main.getReadyView() != null));
        assertEquals(CacheManager.TypeCall.CALLTYPE_READY, CacheManager.callStateInfo.getCallType());
        assertTrue(main.webSocket == null);
    }

    // job 14, the partner's side: the partner ends the chat; with auto-discover on the search goes on
    @Test
    public void partnerLeavingResumesTheSearch() throws Exception {
        CallPeer partner = partner("goner");
        MainActivity main = videoChat("stayer", partner);
        partner.bye();
        // After the partner's bye the app shows the chat-out toast and returns to calling, with
        // the ready layout and its searching text.
        assertTrue(waitFor(() -> main.getString(R.string.chatout_toast).equals(toast())));
        assertTrue(waitFor(() -> CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING));
        View meeting = meeting(main);
        assertTrue(shown(meeting, R.id.readylayout));
        assertEquals(main.getString(R.string.meetingtopcomment), ((TextView) meeting.findViewById(R.id.findinganewfriend)).getText().toString());
    }

    // job 14: with auto-discover off the partner's leaving ends the encounter
    @Test
    public void partnerLeavingStopsWithoutAutoDiscover() throws Exception {
        CallPeer partner = partner("quitter");
        MainActivity main = videoChat("waiter", partner);
        // Switched off only after the chat is up, so it changes just the reaction to the bye.
        CacheManager.GetSharedPreference().setAutoDiscover(false);
        partner.bye();
        assertTrue(waitFor(() -> main.getReadyView() != null));
        assertEquals(CacheManager.TypeCall.CALLTYPE_READY, CacheManager.callStateInfo.getCallType());
    }

    // job 14: each broken connection is reported and ends its chat, not only the first one
    @Test
    public void everyBrokenConnectionIsReported() throws Exception {
        MainActivity main = videoChat("unlucky", partner("fragile"));
        main.onPeerConnectionError("lost");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        CallPeer next = partner("sturdy");
        next.discover();
        assertTrue(waitFor(() -> connected() && next.mediaFlowing()));
        main.onPeerConnectionError("lost again");
        // The second error shows its own message, so reporting did not stop after the first one.
        assertEquals("lost again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // job 11: a user without a profile photo is asked for one instead of matched
    @Test
    public void noMatchWithoutAProfilePhoto() throws Exception {
        // No registerPhoto here, so this user has no profile photo.
        MainActivity main = signUpMan("faceless");
        swipe(main);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.selectphoto).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        // The encounter pager goes back to page 0, the ready view stays and no socket is opened.
        assertTrue(waitFor(() -> main.mEncounterPager.getCurrentItem() == 0));
        assertTrue(main.getReadyView() != null && main.webSocket == null);
    }

    // job 14: stopping while still searching
    @Test
    public void stopSearching() throws Exception {
        MainActivity main = signUpMan("searcher");
        registerPhoto(main);
        swipe(main);
        // An open socket and a visible stop button together mean a search is in progress.
        assertTrue(waitFor(() -> main.webSocket != null && main.webSocket.isOpen() && meeting(main) != null
                && meeting(main).findViewById(R.id.stopconnect).isShown()));
        meeting(main).findViewById(R.id.stopconnect).performClick();
        assertTrue(waitFor(() -> main.getReadyView() != null));
        assertEquals(CacheManager.TypeCall.CALLTYPE_READY, CacheManager.callStateInfo.getCallType());
        assertTrue(main.webSocket == null);
    }
}
