/*
 * Robolectric tests that drive the intro, sign-in and sign-up screens through their views and then
 * check the main screen, the shared preferences and the static values in CacheManager. The tests
 * share static state: the screens' _instance fields, CacheManager's in-memory credential and
 * servers, the stored preferences, the Facebook access token and the picked Google account. These
 * are cleared around each test. Tests that need an existing account first make one through the
 * sign-up form, then blank the in-memory values or sign out before going through sign-in. The
 * intro is built only after a front camera is registered, so its camera preview has a camera to
 * open.
 */
package com.zalleria.alozh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.zalleria.alozh.asynctask.ParserAnnouncementListTask;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.network.ChildWebSocketClient;
import com.zalleria.alozh.service.AloRegistrationIntentService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-10: intro, sign-in and sign-up, the main screen's start-up sync, sign-out, login elsewhere. */
public class AccountJobsTest extends JobTest {
	/**
	 * Seven characters, which both forms accept, while "abc" in signInMistakes and signUpMistakes
	 * brings up their password notices.
	 */
	private static final String PASSWORD = "secret1";

	/** A screen left over from an earlier test would take the intro's place. */
	@Before
	public void noScreens() {
		MainActivity._instance = null;
		SignActivity._instance = null;
		IntroActivity._instance = null;
	}

	/** The screens, the Facebook token and the picked Google account outlive a test, as the latter two outlive the app. */
	@After
	public void noOutsideAccounts() {
		// Runs noScreens again so no activity reference stays in the static fields once the test
		// ends.
		noScreens();
		AccessToken.setCurrentAccessToken(null);
		// The default account is cleared through a newly built client that is not connected here.
		Plus.AccountApi.clearDefaultAccount(new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build());
	}

	/** Signs a new user up and closes the app (the sign-up screen goes away); returns the e-mail. */
	private static String signedUpAndClosed(String name) {
		String email = newEmail(name);
		// The "type" extra picks the form: "signup" shows signup_main and "signin" shows
		// login_main, which is what comment() relies on.
		ActivityController<SignActivity> sign = Robolectric.buildActivity(SignActivity.class, new Intent().putExtra("type", "signup")).setup();
		View form = sign.get().findViewById(R.id.signup_main);
		((EditText) form.findViewById(R.id.emailid)).setText(email);
		((EditText) form.findViewById(R.id.password)).setText(PASSWORD);
		// The age and gender fields open list dialogs, and items are picked by position: age item
		// 13 and gender item 0. Reordering those lists changes what is sent.
		form.findViewById(R.id.age).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
		form.findViewById(R.id.gender).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		sign.get().findViewById(R.id.sign).performClick();
		// Waits until the sign-up screen starts its next activity, which these tests take as the
		// server having accepted the new account.
		assertTrue(waitFor(() -> shadowOf(sign.get()).getNextStartedActivity() != null));
		// Destroying the controller closes the sign-up screen. The credential stays in the shared
		// preferences, where storedCredentialSignsInAutomatically reads it.
		sign.pause().stop().destroy();
		return email;
	}

	private static SignActivity signScreen(String type) {
		return Robolectric.buildActivity(SignActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	private static String comment(SignActivity sign) {
		// Each form has its own R.id.comment, so the visible form supplies it and one helper reads
		// the notice on both screens.
		View form = sign.findViewById(R.id.login_main).getVisibility() == View.VISIBLE ? sign.findViewById(R.id.login_main) : sign.findViewById(R.id.signup_main);
		return ((TextView) form.findViewById(R.id.comment)).getText().toString();
	}

	private static ActivityController<IntroActivity> introOverFrontCamera() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 is registered as front-facing before the intro is built; without it, job 1's
		// check that the preview holds a camera would fail.
		ShadowCamera.addCameraInfo(0, front);
		return Robolectric.buildActivity(IntroActivity.class).setup();
	}

	private static IntroActivity introWithFrontCamera() {
		return introOverFrontCamera().get();
	}

	/** The push token registration that the intro starts, run as the system would run it. */
	private static void runStartedRegistration(IntroActivity intro) {
		Intent service = shadowOf(intro).getNextStartedService();
		while (service.getComponent() == null) // the billing service that a main screen bound before
			service = shadowOf(intro).getNextStartedService();
		assertEquals(AloRegistrationIntentService.class.getName(), service.getComponent().getClassName());
		// Builds the IntentService from the same intent and runs handleIntent on this thread, so
		// the push token is in place before a Facebook button is pressed.
		Robolectric.buildIntentService(AloRegistrationIntentService.class, service).create().handleIntent();
	}

	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Returns null when no dialog has been shown, so a check like equals(dialogMessage())
		// stays false instead of throwing.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Whether the app's socket has its login answered (the socket keeps this to itself). */
	private static boolean loggedIn(ChildWebSocketClient socket) {
		try {
			// The field is read by name, so renaming it in ChildWebSocketClient shows up here as
			// an AssertionError, not as a compile error.
			Field field = ChildWebSocketClient.class.getDeclaredField("loggedIn");
			field.setAccessible(true);
			return field.getBoolean(socket);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// job 1
	@Test
	public void introShowsGuidesOverCameraAndOpensSignIn() {
		IntroActivity intro = introWithFrontCamera();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.guide_view_pager).getVisibility());
		// The guide pager has three pages, and the test moves to the last one, index 2, before
		// pressing login.
		assertEquals(3, ((ViewPager) intro.findViewById(R.id.intro_view_pager)).getAdapter().getCount());
		RelativeLayout main = (RelativeLayout) intro.findViewById(R.id.intro_main);
		assertNotNull(((IntroActivity.CameraPreview) main.getChildAt(0)).camera);
		((ViewPager) intro.findViewById(R.id.intro_view_pager)).setCurrentItem(2);
		intro.findViewById(R.id.login).performClick();
		SignActivity sign = next(intro, SignActivity.class);
		assertEquals(View.VISIBLE, sign.findViewById(R.id.login_main).getVisibility());
		// Opening sign-in also finishes the intro.
		assertTrue(intro.isFinishing());
	}

	// job 2
	@Test
	public void storedCredentialSignsInAutomatically() {
		signedUpAndClosed("auto");
		String credential = CacheManager.GetSharedPreference().getLoginCredential();
		// Blanking the three in-memory values leaves only the stored credential.
		// RequestParameterInfo's getRestServer and getCredential then fall back to the
		// preferences, as on a fresh start.
		CacheManager.LOGINCREDENTIAL = CacheManager.RESTSERVER = CacheManager.WEBSOCKETSERVER = "";
		IntroActivity intro = introWithFrontCamera();
		// With a stored credential, the intro hides its login button and signs in by itself.
		assertEquals(View.GONE, intro.findViewById(R.id.login).getVisibility());
		next(intro, MainActivity.class);
		settle();
		assertEquals(credential, CacheManager.LOGINCREDENTIAL);
	}

	// job 2: the screen turns off and on again while the automatic sign-in is under way
	@Test
	public void automaticSignInOutlastsAPause() {
		signedUpAndClosed("dozing");
		CacheManager.LOGINCREDENTIAL = CacheManager.RESTSERVER = CacheManager.WEBSOCKETSERVER = "";
		ActivityController<IntroActivity> intro = introOverFrontCamera();
		// Pausing and resuming partway through must not stop the sign-in; the test passes only if
		// MainActivity still starts.
		intro.pause().resume();
		next(intro.get(), MainActivity.class);
		settle();
	}

	// job 3
	@Test
	public void signInWithEmailAndPassword() {
		String email = signedUpAndClosed("signin");
		// Clears the session left by sign-up, so sign-in has to go to the server with the e-mail
		// and password.
		CacheManager.signOut();
		SignActivity sign = signScreen("signin");
		View form = sign.findViewById(R.id.login_main);
		((EditText) form.findViewById(R.id.emailid)).setText(email);
		((EditText) form.findViewById(R.id.password)).setText(PASSWORD);
		sign.findViewById(R.id.sign).performClick();
		next(sign, MainActivity.class);
		settle();
		assertEquals(email, CacheManager.GetSharedPreference().getEmail());
		assertTrue(CacheManager.GetSharedPreference().getLoginCredential().length() > 0);
	}

	// job 4
	@Test
	public void signUpWithEmail() {
		String email = newEmail("female");
		SignActivity sign = signUpForm(email, PASSWORD, 1);
		next(sign, MainActivity.class);
		settle();
		assertEquals(email, CacheManager.GetSharedPreference().getEmail());
		// The gender chosen by signUpForm's last argument, 1, is read back as getGender() == 1,
		// and a new account starts with photo chat on.
		assertEquals(1, CacheManager.GetSharedPreference().getGender());
		assertTrue(CacheManager.GetSharedPreference().getIsPhotoChat());
	}

	/** From the intro: the sign-in screen's Facebook button. */
	private static MainActivity facebookFromIntro(IntroActivity intro) {
		intro.findViewById(R.id.login).performClick();
		SignActivity sign = next(intro, SignActivity.class);
		sign.findViewById(R.id.login_main).findViewById(R.id.oauthfacebook).performClick();
		MainActivity main = next(sign, MainActivity.class);
		settle();
		return main;
	}

	// job 5
	@Test
	public void facebookSignIn() {
		IntroActivity intro = introWithFrontCamera();
		// The push token must exist before the Facebook button is pressed;
		// facebookSignInWithoutPushToken covers the case where it does not.
		runStartedRegistration(intro);
		facebookFromIntro(intro);
		// Login id type 1 marks Facebook, and the stored id is the access token itself;
		// googleSignIn expects type 2.
		assertEquals(1, CacheManager.GetSharedPreference().getLoginIdType());
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), CacheManager.GetSharedPreference().getId());
	}

	// job 5: before the push token has come, the Facebook button gives the buttons back instead of loading for ever
	@Test
	public void facebookSignInWithoutPushToken() {
		SignActivity sign = signScreen("signin");
		sign.findViewById(R.id.login_main).findViewById(R.id.oauthfacebook).performClick();
		// Lets a second of main-looper time pass so that delayed handler work runs before the
		// layouts are checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, sign.findViewById(R.id.loadinglayout).getVisibility());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.login_main).findViewById(R.id.oauthlayout).getVisibility());
	}

	// job 5: after signing out, the same Facebook account reaches the same user
	@Test
	public void facebookSignInAgainReachesTheSameUser() {
		IntroActivity intro = introWithFrontCamera();
		runStartedRegistration(intro);
		MainActivity main = facebookFromIntro(intro);
		String uid = CacheManager.getMyUId();
		SocialJobTest.moreRow(main, R.string.signout);
		// CacheManager.alertDialog holds the sign-out confirmation, and its positive button
		// confirms it.
		CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		intro = next(main, IntroActivity.class);
		runStartedRegistration(intro);
		facebookFromIntro(intro);
		// The uid from before sign-out must come back, so the server maps the Facebook account to
		// the same user.
		assertEquals(uid, CacheManager.getMyUId());
	}

	// job 6
	@Test
	public void googleSignIn() {
		SignActivity sign = signScreen("signin");
		sign.findViewById(R.id.login_main).findViewById(R.id.oauthgoogle).performClick();
		next(sign, MainActivity.class);
		settle();
		assertEquals(2, CacheManager.GetSharedPreference().getLoginIdType());
	}

	// job 7
	@Test
	public void helpAndLegalPages() {
		MainActivity main = signUp("support");
		SocialJobTest.moreRow(main, R.string.support);
		View support = main.getChildView(main.moreContainerLayout, "view_support");
		WebView page = (WebView) support.findViewById(R.id.webview);
		assertEquals("http://support.app.example/", shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so the client's onPageFinished is called directly;
		// the loading overlay should then hide.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://support.app.example/");
		assertTrue(waitFor(() -> support.findViewById(R.id.webviewloadinglayout).getVisibility() == View.GONE));

		SignActivity signIn = signScreen("signin");
		signIn.findViewById(R.id.login_main).findViewById(R.id.fogetpassword).performClick();
		assertEquals("http://support.app.example/", shadowOf(signIn).getNextStartedActivity().getDataString());

		SignActivity signUp = signScreen("signup");
		TextView footer = (TextView) signUp.findViewById(R.id.signup_main).findViewById(R.id.support);
		// The footer's clickable spans come in text order: the first opens terms and the second
		// opens privacy.
		ClickableSpan[] links = ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class);
		links[0].onClick(footer);
		assertEquals("http://support.app.example/guide/terms.do", shadowOf(signUp).getNextStartedActivity().getDataString());
		links[1].onClick(footer);
		assertEquals("http://support.app.example/guide/privacy.do", shadowOf(signUp).getNextStartedActivity().getDataString());
	}

	// job 8
	@Test
	public void startUpSyncFillsTheMainScreen() throws Exception {
		// Puts an announcement on the server before sign-up, so the start-up sync has one to
		// fetch.
		server.StandInServer.announce("Welcome aboard", "");
		SignActivity sign = signUpForm(newEmail("sync"), PASSWORD, 0);
		assertTrue(waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null));
		// A second user sends this account a friend request, so the friend list title should end
		// with " (1)" once it syncs.
		Peer.signUp("asker").get("add", "uid", CacheManager.getMyUId());

		MainActivity main = next(sign, MainActivity.class);
		settle();
		assertTrue(CacheManager.paramListInfo.getRegion().size() > 0);
		// A new account's coin menu reads 100.
		assertEquals("100", ((TextView) main.findViewById(R.id.readycoinmenu)).getText().toString());
		// The history and friend list fill in asynchronously after settle, hence waitFor.
		assertTrue(waitFor(() -> main.historyV2ArrayAdapter.getAllCount() > 0));
		assertTrue(waitFor(() -> (main.getString(R.string.friend) + " (1)").equals(
				((TextView) main.friendLayout.findViewById(R.id.list_friend_title)).getText().toString())));
	}

	// job 9
	@Test
	public void signOutReturnsToTheIntro() {
		MainActivity main = signUp("signout");
		String credential = CacheManager.LOGINCREDENTIAL;
		SocialJobTest.moreRow(main, R.string.signout);
		CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		IntroActivity intro = next(main, IntroActivity.class);
		settle();
		assertEquals("", CacheManager.GetSharedPreference().getLoginCredential());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.guide_view_pager).getVisibility());
		// After sign-out the server refuses the old credential, so Peer's request fails its own
		// assertion.
		assertThrows(AssertionError.class, () -> Peer.of(credential).get("params"));
	}

	// job 10
	@Test
	public void loginElsewhereShowsTheNotice() throws Exception {
		MainActivity main = signUp("elsewhere");
		main.connectWebSocket();
		// Waits until the first socket's login is answered, so the second login below comes after
		// it.
		assertTrue(waitFor(() -> loggedIn(main.webSocket)));
		WebSocketClient other = new WebSocketClient(new URI(CacheManager.WEBSOCKETSERVER)) {
			public void onOpen(ServerHandshake handshake) {
				// Sends the same shape RequestParameterInfo.getRequestLogin builds: a header with
				// request "login", then a body with the same credential.
				send("[{\"request\":\"login\"},{\"login_credential\":\"" + CacheManager.LOGINCREDENTIAL + "\"}]");
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception e) {
			}
		};
		// The client is given a socket from the default SSL factory before connecting, so the
		// connection runs over TLS.
		other.setSocket(SSLSocketFactory.getDefault().createSocket());
		other.connectBlocking();
		// The first session's screen should show the notice once the server tells it about the
		// other login.
		assertTrue(waitFor(() -> main.getString(R.string.loginlobsoletednoti).equals(dialogMessage())));
		other.close();
		// Both sockets are closed before settle, so neither outlives the test.
		main.webSocket.close();
		settle();
	}

	// job 1: without a network the intro says so and offers no sign-in; OK closes it
	@Test
	public void introWithoutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Both Wi-Fi and mobile are marked disconnected, so the intro finds no network at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals(intro.getString(R.string.error_can_not_use_network), dialogMessage());
		assertEquals(View.GONE, intro.findViewById(R.id.login).getVisibility());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(intro::isFinishing));
	}

	// job 1: the first back press only warns, the second leaves
	@Test
	public void introLeavesOnSecondBack() {
		IntroActivity intro = introWithFrontCamera();
		intro.onBackPressed();
		// The first press only shows the exitoncemore toast.
		assertEquals(intro.getString(R.string.exitoncemore), ShadowToast.getTextOfLatestToast());
		assertFalse(intro.isFinishing());
		intro.onBackPressed();
		assertTrue(intro.isFinishing());
	}

	// job 2: a credential the server no longer knows brings back the buttons and the delay notice
	@Test
	public void staleCredentialFallsBackToTheButtons() {
		// The intro tries this stored credential, the server rejects it, and the intro falls back
		// to showing both buttons.
		CacheManager.GetSharedPreference().setLoginCredential("no-longer-valid");
		IntroActivity intro = introWithFrontCamera();
		assertTrue(waitFor(() -> intro.getString(R.string.connection_delay).equals(dialogMessage())));
		assertEquals(View.VISIBLE, intro.findViewById(R.id.login).getVisibility());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.signup).getVisibility());
	}

	// job 8: an empty announcement list is no failure: no connection notice at start-up
	@Test
	public void noAnnouncementsRaiseNoNotice() {
		signUp("quiet");
		ShadowToast.reset();
		// Runnable::run runs the parser on this thread with an empty but successful list; idling
		// the main looper then shows any toast the parser would post.
		new ParserAnnouncementListTask().executeOnExecutor(Runnable::run, "{\"success\":true,\"list\":[]}");
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getLatestToast());
	}

	// job 3: the sign-in form's checks and the server's wrong-password answer
	@Test
	public void signInMistakes() {
		String email = signedUpAndClosed("mistaken");
		CacheManager.signOut();
		SignActivity sign = signScreen("signin");
		View form = sign.findViewById(R.id.login_main);
		EditText emailInput = (EditText) form.findViewById(R.id.emailid);
		EditText passwordInput = (EditText) form.findViewById(R.id.password);

		emailInput.setText("not-an-address");
		passwordInput.setText(PASSWORD);
		sign.findViewById(R.id.sign).performClick();
		// The first two notices are checked right after the click, while the server's
		// wrong-password answer is checked only through waitFor.
		assertEquals(sign.getString(R.string.login_invalid_email), comment(sign));

		emailInput.setText(email);
		passwordInput.setText("abc");
		sign.findViewById(R.id.sign).performClick();
		assertEquals(sign.getString(R.string.login_invalid_pass), comment(sign));

		passwordInput.setText("wrong-password");
		sign.findViewById(R.id.sign).performClick();
		assertTrue(waitFor(() -> sign.getString(R.string.login_wrong_emailpass).equals(comment(sign))));
		assertNull(shadowOf(sign).getNextStartedActivity());
	}

	// job 4: the sign-up form's checks and the server's answer to a taken address
	@Test
	public void signUpMistakes() {
		String taken = signedUpAndClosed("taken");
		CacheManager.signOut();
		SignActivity sign = signScreen("signup");
		View form = sign.findViewById(R.id.signup_main);
		EditText emailInput = (EditText) form.findViewById(R.id.emailid);
		EditText passwordInput = (EditText) form.findViewById(R.id.password);

		emailInput.setText("not-an-address");
		sign.findViewById(R.id.sign).performClick();
		// The checks come in order: e-mail, password, birth year, gender. Each fix in turn brings
		// up the next notice.
		assertEquals(sign.getString(R.string.signup_emailcheck), comment(sign));

		emailInput.setText(taken);
		passwordInput.setText("abc");
		sign.findViewById(R.id.sign).performClick();
		assertEquals(sign.getString(R.string.signup_passwordcheck), comment(sign));

		passwordInput.setText(PASSWORD);
		sign.findViewById(R.id.sign).performClick();
		assertEquals(sign.getString(R.string.signup_birthcheck), comment(sign));

		form.findViewById(R.id.age).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		sign.findViewById(R.id.sign).performClick();
		assertEquals(sign.getString(R.string.signup_gendercheck), comment(sign));

		form.findViewById(R.id.gender).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		sign.findViewById(R.id.sign).performClick();
		// A taken address comes back from the server with the same signup_emailcheck notice as a
		// malformed one, and no next screen starts.
		assertTrue(waitFor(() -> sign.getString(R.string.signup_emailcheck).equals(comment(sign))));
		assertNull(shadowOf(sign).getNextStartedActivity());
	}
}
