/*
 * Main screen of the app, hosting the friend, history, encounter and more tabs, and running the
 * video-call session behind them. onCreate registers receivers, opens the local database, sets up
 * WebRTC globals and billing, and acts on any push or direct-code link that launched it. A call
 * runs in this order: connectWebSocket opens signaling, onChannelOpen sends the call or discover
 * request, onDiscovered builds the peer connection, SDP and ICE callbacks are relayed both ways,
 * onIceConnected lays out the video, and stopEncounter rebuilds the ready view. Call progress is
 * shared with the manager classes through CacheManager.callStateInfo and the static _instance, and
 * overlays are found by their view tags.
 */
package com.zalleria.alozh;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.inmobi.commons.InMobi;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.zalleria.alozh.adapter.EncounterAdapter;
import com.zalleria.alozh.adapter.FriendArrayAdapter;
import com.zalleria.alozh.adapter.HistoryV2ArrayAdapter;
import com.zalleria.alozh.adapter.StickerGridAdapter;
import com.zalleria.alozh.adapter.StickerPagerAdapter;
import com.zalleria.alozh.alortc.AloRtcSnapShot;
import com.zalleria.alozh.alortc.AloRtcSnapShotManager;
import com.zalleria.alozh.alortc.AloRtcVideoCaptureListener;
import com.zalleria.alozh.alortc.AloRtcVideoFilter;
import com.zalleria.alozh.billingutil.IabHelper;
import com.zalleria.alozh.billingutil.IabResult;
import com.zalleria.alozh.billingutil.Inventory;
import com.zalleria.alozh.billingutil.Purchase;
import com.zalleria.alozh.common.ColorPickerView;
import com.zalleria.alozh.common.RoundedAvatarDrawable;
import com.zalleria.alozh.crop.CropImageActivity;
import com.zalleria.alozh.crop.ImageRotateUploadTask;
import com.zalleria.alozh.crop.RotateInfo;
import com.zalleria.alozh.db.DBManager;
import com.zalleria.alozh.emoticon.ImagePageControl;
import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.MainViewManager;
import com.zalleria.alozh.manager.ToastManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.manager.UIRefreshManager.OnChatModeChangeListener;
import com.zalleria.alozh.manager.VideoEffectLayoutManager;
import com.zalleria.alozh.manager.VideoEffectLayoutManager.OnItemClickListener;
import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.model.HistoryUserInfo;
import com.zalleria.alozh.model.InterestInfo;
import com.zalleria.alozh.network.ChildWebSocketClient;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.ResponseReceiver;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.observer.SettingsContentObserver;
import com.zalleria.alozh.receivers.MusicIntentReceiver;
import com.zalleria.alozh.receivers.SMSDeliveredReceiver;
import com.zalleria.alozh.receivers.SMSSentReceiver;
import com.zalleria.alozh.receivers.ScreenReceiver;
import com.zalleria.alozh.receivers.StatePhoneReceiver;
import com.zalleria.alozh.runnable.DiscoverConnectingTextRunnable;
import com.zalleria.alozh.runnable.HideConnectedLayout;
import com.zalleria.alozh.runnable.HideLoadingProgressBar;
import com.zalleria.alozh.runnable.HideReadyProgressBarRunnable;
import com.zalleria.alozh.runnable.SendDiscoverRegisterRunnable;
import com.zalleria.alozh.runnable.TimeoutCallConnectRunnable;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;
import com.zalleria.alozh.util.FacebookController;
import com.zalleria.alozh.view.ChildGLSurfaceView;
import com.zalleria.alozh.view.CustomViewPager;
import com.zalleria.alozh.view.FriendUserInfoLayout;
import com.zalleria.alozh.view.HistoryUserInfoLayout;
import com.zalleria.alozh.view.PenColorView;
import com.zalleria.alozh.view.PenDrawingLayout;
import com.zalleria.alozh.view.PenSizeTransparentLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.UnhandledExceptionHandler;
import org.java_websocket.WebSocketImpl;
import org.webrtc.AloRtcVideoFormat;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoRendererGui.ScalingType;

/**
 * Also acts as the sticker-grid and color-picker listener and as the event sink for both the
 * signaling socket and the peer connection, so those components report straight back into this
 * activity.
 */
public class MainActivity extends Activity implements StickerGridAdapter.StickerKeyClickListener, ColorPickerView.OnColorChangedListener, ChildWebSocketClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
    /**
     * Log tag used by most of the CustomLog calls in this class.
     */
    public static final String TAG = "alo";
    /**
     * Static handle to the live activity. It is set in onCreate and again in onResume, and cleared
     * at the end of the first onDestroy pass; many methods here go through it rather than this, so
     * they act on whichever instance last resumed.
     */
    public static MainActivity _instance = null;
    /**
     * Static, so PeerConnectionFactory.initializeAndroidGlobals runs at most once per process even
     * when the activity is recreated. initWebRTC returns false while this is still false.
     */
    private static boolean webRtcInitialized = false;
    /**
     * Double-press exit counter. It only ever holds 0 or 1: the first back press sets it to 1, a
     * posted runnable resets it to 0 after 2000 ms, and a press while it is 1 finishes the
     * activity.
     */
    int backPressCount;
    /**
     * True between onResume and onPause; showConnectionErrorDialog shows a dialog only when this
     * is true and otherwise recovers without asking the user.
     */
    public boolean activityRunning;
    /**
     * Set true in onIceConnected and false in stopEncounter; moveVideoView uses it to choose
     * between the full-screen and the connected renderer layouts.
     */
    public boolean iceConnected;
    /**
     * Signaling client, created only in connectWebSocket and closed and nulled in stopEncounter
     * and onDestroy, so every signaling callback checks it for null first.
     */
    public ChildWebSocketClient webSocket;
    /**
     * Soft keyboard height in pixels. Only values above 100 are stored, and it sizes both the
     * sticker popup and the emoticon footer in the meeting view.
     */
    public int keyboardHeight;
    /**
     * Created lazily on the UI thread by initWebRTC and then reused across calls through
     * initReady; only onDestroy closes and nulls it.
     */
    public PeerConnectionClient peerConnectionClient;
    /**
     * Opened in onCreate and set to null when opening throws, which is why both list loaders
     * return an empty list when it is null.
     */
    public DBManager dbManager;
    /**
     * Sticker picker shown in the keyboard area. initStickerPopup builds it with keyboardHeight as
     * its height, and onKeyDown dismisses it on any key press.
     */
    public PopupWindow popupWindow;
    /**
     * Updated by checkKeyboardHeight: true when the window is covered by more than 100 px at the
     * bottom.
     */
    public boolean isKeyBoardVisible;
    /**
     * Registered for call-state changes in onCreate and set back to LISTEN_NONE in onDestroy.
     */
    public TelephonyManager telManager;
    public StatePhoneReceiver myPhoneStateListener;
    public FacebookController facebookCtrl;
    /**
     * Pager holding the ready view and, during a call, the meeting view; selecting item 1 starts a
     * call flow, and paging is disabled while a discovered call is being set up.
     */
    public CustomViewPager mEncounterPager;
    /**
     * Full-screen spinner overlay; while it is shown, onBackPressed ignores the back key.
     */
    public RelativeLayout loadingLayout;
    public FrameLayout userSimpleInfoLayout;
    public FrameLayout mySimpleInfoLayout;
    public FrameLayout friendLayout;
    public ListView historyListView;
    public EditText historySearchEdit;
    public FriendArrayAdapter friendArrayAdapter;
    public HistoryV2ArrayAdapter historyV2ArrayAdapter;
    public FrameLayout historyLayout;
    public HistoryUserInfoLayout historyUserInfoLayout;
    public ViewGroup encounterLayout;
    public FrameLayout moreLayout;
    public FrameLayout moreContainerLayout;
    public SwipyRefreshLayout mHistoryRefreshLayout;
    public SwipyRefreshLayout mFriendSwipeRefreshLayout;
    public FrameLayout debugView;
    public SwipeMenuListView friendListView;
    public EditText friendSearchEdit;
    //Discover chat view.
    public ChildGLSurfaceView readyGLView;
    /**
     * GL surface of the meeting view; readyGLView is the same for the ready view. VideoRendererGui
     * draws into whichever of the two initWebRTC last passed to setView.
     */
    public ChildGLSurfaceView meetingGLView;
    /**
     * Edit text whose soft keyboard must be hidden before CacheManager.alertDialog is dismissed;
     * it is nulled once that is done.
     */
    public EditText tempEditText;
    /**
     * Stream volume read from the audio manager when onCreate initializes it.
     */
    public int previousVolume;
    //hide runnable
    public HideLoadingProgressBar hideLoadingRunnable = new HideLoadingProgressBar();
    /**
     * Posted and removed on handler like the other runnables here; stopEncounter removes this one
     * and hideLoadingRunnable so neither fires against the rebuilt ready view.
     */
    public HideConnectedLayout hideWelcomeMsgLayoutRunnable = new HideConnectedLayout();
    public HideReadyProgressBarRunnable hideReadyLoadingRunnable = new HideReadyProgressBarRunnable();
    /**
     * Two separate instances of the same timeout runnable, so the call-connect timeout and the
     * discover timeout can be posted and removed on the handler independently of each other.
     */
    public TimeoutCallConnectRunnable timeoutCallConnectRunnable = new TimeoutCallConnectRunnable();
    public TimeoutCallConnectRunnable timeoutDiscoverRunnable = new TimeoutCallConnectRunnable();
    /**
     * Removed from the handler in stopEncounter together with both timeouts, so a pending discover
     * registration cannot fire after the call is torn down.
     */
    public SendDiscoverRegisterRunnable sendDiscoverRegisterRunnable = new SendDiscoverRegisterRunnable();
    public DiscoverConnectingTextRunnable discoverConnectingTextRunnable = new DiscoverConnectingTextRunnable();
    /**
     * Created during field initialization, which happens on the main thread, so every delayed post
     * in this class runs on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Created in onCreate, paused and resumed with the activity, and closed and nulled in
     * onDestroy.
     */
    public AppRTCAudioManager audioManager = null;
    public View stickerView;
    //RTC video
    public ScalingType scalingType = ScalingType.SCALE_ASPECT_FILL;
    //observer
    SettingsContentObserver settingsObserver;
    /**
     * Volume-control stream that was active before onCreate switched the hardware volume keys to
     * the voice-call stream.
     */
    public int savedVolumnControlStream;
    /**
     * Adapter of the encounter pager; child view 0 is tagged view_ready or view_meeting, and
     * getReadyView and getMeetingView rely on those tags.
     */
    public EncounterAdapter mEncounterAdapter;
    private boolean resumeEnabled = true;
    /**
     * Passed to initializeAndroidGlobals as the hardware acceleration flag.
     */
    private boolean videoHwAcceleration = false;
    private boolean hasPendingAction = false;
    /**
     * Passed to the PeerConnectionClient constructor when initWebRTC first creates it.
     */
    private int videoMaxBitrate = 500;
    private Location lastLocation = null;
    public boolean isOldHistoryList = true;
    private ResponseReceiver responseReceiver;
    private MusicIntentReceiver musicIntentReceiver;
    private SMSSentReceiver smsSentReceiver;
    private SMSDeliveredReceiver smsDeliveredReceiver;
    private ScreenReceiver screenReceiver;
    /**
     * Renderer callbacks created in initWebRTC; moveVideoView repositions both of them through
     * VideoRendererGui.update.
     */
    public VideoRenderer.Callbacks localRenderCallback = null;
    public VideoRenderer.Callbacks remoteRenderCallback = null;
    /**
     * One-element flag read and set inside onDestroy so that closing the peer connection and
     * finish run only on the first destroy pass.
     */
    private final Boolean[] destroyedFlag = new Boolean[]{false};
    /**
     * Forwarded every activity result when set, before this class handles its own request codes.
     */
    public CallbackManager callbackManager;
    /**
     * Keyboard height measured on the previous layout pass; a drop of more than 50 px from it is
     * taken as the keyboard closing.
     */
    public int previousHeightDiffrence = 0;
    /**
     * Flags shared with the list and view managers; they are public so code outside this class can
     * read and set them.
     */
    public boolean isHistoryLoad = false;
    public ArrayList<String> blockUidList = new ArrayList<String>();
    /**
     * Set by onUserLeaveHint and cleared in onResume; when it is true, onPause ends any active
     * call through callStopSendMessage.
     */
    public boolean isUserLeaveHint = false;
    public boolean callFromApp = false;
    public boolean callFromOffHook = false;
    /**
     * Set only at the end of onCreate, so onPause and onDestroy skip their teardown when onCreate
     * returned early to redirect to login.
     */
    private boolean initialized = false;
    /**
     * Photo capture and crop state: mImageCaptureUri is the camera output or picked image,
     * mProfileFileOrigin and mProfileFileThumb are the crop input and thumbnail files handed to
     * CropImageActivity.
     */
    public File mOriginalImagFile = null;
    public Uri mImageCaptureUri;
    public File mProfileFileOrigin;
    public File mProfileFileThumb;
    /**
     * Read from preferences at startup.
     */
    public boolean isRegisterPhoto = false;
    /**
     * Billing helper. onDestroy disposes and nulls it, and every billing listener below returns
     * early on null because results can arrive after that.
     */
    public IabHelper mHelper;
    private VideoEffectLayoutManager videoEffectLayoutManager;
    /**
     * Background filter build in progress, if any. The task stores itself here in onPreExecute,
     * and it is cleared on completion or by cancelVideoFilterTask.
     */
    private VideoFilterTask videoFilterTask;
    /**
     * Last filter type that was applied; 0 means no filter. restoreVideoFilter reapplies it
     * whenever camera capture restarts.
     */
    private int currentVideoType = 0;

    /**
     * Capture listener shared with the snapshot manager. Each time capture starts it reapplies the
     * current filter and refreshes whether the switch-camera button is enabled.
     */
    private AloRtcVideoCaptureListener videoCaptureListener = new AloRtcVideoCaptureListener() {

        @Override
        public void onVideoCaptureStarted(AloRtcVideoFormat videoFormat, int videoWidth, int videoHeight) {
            super.onVideoCaptureStarted(videoFormat, videoWidth, videoHeight);
            restoreVideoFilter();
            UIRefreshManager.refreshEnableSwitchCameraButton();
        }
    };

    /**
     * Built around the capture listener and handed to PeerConnectionClient in initWebRTC, so the
     * filters applied here act on the frames that client sends.
     */
    private AloRtcSnapShotManager snapShotManager = new AloRtcSnapShotManager(videoCaptureListener);
    /**
     * Snapshot callback with an empty body; captured snapshots are not used by this class.
     */
    private AloRtcSnapShotManager.SnapShotCallback snapShotCallback = new AloRtcSnapShotManager.SnapShotCallback() {
        @Override
        public void onSnapShotCaptured(AloRtcSnapShot snapShot) {
        }
    };

    /**
     * Handles taps in the video effect list; the item object is cast to DataVideo and a null item
     * is ignored, otherwise its type goes to applyVideoFilter with a toast.
     */
    private OnItemClickListener videoEffectItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, Object o) {
            VideoEffectLayoutManager.DataVideo dataVideo = (VideoEffectLayoutManager.DataVideo) o;
            if (dataVideo != null) {
                applyVideoFilter(dataVideo.getType());
            }
        }

    };

    /**
     * Registered with UIRefreshManager in onResume and removed in onPause, so chat-mode changes
     * only reach this activity while it is in the foreground.
     */
    private OnChatModeChangeListener chatModeChangeListener = new OnChatModeChangeListener() {

        @Override
        public void onChatModeChanged(boolean isOn) {
            MainActivity.this.onReadyChatModeChanged(isOn);
        }
    };

    /**
     * Receives push relays sent to this activity. It is registered in onCreate on the app's push
     * action plus screen-off and user-present, and unregistered in onDestroy.
     */
    private final BroadcastReceiver gcmNotiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Screen on and off broadcasts share this receiver's filter; they are dropped here
            // before any extras are read.
            if (intent.getAction() != null && intent.getAction().length() > 0) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) return;
            }
            CustomLog.e("alogcm", "MainActivity mGCMNotiReceiver");

            if (intent != null && intent.getExtras() != null) {
                String push = intent.getExtras().getString("push");
                String type = intent.getExtras().getString("type");
                String request = intent.getExtras().getString("request");
                String cId = intent.getExtras().getString("cid");
                String uid = intent.getExtras().getString("uid");
                String code = intent.getExtras().getString("code");
                String display_name = intent.getExtras().getString("display_name");
                String message = intent.getExtras().getString("message");
                boolean isscreenon = intent.getExtras().getBoolean("screenon");
                CustomLog.e("alogcm", "MainActivity mGCMNotiReceiver 1");
                // Broadcasts without a push extra go no further.
                if (push == null || push.length() == 0) return;
                CustomLog.e("alogcm", "MainActivity mGCMNotiReceiver 2");
                // An incoming targeted call from the user's own uid is ignored; a friend or
                // history call first refreshes the top of the history list.
                if (push.equals("target_call") && request.equals("call")) {
                    CustomLog.e("alogcm", "MainActivity mGCMNotiReceiver 3");
                    if (uid.equals(CacheManager.GetSharedPreference().getUid())) return;
                    CustomLog.e("alogcm", "MainActivity mGCMNotiReceiver 4");
                    if (type.equals("friend") || type.equals("history")) {
                        CustomLog.e("alogcm", "MainActivity mGCMNotiReceiver 5");
                        addHistoryUserReceiveTargetCall(uid, display_name);
                    }
                }
                CustomLog.e("alogcm", "MainActivity mGCMNotiReceiver 6");
                // While CacheManager.telephoneState is not 0, an incoming call request stops here
                // after the history refresh, so it never reaches receiveGcmPush; other push kinds
                // still do.
                if (CacheManager.telephoneState != 0 && push.equals("target_call") && request.equals("call")) return;
                CustomLog.e("alogcm", "MainActivity mGCMNotiReceiver 7");
                // The last argument is false because this is a live delivery, which enables the
                // friend, inventory, warning and like branches in receiveGcmPush.
                receiveGcmPush(push, type, request, cId, uid, code, display_name, message, isscreenon, false);
            }
        }
    };

    /**
     * Index of the current tab; 3 is the tab the encounter pager lives on, which the keyboard,
     * back-key and chat-mode code all test for. It starts on that tab.
     */
    public int viewIndex = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomLog.d("alogcm", "MainActivity onCreate");
        // The SDK must be initialized before AccessToken is touched; any login type other than 1
        // clears the saved token.
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (CacheManager.GetSharedPreference().getLoginIdType() != 1) {
            AccessToken.setCurrentAccessToken(null);
        }

        // An intent with extras may carry a direct-code link in its data or a push payload; a
        // plain launch goes to the else branch and only checks for a stored credential.
        if (getIntent() != null && getIntent().getExtras() != null) {
            CustomLog.d("alogcm", "MainActivity onCreate 1");
            Uri nSchema = getIntent().getData();
            if (nSchema != null) {
                CustomLog.d("alogcm", "MainActivity onCreate 2");
                final String direct_code = nSchema.getQueryParameter("direct_code");
                CustomLog.d("alo", "new Schema:" + direct_code);
                // A direct-code link without a stored credential redirects to the login flow and
                // finishes this activity. IntroActivity is chosen unless only SignActivity has a
                // live instance.
                if (direct_code != null && direct_code.length() > 0) {
                    String user_credential = CacheManager.GetSharedPreference().getLoginCredential();
                    if (user_credential == null || user_credential.length() == 0) {

                        Intent loginIntent = null;
                        if (IntroActivity._instance != null) {
                            loginIntent = new Intent(MainActivity.this, IntroActivity.class);
                        } else if (SignActivity._instance != null) {
                            loginIntent = new Intent(MainActivity.this, SignActivity.class);
                        } else {
                            loginIntent = new Intent(MainActivity.this, IntroActivity.class);
                        }
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        MainActivity.this.startActivity(loginIntent);
                        MainActivity.this.finish();
                        return;
                    }
                }
            } else {
                CustomLog.d("alogcm", "MainActivity onCreate 3");
                String push = getIntent().getExtras().getString("push");
                String request = getIntent().getExtras().getString("request");
                if (push != null && push.length() > 0) {
                    CustomLog.d("alogcm", "MainActivity onCreate 4");
                    if (push.equals("target_call")) {
                        CustomLog.d("alogcm", "MainActivity onCreate 5");
                        // An incoming call push turns the screen on, shows this window over the
                        // lock screen and keeps the screen on, before any views are built.
                        if (request != null && request.length() > 0 && request.equals("call")) {
                            CustomLog.d("alogcm", "MainActivity onCreate 6");
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
            }
        } else {
            String user_credential = CacheManager.GetSharedPreference().getLoginCredential();
            // Without a stored credential there is nothing to show, so the activity finishes
            // before any receiver is registered; initialized stays false, so the teardown in
            // onPause and onDestroy is skipped.
            if (user_credential == null || user_credential.length() == 0) {
                finish();
                return;
            }
        }
        // Replaces the default uncaught exception handler for every thread with the WebRTC demo
        // handler bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(MainActivity.this));
        // The thread policy only logs disk and network access on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog().penaltyDeath().build());
        isRegisterPhoto = CacheManager.GetSharedPreference().getIsRegisterPhoto();
        // The layout must be set before _instance is published and before any findViewById below.
        setContentView(R.layout.activity_main);
        _instance = this;
        musicIntentReceiver = new MusicIntentReceiver();
        smsSentReceiver = new SMSSentReceiver();
        smsDeliveredReceiver = new SMSDeliveredReceiver();
        responseReceiver = new ResponseReceiver();
        // Receiver for the app's REST response action; it is unregistered and nulled in onDestroy.
        IntentFilter filter = new IntentFilter("com.zalleria.alozh.response.onreceive");
        if (filter != null && responseReceiver != null) registerReceiver(responseReceiver, filter);
        screenReceiver = new ScreenReceiver();
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        if (screenStateFilter != null && screenReceiver != null) {
            registerReceiver(screenReceiver, screenStateFilter);
        }
        // Same receiver object as gcmNotiReceiver's declaration; the extra screen-off and
        // user-present actions are why that receiver filters screen broadcasts first.
        IntentFilter temgcmfilter = new IntentFilter("com.zalleria.alozh.gcm.mainactivity.onreceive");
        temgcmfilter.addAction(Intent.ACTION_SCREEN_OFF);
        temgcmfilter.addAction(Intent.ACTION_USER_PRESENT);
        if (temgcmfilter != null && gcmNotiReceiver != null) registerReceiver(gcmNotiReceiver, temgcmfilter);

        IntentFilter webviewFilter = new IntentFilter("com.zalleria.alozh.webviewprogress.onreceive");
        if (webviewFilter != null && webViewProgressReceiver != null) registerReceiver(webViewProgressReceiver, webviewFilter);
        //set param info
        String json = CacheManager.GetSharedPreference().getInterest();
        // The interest list is restored from its JSON preference; the TypeToken subclass carries
        // the generic List<InterestInfo> type that Gson needs.
        if (json != null && json.length() > 0) {
            Gson gson = new Gson();
            CacheManager.interestInfoList = gson.fromJson(json, new TypeToken<List<InterestInfo>>() {
            }.getType());
        }
        // Server addresses live in static CacheManager fields; when those are empty they are
        // reloaded from preferences.
        if (CacheManager.WEBSOCKETSERVER == null || CacheManager.WEBSOCKETSERVER.length() == 0) {
            CacheManager.WEBSOCKETSERVER = CacheManager.GetSharedPreference().getWebSocket();
        }
        if (CacheManager.RESTSERVER == null || CacheManager.RESTSERVER.length() == 0) {
            CacheManager.RESTSERVER = CacheManager.GetSharedPreference().getRest();
        }
        Locale locale = this.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // The params request is keyed by the device locale, for example language "en" with country
        // "US".
        RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getParamsInfo(language, country), "params", 0);
        // The audio manager is created with a no-op device-change callback.
        audioManager = AppRTCAudioManager.create(this, new Runnable() {
            @Override
            public void run() {
            }
        });

        if (audioManager != null) {
            audioManager.init();
            previousVolume = audioManager.getStreamVolume();
            // The speakerphone is on unless a headset is plugged in, and the volume keys are moved
            // to the voice-call stream after the old stream is saved in savedVolumnControlStream.
            audioManager.setSpeakerphoneOn(!audioManager.isHeadset());
            savedVolumnControlStream = _instance.getVolumeControlStream();
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            CustomLog.d(TAG, "Initializing the audio manager...");
        }

        dbManager = new DBManager(MainActivity._instance);
        // A failed open leaves dbManager null instead of aborting startup; later database readers
        // check for that.
        try {
            dbManager.open();
        } catch (SQLException e) {
            e.printStackTrace();
            dbManager = null;
        } catch (Exception e) {
            e.printStackTrace();
            dbManager = null;
        }

        CustomLog.d(TAG, "Initializing WebRTC...");
        // Global WebRTC setup runs once per process. abortUnless is given the status, and on an
        // exception the flag stays false, so initWebRTC refuses to build renderers for the rest of
        // the process.
        if (!webRtcInitialized) {
            try {
                EGLContext eglContext = VideoRendererGui.getEGLContext();
                boolean status = PeerConnectionFactory.initializeAndroidGlobals(MainActivity.this, true, true, videoHwAcceleration, eglContext);
                CommonUtil.abortUnless(status, "Failed to initializeAndroidGlobals");
                webRtcInitialized = true;
            } catch (Exception ex) {
                CustomLog.d(TAG, "Initializing WebRTC error" + ex.getMessage());
            }
        }

        Glide.get(_instance).setMemoryCategory(MemoryCategory.NORMAL);
        CustomLog.d(TAG, "Initializing MainLayout...");
        loadingLayout = (RelativeLayout) findViewById(R.id.loadinglayout);
        // Spinner of the loading overlay: a linear interpolator makes the rotation animation turn
        // at constant speed.
        ImageView loading_spin = (ImageView) loadingLayout.findViewById(R.id.loading_spin);
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
        rotation.setInterpolator(new LinearInterpolator());
        loading_spin.startAnimation(rotation);

        friendLayout = (FrameLayout) findViewById(R.id.friendview);
        historyLayout = (FrameLayout) findViewById(R.id.historyview);
        encounterLayout = (ViewGroup) findViewById(R.id.encounterview);
        moreLayout = (FrameLayout) findViewById(R.id.moreview);
        moreContainerLayout = (FrameLayout) moreLayout.findViewById(R.id.morecontainerlayout);

        // The effect panel is built inside the encounter layout and reports taps to
        // videoEffectItemClickListener.
        videoEffectLayoutManager = new VideoEffectLayoutManager(this,
                encounterLayout.findViewById(R.id.video_effect_container), encounterLayout);

        videoEffectLayoutManager.setOnItemClickListener(videoEffectItemClickListener);
        videoEffectLayoutManager.build();

        // Debug builds bind the memory readout that setCheckMemory writes to.
        if (CacheManager.ISDEBUG) {
            debugView = (FrameLayout) findViewById(R.id.main_debug_memory_view);
            debugMemoryText = (TextView) findViewById(R.id.text_main_debug_memory);
        }
        mEncounterPager = (CustomViewPager) findViewById(R.id.encounter_pager);
        // Keeps two pages on each side of the current one alive, so the ready and meeting pages
        // are not destroyed while swiping.
        mEncounterPager.setOffscreenPageLimit(2);

        CustomLog.d(TAG, "initialize UI");
        // Tab views are built first; initStickerView must run before initStickerPopup, which
        // returns at once when stickerView is null.
        MainViewManager.initFriend();
        MainViewManager.initHistory();
        MainViewManager.initEncounter();
        MainViewManager.initMore();
        initStickerView();
        CustomLog.d(TAG, "Initializing volume detect...");
        settingsObserver = new SettingsContentObserver(this, handler);
        // Watches every system setting change, with the handler delivering callbacks on the UI
        // thread; it is unregistered in onDestroy.
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        CustomLog.d(TAG, "Initializing keyboard...");
        // Seeds keyboardHeight from the dimension resource before the popup is built. If that
        // value is not above 100 px, keyboardHeight stays 0, and with no meeting view yet the
        // method returns before touching the popup.
        changeKeyboardHeight((int) getResources().getDimension(R.dimen.keyboard_height));
        initStickerPopup();
        myPhoneStateListener = new StatePhoneReceiver(this);
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener reports phone call state until onDestroy sets it back to LISTEN_NONE.
        telManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        callFromApp = true;

        CustomLog.d(TAG, "Starting billing.");
        mHelper = new IabHelper(this, "");
        // Billing debug logging follows the app debug flag.
        if (CacheManager.ISDEBUG) {
            mHelper.enableDebugLogging(true, "billing");
        } else {
            mHelper.enableDebugLogging(false);
        }
        CustomLog.d(TAG, "Starting billing startSetup.");
        // Setup finishes asynchronously; on success the owned purchases are queried and handed to
        // queryInventoryListener, and on failure the listener only logs.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                CustomLog.d(TAG, "billing startSetup finished.");
                try {
                    if (!result.isSuccess()) {
                        CustomLog.d(TAG, "Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;
                    CustomLog.d(TAG, "billing startSetup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(false, queryInventoryListener);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });
        // From here on, onPause and onDestroy run their full teardown.
        initialized = true;
        InMobi.initialize(MainActivity.this, CommonUtil.getString(R.string.inmobi_app_id));
        // The three REST requests are posted rather than run inline, so they start after onCreate
        // returns; the friend list request also stamps loadFriendListTime.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getInventory(RequestParameterInfo.TypeShop.SHOP_ALL), "inventory_all", 0);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getAnnouncement("desc", ""), "announcement", 0);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                CacheManager.loadFriendListTime = System.currentTimeMillis();
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getFriendListInfo(), "friendlist", 0);
            }
        });

        // Every notification of this app is cleared when the main screen opens.
        NotificationManager notificationManager = (NotificationManager) CommonUtil.mApps.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        notificationManager.cancel(356981);

        // Second pass over the launch intent, now that the views exist. A direct-code link either
        // redirects to login or starts a direct call, and a push is handled with the last argument
        // set to true.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String push = getIntent().getExtras().getString("push");
            String type = getIntent().getExtras().getString("type");
            String request = getIntent().getExtras().getString("request");
            String cId = getIntent().getExtras().getString("cid");
            String uid = getIntent().getExtras().getString("uid");
            String code = getIntent().getExtras().getString("code");
            String display_name = getIntent().getExtras().getString("display_name");
            String message = getIntent().getExtras().getString("message");
            boolean isscreenon = getIntent().getExtras().getBoolean("screenon", true);
            if (push == null) {
                Uri nSchema = getIntent().getData();
                if (nSchema != null) {
                    final String direct_code = nSchema.getQueryParameter("direct_code");
                    CustomLog.d("alo", "new Schema:" + direct_code);
                    if (direct_code != null && direct_code.length() > 0) {
                        String user_credential = CacheManager.GetSharedPreference().getLoginCredential();
                        if (user_credential == null || user_credential.length() == 0) {
                            Intent loginIntent = null;
                            if (IntroActivity._instance != null) {
                                loginIntent = new Intent(MainActivity.this, IntroActivity.class);
                            } else if (SignActivity._instance != null) {
                                loginIntent = new Intent(MainActivity.this, SignActivity.class);
                            } else {
                                loginIntent = new Intent(MainActivity.this, IntroActivity.class);
                            }
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            MainActivity.this.startActivity(loginIntent);
                            MainActivity.this.finish();
                            return;
                        } else {
                            // Before a direct call starts, any open alert, its keyboard, the star
                            // shop overlay and any detail view are removed so the call screen is
                            // not covered.
                            if (CacheManager.alertDialog != null) {
                                if (_instance.tempEditText != null) {
                                    CommonUtil.keyboardHide(_instance, _instance.tempEditText);
                                    _instance.tempEditText = null;
                                }
                                CacheManager.alertDialog.dismiss();
                                CacheManager.alertDialog = null;
                            }
                            ViewGroup appViewGroup = (ViewGroup) findViewById(android.R.id.content);
                            if (appViewGroup != null) {
                                for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                                    View childAt = appViewGroup.getChildAt(vi);
                                    if (childAt != null && childAt.getTag() != null && childAt.getTag().toString().equals("view_starshop")) {
                                        appViewGroup.removeViewAt(vi);
                                        break;
                                    }
                                }
                            }
                            MainViewManager.removeDetailView(false);
                            // Posted so the pager switch happens after the views built above are
                            // laid out; selecting item 1 with the call state CALLING begins the
                            // outgoing direct call with the linked code.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.TypeCallMode.CALLMODE_CALLING);
                                    CacheManager.callStateInfo.setUserInfo("Direct Call", "", direct_code, "");
                                    _instance.mEncounterPager.setCurrentItem(1, false);
                                }
                            });
                        }
                    }
                }
            } else {
                // Same checks as the push receiver, except that the last argument is true, so
                // receiveGcmPush only acts on target_call pushes.
                if (push.equals("target_call") && request.equals("call")) {
                    if (uid.equals(CacheManager.GetSharedPreference().getUid())) return;
                    if (type.equals("friend") || type.equals("history")) {
                        addHistoryUserReceiveTargetCall(uid, display_name);
                    }
                }
                if (CacheManager.telephoneState != 0 && push.equals("target_call") && request.equals("call")) return;
                receiveGcmPush(push, type, request, cId, uid, code, display_name, message, isscreenon, true);
            }
        }

        // Queued analytics hits are sent now, and the main screen view is then recorded.
        GoogleAnalytics.getInstance(this.getApplicationContext()).dispatchLocalHits();
        sendScreenViewAnalytics(MainActivity.class.getSimpleName());
    }

    @Override
    public void onLowMemory() {
        CustomLog.d(TAG, "MainActivity onLowMemory");
        // Glide's memory cache is cleared before the platform's default low-memory handling.
        Glide.get(this).clearMemory();
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLowMemory();
    }

    private TextView debugMemoryText;

    /**
     * Measures heap use on the UI thread and frees memory when the Java heap nears its limit.
     * memoryLimit is totalMemory divided by maxMemory times 100: with 110 MB allocated of a 128 MB
     * maximum it is about 85.9, above 80, so Glide memory is cleared and a collection is
     * requested; with 96 MB it is 75 and nothing is freed.
     */
    public void setCheckMemory() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every figure below is divided by this to turn bytes into megabytes.
                    final Double MB = 1048576.0; // 1024 * 1024
                    Double maxNative = Double.valueOf(Debug.getNativeHeapSize()) / MB;
                    Double freeNative = Double.valueOf(Debug.getNativeHeapFreeSize()) / MB;
                    Double allocNative = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / MB;
                    Double maxMemory = Double.valueOf(Runtime.getRuntime().maxMemory()) / MB;
                    Double allocatedMemory = Double.valueOf(Runtime.getRuntime().totalMemory()) / MB;
                    Double freeMemory = Double.valueOf(Runtime.getRuntime().freeMemory()) / MB;
                    // Get memory info from am
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    am.getMemoryInfo(mi);
                    Double availableMemory = ((double) mi.availMem / MB);
                    Double allocatedRealMemory = allocatedMemory - freeMemory;
                    DecimalFormat memoryFormat = new DecimalFormat();
                    memoryFormat.setMaximumFractionDigits(2);
                    memoryFormat.setMinimumFractionDigits(2);
                    Double memoryLimit = allocatedMemory / maxMemory * 100;
                    CustomLog.i("Result", "setCheckMemory Memory Info :: " + memoryFormat.format(availableMemory) + "MB :::::: " + mi.availMem + "   memoryLimit:" + memoryLimit);
                    if (memoryLimit > 80) {
                        CustomLog.e("alomemory", "alo setCheckMemory System.gc");
                        if (MainActivity._instance != null) Glide.get(MainActivity._instance).clearMemory();
                        System.gc();
                    }
                    // Debug builds also write all figures to the on-screen readout, looking its
                    // views up again if onCreate did not bind them.
                    if (CacheManager.ISDEBUG) {
                        String message = "" +
                                "native Maximum\t : " + String.format("%.2f", maxNative) + "M\n" +
                                "native free\t : " + String.format("%.2f", freeNative) + "M\n" +
                                "native alloc\t : " + String.format("%.2f", allocNative) + "M\n" +
                                "Maximum\t : " + String.format("%.2f", maxMemory) + "M\n" +
                                "App's Heap\t : " + String.format("%.2f", allocatedMemory) + "M\n" +
                                "App's free\t : " + String.format("%.2f", freeMemory) + "M\n" +
                                "App's alloc\t : " + String.format("%.2f", allocatedRealMemory) + "M\n" +
                                "available Memory\t : " + String.format("%.2f", availableMemory) + "M";
                        if (debugView == null) {
                            debugView = (FrameLayout) findViewById(R.id.main_debug_memory_view);
                        }
                        if (debugMemoryText == null) {
                            debugMemoryText = (TextView) findViewById(R.id.text_main_debug_memory);
                        }
                        debugMemoryText.setText(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the system lowMemory flag from ActivityManager.MemoryInfo.
     */
    public boolean isRowMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.lowMemory;
    }

    /**
     * Shows the prompt for a second incoming call while one is connected. If that prompt is
     * already showing, the new call is rejected over REST instead of replacing it.
     */
    private void showReceiveCallDuplication(final String type, final String request, final String cId, final String uid, final String code, final String display_name) {
        View meetingView = getMeetingView(0);
        if (meetingView == null) return;
        final FrameLayout receivecallduplicationlayout = (FrameLayout) meetingView.findViewById(R.id.receivecallduplicationlayout);
        if (receivecallduplicationlayout.isShown()) {
            rejectCallRequest(cId);
        } else {
            receivecallduplicationlayout.setVisibility(View.VISIBLE);
            // An empty click listener makes the overlay consume taps, so the call screen below
            // does not receive them.
            receivecallduplicationlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            ImageView readyBGlayout = (ImageView) receivecallduplicationlayout.findViewById(R.id.image);
            // A fresh random signature for each prompt makes Glide fetch the caller photo again
            // rather than reuse a cached copy.
            String strsignature = UUID.randomUUID().toString().replace("-", "");
            String strprofileUrl = String.format(CacheManager.getProtocol("get_profile_main"), uid);
            Glide.with(_instance).load(strprofileUrl).error(R.drawable.img_noprofile_man2).placeholder(R.drawable.img_noprofile_man2).signature(new StringSignature(strsignature)).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(readyBGlayout);
            TextView videocallnotice = (TextView) receivecallduplicationlayout.findViewById(R.id.callinginfo);
            // A call with no uid is a direct call: its text uses directcall_noti with the display
            // name or "Guest"; a call with a uid uses videocall_notice, falling back to
            // CacheManager.NotExistDisplayName.
            if (uid == null || uid.length() == 0) {
                if (display_name != null && display_name.length() != 0) {
                    videocallnotice.setText(String.format(CommonUtil.getString(R.string.directcall_noti), display_name));
                } else {
                    videocallnotice.setText(String.format(CommonUtil.getString(R.string.directcall_noti), "Guest"));
                }
            } else {
                if (display_name != null && display_name.length() != 0) {
                    videocallnotice.setText(String.format(CommonUtil.getString(R.string.videocall_notice), display_name));
                } else {
                    videocallnotice.setText(String.format(CommonUtil.getString(R.string.videocall_notice), CacheManager.NotExistDisplayName));
                }
            }
            Button rejectcall = (Button) receivecallduplicationlayout.findViewById(R.id.rejectcall);
            rejectcall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    receivecallduplicationlayout.setVisibility(View.GONE);
                    rejectCallRequest(cId);
                }
            });

            Button receivecall = (Button) receivecallduplicationlayout.findViewById(R.id.receivecall);
            // Accepting records the new call with the mode DUPLICATION_INCOMMING for its type,
            // sends bye on the current socket and switches the pager to item 1. An unknown type
            // returns after hiding the prompt, without touching the call state.
            receivecall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    receivecallduplicationlayout.setVisibility(View.GONE);
                    if (type.equals("direct")) {
                        CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.TypeCallMode.CALLMODE_DUPLICATION_INCOMMING);
                    } else if (type.equals("friend")) {
                        CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_FRIENDCALL, CacheManager.TypeCallMode.CALLMODE_DUPLICATION_INCOMMING);
                    } else if (type.equals("history")) {
                        CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_HISTORYCALL, CacheManager.TypeCallMode.CALLMODE_DUPLICATION_INCOMMING);
                    } else return;
                    CacheManager.callStateInfo.setUserInfo(display_name, uid, code, cId);
                    CustomLog.d("RTCLogic", "MainActivity receiveCallDuplication cId:" + cId);
                    if (webSocket != null) webSocket.sendCallBye();
                    _instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _instance.mEncounterPager.setCurrentItem(1, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Tells the server the call with this id was rejected.
     */
    private void rejectCallRequest(String cid) {
        CustomLog.e("alogcm", "MainActivity requestRestCallReject");
        RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getCallRejected(cid), "callreceivereject", 0);
    }

    /**
     * Acts on one push payload. isstart is true when the payload came with the launch intent; the
     * friend, inventory, warning and like branches only run when it is false.
     */
    private void receiveGcmPush(String push, String type, String request, String cId, String uid, String code, String display_name, String message, boolean isscreenon, boolean isstart) {
        CustomLog.e("alogcm", "MainActivity receiveGCM");
        if (push == null || push.length() == 0) return;
        // Every push wakes the screen and shows this window over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (push.equals("target_call")) {
            if (request.equals("call")) {
                CacheManager.isGcmPush = true;
                CacheManager.isScreenOn = isscreenon;
                // With no call in progress, the incoming call takes over the screen: overlays are
                // cleared, the ringtone starts, and the call type is recorded, an empty or unknown
                // type counting as a direct call, before the pager moves to item 1.
                if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_READY) {
                    if (CacheManager.alertDialog != null) {
                        if (_instance.tempEditText != null) {
                            CommonUtil.keyboardHide(_instance, _instance.tempEditText);
                            _instance.tempEditText = null;
                        }
                        CacheManager.alertDialog.dismiss();
                        CacheManager.alertDialog = null;
                    }
                    ViewGroup appViewGroup = (ViewGroup) findViewById(android.R.id.content);
                    if (appViewGroup != null) {
                        for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                            View childAt = appViewGroup.getChildAt(vi);
                            if (childAt != null && childAt.getTag() != null && childAt.getTag().toString().equals("view_starshop")) {
                                appViewGroup.removeViewAt(vi);
                                break;
                            }
                        }
                    }
                    MainViewManager.removeDetailView(false);
                    CacheManager.receiveCallBellStart(false);
                    if (type != null && type.length() > 0) {
                        if (type.equals("direct")) {
                            CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.TypeCallMode.CALLMODE_INCOMMING);
                        } else if (type.equals("friend")) {
                            CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_FRIENDCALL, CacheManager.TypeCallMode.CALLMODE_INCOMMING);
                        } else if (type.equals("history")) {
                            CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_HISTORYCALL, CacheManager.TypeCallMode.CALLMODE_INCOMMING);
                        } else {
                            CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.TypeCallMode.CALLMODE_INCOMMING);
                        }
                    } else {
                        CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.TypeCallMode.CALLMODE_INCOMMING);
                    }
                    CacheManager.callStateInfo.setUserInfo(display_name, uid, code, cId);
                    if (_instance != null && _instance.mEncounterPager != null) _instance.mEncounterPager.setCurrentItem(1, false);
                } else if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL) {
                    if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING) {
                        rejectCallRequest(cId);
                    } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CONNECTED) {
                        showReceiveCallDuplication(type, request, cId, uid, code, display_name);
                    }
                } else if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DIRECTCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_FRIENDCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_HISTORYCALL) {
                    if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING) {
                        rejectCallRequest(cId);
                    } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_INCOMMING) {
                        rejectCallRequest(cId);
                    } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_DUPLICATION_INCOMMING) {
                        rejectCallRequest(cId);
                    } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CONNECTED) {
                        showReceiveCallDuplication(type, request, cId, uid, code, display_name);
                    }
                }
            } else if (request.equals("cancel")) {
                CacheManager.receiveCallBellStop();
                if (CacheManager.callStateInfo.getCallType() != CacheManager.TypeCall.CALLTYPE_DIRECTCALL && CacheManager.callStateInfo.getCallType() != CacheManager.TypeCall.CALLTYPE_FRIENDCALL && CacheManager.callStateInfo.getCallType() != CacheManager.TypeCall.CALLTYPE_HISTORYCALL) {
                    if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CONNECTED) {
                        View meetingView = getMeetingView(0);
                        final FrameLayout receivecallduplicationlayout = (FrameLayout) meetingView.findViewById(R.id.receivecallduplicationlayout);
                        if (receivecallduplicationlayout.isShown()) {
                            receivecallduplicationlayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_INCOMMING) {
                        if (CacheManager.callStateInfo.getCId().equals(cId)) {
                            CustomLog.e("stopencounter", "stopEncounter call 4");
                            if (_instance == null) stopEncounter();
                            else _instance.stopEncounter();
                        }
                    } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_DUPLICATION_INCOMMING) {
                        if (CacheManager.callStateInfo.getCId().equals(cId)) {
                            View meetingView = getMeetingView(0);
                            final FrameLayout receivecallduplicationlayout = (FrameLayout) meetingView.findViewById(R.id.receivecallduplicationlayout);
                            if (receivecallduplicationlayout.isShown()) {
                                receivecallduplicationlayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } else if (push.equals("friend")) {
            if (!isstart) {
                if (type.equals("request")) {
                    // A friend request on tab 1 reloads the friend list at once unless a load is
                    // already showing the spinner. On tabs 2 and 4 loadFriendListTime is reset to
                    // 0, and tab 3 does nothing.
                    if (viewIndex == 1) {
                        CacheManager.loadFriendListTime = 0;
                        if (!_instance.loadingLayout.isShown()) {
                            _instance.loadingLayout.setVisibility(View.VISIBLE);
                            CacheManager.loadFriendListTime = System.currentTimeMillis();
                            RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getFriendListInfo(), "friendlist", 0);
                        }
                    } else if (viewIndex == 2) {
                        if (CacheManager.loadFriendListTime > 0) CacheManager.loadFriendListTime = 0;
                    } else if (viewIndex == 3) {
                    } else if (viewIndex == 4) {
                        if (CacheManager.loadFriendListTime > 0) CacheManager.loadFriendListTime = 0;
                    }
                }
            }
        } else if (push.equals("inventory")) {
            if (!isstart) {
                // A gift notice shows the spinner and fetches the inbox inventory; the result is
                // handled under the inventory_giftstar key.
                if (type.equals("gift_star")) {
                    if (!_instance.loadingLayout.isShown()) {
                        _instance.loadingLayout.setVisibility(View.VISIBLE);
                    }
                    RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getInventory(RequestParameterInfo.TypeShop.SHOP_INBOX), "inventory_giftstar", 0);
                }
            }
        } else if (push.equals("warning")) {
            if (!isstart) {
                // Warning and like pushes only show an alert, and only when their text is
                // non-empty.
                if (!TextUtils.isEmpty(message)) AlertManager.notice(message);
            }
        } else if (push.equals("like")) {
            if (!isstart) {
                if (!TextUtils.isEmpty(display_name)) AlertManager.notice(String.format(CommonUtil.getString(R.string.Receive_like), display_name));
            }
        }
    }

    /**
     * Handles an intent delivered to the existing instance. Notifications are cleared and then the
     * same direct-code and push handling as onCreate runs, with the last argument false, so
     * friend, inventory, warning and like pushes act.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        CustomLog.e("alogcm", "MainActivity onNewIntent");
        NotificationManager notificationManager = (NotificationManager) CommonUtil.mApps.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        notificationManager.cancel(356981);

        if (intent != null) {
            String push = intent.getStringExtra("push");
            String type = intent.getStringExtra("type");
            String request = intent.getStringExtra("request");
            String cId = intent.getStringExtra("cid");
            String uid = intent.getStringExtra("uid");
            String code = intent.getStringExtra("code");
            String display_name = intent.getStringExtra("display_name");
            String message = intent.getStringExtra("message");
            boolean isscreenon = intent.getBooleanExtra("screenon", true);
            if (push == null) {
                Uri nSchema = intent.getData();
                if (nSchema != null) {
                    final String direct_code = nSchema.getQueryParameter("direct_code");
                    CustomLog.d("alo", "new Schema:" + direct_code);
                    if (direct_code != null && direct_code.length() > 0) {
                        String user_credential = CacheManager.GetSharedPreference().getLoginCredential();
                        if (user_credential == null || user_credential.length() == 0) {
                            Intent loginIntent = null;
                            if (IntroActivity._instance != null) {
                                loginIntent = new Intent(MainActivity.this, IntroActivity.class);
                            } else if (SignActivity._instance != null) {
                                loginIntent = new Intent(MainActivity.this, SignActivity.class);
                            } else {
                                loginIntent = new Intent(MainActivity.this, IntroActivity.class);
                            }
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            MainActivity.this.startActivity(loginIntent);
                            MainActivity.this.finish();
                            return;
                        } else {
                            if (CacheManager.alertDialog != null) {
                                if (tempEditText != null) {
                                    CommonUtil.keyboardHide(_instance, tempEditText);
                                    tempEditText = null;
                                }
                                CacheManager.alertDialog.dismiss();
                                CacheManager.alertDialog = null;
                            }
                            ViewGroup appViewGroup = (ViewGroup) findViewById(android.R.id.content);
                            if (appViewGroup != null) {
                                for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                                    View childAt = appViewGroup.getChildAt(vi);
                                    if (childAt != null && childAt.getTag() != null && childAt.getTag().toString().equals("view_starshop")) {
                                        appViewGroup.removeViewAt(vi);
                                        break;
                                    }
                                }
                            }
                            MainViewManager.removeDetailView(false);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.TypeCallMode.CALLMODE_CALLING);
                                    CacheManager.callStateInfo.setUserInfo("Direct Call", "", direct_code, "");
                                    mEncounterPager.setCurrentItem(1, false);
                                }
                            });
                        }
                    }
                }
            } else {
                if (push.equals("target_call") && request.equals("call")) {
                    if (uid.equals(CacheManager.GetSharedPreference().getUid())) return;
                    if (type.equals("friend") || type.equals("history")) {
                        addHistoryUserReceiveTargetCall(uid, display_name);
                    }
                }
                // While telephoneState is not 0, an incoming call request is only passed to the
                // superclass, without reaching receiveGcmPush.
                if (CacheManager.telephoneState != 0 && push.equals("target_call") && request.equals("call")) {
                    super.onNewIntent(intent);
                } else {
                    receiveGcmPush(push, type, request, cId, uid, code, display_name, message, isscreenon, false);
                    super.onNewIntent(intent);
                }
            }
        }
    }

    /**
     * Builds the sticker picker view and its page indicator. The indicator follows the pager
     * through onPageSelected.
     */
    private void initStickerView() {
        stickerView = getLayoutInflater().inflate(R.layout.view_emoticons_popup, null);
        final ImagePageControl pageControl = new ImagePageControl(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        pageControl.setLayoutParams(params);
        ((LinearLayout) stickerView.findViewById(R.id.emoticon_page_control)).addView(pageControl);
        ViewPager pager = (ViewPager) stickerView.findViewById(R.id.sticker_pager);
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageControl.setPageIndex(position);
            }
        });

        // Eight stickers per page, rounded up: 20 stickers give 20 / 8 = 2 with a remainder of 4,
        // so 3 pages; 16 stickers give exactly 2.
        int page = 0;
        if (CommonUtil.NO_OF_EMOTICONS % 8 > 0) {
            page = CommonUtil.NO_OF_EMOTICONS / 8 + 1;
        } else if (CommonUtil.NO_OF_EMOTICONS % 8 == 0) {
            page = CommonUtil.NO_OF_EMOTICONS / 8;
        }
        pageControl.setPageSize(page);
        pageControl.setPageIndex(0);
    }

    public FriendUserInfoLayout friendUserInfoLayout;

    /**
     * Opens the swipe menu of the friend row at this position.
     */
    public void friendSmoothOpenMenu(int position) {
        friendListView.smoothOpenMenu(position);
    }

    /**
     * Reads every friend row into a new list. It returns an empty list when the static database
     * handle or dbManager is null, and a partial list if reading throws; the cursor is closed in
     * every case.
     */
    public ArrayList<FriendUserInfo> loadDBFriendList() {
        ArrayList<FriendUserInfo> friendUserInfoArray = new ArrayList<FriendUserInfo>();
        if (DBManager.mDB == null) return friendUserInfoArray;
        if (dbManager == null) return friendUserInfoArray;
        Cursor friendUserInfoCursor = null;
        try {
            friendUserInfoCursor = dbManager.getFriendUserAll();
            if (friendUserInfoCursor != null) {
                if (friendUserInfoCursor.moveToFirst()) {
                    do {
                        FriendUserInfo friendUserInfo = new FriendUserInfo();
                        friendUserInfo.setUId(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("uid")));
                        // The email column fills both the id and the email field.
                        friendUserInfo.setId(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("email")));
                        friendUserInfo.setEmail(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("email")));
                        friendUserInfo.setRegion(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("region")));
                        friendUserInfo.setWhatsup(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("whatsup")));
                        friendUserInfo.setDisplayname(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("displayname")));

                        friendUserInfo.setLikeCount(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("likepoint")));
                        friendUserInfo.setDisLikeCount(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("dislikepoint")));
                        friendUserInfo.setProfileImageUrl(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("profilephoto")));
                        friendUserInfo.setScreenshotImagePath(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("screenshotphoto")));
                        friendUserInfo.setIsshareprofile(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("shareprofileallow")));
                        friendUserInfo.setIsscreenshot(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("screenshotallow")));
                        friendUserInfo.setLastConnectdate(friendUserInfoCursor.getLong(friendUserInfoCursor.getColumnIndex("lastconnectiontime")));
                        friendUserInfo.setRegisterdate(friendUserInfoCursor.getLong(friendUserInfoCursor.getColumnIndex("registertime")));
                        friendUserInfo.setLikeCount(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("likepoint")));
                        friendUserInfo.setDisLikeCount(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("dislikepoint")));
                        // The block column is an integer flag: 0 means not blocked and any other
                        // value means blocked.
                        if (friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("block")) == 0) friendUserInfo.setBlock(false);
                        else friendUserInfo.setBlock(true);
                        friendUserInfo.setComment(friendUserInfoCursor.getString(friendUserInfoCursor.getColumnIndex("comment")));
                        friendUserInfo.setFriendType(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("friendtype")));
                        friendUserInfo.setProfileDatetime(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("profiledatetime")));
                        friendUserInfo.setProfilebgDatetime(friendUserInfoCursor.getInt(friendUserInfoCursor.getColumnIndex("profilebgdatetime")));
                        friendUserInfoArray.add(friendUserInfo);
                    } while (friendUserInfoCursor.moveToNext());
                }
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (SQLException sql) {
            sql.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (friendUserInfoCursor != null) {
                friendUserInfoCursor.close();
            }
        }
        return friendUserInfoArray;
    }

    /**
     * Same as loadDBFriendList for history rows, except that the register time and friend type are
     * not read and closing the cursor is itself guarded.
     */
    public ArrayList<HistoryUserInfo> loadDBHistoryList() {
        ArrayList<HistoryUserInfo> historyUserInfoArray = new ArrayList<HistoryUserInfo>();
        if (DBManager.mDB == null) return historyUserInfoArray;
        if (dbManager == null) return historyUserInfoArray;
        Cursor historyUserInfoCursor = null;
        try {
            historyUserInfoCursor = dbManager.getHistoryUserAll();
            if (historyUserInfoCursor != null) {
                if (historyUserInfoCursor.moveToFirst()) {
                    do {
                        HistoryUserInfo historyUserInfo = new HistoryUserInfo();
                        historyUserInfo.setUId(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("uid")));
                        historyUserInfo.setId(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("email")));
                        historyUserInfo.setEmail(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("email")));
                        historyUserInfo.setRegion(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("region")));
                        historyUserInfo.setWhatsup(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("whatsup")));
                        historyUserInfo.setDisplayname(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("displayname")));

                        historyUserInfo.setLikeCount(historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("likepoint")));
                        historyUserInfo.setDisLikeCount(historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("dislikepoint")));
                        historyUserInfo.setProfileImageUrl(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("profilephoto")));
                        historyUserInfo.setScreenshotImagePath(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("screenshotphoto")));
                        historyUserInfo.setIsshareprofile(historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("shareprofileallow")));
                        historyUserInfo.setIsscreenshot(historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("screenshotallow")));
                        historyUserInfo.setLastConnectdate(historyUserInfoCursor.getLong(historyUserInfoCursor.getColumnIndex("lastconnectiontime")));
                        historyUserInfo.setLikeCount(historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("likepoint")));
                        historyUserInfo.setDisLikeCount(historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("dislikepoint")));
                        if (historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("block")) == 0) historyUserInfo.setBlock(false);
                        else historyUserInfo.setBlock(true);
                        historyUserInfo.setComment(historyUserInfoCursor.getString(historyUserInfoCursor.getColumnIndex("comment")));
                        historyUserInfo.setProfileDatetime(historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("profiledatetime")));
                        historyUserInfo.setProfilebgDatetime(historyUserInfoCursor.getInt(historyUserInfoCursor.getColumnIndex("profilebgdatetime")));
                        historyUserInfoArray.add(historyUserInfo);
                    } while (historyUserInfoCursor.moveToNext());
                }
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (historyUserInfoCursor != null) {
                try {
                    historyUserInfoCursor.close();
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            }
        }
        return historyUserInfoArray;
    }

    /**
     * Binds WebRTC rendering to the ready or the meeting view and makes sure a
     * PeerConnectionClient exists. It returns false when the WebRTC globals are not initialized or
     * setup throws. The true result only means the client work was posted to the UI thread, not
     * that it has finished.
     */
    public boolean initWebRTC(final boolean isReadyView, ViewGroup mainViewGroup, boolean isFlip) {
        CustomLog.e("AloRTC", "initWebRTC start");
        try {
            if (!webRtcInitialized) return false;
            // With isFlip true, the current surface and render callbacks are kept and only the
            // client is refreshed with them.
            if (!isFlip) {
                ViewGroup videoLayout = (ViewGroup) mainViewGroup.findViewById(R.id.videolayout);
                if (isReadyView) {
                    readyGLView = (ChildGLSurfaceView) videoLayout.findViewById(R.id.glview);
                    VideoRendererGui.setView(readyGLView, null);
                } else {
                    meetingGLView = (ChildGLSurfaceView) videoLayout.findViewById(R.id.glview);
                    VideoRendererGui.setView(meetingGLView, null);
                    // On API 17 and later the meeting surface is marked not secure, so its content
                    // is not protected from screenshots.
                    if (Build.VERSION.SDK_INT >= 17) {
                        meetingGLView.setSecure(false);
                    }
                }
                // Both renderers start at full size, given as percentages 0 to 100 of the surface;
                // the last argument is the mirror flag, true only for the local camera view.
                remoteRenderCallback = VideoRendererGui.create(0, 0, 100, 100, scalingType, false);
                localRenderCallback = VideoRendererGui.create(0, 0, 100, 100, scalingType, true);
            }
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first call creates the client with both callbacks, this activity as
                    // event sink, the bitrate and the snapshot manager; later calls only give it
                    // the new callbacks through initReady.
                    if (peerConnectionClient == null) {
                        peerConnectionClient = new PeerConnectionClient(localRenderCallback, remoteRenderCallback, _instance, videoMaxBitrate,
                                snapShotManager);
                    } else {
                        peerConnectionClient.initReady(localRenderCallback, remoteRenderCallback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Ends the current call and rebuilds the ready state. Timeouts are removed and paging is
     * re-enabled in every case; the rest of the teardown runs only when a meeting view exists.
     */
    public void stopEncounter() {
        if (_instance == null) return;
        CustomLog.d("aloLife", "stopEncounter");
        sendScreenViewAnalytics(MainActivity.class.getSimpleName());
        iceConnected = false;

        try {
            _instance.handler.removeCallbacks(_instance.timeoutDiscoverRunnable);
            _instance.handler.removeCallbacks(_instance.timeoutCallConnectRunnable);
            _instance.handler.removeCallbacks(_instance.sendDiscoverRegisterRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _instance.mEncounterPager.setPagingEnabled();
        if (getMeetingView(0) != null) {
            if (_instance != null) {
                // A memory check runs one second later, once the meeting view has been released.
                _instance.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _instance.setCheckMemory();
                    }
                }, 1000);
            }
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CacheManager.mConfigAnimtionTimer != null) {
                        CacheManager.mConfigAnimtionTimer.cancel();
                        CacheManager.mConfigAnimtionTimer = null;
                    }
                    if (CacheManager.configFadeInAnimation != null) {
                        CacheManager.configFadeInAnimation.reset();
                        CacheManager.configFadeInAnimation.cancel();
                    }
                    if (CacheManager.configFadeOutAnimation != null) {
                        CacheManager.configFadeOutAnimation.reset();
                        CacheManager.configFadeOutAnimation.cancel();
                    }
                    _instance.loadingLayout.setVisibility(View.VISIBLE);
                }
            });

            // Signaling closes and the peer connection disconnects before the UI runnable below
            // rebuilds the pages.
            if (webSocket != null) {
                webSocket.close();
                webSocket = null;
            }
            if (peerConnectionClient != null) {
                peerConnectionClient.disconnect();
            }
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_instance.popupWindow != null && _instance.popupWindow.isShowing()) {
                        _instance.popupWindow.dismiss();
                    }
                    _instance.handler.removeCallbacks(_instance.hideLoadingRunnable);
                    _instance.handler.removeCallbacks(_instance.hideWelcomeMsgLayoutRunnable);

                    // Call state is cleared before the views change, so a ready view built next
                    // sees no call in progress.
                    CacheManager.callStateInfo.clear();

                    MainViewManager.removeDetailView(false);
                    // Up to two pages are released and removed from the front of the adapter;
                    // MainViewManager.insertEncoderSubView then adds the ready page.
                    if (mEncounterAdapter.getCount() > 0) {
                        removeMeetingMemory();
                        mEncounterAdapter.removeChildView(0);
                    }

                    if (mEncounterAdapter.getCount() > 0) {
                        removeMeetingMemory();
                        mEncounterAdapter.removeChildView(0);
                    }
                    MainViewManager.insertEncoderSubView();
                    if (readyGLView != null) readyGLView.onPause();
                    if (meetingGLView != null) meetingGLView.onPause();
                    View readyView = mEncounterAdapter.getChildView(0);
                    // When the rebuilt page 0 is the ready view, its spinner runs for 2000 ms and
                    // WebRTC is bound to it again.
                    if (readyView != null && readyView.getTag() != null && readyView.getTag().toString().equals("view_ready")) {
                        if (readyView instanceof ViewGroup) {
                            RelativeLayout reayloadinglayout = (RelativeLayout) readyView.findViewById(R.id.readyloadinglayout);
                            ImageView readyloading_spin = (ImageView) reayloadinglayout.findViewById(R.id.readyloading_spin);
                            Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
                            rotation.setInterpolator(new LinearInterpolator());
                            readyloading_spin.startAnimation(rotation);
                            _instance.handler.removeCallbacks(_instance.hideReadyLoadingRunnable);
                            _instance.handler.postDelayed(_instance.hideReadyLoadingRunnable, 2000);
                            initWebRTC(true, (ViewGroup) readyView, false);
                        }
                    }
                    _instance.loadingLayout.setVisibility(View.GONE);
                    // Only after this does the app count as ready for a new call; the
                    // keep-screen-on flag set in onDiscovered is cleared.
                    CacheManager.callStateInfo.setCallStateInfo(CacheManager.TypeCall.CALLTYPE_READY, CacheManager.TypeCallMode.CALLMODE_READY);
                    _instance.mEncounterPager.setPagingEnabled();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * Frees the images held by the meeting view before it is removed: the ad view is taken out of
     * the ready layout, Glide requests on the avatar and photo views are cleared, slide and cover
     * bitmaps are recycled, the keyboard is hidden and the whole tree goes through
     * recursiveRecycle.
     */
    public void removeMeetingMemory() {
        View meetingView = getMeetingView(0);
        if (meetingView == null) return;
        FrameLayout readyLayout = (FrameLayout) meetingView.findViewById(R.id.readylayout);
        for (int i = 0; i <= readyLayout.getChildCount(); i++) {
            View child = readyLayout.getChildAt(i);
            if (child == null) continue;
            child.getClass().getName();
            // The ad view is matched by its class name and only the first one found is removed.
            if (child.getClass().getName().equals("com.google.android.gms.ads.AdView")) {
                readyLayout.removeView(child);
                break;
            }
        }
        ImageView localimage_bg = (ImageView) readyLayout.findViewById(R.id.localimage_bg);
        if (localimage_bg != null) {
            Glide.clear(localimage_bg);
        }
        ImageView localimage = (ImageView) readyLayout.findViewById(R.id.localimage);
        if (localimage != null) {
            Glide.clear(localimage);
        }
        FrameLayout connectedphotochatlayout = (FrameLayout) meetingView.findViewById(R.id.connectedphotochatlayout);
        ImageView image_bg = (ImageView) connectedphotochatlayout.findViewById(R.id.image_bg);
        if (image_bg != null) {
            Glide.clear(image_bg);
        }
        ImageView image_fg = (ImageView) connectedphotochatlayout.findViewById(R.id.image);
        if (image_fg != null) {
            Glide.clear(image_fg);
        }
        ImageView photocover = (ImageView) connectedphotochatlayout.findViewById(R.id.photocover);
        if (photocover != null) {
            CommonUtil.recycleImageView(photocover);
            photocover.setImageDrawable(null);
        }
        ImageView photochatslide = (ImageView) connectedphotochatlayout.findViewById(R.id.photochatslide);
        if (photochatslide != null) {
            CommonUtil.recycleImageView(photochatslide);
            photochatslide.setImageDrawable(null);
        }
        EditText send_edit_msg = (EditText) meetingView.findViewById(R.id.send_edit_msg);
        if (send_edit_msg != null) {
            CommonUtil.keyboardHide(_instance, send_edit_msg);
        }
        FrameLayout connectedlayout = (FrameLayout) meetingView.findViewById(R.id.connectedlayout);
        ImageView userimage = (ImageView) meetingView.findViewById(R.id.userimage);
        if (userimage != null) {
            Glide.clear(userimage);
        }
        ImageView slide = (ImageView) meetingView.findViewById(R.id.slide);
        if (slide != null) {
            CommonUtil.recycleImageView(slide);
            slide.setImageDrawable(null);
        }
        LinearLayout linearLayout = (LinearLayout) meetingView.findViewById(R.id.say_parant_layout);
        FrameLayout requestcalllayout = (FrameLayout) meetingView.findViewById(R.id.requestcalllayout);
        ImageView reqImage = (ImageView) requestcalllayout.findViewById(R.id.photocover);
        if (reqImage != null) {
            CommonUtil.recycleImageView(reqImage);
            reqImage.setImageDrawable(null);
        }
        FrameLayout receivecalllayout = (FrameLayout) meetingView.findViewById(R.id.receivecalllayout);
        ImageView revImage = (ImageView) receivecalllayout.findViewById(R.id.photocover);
        if (revImage != null) {
            CommonUtil.recycleImageView(revImage);
            revImage.setImageDrawable(null);
        }
        FrameLayout receivecallduplicationlayout = (FrameLayout) meetingView.findViewById(R.id.receivecallduplicationlayout);
        ImageView recdupImage = (ImageView) receivecallduplicationlayout.findViewById(R.id.photocover);
        if (recdupImage != null) {
            CommonUtil.recycleImageView(recdupImage);
            recdupImage.setImageDrawable(null);
        }
        CommonUtil.recursiveRecycle(meetingView);
    }

    /**
     * Positions the remote and local renderers, in percent of the surface, for the current call
     * state. Before ICE connects both fill the screen; once connected, video mode keeps the remote
     * full-screen with a small local preview, and photo mode shows a remote box while the local
     * view is shrunk to 1 by 1.
     */
    public void moveVideoView(boolean isVideoStart) {
        // 디스플레이 해상도를 객체 생성
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (iceConnected) {
            if (isVideoStart) {
                // The preview is inset by this margin from the left and bottom edges.
                float spaceX = getResources().getDimensionPixelSize(R.dimen.video_filter_space);
                Rect videoSize = videoCaptureListener.getVideoSize();

                // The vertical percentages are computed against the screen height minus the status
                // bar.
                int height = screenHeight - CommonUtil.getStatusBarHeight();

                int previewWidth = 28;
                float videoAspectRatio = (float) videoSize.width() / videoSize.height();
                // Preview height follows the camera aspect ratio at 28% of the screen width.
                // Example: 1080 x 1920 screen, 60 px status bar so height 1860, 640 x 480 video
                // with aspect 1.333: 1080 x 28 / 100 / 1.333 = 226.8 px, / 1860 = 0.122, so 12%.
                float previewHeight = screenWidth * previewWidth / 100f / videoAspectRatio;
                previewHeight = previewHeight / height;

                // With a 24 px margin on that screen, trX = (int)(2.22) = 2 and trY = 100 - 12 -
                // (int)(1.29) = 87, so the preview sits at 2%, 87%, 28% wide and 12% tall.
                int trX = (int) (spaceX / screenWidth * 100);
                int trY = 100 - (int) (previewHeight * 100) - (int) (spaceX / height * 100);

                VideoRendererGui.update(remoteRenderCallback, 0, 0, 100, 100, scalingType, false);
                // The local preview is mirrored only with the front camera.
                if (_instance.peerConnectionClient.useFrontFacingCamera) {
                    VideoRendererGui.update(localRenderCallback, trX, trY, previewWidth, (int) (previewHeight * 100), ScalingType.SCALE_ASPECT_FILL, true);
                } else {
                    VideoRendererGui.update(localRenderCallback, trX, trY, previewWidth, (int) (previewHeight * 100), ScalingType.SCALE_ASPECT_FILL, false);
                }
            } else {
                // Tablets, landscape phones and portrait phones narrower than 3:4 place the remote
                // box at 23%, 20%, 54 x 32%; a portrait ratio of 0.75 or more, for example 1536 /
                // 2048, uses the taller 23%, 10%, 54 x 52% box.
                if (CommonUtil.isTablet(CommonUtil.mApps)) {
                    VideoRendererGui.update(remoteRenderCallback, 23, 20, 54, 32, scalingType, false);
                    if (_instance.peerConnectionClient.useFrontFacingCamera) {
                        VideoRendererGui.update(localRenderCallback, 0, 0, 1, 1, ScalingType.SCALE_ASPECT_FIT, true);
                    } else {
                        VideoRendererGui.update(localRenderCallback, 0, 0, 1, 1, ScalingType.SCALE_ASPECT_FIT, false);
                    }
                } else {
                    if (screenWidth < screenHeight) {
                        float sc = (float) screenWidth / screenHeight;
                        if (sc < 0.75f) {
                            VideoRendererGui.update(remoteRenderCallback, 23, 20, 54, 32, scalingType, false);
                            if (_instance.peerConnectionClient.useFrontFacingCamera) {
                                VideoRendererGui.update(localRenderCallback, 0, 0, 1, 1, ScalingType.SCALE_ASPECT_FIT, true);
                            } else {
                                VideoRendererGui.update(localRenderCallback, 0, 0, 1, 1, ScalingType.SCALE_ASPECT_FIT, false);
                            }
                        } else {
                            VideoRendererGui.update(remoteRenderCallback, 23, 10, 54, 52, scalingType, false);
                            if (_instance.peerConnectionClient.useFrontFacingCamera) {
                                VideoRendererGui.update(localRenderCallback, 0, 0, 1, 1, ScalingType.SCALE_ASPECT_FIT, true);
                            } else {
                                VideoRendererGui.update(localRenderCallback, 0, 0, 1, 1, ScalingType.SCALE_ASPECT_FIT, false);
                            }
                        }
                    } else {
                        VideoRendererGui.update(remoteRenderCallback, 23, 20, 54, 32, scalingType, false);
                        if (_instance.peerConnectionClient.useFrontFacingCamera) {
                            VideoRendererGui.update(localRenderCallback, 0, 0, 1, 1, ScalingType.SCALE_ASPECT_FIT, true);
                        } else {
                            VideoRendererGui.update(localRenderCallback, 0, 0, 1, 1, ScalingType.SCALE_ASPECT_FIT, false);
                        }
                    }
                }
            }
        } else {
            // Not connected yet: both renderers fill the surface.
            VideoRendererGui.update(remoteRenderCallback, 0, 0, 100, 100, scalingType, false);
            if (_instance.peerConnectionClient.useFrontFacingCamera) {
                VideoRendererGui.update(localRenderCallback, 0, 0, 100, 100, scalingType, true);
            } else {
                VideoRendererGui.update(localRenderCallback, 0, 0, 100, 100, scalingType, false);
            }
        }
    }

    /**
     * Routes activity results by request code. 41 is the camera shot from doTakePhotoAction, 42
     * the album pick from doTakeAlbumAction, 43 the crop from startCropImage, and 50 is passed to
     * the billing helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 41:
                // Undoes the audio changes made by doTakePhotoAction: the volume keys go back to
                // the voice-call stream and the saved audio mode is restored.
                _instance.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                if (audioManager != null) audioManager.setSavedAudioMode(false);
                if (resultCode == RESULT_OK) {
                    Uri photoUri = null;
                    // The camera wrote to mImageCaptureUri when it was set; only otherwise is the
                    // returned data URI used. The crop that follows reads mProfileFileOrigin,
                    // which createSaveCropFile set when the camera was launched.
                    if (mImageCaptureUri != null) {
                        photoUri = mImageCaptureUri;
                    } else {
                        if (data == null) break;
                        photoUri = data.getData();
                    }
                    CacheManager.isCameraPhotoUpload = true;
                    if (photoUri == null) {
                        CustomLog.d(TAG, "RESULT_DATA_BITMAP");
                        break;
                    }
                    startCropImage(true);
                }
                break;
            case 42:
                if (data != null) {
                    try {
                        // The picked image is copied into the cache directory under a random hex
                        // name, with the thumbnail path set next to it as name + "_thumb", so the
                        // crop screen works on a local file.
                        String tempname = UUID.randomUUID().toString().replace("-", "");
                        String thumbName = tempname + "_thumb";
                        final File cropFile = this.getCacheDir();
                        if (!cropFile.exists()) {
                            cropFile.mkdirs();
                        }
                        mProfileFileOrigin = new File(cropFile, tempname);
                        mProfileFileThumb = new File(cropFile, thumbName);
                        InputStream in = getContentResolver().openInputStream(data.getData());
                        try {
                            OutputStream out = new FileOutputStream(mProfileFileOrigin);
                            try {
                                // Both streams are closed in finally blocks even when the copy
                                // throws; the outer catch then only logs, and the crop is not
                                // started.
                                CommonUtil.copyStream(in, out);
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                        mImageCaptureUri = data.getData();
                        CacheManager.isCameraPhotoUpload = false;
                        startCropImage(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 43:
                if (data != null) {
                    try {
                        String path = data.getStringExtra("image-path");
                        String thumb = data.getStringExtra("thumb_image-path");
                        int origin_orientation = data.getIntExtra("origin_orientation", 0);
                        CustomLog.d("aloCrop", "MainActivity Origin originOrientation:" + origin_orientation);
                        // The crop result is accepted only if its thumbnail decodes; otherwise
                        // nothing changes.
                        Bitmap photo = BitmapFactory.decodeFile(thumb);
                        if (photo != null) {
                            // A new random profile time is stored; this class also uses
                            // CacheManager.getProfileDatetime as a Glide signature, so images
                            // keyed by it are fetched again.
                            String original_profiledatetime = UUID.randomUUID().toString().replace("-", "");
                            CacheManager.setProfileDatetime(original_profiledatetime);
                            String user_credential = CacheManager.GetSharedPreference().getLoginCredential();
                            if (user_credential != null && user_credential.length() > 0) {
                                // Signed-in users get the spinner while the thumbnail uploads as a
                                // multipart form and the original is rotated to its orientation
                                // and uploaded on the thread pool; the two response markers are
                                // reset to 0 and -1 before that.
                                _instance.loadingLayout.setVisibility(View.VISIBLE);
                                CacheManager.responseUploadProfile = 0;
                                CacheManager.responseUploadProfileBG = -1;
                                CustomLog.d("aloProfileUpload", "MainActivity set_profile_main upload start");
                                RestApiClient.requestHttpMultipartform(CacheManager.getProtocol("set_profile_main"), user_credential, mProfileFileThumb.getName(), mProfileFileThumb.getPath(), "set_profile_main");
                                //upload image and rotate image
                                RotateInfo mRotateParams = new RotateInfo(path, origin_orientation);
                                new ImageRotateUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mRotateParams);
                            }
                            try {
                                // The previous profile files are deleted when they exist and are
                                // writable, before the new thumbnail path is stored.
                                String origin_path = CacheManager.GetSharedPreference().getOriginImagePath();
                                if (origin_path != null && origin_path.length() > 0) {
                                    File temp = new File(origin_path);
                                    if (temp.exists() && temp.canWrite()) {
                                        temp.delete();
                                    }
                                }
                                String thumb_path = CacheManager.GetSharedPreference().getThumbImagePath();
                                if (thumb_path != null && thumb_path.length() > 0) {
                                    File temp = new File(thumb_path);
                                    if (temp.exists() && temp.canWrite()) {
                                        temp.delete();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CacheManager.GetSharedPreference().setThumbImagePath(thumb);
                            setProfilePhotoBitmap(photo);
                            UIRefreshManager.refreshMyProfilePhoto();
                        } else {
                            break;
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        if (_instance != null) _instance.setCheckMemory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The capture state is reset after a crop result whether or not it succeeded.
                    mImageCaptureUri = null;
                    mProfileFileOrigin = null;
                }
                break;
            case 50:
                // Without a billing helper the result is dropped, and super is not called.
                if (mHelper == null) return;
                // Pass on the activity result to the helper for handling
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled by the billing helper
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Creates the target file names for a camera shot: a random hex name and the same name +
     * "_thumb", both under the external storage root. The cache directory is created if missing
     * but not used here. It returns the URI of the original file.
     */
    public Uri createSaveCropFile() {
        String tempnameOrigin = UUID.randomUUID().toString().replace("-", "");
        String thumbName = tempnameOrigin + "_thumb";
        final File cropFile = this.getCacheDir();
        if (!cropFile.exists()) {
            cropFile.mkdirs();
        }
        mProfileFileOrigin = new File(Environment.getExternalStorageDirectory(), tempnameOrigin);
        mProfileFileThumb = new File(Environment.getExternalStorageDirectory(), thumbName);
        return Uri.fromFile(mProfileFileOrigin);
    }

    /**
     * Switches audio to normal mode and pauses the ready view's GL surface, then launches the
     * camera 100 ms later with a fresh output file and request code 41.
     */
    public void doTakePhotoAction() {
        try {
            if (audioManager != null) audioManager.setAudioMode(AudioManager.MODE_NORMAL);
            if (readyGLView != null) readyGLView.onPause();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mImageCaptureUri = createSaveCropFile();
                        if (mImageCaptureUri != null) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            startActivityForResult(intent, 41);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the image picker; the result comes back with request code 42.
     */
    public void doTakeAlbumAction() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 42);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes both stored profile files when they exist and are writable, recycles the cached
     * bitmaps, clears the stored paths and refreshes the profile photo views.
     */
    public void removeProfile() {
        try {
            String origin_path = CacheManager.GetSharedPreference().getOriginImagePath();
            if (origin_path != null && origin_path.length() > 0) {
                File temp = new File(origin_path);
                if (temp.exists() && temp.canWrite()) {
                    temp.delete();
                }
            }
            String thumb_path = CacheManager.GetSharedPreference().getThumbImagePath();
            if (thumb_path != null && thumb_path.length() > 0) {
                File temp = new File(thumb_path);
                if (temp.exists() && temp.canWrite()) {
                    temp.delete();
                }
            }
            clearProfilePhotoBitmap();
            clearProfilePhotoBGBitmap();
            CacheManager.GetSharedPreference().setThumbImagePath("");
            CacheManager.GetSharedPreference().setOriginImagePath("");
            UIRefreshManager.refreshMyProfilePhoto();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts CropImageActivity for a square 1:1 crop of mProfileFileOrigin, writing the thumbnail
     * to mProfileFileThumb; with no original file it does nothing. The result arrives with request
     * code 43.
     */
    private void startCropImage(boolean isCamera) {
        if (mProfileFileOrigin == null) return;
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image-path", mProfileFileOrigin.getPath());
        intent.putExtra("thumb_image-path", mProfileFileThumb.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("is_camera_photo", isCamera);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, 43);
    }

    /**
     * Depth-first search for a descendant whose String tag equals tag, visiting children from last
     * to first and returning the first match, or null. Non-String tags are skipped and each
     * visited String tag is logged.
     */
    public View getChildView(View view, String tag) {
        ViewGroup target = (ViewGroup) view;
        for (int i = target.getChildCount() - 1; i >= 0; i--) {
            View attachedView = target.getChildAt(i);
            if (attachedView != null && attachedView.getTag() != null && attachedView.getTag() instanceof String) {
                CustomLog.d("alotag", attachedView.getTag().toString());
                if (attachedView.getTag().toString().equals(tag)) return attachedView;
            }
            if (attachedView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) attachedView;
                if (viewGroup.getChildCount() > 0) {
                    View child = getChildView(attachedView, tag);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows the loading, page or failure layout of a web page view according to the "mode" extra:
     * 0 starts loading, 1 finishes, and any other value is an error. isError lives in the
     * receiver, so after an error a later 1 leaves the failure page up until a new 0 arrives.
     */
    private final BroadcastReceiver webViewProgressReceiver = new BroadcastReceiver() {
        private boolean isError = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            long progress = intent.getLongExtra("mode", 0);
            View contentView = null;
            ViewGroup appViewGroup = null;
            contentView = null;
            // The support page in the more tab is looked up first; only on tabs 1 and 2 is a
            // view_webview overlay on the content root tried next.
            for (int vi = _instance.moreContainerLayout.getChildCount() - 1; vi >= 0; vi--) {
                contentView = _instance.moreContainerLayout.getChildAt(vi);
                if (contentView != null && contentView.getTag() != null && contentView.getTag().toString() != null && contentView.getTag().toString().equals("view_support")) break;
                else contentView = null;
            }
            if (contentView == null) {
                appViewGroup = (ViewGroup) findViewById(android.R.id.content);
                if (viewIndex == 1 || viewIndex == 2) {
                    for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                        contentView = appViewGroup.getChildAt(vi);
                        if (contentView != null && contentView.getTag() != null && contentView.getTag().toString().equals("view_webview")) {
                            break;
                        } else {
                            contentView = null;
                        }
                    }
                } else {
                    contentView = null;
                }
            }

            // With no page view found, the broadcast is ignored.
            if (contentView == null) return;

            WebView webView = (WebView) contentView.findViewById(R.id.webview);
            RelativeLayout webviewloadinglayout = (RelativeLayout) contentView.findViewById(R.id.webviewloadinglayout);
            RelativeLayout webviewfaillayout = (RelativeLayout) contentView.findViewById(R.id.webviewfaillayout);
            if (progress == 0) {
                isError = false;
                if (!isError) {
                    if (webviewloadinglayout != null) {
                        webviewloadinglayout.setVisibility(View.VISIBLE);
                    }
                    if (webviewfaillayout != null) {
                        webviewfaillayout.setVisibility(View.GONE);
                    }
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (progress == 1) {
                if (!isError) {
                    if (webviewloadinglayout != null) {
                        webviewloadinglayout.setVisibility(View.GONE);
                    }
                    if (webviewfaillayout != null) {
                        webviewfaillayout.setVisibility(View.GONE);
                    }
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                isError = true;
                if (webviewloadinglayout != null) {
                    webviewloadinglayout.setVisibility(View.GONE);
                }
                if (webviewfaillayout != null) {
                    webviewfaillayout.setVisibility(View.VISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Makes this instance _instance again and resumes audio, both GL surfaces and camera capture.
     * The three receivers registered here are unregistered in onPause, so each resume and pause
     * pair stays balanced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CustomLog.e("alogcm", "MainActivity onResume");
        CustomLog.d("callStopSendMessage", "onResume");
        AppEventsLogger.activateApp(this);
        _instance = this;
        isUserLeaveHint = false;
        activityRunning = true;
        if (audioManager != null) audioManager.onResume();
        if (readyGLView != null)
            readyGLView.onResume();
        if (meetingGLView != null) meetingGLView.onResume();
        if (peerConnectionClient != null)
            peerConnectionClient.startVideoSource();
        CustomLog.e("alogcm", "MainActivity onResume startVideoSource end");
        registerReceiver(musicIntentReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
        registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));
        UIRefreshManager.setOnChatModeChangeListener(chatModeChangeListener);
    }

    /**
     * Ends whatever call is in progress when the app leaves the foreground, and returns 0 when it
     * tore down a call on tab 3, otherwise 1.
     */
    public int callStopSendMessage() {
        CacheManager.receiveCallBellStop();
        if (webSocket != null) {
            // Which message is sent depends on the call: a discover call being set up sends cancel
            // with "discover_call", a targeted one sends cancel with "target_call", an unanswered
            // incoming call is rejected over REST, and any connected call sends bye.
            if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL) {
                if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING) {
                    webSocket.sendCallCancel("discover_call");
                } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CONNECTED) {
                    webSocket.sendCallBye();
                }
            } else if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DIRECTCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_FRIENDCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_HISTORYCALL) {
                if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING) {
                    webSocket.sendCallCancel("target_call");
                } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_INCOMMING) {
                    rejectCallRequest(CacheManager.callStateInfo.getCId());
                } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CONNECTED) {
                    webSocket.sendCallBye();
                }
            }
        }
        int isReady = 1;
        // On tab 3 with a call in progress, the call is stopped and video is paused here, and the
        // 0 result tells onPause those steps are already done.
        if (viewIndex == 3 && CacheManager.callStateInfo.getCallType() != CacheManager.TypeCall.CALLTYPE_READY) {
            CustomLog.e("stopencounter", "stopEncounter call 1");
            stopEncounter();
            if (readyGLView != null) readyGLView.onPause();
            if (meetingGLView != null) meetingGLView.onPause();
            if (peerConnectionClient != null) peerConnectionClient.stopVideoSource();
            isReady = 0;
        }
        return isReady;
    }

    @Override
    protected void onStart() {
        super.onStart();
        CustomLog.d("callStopSendMessage", "onStart");
        // Activity start and stop are reported to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CustomLog.d("aloLife", "onStop");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Skips teardown when onCreate never finished. A pending filter build is cancelled, and
     * receivers are unregistered inside a try because unregisterReceiver throws for a receiver
     * that is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        CustomLog.d("aloLife", "onPause start");
        CustomLog.d("callStopSendMessage", "onPause");
        if (!initialized) {
            return;
        }
        if (audioManager != null) audioManager.onPause();
        cancelVideoFilterTask();
        activityRunning = false;
        try {
            if (musicIntentReceiver != null) unregisterReceiver(musicIntentReceiver);
            unregisterReceiver(smsSentReceiver);
            unregisterReceiver(smsDeliveredReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the user chose to leave, any call is ended; if callStopSendMessage already paused
        // video, the method returns here.
        if (isUserLeaveHint) {
            CustomLog.e("callStopSendMessage", "callStopSendMessage 1");
            if (callStopSendMessage() == 0) return;
        }
        if (readyGLView != null) readyGLView.onPause();
        if (meetingGLView != null) meetingGLView.onPause();
        if (peerConnectionClient != null) peerConnectionClient.stopVideoSource();

        UIRefreshManager.setOnChatModeChangeListener(null);
        CustomLog.d("aloLife", "onPause end");
    }

    /**
     * Releases everything onCreate acquired, in order: ringtone, caches, profile bitmap, phone
     * listener, billing, database, receivers, audio, socket, settings observer and any ringer
     * screen. The peer connection is closed last, under destroyedFlag.
     */
    @Override
    protected void onDestroy() {
        CustomLog.d("aloLife", "onDestroy() start");
        CustomLog.d("callStopSendMessage", "onDestroy() start");
        super.onDestroy();
        if (!initialized) {
            return;
        }
        CacheManager.receiveCallBellStop();
        CacheManager.clearDestory();
        clearProfilePhotoBitmap();
        if (telManager != null) telManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        activityRunning = false;
        if (dbManager != null) {
            dbManager.close();
            dbManager = null;
        }
        if (webViewProgressReceiver != null) unregisterReceiver(webViewProgressReceiver);
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (gcmNotiReceiver != null) {
            unregisterReceiver(gcmNotiReceiver);
        }
        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }
        if (webSocket != null) {
            if (webSocket.isOpen()) webSocket.close();
            webSocket = null;
        }
        if (settingsObserver != null) getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
        if (RingerActivity._instance != null) {
            RingerActivity._instance.finish();
            RingerActivity._instance = null;
        }

        // The first pass closes the peer connection and calls finish; a later pass returns here
        // and leaves _instance as it is.
        synchronized (destroyedFlag[0]) {
            if (destroyedFlag[0]) return;
            destroyedFlag[0] = true;
            if (peerConnectionClient != null) {
                peerConnectionClient.close();
                peerConnectionClient = null;
            }
            finish();
        }
        CustomLog.d("aloLife", "onDestroy() end");
        CustomLog.d("callStopSendMessage", "onDestroy() end");
        _instance = null;
    }

    /**
     * Back-key handling in priority order: it is ignored while loading and during targeted calls
     * that are ringing; otherwise the effect panel closes, then the topmost tagged overlay for the
     * current tab, then a detail view, and only then does the double-press exit run.
     */
    @Override
    public void onBackPressed() {
        if (_instance == null || _instance.loadingLayout.isShown()) {
            return;
        }
        if ((CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DIRECTCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_FRIENDCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_HISTORYCALL) && (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING || CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_INCOMMING)) {
            return;
        } else if (viewIndex == 3 && videoEffectLayoutManager.isShown()) {
            videoEffectLayoutManager.hide(true);
        } else {
            ViewGroup appViewGroup = (ViewGroup) findViewById(android.R.id.content);
            // On tabs 1 and 2 the topmost known overlay on the content root is removed; removing
            // the star shop records the main screen view again.
            if (viewIndex == 1 || viewIndex == 2) {
                for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                    View childAt = appViewGroup.getChildAt(vi);
                    if (childAt != null && childAt.getTag() != null && (childAt.getTag().toString().equals("view_starshop") || childAt.getTag().toString().equals("view_interest") || childAt.getTag().toString().equals("view_gender") || childAt.getTag().toString().equals("view_region") || childAt.getTag().toString().equals("view_age") || childAt.getTag().toString().equals("view_language") || childAt.getTag().toString().equals("view_interest_list") || childAt.getTag().toString().equals("view_ticket") || childAt.getTag().toString().equals("view_webview"))) {
                        if (childAt.getTag().toString().equals("view_starshop")) sendScreenViewAnalytics(MainActivity.class.getSimpleName());
                        appViewGroup.removeViewAt(vi);
                        return;
                    }
                }
            } else if (viewIndex == 3) {
                // On tab 3 overlays on the content root come first; the screen view sent after the
                // star shop depends on whether page 0 is the ready view or a call in photo or
                // video mode.
                for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                    View childAt = appViewGroup.getChildAt(vi);
                    if (childAt != null && childAt.getTag() != null && (childAt.getTag().toString().equals("view_gender") || childAt.getTag().toString().equals("view_region") || childAt.getTag().toString().equals("view_age") || childAt.getTag().toString().equals("view_language") || childAt.getTag().toString().equals("view_interest_list") || childAt.getTag().toString().equals("view_interest") || childAt.getTag().toString().equals("view_ticket") || childAt.getTag().toString().equals("view_starshop") || childAt.getTag().toString().equals("view_setting"))) {
                        if (childAt.getTag().toString().equals("view_starshop")) {
                            View readyView = mEncounterAdapter.getChildView(0);
                            if (readyView != null && readyView.getTag() != null && readyView.getTag().toString().equals("view_ready")) {
                                sendScreenViewAnalytics(MainActivity.class.getSimpleName());
                            } else {
                                FrameLayout photochatlayout = (FrameLayout) readyView.findViewById(R.id.connectedphotochatlayout);
                                if (photochatlayout != null) {
                                    if (photochatlayout.isShown()) sendScreenViewAnalytics("PhotoChat");
                                    else sendScreenViewAnalytics("VideoChat");
                                }
                            }
                        } else if (childAt.getTag().toString().equals("view_setting")) {
                            View readyView = mEncounterAdapter.getChildView(0);
                            // Closing settings while a discover call is on its ready layout
                            // reloads the config parameter view.
                            if (readyView == null || readyView.getTag() == null || !readyView.getTag().toString().equals("view_ready")) {
                                FrameLayout readyLayout = (FrameLayout) readyView.findViewById(R.id.readylayout);
                                if (readyLayout != null && readyLayout.isShown() && CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL) {
                                    MainViewManager.loadConfigParamView(readyView);
                                }
                            }
                        }
                        appViewGroup.removeView(childAt);
                        // Settings disables paging while open, so closing it enables paging again.
                        if (childAt != null && childAt.getTag() != null && childAt.getTag().toString().equals("view_setting"))
                            mEncounterPager.setPagingEnabled();
                        return;
                    }
                }
                if (mEncounterAdapter != null) {
                    View readyView = mEncounterAdapter.getChildView(0);
                    if (readyView != null && readyView.getTag() != null && readyView.getTag().toString().equals("view_ready")) {
                        // With the ready page showing, its settings panel is unwound one level: a
                        // nested sub-view is removed first, and only then the panel itself, which
                        // re-enables paging.
                        for (int vi = ((ViewGroup) readyView).getChildCount() - 1; vi >= 0; vi--) {
                            View childAt = ((ViewGroup) readyView).getChildAt(vi);
                            if (childAt != null && childAt.getTag() != null && childAt.getTag().toString().equals("view_setting")) {
                                if (childAt instanceof ViewGroup) {
                                    View childview = getChildView(childAt, "view_starshop");
                                    if (childview != null) sendScreenViewAnalytics(MainActivity.class.getSimpleName());
                                    if (childview == null) childview = getChildView(childAt, "view_interest");
                                    if (childview == null) childview = getChildView(childAt, "view_gender");
                                    if (childview == null) childview = getChildView(childAt, "view_region");
                                    if (childview == null) childview = getChildView(childAt, "view_age");
                                    if (childview == null) childview = getChildView(childAt, "view_language");
                                    if (childview == null) childview = getChildView(childAt, "view_interest_list");
                                    if (childview == null) childview = getChildView(childAt, "view_ticket");
                                    if (childview != null) {
                                        ((ViewGroup) childAt).removeView(childview);
                                        return;
                                    }
                                    ((ViewGroup) readyView).removeViewAt(vi);
                                    mEncounterPager.setPagingEnabled();
                                    return;
                                }
                            } else if (childAt != null && childAt.getTag() != null && (childAt.getTag().equals("view_displayname") || childAt.getTag().equals("view_whatsup"))) {
                                ((ViewGroup) readyView).removeViewAt(vi);
                                return;
                            } else if (childAt != null && childAt.getTag() != null && (childAt.getTag().equals("view_profile") || childAt.getTag().equals("view_starshop") || childAt.getTag().equals("view_age") || childAt.getTag().equals("view_language") || childAt.getTag().equals("view_interest") || childAt.getTag().equals("view_interest_list") || childAt.getTag().equals("view_ticket"))) {
                                if (childAt.getTag().equals("view_starshop")) sendScreenViewAnalytics(MainActivity.class.getSimpleName());
                                ((ViewGroup) readyView).removeViewAt(vi);
                                mEncounterPager.setPagingEnabled();
                                return;
                            }
                        }
                        for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                            View childAt = appViewGroup.getChildAt(vi);
                            if (childAt != null && childAt.getTag() != null && (childAt.getTag().toString().equals("view_starshop") || childAt.getTag().toString().equals("view_interest") || childAt.getTag().toString().equals("view_gender") || childAt.getTag().toString().equals("view_region") || childAt.getTag().toString().equals("view_age") || childAt.getTag().toString().equals("view_language") || childAt.getTag().toString().equals("view_interest_list") || childAt.getTag().toString().equals("view_ticket"))) {
                                if (childAt.getTag().toString().equals("view_starshop"))
                                    sendScreenViewAnalytics(MainActivity.class.getSimpleName());
                                appViewGroup.removeViewAt(vi);
                                return;
                            }
                        }
                    } else if (readyView != null && readyView.getTag() != null && readyView.getTag().toString().equals("view_meeting")) {
                        if (readyView instanceof ViewGroup) {
                            // The meeting page is unwound the same way, with view_chatsetting also
                            // closable and the star shop sending the PhotoChat or VideoChat screen
                            // view.
                            for (int vi = ((ViewGroup) readyView).getChildCount() - 1; vi >= 0; vi--) {
                                View childAt = ((ViewGroup) readyView).getChildAt(vi);
                                if (childAt != null && childAt.getTag() != null && childAt.getTag().toString().equals("view_setting")) {
                                    View childview = getChildView(childAt, "view_starshop");
                                    if (childview != null) {
                                        FrameLayout photochatlayout = (FrameLayout) readyView.findViewById(R.id.connectedphotochatlayout);
                                        if (photochatlayout != null) {
                                            if (photochatlayout.isShown()) sendScreenViewAnalytics("PhotoChat");
                                            else sendScreenViewAnalytics("VideoChat");
                                        }
                                    }
                                    if (childview == null) childview = getChildView(childAt, "view_interest");
                                    if (childview == null) childview = getChildView(childAt, "view_gender");
                                    if (childview == null) childview = getChildView(childAt, "view_region");
                                    if (childview == null) childview = getChildView(childAt, "view_age");
                                    if (childview == null) childview = getChildView(childAt, "view_language");
                                    if (childview == null) childview = getChildView(childAt, "view_interest_list");
                                    if (childview == null) childview = getChildView(childAt, "view_ticket");
                                    if (childview != null) {
                                        ((ViewGroup) childAt).removeView(childview);
                                        return;
                                    }
                                    ((ViewGroup) readyView).removeViewAt(vi);
                                    mEncounterPager.setPagingEnabled();
                                    return;
                                } else if (childAt != null && childAt.getTag() != null && (childAt.getTag().equals("view_starshop") || childAt.getTag().equals("view_interest") || childAt.getTag().equals("view_gender") || childAt.getTag().equals("view_region") || childAt.getTag().equals("view_age") || childAt.getTag().equals("view_language") || childAt.getTag().equals("view_interest_list") || childAt.getTag().equals("view_ticket") || childAt.getTag().equals("view_chatsetting"))) {
                                    if (childAt.getTag().equals("view_starshop")) {
                                        FrameLayout photochatlayout = (FrameLayout) readyView.findViewById(R.id.connectedphotochatlayout);
                                        if (photochatlayout != null) {
                                            if (photochatlayout.isShown()) sendScreenViewAnalytics("PhotoChat");
                                            else sendScreenViewAnalytics("VideoChat");
                                        }
                                    }
                                    ((ViewGroup) readyView).removeViewAt(vi);
                                    mEncounterPager.setPagingEnabled();
                                    return;
                                }
                            }
                        }
                        for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                            View childAt = appViewGroup.getChildAt(vi);
                            if (childAt != null && childAt.getTag() != null && (childAt.getTag().toString().equals("view_starshop") || childAt.getTag().toString().equals("view_interest") || childAt.getTag().toString().equals("view_gender") || childAt.getTag().toString().equals("view_region") || childAt.getTag().toString().equals("view_age") || childAt.getTag().toString().equals("view_language") || childAt.getTag().toString().equals("view_interest_list") || childAt.getTag().toString().equals("view_ticket") || childAt.getTag().toString().equals("view_setting"))) {
                                if (childAt.getTag().toString().equals("view_starshop")) {
                                    FrameLayout photochatlayout = (FrameLayout) readyView.findViewById(R.id.connectedphotochatlayout);
                                    if (photochatlayout != null) {
                                        if (photochatlayout.isShown()) sendScreenViewAnalytics("PhotoChat");
                                        else sendScreenViewAnalytics("VideoChat");
                                    }
                                }
                                appViewGroup.removeViewAt(vi);
                                return;
                            }
                        }
                    }
                }
            } else if (viewIndex == 4) {
                // On tab 4 the star shop on the content root closes first, then the topmost page
                // in the more container.
                for (int vi = appViewGroup.getChildCount() - 1; vi >= 0; vi--) {
                    View childAt = appViewGroup.getChildAt(vi);
                    if (childAt != null && childAt.getTag() != null && (childAt.getTag().toString().equals("view_starshop"))) {
                        if (childAt.getTag().toString().equals("view_starshop"))
                            sendScreenViewAnalytics(MainActivity.class.getSimpleName());
                        appViewGroup.removeViewAt(vi);
                        return;
                    }
                }
                for (int vi = moreContainerLayout.getChildCount() - 1; vi >= 0; vi--) {
                    View contentView = moreContainerLayout.getChildAt(vi);
                    if (contentView != null && contentView.getTag() != null && contentView.getTag().toString() != null && (contentView.getTag().toString().equals("view_setting") || contentView.getTag().toString().equals("view_support") || contentView.getTag().toString().equals("view_starshop") || contentView.getTag().toString().equals("view_interest") || contentView.getTag().toString().equals("view_gender") || contentView.getTag().toString().equals("view_region") || contentView.getTag().toString().equals("view_age") || contentView.getTag().toString().equals("view_language") || contentView.getTag().toString().equals("view_interest_list") || contentView.getTag().toString().equals("view_ticket") || contentView.getTag().toString().equals("view_chatsetting") || contentView.getTag().toString().equals("view_profile") || contentView.getTag().toString().equals("view_directcallnumber") || contentView.getTag().toString().equals("view_displayname") || contentView.getTag().toString().equals("view_whatsup"))) {
                        if (contentView.getTag().toString().equals("view_starshop"))
                            sendScreenViewAnalytics(MainActivity.class.getSimpleName());
                        if (contentView.getTag().toString().equals("view_support")) {
                            try {
                                WebView webView = (WebView) contentView.findViewById(R.id.webview);
                                if (webView != null) {
                                    // The support page first steps back through its web history
                                    // and is only closed at its first page; its WebView is then
                                    // cleared and destroyed before removal.
                                    if (webView.canGoBack()) {
                                        webView.goBack();
                                        return;
                                    }
                                    webView.clearCache(true);
                                    webView.setWebViewClient(null);
                                    // freeMemory is used only below KitKat and clearView only
                                    // below Jelly Bean MR2; newer versions load about:blank
                                    // instead.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) webView.freeMemory();
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) webView.clearView();
                                    else webView.loadUrl("about:blank");
                                    webView.destroy();
                                }
                            } catch (Exception ie) {
                                ie.printStackTrace();
                            }
                        }
                        moreContainerLayout.removeView(contentView);
                        return;
                    }
                }
            }

            // An open detail view is closed before an exit is considered.
            if (MainViewManager.removeDetailView(true)) {
                return;
            }

            // Example: a press at 0 s sets the counter to 1 and shows the toast; another at 1.5 s
            // clears the cached shop, param and interest lists, stops video and finishes 100 ms
            // later. A press at 2.5 s instead starts over, because the counter was reset at 2 s.
            if (backPressCount == 1) {
                CustomLog.d("aloLife", "onBackPressed start");
                CustomLog.d("callStopSendMessage", "onBackPressed start");
                CacheManager.shopListInfo.clear();
                CacheManager.paramListInfo.clear();
                if (CacheManager.interestInfoList != null)
                    CacheManager.interestInfoList.clear();
                CacheManager.loadFriendListTime = 0;
                CustomLog.d("aloLife", "onBackPressed end");
                CustomLog.d("callStopSendMessage", "onBackPressed end");
                if (peerConnectionClient != null) peerConnectionClient.stopVideoSource();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            } else {
                backPressCount++;
                Toast.makeText(this, getString(R.string.exitoncemore), Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        CustomLog.d("callStopSendMessage", "MainActivity finish");
    }

    /**
     * Any key while the sticker popup is showing only dismisses it and returns false, without
     * passing the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The platform calls this just before onPause when the user navigates away, so onPause can
     * tell leaving apart from being covered.
     */
    @Override
    protected void onUserLeaveHint() {
        CustomLog.e("AloRTC", "onUserLeaveHint start");
        CustomLog.e("aloLife", "onUserLeaveHint start");
        CustomLog.d("callStopSendMessage", "onUserLeaveHint");
        isUserLeaveHint = true;
        super.onUserLeaveHint();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        CustomLog.e("aloLife", "onUserInteraction");
    }

    /**
     * Removes the friend from the adapter, shows the empty view when none are left, and deletes
     * the database row.
     */
    public void delFriendUser(String uid) {
        friendArrayAdapter.delUserInfo(uid);
        if (friendArrayAdapter.getAllCount() == 0) {
            LinearLayout emptyfriendview = (LinearLayout) friendLayout.findViewById(R.id.emptyfriendview);
            LinearLayout listfriendview = (LinearLayout) friendLayout.findViewById(R.id.listfriendview);
            emptyfriendview.setVisibility(View.VISIBLE);
            listfriendview.setVisibility(View.GONE);
            friendArrayAdapter.notifyDataSetChanged();
        }
        dbManager.deleteFriendUser(uid);
    }

    /**
     * Refreshes the top of the history list: with no latest tid the first 20 entries are fetched
     * newest first, otherwise 20 entries after that tid in ascending order. Results come back
     * under gethistorylist_top.
     */
    public void addHistoryUserReceiveTargetCall(String uid, String displayname) {
        if (_instance != null) {
            String tid = _instance.historyV2ArrayAdapter.getLatestTid();
            if (tid.length() == 0)
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", "", 20), "gethistorylist_top", 0);
            else
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("asc", tid, 20), "gethistorylist_top", 0);
        }
    }

    /**
     * Same refresh as addHistoryUserReceiveTargetCall, used after placing a targeted call.
     */
    public void addHistoryUserRequestTargetCall(String uid, String displayname) {
        if (_instance != null) {
            String tid = _instance.historyV2ArrayAdapter.getLatestTid();
            if (tid.length() == 0)
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", "", 20), "gethistorylist_top", 0);
            else
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("asc", tid, 20), "gethistorylist_top", 0);
        }
    }

    /**
     * Same refresh again after a discover match, also logging the tid used.
     */
    public void addHistoryUserDiscovered() {
        if (_instance != null) {
            String tid = _instance.historyV2ArrayAdapter.getLatestTid();
            if (tid.length() == 0)
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("desc", "", 20), "gethistorylist_top", 0);
            else
                RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryList("asc", tid, 20), "gethistorylist_top", 0);
            CustomLog.d("historyRefresh", "addHistoryUserDiscovered tid:" + tid);
        }
    }

    /**
     * Ignores an empty tid. The entry is removed from the list before the server delete is sent,
     * and the empty view is shown when nothing is left.
     */
    public void delHistoryUser(String uid, String tid) {
        if (tid == null || tid.length() == 0) return;
        historyV2ArrayAdapter.delHistoryInfo(tid);
        RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getHistoryDelete(tid), "historydelete", 0);
        if (historyV2ArrayAdapter.getAllCount() == 0) {
            LinearLayout emptyhistoryview = (LinearLayout) historyLayout.findViewById(R.id.emptyhistoryview);
            LinearLayout listhistoryview = (LinearLayout) historyLayout.findViewById(R.id.listhistoryview);
            emptyhistoryview.setVisibility(View.VISIBLE);
            listhistoryview.setVisibility(View.GONE);
        }
        historyV2ArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the sticker pager and builds the popup once. Sticker ids run from
     * CacheManager.STICKER_START to STICKER_START + NO_OF_EMOTICONS - 1.
     */
    private void initStickerPopup() {
        if (stickerView == null) return;
        ArrayList<Integer> emoArray = new ArrayList<Integer>();
        for (short i = 0; i < CommonUtil.NO_OF_EMOTICONS; i++) {
            emoArray.add(CacheManager.STICKER_START + i);
        }
        ViewPager MESSAGE_PAGER = (ViewPager) stickerView.findViewById(R.id.sticker_pager);
        if (MESSAGE_PAGER != null) {
            StickerPagerAdapter adapter = new StickerPagerAdapter(this, emoArray, this);
            MESSAGE_PAGER.setAdapter(adapter);
            if (popupWindow == null) {
                try {
                    // The last argument false makes the popup non-focusable, so the text field
                    // keeps focus and the keyboard stays usable.
                    popupWindow = new PopupWindow(stickerView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CustomLog.e("aloemopopup", "MainActivity enablePopUpView keyboardHeight : " + keyboardHeight);
            }
            if (popupWindow != null) {
                // Closing the popup hides the emoticon footer of the current page, and only when
                // that page is a meeting view.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // hide the emoticon footer of the current meeting view
                        int index = mEncounterPager.getCurrentItem();
                        View meetingView = mEncounterPager.getChildAt(index);
                        if (meetingView == null || meetingView.getTag() == null || !meetingView.getTag().toString().equals("view_meeting"))
                            return;
                        LinearLayout emoticonsCoverLayout = (LinearLayout) meetingView.findViewById(R.id.footer_for_emoticons);
                        if (emoticonsCoverLayout != null)
                            emoticonsCoverLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Adds a layout listener that tracks the keyboard from the meeting view's message row; it only
     * measures when tab 3 shows a meeting page whose row is parentView.
     */
    public void checkKeyboardHeight(final View parentView) {
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewIndex == 3) {
                    int index = mEncounterPager.getCurrentItem();
                    View meetingView = mEncounterPager.getChildAt(index);
                    if (meetingView == null || meetingView.getTag() == null || !meetingView.getTag().toString().equals("view_meeting"))
                        return;
                    LinearLayout linearLayout = (LinearLayout) meetingView.findViewById(R.id.say_parant_layout);
                    if (linearLayout == parentView) {
                        Rect r = new Rect();
                        linearLayout.getWindowVisibleDisplayFrame(r);
                        // Height covered at the bottom of the window. Example: root 1920 px,
                        // visible bottom 1100 gives 820, which is above 100, so the keyboard
                        // counts as visible and 820 becomes keyboardHeight.
                        int heightDiff = linearLayout.getRootView().getHeight() - r.bottom;
                        // this is to detect if keyboard is disappeared
                        int addval = previousHeightDiffrence - heightDiff;
                        // When the keyboard then closes, the bottom returns to 1920 and the
                        // difference to 0; the drop 820 - 0 is above 50, so the sticker popup is
                        // dismissed with it.
                        if (addval > 50) {
                            if (popupWindow != null) popupWindow.dismiss();
                        }
                        previousHeightDiffrence = heightDiff;
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            isKeyBoardVisible = true;
                            if (keyboardHeight != heightDiff) changeKeyboardHeight(heightDiff);
                        } else {
                            isKeyBoardVisible = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores heights above 100 px and resizes the emoticon footer and the popup to match; smaller
     * values are ignored. keyboardHeight is stored even when no meeting page is showing.
     */
    public void changeKeyboardHeight(int height) {
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams emo_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            int index = mEncounterPager.getCurrentItem();
            View meetingView = mEncounterPager.getChildAt(index);
            if (meetingView == null || meetingView.getTag() == null || !meetingView.getTag().toString().equals("view_meeting"))
                return;
            LinearLayout emoticonsCoverLayout = (LinearLayout) meetingView.findViewById(R.id.footer_for_emoticons);
            if (emoticonsCoverLayout != null) {
                emoticonsCoverLayout.setLayoutParams(emo_params);
                popupWindow.setHeight(height);
                CustomLog.d("aloemopopup", "MainActivity changeKeyboardHeight emoticonsCoverLayout.setLayoutParams height : " + height);
            }
        }
    }

    /**
     * Shows the chosen sticker in the message preview; val is a drawable resource id. It is kept
     * as the footer's tag, and the image view's tag becomes the sticker key, left unchanged when
     * the key is null.
     */
    @Override
    public void stickerKeyClickedIndex(int val) {
        int index = mEncounterPager.getCurrentItem();
        View meetingView = mEncounterPager.getChildAt(index);
        if (meetingView == null || meetingView.getTag() == null || !meetingView.getTag().toString().equals("view_meeting")) return;
        final RelativeLayout say_preview_msg_layout = (RelativeLayout) meetingView.findViewById(R.id.say_preview_msg_layout);
        final ImageView imageView = (ImageView) meetingView.findViewById(R.id.say_preview_sticker_imageview);
        if (say_preview_msg_layout != null && imageView != null) {
            if (say_preview_msg_layout.getVisibility() != View.VISIBLE) {
                say_preview_msg_layout.setVisibility(View.VISIBLE);
            }
            meetingView.findViewById(R.id.footer_for_emoticons).setTag(val);
            imageView.setBackgroundResource(val);
            String stickerKey = CommonUtil.getStickerKey(val);
            if (stickerKey != null)
                imageView.setTag(stickerKey);
        }
    }

    /**
     * Reverse-geocodes the location into CacheManager.region as "admin area. country", for example
     * "Ontario. Canada". Either part alone is used by itself, and neither gives an empty string.
     */
    public void updateWithNewLocation(Location location, String provider) {
        try {
            Locale locale = this.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            String language = locale.getLanguage();
            // For Korean locales the process default locale is switched to English before the
            // Geocoder is created, so the address names come back in English.
            if (country.equals("KR") || language.equals("ko")) {
                Locale temp = new Locale("en");
                Locale.setDefault(temp);
            }
            Geocoder gc = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            StringBuilder sb = new StringBuilder();
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                sb.append(address.getCountryCode()).append(" ");
                sb.append(address.getCountryName()).append(" ");
                sb.append(address.getAdminArea()).append(" ");
                sb.append(address.getLocality()).append(" ");
                sb.append(address.getThoroughfare()).append(" ");
                sb.append(address.getFeatureName() + " ");
                CacheManager.region = "";
                if (address.getAdminArea() != null && address.getAdminArea().length() > 0) CacheManager.region = address.getAdminArea();
                if (address.getCountryName() != null && address.getCountryName().length() > 0) {
                    if (CacheManager.region.length() > 0) CacheManager.region += ". ";
                    CacheManager.region += address.getCountryName();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recovers after a signaling or peer error. In the background it continues discovery when
     * auto-discover is on, otherwise it stops the call; in the foreground it shows a
     * non-cancelable dialog whose OK does the same. peerErrorReported is reset in both paths so
     * the next error is reported again.
     */
    private void showConnectionErrorDialog(final String errorMessage) {
        if (!activityRunning) {
            if (CacheManager.GetSharedPreference().getAutoDiscover()) {
                MainViewManager.continueDiscover();
            } else {
                CustomLog.e("stopencounter", "stopEncounter call 19  Critical error: " + errorMessage);
                stopEncounter();
            }
            peerErrorReported = false;
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getText(R.string.channel_error_title))
                        .setMessage(errorMessage)
                        .setCancelable(false)
                        .setNeutralButton(R.string.popup_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        peerErrorReported = false;
                                        if (CacheManager.GetSharedPreference().getAutoDiscover()) {
                                            MainViewManager.continueDiscover();
                                        } else {
                                            CustomLog.e("stopencounter", "stopEncounter call 2");
                                            MainActivity.this.stopEncounter();
                                        }
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns adapter child 0 when it is tagged view_ready, else null.
     */
    public View getReadyView() {
        View readyView = _instance.mEncounterAdapter.getChildView(0);
        if (readyView != null && readyView.getTag() != null && readyView.getTag().toString().equals("view_ready"))
            return readyView;
        return null;
    }

    /**
     * Returns the adapter child at position when it exists and is tagged view_meeting, else null.
     */
    public View getMeetingView(int position) {
        if (_instance.mEncounterAdapter.getCount() > position) {
            View meetingView = _instance.mEncounterAdapter.getChildView(position);
            if (meetingView != null && meetingView.getTag() != null && meetingView.getTag().toString().equals("view_meeting"))
                return meetingView;
        }
        return null;
    }

    /**
     * Sends a screen view to the app tracker and flushes queued hits one second later.
     */
    public void sendScreenViewAnalytics(String screenName) {
        Tracker t = ((AloApplication) getApplication()).getTracker(AloApplication.TrackerName.APP_TRACKER);
        if (t != null) {
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
                }
            }, 1000);
        }
    }

    public void sendEventAnalytics(String category, String action, String label) {
        Tracker t = ((AloApplication) getApplication()).getTracker(AloApplication.TrackerName.APP_TRACKER);
        if (t != null) {
            // The event value is the current time in milliseconds.
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(System.currentTimeMillis()).build());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
                }
            }, 1000);
        }
    }

    /**
     * Returns 0 when the socket is already open and nothing new is started, 1 when a new client
     * was created and asked to connect, and -1 when that failed, for example on a malformed URI.
     * Later outcomes arrive through the signaling callbacks on this activity.
     */
    public int connectWebSocket() {
        CustomLog.e("AloWebsocket", "MainActivity connectWebSocket start");
        int isSuccess = 0;
        if (webSocket != null && webSocket.isOpen()) {
            CustomLog.d("AloWebsocket", "MainActivity connectWebSocket connected 1");
        } else {
            WebSocketImpl.DEBUG = CacheManager.ISDEBUG;
            String wserveraddress = "";
            try {
                // An empty configured address falls back to CacheManager.TEMP_WEBSOCKETSERVER.
                wserveraddress = CacheManager.WEBSOCKETSERVER;
                if (wserveraddress == null || wserveraddress.length() == 0)
                    wserveraddress = CacheManager.TEMP_WEBSOCKETSERVER;
                webSocket = new ChildWebSocketClient(new URI(wserveraddress), this);
                if (webSocket != null) {
                    CustomLog.d("AloWebsocket", "MainActivity connectWebSocket connecting");
                    webSocket.requestConnect(false);
                    isSuccess = 1;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isSuccess == 0) {
                CustomLog.d("AloWebsocket", "MainActivity connectWebSocket connect fail");
                isSuccess = -1;
            }
        }
        return isSuccess;
    }

    // -----Implementation of PeerConnectionClient.PeerConnectionEvents.---------
    // Send local peer connection SDP and ICE candidates to remote party.
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        CustomLog.e("sdp", "MainActivity onLocalDescription");
        // The offer side sends its description as an offer, the other side as an answer; the else
        // pairs with the isOffer check, so nothing is sent while webSocket is null.
        if (webSocket != null) if (webSocket.isOffer()) webSocket.sendCallOffer("offer", sdp.description);
        else webSocket.sendCallAnswer("answer", sdp.description);
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        CustomLog.e("AloRTC", "MainActivity onIceCandidate");
        if (webSocket != null && candidate != null)
            webSocket.sendCallCandidate(candidate.sdpMLineIndex, candidate.sdpMid, candidate.sdp);
    }

    /**
     * Marks the call connected once media flows: connect timeouts are removed, the discover
     * spinner is hidden, the renderers are laid out for photo or video mode by the socket's start
     * value, and the loading overlay is hidden.
     */
    @Override
    public void onIceConnected() {
        CustomLog.e("AloRTC", "MainActivity onIceConnected");
        try {
            if (handler != null) {
                handler.removeCallbacks(discoverConnectingTextRunnable);
                handler.removeCallbacks(timeoutCallConnectRunnable);
                handler.removeCallbacks(timeoutDiscoverRunnable);
                final View meetingView = mEncounterPager.getChildAt(0);
                if (meetingView != null && meetingView.getTag() != null && meetingView.getTag().toString().equals("view_meeting")) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout discoverloadinglayout = (RelativeLayout) meetingView.findViewById(R.id.discoverloadinglayout);
                            if (discoverloadinglayout != null) {
                                discoverloadinglayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                CacheManager.callStateInfo.setCallMode(CacheManager.TypeCallMode.CALLMODE_CONNECTED);
                if (audioManager != null) {
                    if (audioManager.isMicrophoneMute()) audioManager.setMicrophoneMute(true);
                    else audioManager.setMicrophoneMute(false);
                }
                iceConnected = true;
                if (webSocket.getStart().toLowerCase().equals("photo")) moveVideoView(false);
                else moveVideoView(true);
                handler.post(hideLoadingRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends or continues after media is lost. Nothing happens while a second call is being accepted
     * or when the socket has no call id; otherwise, 10 ms later, a discover call continues
     * discovery when auto-discover is on and every other case calls stopEncounter.
     */
    @Override
    public void onIceDisconnected() {
        CustomLog.e("AloRTC", "MainActivity onIceDisconnected");
        if ((CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DIRECTCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_FRIENDCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_HISTORYCALL) && CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_DUPLICATION_INCOMMING)
            return;
        if (webSocket != null && webSocket.getCId() != null && webSocket.getCId().length() > 0) {
            webSocket.clearDiscoveredInfo();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CustomLog.d("stopencounter", "stopEncounter call 3");
                    if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL) {
                        if (CacheManager.GetSharedPreference().getAutoDiscover()) {
                            MainViewManager.continueDiscover();
                        } else {
                            stopEncounter();
                        }
                    } else {
                        stopEncounter();
                    }
                }
            }, 10L);
        }
    }

    @Override
    public void onIceClosed() {
        CustomLog.e("AloRTC", "MainActivity onIceClosed");
    }

    /**
     * Only the first error until recovery is reported to analytics and shown; later ones are
     * dropped while peerErrorReported is true.
     */
    @Override
    public void onPeerConnectionError(final String errorMessage) {
        CustomLog.e("alo", "MainActivity onPeerConnectionError: ");
        if (!peerErrorReported) {
            peerErrorReported = true;
            if (_instance != null) {
                _instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "bug_disconnect", "onPeerConnectionError:" + errorMessage);
            }
            showConnectionErrorDialog(errorMessage);
        }
    }

    /**
     * Runs once signaling is logged in and sends the request for the pending call: a direct call
     * sends its code, a friend or history call sends the peer uid, an incoming call is answered
     * with its id when one is stored, and any other call type being set up starts discovery.
     */
    @Override
    public void onChannelOpen() {
        if (_instance == null) return;
        CustomLog.d(TAG, "MainActivity onChannelOpen: WebSocket connected and response Login");
        _instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CacheManager.ISDEBUG)
                    CommonUtil.logAndToast(_instance, "WebSocket connected and response Login");
            }
        });
        if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DIRECTCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_FRIENDCALL || CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_HISTORYCALL) {
            if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING) {
                if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DIRECTCALL) {
                    _instance.webSocket.sendTargetCall("direct", "", CacheManager.callStateInfo.getDirectCode());
                } else if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_FRIENDCALL) {
                    _instance.webSocket.sendTargetCall("friend", CacheManager.callStateInfo.getUId(), "");
                } else if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_HISTORYCALL) {
                    _instance.webSocket.sendTargetCall("history", CacheManager.callStateInfo.getUId(), "");
                }
            } else if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_INCOMMING) {
                if (CacheManager.callStateInfo.getCId() == null || CacheManager.callStateInfo.getCId().length() <= 0) return;
                _instance.webSocket.sendCallAnswer(CacheManager.callStateInfo.getCId());
            }
        } else {
            if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING) {
                if (_instance.webSocket != null) _instance.webSocket.sendDiscoverCall();
            }
        }
    }

    /**
     * A peer was matched. Paging is locked, the peer connection is created with the socket's STUN
     * and TURN info and role, and the meeting page is filled with the peer's details; with the
     * socket already closed or no meeting page, paging is enabled again.
     */
    @Override
    public void onDiscovered() {
        if (_instance == null) return;
        CustomLog.e("AloRTC", "MainActivity onDiscovered start");
        CacheManager.onDiscoveredTimeStamp = System.currentTimeMillis();
        _instance.mEncounterPager.setPagingDisabled();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_instance == null) return;
                if (CacheManager.ISDEBUG)
                    CommonUtil.logAndToast(_instance, "onDiscovered");
                if (CacheManager.mConfigAnimtionTimer != null) {
                    CacheManager.mConfigAnimtionTimer.cancel();
                    CacheManager.mConfigAnimtionTimer = null;
                }
                if (CacheManager.configFadeInAnimation != null) {
                    CacheManager.configFadeInAnimation.reset();
                    CacheManager.configFadeInAnimation.cancel();
                }
                if (CacheManager.configFadeOutAnimation != null) {
                    CacheManager.configFadeOutAnimation.reset();
                    CacheManager.configFadeOutAnimation.cancel();
                }
                if (webSocket == null || !webSocket.isOpen()) {
                    _instance.mEncounterPager.setPagingEnabled();
                    return;
                }
                String sharedInterest = webSocket.getShareInterest();
                if (sharedInterest != null && sharedInterest.length() > 0) {
                    ToastManager.ToastType1(_instance, -1, sharedInterest);
                }
                if (peerConnectionClient != null && webSocket != null) {
                    peerConnectionClient.createPeerConnection(webSocket.getStunInfo(), webSocket.getTurnInfo(), webSocket.isOffer());
                }
                View meetingView = _instance.getMeetingView(0);
                if (meetingView != null) {
                    CustomLog.d("RTCLogic", "MainActivity onDiscovered meetingView logic");
                    final FrameLayout readyLayout = (FrameLayout) meetingView.findViewById(R.id.readylayout);
                    if (readyLayout != null) {
                        Button config = ((Button) readyLayout.findViewById(R.id.config));
                        if (config != null) {
                            config.setVisibility(View.INVISIBLE);
                        }
                        TextView discoverdisplayname = ((TextView) readyLayout.findViewById(R.id.discoverdisplayname));
                        String display_name = _instance.webSocket.getDisplayname();
                        if (display_name != null && display_name.length() > 0) {
                            discoverdisplayname.setText(display_name);
                            discoverdisplayname.setVisibility(View.VISIBLE);
                        } else {
                            discoverdisplayname.setText("");
                            discoverdisplayname.setVisibility(View.GONE);
                        }
                        AutofitTextView findinganewfriend = ((AutofitTextView) readyLayout.findViewById(R.id.findinganewfriend));
                        findinganewfriend.setText(CommonUtil.getString(R.string.discover_connecting));
                        findinganewfriend.setVisibility(View.VISIBLE);
                        // The connecting text runnable starts after 1 s, and the 20 s call-connect
                        // timeout replaces the discover timeout; onIceConnected removes both.
                        _instance.handler.removeCallbacks(_instance.discoverConnectingTextRunnable);
                        _instance.handler.postDelayed(_instance.discoverConnectingTextRunnable, 1000);
                        final ImageButton stopconnect = (ImageButton) readyLayout.findViewById(R.id.stopconnect);
                        stopconnect.setEnabled(false);
                        _instance.handler.removeCallbacks(_instance.timeoutDiscoverRunnable);
                        _instance.handler.removeCallbacks(_instance.timeoutCallConnectRunnable);
                        _instance.handler.postDelayed(_instance.timeoutCallConnectRunnable, 20000L);

                        FrameLayout requestcalllayout = (FrameLayout) meetingView.findViewById(R.id.requestcalllayout);
                        if (requestcalllayout.isShown()) requestcalllayout.setVisibility(View.GONE);

                        FrameLayout penreceivelayout = (FrameLayout) meetingView.findViewById(R.id.penreceivelayout);
                        // The pen drawing layer gets the new session id.
                        if (penreceivelayout.getChildCount() > 0) ((PenDrawingLayout) penreceivelayout.getChildAt(0)).setSessionId(_instance.webSocket.getSessionId());

                        TextView country = (TextView) meetingView.findViewById(R.id.country);
                        if (country != null) country.setText(webSocket.getRegion());

                        TextView userid = (TextView) meetingView.findViewById(R.id.userid);
                        if (userid != null) userid.setText(webSocket.getDisplayname());

                        final ImageView userimage = (ImageView) meetingView.findViewById(R.id.userimage);
                        if (userimage != null) {
                            userimage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (_instance != null) {
                                        MainViewManager.insertCallUserDetail();
                                        _instance.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIRefreshManager.refreshDiscoverUserProfileDetail();
                                            }
                                        });
                                    }
                                }
                            });
                            // The default avatar shows until Glide delivers the peer photo,
                            // decoded into a square target of CacheManager.glideWidth and signed
                            // with the profile time so a changed photo is fetched again.
                            String profile_vaild_date = CacheManager.getProfileDatetime();
                            String picture = String.format(CacheManager.getProtocol("get_profile_main"), _instance.webSocket.getUid());
                            Bitmap s = BitmapFactory.decodeResource(_instance.getResources(), R.drawable.img_default_profile_man);
                            final RoundedAvatarDrawable defaultUserdrawble = new RoundedAvatarDrawable(s);
                            userimage.setImageDrawable(defaultUserdrawble);
                            Glide.with(_instance).load(picture).asBitmap().signature(new StringSignature(profile_vaild_date)).into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideWidth) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation animation) {
                                    setAvatar(resource, animation);
                                }

                                public void setAvatar(final Bitmap avatar, GlideAnimation animation) {
                                    if (_instance != null) _instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                userimage.setImageDrawable(new RoundedAvatarDrawable(avatar));
                                            } catch (OutOfMemoryError e) {
                                                e.printStackTrace();
                                                if (_instance != null) _instance.setCheckMemory();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                }
                            });
                        }

                        Button likepoint = (Button) meetingView.findViewById(R.id.likepoint);
                        if (likepoint != null) {
                            likepoint.setText(String.valueOf(webSocket.getLikePoint()));
                            likepoint.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertManager.like(_instance.webSocket.getUid());
                                }
                            });
                        }

                        Button dislikepoint = (Button) meetingView.findViewById(R.id.dislikepoint);
                        if (dislikepoint != null) {
                            dislikepoint.setText(String.valueOf(webSocket.getDisLikePoint()));
                            dislikepoint.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertManager.disLike(_instance.webSocket.getUid());
                                }
                            });
                        }

                        ImageButton chatreport = (ImageButton) meetingView.findViewById(R.id.chatreport);
                        if (chatreport != null) {
                            chatreport.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertManager.siren(_instance.webSocket.getUid());
                                }
                            });
                        }

                        Button videocoinmenu = (Button) meetingView.findViewById(R.id.videocoinmenu);
                        if (videocoinmenu != null) {
                            videocoinmenu.setText(String.valueOf(CommonUtil.star));
                        }

                        // Only the offering side creates the offer, and only once, while there is
                        // no local description yet.
                        if (webSocket != null && webSocket.isOffer() && !peerConnectionClient.isLocalDescription())
                            peerConnectionClient.createOffer();

                        // The screen stays on during the call until stopEncounter clears the flag.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        CustomLog.d("RTCLogic", "MainActivity onDiscovered meetingView logic end");
                    }
                } else {
                    _instance.mEncounterPager.setPagingEnabled();
                }
            }
        });
    }

    /**
     * Applies the peer's description on the UI thread; the answering side then creates its answer
     * once, while it has no local description.
     */
    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        CustomLog.d(TAG, "MainActivity onRemoteDescription: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null || webSocket == null) {
                    CustomLog.d(TAG, "MainActivity onRemoteDescription: for non-initilized peer connection.");
                    return;
                }
                peerConnectionClient.setRemoteDescription(sdp);
                if (!webSocket.isOffer() && !peerConnectionClient.isLocalDescription())
                    peerConnectionClient.createAnswer();
            }
        });
    }

    /**
     * Remote candidates are added on the UI thread; they are dropped while no peer connection
     * exists.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        CustomLog.d(TAG, "MainActivity onRemoteIceCandidate: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    CustomLog.d(TAG, "MainActivity onRemoteIceCandidate: for non-initilized peer connection.");
                    return;
                }
                peerConnectionClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onChannelClose() {
        CustomLog.e("AloRTC", "MainActivity onChannelClose");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Same single-report rule as onPeerConnectionError, run on the UI thread.
     */
    @Override
    public void onChannelError(final String description) {
        CustomLog.e("AloRTC", "MainActivity onChannelError");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!peerErrorReported) {
                    peerErrorReported = true;
                    if (_instance != null)
                        _instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "bug_disconnect", "onChannelError:" + description);
                    showConnectionErrorDialog(description);
                }
            }
        });
    }

    /**
     * Stores the bitmap that getProfilePhotoBitmap returns.
     */
    public void setProfilePhotoBitmap(Bitmap setPhoto) {
        try {
            profilePhotoBitmap = setPhoto;
        } catch (OutOfMemoryError e) {
            if (_instance != null) _instance.setCheckMemory();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily decodes the profile thumbnail from its stored path. A missing file clears the path
     * and falls back to the gray default, as does an empty path; decode errors return null.
     */
    public Bitmap getProfilePhotoBitmap() {
        try {
            if (profilePhotoBitmap == null) {
                String path = CacheManager.GetSharedPreference().getThumbImagePath();
                if (path != null && path.length() > 0) {
                    File tempFile = new File(path);
                    if (tempFile.exists()) {
                        profilePhotoBitmap = BitmapFactory.decodeFile(tempFile.getPath());
                    } else {
                        CacheManager.GetSharedPreference().setThumbImagePath("");
                        profilePhotoBitmap = BitmapFactory.decodeResource(_instance.getResources(), R.drawable.img_default_profile_man_gray);
                    }
                } else {
                    profilePhotoBitmap = BitmapFactory.decodeResource(_instance.getResources(), R.drawable.img_default_profile_man_gray);
                }
            }
            return profilePhotoBitmap;
        } catch (OutOfMemoryError e) {
            if (_instance != null) _instance.setCheckMemory();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recycles and drops the cached thumbnail, so the next get decodes it again.
     */
    public void clearProfilePhotoBitmap() {
        try {
            if (profilePhotoBitmap != null && !profilePhotoBitmap.isRecycled()) {
                profilePhotoBitmap.recycle();
                profilePhotoBitmap = null;
            }
        } catch (OutOfMemoryError e) {
            if (_instance != null) _instance.setCheckMemory();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProfilePhotoBGBitmap(Bitmap setPhoto) {
        try {
            profilePhotoBGBitmap = setPhoto;
        } catch (OutOfMemoryError e) {
            if (_instance != null) _instance.setCheckMemory();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily decodes the original profile image; unlike the thumbnail there is no default, so it
     * returns null when the path is empty or the file is gone, and a missing file also clears the
     * stored path.
     */
    public Bitmap getProfilePhotoBGBitmap() {
        try {
            if (profilePhotoBGBitmap == null) {
                String path = CacheManager.GetSharedPreference().getOriginImagePath();
                if (path != null && path.length() > 0) {
                    File tempFile = new File(path);
                    if (tempFile.exists()) {
                        profilePhotoBGBitmap = BitmapFactory.decodeFile(tempFile.getPath());
                    } else {
                        CacheManager.GetSharedPreference().setOriginImagePath("");
                    }
                }
            }
            return profilePhotoBGBitmap;
        } catch (OutOfMemoryError e) {
            if (_instance != null) _instance.setCheckMemory();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recycles and drops the cached original image.
     */
    public void clearProfilePhotoBGBitmap() {
        try {
            if (profilePhotoBGBitmap != null && !profilePhotoBGBitmap.isRecycled()) {
                profilePhotoBGBitmap.recycle();
                profilePhotoBGBitmap = null;
            }
        } catch (OutOfMemoryError e) {
            if (_instance != null) _instance.setCheckMemory();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap profilePhotoBitmap;
    private Bitmap profilePhotoBGBitmap;

    /**
     * Set by the first reported peer or channel error and cleared by showConnectionErrorDialog.
     */
    private boolean peerErrorReported;

    //color pen
    @Override
    public void onColorChanged(int color, float hue) {
        // Applies the picked pen color to the color swatch, the drawing layer and the size preview
        // of the meeting page, and stores the hue truncated to an int. Without a meeting page it
        // does nothing.
        try {
            View meetingView = getMeetingView(0);
            if (meetingView == null) return;
            int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            PenColorView pencolorview = (PenColorView) meetingView.findViewById(R.id.pencolorview);
            if (pencolorview != null) pencolorview.setColor(color);
            FrameLayout pensendlayout = (FrameLayout) meetingView.findViewById(R.id.pensendlayout);
            if (pensendlayout != null && pensendlayout.getChildCount() > 0) {
                PenDrawingLayout penDrawingLayout = (PenDrawingLayout) pensendlayout.getChildAt(0);
                if (penDrawingLayout != null) penDrawingLayout.setColor(color);
            }
            LinearLayout penconfiglayout = (LinearLayout) meetingView.findViewById(R.id.penconfiglayout);
            if (penconfiglayout != null) {
                PenSizeTransparentLayout pensizetransparentlayout = (PenSizeTransparentLayout) penconfiglayout.findViewById(R.id.pensizetransparentlayout);
                if (pensizetransparentlayout != null) pensizetransparentlayout.setColor(color);
            }
            CacheManager.GetSharedPreference().setDrawPenHue((int) hue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The effect panel is closed on tab 3 or whenever photo chat is turned on.
     */
    public void onReadyChatModeChanged(boolean isPhotoChat) {
        if (viewIndex == 3 || isPhotoChat) {
            if (videoEffectLayoutManager.isShown()) {
                videoEffectLayoutManager.hide(true);
            }
        }
    }

    /**
     * Toggles the effect panel. On the ready page, a user in photo chat mode is first switched to
     * video mode, since filters act on the camera.
     */
    public void onVideoMenuClick(View view) {
        View readyView = mEncounterAdapter.getChildView(0);
        if (readyView != null && readyView.getTag() != null
                && (readyView.getTag().toString()).equals("view_ready")) {
            if (CacheManager.GetSharedPreference().getIsPhotoChat()) {
                CacheManager.GetSharedPreference().setIsPhotoChat(false);
                UIRefreshManager.changeChatMode(false);
            }
        }

        if (videoEffectLayoutManager.isShown()) {
            videoEffectLayoutManager.hide(true);
        } else {
            videoEffectLayoutManager.show(true);
        }
    }

    /**
     * Applies a filter from a user tap, with analytics.
     */
    private void applyVideoFilter(int type) {
        applyVideoFilter(type, true);
    }

    private void applyVideoFilter(int type, boolean showToast) {
        // Only types 0 to 12 are accepted; a pending background build is cancelled first.
        if (type >= 0 && type <= 12) {
            cancelVideoFilterTask();
            // these filter types are created in the background
            if (type == 11 || type == 5 || type == 8) {
                // Types 11, 5 and 8 are built on a background task, and currentVideoType changes
                // only when that task finishes; any other type applies at once, for example 3
                // makes currentVideoType 3.
                VideoFilterTask task = new VideoFilterTask();
                task.execute(new Integer[]{type});
            } else {
                videoCaptureListener.applyVideo(type);
                currentVideoType = type;
            }
            // Analytics are sent for every type except 0, and only for user taps.
            if (showToast && type != 0) {
                String videoTypeName = AloRtcVideoFilter.getVideoTypeString(type);
                String activityName = MainActivity.class.getSimpleName();
                sendEventAnalytics(activityName, "video_filter", videoTypeName);
                CustomLog.d("alortc", "Applying video fileter: " + videoTypeName);
            }
        }
    }

    /**
     * Reapplies the last filter without analytics; type 0 needs nothing.
     */
    private void restoreVideoFilter() {
        if (currentVideoType != 0) {
            applyVideoFilter(currentVideoType, false);
        }
    }

    /**
     * cancel(true) may interrupt the build; its onCancelled then releases any filter already
     * created.
     */
    private void cancelVideoFilterTask() {
        if (videoFilterTask != null) {
            videoFilterTask.cancel(true);
            videoFilterTask = null;
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Called with the purchases the store reports as owned. Every purchase with state 0 is
        // sent in one POST for server verification, built as
        // "multi=true&credentials&purchase_data=...&data_signature=..." with one data and
        // signature pair per purchase.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            CustomLog.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
            ArrayList<Purchase> purchesForReceiptCheckArray = null;
            // 상품리스트를 얻는다.
            purchesForReceiptCheckArray = (ArrayList<Purchase>) inventory.getAllPurchases();
            // 상품이 있는지 체크
            if (purchesForReceiptCheckArray != null && purchesForReceiptCheckArray.size() > 0) {
                // Pairs are joined with "&"; the two inserts at position 0 then put multi first
                // and the credentials second.
                StringBuffer requestPostData = null;
                for (Purchase purc : purchesForReceiptCheckArray) {
                    if (purc.getPurchaseState() == 0) {
                        if (requestPostData == null) requestPostData = new StringBuffer();
                        else requestPostData.append("&");
                        requestPostData.append("purchase_data=" + CommonUtil.urlEncode(purc.getOriginalJson()));
                        requestPostData.append("&data_signature=" + CommonUtil.urlEncode(purc.getSignature()));
                    }
                }
                if (requestPostData != null && requestPostData.length() > 0) {
                    requestPostData.insert(0, RequestParameterInfo.getAllCredential() + "&");
                    // multi is true when the store returned more than one purchase, counting those
                    // not in state 0.
                    requestPostData.insert(0, "multi=" + (purchesForReceiptCheckArray.size() > 1 ? "true" : "false") + "&");
                    RestApiClient.requestHttpPostStringToJsonObject(CacheManager.getProtocol("verifyDeveloperPayload"), requestPostData.toString(), "verifyDeveloperPayload");
                }
            } else {
                CustomLog.d(TAG, "Query inventory not exist");
            }
            CustomLog.d(TAG, "Query inventory was successful ");
        }
    };

    // 스타 아이템 구매
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called after a purchase flow; only response 0 sends the purchase and signature to the
        // server for verification.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            CustomLog.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            if (result.getResponse() == 0) {
                RestApiClient.requestHttpPostStringToJsonObject(CacheManager.getProtocol("verifyDeveloperPayload"), RequestParameterInfo.getVerifyDeveloperPayload(purchase.getOriginalJson(), purchase.getSignature()), "verifyDeveloperPayload");
            } else if (result.getResponse() == -1005) {

            } else if (result.getResponse() == -1006) {

            } else if (result.getResponse() == -1008) {

            }

            CustomLog.d(TAG, "Purchase successful.");
        }
    };

    public IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Consumption results are only logged.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            CustomLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                CustomLog.d(TAG, "Consumption successful. Provisioning.");
            }

            CustomLog.d(TAG, "End consumption flow.");
        }
    };

    public IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        // Multi-consumption results are only logged.
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            CustomLog.d(TAG, "Consumption multi finished. Purchase");
            if (mHelper == null) return;
            CustomLog.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Builds one of the heavier filters off the UI thread. execute runs onPreExecute on the
     * calling UI thread before returning, so videoFilterTask is set before applyVideoFilter moves
     * on.
     */
    private class VideoFilterTask extends AsyncTask {

        /**
         * Runs on the UI thread after the build: it clears the task field, hides the spinner and,
         * when the result is ready, installs the filter and records its type.
         */
        protected void applyFilterResult(VideoFilterResult result) {
            videoFilterTask = null;
            loadingLayout.setVisibility(View.GONE);
            if (result.isReady()) {
                videoCaptureListener.setVideo(result.filter);
                if (result == null) {
                    currentVideoType = 0;
                } else {
                    currentVideoType = result.filter.getVideoType();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            VideoFilterResult result = createFilter((Integer[]) objects);
            return result;
        }

        @Override
        protected void onCancelled(Object result) {
            releaseFilterResult((VideoFilterResult) result);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyFilterResult((VideoFilterResult) result);
        }

        /**
         * Runs on the background thread; only the first type is used.
         */
        protected VideoFilterResult createFilter(Integer... types) {
            int videoType = types[0];
            AloRtcVideoFilter filter = videoCaptureListener.createVideo(videoType);
            return new VideoFilterResult(videoType, filter);
        }

        @Override
        protected void onPreExecute() {
            videoFilterTask = this;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!loadingLayout.isShown()) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Releases the filter of a cancelled build and hides the spinner; the result is null when
         * the build produced nothing.
         */
        protected void releaseFilterResult(VideoFilterResult result) {
            super.onCancelled(result);
            loadingLayout.setVisibility(View.GONE);
            if (result != null) videoCaptureListener.release(result.filter);
        }

    }

    /**
     * Pairs a requested filter type with the filter that was built for it.
     */
    private static class VideoFilterResult {
        int filterType;
        AloRtcVideoFilter filter;

        public VideoFilterResult(int filterType, AloRtcVideoFilter filter) {
            this.filterType = filterType;
            this.filter = filter;
        }

        /**
         * Type 0 needs no filter object; any other type is ready only when its filter was created.
         */
        public boolean isReady() {
            if (filterType == 0 || filter != null) {
                return true;
            } else {
                return false;
            }
        }

    }

}
