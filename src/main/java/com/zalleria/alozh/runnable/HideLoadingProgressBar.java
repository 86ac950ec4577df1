/*
 * Sets up the connected state of the current encounter page once the call has started. It hides
 * the top menu and the ready layout of the pager page tagged "view_meeting". If the socket's start
 * value is "photo" (any letter case), it builds the photo-chat overlay: peer info, buttons,
 * profile images, the video-call switch and the hand hint animation; any other non-empty value
 * prepares the video-chat overlay instead. Both branches first call setupPenPanel, whose open and
 * close handlers later disable and re-enable the same controls run() wires. State is shared
 * through static fields on MainActivity._instance and CacheManager, and through the thumbImage and
 * progressImage fields that run() assigns and the pen handlers read later.
 */
package com.zalleria.alozh.runnable;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.ads.AdView;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.common.ColorPickerView;
import com.zalleria.alozh.common.MySwitch;
import com.zalleria.alozh.common.RoundedAvatarDrawable;
import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;
import com.zalleria.alozh.view.ConnectedBlurPhotochatLayout;
import com.zalleria.alozh.view.ConnectedPhotochatLayout;
import com.zalleria.alozh.view.PenDrawingLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable with two view fields that outlive run(): the pen-panel click handlers and the switch
 * thumb callback keep using them after run() returns.
 */
public final class HideLoadingProgressBar implements Runnable {
    /**
     * Switch-thumb overlay in the photo-chat layout. It is assigned only in run()'s photo branch,
     * and the pen handlers change its alpha only when that photo layout is shown.
     */
    private ImageView thumbImage;
    /**
     * Rotating progress image placed with the same layout params as the thumb. In the thumb
     * callback its alpha is the complement of the thumb's, so the two cross-fade as the switch
     * moves.
     */
    private ImageView progressImage;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * object; building it on a thread without a Looper throws. The thumb callback posts its layout
     * work here.
     */
    private Handler handler = new Handler();

    @Override
    public void run() {
        // One catch covers the whole body. An exception from any view lookup, cast or socket call
        // stops the remaining setup at that point and is only printed.
        try {
            // Nothing below runs until the encounter pager exists; without it run() returns
            // silently.
            if (MainActivity._instance.mEncounterPager != null) {
                CustomLog.e("AloRTC", "HideLoadingProgressBar discover animation hide start");
                // The current item number is used directly as a child index, and the tag check
                // that follows decides whether the child found is a meeting page at all.
                int index = MainActivity._instance.mEncounterPager.getCurrentItem();
                final View view2 = MainActivity._instance.mEncounterPager.getChildAt(index);
                // Only a non-null child whose tag reads "view_meeting" gets the connected setup;
                // any other page falls through to the closing log line.
                if (view2 != null && view2.getTag() != null && view2.getTag().toString().equals("view_meeting")) {
                    // The top menu button is hidden for the whole connected state; neither pen
                    // handler shows it again.
                    final ImageButton topmenubuttonLayout = (ImageButton) view2.findViewById(R.id.topmenu);
                    if (topmenubuttonLayout != null) {
                        topmenubuttonLayout.setVisibility(View.GONE);
                    }

                    // Hides the ready layout and resumes the ad view inside it. The resume call
                    // runs on every run() that finds the ad view.
                    FrameLayout readyLayout = (FrameLayout) view2.findViewById(R.id.readylayout);
                    if (readyLayout != null) {
                        readyLayout.setVisibility(View.GONE);
                        AdView mainAdView = (AdView) readyLayout.findViewById(R.id.mainAd);
                        if (mainAdView != null) mainAdView.resume();
                    }

                    // These two guards return before the connected and video layouts are made
                    // visible at the end, so without an activity or socket those layouts keep
                    // whatever visibility they had.
                    if (MainActivity._instance == null) return;
                    if (MainActivity._instance.webSocket == null) return;
                    // A null or empty start value skips both the photo and the video branch but
                    // still reaches the code that shows the connected and video layouts.
                    if (MainActivity._instance.webSocket.getStart() != null && MainActivity._instance.webSocket.getStart().length() > 0) {
                        // toLowerCase makes the match case-insensitive, so "Photo" and "PHOTO"
                        // also pick photo chat; every other non-empty value picks the video
                        // branch.
                        if (MainActivity._instance.webSocket.getStart().toLowerCase().equals("photo")) {
                            MainActivity._instance.sendScreenViewAnalytics("PhotoChat");

                            // The pen panel is wired before the overlay is filled in. Its handlers
                            // later look up the like, dislike, coin, siren and switch views that
                            // this branch configures.
                            setupPenPanel(view2);

                            // Setting a click listener makes the layout clickable, so taps on
                            // empty parts of the overlay are consumed here and do not reach the
                            // views underneath it.
                            final FrameLayout connectedphotochatLayout = (FrameLayout) view2.findViewById(R.id.connectedphotochatlayout);
                            connectedphotochatLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            connectedphotochatLayout.setVisibility(View.VISIBLE);

                            // The same stored thumbnail-video mode goes to both the sharp and the
                            // blurred photo layouts so they stay in step.
                            ConnectedPhotochatLayout photochatLayout = (ConnectedPhotochatLayout) connectedphotochatLayout.findViewById(R.id.photochatlayout);
                            ConnectedBlurPhotochatLayout photochatblurLayout = (ConnectedBlurPhotochatLayout) connectedphotochatLayout.findViewById(R.id.photochatblurlayout);
                            int thumbnailvideoMode = CacheManager.GetSharedPreference().getThumbnailVideo();
                            photochatLayout.setThumbnailVideoMode(thumbnailvideoMode);
                            photochatblurLayout.setThumbnailVideoMode(thumbnailvideoMode);

                            // The back button is hidden in the connected photo overlay.
                            ImageButton backbuttonLayout = (ImageButton) connectedphotochatLayout.findViewById(R.id.back);
                            backbuttonLayout.setVisibility(View.GONE);

                            final TextView country = (TextView) connectedphotochatLayout.findViewById(R.id.country);
                            final TextView userid = (TextView) connectedphotochatLayout.findViewById(R.id.userid);
                            final TextView whatsup = (TextView) connectedphotochatLayout.findViewById(R.id.whatsup);
                            // Region, display name and status text come from the socket's current
                            // peer fields at setup time and are not refreshed afterwards by this
                            // code.
                            country.setText(MainActivity._instance.webSocket.getRegion());
                            userid.setText(MainActivity._instance.webSocket.getDisplayname());
                            whatsup.setText(MainActivity._instance.webSocket.getWhatsup());

                            // Each setup starts with the enabled like icon and white text. Opening
                            // the pen swaps in the greyed _dis icon and coingray colour, and
                            // closing it restores these values.
                            final Button likepoint = (Button) connectedphotochatLayout.findViewById(R.id.likepoint);
                            likepoint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_main_like, 0, 0, 0);
                            likepoint.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                            // The uid is read from the socket when the button is tapped, not when
                            // it is wired, so the tap acts on whichever peer the socket holds at
                            // that moment.
                            likepoint.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertManager.like(MainActivity._instance.webSocket.getUid());
                                }
                            });
                            // Dislike mirrors the like button: same styling reset and the same
                            // click-time read of the uid.
                            final Button dislikepoint = (Button) connectedphotochatLayout.findViewById(R.id.dislikepoint);
                            dislikepoint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_main_dis, 0, 0, 0);
                            dislikepoint.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                            dislikepoint.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertManager.disLike(MainActivity._instance.webSocket.getUid());
                                }
                            });
                            // The counts are shown as plain integers from the socket, for example
                            // a like point of 12 is shown as "12".
                            likepoint.setText(String.valueOf(MainActivity._instance.webSocket.getLikePoint()));
                            dislikepoint.setText(String.valueOf(MainActivity._instance.webSocket.getDisLikePoint()));

                            // The coin button is optional in this layout and is only set up when
                            // present. It shows CommonUtil.star with the coin icon on the right,
                            // and its click listener has an empty body.
                            Button coinButton = (Button) connectedphotochatLayout.findViewById(R.id.photocoinmenu);
                            if (coinButton != null) {
                                coinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin, 0);
                                coinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                                coinButton.setText(String.valueOf(CommonUtil.star));
                                coinButton.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {

                                    }
                                });
                            }

                            // The siren action reports the uid the socket holds at tap time; the
                            // pen handlers switch this button between enabled and disabled.
                            final ImageButton sirenbuttonLayout = (ImageButton) connectedphotochatLayout.findViewById(R.id.photochatsiren);
                            sirenbuttonLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertManager.siren(MainActivity._instance.webSocket.getUid());
                                }
                            });

                            // The slide hint starts hidden. The delayed task below shows it only
                            // for discover calls, and the pen handlers hide or show it again.
                            final ImageView slideLayout = (ImageView) connectedphotochatLayout.findViewById(R.id.photochatslide);
                            slideLayout.setBackgroundResource(R.drawable.img_slide);
                            slideLayout.setVisibility(View.GONE);

                            // The stop button stays disabled for the first 3000 ms. The delayed
                            // task enables it only if, at that time, the pen colour picker is not
                            // shown and the photo overlay is still shown.
                            final ImageButton stopmeetingbuttonLayout = (ImageButton) connectedphotochatLayout.findViewById(R.id.photochatstopmeeting);
                            stopmeetingbuttonLayout.setEnabled(false);
                            MainActivity._instance.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The task runs on MainActivity's handler after the delay and
                                    // looks views up from the captured page again, because the pen
                                    // panel may have been opened in the meantime.
                                    if (MainActivity._instance != null) {
                                        LinearLayout pencolorpickerlayout = (LinearLayout) view2.findViewById(R.id.pencolorpickerlayout);
                                        if (pencolorpickerlayout != null) {
                                            final ColorPickerView colorPicker = (ColorPickerView) pencolorpickerlayout.findViewById(R.id.color_picker_view);
                                            // If the pen is open when the delay ends, the stop
                                            // button stays disabled here; the pen close path
                                            // enables it later.
                                            if (!colorPicker.isShown() && connectedphotochatLayout.isShown()) {
                                                stopmeetingbuttonLayout.setEnabled(true);
                                                // Only discover calls get the slide hint and paging
                                                // turned back on. Other call types keep the pager's
                                                // current paging state.
                                                if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL) {
                                                    ImageView slideView = (ImageView) view2.findViewById(R.id.photochatslide);
                                                    if (slideView != null) slideView.setVisibility(View.VISIBLE);
                                                    MainActivity._instance.mEncounterPager.setPagingEnabled();
                                                }
                                            }
                                        }
                                    }
                                }
                            }, 3000);

                            // The button disables itself first, so further taps do not fire before
                            // stopEncounter runs. The bye is sent only when a socket exists, but
                            // stopEncounter is called in either case.
                            stopmeetingbuttonLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    stopmeetingbuttonLayout.setEnabled(false);
                                    if (MainActivity._instance.webSocket != null) MainActivity._instance.webSocket.sendCallBye();
                                    CustomLog.e("stopencounter", "stopEncounter call 17");
                                    MainActivity._instance.stopEncounter();
                                }
                            });

                            // Opening text chat hides the preview and message layouts, then
                            // measures the keyboard height against the parent layout before that
                            // layout is made visible.
                            final ImageButton textchatbuttonLayout = (ImageButton) connectedphotochatLayout.findViewById(R.id.photochattextchat);
                            textchatbuttonLayout.setEnabled(true);
                            textchatbuttonLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LinearLayout sayparantlayoutLayout = (LinearLayout) view2.findViewById(R.id.say_parant_layout);
                                    RelativeLayout say_previewmsg_layoutLayout = (RelativeLayout) view2.findViewById(R.id.say_preview_msg_layout);
                                    RelativeLayout say_msg_layoutLayout = (RelativeLayout) view2.findViewById(R.id.say_msg_layout);
                                    if (say_previewmsg_layoutLayout != null) say_previewmsg_layoutLayout.setVisibility(View.GONE);
                                    if (say_msg_layoutLayout != null) say_msg_layoutLayout.setVisibility(View.GONE);
                                    if (sayparantlayoutLayout != null) {
                                        MainActivity._instance.checkKeyboardHeight(sayparantlayoutLayout);
                                        sayparantlayoutLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            // A gift is sent only when the activity, the socket and a non-empty
                            // uid all exist; otherwise the tap has no effect.
                            ImageButton giftButton = (ImageButton) connectedphotochatLayout.findViewById(R.id.photochatgift);
                            giftButton.setEnabled(true);
                            giftButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainActivity._instance != null) {
                                        if (MainActivity._instance.webSocket != null) {
                                            if (MainActivity._instance.webSocket.getUid() != null && MainActivity._instance.webSocket.getUid().length() != 0) {
                                                AlertManager.sendGift(MainActivity._instance.webSocket.getUid());
                                            }
                                        }
                                    }
                                }
                            });

                            // The add-friend button starts enabled and visible. Any stored row for
                            // this uid with friendtype 0 or 1 hides it; other friendtype values,
                            // or no rows at all, leave it shown.
                            ImageButton addButton = (ImageButton) connectedphotochatLayout.findViewById(R.id.photochatadd);
                            addButton.setEnabled(true);
                            Cursor friendcursor = MainActivity._instance.dbManager.getFriendUser(MainActivity._instance.webSocket.getUid());
                            // moveToFirst returns false on an empty cursor, so the do-while body
                            // only runs when at least one row exists; the cursor is closed below
                            // in both cases.
                            if (friendcursor != null && friendcursor.moveToFirst()) {
                                do {
                                    int friendtype = friendcursor.getInt(friendcursor.getColumnIndex("friendtype"));
                                    if (friendtype == 0) {
                                        addButton.setVisibility(View.GONE);
                                    } else if (friendtype == 1) {
                                        addButton.setVisibility(View.GONE);
                                    }
                                }
                                while (friendcursor.moveToNext());
                            }
                            if (friendcursor != null) friendcursor.close();
                            addButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainActivity._instance != null) {
                                        if (MainActivity._instance.webSocket != null)
                                            AlertManager.addFriend(MainActivity._instance.webSocket.getUid());
                                    }
                                }
                            });

                            // The discover background is set first as a static cover under the
                            // images loaded below.
                            ImageView photocover = (ImageView) connectedphotochatLayout.findViewById(R.id.photocover);
                            photocover.setBackgroundResource(R.drawable.bg_discover);

                            final ImageView bgImageView = (ImageView) connectedphotochatLayout.findViewById(R.id.image_bg);
                            final ImageView imageView = (ImageView) connectedphotochatLayout.findViewById(R.id.image);

                            // The profile date string is used as the Glide signature, so a cached
                            // image for the same URL is reused only while this string stays the
                            // same; a new value forces a fresh load.
                            String profiledatetime = CacheManager.getProfileDatetime();
                            // The protocol template is filled with the peer uid through
                            // String.format, so the template is expected to contain one
                            // placeholder for it.
                            String urlPath = String.format(CacheManager.getProtocol("get_profile_back"), MainActivity._instance.webSocket.getUid());
                            // The background image is requested at glideWidth by glideHeight and
                            // arrives as a Bitmap through a plain target, not straight into the
                            // view.
                            Glide
                                    .with(MainActivity._instance)
                                    .load(urlPath)
                                    .asBitmap()
                                    .signature(new StringSignature(profiledatetime))
                                    .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideHeight) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                            showBitmap(resource, glideAnimation);
                                        }

                                        // Posts the view update to the UI thread. If setting the
                                        // bitmap runs out of memory, the activity is told through
                                        // setCheckMemory and the view falls back to the orange
                                        // colour resource; any other exception uses the same
                                        // fallback without that call.
                                        public void showBitmap(final Bitmap bitmap, GlideAnimation animation) {
                                            if (MainActivity._instance != null)
                                                MainActivity._instance.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        try {
                                                            bgImageView.setImageBitmap(bitmap);
                                                        } catch (OutOfMemoryError e) {
                                                            e.printStackTrace();
                                                            if (MainActivity._instance != null)
                                                                MainActivity._instance.setCheckMemory();
                                                            bgImageView.setImageResource(R.color.orangecolor);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            bgImageView.setImageResource(R.color.orangecolor);
                                                        }
                                                    }
                                                });
                                        }
                                    });

                            // The main profile image uses a second template with the same uid and
                            // the same signature as the background.
                            String urlPath2 = String.format(CacheManager.getProtocol("get_profile_main"), MainActivity._instance.webSocket.getUid());

                            try {
                                // A bundled default avatar is decoded and shown as a rounded
                                // drawable before the network load, so the view has an image while
                                // the request runs. Decode errors are printed and leave the view
                                // unchanged.
                                Bitmap sex = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.img_noprofile_man2);
                                imageView.setImageDrawable(new RoundedAvatarDrawable(sex));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This target uses glideWidth for both sides, so the avatar is
                            // requested as a square, and it fades in with the fade_in animation.
                            if (MainActivity._instance != null)
                                Glide
                                        .with(MainActivity._instance)
                                        .load(urlPath2)
                                        .asBitmap()
                                        .animate(R.anim.fade_in)
                                        .signature(new StringSignature(profiledatetime))
                                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth, CacheManager.glideWidth) {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                showBitmap(resource, glideAnimation);
                                            }

                                            // The loaded bitmap replaces the placeholder with a
                                            // new rounded drawable on the UI thread. On
                                            // out-of-memory the placeholder stays and the activity
                                            // is told through setCheckMemory.
                                            public void showBitmap(final Bitmap bitmap, GlideAnimation arg2) {
                                                if (MainActivity._instance != null)
                                                    MainActivity._instance.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                imageView.setImageDrawable(new RoundedAvatarDrawable(bitmap));
                                                            } catch (OutOfMemoryError e) {
                                                                e.printStackTrace();
                                                                if (MainActivity._instance != null)
                                                                    MainActivity._instance.setCheckMemory();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                            }

                                            // On failure only the base behaviour runs, so the
                                            // default avatar set above stays in place.
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                            }
                                        });

                            // The calling-info text is shown now; its text is set by the switch
                            // listener and by the unchecked branch below.
                            final TextView videocallinginfo = (TextView) connectedphotochatLayout.findViewById(R.id.videocallinginfo);
                            videocallinginfo.setVisibility(View.VISIBLE);

                            // These assignments fill the class fields that the thumb callback and
                            // the pen handlers use later.
                            thumbImage = (ImageView) connectedphotochatLayout.findViewById(R.id.thumbimage);
                            thumbImage.setVisibility(View.VISIBLE);
                            progressImage = (ImageView) connectedphotochatLayout.findViewById(R.id.progressimage);
                            progressImage.setVisibility(View.VISIBLE);
                            final ImageView handImage = (ImageView) connectedphotochatLayout.findViewById(R.id.handimage);

                            // The screen width is read from the default display to centre the hand
                            // hint horizontally.
                            DisplayMetrics dm = new DisplayMetrics();
                            MainActivity._instance.getWindowManager().getDefaultDisplay().getMetrics(dm);

                            LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) handImage.getLayoutParams();
                            // The left and right margins are computed separately from a 110 dp
                            // width and a 130 dp width. With a 1080 px wide screen and dp2px(110)
                            // returning 330, leftMargin is (1080 - 330) / 2 = 375.
                            mParam.leftMargin = (int) (((float) dm.widthPixels - CommonUtil.dp2px(110)) / 2);
                            mParam.rightMargin = (int) (((float) dm.widthPixels - CommonUtil.dp2px(130)) / 2);

                            // On tablets the spacers above and below the hand image get weights 7
                            // and 3, which places the hand at 70 percent of the height shared by
                            // the two spacers.
                            if (CommonUtil.isTablet(MainActivity._instance)) {
                                View handimagetopView = connectedphotochatLayout.findViewById(R.id.handimagetop);
                                LinearLayout.LayoutParams topparams = (LinearLayout.LayoutParams) handimagetopView.getLayoutParams();
                                topparams.weight = 7f;
                                handimagetopView.setLayoutParams(topparams);

                                View handimagebottomView = connectedphotochatLayout.findViewById(R.id.handimagebottom);
                                LinearLayout.LayoutParams bottomparams = (LinearLayout.LayoutParams) handimagebottomView.getLayoutParams();
                                bottomparams.weight = 3f;
                                handimagebottomView.setLayoutParams(bottomparams);
                            }
                            handImage.setLayoutParams(mParam);

                            // The shared hand-animation counter is reset before any timer task is
                            // scheduled, so the stop condition counts three runs from this setup.
                            CacheManager.handAnimationCount = 0;
                            handImage.setAlpha(1.0f);
                            MySwitch videocallMySwitch = (MySwitch) connectedphotochatLayout.findViewById(R.id.photochatvideocall);
                            videocallMySwitch.setVisibility(View.VISIBLE);
                            // The previous values start at zero, so a first callback whose alpha
                            // and bounds are all zero counts as unchanged and posts no layout
                            // update.
                            videocallMySwitch.setOnChangeThumb(new MySwitch.OnChangeThumbListener() {
                                int prevparant_alpha;
                                int prevparant_left;
                                int prevparant_top;
                                int prevparant_right;
                                int prevparant_bottom;

                                @Override
                                public void OnChangeThumb(int parant_alpha, int parant_left, int parant_top, int parant_right, int parant_bottom) {
                                    // Layout work is posted only when at least one of the five
                                    // values differs from the last report; repeated identical
                                    // reports are dropped.
                                    if ( prevparant_alpha != parant_alpha || prevparant_left != parant_left || prevparant_top != parant_top ||
                                            prevparant_right != parant_right || prevparant_bottom != parant_bottom ) {
                                        prevparant_alpha = parant_alpha;
                                        prevparant_left = parant_left;
                                        prevparant_top = parant_top;
                                        prevparant_right = parant_right;
                                        prevparant_bottom = parant_bottom;
                                        // The work is posted to this object's handler instead of
                                        // being applied inline, so the layout params change on
                                        // that handler's thread.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                int thumb_width2 = CommonUtil.dp2px(40);
                                                // The 40 dp thumb is centred inside the reported
                                                // bounds. For left 100, right 300 and a 120 px
                                                // thumb, margin_left is (200 - 120) / 2 = 40, giving
                                                // leftMargin 140; the top margin is worked out the
                                                // same way.
                                                int margin_left = (int) (((float) (parant_right - parant_left) - thumb_width2) / 2);
                                                int margin_top = (int) (((float) (parant_bottom - parant_top) - thumb_width2) / 2);
                                                FrameLayout.LayoutParams mParam = (FrameLayout.LayoutParams) thumbImage.getLayoutParams();
                                                mParam.leftMargin = parant_left + margin_left;
                                                mParam.topMargin = parant_top + margin_top;
                                                thumbImage.setLayoutParams(mParam);
                                                // Both images share the same params object, so they
                                                // always sit at the same position.
                                                progressImage.setLayoutParams(mParam);
                                                // Alpha is treated as 0 to 255 and split between the
                                                // two images. At 255 the thumb is fully transparent
                                                // and the progress image fully opaque; at 0 it is
                                                // the reverse.
                                                thumbImage.setAlpha(1.0f - (float) parant_alpha / 255);
                                                progressImage.setAlpha((float) parant_alpha / 255);
                                            }
                                        });
                                    }
                                }
                            });
                            // Checked means video is off: the "off" message is sent only if a
                            // video request is currently marked as sent. Unchecked sends "on" and
                            // shows "Calling..." only if no request is marked yet, so repeated
                            // events with the same state send nothing.
                            videocallMySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

                                    if (MainActivity._instance != null) {
                                        if (isChecked) {
                                            if (MainActivity._instance.webSocket.isSendVideoCall()) {
                                                MainActivity._instance.webSocket.sendPeerVideo("off");
                                                MainActivity._instance.webSocket.setSendVideoCall(false);
                                                videocallinginfo.setText("");
                                            }
                                        } else {
                                            if (!MainActivity._instance.webSocket.isSendVideoCall()) {
                                                MainActivity._instance.webSocket.sendPeerVideo("on");
                                                MainActivity._instance.webSocket.setSendVideoCall(true);
                                                videocallinginfo.setText("Calling...");
                                            }
                                        }
                                    }

                                }
                            });

                            // The stored photo-chat preference decides the starting switch state.
                            // If it is set, the switch starts checked and the hand hint animation
                            // runs; if not, the switch starts unchecked and a video request goes
                            // out at once.
                            boolean isphotochat = CacheManager.GetSharedPreference().getIsPhotoChat();
                            if (isphotochat) {
                                // The timer is static in CacheManager. An existing instance is
                                // reused, and a new one is created only when the field is null.
                                if (CacheManager.mHandAnimtionTimer == null)
                                    CacheManager.mHandAnimtionTimer = new Timer();

                                // The change listener is already registered, so any callback this
                                // call triggers goes through the send logic above.
                                videocallMySwitch.setChecked(true);

                                // The task runs on the Timer's background thread. It builds a new
                                // translate animation on each tick, stores it in the shared
                                // CacheManager field, and starts it on the UI thread.
                                TimerTask hand_animation_task = new TimerTask() {
                                    public void run() {
                                        try {
                                            // If the activity reference is gone, CommonUtil.mApps
                                            // is used as the context for loading the animation.
                                            CacheManager.handAnimation = AnimationUtils.loadAnimation(
                                                    MainActivity._instance == null ? CommonUtil.mApps : MainActivity._instance,
                                                    R.anim.hand_translate_right);
                                            CacheManager.handAnimation.setInterpolator(new LinearInterpolator());
                                            CacheManager.handAnimation.setAnimationListener(new AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation arg0) {
                                                    // Each slide starts fully opaque, because the hide
                                                    // animation of the previous pass left the hand at
                                                    // alpha 0.
                                                    if (handImage != null) handImage.setAlpha(1.0f);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation arg0) {
                                                    // When a slide ends, a separate alpha animation
                                                    // fades the hand out, and its end listener sets
                                                    // alpha to 0 so the hand stays invisible between
                                                    // ticks.
                                                    Animation animation_hide = AnimationUtils.loadAnimation(
                                                            MainActivity._instance == null ? CommonUtil.mApps : MainActivity._instance,
                                                            R.anim.hand_hide_alpha);
                                                    animation_hide.setAnimationListener(new AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation arg0) {
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation arg0) {
                                                            if (handImage != null) handImage.setAlpha(0.0f);
                                                        }
                                                    });

                                                    if (handImage != null) handImage.startAnimation(animation_hide);

                                                    // The count rises once per finished slide. After the
                                                    // third slide, the hand is hidden, the timer is
                                                    // cancelled and cleared, the shared animation is
                                                    // reset and cancelled, and the count returns to 0.
                                                    CacheManager.handAnimationCount++;
                                                    if (CacheManager.handAnimationCount == 3) {
                                                        if (handImage != null) handImage.setAlpha(0.0f);
                                                        if (CacheManager.mHandAnimtionTimer != null) {
                                                            CacheManager.mHandAnimtionTimer.cancel();
                                                            CacheManager.mHandAnimtionTimer = null;
                                                        }

                                                        if (CacheManager.handAnimation != null) {
                                                            CacheManager.handAnimation.reset();
                                                            CacheManager.handAnimation.cancel();
                                                        }
                                                        CacheManager.handAnimationCount = 0;
                                                    }

                                                }
                                            });

                                            if (MainActivity._instance != null)
                                                MainActivity._instance.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        handImage.startAnimation(CacheManager.handAnimation);
                                                    }
                                                });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // The first slide starts after 1000 ms and the next ones follow at
                                // a 2000 ms period. This schedule overload is fixed-delay, so the
                                // ticks fall roughly at 1, 3 and 5 seconds before the third slide
                                // stops the timer.
                                CacheManager.mHandAnimtionTimer.schedule(hand_animation_task, 1000L, 2000L);
                            } else {
                                // Without the photo-chat preference, the hand and thumb are
                                // hidden, the progress image is fully shown, and an "on" video
                                // request is sent directly and marked as sent.
                                videocallMySwitch.setChecked(false);
                                handImage.setAlpha(0.0f);
                                thumbImage.setAlpha(0.0f);
                                progressImage.setAlpha(1.0f);
                                MainActivity._instance.webSocket.sendPeerVideo("on");
                                MainActivity._instance.webSocket.setSendVideoCall(true);
                                videocallinginfo.setText("Calling...");
                            }

                            // The progress image spins with the loading_rotate animation in both
                            // switch states; only its alpha decides whether it can be seen.
                            Animation progresImage_animation = AnimationUtils.loadAnimation(MainActivity._instance == null ? CommonUtil.mApps : MainActivity._instance, R.anim.loading_rotate);
                            progresImage_animation.setInterpolator(new LinearInterpolator());
                            progressImage.startAnimation(progresImage_animation);

                        } else {
                            // The video branch does no overlay building. It sets up the pen panel,
                            // a greeting, the coin button, a disabled stop button and a hidden
                            // slide hint.
                            MainActivity._instance.sendScreenViewAnalytics("VideoChat");

                            setupPenPanel(view2);

                            TextView greetingText = (TextView) view2.findViewById(R.id.tooltiptext);
                            // The greeting text is chosen by CacheManager from the peer's locale
                            // and gender reported by the socket.
                            CacheManager.setGreeting(greetingText, MainActivity._instance.webSocket.getLocale(), MainActivity._instance.webSocket.getGender());

                            Button coinButton = (Button) view2.findViewById(R.id.videocoinmenu);
                            coinButton.setVisibility(View.VISIBLE);

                            ImageButton stopimagebutton = (ImageButton) view2.findViewById(R.id.stopmeeting);
                            // The stop button starts disabled here; the pen close path's video
                            // restore is the code in this class that enables it.
                            stopimagebutton.setEnabled(false);
                            final ImageView slide_image = (ImageView) view2.findViewById(R.id.slide);
                            slide_image.setVisibility(View.GONE);
                            // The pending hide task is removed before it is posted again, so only
                            // one copy is queued and it fires 3000 ms after the latest run.
                            MainActivity._instance.handler.removeCallbacks(MainActivity._instance.hideWelcomeMsgLayoutRunnable);
                            MainActivity._instance.handler.postDelayed(MainActivity._instance.hideWelcomeMsgLayoutRunnable, 3000);
                        }
                    }

                    // These two layouts are shown for both chat types, and also when the start
                    // value is empty, as long as the socket exists.
                    FrameLayout connectLayout = (FrameLayout) view2.findViewById(R.id.connectedlayout);
                    if (connectLayout != null) {
                        connectLayout.setVisibility(View.VISIBLE);
                    }

                    LinearLayout videolayout = (LinearLayout) view2.findViewById(R.id.videolayout);
                    if (videolayout != null) videolayout.setVisibility(View.VISIBLE);

                }
                // This log line is written whenever the pager exists, whether or not a meeting
                // page was found.
                CustomLog.d("AloRTC", "HideLoadingProgressBar discover animation hide 1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the drawing panel on the given page and caches no views outside its listeners. The
     * panel is shown with the stored pen size, transparency level and hue. The pen button toggles
     * drawing on and off. The remove button shares the close path with it, and undo, long-press
     * clear and config act on the one sending canvas. Each handler rebuilds the photo or video
     * controls from views it finds again under rootView.
     */
    private void setupPenPanel(final View rootView) {
        try {
            final LinearLayout pencolorpickerlayout = (LinearLayout) rootView.findViewById(R.id.pencolorpickerlayout);
            // Without the picker layout, nothing in the panel is wired.
            if (pencolorpickerlayout != null ) {
                pencolorpickerlayout.setVisibility(View.VISIBLE);

                final LinearLayout penconfiglayout = (LinearLayout) rootView.findViewById(R.id.penconfiglayout);
                final TextView penconfigsize = (TextView) penconfiglayout.findViewById(R.id.penconfigsize);
                final TextView penconfigtransparent = (TextView) penconfiglayout.findViewById(R.id.penconfigtransparent);
                penconfigsize.setText(String.valueOf(CacheManager.GetSharedPreference().getDrawPenSize()));
                // maps the stored pen alpha to a transparency level from 1 to 10
                float pen_alpha = (CacheManager.GetSharedPreference().getDrawPenAlpha() - 30.0F) / 22.5F;
                // The cast truncates toward zero before adding one. A stored alpha of 120 gives 90
                // / 22.5 = 4, so level 5; 255 gives 10, so 11, clamped to 10; 10 gives -0.89,
                // truncated to 0, so level 1.
                int pen_alpha_level = ( (int) pen_alpha )+1;
                if ( pen_alpha_level < 1 ) pen_alpha_level = 1;
                if ( pen_alpha_level > 10 ) pen_alpha_level = 10;
                penconfigtransparent.setText(String.valueOf(pen_alpha_level));

                // The sending canvas is a single PenDrawingLayout at child index 0. The open path
                // removes any existing child before adding one, so these handlers keep at most one
                // child there.
                final FrameLayout pensendlayout = (FrameLayout) rootView.findViewById(R.id.pensendlayout);

                final ColorPickerView colorPicker = (ColorPickerView) pencolorpickerlayout.findViewById(R.id.color_picker_view);
                // The activity itself receives colour changes from the picker. The stored hue sets
                // the picker's starting position.
                colorPicker.setOnColorChangedListener(MainActivity._instance);
                colorPicker.setDefaultHue(CacheManager.GetSharedPreference().getDrawPenHue());

                final Button undobutton = (Button) pencolorpickerlayout.findViewById(R.id.penundobtn);
                // Undo acts only while the shared undo count is above zero. It decrements the
                // count, undoes the last local stroke and sends an "undo" command to the peer. A
                // count at or below zero is reset to 0.
                undobutton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CacheManager.undoCount > 0) {
                            --CacheManager.undoCount;
                            // The count is decremented before the child check, so an undo with no
                            // canvas present still uses up one count.
                            if ( pensendlayout.getChildCount() > 0 ) {
                                PenDrawingLayout penLayout = (PenDrawingLayout) pensendlayout.getChildAt(0);
                                if (penLayout != null) {
                                    penLayout.localUndo();
                                    try {
                                        JSONObject jObject = new JSONObject();
                                        jObject.put("cmd", "undo");
                                        MainActivity._instance.webSocket.sendPenPeerMessage(jObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            CacheManager.undoCount = 0;
                        }
                    }
                });
                // Long press clears the local canvas, resets the undo count and sends "clear".
                // ViewGroup.getChildAt returns null for an empty layout, so the null check covers
                // a missing canvas.
                undobutton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CacheManager.undoCount = 0;
                        PenDrawingLayout penLayout = (PenDrawingLayout) pensendlayout.getChildAt(0);
                        if (penLayout != null) {
                            penLayout.localClear();
                            try {
                                JSONObject jObject = new JSONObject();
                                jObject.put("cmd", "clear");
                                MainActivity._instance.webSocket.sendPenPeerMessage(jObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false leaves the long press unconsumed, so the click handler
                        // may also run when the press is released. With the count already 0, that
                        // click only keeps the count at 0.
                        return false;
                    }
                });

                // The receiving canvas layout is shown at setup and is never hidden by these
                // handlers. Closing the pen only clears its first child's remote drawing.
                final FrameLayout penreceivelayout = (FrameLayout) rootView.findViewById(R.id.penreceivelayout);
                penreceivelayout.setVisibility(View.VISIBLE);

                final ImageButton penconfig = (ImageButton) pencolorpickerlayout.findViewById(R.id.penconfigbtn);
                penconfig.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The config layout is looked up again on each tap and only made visible
                        // here; nothing in this class hides it.
                        LinearLayout penconfiglayout = (LinearLayout) rootView.findViewById(R.id.penconfiglayout);
                        penconfiglayout.setVisibility(View.VISIBLE);
                    }
                });

                final ImageButton penremovebutton = (ImageButton) pencolorpickerlayout.findViewById(R.id.penremovebtn);
                penremovebutton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remove does the same close as the pen button: send "clear" to the peer
                        // if a socket exists, hide the pen tools, clear the remote drawing, drop
                        // the sending canvas, then restore the controls for whichever overlay is
                        // shown.
                        try {
                            CacheManager.undoCount = 0;
                            if (MainActivity._instance.webSocket != null) {
                                try {
                                    JSONObject jObject = new JSONObject();
                                    jObject.put("cmd", "clear");
                                    MainActivity._instance.webSocket.sendPenPeerMessage(jObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            colorPicker.setVisibility(View.GONE);
                            undobutton.setVisibility(View.GONE);
                            penremovebutton.setVisibility(View.GONE);
                            penconfig.setVisibility(View.GONE);

                            pensendlayout.setVisibility(View.GONE);
                            // Only the first child of the receiving layout is treated as the
                            // remote canvas and cleared; the local sending canvas is removed
                            // outright.
                            if ( penreceivelayout.getChildCount() > 0 ) {
                                PenDrawingLayout penlayout1 = (PenDrawingLayout) penreceivelayout.getChildAt(0);
                                penlayout1.remoteClear();
                            }
                            if ( pensendlayout.getChildCount() > 0 ) {
                                pensendlayout.removeAllViews();
                            }

                            FrameLayout connectedphotochatlayout = (FrameLayout) rootView.findViewById(R.id.connectedphotochatlayout);
                            // isShown is true only when the layout and all its ancestors are
                            // visible, so a hidden parent sends this path to the video-chat
                            // restore instead.
                            if ( connectedphotochatlayout.isShown() ) {
                                Button likepoint = (Button) connectedphotochatlayout.findViewById(R.id.likepoint);
                                likepoint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_main_like, 0, 0, 0);
                                likepoint.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                                Button dislikepoint = (Button) connectedphotochatlayout.findViewById(R.id.dislikepoint);
                                dislikepoint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_main_dis, 0, 0, 0);
                                dislikepoint.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));

                                MySwitch videocallMySwitch = (MySwitch) connectedphotochatlayout.findViewById(R.id.photochatvideocall);
                                videocallMySwitch.setVisibility(View.VISIBLE);
                                // The thumb and progress alphas are restored as a pair from the
                                // switch state: checked shows the thumb, unchecked shows the
                                // spinner.
                                if ( videocallMySwitch.isChecked() ) {
                                    thumbImage.setAlpha(1.0f);
                                    progressImage.setAlpha(0.0f);
                                } else {
                                    thumbImage.setAlpha(0.0f);
                                    progressImage.setAlpha(1.0f);
                                }
                                TextView videocallinginfo = (TextView) connectedphotochatlayout.findViewById(R.id.videocallinginfo);
                                videocallinginfo.setVisibility(View.VISIBLE);

                                ImageButton sirenbuttonLayout = (ImageButton) connectedphotochatlayout.findViewById(R.id.photochatsiren);
                                sirenbuttonLayout.setEnabled(true);
                                // The variable is reused to also enable the video-chat siren,
                                // found under the page root.
                                sirenbuttonLayout = (ImageButton) rootView.findViewById(R.id.videochatsiren);
                                sirenbuttonLayout.setEnabled(true);

                                Button coinButton = (Button) rootView.findViewById(R.id.photocoinmenu);
                                coinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin, 0);
                                coinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                                coinButton.setVisibility(View.VISIBLE);

                                ImageView slideLayout = (ImageView) rootView.findViewById(R.id.photochatslide);
                                slideLayout.setVisibility(View.VISIBLE);
                                // These ImageView casts are enough to toggle the enabled state,
                                // even for views that are buttons in run().
                                ImageView textchatbuttonLayout = (ImageView) rootView.findViewById(R.id.photochattextchat);
                                textchatbuttonLayout.setEnabled(true);
                                ImageView giftbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatgift);
                                giftbuttonLayout.setEnabled(true);
                                ImageView addfriendbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatadd);
                                addfriendbuttonLayout.setEnabled(true);
                                ImageView stoppingbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatstopmeeting);
                                stoppingbuttonLayout.setEnabled(true);
                            } else {
                                final ImageView slide_image = (ImageView) rootView.findViewById(R.id.slide);
                                slide_image.setVisibility(View.VISIBLE);
                                ImageButton changecamerabutton = (ImageButton) rootView.findViewById(R.id.changecamera);
                                changecamerabutton.setEnabled(true);

                                Button coinButton = (Button) rootView.findViewById(R.id.videocoinmenu);
                                coinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin, 0);
                                coinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                                coinButton.setVisibility(View.VISIBLE);

                                FrameLayout connectedlayoutLayout = (FrameLayout) rootView.findViewById(R.id.connectedlayout);

                                // Maps the stream volume to an icon. 0 is off, 1 is v01, 2 and 3
                                // are v02, 4, 5 and any other value are v03. For example, volume 3
                                // shows btn_chat_spk_v02.
                                int index = MainActivity._instance.audioManager.getStreamVolume();
                                ImageButton ibtn = (ImageButton) connectedlayoutLayout.findViewById(R.id.volumesetting);
                                if (ibtn != null) {
                                    switch (index) {
                                        case 0:
                                            ibtn.setBackgroundResource(R.drawable.btn_chat_spk_off);
                                            break;
                                        case 1:
                                            ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v01);
                                            break;
                                        case 2:
                                        case 3:
                                            ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v02);
                                            break;
                                        case 4:
                                        case 5:
                                            ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                            break;
                                        default:
                                            ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                            break;
                                    }
                                    ibtn.setEnabled(true);
                                }

                                // The photo siren is looked up under the photo layout on this path
                                // as well, so both sirens end up enabled whichever overlay is
                                // shown.
                                ImageButton sirenbuttonLayout = (ImageButton) connectedphotochatlayout.findViewById(R.id.photochatsiren);
                                sirenbuttonLayout.setEnabled(true);
                                sirenbuttonLayout = (ImageButton) rootView.findViewById(R.id.videochatsiren);
                                sirenbuttonLayout.setEnabled(true);

                                ImageButton stopimagebutton = (ImageButton) connectedlayoutLayout.findViewById(R.id.stopmeeting);
                                stopimagebutton.setEnabled(true);
                                ImageButton screenshotbuttonLayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.screenshot);
                                screenshotbuttonLayout.setEnabled(true);
                                ImageButton voicesettinglayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.voicesetting);
                                voicesettinglayout.setEnabled(true);
                                ImageButton videotextchatbuttonLayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.textchat);
                                videotextchatbuttonLayout.setEnabled(true);
                            }

                            // Pager swiping is turned back on after the pen closes, for discover
                            // calls only. Opening the pen turns it off.
                            if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL)
                                MainActivity._instance.mEncounterPager.setPagingEnabled();
                        } catch (Exception e) {
                            // A failure anywhere in the remove handler is printed, and every step
                            // after it is skipped.
                            e.printStackTrace();
                        }
                    }
                });

                final Button penbutton = (Button) pencolorpickerlayout.findViewById(R.id.penbtn);
                // The toggle is driven by the colour picker's visibility. If it is shown, the pen
                // closes the same way as remove and re-enables paging for discover calls;
                // otherwise the pen opens, disables the call controls and turns off pager swiping.
                penbutton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity._instance != null) {
                            if ( colorPicker.isShown() ) {
                                // The close path sends "clear" only when a socket exists, and a
                                // JSONException while building the message does not stop the
                                // close.
                                if (MainActivity._instance.webSocket != null) {
                                    try {
                                        JSONObject jObject = new JSONObject();
                                        jObject.put("cmd", "clear");
                                        MainActivity._instance.webSocket.sendPenPeerMessage(jObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Hiding the picker here is what flips the toggle: the next tap
                                // sees it hidden and takes the open path.
                                colorPicker.setVisibility(View.GONE);
                                undobutton.setVisibility(View.GONE);
                                penremovebutton.setVisibility(View.GONE);
                                penconfig.setVisibility(View.GONE);

                                pensendlayout.setVisibility(View.GONE);
                                if ( penreceivelayout.getChildCount() > 0 ) {
                                    PenDrawingLayout penlayout1 = (PenDrawingLayout) penreceivelayout.getChildAt(0);
                                    penlayout1.remoteClear();
                                }
                                if ( pensendlayout.getChildCount() > 0 ) {
                                    pensendlayout.removeAllViews();
                                }

                                FrameLayout connectedphotochatlayout = (FrameLayout) rootView.findViewById(R.id.connectedphotochatlayout);
                                if ( connectedphotochatlayout.isShown() ) {
                                    Button likepoint = (Button) connectedphotochatlayout.findViewById(R.id.likepoint);
                                    likepoint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_main_like, 0, 0, 0);
                                    likepoint.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                                    Button dislikepoint = (Button) connectedphotochatlayout.findViewById(R.id.dislikepoint);
                                    dislikepoint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_main_dis, 0, 0, 0);
                                    dislikepoint.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));

                                    MySwitch videocallMySwitch = (MySwitch) connectedphotochatlayout.findViewById(R.id.photochatvideocall);
                                    videocallMySwitch.setVisibility(View.VISIBLE);
                                    // The same checked/unchecked alpha pairing as in the remove
                                    // path restores the thumb or the spinner.
                                    if ( videocallMySwitch.isChecked() ) {
                                        thumbImage.setAlpha(1.0f);
                                        progressImage.setAlpha(0.0f);
                                    } else {
                                        thumbImage.setAlpha(0.0f);
                                        progressImage.setAlpha(1.0f);
                                    }
                                    TextView videocallinginfo = (TextView) connectedphotochatlayout.findViewById(R.id.videocallinginfo);
                                    videocallinginfo.setVisibility(View.VISIBLE);

                                    Button coinButton = (Button) rootView.findViewById(R.id.photocoinmenu);
                                    coinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin, 0);
                                    coinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                                    coinButton.setVisibility(View.VISIBLE);

                                    ImageButton sirenbuttonLayout = (ImageButton) connectedphotochatlayout.findViewById(R.id.photochatsiren);
                                    sirenbuttonLayout.setEnabled(true);
                                    sirenbuttonLayout = (ImageButton) rootView.findViewById(R.id.videochatsiren);
                                    sirenbuttonLayout.setEnabled(true);

                                    ImageView slideLayout = (ImageView) rootView.findViewById(R.id.photochatslide);
                                    slideLayout.setVisibility(View.VISIBLE);
                                    ImageView textchatbuttonLayout = (ImageView) rootView.findViewById(R.id.photochattextchat);
                                    textchatbuttonLayout.setEnabled(true);
                                    ImageView giftbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatgift);
                                    giftbuttonLayout.setEnabled(true);
                                    ImageView addfriendbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatadd);
                                    addfriendbuttonLayout.setEnabled(true);
                                    ImageView stoppingbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatstopmeeting);
                                    stoppingbuttonLayout.setEnabled(true);
                                } else {
                                    final ImageView slide_image = (ImageView) rootView.findViewById(R.id.slide);
                                    slide_image.setVisibility(View.VISIBLE);
                                    ImageButton changecamerabutton = (ImageButton) rootView.findViewById(R.id.changecamera);
                                    changecamerabutton.setEnabled(true);

                                    Button coinButton = (Button) rootView.findViewById(R.id.videocoinmenu);
                                    coinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin, 0);
                                    coinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.White));
                                    coinButton.setVisibility(View.VISIBLE);

                                    FrameLayout connectedlayoutLayout = (FrameLayout) rootView.findViewById(R.id.connectedlayout);

                                    // The close path rebuilds the volume icon with the same
                                    // mapping as remove, using the enabled icons and re-enabling
                                    // the button.
                                    int index = MainActivity._instance.audioManager.getStreamVolume();
                                    ImageButton ibtn = (ImageButton) connectedlayoutLayout.findViewById(R.id.volumesetting);
                                    if (ibtn != null) {
                                        switch (index) {
                                            case 0:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_off);
                                                break;
                                            case 1:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v01);
                                                break;
                                            case 2:
                                            case 3:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v02);
                                                break;
                                            case 4:
                                            case 5:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                                break;
                                            default:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                                break;
                                        }
                                        ibtn.setEnabled(true);
                                    }

                                    ImageButton sirenbuttonLayout = (ImageButton) connectedphotochatlayout.findViewById(R.id.photochatsiren);
                                    sirenbuttonLayout.setEnabled(true);
                                    sirenbuttonLayout = (ImageButton) rootView.findViewById(R.id.videochatsiren);
                                    sirenbuttonLayout.setEnabled(true);

                                    ImageButton stopimagebutton = (ImageButton) connectedlayoutLayout.findViewById(R.id.stopmeeting);
                                    stopimagebutton.setEnabled(true);
                                    ImageButton screenshotbuttonLayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.screenshot);
                                    screenshotbuttonLayout.setEnabled(true);
                                    ImageButton voicesettinglayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.voicesetting);
                                    voicesettinglayout.setEnabled(true);
                                    ImageButton videotextchatbuttonLayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.textchat);
                                    videotextchatbuttonLayout.setEnabled(true);
                                }

                                // Paging comes back after a close only for discover calls,
                                // matching the 3000 ms task in run().
                                if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL)
                                    MainActivity._instance.mEncounterPager.setPagingEnabled();
                            } else {
                                // Opening shows the picker, undo, remove and config controls
                                // together with the sending canvas.
                                colorPicker.setVisibility(View.VISIBLE);
                                undobutton.setVisibility(View.VISIBLE);
                                penremovebutton.setVisibility(View.VISIBLE);
                                penconfig.setVisibility(View.VISIBLE);

                                pensendlayout.setVisibility(View.VISIBLE);
                                // Both cases end with one new sending canvas that has the current
                                // picker colour, so each opening starts from a blank local
                                // drawing; an existing canvas is first removed.
                                if ( pensendlayout.getChildCount() == 0 ) {
                                    PenDrawingLayout penlayout1 = new PenDrawingLayout(MainActivity._instance, true);
                                    pensendlayout.addView(penlayout1);
                                    penlayout1.setColor(colorPicker.getColor());
                                } else {
                                    pensendlayout.removeAllViews();
                                    PenDrawingLayout penlayout1 = new PenDrawingLayout(MainActivity._instance, true);
                                    pensendlayout.addView(penlayout1);
                                    penlayout1.setColor(colorPicker.getColor());
                                }

                                FrameLayout connectedphotochatlayout = (FrameLayout) rootView.findViewById(R.id.connectedphotochatlayout);
                                if ( connectedphotochatlayout.isShown() ) {
                                    Button likepoint = (Button) connectedphotochatlayout.findViewById(R.id.likepoint);
                                    // While drawing, like and dislike switch to the _dis icons
                                    // with coingray text; the close path puts the normal icons and
                                    // white back.
                                    likepoint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_main_like_dis, 0, 0, 0);
                                    likepoint.setTextColor(MainActivity._instance.getResources().getColor(R.color.coingray));
                                    Button dislikepoint = (Button) connectedphotochatlayout.findViewById(R.id.dislikepoint);
                                    dislikepoint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_main_dis_dis, 0, 0, 0);
                                    dislikepoint.setTextColor(MainActivity._instance.getResources().getColor(R.color.coingray));

                                    // Opening stops the hand hint in the same way as its
                                    // third-slide end: alpha 0, timer cancelled and cleared,
                                    // shared animation reset and cancelled, count back to 0.
                                    ImageView handImageView = (ImageView) connectedphotochatlayout.findViewById(R.id.handimage);
                                    if (handImageView != null) {
                                        handImageView.setAlpha(0.0f);
                                        if (CacheManager.mHandAnimtionTimer != null) {
                                            CacheManager.mHandAnimtionTimer.cancel();
                                            CacheManager.mHandAnimtionTimer = null;
                                        }
                                        if (CacheManager.handAnimation != null) {
                                            CacheManager.handAnimation.reset();
                                            CacheManager.handAnimation.cancel();
                                        }
                                        CacheManager.handAnimationCount = 0;
                                    }

                                    // The switch and the calling text become INVISIBLE, not GONE,
                                    // so they keep their space, and both the thumb and the
                                    // progress image are faded to 0 whatever the switch state.
                                    MySwitch videocallMySwitch = (MySwitch) connectedphotochatlayout.findViewById(R.id.photochatvideocall);
                                    videocallMySwitch.setVisibility(View.INVISIBLE);
                                    if ( videocallMySwitch.isChecked() ) {
                                        thumbImage.setAlpha(0.0f);
                                        progressImage.setAlpha(0.0f);
                                    } else {
                                        thumbImage.setAlpha(0.0f);
                                        progressImage.setAlpha(0.0f);
                                    }
                                    TextView videocallinginfo = (TextView) connectedphotochatlayout.findViewById(R.id.videocallinginfo);
                                    videocallinginfo.setVisibility(View.INVISIBLE);

                                    Button coinButton = (Button) rootView.findViewById(R.id.photocoinmenu);
                                    coinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin_dis, 0);
                                    coinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.coingray));
                                    // The coin button is greyed and then made INVISIBLE; closing
                                    // the pen restores the normal icon and shows it again.
                                    coinButton.setVisibility(View.INVISIBLE);

                                    ImageButton sirenbuttonLayout = (ImageButton) connectedphotochatlayout.findViewById(R.id.photochatsiren);
                                    sirenbuttonLayout.setEnabled(false);
                                    sirenbuttonLayout = (ImageButton) rootView.findViewById(R.id.videochatsiren);
                                    sirenbuttonLayout.setEnabled(false);

                                    // The photo slide hint is hidden and the text chat, gift, add
                                    // and stop controls are disabled until the pen closes.
                                    ImageView slide_image = (ImageView) rootView.findViewById(R.id.photochatslide);
                                    slide_image.setVisibility(View.GONE);
                                    ImageView textchatbuttonLayout = (ImageView) rootView.findViewById(R.id.photochattextchat);
                                    textchatbuttonLayout.setEnabled(false);
                                    ImageView giftbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatgift);
                                    giftbuttonLayout.setEnabled(false);
                                    ImageView addfriendbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatadd);
                                    addfriendbuttonLayout.setEnabled(false);
                                    ImageView stoppingbuttonLayout = (ImageView) rootView.findViewById(R.id.photochatstopmeeting);
                                    stoppingbuttonLayout.setEnabled(false);
                                } else {
                                    final ImageView slide_image = (ImageView) rootView.findViewById(R.id.slide);
                                    slide_image.setVisibility(View.GONE);
                                    ImageButton changecamerabutton = (ImageButton) rootView.findViewById(R.id.changecamera);
                                    changecamerabutton.setEnabled(false);

                                    // The video open path uses the same volume ranges as the close
                                    // path but picks the _dis icon set and disables the button.
                                    int index = MainActivity._instance.audioManager.getStreamVolume();
                                    ImageButton ibtn = (ImageButton) rootView.findViewById(R.id.volumesetting);
                                    if (ibtn != null) {
                                        switch (index) {
                                            case 0:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_off_dis);
                                                break;
                                            case 1:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v01_dis);
                                                break;
                                            case 2:
                                            case 3:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v02_dis);
                                                break;
                                            case 4:
                                            case 5:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v03_dis);
                                                break;
                                            default:
                                                ibtn.setBackgroundResource(R.drawable.btn_chat_spk_v03_dis);
                                                break;
                                        }
                                        ibtn.setEnabled(false);
                                    }

                                    // The video coin button is greyed and hidden the same way as
                                    // in the photo overlay.
                                    Button coinButton = (Button) rootView.findViewById(R.id.videocoinmenu);
                                    coinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_coin_dis, 0);
                                    coinButton.setTextColor(MainActivity._instance.getResources().getColor(R.color.coingray));
                                    coinButton.setVisibility(View.INVISIBLE);

                                    ImageButton sirenbuttonLayout = (ImageButton) connectedphotochatlayout.findViewById(R.id.photochatsiren);
                                    sirenbuttonLayout.setEnabled(false);
                                    sirenbuttonLayout = (ImageButton) rootView.findViewById(R.id.videochatsiren);
                                    sirenbuttonLayout.setEnabled(false);

                                    // Stop, screenshot, voice and text chat controls inside the
                                    // connected layout stay disabled while the pen is open.
                                    FrameLayout connectedlayoutLayout = (FrameLayout) rootView.findViewById(R.id.connectedlayout);

                                    ImageButton stopimagebutton = (ImageButton) connectedlayoutLayout.findViewById(R.id.stopmeeting);
                                    stopimagebutton.setEnabled(false);
                                    ImageButton screenshotbuttonLayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.screenshot);
                                    screenshotbuttonLayout.setEnabled(false);
                                    ImageButton voicesettinglayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.voicesetting);
                                    voicesettinglayout.setEnabled(false);
                                    ImageButton videotextchatbuttonLayout = (ImageButton) connectedlayoutLayout.findViewById(R.id.textchat);
                                    videotextchatbuttonLayout.setEnabled(false);
                                }

                                // Unlike the close path, opening disables pager swiping for every
                                // call type.
                                MainActivity._instance.mEncounterPager.setPagingDisabled();
                            }

                        }
                    }
                });

            }
        } catch (Exception e) {
            // A failure while wiring the panel is printed, and any listeners after the failing
            // step are left unset.
            e.printStackTrace();
        }
    }
}
