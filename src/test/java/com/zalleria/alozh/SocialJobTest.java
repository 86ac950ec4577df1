package com.zalleria.alozh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.util.CommonUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What the profile, friend, history and invite job tests share. */
public abstract class SocialJobTest extends JobTest {

	/** Taps OK on the dialog on screen. */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The text of the toast that the app made last through ToastManager. (It dresses the toast's
	 * own view, which Robolectric's toasts lack, so it shows none here.)
	 */
	static String toast() {
		Toast toast = ReflectionHelpers.getStaticField(ToastManager.class, "currentToast");
		return toast == null ? null : ReflectionHelpers.getField(Shadow.extract(toast), "text");
	}

	/** Opens the More tab and taps the row with the given title. */
	static void moreRow(MainActivity main, int title) {
		main.findViewById(R.id.more).performClick();
		ListView list = main.moreLayout.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.title).equals(CommonUtil.getString(title))) {
				row.performClick();
				return;
			}
		}
		fail("no row " + CommonUtil.getString(title));
	}

	/** The signed-in user as the server knows it, to read what the server holds. */
	static Peer me() {
		return Peer.of(CacheManager.GetSharedPreference().getLoginCredential());
	}

	/**
	 * Drags a finger down (or up) across the refresh layout. The spinner's slide into place is a
	 * view animation, which runs only as frames are drawn; its end is handed over here.
	 */
	static void pull(SwipyRefreshLayout layout, boolean down) {
		float x = layout.getWidth() / 2f, from = down ? 10 : layout.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 20; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (down ? i : -i) * 40, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, from + (down ? 800 : -800), 0));
		assertTrue("not refreshing", layout.isRefreshing());
		((Animation.AnimationListener) ReflectionHelpers.getField(layout, "mRefreshListener")).onAnimationEnd(null);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}
}
