package com.zalleria.alozh;

import android.graphics.Bitmap;
import android.view.View;

import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.network.RestApiClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Job tests of calls: the app's user against partners that are second clients of the server. */
public abstract class CallJobTest extends SocialJobTest {
    private final List<CallPeer> peers = new ArrayList<>();

    @After
    public void hangUp() {
        for (CallPeer peer : peers)
            peer.close();
        MainActivity main = MainActivity._instance;
        if (main != null && main.webSocket != null)
            main.webSocket.close();
        // No event of this test's peer connection may reach the next test's main looper.
        if (main != null && main.peerConnectionClient != null)
            main.peerConnectionClient.close();
    }

    /**
     * Frames come at the pace of the looper's clock. Otherwise each frame moves the clock on and
     * comes at once, and the searching screen's endless chain of filter fades never lets the
     * looper idle.
     */
    @Before
    public void framesOnTheClock() {
        ShadowChoreographer.setPaused(true);
        // A new process starts with no match behind it.
        CacheManager.onDiscoveredTimeStamp = 0;
        CacheManager.changeEncoderTimeStamp = 0;
        // ToastManager's last toast (read by toast()) is of an earlier test.
        ReflectionHelpers.setStaticField(ToastManager.class, "currentToast", null);
    }

    /** A partner who signed up elsewhere and is signed in on the socket. */
    CallPeer partner(String name) throws Exception {
        CallPeer peer = CallPeer.signUp(name);
        peers.add(peer);
        return peer;
    }

    /** Signs up through the sign-up screen as a man (gender item 0), whose chats start as video. */
    static MainActivity signUpMan(String name) {
        MainActivity main = next(signUpForm(newEmail(name), "secret1", 0), MainActivity.class);
        settle();
        return main;
    }

    /** The user picks a profile photo first (job 28): the app uploads it. */
    static void registerPhoto(MainActivity main) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RestApiClient.requestHttpMultipartform(CacheManager.getProtocol("set_profile_main"),
                CacheManager.GetSharedPreference().getLoginCredential(), file.getName(), file.getPath(), "set_profile_main");
        assertTrue(waitFor(() -> main.isRegisterPhoto));
    }

    static boolean connected() {
        return CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CONNECTED;
    }

    /** A swipe or a call within 3 s (of the wall clock) of a match is bounced back; no user is that quick. */
    static void afterMatch() {
        waitFor(() -> System.currentTimeMillis() > CacheManager.onDiscoveredTimeStamp + 3000);
    }

    /**
     * The user swipes the discover pager to its next page.
     */
    static void swipe(MainActivity main) {
        afterMatch();
        main.mEncounterPager.setCurrentItem(main.mEncounterPager.getCurrentItem() + 1);
    }

    /** A man with a photo who swiped into a video chat with the waiting partner. */
    MainActivity videoChat(String name, CallPeer partner) throws Exception {
        MainActivity main = signUpMan(name);
        registerPhoto(main);
        partner.discover();
        swipe(main);
        assertTrue(waitFor(() -> connected() && partner.mediaFlowing()));
        return main;
    }

    static View meeting(MainActivity main) {
        return main.getMeetingView(0);
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
