/*
 * Shows the app's intro screen: on launch it forwards to a crop, main or sign screen that is still
 * alive, otherwise it checks Play services and connectivity. For users without a saved credential
 * it shows a swipeable animated guide over a front-camera preview, with sign-in and sign-up
 * buttons. With a saved credential it shows a spinner and sends an auth request. The outcome
 * arrives as a broadcast on authReceiver, which opens MainActivity, retries, or restores the
 * buttons with a delay dialog. Camera state is shared by CameraPreview, the lifecycle callbacks
 * and ReconnectCameraRunnable, which reopens a missing camera every 500 ms.
 */
package com.zalleria.alozh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalleria.alozh.crop.CropImageActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.service.AloRegistrationIntentService;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.io.IOException;
import java.util.ArrayList;

public class IntroActivity extends Activity {
	public static final String TAG = "alointro";

	/**
	 * Static reference to the live intro screen, set only on the normal startup path of onCreate
	 * and cleared on back exit and in onDestroy; click handlers, the auth receiver and delayed
	 * runnables read it and skip their work when it is null.
	 */
	public static IntroActivity _instance = null;

	private Context appContext;

	/**
	 * Main-thread handler that runs every delayed step here: the first auth request, retries,
	 * camera reconnects, the MainActivity hand-off and the back-press reset; onPause removes only
	 * the reconnect callbacks.
	 */
	private Handler handler = new Handler();

	/**
	 * A single shared instance, so onPause can cancel it with removeCallbacks and the runnable can
	 * repost itself.
	 */
	public ReconnectCameraRunnable reconnectCameraRunnable = new ReconnectCameraRunnable();

	// Whether authReceiver is currently registered; it is unregistered in onDestroy.
	boolean authReceiverRegistered = false;


	/**
	 * Holds one ImageView per guide page; setPrimaryItem casts each child to ImageView and
	 * highlights the child whose index equals the current page.
	 */
	private ViewGroup pageIndicatorLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fresco must be initialized before setContentView or the pager inflate any
		// SimpleDraweeView.
		Fresco.initialize(this);

		// If another screen is still alive, forward to it and close this one; the checks run crop,
		// then main, then sign, so the first live one wins.
		if( CropImageActivity._instance != null){
			Intent _cropIntent = new Intent(this, CropImageActivity.class);
			startActivity(_cropIntent);
			finish();
		} else if (MainActivity._instance != null) {
			Intent _mainIntent = new Intent(this, MainActivity.class);
			startActivity(_mainIntent);
			finish();
		} else if (SignActivity._instance != null) {
			Intent _signIntent = new Intent(this, SignActivity.class);
			startActivity(_signIntent);
			finish();
		} else {
			appContext = this.getApplicationContext();

			// When Play services are missing, checkPlayServices shows a dialog or finishes the
			// activity, and the registration service is not started.
			if (checkPlayServices()) {
				CustomLog.i("alogcm", "Play service is available");
				// Start IntentService to register this application with
				// GCM.
				Intent intent = new Intent(this,
						AloRegistrationIntentService.class);
				startService(intent);
			}
			
			// Set before the views and listeners are built, because the button handlers, the
			// network dialog and the auth receiver all go through this static reference.
			_instance = this;

			setContentView(R.layout.activity_intro);

			guideViewPager = (ViewPager) findViewById(R.id.intro_view_pager);
			pageIndicatorLayout = (ViewGroup) findViewById(R.id.page_Indicator_Layout);

			guideAdapter = new GuidePagerAdapter(getApplicationContext());
			guideViewPager.setAdapter(guideAdapter);

			// Keeps only the selected guide page animated: the live page whose key equals pos
			// starts its animation and every other live page stops. Pages already destroyed are
			// gone from views and are skipped.
			guideViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int pos) {
					int cnt = guideAdapter.views.size();
					for (int i = 0; i < cnt; i++) {
						int key = guideAdapter.views.keyAt(i);
						View v = guideAdapter.views.valueAt(i);
						if (v != null) {
							if (key == pos) {
								Animatable animatable = ((SimpleDraweeView) ((GuideViewHolder) v
										.getTag()).imageView).getController()
										.getAnimatable();
								if (animatable != null) {
									animatable.start();
								}
							} else {
								Animatable animatable = ((SimpleDraweeView) ((GuideViewHolder) v
										.getTag()).imageView).getController()
										.getAnimatable();
								if (animatable != null) {
									animatable.stop();
								}
							}
						}
					}
				}
			});

			// The page count and indicator highlight follow this list's order, three pages in all.
			ArrayList<DataGuide> guides = new ArrayList<DataGuide>();
			guides.add(new DataGuide(R.drawable.img_startguide01,
					R.string.intro_guide_slide_description));
			guides.add(new DataGuide(R.drawable.img_startguide02,
					R.string.intro_guide_alopen_description));
			guides.add(new DataGuide(R.drawable.img_startguide04,
					R.string.intro_guide_directcall_description));

			guideAdapter.setGuides(guides);

			titleLogoLayout = (LinearLayout)findViewById(R.id.intro_title_logo);

			guideViewPagerLayout = (RelativeLayout)findViewById(R.id.guide_view_pager);

			// The logo shows first; the guide replaces it further down only for users without a
			// credential or when returning via back.
			guideViewPagerLayout.setVisibility(View.GONE);

			titleLogoLayout.setVisibility(View.VISIBLE);

			// The type extra is read from the saved state, else from the launch intent. "back", or
			// a type key whose value is empty or null, counts as a back return: type="signin"
			// leaves this false, type="" sets it true.
			boolean isStartFromBackPressed = false;
			if (savedInstanceState == null) {
				savedInstanceState = getIntent().getExtras();
			}
			
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("type")) {
					String type = savedInstanceState.getString("type");
					if (type != null && type.length() > 0) {
						if (type.equals("back")) {
							isStartFromBackPressed = true;
						}
					} else {
						isStartFromBackPressed = true;
					}
				}
			}

			// The spinner rotates with a linear interpolator, so it turns at a constant speed; its
			// layout is shown only on the saved-credential path.
			loadingLayout = (RelativeLayout) findViewById(R.id.loadinglayout);

			ImageView progressImageView = (ImageView) loadingLayout
					.findViewById(R.id.loading_spin);

			Animation rotate = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.loading_rotate);
			LinearInterpolator interpolato = new LinearInterpolator();
			rotate.setInterpolator(interpolato);
			progressImageView.startAnimation(rotate);

			TextView versionTextView = (TextView) findViewById(R.id.version);
			// On failure the version text keeps its inflated value and startup goes on.
			try {
				versionTextView.setText("ALO \u24d2 2015. v"
						+ getPackageManager().getPackageInfo(getPackageName(),
								0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			this.loginButton = (TextView) this.findViewById(R.id.login);
			// Both buttons open SignActivity with type signin or signup, slide it in from the
			// right and finish this screen, so back from there does not land here.
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (IntroActivity._instance != null) {
						Intent signIntent = new Intent(
								IntroActivity._instance, SignActivity.class);
						signIntent.putExtra("type", "signin");
						startActivity(signIntent);
						overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
						finish();
					}
				}
			});

			this.signupButton = (TextView) this.findViewById(R.id.signup);
			signupButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (IntroActivity._instance != null) {
						Intent signIntent = new Intent(
								IntroActivity._instance, SignActivity.class);
						signIntent.putExtra("type", "signup");
						startActivity(signIntent);
						overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
						finish();
					}
				}
			});

			// One receiver is registered for two filters; the single unregisterReceiver in
			// onDestroy removes both registrations.
			registerReceiver(this.screenReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_ON));
			registerReceiver(this.screenReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
			screenReceiversRegistered = true;

			// A connected wifi or a connected mobile network means no error. An error is flagged
			// when wifi is present but down and mobile info is missing or down, or when both info
			// objects are null. With wifi info null and mobile info present, no error is flagged.
			boolean isNetworkError = false;
			// Only a present but disconnected mobile network stops the startup here
			boolean stopOnNetworkError = false;

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiInfo != null) {

				if (!wifiInfo.isConnected()) {
					if (netInfo != null) {
						if (netInfo.isConnected()) {
							CustomLog.d(TAG, "Network wifi connect success");
						} else {
							CustomLog.d(TAG, "Network connect fail");
							isNetworkError = true;
							stopOnNetworkError = true;
						}
					} else {
						CustomLog.d(TAG, "Network connect fail");
						isNetworkError = true;
					}
				} else {
					CustomLog.d(TAG, "Network wifi connect success");
				}
			} else {
				if (netInfo != null) {
					if (netInfo.isConnected()) {
						CustomLog.d(TAG, "Network mobile connect success");
					}
				} else {
					CustomLog.d(TAG, "Network connect fail");
					isNetworkError = true;
				}
			}

			// The dialog is not cancelable and its OK finishes the activity; the buttons stay
			// hidden meanwhile. Unless stopOnNetworkError is set, the startup below still runs
			// behind the dialog.
			if (isNetworkError) {

				loginButton.setVisibility(View.GONE);
				signupButton.setVisibility(View.GONE);

				String title = IntroActivity._instance
						.getString(R.string.popup_notice);

				AlertDialog dialog = new AlertDialog.Builder(
						IntroActivity._instance)
						.setTitle(title)
						.setMessage(R.string.error_can_not_use_network)
						.setCancelable(false)
						.setPositiveButton(R.string.popup_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										IntroActivity.this.finish();
									}
								}).show();

				if (stopOnNetworkError) {
					return;
				}
			}

			if(!isStartFromBackPressed) {
				
				String loginToken = CacheManager.GetSharedPreference()
						.getLoginCredential();

				// A missing or empty credential means a new user: the guide is shown and the live
				// front camera is inserted at index 0, so it sits behind the layout's other
				// children.
				if (loginToken == null || loginToken.length() <= 0) {
					RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.intro_main);
					cameraPreview = new CameraPreview(this);

					guideViewPagerLayout.setVisibility(View.VISIBLE);
					titleLogoLayout.setVisibility(View.GONE);
					mainLayout.addView(cameraPreview, 0);
				} else {
					// With a credential, the buttons are hidden, the spinner is shown and
					// authentication starts; authReceiver is registered before the request is
					// posted.
					this.loginButton.setVisibility(View.GONE);
					this.signupButton.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					guideViewPagerLayout.setVisibility(View.GONE);
					titleLogoLayout.setVisibility(View.VISIBLE);
					// 토큰이 있을경우 인증 처리 하여 주세요.

					registerAuthReceiver();

					// The request goes out 1000 ms later with the cached credential, the GCM token
					// and retry count 0.
					this.handler.postDelayed(new Runnable() {
						public void run() {
							String token = CacheManager.GetSharedPreference()
									.getGCMToken();
							String url = RequestParameterInfo
									.getAuthLoginInfo(
											CacheManager.GetSharedPreference()
													.getLoginCredential(),
											CacheManager.GetSharedPreference()
													.getGCMToken());
							CustomLog.d(TAG, "Login token is : " + token);
							RestApiClient.requestHttpGetJSONObject(url,
									"auth", 0);
						}

					}, 1000);
				}
			} else {
				// A back return shows the guide without creating a camera preview, so the
				// lifecycle camera code does nothing.
				RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.intro_main);
				guideViewPagerLayout.setVisibility(View.VISIBLE);
				titleLogoLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The receiver is registered with the C2D_MESSAGE broadcast permission, so only broadcasts
	 * from holders of that permission reach it. The flag lets onDestroy unregister it once.
	 */
	private void registerAuthReceiver() {

		IntentFilter authFilter = new IntentFilter(
				"com.zalleria.alozh.auth.onreceive");
		if (authFilter != null && this.authReceiver != null) {
			this.registerReceiver(this.authReceiver, authFilter,
					Manifest.permission.C2D_MESSAGE, null);
			authReceiverRegistered = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		

	}

	/**
	 * Set after both screen registrations; it guards the unregister in onDestroy on paths that
	 * returned before registering.
	 */
	private boolean screenReceiversRegistered = false;
	/**
	 * Only logs screen on and off; it does not touch the camera or the auth flow.
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				CustomLog.d(TAG, "Screen ON");
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				CustomLog.d(TAG, "Screen OFF");
			}
		}
	};

	/**
	 * Resumes the preview of a held camera. If surfaceDestroyed or a failed open left camera null,
	 * it starts the 500 ms reconnect loop instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (cameraPreview != null) {
				if (cameraPreview.camera != null) {
					cameraPreview.camera.startPreview();
				} else {
					handler.postDelayed(reconnectCameraRunnable, 500);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pending reconnects are cancelled before the preview stops, so none fires while paused; the
	 * camera itself stays open here.
	 */
	@Override
	protected void onPause() {

		handler.removeCallbacks(reconnectCameraRunnable);
		if (cameraPreview != null) {
			if (cameraPreview.camera != null) {
				cameraPreview.camera.stopPreview();
			}
		}

		super.onPause();
	}

	/**
	 * Handles the auth broadcast. Each delivery with extras lowers CacheManager.requestCount,
	 * floored at zero, then branches on the success extra.
	 */
	private final BroadcastReceiver authReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}

			if (intent != null) {

				if (intent.getExtras() == null)
					return;

				CustomLog.d(TAG, "IntroActivity Auth onReceive");
				
				if (CacheManager.requestCount > 0)
					CacheManager.requestCount--;
				
				boolean success = intent.getExtras()
						.getBoolean("success");

				if (success) {
					// On success the camera is released first, so it is free before MainActivity
					// starts 1000 ms later.
					if (cameraPreview != null) {
						if (cameraPreview.camera != null) {
							cameraPreview.camera.setPreviewCallback(null);
							cameraPreview.camera.stopPreview();
							cameraPreview.camera.release();
							cameraPreview.camera = null;
						}
					}

					handler.postDelayed(new Runnable() {
						public void run() {
							if (IntroActivity._instance != null) {
								Intent mainIntent = new Intent(
										IntroActivity._instance,
										MainActivity.class);

								startActivity(mainIntent);
								finish();
							}
						}
					}, 1000);

				} else {

					String errorMessage = intent.getExtras().getString(
							"error");

					if (errorMessage != null && errorMessage.length() > 0) {
						if (CacheManager.ISDEBUG) {
							CommonUtil.logAndToast(IntroActivity._instance,
									errorMessage);
						}

						// Codes 502, 503, 504 and 1003 retry after 1000 ms with count 0, which
						// resets the count instead of advancing it.
						if (intent.getExtras().containsKey("errorcode")) {
							int errorCode = intent.getExtras().getInt(
									"errorcode");

							if (errorCode == 502 || errorCode == 503
									|| errorCode == 504 || errorCode == 1003) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {

										RestApiClient.requestHttpGetJSONObject(
												RequestParameterInfo
														.getAuthLoginInfo(
																CacheManager
																		.GetSharedPreference()
																		.getLoginCredential(),
																CacheManager.GetSharedPreference()
																		.getGCMToken()),
												"auth", 0);
									}

								}, 1000);
								return;
							}
						}

						// Timeouts and connection failures retry with the retryconnect extra plus
						// one while that sum is below 3. An extra of 0 gives retry 1, 1 gives
						// retry 2, and 2 gives 3, which stops and shows the dialog. A missing
						// extra defaults to 3, giving 4, so there is no retry.
						if (errorMessage
								.equals("java.util.concurrent.TimeoutException")
								|| errorMessage
										.contains("java.net.ConnectException")) {
							int repeatCount = intent.getExtras().getInt(
									"retryconnect", 3);
							final int retryCount = repeatCount + 1;
							if (retryCount < 3) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										RestApiClient.requestHttpGetJSONObject(
												RequestParameterInfo
														.getAuthLoginInfo(
																CacheManager
																		.GetSharedPreference()
																		.getLoginCredential(),
																CacheManager.GetSharedPreference()
																		.getGCMToken()),
												"auth", retryCount);
									}

								}, 1000);
								return;
							}
						}

						// Any other failure returns the screen to the signed-out state with the
						// delay dialog.
						showConnectionDelayDialog();
					} else {
						// Failure with no error text shows the same dialog; the toast appears only
						// when CacheManager.ISDEBUG is set.
						if (CacheManager.ISDEBUG) {
							Toast.makeText(IntroActivity._instance,
									"fail Auth : not exist errorMessage.",
									Toast.LENGTH_SHORT).show();
						}
						showConnectionDelayDialog();
					}
				}
			}
		}
	};

	/**
	 * Surface showing the front camera. Its camera field is shared with the activity's lifecycle
	 * methods, authReceiver and ReconnectCameraRunnable, and null means not open.
	 */
	public class CameraPreview extends SurfaceView implements
			SurfaceHolder.Callback {
		SurfaceHolder surfaceHolder;
		Camera camera;

		/**
		 * Checks every camera index and opens each front-facing one. An open failure is logged and
		 * the scan continues, so the result is the last front camera opened, or null.
		 */
		private Camera openFrontCamera() {
			Camera cam = null;

			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();

			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					try {
						cam = Camera.open(camIdx);
					} catch (RuntimeException e) {
						CustomLog.e("IntroActivity",
								"Camera failed to open: " + e.getLocalizedMessage());
					}
				}
			}
			return cam;
		}

		/**
		 * The camera opens at once, but the preview starts only in surfaceCreated, once the holder
		 * has a surface.
		 */
		public CameraPreview(Context context) {
			super(context);

			if (camera == null) {
				camera = openFrontCamera();
			}

			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
		}

		/**
		 * Used by the reconnect loop: it reopens and configures the camera and starts the preview
		 * on the existing holder. If opening fails it returns with camera null, so the caller
		 * tries again.
		 */
		public void reCreateCamera() {

			camera = openFrontCamera();

			if (camera == null || surfaceHolder == null) {
				return;
			}

			try {
				// Same settings as surfaceCreated: JPEG quality 100, rotation 90 and a 90-degree
				// display orientation.
				Camera.Parameters p = camera.getParameters();
				p.set("jpeg-quality", 100);
				p.set("orientation", "landscape");
				p.set("rotation", 90);
				camera.setParameters(p);
				camera.setDisplayOrientation(90);

				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Restarts the preview on a size or format change; it does nothing when the camera is
			// not open.
			if (camera != null) {
				camera.startPreview();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if (camera == null) {
					camera = openFrontCamera();
				}

				if (camera != null) {
					Camera.Parameters p = camera.getParameters();
					p.set("jpeg-quality", 100);
					p.set("orientation", "landscape");
					p.set("rotation", 90);
					camera.setParameters(p);

					camera.setDisplayOrientation(90);

					camera.setPreviewDisplay(holder);
					camera.startPreview();
				}
			} catch (IOException exception) {
				// If attaching the surface fails, the camera is released and nulled, so onResume's
				// reconnect loop can reopen it.
				exception.printStackTrace();
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Frees the camera when the surface goes away; the null camera then makes onResume
			// start reconnecting.
			if (camera != null) {
				camera.stopPreview();

				camera.release();

				camera = null;
			}
		}

		public void close() {
			if (camera != null) {
				// The preview callback is cleared before release, matching the release done in
				// authReceiver.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Double press to exit: the first press sets backPressCount to 1, shows a toast and
		// schedules a reset to 0 after 2000 ms; a second press within that window clears _instance
		// and finishes.
		if (backPressCount == 1) {

			_instance = null;
			finish();
		} else {
			backPressCount++;

			if (_instance != null) {
				Toast.makeText(_instance, getString(R.string.exitoncemore),
						Toast.LENGTH_SHORT).show();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						backPressCount = 0;
					}
				}, 2000);
			} else {
				finish();
				_instance = null;
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The try keeps a failure here from skipping the auth unregister below;
		// screenReceiversRegistered is not cleared afterwards.
		try {
			if (screenReceiversRegistered) {
				if (screenReceiver != null) {
					unregisterReceiver(screenReceiver);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (authReceiver != null && authReceiverRegistered) {
			unregisterReceiver(authReceiver);
			authReceiverRegistered = false;
		}

		// Cleared last, so runnables that fire after destruction see null and skip their work.
		_instance = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back presses in the current 2000 ms window, either 0 or 1.
	 */
	int backPressCount;

	/**
	 * Returns the screen to the signed-out state and posts the notice dialog through _instance's
	 * handler; _instance must be non-null here, since its handler and context are used.
	 */
	private void showConnectionDelayDialog() {
		this.loginButton.setVisibility(View.VISIBLE);
		this.signupButton.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);

		IntroActivity._instance.handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(
						IntroActivity._instance,
						AlertDialog.THEME_HOLO_DARK)

						.setTitle(R.string.popup_notice)
						.setMessage(
								CommonUtil
										.getString(R.string.connection_delay))
						.setNeutralButton(
								R.string.popup_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (CacheManager
												.GetSharedPreference()
												.getLoginIdType()) {
										default:
											break;
										}
									}
								}).show();
			}
		});

	}

	/**
	 * One guide page: a drawable resource id for the animation and a string resource id for its
	 * caption.
	 */
	public class DataGuide {
		int imageRes;
		int titleRes;

		public DataGuide(int imageRes, int titleRes) {
			this.imageRes = imageRes;
			this.titleRes = titleRes;
		}

	}

	private ViewPager guideViewPager;

	private GuidePagerAdapter guideAdapter;
	private TextView loginButton;
	private TextView signupButton;
	/**
	 * Null unless the no-credential path created it; every camera step checks it first.
	 */
	private CameraPreview cameraPreview;

	private RelativeLayout loadingLayout;

	private LinearLayout titleLogoLayout;
	private RelativeLayout guideViewPagerLayout;

	/**
	 * Returns true only on SUCCESS. A resolvable error shows Play's fix dialog, and an
	 * unresolvable one finishes the activity; both return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode,
						9000/* PLAY_SERVICES_RESOLUTION_REQUEST */).show();
			} else {
				CustomLog.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	public String mGcmRegId;

	/**
	 * Reposts itself every 500 ms while the preview exists and reCreateCamera leaves camera null.
	 * It stops once a camera opens, or at once if one is already open.
	 */
	private final class ReconnectCameraRunnable implements Runnable {
		@Override
		public void run() {
			if (cameraPreview != null && cameraPreview.camera == null) {
				cameraPreview.reCreateCamera();

				if (cameraPreview.camera == null) {
					handler.postDelayed(reconnectCameraRunnable, 500);
				} else {
					cameraPreview.camera.startPreview();
				}
			}
		}
	}

	/**
	 * Builds guide pages on demand and keeps the live ones in views, keyed by position, for the
	 * page-change listener; destroyItem removes them.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		private ArrayList<DataGuide> guides;
		SparseArray<View> views = new SparseArray<View>();
		LayoutInflater inflater;

		public GuidePagerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the list and notifies the pager, so getCount picks up the new size.
		 */
		public void setGuides(ArrayList<DataGuide> guides) {
			this.guides = guides;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (guides != null ? guides.size() : 0);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = inflater.inflate(R.layout.view_intro_guide, container,
					false);
			SimpleDraweeView imageView = (SimpleDraweeView) v
					.findViewById(R.id.gif);
			TextView titleView = (TextView) v.findViewById(R.id.guide_title);

			views.put(position, v);
			container.addView(v);

			// Fresco resource URI built from the drawable id of this page.
			Uri uri = Uri.parse("res://com.zalleria.alozh/"
					+ guides.get(position).imageRes);

			// Only page 0 auto-plays; the other pages start when the page-change listener selects
			// them.
			if (position == 0) {
				imageView.setController(Fresco.newDraweeControllerBuilder()
						.setAutoPlayAnimations(true).setUri(uri).build());
			} else {
				imageView.setController(Fresco.newDraweeControllerBuilder()
						.setUri(uri).build());
			}

			titleView.setText(getString(guides.get(position).titleRes));

			// The holder in the tag is what onPageSelected reads to reach this page's image
			// controller.
			v.setTag(new GuideViewHolder(imageView, titleView));

			return v;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// Loads the "on" icon into the indicator at the current position and the "off" icon
			// into every other indicator, each time the pager sets its primary page.
			int maxIndicatorCount = pageIndicatorLayout.getChildCount();

			for (int i = 0; i < maxIndicatorCount; i++) {
				ImageView childImageView = (ImageView) pageIndicatorLayout
						.getChildAt(i);

				if (i == position) {
					Glide.with(container.getContext())
							.load(R.drawable.icon_startguide_on)
							.into(childImageView);
				} else {
					Glide.with(container.getContext())
							.load(R.drawable.icon_startguide_off)
							.into(childImageView);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			views.remove(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Pages are the inflated views themselves, so an identity check matches them.
			return v == o;
		}
	}

	/**
	 * Tag object that gives the page-change listener direct access to a page's image and caption
	 * views.
	 */
	class GuideViewHolder {
		SimpleDraweeView imageView;
		TextView titleView;

		public GuideViewHolder(SimpleDraweeView imageView, TextView titleView) {
			this.imageView = imageView;
			this.titleView = titleView;
		}
	}

}
