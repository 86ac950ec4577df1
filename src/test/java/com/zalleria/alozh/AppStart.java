/*
 * Launches the app as a device launcher would, lets it run, then draws every shown window into one
 * screenshot and prints the texts visible on screen. start() first makes sure the server is up,
 * then finds the launcher activity through the package manager and builds it with Robolectric. It
 * then alternates real sleeps with advances of the main looper's clock, so background threads and
 * looper work move forward together. Last, it paints each shown root view at its window position,
 * writes target/start.png, and walks each view tree with printTexts.
 */
package com.zalleria.alozh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README, "Start"), not a test: run alone with {@code mvn -B -q test -Dtest=AppStart}.
 * It starts the stand-in server (it ends with this JVM), launches the manifest's launcher activity
 * as Android would, lets the main looper run for a few seconds, writes target/start.png and prints
 * the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        server.StandInServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // If the manifest declares no launcher activity, resolveActivity returns null and the next
        // line fails with a NullPointerException.
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // buildActivity needs a Class, so the resolved name is loaded and narrowed; asSubclass
        // throws if the class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("launcher: " + info.activityInfo.name);
        // setup runs create, start, resume and visible, so the first screen's views exist before
        // the loop below.
        Robolectric.buildActivity(launcher, launch).setup();

        // Real time for other threads, the same time on the main looper's clock.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 100 ms give about 5 s; each round lets network threads run, then
            // runs the looper work due in that same span.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        DisplayMetrics display = context.getResources().getDisplayMetrics();
        // The bitmap has the display's size, so anything a window draws beyond it is cut off.
        Bitmap screen = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Windows are painted in the list's order, so a later window covers an earlier one where
        // they overlap.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!root.isShown()) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount runs from 0 to 1 and becomes an alpha; 0.6 gives 153, a black wash
                // over all windows already painted.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // Where the window manager puts the window.
            Rect frame = new Rect();
            // The window's measured size is placed in the screen by its gravity and x/y offsets;
            // CENTER for a 400 px wide window on a 480 px screen gives frame.left 40.
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, frame);
            // save/restore undoes the translation, so the next window starts again from the
            // screen's origin.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
            printTexts(root);
        }
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is hidden or fully clipped is skipped together with its whole subtree, so
        // covered or scrolled-away text is not printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only non-empty texts are printed, so blank labels and empty fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
