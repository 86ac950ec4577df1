package com.zalleria.alozh;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalleria.alozh.adapter.FriendInviteV2ArrayAdapter;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 41: inviting contacts by SMS for stars. */
public class InviteJobsTest extends SocialJobTest {

	/** Opens the invite screen from the More tab and waits for the contacts. */
	private static View inviteScreen(MainActivity main) {
		moreRow(main, R.string.invite_reward);
		assertTrue(waitFor(() -> main.loadingLayout.getVisibility() == View.GONE));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return ((ViewGroup) main.findViewById(R.id.friendinvitelayout)).getChildAt(0);
	}

	private static RecyclerView contacts(View screen) {
		return screen.findViewById(R.id.friendinvitelistview);
	}

	/** A tap on the contact row at the given position, held past the double-tap wait. */
	private static void tap(RecyclerView list, int position) {
		View row = list.getChildAt(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** What the phone's SMS stack does once a message went out: it files it in the sent box and reports the send. */
	private static void sent(MainActivity main, ShadowSmsManager.TextSmsParams sms) throws Exception {
		ContentValues row = new ContentValues();
		row.put("address", sms.getDestinationAddress());
		Uri uri = main.getContentResolver().insert(Uri.parse("content://sms/sent"), row);
		sms.getSentIntent().send(main, Activity.RESULT_OK, new Intent().putExtra("uri", uri.toString()));
	}

	// Job 41: contacts are picked (one number chosen from two), texted, and the sent one earns a reward
	@Test
	public void contactsAreInvitedBySms() throws Exception {
		PhoneBook.install().add("Ann", Phone.TYPE_MOBILE, "010-1111-2222").add("Bob", Phone.TYPE_HOME, "0201", Phone.TYPE_WORK, "0202");
		MainActivity main = signUp("inviter");
		View screen = inviteScreen(main);
		RecyclerView list = contacts(screen);
		assertEquals(2, list.getAdapter().getItemCount());
		tap(list, 0);
		tap(list, 1);
		assertEquals(CommonUtil.getString(R.string.select_number), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(CommonUtil.getString(R.string.invite_button) + " (2/20)", text(screen, R.id.inviteuser));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.friendinvitebottom).getVisibility());

		screen.findViewById(R.id.inviteuser).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0202", sms.getDestinationAddress());
		assertTrue(sms.getText().contains("https://"));
		sent(main, sms);
		settle();
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("[\"0202\"]", CacheManager.GetSharedPreference().getInviteFriendPhoneNumber());
		assertTrue(waitFor(() -> CacheManager.alertDialog != null));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("10"));
	}

	// Rules: numbers invited before are left out, as is a contact flagged with a number that has none,
	// without ending the list; an empty address book shows the empty view
	@Test
	public void invitedNumbersAreLeftOut() {
		PhoneBook.install().add("Bea", Phone.TYPE_MOBILE).add("Cid", Phone.TYPE_MOBILE, "030-333").add("Dee", Phone.TYPE_MOBILE, "040");
		MainActivity main = signUp("again");
		CacheManager.GetSharedPreference().setInviteFriendPhoneNumber("[\"030333\"]");
		View screen = inviteScreen(main);
		assertEquals(1, contacts(screen).getAdapter().getItemCount());
		assertEquals("Dee", ((FriendInviteV2ArrayAdapter) contacts(screen).getAdapter()).getContactInfo(0).str_Display_Name);

		screen.findViewById(R.id.back).performClick();
		PhoneBook.install();
		screen = inviteScreen(main);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyfriendinviteview).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.listfriendinviteview).getVisibility());
	}

	// Rules: inviting with nobody selected asks for a selection and sends nothing
	@Test
	public void inviteNeedsASelection() {
		PhoneBook.install().add("Eve", Phone.TYPE_MOBILE, "050");
		MainActivity main = signUp("hasty");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		View screen = inviteScreen(main);
		screen.findViewById(R.id.inviteuser).performClick();
		assertEquals("Select User!", toast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
