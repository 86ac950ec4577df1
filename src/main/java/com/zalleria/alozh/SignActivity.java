/*
 * Screen that signs a user in or signs a user up, taking its mode from a saved or passed "type"
 * value and showing either the login layout or the signup layout. Email and password input is
 * checked locally and then sent through RestApiClient. The Facebook and Google buttons instead
 * obtain an OAuth token, store it with a login type in CacheManager's shared preferences, and send
 * it the same way. Results arrive as broadcasts on three actions, handled by receivers registered
 * in onCreate and removed in onDestroy; the auth and signup receivers open MainActivity on
 * success, or show a timed comment and may retry. busyState blocks back navigation while a request
 * is pending, and setLoadingState swaps the form controls for a spinner.
 */
package com.zalleria.alozh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zalleria.alozh.AloApplication.TrackerName;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SignActivity extends Activity {

	/**
	 * Static handle to the live screen, used by listeners and dialogs. It is set in onCreate and
	 * cleared when the screen finishes or is destroyed, so every reader checks it for null.
	 */
	public static SignActivity _instance;

	/**
	 * Holds whichever of the login or signup containers is shown. Every later view lookup goes
	 * through it, so the form fields always belong to the active mode.
	 */
	private LinearLayout mainLayout;
	private EditText emailInput, passwordInput;
	/**
	 * Only looked up in sign-in mode, so it stays null in signup mode.
	 */
	private Button forgotPasswordButton;
	/**
	 * Only looked up in signup mode, so both stay null in sign-in mode.
	 */
	private Button ageButton, genderButton;
	/**
	 * supportView exists only in signup mode. commentView shows validation and server errors and
	 * is hidden again by hideCommentRunnable.
	 */
	private TextView  signTitleView, commentView, supportView;
	private LinearLayout oauthLayout;
	private ImageButton facebookButton, googleButton;
	private RelativeLayout loadingLayout;
	
	/**
	 * Created with the activity on the main thread, so delayed requests, retries and comment
	 * hiding all run there.
	 */
	private Handler handler = new Handler();
	/**
	 * True for the login form and false for signup; set once in onCreate and written back in
	 * onSaveInstanceState.
	 */
	private boolean isSignIn;
	
	private Integer busyState = 0;// 0: idle, 1: sign request in progress
	
	// Facebook Login Part
	private CallbackManager callbackManager;
	/**
	 * Stopped in onDestroy; its change callback does nothing.
	 */
	private AccessTokenTracker accessTokenTracker;
	/**
	 * Last tokens obtained, kept so the auth receiver can resend the same tagged request on retry.
	 */
	private String facebookToken, googleToken;
	
	// Google OAuth Part
	private GoogleApiClient googleApiClient;
	/**
	 * Request code for the Play services resolution activity started by resolveConnectionFailure.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Request code for the consent screen opened when token fetching needs the user's approval.
	 */
	private static final int RC_AUTHORIZATION = 9003;
	/**
	 * isResolvingFailure is true while a resolution activity is open, so a second failure does not
	 * launch another one. isConnectRequested records that the user pressed the Google button;
	 * failures seen without it are only stored.
	 */
	private boolean isResolvingFailure,isConnectRequested;
	/**
	 * Last failed connection result. When it is set, startGoogleConnect resolves it instead of
	 * reconnecting.
	 */
	private ConnectionResult connectionResult;
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		if(isSignIn)
			outState.putString("type", "signin");
		else
			outState.putString("type", "signup");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// The Facebook objects are set up before the layout. Login results reach the callback
    	// below through callbackManager in onActivityResult.
    	FacebookSdk.sdkInitialize(getApplicationContext());
    	callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker(){
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				
			}
        };
        
  	  // Receives the result of the login dialog opened by the Facebook button. Success runs the
  	  // same auth1 request as the button's cached-token path.
  	  LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	    @Override
	    public void onSuccess(LoginResult loginResult) {
	    	handleLoginResult(loginResult);
	    	}

	    // Makes the new token current, so a later tap on the button sends it directly. An empty
	    // token does nothing. The request needs a non-empty push token; without one the spinner is
	    // just turned off again.
	    protected void handleLoginResult(LoginResult loginResult) {
	    	AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
				facebookToken = loginResult.getAccessToken().getToken();
				if(facebookToken != null && facebookToken.length()!=0)
				{
					setLoadingState(true);
					CacheManager.GetSharedPreference().settLoginIdType(1); 
					CacheManager.GetSharedPreference().setOAuthToken(facebookToken);
					
					sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "facebook");
					CustomLog.d("aloOauth", "facebookAccessToken received");
					if(CacheManager.GetSharedPreference().getGCMToken().length() > 0)
						RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthFacebookInfo(facebookToken, CacheManager.GetSharedPreference().getGCMToken()), "auth1", 0);
					else
						setLoadingState(false);
				}
	    	}

	    @Override
	    public void onError(FacebookException exception) {
	    	
              if (exception instanceof FacebookAuthorizationException) 
              {
              } 
	    	// Errors and cancels both clear the current token, so the next tap starts a fresh
	    	// login.
	    	AccessToken.setCurrentAccessToken(null);
	    	facebookToken = null;
	    }

	    @Override
	    public void onCancel() {
	    	AccessToken.setCurrentAccessToken(null);
	    	facebookToken = null;
	    }
	    });
        
		_instance = this;
		setContentView(R.layout.activity_sign);
		
		// The mode is read from saved state first, then from the launch extras. A missing bundle,
		// a missing key or an empty value all mean sign-in, and any value other than "signin"
		// means signup.
		Bundle bundle = savedInstanceState;
		if(bundle == null)
			bundle = getIntent().getExtras();
		
		if(bundle == null || !bundle.containsKey("type"))
		{
			isSignIn = true;
		} 
		else
		{
			String type = bundle.getString("type");
			if(type !=null && type.length() > 0)
				isSignIn = type.equals("signin");
			else
				isSignIn = true;
		}
		
		// The client asks for Plus profile and email scopes. connect is called in onStart, from
		// the Google button and after resolution results, and the callbacks below drive token
		// fetching and error handling.
		googleApiClient = new GoogleApiClient.Builder(this)
		.addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.addScope(Plus.SCOPE_PLUS_PROFILE)
		.addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
		.addConnectionCallbacks(new ConnectionCallbacks(){

			@Override
			public void onConnectionSuspended(int arg0) {
				CustomLog.d("google", "onConnectionSuspended");
				// Reconnects at once after a suspension.
				googleApiClient.connect();
				
			}

			@Override
			public void onConnected(Bundle arg0) {
				// The request has been satisfied, so later failures are only stored until the
				// button is pressed again. onConnected runs on every successful connect, including
				// the one made in onStart.
				isConnectRequested = false;
				if(googleApiClient != null && googleApiClient.isConnected())
				{
					// Fetching the token is blocking network work, so it runs in doInBackground,
					// and the result is handled on the main thread in onPostExecute.
					new AsyncTask(){

						@Override
						protected Object doInBackground(Object... arg0) {
							return fetchToken((Void[])arg0);
						}

						@Override
						protected void onPostExecute(Object result) {
							onTokenReceived((String)result);

						}
						

						// Asks for an OAuth2 token for the connected account with the login,
						// profile and email scopes, and returns null on any caught failure. A
						// UserRecoverableAuthException opens its consent intent under
						// RC_AUTHORIZATION, and onActivityResult reconnects afterwards.
						protected String fetchToken(Void... params)
					    {
					        try
					        {
					            return GoogleAuthUtil.getToken(getApplicationContext(),
					            		Plus.AccountApi.getAccountName(googleApiClient), "oauth2:" + 
					                    Scopes.PLUS_LOGIN + " " + Scopes.PLUS_ME + " " + "https://www.googleapis.com/auth/userinfo.email");
					        }
							catch (IOException e)
							{
								CustomLog.e("google", e.toString());
							}
							catch ( UserRecoverableAuthException e ) { 
								e.printStackTrace();
								CustomLog.e("google", e.getMessage());
						        startActivityForResult(e.getIntent(), RC_AUTHORIZATION);
							}
					        catch (GoogleAuthException e)
					        {
								CustomLog.e("google", e.toString());
					        }
					        
					        return null;
					    }
						protected void onTokenReceived(String token)
						{
							// A null or empty token stops here; a toast appears only in debug
							// builds.
							if(token == null || token.length() ==0)
							{
								if(CacheManager.ISDEBUG)
									CommonUtil.logAndToast(IntroActivity._instance, "google access_token not exist");
							}
							else
							{
								if(googleApiClient != null && googleApiClient.isConnected())
								{
									// The account id is stored only when the profile is available.
									// The login type 2 and the token are stored either way, and
									// then the spinner shows and the auth2 request is sent.
									Person currentUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);
									String name = null;
									if(currentUser != null)
										name = currentUser.getDisplayName();
									if(currentUser !=null)
									{
										CacheManager.GetSharedPreference().setId(currentUser.getId());
										CacheManager.GetSharedPreference().settLoginIdType(2);
										CacheManager.GetSharedPreference().setOAuthToken(token);
									}
									else
									{
										CacheManager.GetSharedPreference().settLoginIdType(2);
										CacheManager.GetSharedPreference().setOAuthToken(token);										
									}
							        setLoadingState(true);
									googleToken = token;
									CustomLog.d("aloOauth", "googleAccessToken received");
									sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "google");
									RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthGoogleInfo(googleToken, CacheManager.GetSharedPreference().getGCMToken()), "auth2", 0);
								}
							}
						}
						
					}.execute(new Void[0]);
				}				
			}
			
		})
		.addOnConnectionFailedListener(new OnConnectionFailedListener(){

			@Override
			public void onConnectionFailed(final ConnectionResult result) {
				CustomLog.d("google", "onConnectionFailed");
				// A failure without a resolution shows Play services' own error dialog, and
				// cancelling that dialog closes this screen. A resolvable failure is kept, and it
				// is resolved now only if the user asked to connect and no resolution is already
				// open.
				if(result!=null && !result.hasResolution() && SignActivity._instance != null)
				{
					// show the localized error dialog.
		            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), SignActivity._instance, 0, new OnCancelListener(){

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
							switch (result.getErrorCode())
							{
			                    case ConnectionResult.API_UNAVAILABLE:
			                        // The API requested is not available on this device.
			                    	break;
			                    case ConnectionResult.DEVELOPER_ERROR:
			                    	break;
			                    case ConnectionResult.INTERNAL_ERROR:
			                    	break;
			                    case ConnectionResult.INTERRUPTED:
			                        // An operation was interrupted while waiting for a result.
			                    	break;
			                    case ConnectionResult.INVALID_ACCOUNT:
			                    	break;
			                    case ConnectionResult.LICENSE_CHECK_FAILED:
			                    	break;
			                    case ConnectionResult.NETWORK_ERROR:
			                    	break;
			                    case ConnectionResult.RESOLUTION_REQUIRED:
			                    	break;
			                    case ConnectionResult.SERVICE_DISABLED:
			                        // The installed version of Google Play services has been disabled on this device.
			                        break;
			                    case ConnectionResult.SERVICE_INVALID:
			                        // The version of the Google Play services installed on this device is not authentic.
			                        break;
			                    case ConnectionResult.SERVICE_MISSING:
			                        // Google Play services is missing on this device.
			                    	break;
			                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			                    	break;
			                    case ConnectionResult.SIGN_IN_REQUIRED:
			                    	break;
			                    case ConnectionResult.SUCCESS:
			                        // Google Play services is available.
			                    	break;
							}
						}
		            }
		            ).show();
				}
				else
				{
					connectionResult = result;
    				if(!isResolvingFailure && isConnectRequested)
    					resolveConnectionFailure();
				}
			}

		}
			).build();
		
		
        signTitleView = (TextView) findViewById(R.id.sign);
        // Sign-in mode shows the login container and hides the signup one, and signup mode does
        // the reverse. Each mode wires only its own extra controls.
        if(isSignIn)
		{
			signTitleView.setText(CommonUtil.getString(R.string.login));
			signTitleView.setBackgroundColor(getResources().getColor(R.color.historycolor));
			mainLayout = (LinearLayout) findViewById(R.id.login_main); 
			mainLayout.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.signup_main)).setVisibility(View.GONE);
			
			forgotPasswordButton = (Button) mainLayout.findViewById(R.id.fogetpassword);
			// Logs an analytics event, then opens a web page in the browser.
			forgotPasswordButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					sendEventAnalytics(SignActivity.class.getSimpleName(), "view", "forgot password");
					Intent webIntent = new Intent(Intent.ACTION_VIEW);
					webIntent.setData(Uri.parse("http://support.app.example/"));
					startActivity(webIntent);
				}
			});
		}
		else
		{
			signTitleView.setText(CommonUtil.getString(R.string.signup));
			signTitleView.setBackgroundColor(getResources().getColor(R.color.friendcolor));
			mainLayout = (LinearLayout) findViewById(R.id.signup_main); 
			mainLayout.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.login_main)).setVisibility(View.GONE);
			
			ageButton = (Button) mainLayout.findViewById(R.id.age);
			ageButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					List<String> ageList = new ArrayList<String>();
					int currentYear = Calendar.getInstance().get(Calendar.YEAR);
					// Lists birth years from 13 to 112 years before the current year, newest
					// first. For a current year Y the list runs Y-13, Y-14 down to Y-112, which is
					// 100 entries.
					for(int i=currentYear-13;i>currentYear-113;i--)
						ageList.add(String.valueOf(i));
					final CharSequence[] items = ageList.toArray(new CharSequence[ageList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(SignActivity._instance,  AlertDialog.THEME_HOLO_DARK);
					builder.setTitle(SignActivity._instance.getResources().getString(R.string.born));
					builder.setItems(items,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {

							// The picked year replaces the hint text. Validation compares the
							// button text with the hint to tell whether a year was chosen.
							ageButton.setText(items[which].toString());
							ageButton.setTextColor(SignActivity._instance.getResources().getColor(R.color.listtitletextcolor));
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			genderButton = (Button) mainLayout.findViewById(R.id.gender);
			genderButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The chosen label is lower-cased when it is sent with the signup request.
					final CharSequence[] items = {"Male","Female"};
					AlertDialog.Builder builder = new AlertDialog.Builder(SignActivity._instance,  AlertDialog.THEME_HOLO_DARK);
					builder.setTitle(SignActivity._instance.getResources().getString(R.string.gender));
					builder.setItems(items,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {

							genderButton.setText(items[which].toString());
							genderButton.setTextColor(SignActivity._instance.getResources().getColor(R.color.listtitletextcolor));
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			supportView = (TextView) mainLayout.findViewById(R.id.support);
			String support1 = getResources().getString(R.string.support1).toString();
			String support2 = getResources().getString(R.string.support2).toString();
			String support3 = getResources().getString(R.string.support3).toString();
			String support4 = getResources().getString(R.string.support4).toString();
			String support5 = getResources().getString(R.string.support5).toString();
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(support1+" ");
			ssb.append(support2+" ");
			ssb.append(support3+" ");
			ssb.append(support4);
			// The offsets count the single space appended after each piece, so support2 starts
			// after support1 plus one space, and support4 starts after three pieces and three
			// spaces. With lengths 4, 5, 3 and 7, the terms span covers [5,10) and the privacy
			// span covers [15,22).
			ssb.setSpan(new TermsSpan(this), support1.length()+1, support1.length()+support2.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new PrivacySpan(this), support1.length()+support2.length()+support3.length()+3, support1.length()+support2.length()+support3.length()+support4.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			supportView.setText(ssb);
			// LinkMovementMethod is what routes taps on the text to the spans' onClick.
			supportView.setMovementMethod(LinkMovementMethod.getInstance());
			supportView.setLinkTextColor(getResources().getColor(R.color.friendcolor));
		}
        
		emailInput = (EditText)mainLayout.findViewById(R.id.emailid);
		// Typing in either field clears and hides any comment shown and cancels its pending hide.
		emailInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				commentView.setText("");
				commentView.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(hideCommentRunnable);
			}

			@Override
			public void afterTextChanged(Editable arg0) {

				
			}});
		
		passwordInput = (EditText)mainLayout.findViewById(R.id.password);
		passwordInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				commentView.setText("");
				commentView.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(hideCommentRunnable);
			}
			

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}});
		// Looked up after the watchers are added; they read it only when the text changes, which
		// happens later.
		commentView = (TextView)mainLayout.findViewById(R.id.comment);
		
		// The title view doubles as the submit button. busyState is set first and reset on every
		// validation failure, so it stays 1 only while a request is on its way.
		signTitleView.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				busyState = 1;
				CommonUtil.keyboardHide(_instance);
				if(isSignIn)
				{
					// The checks run in order and stop at the first failure: email format first,
					// then a password of at least 4 characters. Each failure shows its message for
					// 3 seconds.
					if(CommonUtil.emailValidator(emailInput.getText().toString()) == false)
					{
						commentView.setText(CommonUtil.getString(R.string.login_invalid_email));
						commentView.setVisibility(View.VISIBLE);
						handler.removeCallbacks(hideCommentRunnable);
						// Removing the hide before posting it keeps one pending hide, so the 3
						// second timer restarts with each new message.
						handler.postDelayed(hideCommentRunnable, 3000);
						busyState = 0;
					}
					else if(passwordInput.getText().toString().length()<4)
					{
						commentView.setText(CommonUtil.getString(R.string.login_invalid_pass));
						commentView.setVisibility(View.VISIBLE);
						handler.removeCallbacks(hideCommentRunnable);
						handler.postDelayed(hideCommentRunnable, 3000);
						busyState = 0;
					}
					else
					{
						setLoadingState(true);
						// For email login, the email is stored as the id with login type 0 before
						// the request is sent.
						CacheManager.GetSharedPreference().setId(emailInput.getText().toString());
						CacheManager.GetSharedPreference().settLoginIdType(0); 
						
						// The auth0 request goes out 500 ms later and reads the fields at that
						// moment; its reply reaches authReceiver with the auth0 tag.
						handler.postDelayed(new Runnable(){

							@Override
							public void run() {
								sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "email");
								RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthEmailInfo(emailInput.getText().toString(), 
										passwordInput.getText().toString(), CacheManager.GetSharedPreference().getGCMToken()), "auth0", 0);
							}
							
						}, 500);
					}
				}
				else
				{
					if(CommonUtil.emailValidator(emailInput.getText().toString()) == false)
					{
						commentView.setText(CommonUtil.getString(R.string.signup_emailcheck));
						commentView.setVisibility(View.VISIBLE);
						handler.removeCallbacks(hideCommentRunnable);
						handler.postDelayed(hideCommentRunnable, 3000);
						busyState = 0;
					}
					else if(passwordInput.getText().toString().length()<4)
					{
						commentView.setText(CommonUtil.getString(R.string.signup_passwordcheck));
						commentView.setVisibility(View.VISIBLE);
						handler.removeCallbacks(hideCommentRunnable);
						handler.postDelayed(hideCommentRunnable, 3000);
						busyState = 0;
					}
					else if(ageButton.getText().toString().equals(getResources().getString(R.string.signagehint)))
					{
						commentView.setText(CommonUtil.getString(R.string.signup_birthcheck));
						commentView.setVisibility(View.VISIBLE);
						handler.removeCallbacks(hideCommentRunnable);
						handler.postDelayed(hideCommentRunnable, 3000);
						busyState = 0;
					}
					else if((genderButton.getText().toString().equals(getResources().getString(R.string.signgenderhint))))
					{
						commentView.setText(CommonUtil.getString(R.string.signup_gendercheck));
						commentView.setVisibility(View.VISIBLE);
						handler.removeCallbacks(hideCommentRunnable);
						handler.postDelayed(hideCommentRunnable, 3000);
						busyState = 0;
					}
					else
					{
						setLoadingState(true);
						// Signup posts the email, password, birth year, lower-cased gender and
						// push token; signUpReceiver handles the reply.
						handler.postDelayed(new Runnable(){

							@Override
							public void run() {
								RestApiClient.requestHttpPostStringToJsonObject("https://www.app.example:10443/v1/users", RequestParameterInfo.getSignUpInfo(emailInput.getText().toString(), 
										passwordInput.getText().toString(), ageButton.getText().toString(), genderButton.getText().toString().toLowerCase(), CacheManager.GetSharedPreference().getGCMToken()), "signup");
							}
							
						}, 500);
						
						
					}
				}
			}});
		
		// The back control goes through onBackPressed, so it is ignored while a request is busy.
		ImageButton backbutton = (ImageButton) mainLayout.findViewById(R.id.back);
		backbutton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				CommonUtil.keyboardHide(_instance);
				onBackPressed();
			}
		});
		
		oauthLayout = (LinearLayout)mainLayout.findViewById(R.id.oauthlayout);
		
		facebookButton = (ImageButton)mainLayout.findViewById(R.id.oauthfacebook);
		facebookButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no current Facebook token, a login dialog opens and its result arrives in
				// the registered callback; with a token, it is used at once. Any exception is
				// printed and the tap does nothing more.
				try{
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					if(accessToken == null)
					{
		        		LoginManager loginManager = LoginManager.getInstance();
		        		loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		        		loginManager.logInWithReadPermissions(SignActivity._instance, Arrays.asList("public_profile", "email", "user_birthday" ));
					}
					else
					{
						facebookToken = accessToken.getToken();
						if(facebookToken == null || facebookToken.length() <= 0)
						{
							
						}
						else
						{
							 setLoadingState(true);
							CacheManager.GetSharedPreference().settLoginIdType(1); 
							CacheManager.GetSharedPreference().setOAuthToken(facebookToken);
							
							sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "facebook");
							CustomLog.d("aloOauth", "facebookAccessToken received");

							if(CacheManager.GetSharedPreference().getGCMToken().length() > 0)
								RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthFacebookInfo(facebookToken, CacheManager.GetSharedPreference().getGCMToken()), "auth1", 0);
							else
								setLoadingState(false);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		});
		googleButton = (ImageButton)mainLayout.findViewById(R.id.oauthgoogle);
		googleButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				try 
				{
				    // Play services must be available; otherwise showDialog(1) is called instead
				    // of connecting.
				    int availableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_instance);
				    if (availableCode != ConnectionResult.SUCCESS)
				    { 
				    	showDialog(1);
				    }
				    else
				    	startGoogleConnect();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			
			}
			
		});
		

		// The spinner animation starts once here; afterwards setLoadingState only shows or hides
		// the overlay.
		loadingLayout = (RelativeLayout) findViewById(R.id.loadinglayout);
		ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loading_spin);
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
		anim.setInterpolator(new LinearInterpolator());
		loadingImageView.startAnimation(anim);
		
        // Each receiver listens on its own action and stays registered until onDestroy.
        IntentFilter receiverIntent = new IntentFilter("com.zalleria.alozh.auth.onreceive");
        if(receiverIntent != null && authReceiver != null)
        	registerReceiver(authReceiver, receiverIntent);
        IntentFilter signupIntent = new IntentFilter("com.zalleria.alozh.signup.onreceive");
        if(signupIntent != null && signUpReceiver != null)
        	registerReceiver(signUpReceiver, signupIntent);
        IntentFilter forgotPasswordIntent = new IntentFilter("com.zalleria.alozh.forgot.password.onreceive");
        if(forgotPasswordIntent != null && forgotPasswordReceiver !=null)
        	registerReceiver(forgotPasswordReceiver, forgotPasswordIntent);
  
        // Sends any queued analytics hits, then records this screen view.
        GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
        sendScreenViewAnalytics(SignActivity.class.getSimpleName());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	callbackManager.onActivityResult(requestCode, resultCode, data);

		// RC_SIGN_IN and 9002 are handled the same way.
		if (requestCode == RC_SIGN_IN || requestCode == 9002) 
		{
			if (resultCode != RESULT_OK) 
			{
				isConnectRequested = false;
			}

			isResolvingFailure = false;
			if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
				googleApiClient.connect();
			}
		}
		if (requestCode == RC_AUTHORIZATION) 
		{
			CustomLog.d("aloSign", "onActivityResult DefineCodes.ACTION_REQUEST_AUTHORIZATION");
			if (resultCode != RESULT_OK) 
			{
				isConnectRequested = false;
			}

			isResolvingFailure = false;
			if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
				googleApiClient.connect();
			}
		}
    }
    
    /**
     * There are three cases. A stored failure result is resolved, with the request flag set,
     * unless a connect is already in progress. An idle client simply connects. A connecting or
     * connected client is disconnected and connected again, so the callbacks run once more.
     */
    private void startGoogleConnect()
    {
		if(connectionResult != null)
		{
			if(googleApiClient != null && !googleApiClient.isConnecting())
			{
				isConnectRequested = true;
				resolveConnectionFailure();
			}
		}
		else if(googleApiClient.isConnecting()==false && googleApiClient.isConnected()==false)
		{
			isResolvingFailure = false;
			googleApiClient.connect();    				
		}
		else
		{
			googleApiClient.disconnect();
			googleApiClient.connect(); 
		}
    }
	private void resolveConnectionFailure()
	{
		// Does nothing when no result is stored or the result has no resolution. If the resolution
		// intent cannot be sent, the stored result is dropped and a plain connect is tried.
		if (connectionResult != null && connectionResult.hasResolution()) {
			try {
				isResolvingFailure = true;
				connectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				connectionResult = null;
				isResolvingFailure = false;
				googleApiClient.connect();
			}
		}
	}
   
	@Override
	protected void onStart() {
		super.onStart();
    	// Connects each time the screen starts; onStop disconnects again.
    	googleApiClient.connect();
    	if(GoogleAnalytics.getInstance(this) != null)
    		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		try
		{
			// Clears the Plus default account and disconnects while the screen is stopped;
			// analytics is told the activity stopped, and any exception is only printed.
			if (googleApiClient != null && googleApiClient.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(googleApiClient);
				googleApiClient.disconnect();
			}
        	if(GoogleAnalytics.getInstance(this) != null)
        		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Undoes what onCreate set up: token tracking and the three receivers.
        accessTokenTracker.stopTracking();
        
		if(authReceiver != null)
			unregisterReceiver(authReceiver);
		if(signUpReceiver != null)
			unregisterReceiver(signUpReceiver);
		if(forgotPasswordReceiver != null)
			unregisterReceiver(forgotPasswordReceiver);
		_instance = null;
	
		_instance = null;
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while busyState is non-zero. Otherwise it returns to IntroActivity
		// with type "back" and a slide-in from the left, and it clears _instance so that step runs
		// only once.
		if(busyState == 0)
		{
			super.onBackPressed();
			if(_instance != null)
			{
				Intent intent = new Intent(_instance, IntroActivity.class);
				intent.putExtra("type", "back");
				startActivity(intent);
				overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
				_instance = null;
				finish();
			}
		}
	}
	
	/**
	 * Shows or hides the spinner overlay and the OAuth buttons together, then switches the title
	 * text and the mode's own extra view. forgotPasswordButton and supportView exist only in their
	 * own mode, which the isSignIn branch matches. Showing the spinner also clears any comment and
	 * cancels its pending hide.
	 */
	private void setLoadingState(boolean isLoading)
	{
		if(isLoading)
		{
			handler.removeCallbacks(hideCommentRunnable);
			loadingLayout.setVisibility(View.VISIBLE);
			commentView.setText("");
			commentView.setVisibility(View.INVISIBLE);
			oauthLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			loadingLayout.setVisibility(View.GONE);
			oauthLayout.setVisibility(View.VISIBLE);
		}
		if(isSignIn)
		{
			if(isLoading)
			{
				forgotPasswordButton.setVisibility(View.INVISIBLE);
				signTitleView.setText(R.string.nowsignin);
			}
			else
			{
				forgotPasswordButton.setVisibility(View.VISIBLE);
				signTitleView.setText(R.string.login);					
			}
		}
		else
		{
			if(isLoading)
			{
				supportView.setVisibility(View.INVISIBLE);
				signTitleView.setText(R.string.nowsignup);
			}
			else
			{
				supportView.setVisibility(View.VISIBLE);
				signTitleView.setText(R.string.signup);					
			}

		}
	}
	
	
    /**
     * Handles every auth reply, tagged auth, auth0, auth1 or auth2. Any reply clears busyState and
     * lowers the shared request count when it is above zero.
     */
    private final BroadcastReceiver authReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null)
				return;
			CustomLog.d("aloSign", "SignActivity Auth onReceive");
			if(CacheManager.requestCount > 0) CacheManager.requestCount--;			
			
			busyState = 0;
			// Success closes IntroActivity if it is still open, then opens MainActivity and
			// finishes this screen.
			if(intent.getExtras().getBoolean("success") == true)
			{
				if(IntroActivity._instance != null)
				{
					IntroActivity._instance.finish();
					IntroActivity._instance = null;
				}
				if(_instance != null)
				{
					startActivity(new Intent(_instance, MainActivity.class));
					finish();
					_instance = null;
				}
			}
			else
			{
				// On failure the form is restored first, then one of three outcomes follows: a
				// server-side resend, a connection retry, or a message.
				setLoadingState(false);
				final String error = intent.getExtras().getString("error");
				final String request = intent.getExtras().getString("request");
				if(error != null)
				{
					if(intent.getExtras().containsKey("errorcode"))
					{
						int errorCode = intent.getExtras().getInt("errorcode");
						// Codes 502, 503, 504 and 1003 resend the same tagged request after 1
						// second with retry 0 and skip the message. Only this branch handles the
						// plain auth tag, which resends using the cached login credential. Every
						// resend needs a non-empty push token.
						if(errorCode == HttpURLConnection.HTTP_BAD_GATEWAY || errorCode == HttpURLConnection.HTTP_UNAVAILABLE || errorCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT 
								|| errorCode == 1003)
						{
							handler.postDelayed(new Runnable(){

								@Override
								public void run() {
									if(CacheManager.GetSharedPreference().getGCMToken().length() > 0)
									{
										if(request.equals("auth"))
										{
											sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "email");
											RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthLoginInfo(CacheManager.GetSharedPreference().getLoginCredential(), CacheManager.GetSharedPreference().getGCMToken()), "auth", 0);
										}
										else if(request.equals("auth0"))
										{
											sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "email");
											RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthEmailInfo(emailInput.getText().toString(), 
													passwordInput.getText().toString(), CacheManager.GetSharedPreference().getGCMToken()), "auth0", 0);
										}
										else if(request.equals("auth1"))
										{
											sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "facebook");
											RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthFacebookInfo(facebookToken, CacheManager.GetSharedPreference().getGCMToken()), "auth1", 0);
										}
										else if(request.equals("auth2"))
										{
											sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "google");
											RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthGoogleInfo(googleToken, CacheManager.GetSharedPreference().getGCMToken()), "auth2", 0);
										}
									}
								}
								
							}, 1000);
							return;
						}
					}


					if(error.equals("java.util.concurrent.TimeoutException")==true || (error.contains("java.net.ConnectException")==true ) )
					{
						// A missing retryconnect extra defaults to 3, giving 4 and no retry. Extra
						// 0 resends with 1 and extra 1 resends with 2; extra 2 reaches 3 and shows
						// the raw error text. The resend also needs a push token and one of the
						// tags auth0, auth1 or auth2; otherwise the error is shown instead.
						int retryCount = intent.getExtras().getInt("retryconnect",3)+1;
						if(retryCount < 3)
						{
							final int retry = retryCount;
							handler.postDelayed(new Runnable(){

								@Override
								public void run() {
									if(CacheManager.GetSharedPreference().getGCMToken().length() > 0)
									{
										if(request.equals("auth0"))
										{
											sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "email");
											RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthEmailInfo(emailInput.getText().toString(), 
													passwordInput.getText().toString(), CacheManager.GetSharedPreference().getGCMToken()), "auth0", retry);
										}
										else if(request.equals("auth1"))
										{
											sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "facebook");
											RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthFacebookInfo(facebookToken, CacheManager.GetSharedPreference().getGCMToken()), "auth1", retry);
										}
										else if(request.equals("auth2"))
										{
											sendEventAnalytics(SignActivity.class.getSimpleName(), "sign", "google");
											RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAuthGoogleInfo(googleToken, CacheManager.GetSharedPreference().getGCMToken()), "auth2", retry);
										}
										else
										{
											commentView.setText(error);
											commentView.setVisibility(View.VISIBLE);								
										}
									}
									else
									{
										commentView.setText(error);
										commentView.setVisibility(View.VISIBLE);							
									}
								}
								
							}, 1000);
							return;
						}

						commentView.setText(error);
						commentView.setVisibility(View.VISIBLE);							
					}
					else
					{
						// Any other error text, and a failure with no error text at all, shows the
						// wrong email or password message.
						commentView.setText(CommonUtil.getString(R.string.login_wrong_emailpass));
						commentView.setVisibility(View.VISIBLE);						
					}
				}
				else
				{
					commentView.setText(CommonUtil.getString(R.string.login_wrong_emailpass));
					commentView.setVisibility(View.VISIBLE);
				}
				
				// Whatever message was set is hidden after 3 seconds.
				handler.removeCallbacks(hideCommentRunnable);
				handler.postDelayed(hideCommentRunnable, 3000);
			}
		}
    };
    
    /**
     * Handles the signup reply. It lowers the request count but leaves busyState set until a
     * failure is final.
     */
    private final BroadcastReceiver signUpReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null)
				return;
			CustomLog.d("aloSign", "SignActivity Signup onReceive");
			if(CacheManager.requestCount > 0) CacheManager.requestCount--;			

			if(intent.getExtras().getBoolean("success") == true)
			{
				if(IntroActivity._instance != null)
				{
					IntroActivity._instance.finish();
					IntroActivity._instance = null;
				}
				
				
				// Photo chat is turned on only for stored gender 1; 0 and any other value turn it
				// off.
				int genderValue = CacheManager.GetSharedPreference().getGender();
				
				if( genderValue == 0 )
					CacheManager.GetSharedPreference().setIsPhotoChat(false);
				else if ( genderValue == 1)
					CacheManager.GetSharedPreference().setIsPhotoChat(true);
				else
					CacheManager.GetSharedPreference().setIsPhotoChat(false);
				
				startActivity(new Intent(_instance, MainActivity.class));
				finish();
				_instance = null;
			}
			else
			{
				final String error = intent.getExtras().getString("error");
				if(error != null && error.length() > 0)
				{
					if(intent.getExtras().containsKey("errorcode"))
					{
						int errorCode = intent.getExtras().getInt("errorcode");
						// Codes 502, 503 and 504 repost the signup after 1 second and keep the
						// spinner on.
						if(errorCode == HttpURLConnection.HTTP_BAD_GATEWAY || errorCode == HttpURLConnection.HTTP_UNAVAILABLE || errorCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
						{
							handler.postDelayed(new Runnable(){

								@Override
								public void run() {
									RestApiClient.requestHttpPostStringToJsonObject("https://www.app.example:10443/v1/users", RequestParameterInfo.getSignUpInfo(emailInput.getText().toString(), 
											passwordInput.getText().toString(), ageButton.getText().toString(), genderButton.getText().toString().toLowerCase(), CacheManager.GetSharedPreference().getGCMToken()), "signup");
								}
								
							}, 1000);
							return;
						}
					}


					if( error.equals("java.util.concurrent.TimeoutException")==true || (error.contains("java.net.ConnectException")==true ) )
					{
						// Uses the same count rule as the auth receiver: a missing extra gives 4
						// and no repost, while extras 0 and 1 lead to a repost after 1 second.
						int retryCount = intent.getExtras().getInt("retryconnect",3)+1;
						if(retryCount < 3)
						{
							handler.postDelayed(new Runnable(){

								@Override
								public void run() {
									RestApiClient.requestHttpPostStringToJsonObject("https://www.app.example:10443/v1/users", RequestParameterInfo.getSignUpInfo(emailInput.getText().toString(), 
											passwordInput.getText().toString(), ageButton.getText().toString(), genderButton.getText().toString().toLowerCase(), CacheManager.GetSharedPreference().getGCMToken()), "signup");
								}
								
							}, 1000);
							return;
						}
					}
					// On a final failure the form is restored, busy is cleared, and the message is
					// posted to the main thread. registered_email gets the email-check text, and
					// anything else gets the wrong email or password text.
					setLoadingState(false);
					busyState = 0;

					if(SignActivity._instance != null) {
						SignActivity._instance.handler.post(new Runnable() {

							@Override
							public void run() {
								if ( error.equals("registered_email"))
									commentView.setText(CommonUtil.getString(R.string.signup_emailcheck));
								else
									commentView.setText(CommonUtil.getString(R.string.login_wrong_emailpass));

								commentView.setVisibility(View.VISIBLE);
								handler.removeCallbacks(hideCommentRunnable);
								handler.postDelayed(hideCommentRunnable, 3000);

							}
						});
					}
				}
				else
				{
					// An empty or missing error restores the form without showing a message.
					setLoadingState(false);
					busyState = 0;
				}
			}
		}
    };

    /**
     * Clears busyState on any reply; only success produces a visible result, a toast.
     */
    private final BroadcastReceiver forgotPasswordReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null)
				return;
			CustomLog.d("aloSign", "SignActivity Forgot Password onReceive");
			busyState = 0;
			if(intent.getExtras().getBoolean("success") == true)
			{
				CommonUtil.logAndToast(_instance, context.getResources().getString(R.string.forgotpasswordcomment));
			}
			else
			{
				final String error = intent.getExtras().getString("error");
				
			}
		}
    };
    
    /**
     * Shared hide task. Every caller removes it before posting it again, so at most one hide is
     * pending.
     */
    private final class HideCommentRunnable implements Runnable {

		@Override
		public void run() {
			commentView.setVisibility(View.INVISIBLE);
		}
	}
	public HideCommentRunnable hideCommentRunnable = new HideCommentRunnable();
   
	 /**
	  * URL span drawn as a link but without an underline.
	  */
	 public class URLSpanNoUnderline extends URLSpan {
		    public URLSpanNoUnderline(String url) {
		        super(url);
		    }
		    @Override 
		    public void updateDrawState(TextPaint ds) {
		        super.updateDrawState(ds);
		        ds.setUnderlineText(false);
		    }
		}
	 
	 /**
	  * Clickable span drawn in the text view's link colour without an underline. Its own click
	  * does nothing, so TermsSpan and PrivacySpan override onClick. Because it is an inner class,
	  * each instance is created through a SignActivity.
	  */
	 public class NonUnderlinedClickableSpan extends ClickableSpan {

	     @Override
	     public void updateDrawState(TextPaint ds) {
	         ds.setColor(ds.linkColor);
	         ds.setUnderlineText(false);
	     }

	     @Override
	     public void onClick(View textView) {
	     }
	 }
	 /**
	  * Records a screen view on the app tracker. Nothing is sent if the application or the tracker
	  * is missing, and exceptions are only printed.
	  */
	 public void sendScreenViewAnalytics(String screenName) {
			try {
				if(this.getApplication() != null)
				{
					Tracker tracker = ((AloApplication)this.getApplication()).getTracker(TrackerName.APP_TRACKER);
					if(tracker != null)
					{
				  		tracker.setScreenName(screenName);
				  		tracker.send(new HitBuilders.ScreenViewBuilder().build());
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		  }
	 /**
	  * Sends an event hit with the given category, action and label, and the current time in
	  * milliseconds as its value. Null and exception handling are the same as for screen views.
	  */
	 public void sendEventAnalytics(final String category, final String action, final String label) {
			try {
				if(this.getApplication() != null)
				{
					Tracker tracker = ((AloApplication)this.getApplication()).getTracker(TrackerName.APP_TRACKER);
					if(tracker != null)
					{
						tracker.send(new HitBuilders.EventBuilder()
				        .setCategory(category)
				        .setAction(action)
				        .setLabel( label )
				        .setValue(System.currentTimeMillis())
				        .build());
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		  }
	 
}
