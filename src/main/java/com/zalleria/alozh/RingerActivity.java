/*
 * Shows a full-screen alert over the lock screen for an incoming push, chosen by the "push" extra:
 * a call screen, a friend request, a gift notice or a general notification. The push fields can
 * arrive through the launching intent, saved instance state, onNewIntent or an in-app broadcast.
 * They are held in shared fields that the show methods and click handlers read later. Each path
 * checks push, then either forwards the fields to MainActivity through sendMainActivity or makes
 * one of four overlay layouts visible. Receivers are registered in onCreate and unregistered in
 * onDestroy, and several paths finish the activity on a timer.
 */
package com.zalleria.alozh;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.npi.blureffect.Blur;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.receivers.ScreenReceiver;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.util.UUID;

/**
 * Every entry point overwrites the same payload fields, so the most recent intent or broadcast
 * decides what the click handlers forward.
 */
public class RingerActivity extends Activity {
    public static final String TAG = "RingerActivity";

    /**
     * Push payload. message and url may stay null until a forwarding path replaces them with an
     * empty string.
     */
    private String push, type, request, cid, uid, code, displayName, message, url;
    private FrameLayout receiveCallLayout;
    private FrameLayout requestFriendLayout;
    private FrameLayout receiveGiftLayout;
    private FrameLayout receiveNotiLayout;
    /**
     * mainRun selects broadcast or startActivity in sendMainActivity. autoExit makes onResume
     * schedule a finish after 3.5 seconds. screenOn is only passed on to MainActivity.
     */
    private boolean screenOn, mainRun, autoExit;

    /**
     * Tapping the background of the friend, gift or notification overlay dismisses the activity.
     * The call layout is given this listener too but has no case, so taps on it do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.requestfriendlayout:
                case R.id.receivegiftlayout:
                case R.id.receivenotilayout:
                    finish();
                    break;
            }
        }
    };

    /**
     * Static handle read by the click listeners. It is set in onCreate and onResume and cleared
     * on pause.
     */
    public static RingerActivity _instance;

    /**
     * True between onResume and onPause.
     */
    public boolean activityRunning;
    public boolean bPlay;
    public MediaPlayer thePlayer;

    /**
     * Saves every payload field under the same keys onCreate reads back, so a recreated activity
     * rebuilds the same screen without the original intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("push", push);
        outState.putString("type", type);
        outState.putString("request", request);
        outState.putString("cid", cid);
        outState.putString("uid", uid);
        outState.putString("code", code);
        outState.putString("display_name", displayName);
        outState.putString("message", message);
        outState.putString("url", url);
        outState.putBoolean("screenon", screenOn);
        outState.putBoolean("mainrun", mainRun);
        outState.putBoolean("autoexit", autoExit);
    }

    /**
     * Registered in onCreate for screen on, screen off and user-present broadcasts; what it does
     * with them is up to ScreenReceiver.
     */
    private final ScreenReceiver screenReceiver = new ScreenReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomLog.d("alogcm", TAG + " onCreate");

        // Listens for the app's own push broadcast, so a push arriving while this screen is up can
        // change or cancel it.
        IntentFilter intentFilter = new IntentFilter("com.zalleria.alozh.gcm.onreceive");
        if (intentFilter != null && receiver != null) {
            // From Android 13 a receiver registered at runtime must declare whether it is
            // exported. RECEIVER_NOT_EXPORTED keeps other apps from sending this action to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, intentFilter);
            }
        }

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        if (screenFilter != null && screenReceiver != null)
            registerReceiver(screenReceiver, screenFilter);

        // A fresh launch reads the payload from the intent extras. A recreation reads the copy
        // made in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                push = (String) extras.get("push");
                type = (String) extras.get("type");
                request = (String) extras.get("request");
                cid = (String) extras.get("cid");
                uid = (String) extras.get("uid");
                code = (String) extras.get("code");
                displayName = (String) extras.get("display_name");
                message = (String) extras.get("message");
                url = (String) extras.get("url");
                screenOn = extras.getBoolean("screenon");
                mainRun = extras.getBoolean("mainrun");
                // A missing autoexit reads as false, and getBoolean gives false for a missing
                // screenon or mainrun as well.
                autoExit = extras.getBoolean("autoexit", false);

                // An empty or missing push leaves nothing to show.
                if (push == null || push.length() == 0) {
                    finish();
                    return;
                }

                // Only a call that is not a cancel, or one of the five notice kinds, may continue.
                // For example, push "target_call" with request "cancel" finishes at once, and push
                // "chat" finishes as unknown.
                if (push.equals("target_call")) {
                    if (request.equals("cancel")) {
                        finish();
                        return;
                    }
                } else if (!push.equals("friend") &&
                           !push.equals("inventory") &&
                           !push.equals("announcement") &&
                           !push.equals("warning") &&
                           !push.equals("like")) {
                    finish();
                    return;
                }
            }
        } else {
            // Here only an empty push is rejected. An unknown value is caught by the final else of
            // the dispatch below.
            push = savedInstanceState.getString("push");
            type = savedInstanceState.getString("type");
            request = savedInstanceState.getString("request");
            cid = savedInstanceState.getString("cid");
            uid = savedInstanceState.getString("uid");
            code = savedInstanceState.getString("code");
            displayName = savedInstanceState.getString("display_name");
            message = savedInstanceState.getString("message");
            url = savedInstanceState.getString("url");
            screenOn = savedInstanceState.getBoolean("screenon");
            mainRun = savedInstanceState.getBoolean("mainrun");
            autoExit = savedInstanceState.getBoolean("autoexit");

            if (push == null || push.length() == 0) {
                finish();
                return;
            }
        }

        _instance = RingerActivity.this;

        // Lets the window appear over the lock screen and turn the screen on, so the alert is
        // visible on a locked device.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // A new call is handed straight to MainActivity. This activity only sets the layout, wires
        // none of the overlays, and closes one second later.
        if (push.equals("target_call")) {
            if (request.equals("call")) {
                sendMainActivity(RingerActivity.this, push, type, request, cid,
                        uid, code, displayName, screenOn, mainRun);

                setContentView(R.layout.activity_ringer);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 1000
                );

                return;
            }
        }
        setContentView(R.layout.activity_ringer);

        // All four overlays live in activity_ringer, and the show methods toggle which one is
        // visible.
        receiveCallLayout = (FrameLayout)findViewById(R.id.receivecalllayout);
        requestFriendLayout = (FrameLayout)findViewById(R.id.requestfriendlayout);
        receiveGiftLayout = (FrameLayout)findViewById(R.id.receivegiftlayout);
        receiveNotiLayout = (FrameLayout)findViewById(R.id.receivenotilayout);
        receiveCallLayout.setOnClickListener(clickListener);
        requestFriendLayout.setOnClickListener(clickListener);
        receiveGiftLayout.setOnClickListener(clickListener);
        receiveNotiLayout.setOnClickListener(clickListener);

        // Announcement, warning and like share the generic notification overlay. A target_call
        // that reaches this point has a request other than call or cancel.
        if (push.equals("target_call")) {
            showCallScreen();
        } else if (push.equals("friend")) {
            showFriendRequest();
        } else if (push.equals("inventory")) {
            showGiftNotice();
        } else if (push.equals("announcement")) {
            showNotification();
        } else if (push.equals("warning")) {
            showNotification();
        } else if (push.equals("like")) {
            showNotification();
        } else {
            finish();
        }
    }

    /**
     * Reuses this running instance for a new push. Unlike onCreate, it does not finish on an empty
     * or unknown push; it returns early or ignores it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        CustomLog.d("alogcm", TAG + " onNewIntent");

        if (intent == null || !intent.hasExtra("push"))
            return;

        push = intent.getStringExtra("push");
        type = intent.getStringExtra("type");
        request = intent.getStringExtra("request");
        cid = intent.getStringExtra("cid");
        uid = intent.getStringExtra("uid");
        code = intent.getStringExtra("code");
        displayName = intent.getStringExtra("display_name");

        // message and url keep their previous values when the new intent lacks them, so a push
        // without a message still shows the old text.
        if (intent.hasExtra("message")) {
            message = intent.getStringExtra("message");
        }

        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }

        // Defaults differ from onCreate: a missing screenon reads true here but false at launch.
        screenOn = intent.getBooleanExtra("screenon", true);
        mainRun = intent.getBooleanExtra("mainrun", false);
        autoExit = intent.getBooleanExtra("autoexit", false);

        if (push == null || push.length() == 0)
            return;

        // A new call is forwarded and the activity closes after one second. A call with any other
        // request, cancel included, changes nothing here.
        if (push.equals("target_call")) {
            if (request.equals("call")) {
                sendMainActivity(RingerActivity.this, push, type, request, cid, uid, code, displayName, screenOn, mainRun);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 1000
                );
            }
        } else if (push.equals("friend")) {
            showFriendRequest();
        } else if (push.equals("inventory")) {
            showGiftNotice();
        } else if (push.equals("announcement")) {
            showNotification();
        } else if (push.equals("warning")) {
            showNotification();
        } else if (push.equals("like")) {
            showNotification();
        }
        super.onNewIntent(intent);
    }

    /**
     * Forwards the payload to MainActivity. If bMainActivityRunning is true it sends a broadcast;
     * otherwise it starts the activity. The context argument is used only on the start path.
     */
    private void sendMainActivity(Context context, String push, String type, String request, String cid,
                                  String uid, String code, String displayName, boolean screenOn, boolean bMainActivityRunning) {
        if (bMainActivityRunning) {
            CustomLog.d("alogcm", TAG + " sendMainActivity bMainActivityRunning sendBroadcast 1");
            Intent notifyIntent = new Intent("com.zalleria.alozh.gcm.mainactivity.onreceive");
            // push through displayName are dereferenced with toString, so each must be non-null
            // when this runs.
            notifyIntent.putExtra("push", push.toString());
            notifyIntent.putExtra("type", type.toString());
            notifyIntent.putExtra("request", request.toString());
            notifyIntent.putExtra("cid", cid.toString());
            notifyIntent.putExtra("uid", uid.toString());
            notifyIntent.putExtra("code", code.toString());
            notifyIntent.putExtra("display_name", displayName.toString());

            // Replacing null with an empty string also rewrites the field itself, so later reads
            // see the empty string.
            if (message == null) {
                message = "";
            }

            notifyIntent.putExtra("message", message.toString());

            if (url == null) {
                url = "";
            }

            notifyIntent.putExtra("url", url.toString());
            // mainrun is not forwarded; MainActivity receives only screenon among the flags.
            notifyIntent.putExtra("screenon", screenOn);
            sendBroadcast(notifyIntent);
        } else {
            CustomLog.d("alogcm", TAG + " sendMainActivity not main running startActivity 2");
            //Notify 받고 이미 액티비티가 실행되어 있지않다면 실행한다.
            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK allows the start from any context. SINGLE_TOP delivers the intent to an
            // existing MainActivity on top through its onNewIntent instead of stacking another
            // copy.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("push", push.toString());
            i.putExtra("type", type.toString());
            i.putExtra("request", request.toString());
            i.putExtra("cid", cid.toString());
            i.putExtra("uid", uid.toString());
            i.putExtra("code", code.toString());
            i.putExtra("display_name", displayName.toString());

            if (message == null) {
                message = "";
            }

            i.putExtra("message", message.toString());

            if (url == null) {
                url = "";
            }

            i.putExtra("url", url.toString());
            i.putExtra("screenon", screenOn);
            context.startActivity(i);
        }
    }

    /**
     * Shows the incoming-call overlay: the caller's blurred background, the profile picture, the
     * name text, and the accept and decline buttons.
     */
    private void showCallScreen() {
        if (receiveCallLayout != null)
            receiveCallLayout.setVisibility(View.VISIBLE);
        if (requestFriendLayout != null)
            requestFriendLayout.setVisibility(View.GONE);
        if (receiveGiftLayout != null)
            receiveGiftLayout.setVisibility(View.GONE);
        if (receiveNotiLayout != null)
            receiveNotiLayout.setVisibility(View.GONE);

        // One random signature is made per call and shared by both loads below. Glide keys its
        // caches by signature, so each showing fetches the images again instead of reusing cached
        // ones.
        String signature = UUID.randomUUID().toString().replace("-", "");

        final ImageView bgImage = (ImageView)findViewById(R.id.image_bg);
        ImageView profileImage = (ImageView)findViewById(R.id.image);
        // The protocol string is a format template filled with the caller's uid.
        String strURL = String.format(CacheManager.getProtocol("get_profile_back"), uid);
        // Loaded as a bitmap into a SimpleTarget sized glideWidth by glideHeight, so it can be
        // blurred before display rather than going straight into the view.
        Glide.with(RingerActivity.this).load(strURL).asBitmap().signature(new StringSignature(signature))
                .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        applyBlur(resource, glideAnimation);
                    }

                    // The blur runs off the UI thread with radius 12. The result is posted back
                    // through the enclosing activity.
                    public void applyBlur(final Bitmap bitmap, GlideAnimation glideAnimation) {
                        new Thread(new Runnable() {
                            public void run() {
                                final Bitmap blurred = Blur.fastblur(RingerActivity.this, bitmap, 12);
                                RingerActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        bgImage.setImageBitmap(blurred);
                                    }
                                });
                            }
                        }).start();
                    }
                });
        // The profile picture shows the default image while loading and on failure. On failure the
        // listener also paints the background orange. Returning false from both callbacks lets
        // Glide continue its normal handling.
        strURL = String.format(CacheManager.getProtocol("get_profile_main"), uid);
        Glide.with(RingerActivity.this).load(strURL)
                .error(R.drawable.img_noprofile_man2)
                .placeholder(R.drawable.img_noprofile_man2)
                .signature(new StringSignature(signature))
                .listener(new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        bgImage.setImageResource(R.color.orangecolor);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(profileImage);

        TextView callingInfo = (TextView)findViewById(R.id.callinginfo);
        // videocall_notice is a format string that takes the caller's display name.
        callingInfo.setText(String.format(CommonUtil.getString(R.string.videocall_notice), displayName));

        Button btnAccept = (Button)findViewById(R.id.receivecall);
        // Accepting starts MainActivity with the full call payload and closes the ringer. The
        // intent uses _instance as its context, which onResume sets while this screen is in front.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RingerActivity._instance, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("push", push.toString());
                i.putExtra("type", type.toString());
                i.putExtra("request", request.toString());
                i.putExtra("cid", cid.toString());
                i.putExtra("uid", uid.toString());
                i.putExtra("code", code.toString());
                i.putExtra("display_name", displayName.toString());

                if (message == null) {
                    message = "";
                }

                i.putExtra("message", message.toString());

                if (url == null) {
                    url = "";
                }

                i.putExtra("url", url.toString());
                i.putExtra("screenon", screenOn);
                RingerActivity.this.startActivity(i);

                finish();
            }
        });

        Button btnDecline = (Button)findViewById(R.id.rejectcall);
        // Declining calls CacheManager.receiveCallBellStop and closes without sending anything to
        // MainActivity.
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CacheManager.receiveCallBellStop();
                finish();
            }
        });
    }

    /**
     * Shows the friend-request overlay. The gift and notification overlays are hidden only when
     * the friend layout exists.
     */
    private void showFriendRequest() {
        if (receiveCallLayout != null)
            receiveCallLayout.setVisibility(View.GONE);
        if (requestFriendLayout != null) {
            requestFriendLayout.setVisibility(View.VISIBLE);
            if (receiveGiftLayout != null)
                receiveGiftLayout.setVisibility(View.GONE);
            if (receiveNotiLayout != null)
                receiveNotiLayout.setVisibility(View.GONE);
            LinearLayout gcmToast = (LinearLayout)requestFriendLayout.findViewById(R.id.gcm_toast);
            // Tapping the toast opens the app. If MainActivity is running, it receives the
            // payload. If neither MainActivity nor IntroActivity is running, IntroActivity starts
            // with no payload. If only IntroActivity is running, nothing is started.
            gcmToast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // _instance is null after onPause, so a tap arriving after the screen left
                        // the foreground does nothing.
                        if (_instance == null) {
                            return;
                        } else {
                            if (MainActivity._instance == null) {
                                if (IntroActivity._instance == null) {
                                    Intent i = new Intent(RingerActivity._instance, IntroActivity.class);
                                    RingerActivity.this.startActivity(i);
                                }
                            } else {
                                Intent i = new Intent(RingerActivity._instance, MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.putExtra("push", push.toString());
                                i.putExtra("type", type.toString());
                                i.putExtra("request", request.toString());
                                i.putExtra("cid", cid.toString());
                                i.putExtra("uid", uid.toString());
                                i.putExtra("code", code.toString());
                                i.putExtra("display_name", displayName.toString());

                                if (message == null) {
                                    message = "";
                                }

                                i.putExtra("message", message.toString());

                                if (url == null) {
                                    url = "";
                                }

                                i.putExtra("url", url.toString());
                                i.putExtra("screenon", screenOn);
                                RingerActivity.this.startActivity(i);
                            }

                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finish();
                }
            });
            TextView name = (TextView)requestFriendLayout.findViewById(R.id.toast_name);
            name.setText("Alo");
            TextView msg = (TextView)requestFriendLayout.findViewById(R.id.toast_msg);
            // addfriend_noti is a format string that takes the requester's display name.
            msg.setText(String.format(CommonUtil.getString(R.string.addfriend_noti), displayName));
        }
    }

    /**
     * Same flow as the friend request, but on the gift overlay, without a try block, and with a
     * fixed message that uses no payload field.
     */
    private void showGiftNotice() {
        if (receiveCallLayout != null)
            receiveCallLayout.setVisibility(View.GONE);
        if (requestFriendLayout != null)
            requestFriendLayout.setVisibility(View.GONE);
        if (receiveGiftLayout != null) {
            receiveGiftLayout.setVisibility(View.VISIBLE);
            if (receiveNotiLayout != null)
                receiveNotiLayout.setVisibility(View.GONE);
            LinearLayout gcmToast = (LinearLayout)receiveGiftLayout.findViewById(R.id.gcm_toast);
            gcmToast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_instance == null) {
                        return;
                    } else {
                        if (MainActivity._instance == null) {
                            if (IntroActivity._instance == null) {
                                Intent i = new Intent(RingerActivity._instance, IntroActivity.class);
                                RingerActivity.this.startActivity(i);
                            }
                        } else {
                            Intent i = new Intent(RingerActivity._instance, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("push", push.toString());
                            i.putExtra("type", type.toString());
                            i.putExtra("request", request.toString());
                            i.putExtra("cid", cid.toString());
                            i.putExtra("uid", uid.toString());
                            i.putExtra("code", code.toString());
                            i.putExtra("display_name", displayName.toString());

                            if (message == null) {
                                message = "";
                            }

                            i.putExtra("message", message.toString());

                            if (url == null) {
                                url = "";
                            }

                            i.putExtra("url", url.toString());
                            i.putExtra("screenon", screenOn);
                            RingerActivity.this.startActivity(i);
                        }

                        finish();
                    }
                }
            });
            TextView name = (TextView)receiveGiftLayout.findViewById(R.id.toast_name);
            name.setText("Alo");
            TextView msg = (TextView)receiveGiftLayout.findViewById(R.id.toast_msg);
            msg.setText(CommonUtil.getString(R.string.stargift_noti));
        }
    }

    /**
     * Generic overlay for announcement, warning and like pushes; the toast text is the push
     * message.
     */
    private void showNotification() {
        if (receiveCallLayout != null)
            receiveCallLayout.setVisibility(View.GONE);
        if (requestFriendLayout != null)
            requestFriendLayout.setVisibility(View.GONE);
        if (receiveGiftLayout != null)
            receiveGiftLayout.setVisibility(View.GONE);
        if (receiveNotiLayout != null) {
            receiveNotiLayout.setVisibility(View.VISIBLE);
            LinearLayout gcmToast = (LinearLayout)receiveNotiLayout.findViewById(R.id.gcm_toast);
            gcmToast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_instance == null) {
                        return;
                    } else {
                        if (MainActivity._instance == null) {
                            if (IntroActivity._instance == null) {
                                Intent i = new Intent(RingerActivity._instance, IntroActivity.class);
                                RingerActivity.this.startActivity(i);
                            }
                        } else {
                            Intent i = new Intent(RingerActivity._instance, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("push", push.toString());

                            // Unlike the other overlays, every field except push is replaced with
                            // an empty string when null, so a push without call fields such as cid
                            // or uid can still be forwarded.
                            if (type == null) {
                                type = "";
                            }

                            i.putExtra("type", type.toString());

                            if (request == null) {
                                request = "";
                            }

                            i.putExtra("request", request.toString());

                            if (cid == null) {
                                cid = "";
                            }

                            i.putExtra("cid", cid.toString());

                            if (uid == null) {
                                uid = "";
                            }

                            i.putExtra("uid", uid.toString());

                            if (code == null) {
                                code = "";
                            }

                            i.putExtra("code", code.toString());

                            if (displayName == null) {
                                displayName = "";
                            }

                            i.putExtra("display_name", displayName.toString());

                            if (message == null) {
                                message = "";
                            }

                            i.putExtra("message", message.toString());

                            if (url == null) {
                                url = "";
                            }

                            i.putExtra("url", url.toString());
                            i.putExtra("screenon", screenOn);
                            RingerActivity.this.startActivity(i);
                        }

                        finish();
                    }
                }
            });
            TextView name = (TextView)receiveNotiLayout.findViewById(R.id.toast_name);
            name.setText("Alo");
            TextView msg = (TextView)receiveNotiLayout.findViewById(R.id.toast_msg);
            // message can be null when the push carried none; TextView then shows empty text.
            msg.setText(message);
        }
    }

    /**
     * Back only finishes; nothing is sent to MainActivity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Created on the main thread, so the delayed finish runnables run there.
     */
    private Handler handler = new Handler();

    /**
     * Clears the leave flag on each return to the foreground, so only a leave hint during this
     * stay ends the activity in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isUserLeaveHint = false;
        activityRunning = true;
        _instance = RingerActivity.this;

        // With autoexit set, each resume schedules a finish 3.5 seconds later.
        if (autoExit) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 3500);
        }
    }

    /**
     * Set in onUserLeaveHint when the user chooses to leave, for example with the Home key; read
     * in onPause.
     */
    public boolean isUserLeaveHint = false;

    @Override
    protected void onUserLeaveHint() {
        CustomLog.e(TAG, TAG + " onUserLeaveHint start");
        isUserLeaveHint = true;

        super.onUserLeaveHint();
    }

    /**
     * A pause caused by the user leaving closes the ringer. Any other pause only clears _instance,
     * so toast taps are ignored until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        activityRunning = false;
        if (isUserLeaveHint) {
            CustomLog.e(TAG, TAG + " HomeKey clicked!");
            _instance = null;
            finish();
        } else {
            _instance = null;
        }
    }

    /**
     * Updates the payload from an in-app push broadcast while this screen is alive. It acts on a
     * call cancel and on friend and inventory pushes; other kinds only overwrite the fields.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CustomLog.d("alogcm", TAG + " BroadcastReceiver");

            if (intent == null)
                return;

            push = intent.getExtras().getString("push");
            type = intent.getExtras().getString("type");
            request = intent.getExtras().getString("request");
            cid = intent.getExtras().getString("cid");
            uid = intent.getExtras().getString("uid");
            code = intent.getExtras().getString("code");
            displayName = intent.getExtras().getString("display_name");
            // message and url default to an empty string here instead of null.
            message = intent.getExtras().getString("message", "");
            url = intent.getExtras().getString("url", "");
            screenOn= intent.getExtras().getBoolean("screenon");

            // For example, push target_call with request cancel finishes the ringer, while request
            // call changes no screen.
            if (push.equals("target_call")) {
                if (request.equals("cancel")) {
                    finish();
                }
            } else if (push.equals("friend")) {
                showFriendRequest();
            } else if (push.equals("inventory")) {
                showGiftNotice();
            }
        }
    };

    /**
     * Unregisters both receivers. onCreate registers them before any early finish, so both are
     * registered on every path that reaches here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
