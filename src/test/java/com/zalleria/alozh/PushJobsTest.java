package com.zalleria.alozh;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.zalleria.alozh.crop.CropImageActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.service.AloInstanceIDListenerService;
import com.zalleria.alozh.service.AloRegistrationIntentService;
import com.zalleria.alozh.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and the push notices in each state of the app (jobs 51, 52). */
public class PushJobsTest extends SystemJobsBase {
    private static final int NOTICE_ID = 356981;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowApplication shadowApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static String myUid() {
        return CacheManager.GetSharedPreference().getUid();
    }

    /** The text of the app's one system notification, or null when there is none. */
    private static String noticeText() {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTICE_ID);
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    private static void screenOff() {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
    }

    // Job 51: the intro screen registers for push: a token is kept and the topic subscribed; a token refresh registers again.
    @Test
    public void registerForPush() {
        // The app starts afresh: no screen of an earlier run is alive.
        MainActivity._instance = null;
        SignActivity._instance = null;
        CropImageActivity._instance = null;
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent start = shadowApp().getNextStartedService();
        assertEquals(AloRegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(AloRegistrationIntentService.class, start).create().handleIntent();
        assertTrue(CacheManager.GetSharedPreference().getSentTokenToServer());
        assertFalse(CacheManager.GetSharedPreference().getGCMToken().isEmpty());

        Robolectric.buildService(AloInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 2);
        assertEquals(AloRegistrationIntentService.class.getName(), shadowApp().getNextStartedService().getComponent().getClassName());
    }

    // Job 52, app running: a friend request refreshes the friend list, a warning and a like show as notices, an announcement waits for the history.
    @Test
    public void pushesWhileTheAppRuns() throws Exception {
        MainActivity main = started("running");
        main.friendLayout.findViewById(R.id.friend).performClick();
        settle();
        Peer.signUp("asker").get("add", "uid", myUid());
        deliverPushes(myUid());
        assertTrue(waitFor(() -> main.friendArrayAdapter.getAllCount() == 1));

        deliver(Collections.singletonMap("push", "warning"));
        assertNull("a warning without text shows nothing", CacheManager.alertDialog);
        Map<String, String> warning = new HashMap<>();
        warning.put("push", "warning");
        warning.put("message", "Keep it friendly, please.");
        deliver(warning);
        assertEquals("Keep it friendly, please.", shadowOf(CacheManager.alertDialog).getMessage().toString());
        CacheManager.alertDialog.dismiss();
        CacheManager.alertDialog = null;

        server.StandInServer.announce("Maintenance tonight", "");
        deliverPushes(myUid());
        assertNull(CacheManager.alertDialog);
        assertNull(noticeText());
    }

    /**
     * The notice screen that the push started: it shows the layout with the text and closes by
     * itself, and the phone then takes it down.
     */
    private static void noticeScreenShows(int layout, String text) {
        Intent notice = shadowApp().getNextStartedActivity();
        assertEquals(RingerActivity.class.getName(), notice.getComponent().getClassName());
        ActivityController<RingerActivity> ringer = Robolectric.buildActivity(RingerActivity.class, notice).setup();
        View shown = ringer.get().findViewById(layout);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(text, ((TextView) shown.findViewById(R.id.toast_msg)).getText().toString());
        assertTrue(waitFor(ringer.get()::isFinishing));
        ringer.pause().stop().destroy();
    }

    // Job 52, screen off: a notification, and the notice screen over the lock screen, which closes by itself.
    @Test
    public void pushesWithTheScreenOff() throws Exception {
        started("sleeper");
        screenOff();
        Peer fan = Peer.signUp("nightfan");
        fan.get("like", "uid", myUid());
        deliverPushes(myUid());
        String liked = String.format(app().getString(R.string.Receive_like), fan.name);
        assertEquals(liked, noticeText());
        noticeScreenShows(R.id.receivenotilayout, liked);

        fan.get("gift_star", "uid", myUid(), "star", "10");
        deliverPushes(myUid());
        assertEquals(app().getString(R.string.stargift_noti), noticeText());
        noticeScreenShows(R.id.receivegiftlayout, app().getString(R.string.stargift_noti));

        fan.get("add", "uid", myUid());
        deliverPushes(myUid());
        String asks = String.format(app().getString(R.string.addfriend_noti), fan.name);
        assertEquals(asks, noticeText());
        noticeScreenShows(R.id.requestfriendlayout, asks);
    }

    // Job 52, app in the background: a notification and a notice window over other apps; a tap on it opens the app.
    @Test
    public void pushesWithTheAppInTheBackground() throws Exception {
        started("away");
        mainScreen.userLeaving().pause().stop();
        server.StandInServer.announce("New stickers are here", "");
        deliverPushes(myUid());
        assertEquals("New stickers are here", noticeText());
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        View window = null;
        for (View shown : windows.getViews())
            if (shown.findViewById(R.id.toast_msg) != null)
                window = shown;
        assertEquals("New stickers are here", ((TextView) window.findViewById(R.id.toast_msg)).getText().toString());
        window.performClick();
        Intent open = shadowApp().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("announcement", open.getStringExtra("push"));
        View toast = window;
        assertTrue(waitFor(() -> !windows.getViews().contains(toast)));

        Peer.signUp("benefactor").get("gift_star", "uid", myUid(), "star", "25");
        deliverPushes(myUid());
        assertEquals(app().getString(R.string.stargift_noti), noticeText());
        View giftWindow = null;
        for (View shown : windows.getViews())
            if (shown.findViewById(R.id.toast_msg) != null)
                giftWindow = shown;
        giftWindow.performClick();
        // The tap brings the app back with the push, and the gift waits there to be taken.
        mainScreen.restart().newIntent(shadowApp().getNextStartedActivity()).resume();
        assertTrue(waitFor(() -> CacheManager.alertDialog != null && CacheManager.alertDialog.isShowing()));
        CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> CommonUtil.star == 125));
    }
}
