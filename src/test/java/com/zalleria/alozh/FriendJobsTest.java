package com.zalleria.alozh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.util.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 30-37: the friend list, requests, removing, blocking, likes, reports and others' profiles. */
public class FriendJobsTest extends SocialJobTest {

	/** Opens the Friends tab and waits for its list. */
	private static ListView friends(MainActivity main) {
		main.findViewById(R.id.friend).performClick();
		settle();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return main.friendListView;
	}

	/** The names on the rows of the list, in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(text(list.getAdapter().getView(i, null, list), R.id.title));
		return names;
	}

	/** Taps the row with the given name, which opens the user's detail. */
	private static View detail(MainActivity main, ListView list, String name) {
		int position = names(list).indexOf(name);
		assertTrue(name, position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		settle();
		return main.friendUserInfoLayout;
	}

	/** Opens the History tab and taps the entry of the other user, which opens the user's detail. */
	private static View historyDetail(MainActivity main, Peer other) {
		main.findViewById(R.id.history).performClick();
		assertTrue(waitFor(() -> main.historyV2ArrayAdapter.getHistoryInfo(other.uid) != null));
		CacheManager.requestCount = 0; // history pages are not counted back (see HistoryJobsTest)
		ListView history = main.historyListView;
		for (int i = 0; i < history.getAdapter().getCount(); i++)
			if (other.uid.equals(main.historyV2ArrayAdapter.getItem(i).getUid()))
				history.getAdapter().getView(i, null, history).performClick();
		settle();
		return main.historyUserInfoLayout;
	}

	/** The uids in a section ("normal", "block", "request", "request_sent") of a user's friend list on the server. */
	private static List<String> section(Peer user, String name) {
		List<String> uids = new ArrayList<>();
		for (JsonElement f : user.get("friendlist").getAsJsonObject("result").getAsJsonArray(name))
			uids.add(f.getAsJsonObject().get("uid").getAsString());
		return uids;
	}

	/** A friend made through the server: the other user asked, this one accepted. */
	private static Peer friend(String name) {
		Peer other = Peer.signUp(name);
		other.get("add", "uid", CacheManager.getMyUId());
		me().get("accept", "uid", other.uid);
		return other;
	}

	// Job 30: the list shows requests, a pull brings the new ones, and the search narrows it
	@Test
	public void friendListIsRefreshedAndSearched() {
		MainActivity main = signUp("list");
		Peer ann = Peer.signUp("ann");
		ann.get("add", "uid", CacheManager.getMyUId());
		ListView list = friends(main);
		assertEquals(Arrays.asList(ann.name), names(list));

		Peer bob = friend("bob");
		pull(main.mFriendSwipeRefreshLayout, true);
		settle();
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(main.mFriendSwipeRefreshLayout.isRefreshing());

		main.friendSearchEdit.setText("BOB");
		assertEquals(Arrays.asList(bob.name), names(list));
		main.friendSearchEdit.setText("");
		assertEquals(2, list.getAdapter().getCount());
	}

	// Job 31: a friend request goes out from the detail of a history entry
	@Test
	public void friendRequestIsSent() {
		MainActivity main = signUp("asker");
		Peer other = Peer.signUp("asked");
		other.get("like", "uid", CacheManager.getMyUId());
		historyDetail(main, other).findViewById(R.id.add).performClick();
		confirm();
		settle();
		assertEquals(Arrays.asList(CacheManager.getMyUId()), section(other, "request"));
	}

	// Job 32: a request is accepted from its row's swipe menu
	@Test
	public void friendRequestIsAccepted() {
		MainActivity main = signUp("accepter");
		Peer other = Peer.signUp("acceptee");
		other.get("add", "uid", CacheManager.getMyUId());
		ListView list = friends(main);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals(2, main.friendArrayAdapter.getUserInfo(0).getFriendType());
		row.findViewById(R.id.accessory).performClick();
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(CommonUtil.getString(R.string.acceptalert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		settle();
		assertEquals(Arrays.asList(CacheManager.getMyUId()), section(other, "normal"));
		assertEquals(0, main.friendArrayAdapter.getUserInfo(0).getFriendType());
	}

	// Job 32: a request is rejected from the asker's detail
	@Test
	public void friendRequestIsRejected() {
		MainActivity main = signUp("rejecter");
		Peer other = Peer.signUp("rejectee");
		other.get("add", "uid", CacheManager.getMyUId());
		View detail = detail(main, friends(main), other.name);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.add).getVisibility());
		detail.findViewById(R.id.del).performClick();
		assertEquals(CommonUtil.getString(R.string.refusealert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		settle();
		assertTrue(section(other, "request_sent").isEmpty());
		assertEquals(0, main.friendArrayAdapter.getAllCount());
	}

	// Job 33: a friend is removed from the friend's detail
	@Test
	public void friendIsRemoved() {
		MainActivity main = signUp("remover");
		Peer other = friend("removed");
		View detail = detail(main, friends(main), other.name);
		detail.findViewById(R.id.del).performClick();
		assertEquals(CommonUtil.getString(R.string.deletefriendalert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		settle();
		assertTrue(section(other, "normal").isEmpty());
		assertFalse(main.friendArrayAdapter.isUserInfo(other.uid));
	}

	// Job 34: a friend is blocked, stays listed as blocked after a refresh, and is unblocked
	@Test
	public void friendIsBlockedAndUnblocked() {
		MainActivity main = signUp("blocker");
		Peer other = friend("blocked");
		ListView list = friends(main);
		detail(main, list, other.name).findViewById(R.id.block).performClick();
		assertEquals(CommonUtil.getString(R.string.blockalert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		settle();
		assertEquals(Arrays.asList(other.uid), section(me(), "block"));
		assertTrue(main.blockUidList.contains(other.uid));

		main.onBackPressed();
		pull(main.mFriendSwipeRefreshLayout, true);
		settle();
		FriendUserInfo shown = main.friendArrayAdapter.getUserInfo(other.uid);
		assertTrue(shown.isBlock());
		detail(main, list, other.name).findViewById(R.id.block).performClick();
		assertEquals(CommonUtil.getString(R.string.blockcancelalert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		settle();
		assertTrue(section(me(), "block").isEmpty());
		assertFalse(main.blockUidList.contains(other.uid));
		assertEquals(Arrays.asList(other.uid), section(me(), "normal"));
	}

	// Job 35: a like and a dislike are counted on the server and shown on the detail
	@Test
	public void friendIsLikedAndDisliked() {
		MainActivity main = signUp("liker");
		Peer other = friend("liked");
		View detail = detail(main, friends(main), other.name);
		detail.findViewById(R.id.likepoint).performClick();
		settle();
		detail.findViewById(R.id.dislikepoint).performClick();
		settle();
		assertEquals("1", text(detail, R.id.likepoint));
		assertEquals("1", text(detail, R.id.dislikepoint));
		JsonObject seen = me().get("profile", "uid", other.uid).getAsJsonObject("result");
		assertEquals(1, seen.get("like").getAsInt());
		assertEquals(1, seen.get("dislike").getAsInt());
	}

	// Job 36: a user is reported for behaviour
	@Test
	public void userIsReported() throws Exception {
		MainActivity main = signUp("reporter");
		Peer other = friend("reported");
		detail(main, friends(main), other.name).findViewById(R.id.siren).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm();
		settle();
		assertEquals(Arrays.asList("behaviour"), server.StandInServer.reportsAbout(other.uid));
		assertEquals(View.GONE, main.loadingLayout.getVisibility());
	}

	// Job 37: the detail of a friend shows the profile the server holds
	@Test
	public void friendsProfileIsShown() {
		MainActivity main = signUp("viewer");
		Peer other = friend("shown");
		other.get("whatsup", "whatsup", "At the beach");
		other.get("like", "uid", CacheManager.getMyUId());
		me().get("like", "uid", other.uid);
		View detail = detail(main, friends(main), other.name);
		assertEquals(other.name, text(detail, R.id.userid));
		assertEquals("At the beach", text(detail, R.id.whatsup));
		assertEquals("United States", text(detail, R.id.country));
		assertEquals("1", text(detail, R.id.likepoint));
	}

	// Rules: no reason chosen sends no report; a cancelled confirmation sends nothing
	@Test
	public void reportWithoutReasonAndCancelledConfirmationsSendNothing() throws Exception {
		MainActivity main = signUp("undecided");
		Peer other = friend("spared");
		View detail = detail(main, friends(main), other.name);
		detail.findViewById(R.id.siren).performClick();
		confirm();
		for (int id : new int[] {R.id.block, R.id.del}) {
			detail.findViewById(id).performClick();
			((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		assertEquals(0, CacheManager.requestCount);
		assertEquals(View.GONE, main.loadingLayout.getVisibility());
		assertTrue(server.StandInServer.reportsAbout(other.uid).isEmpty());
		assertEquals(Arrays.asList(other.uid), section(me(), "normal"));
		assertTrue(section(me(), "block").isEmpty());
	}

	// Rules: a request to someone who blocked this user fails, and the app says the connection is slow
	@Test
	public void requestToBlockerFails() {
		MainActivity main = signUp("shunned");
		Peer other = Peer.signUp("shunning");
		other.get("like", "uid", CacheManager.getMyUId());
		other.get("block", "uid", CacheManager.getMyUId());
		historyDetail(main, other).findViewById(R.id.add).performClick();
		confirm();
		settle();
		assertEquals(CommonUtil.getString(R.string.connection_delay), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(section(other, "request").isEmpty());
	}
}
