/*
 * Drives the app under Robolectric through device events during a search or call: phone-call
 * state, screen-off, leaving the activity, ringer mode, headset plugging and voice-call volume,
 * and also through the matching screen's ad view and the install-referrer receiver. Caller is a
 * second client on the signalling WebSocket that logs in and places or cancels calls, so the app
 * under test gets real pushes. The helpers set a shadowed system service or send a broadcast, then
 * idle the main looper so receivers have run before the assertions read app state.
 */
package com.zalleria.alozh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.receivers.CustomCampaignTrackingReceiver;
import com.zalleria.alozh.util.CommonUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device events during calls, the ad view, analytics and install referrer (jobs 53-55). */
public class DeviceJobsTest extends SystemJobsBase {

    /** Another user's phone on the signalling WebSocket, signed in, placing calls. */
    static final class Caller extends WebSocketClient {
        /**
         * Filled by onMessage on the WebSocket client's thread and drained by next on the test
         * thread; the blocking queue hands messages across threads without extra locking.
         */
        private final BlockingQueue<JSONArray> received = new LinkedBlockingQueue<>();

        /**
         * Connects and logs in inside the constructor, so a built Caller can place calls at once;
         * a failed connect or a login reply without success fails the test here.
         */
        Caller(Peer user) throws Exception {
            super(new URI("wss://www.app.example:10444/"));
            SSLContext tls = SSLContext.getInstance("TLS");
            // Null key and trust managers and random source make the context use the platform
            // defaults; the socket must be set before connectBlocking so the wss connection runs
            // over it.
            tls.init(null, null, null);
            setSocket(tls.getSocketFactory().createSocket());
            assertTrue(connectBlocking());
            send("[{\"request\":\"login\"},{\"login_credential\":\"" + user.credential + "\"}]");
            assertTrue(next("login").getJSONObject(1).getBoolean("success"));
        }

        /** Calls a friend; the backend pushes the call to them. */
        void callFriend(String uid) throws Exception {
            // Only the call response's success flag is checked, not whether the push reached the
            // callee.
            send("[{\"request\":\"call\",\"proxy\":\"target_call\"},{\"type\":\"friend\",\"uid\":\"" + uid + "\",\"code\":\"\"}]");
            assertTrue(next("call").getJSONObject(1).getBoolean("success"));
        }

        /** Calls off a call not yet answered; the backend tells the callee by push. */
        void cancelCall() throws Exception {
            send("[{\"request\":\"cancel\",\"proxy\":\"target_call\"}]");
            // The cancel reply is awaited so a following callFriend is sent only after the server
            // answered the cancel; its success flag is not read.
            next("cancel");
        }

        /** The next message whose header names the given response or notice. */
        JSONArray next(String name) throws Exception {
            // Each poll waits up to 10 seconds, and messages with other names are dropped rather
            // than put back, so a later next cannot find them. The header's response name is tried
            // first, with notify as the fallback: a header holding only notify x matches
            // next("x").
            for (JSONArray m; (m = received.poll(10, TimeUnit.SECONDS)) != null; )
                if (name.equals(m.getJSONObject(0).optString("response", m.getJSONObject(0).optString("notify"))))
                    return m;
            // Reached only when one poll times out, that is, 10 seconds pass with no message at
            // all.
            throw new AssertionError("no " + name);
        }

        @Override
        public void onMessage(String message) {
            try {
                // Runs on the client's thread; text that is not a JSON array throws there and
                // never reaches the queue, so a waiting next then times out.
                received.add(new JSONArray(message));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void phone(int state) {
        // Sets the shadow TelephonyManager's call state; the first test asserts right after it
        // that CacheManager.telephoneState already holds the new state.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    // Job 53: a phone call, the screen going off and leaving the app each call off a search for a partner.
    @Test
    public void phoneCallScreenOffAndLeavingEndASearch() throws Exception {
        // Each of the three events is applied to a fresh search, and each must bring the main
        // screen back to ready.
        MainActivity main = started("searcher");
        search(main);
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, CacheManager.telephoneState);
        assertTrue(waitFor(() -> ready(main)));
        // Returned to idle before the next search, so that search starts without the ringing state
        // still set.
        phone(TelephonyManager.CALL_STATE_IDLE);

        search(main);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(waitFor(() -> ready(main)));

        search(main);
        // Leaving the app is reproduced as the user-leave hint followed by onPause on the
        // activity.
        mainScreen.userLeaving().pause();
        assertTrue(waitFor(() -> ready(main)));
    }

    private static boolean ringing() {
        // Ringing is read off the shadow vibrator, so these tests treat a running vibrator as the
        // incoming call ringing.
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private static void ringerMode(int mode) {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        // The broadcast lets the app's receiver read the new mode; idling the main looper runs
        // that receiver before the caller asserts.
        app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The pushed call opens the call screen, which hands it to the running main screen and closes. */
    private static void callScreenPassesItOn(String me) throws Exception {
        // The push for this uid must have started RingerActivity, so it is the next started
        // activity; its intent is reused to build the screen.
        deliverPushes(me);
        Intent ringer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingerActivity.class.getName(), ringer.getComponent().getClassName());
        // setup() creates, starts and resumes the screen with the pushed intent; it must then
        // finish on its own once it has handed the call over.
        ActivityController<RingerActivity> screen = Robolectric.buildActivity(RingerActivity.class, ringer).setup();
        assertTrue(waitFor(screen.get()::isFinishing));
        // The rest of the lifecycle is run so the finished screen does not linger into later
        // steps.
        screen.pause().stop().destroy();
    }

    // Job 53: an incoming call rings as the ringer mode says, gives way to a phone call, and none is shown during one.
    @Test
    public void incomingCallRingsByRingerModeAndGivesWayToAPhoneCall() throws Exception {
        MainActivity main = started("callee");
        // The app's own uid is the callee; the Caller is a second, newly signed-up user.
        String me = CacheManager.GetSharedPreference().getUid();
        Caller caller = new Caller(Peer.signUp("dialer"));
        try {
            caller.callFriend(me);
            callScreenPassesItOn(me);
            assertTrue(waitFor(() -> CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_INCOMMING));
            assertTrue(ringing());
            // Silent stops the ring and vibrate brings it back.
            ringerMode(AudioManager.RINGER_MODE_SILENT);
            assertFalse(ringing());
            ringerMode(AudioManager.RINGER_MODE_VIBRATE);
            assertTrue(ringing());

            // A ringing phone call stops the app's ring and drops the pending call back to ready.
            phone(TelephonyManager.CALL_STATE_RINGING);
            assertFalse(ringing());
            assertTrue(waitFor(() -> ready(main)));
            // Off-hook stays set during the second call, which is why the call type stays ready
            // and nothing rings.
            phone(TelephonyManager.CALL_STATE_OFFHOOK);
            caller.cancelCall();
            caller.callFriend(me);
            callScreenPassesItOn(me);
            assertEquals(CacheManager.TypeCall.CALLTYPE_READY, CacheManager.callStateInfo.getCallType());
            assertFalse(ringing());
        } finally {
            // Closed in finally so a failed assertion does not leave the second connection open.
            caller.closeBlocking();
        }
    }

    // Job 53: a headset moves call audio off the speaker and back; the volume keys redraw the call's speaker button.
    @Test
    public void headsetAndVolumeDuringACall() throws Exception {
        MainActivity main = started("listener");
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Extra state 1 means a plugged headset, taking call audio off the speaker; state 0
        // unplugs it and the speaker is on again.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        assertTrue(main.audioManager.isHeadset());
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());

        View meeting = main.getMeetingView(1);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
        // Notifying Settings.System's URI lets a content observer pick up the new voice-call
        // volume; idling runs it.
        app().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // At volume 0 the speaker button shows its off drawable and 0 is stored as the previous
        // volume.
        assertEquals(R.drawable.btn_chat_spk_off, shadowOf(meeting.findViewById(R.id.volumesetting).getBackground()).getCreatedFromResId());
        assertEquals(0, main.previousVolume);
    }

    // Job 54: the matching screen's next page carries the ad view (stand-in), placed for a phone; stopping the search frees it.
    @Test
    public void adViewOnTheMatchingScreen() {
        MainActivity main = started("viewer");
        View meeting = main.getMeetingView(1);
        View ad = meeting.findViewById(R.id.mainAd);
        assertEquals(R.id.readylayout, ((View) ad.getParent()).getId());
        // The 60 dp top margin is compared after dp2px converts it to pixels for the device
        // density.
        assertEquals(CommonUtil.dp2px(60), ((FrameLayout.LayoutParams) ad.getLayoutParams()).topMargin);
        search(main);
        // Once the search starts, the same meeting view answers at position 0 instead of 1.
        assertSame(meeting, main.getMeetingView(0));
        meeting.findViewById(R.id.stopconnect).performClick();
        assertTrue(waitFor(() -> ready(main)));
        // Stopping removes the ad view from the meeting view, so the lookup finds nothing.
        assertNull(meeting.findViewById(R.id.mainAd));
    }

    // Job 55: an install referrer reaches the app's receiver from the manifest, which hands it to analytics (stand-in).
    @Test
    public void installReferrer() {
        // The package is set so the broadcast resolves only to this app's receivers.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source=mail&utm_campaign=invite");
        boolean heard = false;
        // The shadow lists the receivers the manifest registers for this intent; one of the
        // expected class among them is enough.
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(referrer))
            heard |= r instanceof CustomCampaignTrackingReceiver;
        assertTrue(heard);
        // No assertion follows, so sending and idling only checks that the receiver runs without
        // throwing.
        app().sendBroadcast(referrer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
