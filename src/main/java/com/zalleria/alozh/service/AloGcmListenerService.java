/*
 * Receives push messages and chooses how to surface each one. It drops messages when no login
 * credential is stored or notifications are set to 0, and it drops those that fail validation. For
 * the rest, it samples three flags once: screen on, main activity running and ringer activity
 * running. A switch on the push type then sends each message to one or more outlets: a broadcast
 * to the running main activity, a launch of the main or ringer activity, a status-bar
 * notification, or a floating overlay window that removes itself later.
 */
package com.zalleria.alozh.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.RingerActivity;
import com.zalleria.alozh.gcm.AloGcmMessage;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CustomLog;

public class AloGcmListenerService extends GcmListenerService {
    /**
     * The registration service also logs under this tag, so both services' output shares one
     * filter.
     */
    public static final String TAG = "alogcm";

    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the service.
     * Overlay window work is posted through it.
     */
    private Handler handler;

    public AloGcmListenerService() {
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CustomLog.i(TAG, "AloGcmListenerService onCreate");
    }

    @Override
    public void onMessageReceived(String s, Bundle bundle) {
        CustomLog.i(TAG, "Got message");

        String loginCredential = CacheManager.GetSharedPreference().getLoginCredential();
        // A null or empty credential, or a notification setting of 0, ends handling before the
        // bundle is parsed.
        if (loginCredential == null || loginCredential.length() == 0 || CacheManager.GetSharedPreference().getNotification() == 0) {
            return;
        }

        AloGcmMessage gcmMessage = AloGcmMessage.create(bundle);
        if (!gcmMessage.validate()) {
            return;
        }

        // The three flags are read once here, so every branch below acts on the same snapshot even
        // if the state changes meanwhile.
        boolean screenon = isScreenOn();
        boolean mainactivityrun = isMainActivityRunning();
        boolean ringeractivityrun = isRingerActivityRunning();

        switch (gcmMessage.push) {
            case "target_call":
                // A "call" request always opens the ringer activity with autoExit false, whatever
                // the screen and activity state. Other requests go to a running main activity.
                // Otherwise they launch it, unless the request is "cancel", which is then dropped.
                if (gcmMessage.request.equals("call")) {
                    // 바로 콜을 처리하는 액티비티를 띄우자!!
                    showAlterGcmNoticeActivity(gcmMessage, screenon, mainactivityrun, false);
                } else if (mainactivityrun) {
                    broadcastGcmToMain(gcmMessage, screenon);
                } else if (!gcmMessage.request.equals("cancel")) {
                    showMainActivity(gcmMessage, screenon);
                }
                break;
            case "announcement":
                // With the screen off, an announcement both notifies and opens the ringer
                // activity. With the screen on and the main activity running, no branch matches
                // and nothing is shown.
                if (!screenon) {
                    // 공지는 알람/ 토스트 다 해줘야 한다.
                    notifyAloGcm(gcmMessage, screenon);
                    showAlterGcmNoticeActivity(gcmMessage, screenon, mainactivityrun, true);

                } else if (!mainactivityrun) {
                    notifyAloGcm(gcmMessage, screenon);
                    if (ringeractivityrun) {
                        showAlterGcmNoticeActivity(gcmMessage, screenon, mainactivityrun, true);

                    } else {
                        postGcmNoticeWindow(gcmMessage, screenon, true);
                    }
                }
                break;
            // Friend and inventory pushes follow the same three-way split as warnings and likes
            // below. With the screen off they notify and open the ringer. With the main activity
            // running they are broadcast to it. Otherwise they notify, then use the ringer if it
            // is running, or else the overlay window.
            case "friend":
            case "inventory":
                if (!screenon) {
                    notifyAloGcm(gcmMessage, screenon);
                    showAlterGcmNoticeActivity(gcmMessage, screenon, mainactivityrun, true);
                } else if (mainactivityrun) {
                    broadcastGcmToMain(gcmMessage, screenon);
                } else {
                    notifyAloGcm(gcmMessage, screenon);
                    if (ringeractivityrun) {
                        showAlterGcmNoticeActivity(gcmMessage, screenon, mainactivityrun, true);
                    } else {
                        postGcmNoticeWindow(gcmMessage, screenon, true);
                    }
                }
                break;
            case "warning":
            case "like":
                if (!screenon) {
                    notifyAloGcm(gcmMessage, screenon);
                    showAlterGcmNoticeActivity(gcmMessage, screenon, mainactivityrun, true);
                } else if (mainactivityrun) {
                    broadcastGcmToMain(gcmMessage, screenon);
                } else {
                    notifyAloGcm(gcmMessage, screenon);
                    if (ringeractivityrun) {
                        showAlterGcmNoticeActivity(gcmMessage, screenon, mainactivityrun, true);
                    } else {
                        postGcmNoticeWindow(gcmMessage, screenon, true);
                    }
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PowerManager.isInteractive exists from API 20 on, so older releases fall back to the
        // deprecated isScreenOn.
        return Build.VERSION.SDK_INT < 20 ? powerManager.isScreenOn() : powerManager.isInteractive();
    }

    private void broadcastGcmToMain(AloGcmMessage gcmMessage, boolean screenon) {
        Intent intent = gcmMessage.getGcmAsIntent();
        // The running main activity must register a receiver for this exact action string to get
        // these pushes.
        intent.setAction("com.zalleria.alozh.gcm.mainactivity.onreceive");
        intent.putExtra("screenon", screenon);
        sendBroadcast(intent);
    }

    public void showMainActivity(AloGcmMessage gcmMessage, boolean screenon) {
        Intent mainActIntent = new Intent(this, MainActivity.class);
        // SINGLE_TOP delivers the message to an existing top instance instead of stacking a second
        // main activity. NEW_TASK is required because the launch comes from a service.
        mainActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainActIntent.putExtra("screenon", screenon);
        gcmMessage.getGcmAsIntent(mainActIntent);
        startActivity(mainActIntent);
    }

    /**
     * autoExit is passed through as an extra. It is false only on the incoming-call path, where
     * the ringer activity is expected to stay open.
     */
    public void showAlterGcmNoticeActivity(AloGcmMessage gcmMessage, boolean screenon, boolean mainactivityrun, boolean autoExit) {
        String msgString = gcmMessage.getPushMessage();
        CustomLog.d(TAG, "AlertGcmNoticeActivity shown msg:" + msgString);

        Intent activityIntent = new Intent(this, RingerActivity.class);
        gcmMessage.getGcmAsIntent(activityIntent);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("message", msgString);
        activityIntent.putExtra("screenon", screenon);
        activityIntent.putExtra("mainrun", mainactivityrun);
        activityIntent.putExtra("autoexit", autoExit);
        startActivity(activityIntent);
    }

    /**
     * The overlay is added through the handler, because onMessageReceived runs on a background
     * thread and WindowManager views need a looper thread.
     */
    public void postGcmNoticeWindow(final AloGcmMessage gcmMessage, final boolean screenon, final boolean remove) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showGcmNoticeWindow(gcmMessage, screenon, remove);
            }
        });
    }

    private void showGcmNoticeWindow(final AloGcmMessage gcmMessage, final boolean screenon, final boolean remove) {
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        final String msgString = gcmMessage.getPushMessage();
        final View windowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_gcm_toast, null);
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is cleared on the first tap, so repeated taps within the window's
                // lifetime launch the main activity only once.
                v.setOnClickListener(null);
                showMainActivity(gcmMessage, screenon);
            }
        });
        CustomLog.d(AloGcmListenerService.TAG, "GcmNoticeWindow msg: " + msgString);
        TextView toastMsg = (TextView) windowView.findViewById(R.id.toast_msg);
        toastMsg.setText(msgString);

        // TYPE_PHONE makes this a system overlay, which needs the overlay permission.
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;

        params.x = 0;
        // With TOP gravity, the window sits 50 pixels below the top edge.
        params.y = 50;
        wm.addView(windowView, params);

        if (remove) {
            // The window is removed after 2000 + 1500 = 3500 ms. When remove is false, nothing
            // here ever takes it down.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wm.removeView(windowView);
                }
            }, 2000 + 1500);
        }
    }

    public void notifyAloGcm(AloGcmMessage gcmMessage, boolean screenon) {
        // With the alarm preference off, no notification is built at all. Callers still go on to
        // show the ringer activity or the overlay.
        if (CacheManager.GetSharedPreference().getAlram()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.putExtra("screenon", screenon);
            gcmMessage.getGcmAsIntent(mainIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the latest message's data.
            PendingIntent pending = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String msgString = gcmMessage.getPushMessage();
            boolean sound = CacheManager.GetSharedPreference().getSound();
            boolean vibration = CacheManager.GetSharedPreference().getVibration();
            // Sound and vibration are OR-ed as bit flags. For example, sound on and vibration off
            // gives DEFAULT_SOUND alone, and both off gives 0, which means a silent notification.
            int defaults = sound ? NotificationCompat.DEFAULT_SOUND : 0;
            defaults |= vibration ? NotificationCompat.DEFAULT_VIBRATE : 0;
            NotificationCompat.Builder gcmNoticeB = new NotificationCompat.Builder(this)
                            .setContentTitle("Alo")
                            .setContentText(msgString)
                            .setTicker(msgString)
                            .setSmallIcon(R.drawable.ic_stat_notify)
                            .setContentIntent(pending)
                            .setDefaults(defaults)
                            .setAutoCancel(true);

            Resources res = this.getResources();
            Bitmap bigIcon = BitmapFactory.decodeResource(res, R.drawable.ic_stat_notify_list);
            if (bigIcon != null) {
                gcmNoticeB.setLargeIcon(bigIcon);
            }
            Notification noti = gcmNoticeB.build();
            CustomLog.d(TAG, "alo gcm notification msg:" + msgString);
            NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id means each new push replaces the previous notification instead of
            // adding another.
            m.notify(356981, noti);
        }
    }

    private boolean isRingerActivityRunning() {
        // An activity counts as running only when its static instance exists and its own
        // activityRunning flag is set.
        return (RingerActivity._instance != null && RingerActivity._instance.activityRunning);
    }

    private boolean isMainActivityRunning() {
        return (MainActivity._instance != null && MainActivity._instance.activityRunning);
    }
}
