/*
 * Exercises CacheManager's static state: ticket expiry lookup, the gift queue, protocol URLs built
 * from RESTSERVER or the stored REST server, sign-out, and the incoming-call bell against the
 * ringer mode. The fields are static and outlive a single test. For that reason, reset restores
 * RESTSERVER and both lists before each test, and stopBell stops the bell after each test.
 */
package com.zalleria.alozh.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.zalleria.alozh.model.GiftStarInfo;
import com.zalleria.alozh.model.TicketInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared state rules that tickets, gifts, server URLs, sign-out and the call bell rest on. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Before
    public void reset() {
        // An empty RESTSERVER makes getProtocol fall back to the stored REST server, which the
        // protocol test depends on.
        CacheManager.RESTSERVER = "";
        CacheManager.ticketListInfo = new ArrayList<TicketInfo>();
        CacheManager.giftListInfo = new ArrayList<GiftStarInfo>();
    }

    @After
    public void stopBell() {
        CacheManager.receiveCallBellStop();
    }

    private static GiftStarInfo gift(String tid) {
        // Queue entries differ only by tid, which is the value delGiftStartInfo matches on.
        return new GiftStarInfo("gift_star", tid, "a@b.example", "Ann", "", 0, 0, 3);
    }

    @Test
    public void ticketExpiryMatchesTheSubjectIgnoringCaseAndIsZeroWhenAbsentOrDeleted() {
        CacheManager.ticketListInfo.add(new TicketInfo("Gender", 1000L));
        CacheManager.ticketListInfo.add(new TicketInfo("region", 2000L));

        // Subjects are compared ignoring case, so gender finds Gender and REGION finds region.
        assertEquals(1000L, CacheManager.getTicketExpireDatetime("gender"));
        assertEquals(2000L, CacheManager.getTicketExpireDatetime("REGION"));
        assertEquals(0L, CacheManager.getTicketExpireDatetime("age"));

        // Deletion also ignores case and removes only the matching entry.
        CacheManager.delTicketExpireDatetime("GENDER");
        assertEquals(0L, CacheManager.getTicketExpireDatetime("gender"));
        assertEquals(2000L, CacheManager.getTicketExpireDatetime("region"));

        // A null list yields 0 rather than throwing.
        CacheManager.ticketListInfo = null;
        assertEquals(0L, CacheManager.getTicketExpireDatetime("region"));
    }

    @Test
    public void giftQueueCountsGivesItsHeadAndDropsAnAcceptedTid() {
        // An empty queue has no head, so null is returned.
        assertNull(CacheManager.getTopGiftStarInfo());
        CacheManager.giftListInfo.add(gift("t1"));
        CacheManager.giftListInfo.add(gift("t2"));

        assertEquals(2, CacheManager.getCountGiftStartInfo());
        // The head is the entry added first.
        assertEquals("t1", CacheManager.getTopGiftStarInfo().getTid());

        CacheManager.delGiftStartInfo("t1");
        assertEquals(1, CacheManager.getCountGiftStartInfo());
        assertEquals("t2", CacheManager.getTopGiftStarInfo().getTid());

        CacheManager.delGiftStartInfo("t2");
        assertNull(CacheManager.getTopGiftStarInfo());
        // A null list counts as 0.
        CacheManager.giftListInfo = null;
        assertEquals(0, CacheManager.getCountGiftStartInfo());
    }

    @Test
    public void protocolUrlsHangOffTheRestServerOrTheStoredOne() {
        // RESTSERVER is empty here, so the stored value forms the prefix.
        CacheManager.GetSharedPreference().setRest("https://stored.example/v1");
        assertEquals("https://stored.example/v1/gift_star", CacheManager.getProtocol("gift_star"));

        // Once RESTSERVER is set, it takes precedence over the stored value.
        CacheManager.RESTSERVER = "https://www.app.example:10443/v1";
        assertEquals("https://www.app.example:10443/v1/purchase_ticket", CacheManager.getProtocol("purchase_ticket"));
        // Some endpoints return a pattern with a placeholder that String.format fills with the
        // uid. With an empty argument, the URL keeps its trailing slash.
        assertEquals("https://www.app.example:10443/v1/get_profile_main_thumb/u7",
                String.format(CacheManager.getProtocol("get_profile_main_thumb"), "u7"));
        assertEquals("https://www.app.example:10443/v1/get_profile_back/",
                String.format(CacheManager.getProtocol("get_profile_back"), ""));
        // An unknown endpoint gives an empty string, not an exception.
        assertEquals("", CacheManager.getProtocol("no_such_endpoint"));
    }

    @Test
    public void signOutForgetsTheStoredLoginAndTheSession() {
        CacheManager.GetSharedPreference().setLoginCredential("secret-credential");
        assertEquals("secret-credential", CacheManager.GetSharedPreference().getLoginCredential());
        CacheManager.LOGINCREDENTIAL = "secret-credential";
        CacheManager.ticketListInfo.add(new TicketInfo("age", 5000L));
        // Moves the call state away from ready so that sign-out's reset can be observed.
        CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_FRIENDCALL, CacheManager.TypeCallMode.CALLMODE_CONNECTED);

        // One call must clear the stored and in-memory credential and the tickets, and return the
        // call state to CALLTYPE_READY.
        CacheManager.signOut();

        assertEquals("", CacheManager.GetSharedPreference().getLoginCredential());
        assertEquals("", CacheManager.LOGINCREDENTIAL);
        assertEquals(0L, CacheManager.getTicketExpireDatetime("age"));
        assertEquals(CacheManager.TypeCall.CALLTYPE_READY, CacheManager.callStateInfo.getCallType());
    }

    @Test
    public void ringerModeChangeOnlyReappliesTheModeToARingingBell() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        // Passing true only reapplies the ringer mode to a bell that is already ringing. None is
        // ringing yet, so nothing vibrates.
        CacheManager.receiveCallBellStart(true);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Passing false starts the bell, which follows vibrate mode.
        CacheManager.receiveCallBellStart(false);
        assertTrue(shadowOf(vibrator).isVibrating());

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The bell is ringing now, so the switch to silent is applied and the vibration stops.
        CacheManager.receiveCallBellStart(true);
        assertFalse(shadowOf(vibrator).isVibrating());

        CacheManager.receiveCallBellStop();
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // After receiveCallBellStop no bell is ringing, so passing true starts nothing, even in
        // vibrate mode.
        CacheManager.receiveCallBellStart(true);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
