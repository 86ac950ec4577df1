/*
 * Drives MainActivity's profile features end to end: a user is signed up through inherited
 * helpers, a screen is opened from the More list, views are tapped, settle lets queued work
 * finish, and the UI is compared with what the server reports through me() or a Peer. The photo
 * tests chain picture (a JPEG written to a file), a faked gallery or camera result, crop (running
 * CropImageActivity and returning its result to MainActivity) and uploaded (waiting for the
 * loading layout to hide, then reading both served images). The helpers signUp, moreRow, settle,
 * text, toast, waitFor and me are not declared here and come from SocialJobTest.
 */
package com.zalleria.alozh;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.zalleria.alozh.crop.CropImageActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-29: the direct-call number and its link, the profile photo, name and what's-up. */
public class ProfileJobsTest extends SocialJobTest {

	/**
	 * Finds a child of the More container by its view tag and fails with the tag as the message
	 * when that screen is not there, so callers always get a non-null view.
	 */
	private static View screen(MainActivity main, String tag) {
		View view = main.getChildView(main.moreContainerLayout, tag);
		assertNotNull(tag, view);
		return view;
	}

	/**
	 * Asks the server for the current code each time, so the assertions compare the screen with
	 * the server rather than with a remembered value.
	 */
	private static String serverCode() {
		return me().get("get_user_direct_code").get("user_direct_code").getAsString();
	}

	// Job 26: the number is made, then reset to another one, each shown with the notice
	@Test
	public void directCallNumberIsMadeAndReset() {
		MainActivity main = signUp("direct");
		moreRow(main, R.string.directcall_head);
		View screen = screen(main, "view_directcallnumber");
		assertEquals(CommonUtil.getString(R.string.direct_make_button), text(screen, R.id.directcallbtn));
		// Before any number exists, the link and share row is hidden; it must become visible after
		// the first number is made.
		assertEquals(View.GONE, screen.findViewById(R.id.linksharelayout).getVisibility());

		screen.findViewById(R.id.directcallbtn).performClick();
		settle();
		String first = text(screen, R.id.directcallnumber);
		assertEquals(serverCode(), first);
		assertEquals(CommonUtil.getString(R.string.direct_reset_button), text(screen, R.id.directcallbtn));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linksharelayout).getVisibility());
		assertEquals(CommonUtil.getString(R.string.directcall_make_popup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The same button, now labelled reset, is tapped again; the new number must differ from
		// the first and still match the server.
		screen.findViewById(R.id.directcallbtn).performClick();
		settle();
		assertNotEquals(first, text(screen, R.id.directcallnumber));
		assertEquals(serverCode(), text(screen, R.id.directcallnumber));
	}

	// Job 26: the number the server holds shows on the profile screen
	@Test
	public void directCallNumberIsFetched() {
		MainActivity main = signUp("fetched");
		// The code is created through the API before the profile screen opens, so the screen has
		// to fetch it; the value must also be stored in the shared preferences.
		String code = me().get("generate_user_direct_code").get("user_direct_code").getAsString();
		moreRow(main, R.string.profile);
		settle();
		assertEquals(code, text(screen(main, "view_profile"), R.id.directcallnumber));
		assertEquals(code, CacheManager.GetSharedPreference().getDirectCallNumber());
	}

	// Job 27: the link is copied (once), shared through the share sheet and on Facebook
	@Test
	public void directCallLinkIsCopiedAndShared() {
		MainActivity main = signUp("link");
		moreRow(main, R.string.directcall_head);
		View screen = screen(main, "view_directcallnumber");
		screen.findViewById(R.id.directcallbtn).performClick();
		settle();
		// The link the app copies and shares is this prefix followed by the server code.
		String url = "https://www.directcall.example/" + serverCode();

		screen.findViewById(R.id.link).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// A second tap copies nothing new and shows a toast saying the code was already copied.
		screen.findViewById(R.id.link).performClick();
		assertEquals(CommonUtil.getString(R.string.directcode_copy_already), toast());

		screen.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent under EXTRA_INTENT; its text must be the share
		// string formatted with the link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(String.format(CommonUtil.getString(R.string.direct_call_share), url), send.getStringExtra(Intent.EXTRA_TEXT));

		screen.findViewById(R.id.oauthfacebook).performClick();
		// The Facebook tap is checked only until an access token appears.
		assertTrue(waitFor(() -> AccessToken.getCurrentAccessToken() != null));
	}

	/** A 400x300 red JPEG, as a camera or the gallery would hand over. */
	static File picture(File file) throws Exception {
		// The picture is wider than it is high; uploaded later requires the served main image to
		// be 300 by 300.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Runs the crop screen that the app started, saves the frame where it is, and hands back its result. */
	static void crop(MainActivity main) {
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
		// setup runs the lifecycle through resume, so the crop screen's views exist before the
		// button is looked up.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
		assertTrue(crop.isFinishing());
		// Passes the crop screen's result code and intent to MainActivity under the intent that
		// started it, as the system would on return.
		shadowOf(main).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** The photo of the user as the server serves it to others. */
	static Bitmap served(String tag) {
		// Reads by the cached own uid; a non-200 reply gives null, and BitmapFactory also gives
		// null for bytes it cannot decode.
		byte[] image = Peer.image(tag, CacheManager.getMyUId());
		return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	private static void uploaded(MainActivity main) {
		// The loading layout hiding is taken as the end of the upload; settle then runs whatever
		// it queued.
		assertTrue(waitFor(() -> main.loadingLayout.getVisibility() == View.GONE));
		settle();
		assertTrue(main.isRegisterPhoto);
		Bitmap thumb = served("get_profile_main");
		assertEquals(300, thumb.getWidth());
		assertEquals(300, thumb.getHeight());
		// The back image only has to exist; its size is not checked.
		assertNotNull(served("get_profile_back"));
	}

	// Job 28: a picture from the gallery is cropped, uploaded and shown on the profile screen
	@Test
	public void profilePhotoFromGallery() throws Exception {
		MainActivity main = signUp("gallery");
		moreRow(main, R.string.profile);
		settle();
		View profile = screen(main, "view_profile");
		profile.findViewById(R.id.image).performClick();
		// Item 1 of the photo menu must lead to ACTION_PICK, as the next assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File file = picture(new File(main.getCacheDir(), "gallery.jpg"));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		crop(main);
		uploaded(main);
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The ImageView must show the very Bitmap object MainActivity holds, not a copy.
		assertSame(main.getProfilePhotoBitmap(), shown);
		assertEquals(300, shown.getWidth());
		int pixel = shown.getPixel(150, 150);
		// The centre pixel must still read as red after JPEG compression, cropping and upload; the
		// loose bounds allow for compression error.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
	}

	private static View readyPhoto(MainActivity main) {
		// The first child of the encounter adapter must be the ready view; its photo sits inside
		// photolayout.
		View ready = main.mEncounterAdapter.getChildView(0);
		assertEquals("view_ready", ready.getTag());
		return ready.findViewById(R.id.photolayout).findViewById(R.id.image);
	}

	// Job 28: a camera photo, taken from the ready view, likewise; then the photo is removed
	@Test
	public void profilePhotoFromCameraThenRemoved() throws Exception {
		MainActivity main = signUp("camera");
		readyPhoto(main).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Runs main-looper work due within 200 ms before the camera intent is looked for.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The app picks the output file; the test writes the picture there and returns a null
		// intent, as a camera app does when EXTRA_OUTPUT is given.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()));
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		crop(main);
		uploaded(main);
		Bitmap photo = main.getProfilePhotoBitmap();
		assertEquals(300, photo.getWidth());

		readyPhoto(main).performClick();
		// Item 2 removes the photo: the old bitmap must be recycled, the thumbnail path cleared to
		// an empty string, and the view given a different bitmap that is not 300 wide.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(photo.isRecycled());
		assertEquals("", CacheManager.GetSharedPreference().getThumbImagePath());
		Bitmap shown = ((BitmapDrawable) ((ImageView) readyPhoto(main)).getDrawable()).getBitmap();
		assertSame(main.getProfilePhotoBitmap(), shown);
		assertNotEquals(300, shown.getWidth());
	}

	// Job 29: a new display name and what's-up are saved and shown on the profile screen
	@Test
	public void displayNameAndWhatsupAreEdited() {
		MainActivity main = signUp("name");
		moreRow(main, R.string.profile);
		settle();
		View profile = screen(main, "view_profile");
		profile.findViewById(R.id.displaynamelayout).performClick();
		View edit = screen(main, "view_displayname");
		((EditText) edit.findViewById(R.id.inputtext)).setText("Neo");
		// The counter shows length over limit: "Neo" is 3 of 20 characters.
		assertEquals("(3/20)", text(edit, R.id.limit));
		edit.findViewById(R.id.save).performClick();
		settle();
		assertEquals("Neo", text(profile, R.id.displayname));

		profile.findViewById(R.id.whatsuplayout).performClick();
		edit = screen(main, "view_whatsup");
		((EditText) edit.findViewById(R.id.inputtext)).setText("Out for lunch");
		edit.findViewById(R.id.save).performClick();
		settle();
		assertEquals("Out for lunch", text(profile, R.id.whatsup));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.whatsup).getVisibility());

		// A second user reads the profile through the API, which shows the edits reached the
		// server and not only the screen.
		Peer other = Peer.signUp("viewer");
		com.google.gson.JsonObject seen = other.get("profile", "uid", CacheManager.getMyUId()).getAsJsonObject("result");
		assertEquals("Neo", seen.get("name_display").getAsString());
		assertEquals("Out for lunch", seen.get("whatsup").getAsString());
	}

	// Rules: an empty display name is refused and the app says the connection is slow; what's-up stops at 40 characters
	@Test
	public void emptyNameIsRefusedAndWhatsupIsCapped() {
		MainActivity main = signUp("keeper");
		moreRow(main, R.string.profile);
		settle();
		View profile = screen(main, "view_profile");
		String name = text(profile, R.id.displayname);
		profile.findViewById(R.id.displaynamelayout).performClick();
		View edit = screen(main, "view_displayname");
		((EditText) edit.findViewById(R.id.inputtext)).setText("");
		edit.findViewById(R.id.save).performClick();
		settle();
		// An empty name must bring up the connection_delay toast, leave the old name shown and
		// hide the loading layout again.
		assertEquals(CommonUtil.getString(R.string.connection_delay), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(name, text(profile, R.id.displayname));
		assertEquals(View.GONE, main.loadingLayout.getVisibility());

		// Leaves the display-name editor so that the profile screen's what's-up row can be tapped.
		main.onBackPressed();
		profile.findViewById(R.id.whatsuplayout).performClick();
		edit = screen(main, "view_whatsup");
		((EditText) edit.findViewById(R.id.inputtext)).setText("0123456789012345678901234567890123456789and more");
		// The input is 48 characters: 40 digits plus "and more". The field keeps the first 40, so
		// the counter reads "(40/40)" and only the digits are saved.
		assertEquals("(40/40)", text(edit, R.id.limit));
		edit.findViewById(R.id.save).performClick();
		settle();
		assertEquals("0123456789012345678901234567890123456789", text(profile, R.id.whatsup));
	}

	// Rules: a crop given up uploads nothing
	@Test
	public void cancelledCropUploadsNothing() throws Exception {
		MainActivity main = signUp("hesitant");
		readyPhoto(main).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		File file = picture(new File(main.getCacheDir(), "maybe.jpg"));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
		shadowOf(main).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The count must be zero, not merely unchanged, and the server must have no main image for
		// this user.
		assertEquals(0, CacheManager.requestCount);
		assertFalse(main.isRegisterPhoto);
		assertNull(served("get_profile_main"));
	}
}
