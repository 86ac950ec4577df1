package com.zalleria.alozh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.service.AloGcmListenerService;
import com.zalleria.alozh.util.CommonUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests of jobs 42-55: the phone around the app, its lists and its pushes. */
public abstract class SystemJobsBase extends SocialJobTest {
    /** The main screen's controller, for moving it through its lifecycle as the phone does. */
    static ActivityController<MainActivity> mainScreen;

    /** The app closes after each test: its main screen goes, with its socket and its dialog. */
    @After
    public void closeApp() {
        if (mainScreen != null)
            mainScreen.close();
        mainScreen = null;
    }

    /** A new user's main screen once the start-up sync has answered, the star balance with it. */
    static MainActivity started(String name) {
        // A new start of the app has no dialog of an earlier one, and no balance yet.
        CacheManager.alertDialog = null;
        CommonUtil.star = -1;
        SignActivity sign = signUpForm(newEmail(name), "secret1", 1);
        assertTrue(waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null));
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(sign).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> CommonUtil.star >= 0));
        settle();
        return mainScreen.get();
    }

    /** Whether no call or search is going on: the app is back to ready and its signalling socket is gone. */
    static boolean ready(MainActivity main) {
        return CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_READY && main.webSocket == null;
    }

    /** Swipes to the next page of the matching screen: the search for a partner starts on the signalling socket. */
    static void search(MainActivity main) {
        swipeToSearch(main);
        assertTrue(waitFor(() -> CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL
                && main.webSocket != null && main.webSocket.isOpen()));
    }

    /** The swipe alone, for searches that the server turns down. */
    static void swipeToSearch(MainActivity main) {
        // The swipe asks for a profile photo first; this user is taken to have one. A swipe within
        // 3 s of the last one is refused; the user here has waited that long.
        main.isRegisterPhoto = true;
        CacheManager.changeEncoderTimeStamp = 0;
        main.friendLayout.findViewById(R.id.encounter).performClick();
        main.mEncounterPager.setCurrentItem(1);
    }

    /** The row whose title reads the given text, as the list's adapter draws it. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.title)))
                return row;
        }
        fail("no row " + title);
        return null;
    }

    /** Taps the row titled with the string resource. */
    static void tap(ListView list, int title) {
        row(list, list.getContext().getString(title)).performClick();
    }

    /** The list of the screen with the tag in the container. */
    static ListView list(View container, String tag) {
        return (ListView) container.findViewWithTag(tag).findViewById(R.id.listview);
    }

    /**
     * Hands every push that the backend sent the user since the last call to the app, as GCM would,
     * and returns them once the app's listener has handled them.
     */
    static List<Map<String, String>> deliverPushes(String uid) throws Exception {
        List<Map<String, String>> pushes = server.StandInServer.takePushes(uid);
        assertFalse("no push for " + uid, pushes.isEmpty());
        for (Map<String, String> push : pushes)
            deliver(push);
        return pushes;
    }

    /** Delivers one push and waits until the app's listener service has handled it on its worker thread. */
    static void deliver(Map<String, String> push) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> e : push.entrySet())
            data.putString(e.getKey(), e.getValue());
        Intent intent = GcmListenerService.deliver(RuntimeEnvironment.getApplication(), "sender", data);
        AloGcmListenerService service = Robolectric.buildService(AloGcmListenerService.class, intent).create().startCommand(0, 1).get();
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
