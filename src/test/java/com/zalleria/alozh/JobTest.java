package com.zalleria.alozh;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalleria.alozh.manager.CacheManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app against the stand-in server (one per JVM), as a user drives it.
 * The app's requests finish on network threads and reach it through broadcasts on the main looper,
 * so waiting means letting the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    private static final AtomicInteger users = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        server.StandInServer.ensureStarted();
    }

    /** The app's statics outlive an activity; each test starts signed out, as after a fresh install. */
    @Before
    public void signedOut() {
        CacheManager.signOut();
        CacheManager.requestCount = 0;
    }

    /** Lets the main looper run, 100 ms of its clock at a time, until the condition holds (at most 15 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits until the app has no REST request left in flight. */
    public static void settle() {
        assertTrue("requests still in flight", waitFor(() -> CacheManager.requestCount == 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A new e-mail address for each user, since the server keeps its users for the whole run. */
    public static String newEmail(String name) {
        return name + users.incrementAndGet() + "@mail.example";
    }

    /** The activity that the given one started last, built through its intent and brought up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills in the sign-up form (birth year 2000 or thereabouts, the given gender) and taps the title bar. */
    public static SignActivity signUpForm(String email, String password, int genderItem) {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, new Intent().putExtra("type", "signup")).setup().get();
        View form = sign.findViewById(R.id.signup_main);
        ((EditText) form.findViewById(R.id.emailid)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.age).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
        form.findViewById(R.id.gender).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(genderItem);
        sign.findViewById(R.id.sign).performClick();
        return sign;
    }

    /** Signs a new user up through the sign-up screen and returns the main screen after its start-up sync. */
    public static MainActivity signUp(String name) {
        SignActivity sign = signUpForm(newEmail(name), "secret1", 1);
        MainActivity main = next(sign, MainActivity.class);
        settle();
        assertNotNull(MainActivity._instance);
        return main;
    }
}
