package com.zalleria.alozh;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38-40: the call history, its entries and the announcements on top of it. */
public class HistoryJobsTest extends SocialJobTest {

	/** The user's own entries on the History tab, announcements left out. */
	private static int entries(MainActivity main) {
		int count = 0;
		for (int i = 0; i < main.historyV2ArrayAdapter.getCount(); i++)
			if (!main.historyV2ArrayAdapter.getItem(i).getType().startsWith("announcement"))
				count++;
		return count;
	}

	/**
	 * Waits until the History tab shows the given number of entries. A history page reaches the
	 * list without passing the response receiver, so the app's request counter never counts it
	 * back; it is written off here.
	 */
	private static void shown(MainActivity main, int count) {
		assertTrue("entries: " + entries(main), waitFor(() -> entries(main) == count && main.loadingLayout.getVisibility() == View.GONE));
		CacheManager.requestCount = 0;
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static View row(MainActivity main, IntPredicate which) {
		ListView list = main.historyListView;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (which.test(i))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no such row");
	}

	// Job 38: the newest page, older entries when scrolled to the end, newer ones on a pull, and the search
	@Test
	public void historyIsPagedRefreshedAndSearched() {
		MainActivity main = signUp("pages");
		Peer other = Peer.signUp("fan");
		for (int i = 0; i < 25; i++)
			other.get("like", "uid", CacheManager.getMyUId());
		main.findViewById(R.id.history).performClick();
		shown(main, 20);

		ListView list = main.historyListView;
		list.setSelection(list.getAdapter().getCount() - 1);
		shown(main, 25);

		other.get("dislike", "uid", CacheManager.getMyUId());
		list.setSelection(0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pull(main.mHistoryRefreshLayout, true);
		shown(main, 26);
		assertFalse(main.mHistoryRefreshLayout.isRefreshing());

		list.setSelection(list.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pull(main.mHistoryRefreshLayout, false);
		assertTrue(waitFor(() -> !main.isOldHistoryList));
		CacheManager.requestCount = 0;

		main.historySearchEdit.setText("nobody");
		assertEquals(0, main.historyV2ArrayAdapter.getCount());
		main.historySearchEdit.setText(other.name.toUpperCase());
		assertEquals(26, main.historyV2ArrayAdapter.getCount());
		main.historySearchEdit.setText("");
		assertEquals(26, entries(main));
		int top = 0;
		while (main.historyV2ArrayAdapter.getItem(top).getType().startsWith("announcement"))
			top++;
		assertEquals("dislike", main.historyV2ArrayAdapter.getItem(top).getLike_dislike_type());
	}

	// Job 39: an entry is deleted in edit mode, on the screen and on the server
	@Test
	public void historyEntryIsDeleted() {
		MainActivity main = signUp("tidy");
		Peer other = Peer.signUp("gone");
		other.get("like", "uid", CacheManager.getMyUId());
		main.findViewById(R.id.history).performClick();
		shown(main, 1);
		main.findViewById(R.id.history_edit).performClick();
		assertEquals(CommonUtil.getString(R.string.done), text(main.historyLayout, R.id.history_edit));
		View row = row(main, i -> other.uid.equals(main.historyV2ArrayAdapter.getItem(i).getUid()));
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.delete).performClick();
		confirm();
		settle();
		assertEquals(0, entries(main));
		assertEquals(0, me().get("gethistorylist").getAsJsonArray("list").size());
	}

	// Job 40: announcements top the history; one opens as a notice, one with a link as a page
	@Test
	public void announcementsAreRead() throws Exception {
		String notice = "Maintenance tonight " + System.nanoTime(), page = "New filters " + System.nanoTime();
		server.StandInServer.announce(notice, "");
		server.StandInServer.announce(page, "https://www.app.example/notice.html");
		MainActivity main = signUp("reader");
		Peer other = Peer.signUp("caller");
		other.get("like", "uid", CacheManager.getMyUId());
		main.findViewById(R.id.history).performClick();
		shown(main, 1);
		assertEquals("announcement_public", main.historyV2ArrayAdapter.getItem(0).getType());

		// A row recycled for a notice before its user's thumbnail came keeps the notice's icon
		ListView list = main.historyListView;
		IntPredicate caller = i -> other.uid.equals(main.historyV2ArrayAdapter.getItem(i).getUid());
		View recycled = row(main, caller);
		ImageView twin = row(main, caller).findViewById(R.id.image);
		Drawable waiting = twin.getDrawable();
		list.getAdapter().getView(0, recycled, list);
		assertTrue(waitFor(() -> twin.getDrawable() != waiting));
		assertTrue(((ImageView) recycled.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

		row(main, i -> notice.equals(main.historyV2ArrayAdapter.getItem(i).getMessage())).performClick();
		assertEquals(notice, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(CommonUtil.getString(R.string.history_noti), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		confirm();

		row(main, i -> page.equals(main.historyV2ArrayAdapter.getItem(i).getMessage())).performClick();
		View web = main.getChildView(main.findViewById(android.R.id.content), "view_webview");
		assertNotNull(web);
		assertEquals("https://www.app.example/notice.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
