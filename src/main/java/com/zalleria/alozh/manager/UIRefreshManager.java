/*
 * Pushes app state that has already changed into views that are already on screen. Each static
 * method reaches through MainActivity._instance to its encounter pager and adapter, its more
 * container, its detail layouts or its content-frame overlays, and finds target views by comparing
 * their string tags (view_ready, view_meeting, view_setting, view_starshop, view_ticket and
 * others). It then rewrites text, visibility, enabled state or images in those views. Many methods
 * post their work through runOnUiThread, and the profile images come from Glide loads keyed by a
 * StringSignature built from CacheManager's profile datetime, so a new datetime bypasses the
 * cached copy. Shared state lives outside the class: the star count in CommonUtil.star; the
 * ticket, shop and interest lists, debug flags and hand-animation timer in CacheManager. The only
 * state this class keeps is one static chat-mode listener.
 */
package com.zalleria.alozh.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.zalleria.alozh.AloApplication;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.adapter.InterestArrayAdapter;
import com.zalleria.alozh.adapter.SettingArrayAdapter;
import com.zalleria.alozh.adapter.StarArrayAdapter;
import com.zalleria.alozh.adapter.TicketArrayAdapter;
import com.zalleria.alozh.common.ColorPickerView;
import com.zalleria.alozh.common.RoundedAvatarDrawable;
import com.zalleria.alozh.model.DrawingPathInfo;
import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.model.HistoryInfo;
import com.zalleria.alozh.model.HistoryUserInfo;
import com.zalleria.alozh.model.ShopInfo;
import com.zalleria.alozh.model.TicketInfo;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;
import com.zalleria.alozh.view.PenDrawingLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All members are static, and nearly every method first checks MainActivity._instance for null, so
 * calls made while no activity is set do nothing. Views are looked up again on every call instead
 * of being cached, so each method acts on whatever views are attached at that moment. Methods that
 * do not post through runOnUiThread touch views directly, and Android requires those calls to be
 * made on the main thread.
 */
public class UIRefreshManager {

    /**
     * Single static slot for the chat-mode callback. Registering a new listener replaces the
     * previous one. Because the field is static, it keeps a reference to the registered object
     * until it is replaced or set to null. changeChatMode reads it only after it has finished
     * switching the ready page's layouts.
     */
    private static OnChatModeChangeListener chatModeChangeListener;

    /**
     * Callback fired by changeChatMode after the ready page has switched between its photo layout
     * and its video-plus-profile layouts.
     */
    public interface OnChatModeChangeListener {
        /**
         * pePhotoChatMode is exactly the flag changeChatMode received: true once the photo layout
         * is visible, false once the video and profile layouts are visible.
         */
        public void onChatModeChanged(boolean pePhotoChatMode);
    }

    /**
     * Passing null unregisters the listener. changeChatMode tests for null before calling it, so a
     * null listener is allowed.
     */
    public static void setOnChatModeChangeListener(OnChatModeChangeListener listener) {
        chatModeChangeListener = listener;
    }

    /**
     * Writes CommonUtil.star into every coin counter that may be visible: the ready and meeting
     * pages' coin buttons, star shop panels nested in the ready page's setting views or added to
     * the content frame, the friend, history, own and peer info layouts, and the more container's
     * star shop when viewIndex is 4. The value is read when the posted runnable executes, so a
     * change made between the call and the run is the value shown.
     */
    public static void refreshStar() {
        if (MainActivity._instance != null) {
            // runOnUiThread runs the work at once when the caller is already on the main thread
            // and queues it otherwise, so this method may be called from any thread.
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    // The instance is checked again inside the runnable because the activity may
                    // have been cleared between posting and running. Without this check, the field
                    // dereferences below would throw on a stale post.
                    if (MainActivity._instance != null) {
                        // Walks the pager's direct children from the last index down to 0. Each
                        // page's kind is decided only by its tag string, and children with no tag
                        // are skipped.
                        for (int i = MainActivity._instance.mEncounterPager
                                .getChildCount() - 1; i >= 0; i--) {
                            View childView = MainActivity._instance.mEncounterPager
                                    .getChildAt(i);

                            // getTag() is tested before toString() because pages that were never
                            // tagged return null and would otherwise throw here.
                            if (childView != null && childView.getTag() != null) {
                                if (childView.getTag().toString()
                                        .equals("view_ready")) {
                                    // A ready page may hold a view_setting panel among its direct
                                    // children. The star shop can be nested inside that panel, so
                                    // the children are searched from last to first.
                                    for (int j = ((ViewGroup) childView).getChildCount() - 1; j >= 0; j--) {
                                        View trendsView = ((ViewGroup) childView)
                                                .getChildAt(j);
                                        if (trendsView != null
                                                && trendsView.getTag() != null
                                                && trendsView
                                                        .getTag()
                                                        .toString()
                                                        .equals("view_setting")) {
                                            // Only a ViewGroup can contain a nested star shop, so
                                            // a view_setting child that is a plain View is passed
                                            // over.
                                            if (trendsView instanceof ViewGroup) {
                                                // Asks the activity's getChildView for the view
                                                // tagged view_starshop under this setting view. A
                                                // null result means no star shop is open in this
                                                // panel, and the loop moves on to the next child.
                                                View starShopView = MainActivity._instance
                                                        .getChildView(
                                                                trendsView,
                                                                "view_starshop");
                                                if (starShopView != null) {
                                                    TextView coinView = (TextView) starShopView
                                                            .findViewById(R.id.currentcoin);
                                                    // A star shop without a currentcoin field gets no
                                                    // text, but the loop still stops at this panel
                                                    // because the break follows regardless.
                                                    if (coinView != null)
                                                        coinView.setText(String
                                                                .valueOf(CommonUtil.star));

                                                    // Stops after the first setting panel that holds a
                                                    // star shop, so at most one nested shop per ready
                                                    // page is refreshed.
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // The star shop can also be shown as an overlay added directly
                                    // to the activity's android.R.id.content frame. That frame is
                                    // therefore scanned as well, starting from its last child.
                                    ViewGroup target = (ViewGroup) MainActivity._instance
                                            .findViewById(android.R.id.content);

                                    for (int j = target.getChildCount() - 1; j >= 0; j--) {
                                        View trendsView = target.getChildAt(j);
                                        if (trendsView != null
                                                && trendsView.getTag() != null
                                                && trendsView
                                                        .getTag()
                                                        .toString()
                                                        .equals("view_starshop")) {
                                            TextView coinView = (TextView) trendsView
                                                    .findViewById(R.id.currentcoin);
                                            if (coinView != null)
                                                coinView.setText(String
                                                        .valueOf(CommonUtil.star));
                                            // Only the last-indexed star shop overlay in the
                                            // content frame is updated; any earlier one keeps its
                                            // old number.
                                            break;
                                        }
                                    }
                                    // readycoinmenu is the coin button drawn on the ready page
                                    // itself. A layout without it is skipped through the null
                                    // check.
                                    Button coinMenu = (Button) childView
                                            .findViewById(R.id.readycoinmenu);
                                    if (coinMenu != null)
                                        coinMenu.setText(String
                                                .valueOf(CommonUtil.star));
                                } else if (childView.getTag().toString()
                                        .equals("view_meeting")) {
                                    // A meeting page carries three separate coin buttons:
                                    // photocoinmenu, videocoinmenu and anicoinmenu. Each one that
                                    // exists gets the same star value, whichever of them is
                                    // currently visible.
                                    Button photocoinMenu = (Button) childView
                                            .findViewById(R.id.photocoinmenu);
                                    if (photocoinMenu != null)
                                        photocoinMenu.setText(String
                                                .valueOf(CommonUtil.star));

                                    Button videocoinMenu = (Button) childView
                                            .findViewById(R.id.videocoinmenu);
                                    if (videocoinMenu != null)
                                        videocoinMenu.setText(String
                                                .valueOf(CommonUtil.star));

                                    Button anicoinMenu = (Button) childView
                                            .findViewById(R.id.anicoinmenu);
                                    if (anicoinMenu != null)
                                        anicoinMenu.setText(String
                                                .valueOf(CommonUtil.star));
                                }
                            }
                        }

                        // isShown is true only when the layout and all its ancestors are visible
                        // and attached. A friend detail layout that is hidden or detached
                        // therefore keeps its old coin text.
                        if (MainActivity._instance.friendUserInfoLayout != null
                                && MainActivity._instance.friendUserInfoLayout
                                        .isShown()) {
                            Button coinMenu = (Button) MainActivity._instance.friendUserInfoLayout
                                    .findViewById(R.id.friendcoinmenu);
                            if (coinMenu != null)
                                coinMenu.setText(String
                                        .valueOf(CommonUtil.star));
                        }

                        // The history detail layout follows the same shown-only rule as the friend
                        // detail layout above.
                        if (MainActivity._instance.historyUserInfoLayout != null
                                && MainActivity._instance.historyUserInfoLayout
                                        .isShown()) {
                            Button coinMenu = (Button) MainActivity._instance.historyUserInfoLayout
                                    .findViewById(R.id.historycoinmenu);
                            if (coinMenu != null)
                                coinMenu.setText(String
                                        .valueOf(CommonUtil.star));
                        }

                        // Unlike the friend and history layouts, the own and peer simple-info
                        // layouts are updated whenever their fields are non-null, whether or not
                        // they are on screen.
                        if (MainActivity._instance.mySimpleInfoLayout != null) {
                            Button coinMenu = (Button) MainActivity._instance.mySimpleInfoLayout
                                    .findViewById(R.id.localcoinmenu);
                            if (coinMenu != null)
                                coinMenu.setText(String
                                        .valueOf(CommonUtil.star));
                        }

                        if (MainActivity._instance.userSimpleInfoLayout != null) {
                            Button coinMenu = (Button) MainActivity._instance.userSimpleInfoLayout
                                    .findViewById(R.id.usercoinmenu);
                            if (coinMenu != null)
                                coinMenu.setText(String
                                        .valueOf(CommonUtil.star));
                        }

                        // Scans the content frame again outside the pager loop. This way a star
                        // shop overlay is refreshed even when no ready page exists; when one does
                        // exist, the same overlay is simply written twice with the same value.
                        ViewGroup target = (ViewGroup) MainActivity._instance
                                .findViewById(android.R.id.content);

                        for (int i = target.getChildCount() - 1; i >= 0; i--) {
                            View storeView = target.getChildAt(i);
                            if (storeView != null
                                    && storeView.getTag() != null
                                    && storeView
                                            .getTag()
                                            .toString()
                                            .equals("view_starshop")) {
                                TextView coinView = (TextView) storeView
                                    .findViewById(R.id.currentcoin);
                                if (coinView != null)
                                    coinView.setText(String.valueOf(CommonUtil.star));
                                break;
                            }
                        }

                        // When viewIndex is 4, the star shop may instead be a direct child of
                        // moreContainerLayout. Only that level is searched, from the last child
                        // down, and the search stops at the first view_starshop.
                        if (MainActivity._instance.viewIndex == 4) {
                            for (int i = MainActivity._instance.moreContainerLayout
                                    .getChildCount() - 1; i >= 0; i--) {
                                View childView = MainActivity._instance.moreContainerLayout
                                        .getChildAt(i);
                                if (childView != null
                                        && childView.getTag() != null) {
                                    if (childView.getTag().toString() != null) {
                                        if (childView.getTag().toString()
                                                .equals("view_starshop")) {
                                            TextView coinView = (TextView) childView
                                                    .findViewById(R.id.currentcoin);

                                            if (coinView != null)
                                                coinView.setText(String
                                                        .valueOf(CommonUtil.star));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Redraws the user's own photo from MainActivity.getProfilePhotoBitmap: rounded in the
     * simple-info layout and unrounded on the more container's view_profile page. It then
     * broadcasts a media intent for the external storage root. Nothing here is posted to the UI
     * thread, so the caller must already be on it.
     */
    public static void refreshMyProfilePhoto() {
        if (MainActivity._instance != null) {
            if (MainActivity._instance.mySimpleInfoLayout != null) {
                ImageView photoImage = (ImageView) MainActivity._instance.mySimpleInfoLayout
                        .findViewById(R.id.image);
                if (photoImage != null) {
                    // RoundedAvatarDrawable wraps the same bitmap that getProfilePhotoBitmap
                    // returns, and that drawable replaces whatever the image view showed.
                    RoundedAvatarDrawable roundedAvatarDrawable = new RoundedAvatarDrawable(
                            MainActivity._instance.getProfilePhotoBitmap());
                    photoImage.setImageDrawable(roundedAvatarDrawable);
                    photoImage.invalidate();
                }
            }

            // getChildView is asked for the view_profile page under moreContainerLayout. A null
            // result means the profile page is not open, and the step is skipped.
            View profileView = MainActivity._instance.getChildView(
                    MainActivity._instance.moreContainerLayout,
                    "view_profile");

            if (profileView != null) {
                ImageView photoImage = (ImageView) profileView
                        .findViewById(R.id.image);

                if (photoImage != null) {

                    // The profile page receives the plain bitmap through setImageBitmap, without
                    // the rounded wrapper used in the simple-info layout.
                    photoImage.setImageBitmap(MainActivity._instance
                            .getProfilePhotoBitmap());
                    photoImage.invalidate();
                }
            }

            if (AloApplication.vers >= 19) {
                MainActivity._instance.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://"
                                        + Environment
                                                .getExternalStorageDirectory())));
            } else {
                MainActivity._instance
                        .sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment
                                                .getExternalStorageDirectory())));
            }
        }
    }

    /**
     * Places the given bitmap as the image_bg background of the first encounter page tagged
     * view_ready. The work is posted to the UI thread, so the bitmap may come from a background
     * decode. The bitmap is captured as given and is neither scaled nor copied here.
     */
    public static void refreshReadyMyProfileBGPhoto(final Bitmap bitmap) {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The adapter's pages are visited by index, from 0 up to getCount. A null
                        // adapter skips the whole update.
                        if (MainActivity._instance.mEncounterAdapter != null) {
                            for (int i = 0; MainActivity._instance.mEncounterAdapter
                                    .getCount() > i; i++) {
                                View childView = MainActivity._instance.mEncounterAdapter
                                        .getChildView(i);

                                if (childView != null
                                        && childView.getTag() != null) {
                                    if (childView.getTag().toString()
                                            .equals("view_ready")) {
                                        // photolayout is cast to FrameLayout and searched for
                                        // image_bg. If either is absent, the null dereference
                                        // throws, the catch below prints it, and the page stays
                                        // unchanged.
                                        FrameLayout layout = (FrameLayout) childView
                                                .findViewById(R.id.photolayout);
                                        ImageView img_bg = (ImageView) layout
                                                .findViewById(R.id.image_bg);
                                        img_bg.setImageBitmap(bitmap);

                                        // Only the first ready page receives the bitmap, because
                                        // the loop ends after it.
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during the lookup or assignment is printed and swallowed,
                        // so callers get no signal that the update did not happen.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reloads the user's own pictures onto the first ready page: the thumbnail from
     * get_profile_main_thumb goes into localimage, and the full image from get_profile_main goes
     * into photolayout's image, both as rounded avatars. Both requests use one StringSignature
     * built from the profile datetime. An unchanged datetime lets Glide reuse its cache, and a new
     * datetime forces a fresh fetch.
     */
    public static void refreshMyProfile() {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Without the encounter adapter there are no pages to update, and nothing
                        // is loaded.
                        if (MainActivity._instance.mEncounterAdapter != null) {
                            for (int i = 0; MainActivity._instance.mEncounterAdapter
                                    .getCount() > i; i++) {
                                View childView = MainActivity._instance.mEncounterAdapter
                                        .getChildView(i);

                                if (childView != null
                                        && childView.getTag() != null) {
                                    if (childView.getTag().toString()
                                            .equals("view_ready")) {
                                        // The datetime string is read once and shared by both
                                        // requests, so the thumbnail and the main picture are
                                        // cached under the same version key.
                                        String profielDatetime = CacheManager
                                                .getProfileDatetime();
                                        // String.format fills the get_profile_main protocol
                                        // template from CacheManager with the user's own uid. The
                                        // thumbnail URL below is built the same way from
                                        // get_profile_main_thumb.
                                        final String url = String.format(
                                                CacheManager
                                                        .getProtocol("get_profile_main"),
                                                CacheManager.getMyUId());
                                        final String thumbUrl = String
                                                .format(CacheManager
                                                        .getProtocol("get_profile_main_thumb"),
                                                        CacheManager
                                                                .getMyUId());
                                        final ImageView localImage = (ImageView) childView
                                                .findViewById(R.id.localimage);
                                        // Glide 3's asBitmap with a SimpleTarget sized glideWidth
                                        // by glideHeight decodes the thumbnail to those dimensions
                                        // instead of the view's measured size. The bitmap is then
                                        // delivered to onResourceReady.
                                        Glide.with(MainActivity._instance)
                                                .load(thumbUrl)
                                                .asBitmap()
                                                .signature(
                                                        new StringSignature(
                                                                profielDatetime))
                                                .into(new SimpleTarget<Bitmap>(
                                                        CacheManager.glideWidth,
                                                        CacheManager.glideHeight) {
                                                    @Override
                                                    public void onResourceReady(
                                                            Bitmap resource,
                                                            GlideAnimation glideAnimation) {
                                                        // The callback hands the bitmap to showBitmap. The
                                                        // glideAnimation argument is passed along, but
                                                        // showBitmap sets the image directly.
                                                        showBitmap(resource,
                                                                glideAnimation);
                                                    }

                                                    public void showBitmap(
                                                            final Bitmap bitmap,
                                                            GlideAnimation aniFade) {
                                                        // The assignment is posted through runOnUiThread and
                                                        // guarded by the instance check, so nothing is
                                                        // written once the activity has been cleared.
                                                        if (MainActivity._instance != null) {
                                                            MainActivity._instance
                                                                    .runOnUiThread(new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                // Wrapping the bitmap in RoundedAvatarDrawable can
                                                                                // exhaust memory. The OutOfMemoryError is caught
                                                                                // separately so the activity's setCheckMemory can
                                                                                // react, and the view keeps its previous image.
                                                                                RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                                                                        bitmap);
                                                                                localImage
                                                                                        .setImageDrawable(ravatar);
                                                                            } catch (OutOfMemoryError e) {
                                                                                e.printStackTrace();
                                                                                if (MainActivity._instance != null)
                                                                                    MainActivity._instance
                                                                                            .setCheckMemory();
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadFailed(
                                                            Exception e,
                                                            Drawable errorDrawable) {
                                                        // A failed thumbnail load only reaches the
                                                        // SimpleTarget default, so localimage keeps whatever
                                                        // it showed before.
                                                        super.onLoadFailed(e,
                                                                errorDrawable);
                                                    }
                                                });

                                        // photolayout holds the ready page's large picture views.
                                        // Its image child receives the main profile photo.
                                        FrameLayout layout = (FrameLayout) childView
                                                .findViewById(R.id.photolayout);

                                        final ImageView img_bg = (ImageView) layout
                                                .findViewById(R.id.image_bg);
                                        final ImageView img = (ImageView) layout
                                                .findViewById(R.id.image);

                                        // This target is glideWidth wide and glideWidth high, so
                                        // the main picture is requested as a square. The thumbnail
                                        // above uses glideHeight for its second dimension.
                                        Glide.with(MainActivity._instance)
                                                .load(url)
                                                .asBitmap()
                                                .signature(
                                                        new StringSignature(
                                                                profielDatetime))
                                                .into(new SimpleTarget<Bitmap>(
                                                        CacheManager.glideWidth,
                                                        CacheManager.glideWidth) {
                                                    @Override
                                                    public void onResourceReady(
                                                            Bitmap resource,
                                                            GlideAnimation glideAnimation) {
                                                        showBitmap(resource,
                                                                glideAnimation);
                                                    }

                                                    public void showBitmap(
                                                            final Bitmap bitmap,
                                                            GlideAnimation aniFade) {
                                                        if (MainActivity._instance != null) {
                                                            MainActivity._instance
                                                                    .runOnUiThread(new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                                                                        bitmap);
                                                                                // img was captured as final before the request, so
                                                                                // the late callback writes to the view found at call
                                                                                // time, even if the page has since been rebuilt.
                                                                                img.setImageDrawable(ravatar);
                                                                            } catch (OutOfMemoryError e) {
                                                                                e.printStackTrace();
                                                                                if (MainActivity._instance != null)
                                                                                    MainActivity._instance
                                                                                            .setCheckMemory();
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadFailed(
                                                            Exception e,
                                                            Drawable errorDrawable) {
                                                        // A failed main-image load leaves img unchanged, as
                                                        // the thumbnail target does.
                                                        super.onLoadFailed(e,
                                                                errorDrawable);
                                                    }
                                                });

                                        // Stops at the first ready page. Later ready pages, if
                                        // any, are not reloaded.
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions raised while finding views or starting the loads are printed
                        // and swallowed. Errors inside the Glide callbacks are handled by their
                        // own try blocks.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * On every encounter page tagged view_meeting, sets the own avatar immediately from
     * getProfilePhotoBitmap and starts a Glide load of the get_profile_back image into
     * localimage_bg. There is no break, so all meeting pages are updated. The synchronous part is
     * not posted, so the caller must be on the UI thread.
     */
    public static void refreshMyProfileBgPhoto() {
        if (MainActivity._instance != null) {
            if (MainActivity._instance.mEncounterAdapter != null) {
                for (int i = 0; MainActivity._instance.mEncounterAdapter
                        .getCount() > i; i++) {
                    View childView = MainActivity._instance.mEncounterAdapter
                            .getChildView(i);

                    // Pages without a tag are ignored. Only the exact tag view_meeting selects a
                    // page.
                    if (childView != null && childView.getTag() != null) {
                        if (childView.getTag().toString()
                                .equals("view_meeting")) {

                            final ImageView imgBg = (ImageView) childView
                                    .findViewById(R.id.localimage_bg);
                            final ImageView localImage = (ImageView) childView
                                    .findViewById(R.id.localimage);

                            // The avatar is set before the background request starts, so it shows
                            // at once while the background is still downloading.
                            RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                    MainActivity._instance
                                            .getProfilePhotoBitmap());
                            localImage.setImageDrawable(ravatar);

                            // Uses the same profile-datetime signature as the other own-profile
                            // loads, so one datetime change refreshes all of them together.
                            String profielDatetime = CacheManager
                                    .getProfileDatetime();
                            final String url = String.format(
                                    CacheManager.getProtocol("get_profile_back"),
                                    CacheManager.getMyUId());
                            // The background URL fills the get_profile_back template with the own
                            // uid and is decoded at glideWidth by glideHeight.
                            Glide.with(MainActivity._instance).load(url)
                                    .asBitmap()
                                    .signature(new StringSignature(profielDatetime))
                                    .into(new SimpleTarget<Bitmap>(
                                            CacheManager.glideWidth,
                                            CacheManager.glideHeight) {
                                        @Override
                                        public void onResourceReady(
                                                Bitmap resource,
                                                GlideAnimation glideAnimation) {
                                            showBitmap(resource, glideAnimation);
                                        }

                                        public void showBitmap(
                                                final Bitmap bitmap,
                                                GlideAnimation aniFade) {
                                            if (MainActivity._instance != null) {
                                                MainActivity._instance
                                                        .runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                try {
                                                                    // imgBg is the final reference captured for this
                                                                    // page. Each page in the loop gets its own target
                                                                    // and reference, so callbacks from several pages do
                                                                    // not overwrite one another.
                                                                    imgBg.setImageBitmap(bitmap);
                                                                } catch (OutOfMemoryError e) {
                                                                    e.printStackTrace();
                                                                    if (MainActivity._instance != null)
                                                                        MainActivity._instance
                                                                                .setCheckMemory();
                                                                    // On a memory error, and in the generic catch below,
                                                                    // the background falls back to the orangecolor
                                                                    // resource rather than keeping a stale picture. This
                                                                    // target has no onLoadFailed override, so a failed
                                                                    // download keeps the old background.
                                                                    imgBg.setImageResource(R.color.orangecolor);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    imgBg.setImageResource(R.color.orangecolor);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Commits a display name typed into the view_displayname editor: the text is stored with
     * setDisplayName and written to the view_profile page's displayname label. This is done for
     * the more container and again for the first encounter page. On that page, a ready page's
     * userid label also receives the name. Finally onBackPressed is called on the activity.
     */
    public static void refreshDisplayName() {
        if (MainActivity._instance != null) {
            // Starts empty. If neither editor is found, the ready page's userid label is later set
            // to this empty string.
            String tmpuserid = "";
            View profileContentView = MainActivity._instance
                    .getChildView(
                            MainActivity._instance.moreContainerLayout,
                            "view_profile");

            // The editor is looked for only when the profile page is also present, because the
            // name is written to both.
            if (profileContentView != null) {
                View displayNameContentView = MainActivity._instance
                        .getChildView(
                                MainActivity._instance.moreContainerLayout,
                                "view_displayname");

                if (displayNameContentView != null) {
                    EditText editText = (EditText) displayNameContentView
                            .findViewById(R.id.inputtext);

                    // The field's text is saved exactly as typed; no trimming, length check or
                    // empty check is done here, so an empty entry clears the stored name.
                    tmpuserid = editText.getText().toString();
                    // Persisted before the label is updated, so the shared preference holds the
                    // new name even if a later view lookup throws.
                    CacheManager.GetSharedPreference().setDisplayName(
                            tmpuserid);
                    TextView displayNameView = (TextView) profileContentView
                            .findViewById(R.id.displayname);
                    displayNameView.setText(tmpuserid);
                }
            }

            // Only the page at index 0 of the encounter adapter is examined for a second copy of
            // the profile and editor views.
            if (MainActivity._instance.mEncounterAdapter != null) {
                View trendsView = MainActivity._instance.mEncounterAdapter
                        .getChildView(0);

                if (trendsView != null) {
                    profileContentView = MainActivity._instance
                            .getChildView(
                                    trendsView,
                                    "view_profile");

                    // The profile and editor are looked for again under the first encounter page,
                    // and the same save-and-display steps run there.
                    if (profileContentView != null) // 프로파일 화면
                    {
                        View displayNameContentView = MainActivity._instance
                                .getChildView(
                                        trendsView,
                                        "view_displayname");
                        if (displayNameContentView != null) {
                            EditText editText = (EditText) displayNameContentView
                                    .findViewById(R.id.inputtext);

                            // This read replaces the value taken from the more container. When
                            // both editors exist, the encounter page's text is the one finally
                            // stored.
                            tmpuserid = editText.getText().toString();
                            CacheManager.GetSharedPreference()
                                    .setDisplayName(tmpuserid);
                            TextView localuserid = (TextView) profileContentView
                                    .findViewById(R.id.displayname);
                            localuserid.setText(tmpuserid);
                        }
                    }

                    // The ready page also shows the name in its userid label. It receives
                    // tmpuserid, which is this page's editor text if found, else the more
                    // container's, else empty.
                    if (trendsView != null && trendsView.getTag() != null) {
                        if (trendsView.getTag().toString()
                                .equals("view_ready")) {
                            TextView userid = (TextView) trendsView
                                    .findViewById(R.id.userid);
                            userid.setText(tmpuserid);
                        }
                    }

                }
            }
            // onBackPressed is called whether or not any editor was found, so the activity always
            // handles one back step after this method.
            MainActivity._instance.onBackPressed();
        }
    }

    /**
     * Same flow as refreshDisplayName, applied to the status line: reads view_whatsup's inputtext,
     * stores it with setWhatsup and writes it to the profile page's whatsup label. The label is
     * hidden when the text is empty. The more container is checked first, then the first encounter
     * page, and the method ends with onBackPressed. It does not touch the ready page's userid
     * label.
     */
    public static void refreshWhatsup() {
        if (MainActivity._instance != null) {
            // Starts empty, and is only replaced when an editor is found.
            String tmpuserid = "";
            View profileContentView = MainActivity._instance
                    .getChildView(
                            MainActivity._instance.moreContainerLayout,
                            "view_profile");

            if (profileContentView != null) {
                View whatsupContentView = MainActivity._instance
                        .getChildView(
                                MainActivity._instance.moreContainerLayout,
                                "view_whatsup");

                if (whatsupContentView != null) {
                    EditText editText = (EditText) whatsupContentView
                            .findViewById(R.id.inputtext);

                    tmpuserid = editText.getText().toString();
                    CacheManager.GetSharedPreference().setWhatsup(tmpuserid);
                    TextView whatsupView = (TextView) profileContentView
                            .findViewById(R.id.whatsup);
                    whatsupView.setText(tmpuserid);
                    // An empty entry hides the label with GONE, so it takes no space in the
                    // profile layout; any non-empty text makes it VISIBLE again. For example,
                    // typing nothing and confirming collapses the status row.
                    if (tmpuserid == null || tmpuserid.length() == 0) {
                        whatsupView.setVisibility(View.GONE);
                    } else {
                        whatsupView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Second pass over the first encounter page, for a profile page opened there instead
            // of in the more container.
            if (MainActivity._instance.mEncounterAdapter != null) {
                View trendsView = MainActivity._instance.mEncounterAdapter
                        .getChildView(0);

                if (trendsView != null) {
                    profileContentView = MainActivity._instance
                            .getChildView(
                                    trendsView,
                                    "view_profile");

                    if (profileContentView != null) // 프로파일 화면
                    {
                        View whatsupContentView = MainActivity._instance
                                .getChildView(
                                        trendsView,
                                        "view_whatsup");
                        if (whatsupContentView != null) {
                            EditText editText = (EditText) whatsupContentView
                                    .findViewById(R.id.inputtext);
                            tmpuserid = editText.getText().toString();
                            CacheManager.GetSharedPreference().setWhatsup(
                                    tmpuserid);
                            TextView userid = (TextView) profileContentView
                                    .findViewById(R.id.whatsup);
                            userid.setText(tmpuserid);
                            // Same visibility rule as in the more container: GONE for empty,
                            // VISIBLE otherwise.
                            if (tmpuserid == null || tmpuserid.length() == 0) {
                                userid.setVisibility(View.GONE);
                            } else {
                                userid.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            // onBackPressed runs unconditionally, as in refreshDisplayName.
            MainActivity._instance.onBackPressed();
        }
    }

    /**
     * Fills the friend detail layout with the given user's pictures. The background comes from
     * get_profile_back, falling back to orangecolor on any failure. A rounded default picture goes
     * into the separate placeholder view, and the rounded main photo from get_profile_main goes
     * into image. Both requests use the profile-datetime signature. The lookups and the
     * placeholder decode run on the caller's thread.
     */
    public static void refreshFriendProfileDetail(FriendUserInfo userInfo) {
        if (MainActivity._instance != null) {
            if (MainActivity._instance.friendUserInfoLayout != null) {
                // The three image views are captured as final so the asynchronous Glide callbacks
                // write to exactly these views.
                final ImageView img_bg = (ImageView) MainActivity._instance.friendUserInfoLayout
                        .findViewById(R.id.image_bg);
                final ImageView img = (ImageView) MainActivity._instance.friendUserInfoLayout
                        .findViewById(R.id.image);
                final ImageView img_placeholder = (ImageView) MainActivity._instance
                        .friendUserInfoLayout
                        .findViewById(R.id.placeholderimage);

                // All users' pictures share this one datetime signature, so it acts as a global
                // version key rather than a per-user one.
                String profielDatetime = CacheManager.getProfileDatetime();
                // userInfo.getUId supplies the uid placed into the template. A null userInfo
                // throws here before any view is changed.
                final String url = String.format(
                        CacheManager.getProtocol("get_profile_back"),
                        userInfo.getUId());
                Glide.with(MainActivity._instance).load(url).asBitmap()
                        .signature(new StringSignature(profielDatetime))
                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth,
                                        CacheManager.glideHeight) {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                    GlideAnimation glideAnimation) {
                                showBitmap(resource, glideAnimation);
                            }

                            public void showBitmap(final Bitmap bitmap,
                                    GlideAnimation aniFade) {
                                if (MainActivity._instance != null) {
                                    MainActivity._instance
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        // The bitmap is posted through runOnUiThread and set
                                                        // only while the activity still exists.
                                                        img_bg.setImageBitmap(bitmap);
                                                    } catch (OutOfMemoryError e) {
                                                        e.printStackTrace();
                                                        if (MainActivity._instance != null)
                                                            MainActivity._instance
                                                                    .setCheckMemory();
                                                        // Memory and other errors both leave the orangecolor
                                                        // background in place of the friend's picture.
                                                        img_bg.setImageResource(R.color.orangecolor);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        img_bg.setImageResource(R.color.orangecolor);
                                                    }
                                                }
                                            });
                                }
                            }

                            // Unlike the main-photo target, a failed background download sets the
                            // orangecolor fill, so whatever background was showing before is
                            // replaced.
                            @Override
                            public void onLoadFailed(Exception e,
                                    Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                try {
                                    img_bg.setImageResource(R.color.orangecolor);
                                } catch (OutOfMemoryError ex) {
                                    if (MainActivity._instance != null)
                                        MainActivity._instance.setCheckMemory();
                                    ex.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                final String url1 = String.format(
                        CacheManager.getProtocol("get_profile_main"),
                        userInfo.getUId());

                try {
                    // decodeResource returns null when the resource cannot be decoded, which is
                    // why the result is checked before wrapping. A memory error during decoding is
                    // printed, and the placeholder view keeps its previous image.
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            MainActivity._instance.getResources(),
                            R.drawable.img_noprofile_man2);
                    if (bitmap != null) {
                        RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                bitmap);
                        if (ravatar != null)
                            img_placeholder.setImageDrawable(ravatar);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The main photo is requested as a glideWidth-by-glideWidth square and shown as a
                // rounded avatar in img. The placeholder view underneath is left untouched when
                // the photo arrives.
                Glide.with(MainActivity._instance).load(url1).asBitmap()
                        .signature(new StringSignature(profielDatetime))
                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth,
                                        CacheManager.glideWidth) {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                    GlideAnimation glideAnimation) {
                                showBitmap(resource, glideAnimation);
                            }

                            public void showBitmap(final Bitmap bitmap,
                                    GlideAnimation aniFade) {
                                if (MainActivity._instance != null) {
                                    MainActivity._instance
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {

                                                        RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                                                bitmap);
                                                        img.setImageDrawable(ravatar);
                                                    } catch (OutOfMemoryError e) {
                                                        e.printStackTrace();
                                                        if (MainActivity._instance != null)
                                                            MainActivity._instance
                                                                    .setCheckMemory();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e,
                                    Drawable errorDrawable) {
                                // A failed main-photo load leaves img as it was, so the
                                // placeholder set above remains what the user sees.
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });

            }
        }
    }

    /**
     * Does for the history detail layout what refreshFriendProfileDetail does for the friend
     * layout: an orangecolor fallback background, a rounded default placeholder, and a rounded
     * main photo, all keyed by the profile-datetime signature. The background request additionally
     * asks Glide for animate(R.anim.fade_in); that animation reaches showBitmap as aniFade, and
     * showBitmap sets the bitmap directly.
     */
    public static void refreshHistoryProfileDetail(HistoryUserInfo userInfo) {
        if (MainActivity._instance != null) {
            if (MainActivity._instance.historyUserInfoLayout != null) {
                final ImageView img_bg = (ImageView) MainActivity._instance.historyUserInfoLayout
                        .findViewById(R.id.image_bg);
                final ImageView img = (ImageView) MainActivity._instance.historyUserInfoLayout
                        .findViewById(R.id.image);
                final ImageView img_placeholder = (ImageView) MainActivity._instance.historyUserInfoLayout
                        .findViewById(R.id.placeholderimage);
                // Uses the same global profile datetime as the friend and own loads, so any change
                // to it refreshes history pictures too.
                String profielDatetime = CacheManager.getProfileDatetime();
                final String url = String.format(
                        CacheManager.getProtocol("get_profile_back"),
                        userInfo.getUId());
                Glide.with(MainActivity._instance).load(url).asBitmap()
                        .animate(R.anim.fade_in)
                        .signature(new StringSignature(profielDatetime))
                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth,
                                        CacheManager.glideHeight) {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                    GlideAnimation glideAnimation) {
                                showBitmap(resource, glideAnimation);
                            }

                            public void showBitmap(final Bitmap bitmap,
                                    GlideAnimation aniFade) {
                                if (MainActivity._instance != null) {
                                    MainActivity._instance
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        img_bg.setImageBitmap(bitmap);
                                                    } catch (OutOfMemoryError e) {
                                                        e.printStackTrace();
                                                        if (MainActivity._instance != null)
                                                            MainActivity._instance
                                                                    .setCheckMemory();
                                                        // On a memory error the fallback colour replaces the
                                                        // picture, and the activity is told through
                                                        // setCheckMemory.
                                                        img_bg.setImageResource(R.color.orangecolor);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        img_bg.setImageResource(R.color.orangecolor);
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e,
                                    Drawable errorDrawable) {
                                // A failed background download shows the orangecolor fill instead
                                // of the previous image.
                                super.onLoadFailed(e, errorDrawable);
                                try {
                                    img_bg.setImageResource(R.color.orangecolor);
                                } catch (OutOfMemoryError ex) {
                                    ex.printStackTrace();
                                    if (MainActivity._instance != null)
                                        MainActivity._instance.setCheckMemory();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                // This URL is not captured as final because it is used only in the request below,
                // not inside a callback.
                String url1 = String.format(
                        CacheManager.getProtocol("get_profile_main"),
                        userInfo.getUId());

                try {
                    // The placeholder is decoded from img_noprofile_man2 on the calling thread. A
                    // null or failed decode leaves the placeholder view unchanged.
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            MainActivity._instance.getResources(),
                            R.drawable.img_noprofile_man2);
                    if (bitmap != null) {
                        RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                bitmap);
                        if (ravatar != null)
                            img_placeholder.setImageDrawable(ravatar);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The main photo is requested as a glideWidth square and shown rounded. On failure
                // img stays as it was.
                Glide.with(MainActivity._instance).load(url1).asBitmap()
                        .signature(new StringSignature(profielDatetime))
                        .into(new SimpleTarget<Bitmap>(CacheManager.glideWidth,
                                        CacheManager.glideWidth) {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                    GlideAnimation glideAnimation) {
                                showBitmap(resource, glideAnimation);
                            }

                            public void showBitmap(final Bitmap bitmap,
                                    GlideAnimation aniFade) {
                                if (MainActivity._instance != null) {
                                    MainActivity._instance
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                                                bitmap);
                                                        img.setImageDrawable(ravatar);
                                                    } catch (OutOfMemoryError e) {
                                                        e.printStackTrace();
                                                        if (MainActivity._instance != null)
                                                            MainActivity._instance
                                                                    .setCheckMemory();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e,
                                    Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });

            }
        }
    }

    /**
     * Sets up the own simple-info layout on the UI thread. It shows a rounded default picture,
     * then the own main photo via Glide, and makes the photo open a camera-or-gallery chooser. It
     * fills the status line and like and dislike counts, adds a hidden debug toggle on the like
     * count, sets the coin counter, and finally disables paging in the encounter pager.
     */
    public static void refreshMyProfileDetail() {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    // Everything depends on mySimpleInfoLayout. When it is null nothing is set,
                    // and paging is not disabled either.
                    if (MainActivity._instance.mySimpleInfoLayout != null) {
                        String profielDatetime = CacheManager
                                .getProfileDatetime();
                        final ImageView img = (ImageView) MainActivity._instance.mySimpleInfoLayout
                                .findViewById(R.id.image);
                        final String url = String.format(
                                CacheManager.getProtocol("get_profile_main"),
                                CacheManager.getMyUId());

                        // The default picture is decoded and shown first, so the view has an image
                        // while the network load is pending or if it fails. A memory error leaves
                        // bitmap null, and then no placeholder is set.
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeResource(
                                    MainActivity._instance.getResources(),
                                    R.drawable.img_noprofile_man2);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            if (MainActivity._instance != null)
                                MainActivity._instance.setCheckMemory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (bitmap != null) {
                            RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                    bitmap);
                            img.setImageDrawable(ravatar);
                        }

                        // The own main photo is requested as a glideWidth square. It replaces the
                        // default picture only when it arrives; on failure the default stays.
                        Glide.with(MainActivity._instance)
                                .load(url)
                                .asBitmap()
                                .signature(
                                        new StringSignature(profielDatetime))
                                .into(new SimpleTarget<Bitmap>(CacheManager
                                        .glideWidth, CacheManager
                                        .glideWidth) {
                                    @Override
                                    public void onResourceReady(
                                            Bitmap resource,
                                            GlideAnimation glideAnimation) {
                                        showBitmap(resource, glideAnimation);
                                    }

                                    public void showBitmap(
                                            final Bitmap bitmap,
                                            GlideAnimation aniFade) {
                                        if (MainActivity._instance != null) {
                                            MainActivity._instance
                                                    .runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                                                        bitmap);
                                                                img.setImageDrawable(ravatar);
                                                            } catch (OutOfMemoryError e) {
                                                                e.printStackTrace();
                                                                if (MainActivity._instance != null)
                                                                    MainActivity._instance
                                                                            .setCheckMemory();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(
                                            Exception e,
                                            Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                    }
                                });

                        // Each tap builds a new dialog. The dialog is stored in the shared
                        // CacheManager.alertDialog field before it is shown, and that field is set
                        // back to null when an item is picked.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only two items exist, camera and gallery, both taken from string
                                // resources at tap time, so the labels follow the current locale.
                                final CharSequence[] items = {
                                        CommonUtil
                                                .getString(R.string.camera),
                                        CommonUtil
                                                .getString(R.string.gallery) };

                                // THEME_HOLO_DARK sets the dialog theme. The window background is
                                // made transparent below, so only the themed content draws.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        MainActivity._instance,
                                        AlertDialog.THEME_HOLO_DARK);
                                builder.setTitle(CommonUtil
                                        .getString(R.string.selectphoto));
                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int item) {

                                                // The picked entry is identified by comparing its
                                                // text with the gallery and camera strings rather
                                                // than by its index. Reordering the items array
                                                // therefore does not change which action runs.
                                                if (items[item]
                                                        .toString()
                                                        .equals(CommonUtil
                                                                .getString(R.string.gallery))) {
                                                    MainActivity._instance
                                                            .doTakeAlbumAction();
                                                } else if (items[item]
                                                        .toString()
                                                        .equals(CommonUtil
                                                                .getString(R.string.camera))) {

                                                    // Before the camera opens, the volume control stream
                                                    // is set back to savedVolumnControlStream, a value
                                                    // held on the activity.
                                                    MainActivity._instance
                                                            .setVolumeControlStream(MainActivity._instance.savedVolumnControlStream);
                                                    MainActivity._instance
                                                            .doTakePhotoAction();
                                                } else {
                                                    MainActivity._instance
                                                            .removeProfile();
                                                    img.setImageBitmap(MainActivity._instance
                                                            .getProfilePhotoBitmap());
                                                }

                                                // The dialog is dismissed and the shared reference
                                                // cleared after the action has been started, so
                                                // other code that checks CacheManager.alertDialog
                                                // sees no open chooser.
                                                dialog.dismiss();
                                                CacheManager.alertDialog = null;
                                            }
                                        });

                                CacheManager.alertDialog = builder.create();
                                Window dialogWindow = CacheManager.alertDialog
                                        .getWindow();
                                // A transparent ColorDrawable replaces the window's default
                                // background, so only the dialog's own content is drawn.
                                dialogWindow
                                        .setBackgroundDrawable(new ColorDrawable(
                                                Color.TRANSPARENT));
                                CacheManager.alertDialog.show();
                            }
                        });

                        // The status text comes from shared preferences, not from a view, so it
                        // reflects the last value saved by refreshWhatsup.
                        TextView myWhatsup = (TextView) MainActivity._instance.mySimpleInfoLayout
                                .findViewById(R.id.whatsup);
                        String whatsup = CacheManager.GetSharedPreference()
                                .getWhatsup();
                        // A null or empty status hides the label with GONE; any text shows it. For
                        // example, an empty saved value collapses the row.
                        if (whatsup != null && whatsup.length() > 0) {
                            myWhatsup.setVisibility(View.VISIBLE);
                            myWhatsup.setText(whatsup);
                        } else
                            myWhatsup.setVisibility(View.GONE);

                        // Like and dislike counts are read from shared preferences and shown as
                        // plain numbers.
                        Button likeButton = (Button) MainActivity._instance.mySimpleInfoLayout
                                .findViewById(R.id.likepoint);
                        if (likeButton != null) {
                            likeButton.setText(String
                                    .valueOf(CacheManager
                                            .GetSharedPreference().getLike()));
                            // The tenth tap on the like count switches debug mode on
                            likeButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // DEBUG_COUNT is static and counts taps across calls.
                                            // On the tenth tap the debug view is shown and
                                            // setCheckMemory called only if ISDEBUG was already
                                            // true; otherwise that tap just sets ISDEBUG. Because
                                            // the test is == 10, the eleventh and later taps do
                                            // nothing until DEBUG_COUNT is reset.
                                            CacheManager.DEBUG_COUNT++;
                                            if (CacheManager.DEBUG_COUNT == 10) {
                                                if (CacheManager.ISDEBUG) {
                                                    if (MainActivity._instance != null) {
                                                        if (MainActivity._instance.debugView != null)
                                                            MainActivity._instance.debugView
                                                                    .setVisibility(View.VISIBLE);

                                                        MainActivity._instance
                                                                .setCheckMemory();
                                                    }
                                                }

                                                if (!CacheManager.ISDEBUG)
                                                    CacheManager.ISDEBUG = true;
                                            }
                                        }
                                    });
                        }

                        Button dislikeButton = (Button) MainActivity._instance.mySimpleInfoLayout
                                .findViewById(R.id.dislikepoint);
                        if (dislikeButton != null) {
                            dislikeButton
                                    .setText(String.valueOf(CacheManager
                                            .GetSharedPreference()
                                            .getDisLike()));
                            // The reset listener on the dislike count is attached only if ISDEBUG
                            // is true when this method runs. Turning debug on by tapping does not
                            // attach it until the method runs again.
                            if (CacheManager.ISDEBUG) {
                                dislikeButton
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Clearing the flag and the counter means another
                                                // ten taps on the like count are needed before the
                                                // debug view can come back.
                                                CacheManager.ISDEBUG = false;
                                                CacheManager.DEBUG_COUNT = 0;
                                                if (MainActivity._instance.debugView != null)
                                                    MainActivity._instance.debugView
                                                            .setVisibility(View.INVISIBLE);
                                            }
                                        });
                            }
                        }

                        // The coin button shows the current star count. Its click listener does
                        // nothing and replaces any listener set on it before.
                        Button coinMenu = (Button) MainActivity._instance.mySimpleInfoLayout
                                .findViewById(R.id.localcoinmenu);
                        if (coinMenu != null) {
                            coinMenu.setText(String.valueOf(CommonUtil.star));
                            coinMenu.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                        }

                        // Disables swiping in the encounter pager while this layout is prepared.
                        // Other methods here turn it back on with setPagingEnabled, for example
                        // after a rejected call or a call bye.
                        MainActivity._instance.mEncounterPager.setPagingDisabled();
                    }
                }
            });
        }
    }

    /**
     * Fills the peer simple-info layout from the peer held in MainActivity.webSocket: photo,
     * status, like and dislike counts, and block, report, like, dislike, gift and add buttons that
     * call AlertManager with the peer's uid. The add button's visibility comes from the local
     * friend database. Everything is inside one try block, so the first exception stops the rest
     * of the setup.
     */
    public static void refreshDiscoverUserProfileDetail() {
        if (MainActivity._instance != null) {
            if (MainActivity._instance.userSimpleInfoLayout != null) {
                // Without webSocket there is no peer to show, and the layout is left as it was.
                if (MainActivity._instance.webSocket != null) {
                    try {
                        final ImageView img = (ImageView) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.image);
                        // The peer's uid from webSocket fills the get_profile_main template. The
                        // same uid is read again by every button listener below.
                        final String url = String.format(
                                CacheManager.getProtocol("get_profile_main"),
                                MainActivity._instance.webSocket.getUid());

                        String profielDatetime = CacheManager
                                .getProfileDatetime();
                        // Logs the datetime used as the Glide signature, which shows which cache
                        // version the peer photo is loaded under.
                        CustomLog
                                .d("AloRTC",
                                        "refreshDiscoverUserProfileDetail profileDatetime:"
                                                + profielDatetime);
                        // The default picture is decoded and shown rounded before the network
                        // photo, so the view is not left with the previous peer's image while
                        // loading.
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeResource(
                                    MainActivity._instance.getResources(),
                                    R.drawable.img_noprofile_man2);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            if (MainActivity._instance != null)
                                MainActivity._instance.setCheckMemory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (bitmap != null) {
                            RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                    bitmap);
                            img.setImageDrawable(ravatar);
                        }
                        // The peer photo is requested as a glideWidth square and replaces the
                        // default picture once delivered.
                        Glide.with(MainActivity._instance)
                                .load(url)
                                .asBitmap()
                                .signature(
                                        new StringSignature(profielDatetime))
                                .into(new SimpleTarget<Bitmap>(CacheManager
                                        .glideWidth, CacheManager
                                        .glideWidth) {
                                    @Override
                                    public void onResourceReady(
                                            Bitmap resource,
                                            GlideAnimation glideAnimation) {
                                        showBitmap(resource, glideAnimation);
                                    }

                                    public void showBitmap(
                                            final Bitmap bitmap,
                                            GlideAnimation aniFade) {
                                        if (MainActivity._instance != null) {
                                            MainActivity._instance
                                                    .runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                RoundedAvatarDrawable ravatar = new RoundedAvatarDrawable(
                                                                        bitmap);
                                                                img.setImageDrawable(ravatar);
                                                            } catch (OutOfMemoryError e) {
                                                                e.printStackTrace();
                                                                if (MainActivity._instance != null)
                                                                    MainActivity._instance
                                                                            .setCheckMemory();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(
                                            Exception e,
                                            Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                    }
                                });

                        TextView userWhatsup = (TextView) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.whatsup);
                        // Shows the peer's status text as provided by webSocket. There is no
                        // empty-text hiding here, unlike the own layout.
                        userWhatsup
                                .setText(MainActivity._instance.webSocket
                                        .getWhatsup());

                        ImageButton blockButton = (ImageButton) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.block);
                        // Each listener reads webSocket.getUid at tap time rather than at setup,
                        // so it acts on whichever peer webSocket holds when tapped. A null
                        // webSocket at that moment throws inside the click.
                        blockButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Blocks the peer through AlertManager.block with false as
                                        // the second argument.
                                        AlertManager.block(
                                                MainActivity._instance.webSocket
                                                        .getUid(), false);
                                    }
                                });

                        ImageButton sirenButton = (ImageButton) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.siren);
                        // The report button passes the same tap-time uid to AlertManager.siren.
                        sirenButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertManager.siren(MainActivity._instance.webSocket
                                                        .getUid());
                                    }
                                });

                        Button likepoint = (Button) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.likepoint);
                        // The like and dislike counts come from webSocket's getLikePoint and
                        // getDisLikePoint. refreshLike and refreshDisLike later overwrite these
                        // buttons' text.
                        likepoint.setText(String
                                .valueOf(MainActivity._instance.webSocket
                                        .getLikePoint()));
                        likepoint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertManager
                                        .like(MainActivity._instance.webSocket
                                                .getUid());
                            }
                        });

                        Button dislikepoint = (Button) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.dislikepoint);
                        dislikepoint.setText(String
                                .valueOf(MainActivity._instance.webSocket
                                        .getDisLikePoint()));
                        dislikepoint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertManager
                                        .disLike(MainActivity._instance.webSocket
                                                .getUid());
                            }
                        });

                        ImageButton giftButton = (ImageButton) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.gift);
                        // The gift button sends to the tap-time peer through
                        // AlertManager.sendGift.
                        giftButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertManager.sendGift(MainActivity._instance.webSocket
                                                        .getUid());
                                    }
                                });

                        ImageButton addButton = (ImageButton) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.add);
                        // Adding a friend uses AlertManager.addFriend. The button's visibility is
                        // settled by the database check that follows.
                        addButton
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertManager
                                                .addFriend(MainActivity._instance.webSocket
                                                        .getUid());
                                    }
                                });

                        // Looks up the peer in the local friend table. friendtype 0, 1 or 2 hides
                        // the add button. A null cursor shows it. A cursor with no row, or another
                        // friendtype value, leaves the visibility as it was.
                        Cursor c = MainActivity._instance.dbManager
                                .getFriendUser(MainActivity._instance.webSocket
                                        .getUid());
                        if (c != null) {
                            if (c != null && c.moveToFirst()) {
                                int type = c.getInt(c
                                        .getColumnIndex("friendtype"));

                                if (type == 0)
                                {
                                    addButton.setVisibility(View.GONE);
                                } else if (type == 1)
                                {
                                    addButton.setVisibility(View.GONE);
                                }

                                else if (type == 2)
                                {
                                    addButton.setVisibility(View.GONE);
                                }
                            }

                            // The cursor is closed whether or not a row was found, so the database
                            // resource is released on every non-null result.
                            c.close();
                        }

                        else
                            addButton.setVisibility(View.VISIBLE);

                        ImageButton delButton = (ImageButton) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.del);
                        // The delete button is always hidden in this peer layout.
                        delButton.setVisibility(View.GONE);

                        Button coinMenu = (Button) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.usercoinmenu);
                        // The coin counter shows the current star count, and its listener does
                        // nothing.
                        if (coinMenu != null) {
                            coinMenu.setText(String.valueOf(CommonUtil.star));
                            coinMenu.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        // Any failure, such as a missing view in the layout, aborts the remaining
                        // setup and is only printed.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Spreads a new like count for uid to every place that shows it: the friend and history list
     * adapters; whichever detail layout is shown, with friend taking precedence; the current
     * meeting page if its peer is uid; and the peer simple-info layout. Nothing is posted to the
     * UI thread, so the caller must be on it. The whole body is inside one try block.
     */
    public static void refreshLike(final String uid, final int like) {
        if (MainActivity._instance != null) {
            try {
                if (MainActivity._instance != null) {
                    // Both adapters are called without null checks. A null adapter throws, the
                    // catch prints it, and every later update in this call is skipped.
                    MainActivity._instance.friendArrayAdapter.updateUserLike(
                            uid, like);
                    MainActivity._instance.historyV2ArrayAdapter.updateUserLike(
                            uid, like);

                    // With else-if, when both detail layouts are shown only the friend layout is
                    // updated.
                    if (MainActivity._instance.friendUserInfoLayout != null
                            && MainActivity._instance.friendUserInfoLayout
                                    .isShown()) {
                        MainActivity._instance.friendUserInfoLayout
                                .updateUserLike(uid, like);
                    } else if (MainActivity._instance.historyUserInfoLayout != null
                            && MainActivity._instance.historyUserInfoLayout
                                    .isShown()) {
                        MainActivity._instance.historyUserInfoLayout
                                .updateUserLike(uid, like);
                    }

                    // The current page is fetched by using the pager's current item number as the
                    // child index of the pager.
                    View meetingView = MainActivity._instance.mEncounterPager
                            .getChildAt(MainActivity._instance.mEncounterPager
                                    .getCurrentItem());
                    if (meetingView != null && meetingView.getTag() != null) {
                        if (meetingView.getTag().toString()
                                .equals("view_meeting")) {
                            if (MainActivity._instance.webSocket != null) {
                                String target = MainActivity._instance.webSocket
                                        .getUid();
                                if (target != null && target.length() > 0) {
                                    // Only when the connected peer's uid equals uid is the count
                                    // stored with setLike and written to the like buttons of both
                                    // the photo-chat and the default connected layouts on the
                                    // meeting page.
                                    if (target.equals(uid)) {
                                        MainActivity._instance.webSocket
                                                .setLike(like);
                                        Button likeButton = null;

                                        // Both connected layouts are updated, so the count is
                                        // right whichever of them becomes visible. A missing
                                        // layout throws, and the catch ends the method before the
                                        // simple-info step.
                                        FrameLayout connectedPhotoChatLayout = (FrameLayout) meetingView
                                                .findViewById(R.id.connectedphotochatlayout);
                                        likeButton = (Button) connectedPhotoChatLayout
                                                .findViewById(R.id.likepoint);
                                        likeButton.setText(String
                                                .valueOf(like));

                                        FrameLayout connectedDefaultLayout = (FrameLayout) meetingView
                                                .findViewById(R.id.connectedlayout);
                                        likeButton = (Button) connectedDefaultLayout
                                                .findViewById(R.id.likepoint);
                                        likeButton.setText(String
                                                .valueOf(like));

                                    }
                                }
                            }
                        }
                    }

                    // The peer simple-info like button is set to the given value whatever uid was
                    // passed.
                    if (MainActivity._instance.userSimpleInfoLayout != null) {
                        Button likeButton = (Button) MainActivity._instance.userSimpleInfoLayout
                                .findViewById(R.id.likepoint);
                        if (likeButton != null)
                            likeButton.setText(String.valueOf(like));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as refreshLike for dislike counts: the list adapters, the shown detail layout
     * (friend first), the current meeting page when its peer is uid, and the peer simple-info
     * layout. The caller must be on the UI thread.
     */
    public static void refreshDisLike(final String uid, final int dislike) {
        if (MainActivity._instance != null) {
            try {
                // As in refreshLike, a null adapter throws. The catch then prints it and skips the
                // remaining updates.
                MainActivity._instance.friendArrayAdapter.updateUserDisLike(
                        uid, dislike);
                MainActivity._instance.historyV2ArrayAdapter.updateUserDisLike(
                        uid, dislike);

                if (MainActivity._instance.friendUserInfoLayout != null
                        && MainActivity._instance.friendUserInfoLayout
                                .isShown()) {
                    MainActivity._instance.friendUserInfoLayout
                            .updateUserDisLike(uid, dislike);
                } else if (MainActivity._instance.historyUserInfoLayout != null
                        && MainActivity._instance.historyUserInfoLayout
                                .isShown()) {
                    MainActivity._instance.historyUserInfoLayout
                            .updateUserDisLike(uid, dislike);
                }

                // The current page is again taken as the pager child at the current item index.
                View meetingView = MainActivity._instance.mEncounterPager
                        .getChildAt(MainActivity._instance.mEncounterPager
                                .getCurrentItem());
                if (meetingView != null && meetingView.getTag() != null) {
                    if (meetingView.getTag().toString().equals("view_meeting")) {
                        if (MainActivity._instance.webSocket != null) {
                            String target = MainActivity._instance.webSocket
                                    .getUid();
                            if (target != null && target.length() > 0) {
                                // The uid must match the connected peer before setDisLike stores
                                // the count and both connected layouts' dislike buttons show it.
                                if (target.equals(uid)) {
                                    MainActivity._instance.webSocket
                                            .setDisLike(dislike);

                                    Button dislikeButton = null;

                                    FrameLayout connectedPhotoChatLayout = (FrameLayout) meetingView
                                            .findViewById(R.id.connectedphotochatlayout);
                                    dislikeButton = (Button) connectedPhotoChatLayout
                                            .findViewById(R.id.dislikepoint);
                                    dislikeButton.setText(String
                                            .valueOf(dislike));

                                    FrameLayout connectedDefaultLayout = (FrameLayout) meetingView
                                            .findViewById(R.id.connectedlayout);

                                    dislikeButton = (Button) connectedDefaultLayout
                                            .findViewById(R.id.dislikepoint);
                                    dislikeButton.setText(String
                                            .valueOf(dislike));

                                }
                            }
                        }
                    }
                }

                // The peer simple-info dislike button is set regardless of uid, matching
                // refreshLike.
                if (MainActivity._instance.userSimpleInfoLayout != null) {
                    Button dislike_ = (Button) MainActivity._instance.userSimpleInfoLayout
                            .findViewById(R.id.dislikepoint);
                    if (dislike_ != null)
                        dislike_.setText(String.valueOf(dislike));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a block state for uid. It only accepts a non-empty uid and block equal to 0 or 1;
     * any other value, for example 2 or -1, is ignored without effect. The update is posted to the
     * UI thread and covers both list adapters and whichever detail layout is shown, friend first.
     */
    public static void refreshBlock(final String uid, final int block) {
        if (uid != null && uid.length() != 0) {
            if (block == 0 || block == 1) {
                if (MainActivity._instance != null) {
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Each adapter is null-checked here, unlike in refreshLike, so a
                                // missing list does not stop the detail layout update.
                                if (MainActivity._instance.friendArrayAdapter != null) {
                                    MainActivity._instance.friendArrayAdapter
                                            .updateUserBlock(uid, block);
                                }

                                if (MainActivity._instance.historyV2ArrayAdapter != null) {
                                    MainActivity._instance.historyV2ArrayAdapter
                                            .updateUserBlock(uid, block);
                                }

                                // isShown picks the detail layout currently on screen. A detail
                                // layout that is hidden does not receive the new block state.
                                if (MainActivity._instance.friendUserInfoLayout != null
                                        && MainActivity._instance.friendUserInfoLayout
                                                .isShown()) {
                                    MainActivity._instance.friendUserInfoLayout
                                            .updateUserBlock(uid, block);
                                } else if (MainActivity._instance.historyUserInfoLayout != null
                                        && MainActivity._instance.historyUserInfoLayout
                                                .isShown()) {
                                    MainActivity._instance.historyUserInfoLayout
                                            .updateUserBlock(uid, block);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the friend tab title to the friend string followed by the adapter's total in
     * parentheses. For example, getAllCount returning 12 gives the label, a space and "(12)".
     * friendLayout and friendArrayAdapter must be non-null; neither is checked. The caller must be
     * on the UI thread.
     */
    public static void refreshFriendListCount() {
        if (MainActivity._instance != null) {
            TextView friendCount = (TextView) MainActivity._instance.friendLayout
                    .findViewById(R.id.list_friend_title);
            if (friendCount != null) {
                // getAllCount is used for the number, so the title shows the adapter's full count
                // rather than the number of rows on screen.
                String friendCount_ = CommonUtil.getString(R.string.friend)
                        + " ("
                        + MainActivity._instance.friendArrayAdapter
                                .getAllCount() + ")";
                friendCount.setText(friendCount_);
            }
        }
    }

    /**
     * Same title pattern for the history tab, with the history string and
     * historyV2ArrayAdapter.getAllCount. For example, 0 entries give the label followed by "(0)".
     * historyLayout and the adapter must be non-null.
     */
    public static void refreshHistoryListCount() {
        if (MainActivity._instance != null) {
            TextView historyText = (TextView) MainActivity._instance.historyLayout
                    .findViewById(R.id.list_history_title);
            if (historyText != null) {
                String historyText_ = CommonUtil.getString(R.string.history)
                        + " ("
                        + MainActivity._instance.historyV2ArrayAdapter
                                .getAllCount() + ")";
                historyText.setText(historyText_);

            }
        }
    }

    /**
     * Hides the add button of the history detail layout, but only while that layout is shown and
     * its getUserUId equals uid. An empty uid, a hidden layout or a different user leaves it
     * unchanged.
     */
    public static void refreshAdd(String uid) {
        if (uid != null && uid.length() != 0) {
            if (MainActivity._instance != null) {
                if (MainActivity._instance.historyUserInfoLayout != null
                        && MainActivity._instance.historyUserInfoLayout
                                .isShown()) {
                    String tmp = MainActivity._instance.historyUserInfoLayout
                            .getUserUId();

                    // Comparing against the shown user keeps a stale call for another uid from
                    // hiding the button on the wrong profile.
                    if (tmp != null && tmp.equals(uid)) {
                        ImageButton addButton = (ImageButton) MainActivity._instance.historyUserInfoLayout
                                .findViewById(R.id.add);
                        if (addButton != null)
                            addButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Marks uid as accepted in the friend adapter and, if the friend detail layout is shown, in
     * that layout too. A null or empty uid does nothing. friendArrayAdapter must be non-null.
     */
    public static void refreshAccept(String uid) {
        if (uid != null && uid.length() != 0) {
            if (MainActivity._instance != null) {
                MainActivity._instance.friendArrayAdapter.acceptUserInfo(uid);

                if (MainActivity._instance.friendUserInfoLayout != null
                        && MainActivity._instance.friendUserInfoLayout
                                .isShown()) {
                    MainActivity._instance.friendUserInfoLayout
                            .acceptUserInfo(uid);
                }
            }
        }
    }

    /**
     * Removes uid from the friend adapter, closes the friend detail through
     * MainViewManager.removeDetailView(false) when it is shown, and then recomputes the friend
     * title count. The detail is closed whichever user it shows.
     */
    public static void refreshReject(String uid) {
        if (uid != null && uid.length() != 0) {
            if (MainActivity._instance != null) {
                MainActivity._instance.friendArrayAdapter.delUserInfo(uid);

                if (MainActivity._instance.friendUserInfoLayout != null
                        && MainActivity._instance.friendUserInfoLayout
                                .isShown()) {
                    MainViewManager.removeDetailView(false);
                }

                // Recounts after the removal so the title number matches the adapter's new total.
                refreshFriendListCount();
            }
        }
    }

    /**
     * Like refreshReject, but in addition, when the friend adapter becomes empty, the list is
     * swapped for the empty placeholder view before the title count is refreshed.
     */
    public static void refreshHide(String uid) {
        if (uid != null && uid.length() != 0) {
            if (MainActivity._instance != null) {
                MainActivity._instance.friendArrayAdapter.delUserInfo(uid);

                if (MainActivity._instance.friendUserInfoLayout != null
                        && MainActivity._instance.friendUserInfoLayout
                                .isShown()) {
                    MainViewManager.removeDetailView(false);
                }

                // Only the transition to zero swaps the views. For example, going from 3 friends
                // to 2 leaves the list showing with one fewer row.
                if (MainActivity._instance.friendArrayAdapter.getAllCount() == 0) {
                    LinearLayout emptyFriendView = (LinearLayout) MainActivity._instance.friendLayout
                            .findViewById(R.id.emptyfriendview);
                    LinearLayout listFriendView = (LinearLayout) MainActivity._instance.friendLayout
                            .findViewById(R.id.listfriendview);

                    emptyFriendView.setVisibility(View.VISIBLE);
                    listFriendView.setVisibility(View.GONE);

                    // notifyDataSetChanged makes the now-hidden list drop its rows, so they do not
                    // reappear when the list is shown again.
                    MainActivity._instance.friendArrayAdapter
                            .notifyDataSetChanged();
                }

                refreshFriendListCount();
            }
        }
    }

    /**
     * Sets the checked state of one interest in the SettingArrayAdapter of a view tagged
     * view_interest and redraws it. With viewIndex 3 the first encounter page is searched; for a
     * ready page that covers setting panels, its own children and then content-frame overlays, and
     * for a meeting page only the overlays. With viewIndex 4 the more container's direct children
     * are searched. The method stops at the first match; other viewIndex values do nothing.
     */
    public static void refreshInterest(String interest, boolean status) {
        if (MainActivity._instance != null) {
            // viewIndex chooses which container tree is searched. The encounter adapter is not
            // null-checked on this path.
            if (MainActivity._instance.viewIndex == 3) {
                View matchingInfoContentView = MainActivity._instance.mEncounterAdapter
                        .getChildView(0);

                if (matchingInfoContentView != null
                        && matchingInfoContentView.getTag() != null
                        && matchingInfoContentView.getTag().toString()
                                .equals("view_ready")) {
                    // Each direct child of the ready page is tested. A view_setting child has its
                    // own children searched for view_interest; any other child triggers a search
                    // of the ready page's own children.
                    for (int i = 0; ((ViewGroup) matchingInfoContentView)
                            .getChildCount() > i; i++) {
                        View trends2View = ((ViewGroup) matchingInfoContentView)
                                .getChildAt(i);

                        if (trends2View != null && trends2View.getTag() != null
                                && trends2View.getTag().toString()
                                        .equals("view_setting")) {
                            for (int j = ((ViewGroup) trends2View)
                                    .getChildCount() - 1; j >= 0; j--) {
                                View trendsView = ((ViewGroup) trends2View)
                                        .getChildAt(j);
                                if (trendsView != null
                                        && trendsView.getTag() != null) {
                                    // getTag().equals compares the tag object itself, which
                                    // matches only when the tag is the exact String view_interest.
                                    if (trendsView.getTag()
                                            .equals("view_interest")) {
                                        ListView list = (ListView) trendsView
                                                .findViewById(R.id.listview);

                                        if (list != null) {
                                            SettingArrayAdapter adapter = (SettingArrayAdapter) list
                                                    .getAdapter();
                                            if (adapter != null) {
                                                // setCheckItem records the new state for this
                                                // interest, and notifyDataSetChanged redraws the
                                                // list so the checkbox changes on screen.
                                                adapter.setCheckItem(
                                                        interest, status);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        // Returns as soon as one interest list is updated, so
                                        // overlays and other panels are not touched.
                                        return;
                                    }
                                }
                            }
                        } else {
                            for (int j = ((ViewGroup) matchingInfoContentView)
                                    .getChildCount() - 1; j >= 0; j--) {
                                View trendsView = ((ViewGroup) matchingInfoContentView)
                                        .getChildAt(j);
                                if (trendsView != null
                                        && trendsView.getTag() != null) {
                                    if (trendsView.getTag()
                                            .equals("view_interest")) {
                                        ListView list = (ListView) trendsView
                                                .findViewById(R.id.listview);

                                        if (list != null) {
                                            SettingArrayAdapter adapter = (SettingArrayAdapter) list
                                                    .getAdapter();
                                            if (adapter != null) {
                                                adapter.setCheckItem(
                                                        interest, status);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        return;
                                    }
                                }
                            }
                        }
                    }
                    
                    // Reached only when no view_interest was found under the ready page. The
                    // overlays in the content frame are then searched.
                    ViewGroup target = (ViewGroup) MainActivity._instance
                            .findViewById(android.R.id.content);

                    for (int j = target.getChildCount() - 1; j >= 0; j--) {
                        View trendsView2 = target.getChildAt(j);
                        if (trendsView2 != null && trendsView2.getTag() != null
                                && trendsView2.getTag().toString()
                                        .equals("view_setting")) {
                            for (int k = ((ViewGroup) trendsView2)
                                    .getChildCount() - 1; k >= 0; k--) {
                                View trendsView = ((ViewGroup) trendsView2)
                                        .getChildAt(k);
                                if (trendsView != null
                                        && trendsView.getTag() != null) {
                                    if (trendsView.getTag()
                                            .equals("view_interest")) {
                                        ListView list = (ListView) trendsView
                                                .findViewById(R.id.listview);

                                        if (list != null) {
                                            SettingArrayAdapter adapter = (SettingArrayAdapter) list
                                                    .getAdapter();
                                            if (adapter != null) {
                                                adapter.setCheckItem(
                                                        interest, status);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        return;
                                    }
                                }
                            }
                        } else {
                            for (int k = ((ViewGroup) matchingInfoContentView)
                                    .getChildCount() - 1; k >= 0; k--) {
                                View trendsView = ((ViewGroup) matchingInfoContentView)
                                        .getChildAt(k);
                                if (trendsView != null
                                        && trendsView.getTag() != null) {
                                    if (trendsView.getTag()
                                            .equals("view_interest")) {
                                        ListView list = (ListView) trendsView
                                                .findViewById(R.id.listview);

                                        if (list != null) {
                                            SettingArrayAdapter adapter = (SettingArrayAdapter) list
                                                    .getAdapter();
                                            if (adapter != null) {
                                                adapter.setCheckItem(
                                                        interest, status);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        return;
                                    }
                                }
                            }
                        }
                    }

                } else if (matchingInfoContentView != null
                        && matchingInfoContentView.getTag() != null
                        && matchingInfoContentView.getTag().toString()
                                .equals("view_meeting")) {
                    ViewGroup target = (ViewGroup) MainActivity._instance
                            .findViewById(android.R.id.content);
                    // On a meeting page no interest panel is nested in the page, so only the
                    // content-frame overlays are searched, from the first child upward.
                    for (int i = 0; target.getChildCount() > i; i++) {
                        View trendsView = target.getChildAt(i);
                        if (trendsView != null && trendsView.getTag() != null) {
                            if (trendsView.getTag().equals("view_interest")) {
                                ListView list = (ListView) trendsView
                                        .findViewById(R.id.listview);

                                if (list != null) {
                                    SettingArrayAdapter adapter = (SettingArrayAdapter) list
                                            .getAdapter();
                                    if (adapter != null) {
                                        adapter.setCheckItem(interest, status);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // break ends the overlay search at the first interest list,
                                // whether or not it had an adapter.
                                break;
                            }
                        }
                    }
                }
            }

            else if (MainActivity._instance.viewIndex == 4) {
                // For viewIndex 4, the interest list is a direct child of moreContainerLayout.
                // Children are scanned from index 0 and the scan stops at the first match.
                for (int i = 0; MainActivity._instance.moreContainerLayout
                        .getChildCount() > i; i++) {
                    View trendsView = MainActivity._instance.moreContainerLayout
                            .getChildAt(i);
                    if (trendsView != null && trendsView.getTag() != null) {
                        if (trendsView.getTag().toString()
                                .equals("view_interest")) {
                            ListView list = (ListView) trendsView
                                    .findViewById(R.id.listview);

                            if (list != null) {
                                SettingArrayAdapter adapter = (SettingArrayAdapter) list
                                        .getAdapter();
                                if (adapter != null) {
                                    adapter.setCheckItem(interest, status);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps view_interest_list screens in step with CacheManager.interestInfoList. The content
     * layout is shown when the cached list exists and is non-empty; otherwise the empty layout is
     * shown. When status is true and interest is non-empty, the interest is appended to the
     * InterestArrayAdapter. A false status never removes anything here. Views are found as in
     * refreshInterest, with viewIndex 4 using the more container.
     */
    public static void refreshInterestList(String interest, boolean status) {
        if (MainActivity._instance != null) {
            if (MainActivity._instance.viewIndex == 3) {
                View matchingInfoContentView = MainActivity._instance.mEncounterAdapter
                        .getChildView(0);

                if (matchingInfoContentView != null
                        && matchingInfoContentView.getTag() != null
                        && matchingInfoContentView.getTag().toString()
                                .equals("view_ready")) {
                    // The instanceof check guards the casts below. A ready page that is not a
                    // ViewGroup is searched only through the content frame.
                    if (matchingInfoContentView instanceof ViewGroup) {
                        for (int i = ((ViewGroup) matchingInfoContentView)
                                .getChildCount() - 1; i >= 0; i--) {
                            View trends2View = ((ViewGroup) matchingInfoContentView)
                                    .getChildAt(i);

                            if (trends2View != null
                                    && trends2View.getTag() != null
                                    && trends2View.getTag().toString()
                                            .equals("view_setting")) {
                                if (trends2View instanceof ViewGroup) {
                                    for (int j = ((ViewGroup) trends2View)
                                            .getChildCount() - 1; j >= 0; j--) {
                                        View trendsView = ((ViewGroup) trends2View)
                                                .getChildAt(j);
                                        if (trendsView != null
                                                && trendsView.getTag() != null) {
                                            if (trendsView
                                                    .getTag()
                                                    .equals("view_interest_list")) {
                                                LinearLayout contentLayout = (LinearLayout) trendsView
                                                        .findViewById(R.id.contentlayout);
                                                LinearLayout emptyLayout = (LinearLayout) trendsView
                                                        .findViewById(R.id.emptylayout);

                                                // A null list and an empty list both show the empty
                                                // layout. For example, a cached list of size 3 shows
                                                // the content layout and hides the empty one.
                                                if (CacheManager.interestInfoList == null) {
                                                    contentLayout
                                                            .setVisibility(View.GONE);
                                                    emptyLayout
                                                            .setVisibility(View.VISIBLE);
                                                } else {
                                                    if (CacheManager.interestInfoList
                                                            .size() > 0) {
                                                        contentLayout
                                                                .setVisibility(View.VISIBLE);
                                                        emptyLayout
                                                                .setVisibility(View.GONE);
                                                    } else {
                                                        contentLayout
                                                                .setVisibility(View.GONE);
                                                        emptyLayout
                                                                .setVisibility(View.VISIBLE);
                                                    }
                                                }

                                                // Only a non-empty interest with status true reaches
                                                // the adapter. A call with an empty interest just
                                                // resyncs the two layouts' visibility.
                                                if (interest != null
                                                        && interest.length() > 0) {
                                                    ListView list = (ListView) trendsView
                                                            .findViewById(R.id.listview);

                                                    if (list != null) {
                                                        final InterestArrayAdapter adapter = (InterestArrayAdapter) list
                                                                .getAdapter();
                                                        if (adapter != null && status) {
                                                            adapter.addInfo(interest);

                                                            // The adapter is told 10 ms later through the
                                                            // activity's handler instead of at once. The adapter
                                                            // reference is final so the posted runnable can
                                                            // reach it.
                                                            MainActivity._instance.handler
                                                                    .postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    adapter.notifyDataSetChanged();
                                                                                }
                                                                            },
                                                                            10);

                                                        }
                                                    }
                                                }

                                                // Returns after the first view_interest_list inside
                                                // a setting panel, whether or not anything was
                                                // added.
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                for (int j = ((ViewGroup) matchingInfoContentView)
                                        .getChildCount() - 1; j >= 0; j--) {
                                    View trendsView = ((ViewGroup) matchingInfoContentView)
                                            .getChildAt(j);
                                    if (trendsView != null
                                            && trendsView.getTag() != null) {
                                        if (trendsView
                                                .getTag()
                                                .equals("view_interest_list")) {
                                            LinearLayout contentLayout = (LinearLayout) trendsView
                                                    .findViewById(R.id.contentlayout);
                                            LinearLayout emptyLayout = (LinearLayout) trendsView
                                                    .findViewById(R.id.emptylayout);

                                            if (CacheManager.interestInfoList == null) {
                                                contentLayout
                                                        .setVisibility(View.GONE);
                                                emptyLayout
                                                        .setVisibility(View.VISIBLE);
                                            } else {
                                                if (CacheManager.interestInfoList
                                                        .size() > 0) {
                                                    contentLayout
                                                            .setVisibility(View.VISIBLE);
                                                    emptyLayout
                                                            .setVisibility(View.GONE);
                                                } else {
                                                    contentLayout
                                                            .setVisibility(View.GONE);
                                                    emptyLayout
                                                            .setVisibility(View.VISIBLE);
                                                }
                                            }

                                            // In this branch the return sits inside the interest
                                            // check. With an empty interest, the search carries on
                                            // to later children and then to the content frame.
                                            if (interest != null
                                                    && interest.length() > 0) {
                                                ListView list = (ListView) trendsView
                                                        .findViewById(R.id.listview);

                                                if (list != null) {
                                                    InterestArrayAdapter adapter = (InterestArrayAdapter) list
                                                            .getAdapter();
                                                    if (adapter != null && status) {
                                                        adapter.addInfo(interest);

                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }

                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // Reached when the ready page held no matching list, or only ran the
                    // visibility update. The content-frame overlays are searched next, from the
                    // last child.
                    ViewGroup target = (ViewGroup) MainActivity._instance
                            .findViewById(android.R.id.content);

                    for (int j = target.getChildCount() - 1; j >= 0; j--) {
                        View trends2View = target.getChildAt(j);

                        if (trends2View != null && trends2View.getTag() != null
                                && trends2View.getTag().toString()
                                        .equals("view_setting")) {
                            for (int k = ((ViewGroup) trends2View)
                                    .getChildCount() - 1; k >= 0; k--) {
                                View trendsView = ((ViewGroup) trends2View)
                                        .getChildAt(k);
                                if (trendsView != null
                                        && trendsView.getTag() != null) {
                                    if (trendsView.getTag()
                                            .equals("view_interest_list")) {
                                        LinearLayout contentLayout = (LinearLayout) trendsView
                                                .findViewById(R.id.contentlayout);
                                        LinearLayout emptyLayout = (LinearLayout) trendsView
                                                .findViewById(R.id.emptylayout);

                                        if (CacheManager.interestInfoList == null) {
                                            contentLayout
                                                    .setVisibility(View.GONE);
                                            emptyLayout
                                                    .setVisibility(View.VISIBLE);
                                        } else {
                                            if (CacheManager.interestInfoList
                                                    .size() > 0) {
                                                contentLayout
                                                        .setVisibility(View.VISIBLE);
                                                emptyLayout
                                                        .setVisibility(View.GONE);
                                            } else {
                                                contentLayout
                                                        .setVisibility(View.GONE);
                                                emptyLayout
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }

                                        if (interest != null
                                                && interest.length() > 0) {
                                            ListView list = (ListView) trendsView
                                                    .findViewById(R.id.listview);

                                            if (list != null) {
                                                final InterestArrayAdapter adapter = (InterestArrayAdapter) list
                                                        .getAdapter();
                                                if (adapter != null && status) {
                                                    adapter.addInfo(interest);

                                                    MainActivity._instance.handler
                                                            .postDelayed(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            adapter.notifyDataSetChanged();
                                                                        }
                                                                    },
                                                                    10);

                                                }
                                            }
                                        }

                                        // After a setting overlay's interest list has been
                                        // handled, the method ends, whatever the interest value.
                                        return;
                                    }
                                }
                            }
                        } else {
                            for (int k = target.getChildCount() - 1; k >= 0; k--) {
                                View trendsView = target.getChildAt(k);
                                if (trendsView != null
                                        && trendsView.getTag() != null) {
                                    if (trendsView
                                            .getTag()
                                            .equals("view_interest_list")) {
                                        LinearLayout contentLayout = (LinearLayout) trendsView
                                                .findViewById(R.id.contentlayout);
                                        LinearLayout emptyLayout = (LinearLayout) trendsView
                                                .findViewById(R.id.emptylayout);

                                        if (CacheManager.interestInfoList == null) {
                                            contentLayout
                                                    .setVisibility(View.GONE);
                                            emptyLayout
                                                    .setVisibility(View.VISIBLE);
                                        } else {
                                            if (CacheManager.interestInfoList
                                                    .size() > 0) {
                                                contentLayout
                                                        .setVisibility(View.VISIBLE);
                                                emptyLayout
                                                        .setVisibility(View.GONE);
                                            } else {
                                                contentLayout
                                                        .setVisibility(View.GONE);
                                                emptyLayout
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }

                                        if (interest != null
                                                && interest.length() > 0) {
                                            ListView list = (ListView) trendsView
                                                    .findViewById(R.id.listview);

                                            if (list != null) {
                                                InterestArrayAdapter adapter = (InterestArrayAdapter) list
                                                        .getAdapter();
                                                if (adapter != null && status) {
                                                    adapter.addInfo(interest);

                                                    adapter.notifyDataSetChanged();
                                                }
                                            }

                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (matchingInfoContentView != null
                        && matchingInfoContentView.getTag() != null
                        && matchingInfoContentView.getTag().toString()
                                .equals("view_meeting")) {
                    // A meeting page has no nested list, so only content-frame overlays are
                    // searched, from the last child down.
                    ViewGroup target = (ViewGroup) MainActivity._instance
                            .findViewById(android.R.id.content);
                    for (int i = target.getChildCount() - 1; i >= 0; i--) {
                        View trendsView = target.getChildAt(i);
                        if (trendsView != null && trendsView.getTag() != null) {
                            if (trendsView.getTag().equals("view_interest_list")) {
                                LinearLayout contentLayout = (LinearLayout) trendsView
                                        .findViewById(R.id.contentlayout);
                                LinearLayout emptyLayout = (LinearLayout) trendsView
                                        .findViewById(R.id.emptylayout);

                                if (CacheManager.interestInfoList == null) {
                                    contentLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (CacheManager.interestInfoList.size() > 0) {
                                        contentLayout
                                                .setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                    } else {
                                        contentLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (interest != null && interest.length() > 0) {
                                    ListView list = (ListView) trendsView
                                            .findViewById(R.id.listview);

                                    if (list != null) {
                                        InterestArrayAdapter adapter = (InterestArrayAdapter) list
                                                .getAdapter();
                                        if (adapter != null && status) {
                                            adapter.addInfo(interest);

                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    // The return is inside the interest check, so an empty
                                    // interest lets the search continue to earlier overlays.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            

            else if (MainActivity._instance.viewIndex == 4) {
                // For viewIndex 4 the list is a direct child of moreContainerLayout, and the first
                // match ends the loop with break.
                for (int i = 0; MainActivity._instance.moreContainerLayout
                        .getChildCount() > i; i++) {
                    View trendsView = MainActivity._instance.moreContainerLayout
                            .getChildAt(i);
                    if (trendsView != null && trendsView.getTag() != null) {
                        if (trendsView.getTag().equals("view_interest_list")) {
                            LinearLayout contentLayout = (LinearLayout) trendsView
                                    .findViewById(R.id.contentlayout);
                            LinearLayout emptyLayout = (LinearLayout) trendsView
                                    .findViewById(R.id.emptylayout);

                            if (CacheManager.interestInfoList == null) {
                                contentLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (CacheManager.interestInfoList.size() > 0) {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                } else {
                                    contentLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            // In the more container, an empty interest returns right after the
                            // visibility update, without touching the adapter.
                            if (interest == null || interest.length() <= 0)
                                return;

                            // Here the ListView is looked up under contentLayout rather than under
                            // the whole panel.
                            ListView list = (ListView) contentLayout
                                    .findViewById(R.id.listview);

                            if (list != null) {
                                InterestArrayAdapter adapter = (InterestArrayAdapter) list
                                        .getAdapter();
                                if (adapter != null && status) {
                                    adapter.addInfo(interest);

                                    adapter.notifyDataSetChanged();
                                }
                            }

                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stamps each product row of a TicketArrayAdapter with the end time of the owned ticket whose
     * subject matches it, ignoring case, taken from CacheManager.ticketListInfo. A row with no
     * match keeps its previous limit date, while a null or empty ticket list sets every row to 0.
     * The view_ticket list is found under a ready page, in content overlays, or for viewIndex 4 in
     * the more container; a meeting page is not searched.
     */
    public static void refreshTicket() {
        if (MainActivity._instance != null) {
            if (MainActivity._instance.viewIndex == 3) {
                View matchingInfoContentView = MainActivity._instance.mEncounterAdapter
                        .getChildView(0);

                if (matchingInfoContentView != null
                        && matchingInfoContentView.getTag() != null
                        && matchingInfoContentView.getTag().toString()
                                .equals("view_ready")) {
                    // Same search shape as refreshInterest: setting panels are searched inside,
                    // and any other child triggers a search of the ready page's own children.
                    for (int i = 0; ((ViewGroup) matchingInfoContentView)
                            .getChildCount() > i; i++) {
                        View trends2View = ((ViewGroup) matchingInfoContentView)
                                .getChildAt(i);

                        if (trends2View != null && trends2View.getTag() != null
                                && trends2View.getTag().toString()
                                        .equals("view_setting")) {
                            for (int j = ((ViewGroup) trends2View)
                                    .getChildCount() - 1; j >= 0; j--) {
                                View trendsView = ((ViewGroup) trends2View)
                                        .getChildAt(j);
                                if (trendsView != null
                                        && trendsView.getTag() != null) {
                                    if (trendsView.getTag()
                                            .equals("view_ticket")) {
                                        ListView list = (ListView) trendsView
                                                .findViewById(R.id.listview);

                                        if (list != null) {
                                            TicketArrayAdapter adapter = (TicketArrayAdapter) list
                                                    .getAdapter();
                                            if (adapter != null) {
                                                // getDataList is iterated without a null check on
                                                // this path, so a null list throws out of the
                                                // method.
                                                ArrayList<ShopInfo> mAdapterDataList = adapter
                                                        .getDataList();
                                                for (ShopInfo info : mAdapterDataList) {
                                                    // For example, a row with subject "Gold" and a
                                                    // cached ticket "gold" ending at time T gets
                                                    // limitdate T; a row "Silver" with no cached match
                                                    // keeps its old value.
                                                    if (CacheManager.ticketListInfo != null
                                                            && CacheManager.ticketListInfo
                                                                    .size() > 0) {
                                                        for (TicketInfo tkinfo : CacheManager.ticketListInfo) {
                                                            // Rows or tickets without a subject are skipped, so
                                                            // they cannot match and cannot throw on toLowerCase.
                                                            if (tkinfo
                                                                    .getSubject() == null
                                                                    || info.getSubject() == null)
                                                                continue;

                                                            if (tkinfo
                                                                    .getSubject()
                                                                    .toLowerCase()
                                                                    .equals(info
                                                                            .getSubject()
                                                                            .toLowerCase())) {
                                                                // break keeps the first matching ticket when several
                                                                // share a subject.
                                                                info.setLimitdate(tkinfo
                                                                        .getEnd());
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        // With no owned tickets every row is reset to 0,
                                                        // clearing any limit shown before.
                                                        info.setLimitdate(0L);
                                                    }
                                                }

                                                // One redraw after all rows have been updated,
                                                // rather than one per row.
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        // The first ticket list found ends the method.
                                        return;
                                    }
                                }
                            }
                        } else {
                            for (int j = ((ViewGroup) matchingInfoContentView)
                                    .getChildCount() - 1; j >= 0; j--) {
                                View trendsView = ((ViewGroup) matchingInfoContentView)
                                        .getChildAt(j);
                                if (trendsView != null
                                        && trendsView.getTag() != null) {
                                    if (trendsView.getTag()
                                            .equals("view_ticket")) {
                                        ListView list = (ListView) trendsView
                                                .findViewById(R.id.listview);

                                        if (list != null) {
                                            TicketArrayAdapter adapter = (TicketArrayAdapter) list
                                                    .getAdapter();
                                            if (adapter != null) {
                                                ArrayList<ShopInfo> mAdapterDataList = adapter
                                                        .getDataList();
                                                for (ShopInfo info : mAdapterDataList) {
                                                    if (CacheManager.ticketListInfo != null
                                                            && CacheManager.ticketListInfo
                                                                    .size() > 0) {
                                                        for (TicketInfo tkinfo : CacheManager.ticketListInfo) {
                                                            if (tkinfo
                                                                    .getSubject() == null
                                                                    || info.getSubject() == null)
                                                                continue;

                                                            if (tkinfo
                                                                    .getSubject()
                                                                    .toLowerCase()
                                                                    .equals(info
                                                                            .getSubject()
                                                                            .toLowerCase())) {
                                                                info.setLimitdate(tkinfo
                                                                        .getEnd());
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        info.setLimitdate(0L);
                                                    }
                                                }

                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        return;
                                    }
                                }
                            }
                        }
                    }
                    
                    // Reached when the ready page holds no ticket list. The content-frame overlays
                    // are searched from the first child upward.
                    ViewGroup target = (ViewGroup) MainActivity._instance
                            .findViewById(android.R.id.content);

                    for (int i = 0; target.getChildCount() > i; i++) {
                        View trendsView = target.getChildAt(i);
                        if (trendsView != null && trendsView.getTag() != null) {
                            if (trendsView.getTag().equals("view_ticket")) {
                                ListView list = (ListView) trendsView
                                        .findViewById(R.id.listview);

                                if (list != null) {
                                    TicketArrayAdapter adapter = (TicketArrayAdapter) list
                                            .getAdapter();
                                    if (adapter != null) {
                                        // This path checks getDataList for null before iterating,
                                        // so an adapter without data is skipped instead of
                                        // throwing.
                                        if (adapter.getDataList() != null) {
                                            ArrayList<ShopInfo> mAdapterDataList = adapter
                                                    .getDataList();

                                            for (ShopInfo info : mAdapterDataList) {
                                                if (CacheManager.ticketListInfo != null
                                                        && CacheManager.ticketListInfo
                                                                .size() > 0) {
                                                    for (TicketInfo tkinfo : CacheManager.ticketListInfo) {
                                                        if (tkinfo.getSubject() == null
                                                                || info.getSubject() == null)
                                                            continue;

                                                        if (tkinfo
                                                                .getSubject()
                                                                .toLowerCase()
                                                                .equals(info
                                                                        .getSubject()
                                                                        .toLowerCase())) {
                                                            info.setLimitdate(tkinfo
                                                                    .getEnd());
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    info.setLimitdate(0L);
                                                }
                                            }

                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                // Only the first overlay tagged view_ticket is handled.
                                break;
                            }
                        }
                    }

                }
            }
            

            else if (MainActivity._instance.viewIndex == 4) {
                // For viewIndex 4, each more-container child is tested. A view_setting ViewGroup
                // has its children searched for view_ticket; for any other child,
                // moreContainerLayout itself is searched again from the last child. The first
                // match returns.
                for (int i = 0; MainActivity._instance.moreContainerLayout
                        .getChildCount() > i; i++) {
                    View trendsView = MainActivity._instance.moreContainerLayout
                            .getChildAt(i);
                    if (trendsView != null && trendsView.getTag() != null
                            && trendsView.getTag().toString()
                                    .equals("view_setting")) {
                        // A view_setting child that is not a ViewGroup gets no search and is
                        // passed over.
                        if (trendsView instanceof ViewGroup) {
                            for (int j = ((ViewGroup) trendsView)
                                    .getChildCount() - 1; j >= 0; j--) {
                                View trendsView2 = ((ViewGroup) trendsView)
                                        .getChildAt(j);
                                if (trendsView2 != null
                                        && trendsView2.getTag() != null) {
                                    if (trendsView2.getTag().equals(
                                            "view_ticket")) {
                                        ListView list = (ListView) trendsView2
                                                .findViewById(R.id.listview);

                                        if (list != null) {
                                            TicketArrayAdapter adapter = (TicketArrayAdapter) list
                                                    .getAdapter();
                                            if (adapter != null) {
                                                ArrayList<ShopInfo> mAdapterDataList = adapter
                                                        .getDataList();
                                                for (ShopInfo info : mAdapterDataList) {
                                                    if (CacheManager.ticketListInfo != null
                                                            && CacheManager.ticketListInfo
                                                                    .size() > 0) {
                                                        for (TicketInfo tkinfo : CacheManager.ticketListInfo) {
                                                            if (tkinfo
                                                                    .getSubject() == null
                                                                    || info.getSubject() == null)
                                                                continue;

                                                            if (tkinfo
                                                                    .getSubject()
                                                                    .toLowerCase()
                                                                    .equals(info
                                                                            .getSubject()
                                                                            .toLowerCase())) {
                                                                info.setLimitdate(tkinfo
                                                                        .getEnd());
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        info.setLimitdate(0L);
                                                    }
                                                }

                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        // This fallback scans the whole more container from its end for a direct
                        // view_ticket child.
                        for (int z = MainActivity._instance.moreContainerLayout
                                .getChildCount() - 1; z >= 0; z--) {
                            View trendsView_ = MainActivity._instance.moreContainerLayout
                                    .getChildAt(z);
                            if (trendsView_ != null
                                    && trendsView_.getTag() != null) {
                                if (trendsView_.getTag().equals(
                                        "view_ticket")) {
                                    ListView list = (ListView) trendsView_
                                            .findViewById(R.id.listview);

                                    if (list != null) {
                                        TicketArrayAdapter adapter = (TicketArrayAdapter) list
                                                .getAdapter();
                                        if (adapter != null) {
                                            ArrayList<ShopInfo> mAdapterDataList = adapter
                                                    .getDataList();
                                            for (ShopInfo info : mAdapterDataList) {
                                                if (CacheManager.ticketListInfo != null
                                                        && CacheManager.ticketListInfo
                                                                .size() > 0) {
                                                    for (TicketInfo tkinfo : CacheManager.ticketListInfo) {
                                                        if (tkinfo
                                                                .getSubject() == null
                                                                || info.getSubject() == null)
                                                            continue;

                                                        if (tkinfo
                                                                .getSubject()
                                                                .toLowerCase()
                                                                .equals(info
                                                                        .getSubject()
                                                                        .toLowerCase())) {
                                                            info.setLimitdate(tkinfo
                                                                    .getEnd());
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    info.setLimitdate(0L);
                                                }
                                            }

                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the list inside the view tagged viewTag from CacheManager.shopListInfo. For
     * view_starshop every store item is appended to a StarArrayAdapter; for view_ticket every
     * ticket item is copied into a new ShopInfo stamped with the owned ticket's end date. The view
     * is looked for under the first encounter page (viewIndex 3) or the more container (viewIndex
     * 4), falling back to content-frame overlays; any other viewIndex searches the overlays only.
     */
    public static void refreshShopList(String viewTag) {
        if (MainActivity._instance != null) {
            // view remains null when nothing is tagged viewTag, and then the method ends without
            // changes.
            View view = null;
            if (MainActivity._instance.viewIndex == 3) {
                if (MainActivity._instance.mEncounterAdapter != null) {
                    View trendsView = MainActivity._instance.mEncounterAdapter
                            .getChildView(0);
                    // Ready and meeting pages are both searched, through getChildView, for a
                    // descendant tagged viewTag.
                    if (trendsView != null && trendsView.getTag() != null
                            && trendsView.getTag().toString().equals("view_ready")) {
                        view = MainActivity._instance.getChildView(trendsView,
                                viewTag);
                    } else if (trendsView != null && trendsView.getTag() != null
                            && trendsView.getTag().toString().equals("view_meeting")) {
                        view = MainActivity._instance.getChildView(trendsView,
                                viewTag);
                    }

                    // When the page holds no such view, the content frame's overlays are searched
                    // from the last child, so the topmost one wins.
                    if (view == null) {
                        ViewGroup target = (ViewGroup) MainActivity._instance
                                .findViewById(android.R.id.content);

                        for (int i = target.getChildCount() - 1; i >= 0; i--) {
                            View trendsView_ = target.getChildAt(i);
                            if (trendsView_ != null
                                    && trendsView_.getTag() != null
                                    && trendsView_.getTag().toString()
                                            .equals(viewTag)) {
                                view = trendsView_;
                                break;
                            }
                        }
                    }
                }
            } else if (MainActivity._instance.viewIndex == 4) {
                // For viewIndex 4, getChildView is asked for viewTag under the more container,
                // with the same overlay fallback as above.
                view = MainActivity._instance.getChildView(
                        MainActivity._instance.moreContainerLayout, viewTag);

                if (view == null) {
                    ViewGroup target = (ViewGroup) MainActivity._instance
                            .findViewById(android.R.id.content);

                    for (int i = target.getChildCount() - 1; i >= 0; i--) {
                        View trendsView_ = target.getChildAt(i);
                        if (trendsView_ != null && trendsView_.getTag() != null
                                && trendsView_.getTag().toString().equals(viewTag)) {
                            view = trendsView_;
                            break;
                        }
                    }
                }
            } else {
                // Any other viewIndex searches the content frame alone.
                ViewGroup target = (ViewGroup) MainActivity._instance.findViewById(android.R.id.content);

                for (int i = target.getChildCount() - 1; i >= 0; i--) {
                    View trendsView = target.getChildAt(i);
                    if (trendsView != null && trendsView.getTag() != null
                            && trendsView.getTag().toString().equals(viewTag)) {
                        view = trendsView;
                        break;
                    }
                }
            }

            if (view != null) {
                // The list's adapter is cast to the type that matches the tag. viewTag must be
                // non-null, since equals is called on it. Any other tag is found but nothing is
                // added to it.
                ListView list = (ListView) view.findViewById(R.id.listview);
                if (viewTag.equals("view_starshop")) {
                    StarArrayAdapter adapter = (StarArrayAdapter) list
                            .getAdapter();

                    // Items are added through addDataList on each call; this method does not clear
                    // the adapter first.
                    for (ShopInfo info : CacheManager.shopListInfo.getStore()) {
                        adapter.addDataList(info.getType(),
                                info.getProductId(), info.getTitle(),
                                info.getPrice());
                    }

                    adapter.notifyDataSetChanged();
                } else if (viewTag.equals("view_ticket")) {
                    TicketArrayAdapter adapter = (TicketArrayAdapter) list
                            .getAdapter();
                    
                    for (ShopInfo info : CacheManager.shopListInfo.getTicket()) {
                        // Each ticket entry is copied into a new ShopInfo, so the limit date is
                        // set on the copy and the cached shopListInfo entry itself is not changed.
                        ShopInfo shopInfo = new ShopInfo(info.getType(),
                                info.getProductId(), info.getTitle(),
                                info.getPrice(), info.getSubject(),
                                info.getStar(), info.getDays());

                        // The matching rule is the same as in refreshTicket: first subject match
                        // ignoring case, null subjects skipped, 0 when no tickets are owned. A
                        // ticket item without a match keeps the new object's own limit date.
                        if (CacheManager.ticketListInfo != null
                                && CacheManager.ticketListInfo.size() > 0) {
                            for (TicketInfo tkInfo : CacheManager.ticketListInfo) {
                                if (tkInfo.getSubject() == null
                                        || info.getSubject() == null)
                                    continue;

                                if (tkInfo.getSubject().toLowerCase()
                                        .equals(info.getSubject().toLowerCase())) {
                                    shopInfo.setLimitdate(tkInfo.getEnd());
                                    break;
                                }
                            }
                        } else {
                            shopInfo.setLimitdate(0L);
                        }

                        adapter.addDataList(shopInfo);
                    }

                    // One redraw after all items have been added.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Adds the given history entries to the history adapter with addHistoryInfo(histories, true)
     * on the UI thread. It then shows the list when the adapter's total is above zero and the
     * empty placeholder otherwise. The list is read when the runnable runs, not at call time.
     */
    public static void insertHistoryPublicAnnouncement(final ArrayList<HistoryInfo> histories) {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    // The adapter is not null-checked. With a null adapter the runnable throws on
                    // the UI thread.
                    MainActivity._instance.historyV2ArrayAdapter.addHistoryInfo(histories, true);

                    LinearLayout emptyHistoryView = (LinearLayout) MainActivity._instance.historyLayout
                            .findViewById(R.id.emptyhistoryview);
                    LinearLayout listHistoryView = (LinearLayout) MainActivity._instance.historyLayout
                            .findViewById(R.id.listhistoryview);

                    // The empty check uses the adapter's total after the insert, so even an empty
                    // histories list can switch to the list view if older entries exist.
                    if (MainActivity._instance.historyV2ArrayAdapter.getAllCount() > 0) {
                        emptyHistoryView.setVisibility(View.GONE);
                        listHistoryView.setVisibility(View.VISIBLE);
                    } else {
                        emptyHistoryView.setVisibility(View.VISIBLE);
                        listHistoryView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows a speech bubble with the peer's text, sticker or both on the first encounter page when
     * it is a meeting page. It returns at once when message and sticker are both null or empty.
     * For example, message "hi" with an empty sticker shows the text and hides the sticker,
     * clearing its background.
     */
    public static void refreshPeerMessage(final String message, final String sticker) {
        if (MainActivity._instance != null) {
            if (((message == null || message.length() == 0) &&
                    (sticker == null || sticker.length() == 0)))
                return;

            // Without the encounter adapter there is no page to show the bubble on.
            if (MainActivity._instance.mEncounterAdapter == null)
                return;

            // The page is read on the calling thread and captured as final. The posted runnable
            // then edits that same view.
            final View meetingView = MainActivity._instance.mEncounterAdapter.getChildView(0);
            if (meetingView != null && meetingView.getTag() != null) {
                if (meetingView.getTag().toString().equals("view_meeting")) {

                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            LinearLayout parantlayout = (LinearLayout) meetingView
                                    .findViewById(R.id.say_parant_layout);
                            if (parantlayout != null) {
                                RelativeLayout saymsgLayout = (RelativeLayout) parantlayout
                                        .findViewById(R.id.say_msg_layout);
                                if (saymsgLayout != null) {
                                    // The message layout is made visible before its parts are
                                    // filled, and the parent layout last, so the bubble appears
                                    // with its content already set.
                                    saymsgLayout.setVisibility(View.VISIBLE);

                                    ImageView say_sticker_imageview = (ImageView) saymsgLayout
                                            .findViewById(R.id.say_sticker_imageview);
                                    if (say_sticker_imageview != null) {
                                        if (sticker != null && sticker.length() > 0) {
                                            // CommonUtil.getSticker turns the sticker name into a
                                            // drawable id. A result of 0 or less means no
                                            // drawable, and the image is hidden instead.
                                            int resId = CommonUtil.getSticker(sticker);
                                            if (resId > 0) {
                                                say_sticker_imageview.setBackgroundResource(resId);
                                                say_sticker_imageview.setVisibility(View.VISIBLE);
                                            } else {
                                                say_sticker_imageview.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // With no sticker, the background is also cleared, so
                                            // an earlier sticker cannot reappear if the view is
                                            // shown again.
                                            say_sticker_imageview.setVisibility(View.GONE);
                                            say_sticker_imageview.setBackground(null);
                                        }
                                    }

                                    TextView say_text = (TextView) saymsgLayout.findViewById(R.id.say_text);
                                    if (say_text != null) {
                                        if (message != null && message.length() > 0) {
                                            say_text.setText(message);
                                            say_text.setVisibility(View.VISIBLE);
                                        } else {
                                            // Text is cleared as well as hidden, so a later
                                            // sticker-only bubble carries no leftover words.
                                            say_text.setText("");
                                            say_text.setVisibility(View.GONE);
                                        }
                                    }

                                    parantlayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Puts the current meeting page into video-chat state on the UI thread. It asks the activity
     * to move the video view and reports a VideoChat screen view. Call controls are enabled or
     * disabled depending on whether the drawing color picker is visible. It then shows a greeting,
     * disables paging, restarts the welcome-message hide timer and hides and clears the photo-chat
     * layer. One try block wraps the work, so the first failure skips the rest.
     */
    public static void refreshVideoStart()
    {
        if (MainActivity._instance != null) {
            int index = MainActivity._instance.mEncounterPager.getCurrentItem();
            // 현재 매칭되여 보이는 화면에 대한 처리
            final View meetingView = MainActivity._instance.mEncounterPager.getChildAt(index);

            if (meetingView != null && meetingView.getTag() != null) {
                if (meetingView.getTag().toString().equals("view_meeting")) {
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                MainActivity._instance.moveVideoView(true);
                                MainActivity._instance.sendScreenViewAnalytics("VideoChat");


                                // The pen color picker layout decides the control states. Without
                                // it, the button section is skipped entirely.
                                LinearLayout pencolorpicker_layout = (LinearLayout) meetingView
                                        .findViewById(R.id.pencolorpickerlayout);

                                if (pencolorpicker_layout != null) {
                                    ColorPickerView colorPickerView = (ColorPickerView) pencolorpicker_layout
                                            .findViewById(R.id.color_picker_view);

                                    FrameLayout connected_layout = (FrameLayout) meetingView
                                            .findViewById(R.id.connectedlayout);

                                    // The stream volume chooses the speaker icon: 0 off, 1 level
                                    // one, 2 or 3 level two, 4, 5 or any other value level three.
                                    // For example, volume 3 shows the v02 icon.
                                    int soundMode = MainActivity._instance.audioManager
                                            .getStreamVolume();

                                    ImageButton changecamera = (ImageButton) meetingView
                                            .findViewById(R.id.changecamera);

                                    ImageButton volumesetting = (ImageButton) connected_layout
                                            .findViewById(R.id.volumesetting);

                                    Button videocoinmenu = (Button) meetingView
                                            .findViewById(R.id.videocoinmenu);

                                    ImageButton stopmeeting = (ImageButton) connected_layout
                                            .findViewById(R.id.stopmeeting);

                                    ImageButton screenshot = (ImageButton) connected_layout
                                            .findViewById(R.id.screenshot);

                                    ImageButton voicesetting = (ImageButton) connected_layout
                                            .findViewById(R.id.voicesetting);

                                    ImageButton textchat = (ImageButton) connected_layout
                                            .findViewById(R.id.textchat);

                                    ImageButton photochatsiren = (ImageButton) meetingView
                                            .findViewById(R.id.photochatsiren);

                                    ImageButton videochatsiren = (ImageButton) connected_layout
                                            .findViewById(R.id.videochatsiren);

                                    // While the color picker is shown, the camera switch, speaker,
                                    // sirens, stop, screenshot, voice and text-chat controls are
                                    // disabled, and the coin button is greyed and hidden.
                                    // Otherwise they are enabled, with stopmeeting left disabled
                                    // in both branches.
                                    if (colorPickerView.isShown()) {
                                        changecamera.setEnabled(false);

                                        // volumesetting is null-checked because it is looked up
                                        // under connectedlayout. Every other control here is used
                                        // directly and throws if absent.
                                        if (volumesetting != null) {
                                            volumesetting.setEnabled(false);
                                            switch (soundMode) {
                                                case 0:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_off_dis);
                                                    break;
                                                case 1:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v01_dis);
                                                    break;
                                                case 2:
                                                case 3:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v02_dis);
                                                    break;
                                                case 4:
                                                case 5:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v03_dis);
                                                    break;

                                                default:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v03_dis);
                                                    break;
                                            }
                                        }

                                        // The disabled coin icon and coingray text are set before
                                        // hiding, so the greyed look is already in place when the
                                        // button is shown again.
                                        videocoinmenu
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        0,
                                                        0,
                                                        R.drawable.img_coin_dis,
                                                        0);
                                        videocoinmenu
                                                .setTextColor(MainActivity._instance
                                                        .getResources()
                                                        .getColor(
                                                                R.color.coingray));
                                        videocoinmenu.setVisibility(View.INVISIBLE);
                                        photochatsiren.setEnabled(false);
                                        videochatsiren.setEnabled(false);
                                        stopmeeting.setEnabled(false);
                                        screenshot.setEnabled(false);
                                        voicesetting.setEnabled(false);
                                        textchat.setEnabled(false);
                                    } else {
                                        changecamera.setEnabled(true);

                                        if (volumesetting != null) {
                                            volumesetting.setEnabled(true);
                                            switch (soundMode) {
                                                case 0:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_off);
                                                    break;
                                                case 1:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v01);
                                                    break;
                                                case 2:
                                                case 3:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v02);
                                                    break;
                                                case 4:
                                                case 5:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                                    break;

                                                default:
                                                    volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                                    break;
                                            }
                                        }

                                        videocoinmenu
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        0,
                                                        0,
                                                        R.drawable.img_coin,
                                                        0);
                                        videocoinmenu
                                                .setTextColor(MainActivity._instance
                                                        .getResources()
                                                        .getColor(
                                                                R.color.White));
                                        videocoinmenu.setVisibility(View.VISIBLE);
                                        photochatsiren.setEnabled(true);
                                        videochatsiren.setEnabled(true);
                                        stopmeeting.setEnabled(false);
                                        screenshot.setEnabled(true);
                                        voicesetting.setEnabled(true);
                                        textchat.setEnabled(true);
                                    }
                                }

                                // The tooltip greeting is built by CacheManager.setGreeting from
                                // the peer's locale and gender held by webSocket. A null webSocket
                                // throws here and ends the setup.
                                CacheManager
                                        .setGreeting(
                                                (TextView) meetingView
                                                        .findViewById(R.id.tooltiptext),
                                                MainActivity._instance.webSocket
                                                        .getLocale(),
                                                MainActivity._instance.webSocket
                                                        .getGender());

                                // The slide hint image is hidden once video starts.
                                ImageView slide = (ImageView) meetingView
                                        .findViewById(R.id.slide);
                                slide.setVisibility(View.GONE);

                                ImageButton close = (ImageButton) meetingView
                                        .findViewById(R.id.stopmeeting);
                                // stopmeeting is disabled here regardless of the branch above.
                                close.setEnabled(false);

                                MainActivity._instance.mEncounterPager.setPagingDisabled();

                                // Removing the pending callback before posting again means
                                // repeated calls restart the 3000 ms countdown instead of queuing
                                // several hides.
                                MainActivity._instance.handler
                                        .removeCallbacks(MainActivity._instance.hideWelcomeMsgLayoutRunnable);
                                MainActivity._instance.handler
                                        .postDelayed(
                                                MainActivity._instance.hideWelcomeMsgLayoutRunnable,
                                                3000);

                                FrameLayout connectedphotochatlayout_ = (FrameLayout) meetingView
                                        .findViewById(R.id.connectedphotochatlayout);

                                // The photo-chat layer is hidden and its slide image released
                                // below, so photo-chat content does not stay under the video.
                                connectedphotochatlayout_.setVisibility(View.GONE);

                                ImageView photochatslide = (ImageView) connectedphotochatlayout_
                                        .findViewById(R.id.photochatslide);

                                if (photochatslide != null) {
                                    // The slide image is recycled through
                                    // CommonUtil.recycleImageView and then detached with a null
                                    // drawable, so the view no longer references it.
                                    CommonUtil.recycleImageView(photochatslide);
                                    photochatslide
                                            .setImageDrawable(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                }
            }
        }
    }

    /**
     * Plays or stops the hand hint on the photo-chat layer of the current meeting page. With
     * isRemote true and no timer running, a shared Timer starts a sliding hand after 1 s and then
     * every 2 s; each slide ends with a fade-out, and the fifth completed slide stops the timer
     * and animation. With isRemote false the counter is reset, the hand hidden and any timer and
     * animation cancelled. Nothing happens while the color picker is shown.
     */
    public static void refreshVideoCallRequestAnimation(boolean isRemote) {
        if (MainActivity._instance != null) {
            int index = MainActivity._instance.mEncounterPager.getCurrentItem();
            // 현재 매칭되여 보이는 화면에 대한 처리
            final View meetingView = MainActivity._instance.mEncounterPager.getChildAt(index);

            if (meetingView != null && meetingView.getTag() != null) {
                if (meetingView.getTag().toString().equals("view_meeting")) {

                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                FrameLayout connected_photochat_layout = (FrameLayout) meetingView
                                        .findViewById(R.id.connectedphotochatlayout);

                                // Without the photo-chat layer there is nowhere to show the hand,
                                // so the posted work ends early.
                                if (connected_photochat_layout == null)
                                    return;

                                if(MainActivity._instance == null)
                                    return;


                                LinearLayout pencolorpicker_layout = (LinearLayout) meetingView
                                        .findViewById(R.id.pencolorpickerlayout);
                                if (pencolorpicker_layout != null) {
                                    ColorPickerView colorPickerView = (ColorPickerView) pencolorpicker_layout
                                            .findViewById(R.id.color_picker_view);
                                    if (colorPickerView.isShown()) {
                                        // 드로잉 모드가 진입한 상태에서 수신되면 무시
                                        return;
                                    }
                                }


                                final ImageView handImage = (ImageView) connected_photochat_layout
                                        .findViewById(R.id.handimage);

                                // Screen metrics are read on every call, so a rotated or resized
                                // display gives updated margins.
                                DisplayMetrics metrics = new DisplayMetrics();
                                MainActivity._instance.getWindowManager().getDefaultDisplay()
                                        .getMetrics(metrics);

                                LinearLayout.LayoutParams handImage_LayoutParams = (LinearLayout.LayoutParams) handImage
                                        .getLayoutParams();
                                // The margins center the hand horizontally: left is (width − 110
                                // dp) / 2 and right is (width − 130 dp) / 2. For example, on a
                                // 1080 px screen where 110 dp is 330 px and 130 dp is 390 px, left
                                // is 375 and right 345.
                                handImage_LayoutParams.leftMargin = (int) (1.0f * (metrics.widthPixels - CommonUtil
                                        .dp2px(110)) / 2.0f);
                                handImage_LayoutParams.rightMargin = (int) (1.0f * (metrics.widthPixels - CommonUtil
                                        .dp2px(130)) / 2.0f);

                                // On tablets the spacers above and below the hand get weights 7
                                // and 3, so the hand sits in the lower part of the layer; phones
                                // keep the weights from the layout.
                                if (CommonUtil
                                        .isTablet(MainActivity._instance)) {
                                    final View handImage_Top = connected_photochat_layout
                                            .findViewById(R.id.handimagetop);
                                    LinearLayout.LayoutParams handImage_Top_LayoutParams = (LinearLayout.LayoutParams) handImage_Top
                                            .getLayoutParams();
                                    handImage_Top_LayoutParams.weight = 7;
                                    handImage_Top
                                            .setLayoutParams(handImage_Top_LayoutParams);

                                    final View handImage_Bottom = connected_photochat_layout
                                            .findViewById(R.id.handimagebottom);
                                    LinearLayout.LayoutParams handImage_Bottom_LayoutParams = (LinearLayout.LayoutParams) handImage_Bottom
                                            .getLayoutParams();
                                    handImage_Bottom_LayoutParams.weight = 3;
                                    handImage_Bottom
                                            .setLayoutParams(handImage_Bottom_LayoutParams);
                                }

                                handImage
                                        .setLayoutParams(handImage_LayoutParams);

                                if (isRemote) {
                                    // A request that arrives while the timer exists is ignored, so
                                    // at most one hand cycle runs at a time.
                                    if (CacheManager.mHandAnimtionTimer == null) {
                                        // The counter is reset and the hand made opaque before
                                        // scheduling, so a new cycle always starts visible and
                                        // counts from zero.
                                        CacheManager.handAnimationCount = 0;
                                        handImage.setAlpha(1f);

                                        if (CacheManager.mHandAnimtionTimer == null)
                                            CacheManager.mHandAnimtionTimer = new Timer();

                                        // The task runs on the Timer's background thread. It only
                                        // loads and configures the animation there and posts
                                        // startAnimation to the UI thread.
                                        TimerTask handMessageAnimationTimer = new TimerTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (MainActivity._instance == null)
                                                        return;

                                                    // A fresh animation is loaded on every tick and
                                                    // stored in the shared CacheManager.handAnimation,
                                                    // so the stop code always cancels the most recent
                                                    // one.
                                                    CacheManager.handAnimation = AnimationUtils
                                                            .loadAnimation(
                                                                    MainActivity._instance,
                                                                    R.anim.hand_translate_right);

                                                    CacheManager.handAnimation
                                                            .setInterpolator(new LinearInterpolator());

                                                    CacheManager.handAnimation
                                                            .setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation
                                                                                                     animation) {
                                                                    // Each slide starts by making the hand fully opaque
                                                                    // again, undoing the fade-out of the previous slide.
                                                                    if (handImage != null)
                                                                        handImage.setAlpha(1f);
                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation
                                                                                                      animation) {
                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {
                                                                    if (MainActivity._instance == null)
                                                                        return;

                                                                    // After each slide a separate hand_hide_alpha
                                                                    // animation fades the hand, and its end listener
                                                                    // sets alpha to 0 so the hand stays hidden until the
                                                                    // next slide.
                                                                    final Animation handHideAnimation = AnimationUtils
                                                                            .loadAnimation(
                                                                                    MainActivity._instance,
                                                                                    R.anim.hand_hide_alpha);

                                                                    handHideAnimation
                                                                            .setAnimationListener(new Animation.AnimationListener() {
                                                                                @Override
                                                                                public void onAnimationStart(Animation
                                                                                                                     animation) {
                                                                                }

                                                                                @Override
                                                                                public void onAnimationRepeat(Animation
                                                                                                                      animation) {
                                                                                }

                                                                                @Override
                                                                                public void onAnimationEnd(Animation
                                                                                                                   animation) {

                                                                                    if (handImage != null)
                                                                                        handImage
                                                                                                .setAlpha(0f);
                                                                                }
                                                                            });

                                                                    if (MainActivity._instance != null) {
                                                                        MainActivity._instance
                                                                                .runOnUiThread(new Runnable() {
                                                                                    public void run() {
                                                                                        if (handImage != null)
                                                                                            handImage
                                                                                                    .startAnimation(handHideAnimation);

                                                                                    }
                                                                                });
                                                                    }

                                                                    // handAnimationCount counts finished slides. When it
                                                                    // reaches exactly 5, the hand is hidden, the timer
                                                                    // cancelled and set to null, and the animation reset
                                                                    // and cancelled. A later call with isRemote true can
                                                                    // then start a new cycle.
                                                                    CacheManager.handAnimationCount++;
                                                                    if (CacheManager.handAnimationCount == 5) {
                                                                        if (handImage != null)
                                                                            handImage
                                                                                    .setAlpha(0f);

                                                                        if (CacheManager.mHandAnimtionTimer != null) {
                                                                            CacheManager.mHandAnimtionTimer
                                                                                    .cancel();
                                                                            CacheManager.mHandAnimtionTimer = null;
                                                                        }

                                                                        if (CacheManager.handAnimation != null) {
                                                                            CacheManager.handAnimation
                                                                                    .reset();
                                                                            CacheManager.handAnimation
                                                                                    .cancel();
                                                                        }
                                                                    }
                                                                }
                                                            });

                                                    if (MainActivity._instance != null) {
                                                        MainActivity._instance
                                                                .runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        handImage
                                                                                .startAnimation(CacheManager.handAnimation);
                                                                    }
                                                                });
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        // schedule(task, 1000, 2000) runs the first slide after
                                        // 1000 ms and then repeats every 2000 ms until cancelled.
                                        CacheManager.mHandAnimtionTimer
                                                .schedule(handMessageAnimationTimer,
                                                        1000,
                                                        2000);
                                    }
                                } else {
                                    // The stop branch resets the shared counter, timer and
                                    // animation, so the next remote request starts from the first
                                    // slide.
                                    CacheManager.handAnimationCount = 0;
                                    if (handImage != null)
                                        handImage.setAlpha(0f);
                                    if (CacheManager.mHandAnimtionTimer != null) {
                                        CacheManager.mHandAnimtionTimer.cancel();
                                        CacheManager.mHandAnimtionTimer = null;
                                    }
                                    if (CacheManager.handAnimation != null) {
                                        CacheManager.handAnimation.reset();
                                        CacheManager.handAnimation.cancel();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                }
            }
        }
    }

    /**
     * When the current page is a meeting page, hides the outgoing-call layout, re-enables paging
     * and stops the encounter. It then shows a decline toast: the direct-call wording when action
     * is direct_call, and the general wording for any other, null or empty action. peerUid is not
     * read.
     */
    public static void refreshCallRejected(final String action, final String peerUid) {
        if (MainActivity._instance != null) {
            int index = MainActivity._instance.mEncounterPager.getCurrentItem();
            final View meetingView = MainActivity._instance.mEncounterPager.getChildAt(index);

            if (meetingView != null && meetingView.getTag() != null) {
                if (meetingView.getTag().toString().equals("view_meeting")) {
                    // The request layout is looked up on the calling thread before posting. A
                    // missing layout makes the runnable throw on the UI thread.
                    final FrameLayout requestcalllayout = (FrameLayout) meetingView.findViewById(R.id.requestcalllayout);

                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            requestcalllayout.setVisibility(View.GONE);
                            // Paging is turned back on before stopEncounter runs, so the user can
                            // swipe again once the call UI is gone.
                            MainActivity._instance.mEncounterPager.setPagingEnabled();

                            CustomLog.e("stopencounter", "stopEncounter call 13");
                            MainActivity._instance.stopEncounter();

                            if (action != null && action.length() > 0) {
                                if (action.equals("direct_call")) {
                                    ToastManager.ToastType1(MainActivity._instance, -1,
                                            CommonUtil.getString(R.string.directcall_decline_toast));
                                } else {
                                    ToastManager.ToastType1(MainActivity._instance, -1,
                                            CommonUtil.getString(R.string.decline_toast));
                                }
                            } else {
                                ToastManager.ToastType1(MainActivity._instance, -1,
                                        CommonUtil.getString(R.string.decline_toast));
                            }
                        }
                    });
                }
            }

        }

    }

    /**
     * Shows directCode on the more screens through a posted runnable. It redraws the settings list
     * in moreLayout and writes the code into the directcallnumber text of the view_profile and
     * view_directcallnumber pages. On the direct-call page it also shows the link-share row and
     * relabels the button with the reset text and the answer-button background.
     */
    public static void refreshUserDirectCode(final String directCode) {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {

                    ListView list = (ListView) MainActivity._instance.moreLayout.findViewById(R.id.listview);
                    if (list != null) {
                        // The settings adapter is only asked to redraw, so any row that reads the
                        // direct code picks up the new value from its own source.
                        SettingArrayAdapter adapter = (SettingArrayAdapter) list.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    View profileContentView = MainActivity._instance.getChildView(
                            MainActivity._instance.moreContainerLayout,
                            "view_profile");

                    if (profileContentView != null) {
                        TextView userDirectCodeText = (TextView) profileContentView.findViewById(R.id.directcallnumber);
                        userDirectCodeText.setText(directCode);
                    }

                    // Each page is looked up separately. Either one being closed simply skips its
                    // part.
                    View directNumberContentView = MainActivity._instance
                            .getChildView(
                                    MainActivity._instance.moreContainerLayout,
                                    "view_directcallnumber");

                    if (directNumberContentView != null) {
                        TextView userDirectCodeText = (TextView) directNumberContentView.findViewById(R.id.directcallnumber);
                        userDirectCodeText.setText(directCode);

                        LinearLayout linksharelayout = (LinearLayout) directNumberContentView.findViewById(R.id.linksharelayout);
                        linksharelayout.setVisibility(View.VISIBLE);

                        Button directcallbtn = (Button) directNumberContentView.findViewById(R.id.directcallbtn);
                        String directcallbtn_ = CommonUtil.getString(R.string.direct_reset_button);
                        directcallbtn.setText(directcallbtn_);
                        directcallbtn.setBackgroundResource(R.drawable.btn_videocall_answer);
                    }
                }
            });
        }
    }

    /**
     * Stops the encounter and reacts to a failed call answer on the UI thread. For not_enough_star
     * it logs the reason with starCount and, after 1000 ms, calls
     * AlertManager.directCallNumberSetting with 50. Any other non-empty reason shows the decline
     * toast and calls stopEncounter a second time. A null or empty reason shows the same toast
     * once, without the second stop.
     */
    public static void refreshCallAnswerFail(final String reason, final int starCount) {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    MainActivity._instance.stopEncounter();

                    if (reason != null && reason.length() > 0) {
                        if (reason.equals("not_enough_star")) {
                            CustomLog
                                    .e("AloRTC", "reason:" + reason
                                            + "  notEnoughStar:"
                                            + starCount);
                            // The star dialog is delayed by one second through the handler, so it
                            // opens after the encounter has been stopped.
                            MainActivity._instance.handler.postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            AlertManager.directCallNumberSetting(50);
                                        }
                                    }, 1000);
                        } else {
                            ToastManager.ToastType1(MainActivity._instance, -1,
                                    CommonUtil.getString(R.string.decline_toast));
                            CustomLog.e("AloRTC", "reason:" + reason);
                            MainActivity._instance.stopEncounter();
                        }

                    } else {
                        ToastManager.ToastType1(MainActivity._instance, -1,
                                CommonUtil.getString(R.string.decline_toast));
                        CustomLog.e("AloRTC", "reason:" + reason);
                    }
                }
            });
        }
    }

    /**
     * Stops the encounter and reports why an outgoing call failed. not_enough_star opens
     * AlertManager.discoverNotEnoughStar with starCount after 200 ms; not_found, self and busy
     * each show their string resource; any other reason text is shown as the toast itself. A null
     * or empty reason stops the encounter and shows nothing.
     */
    public static void refreshCallFail(final String toUid, final String reason, final int peerLevel,
            final int chatMin, final int starCount) {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    CustomLog.e("stopencounter", "stopEncounter call 12");
                    MainActivity._instance.stopEncounter();

                    if (reason != null && reason.length() > 0) {
                        if (reason.equals("not_enough_star")) {
                            MainActivity._instance.handler.postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            AlertManager
                                                    .discoverNotEnoughStar(starCount);
                                        }
                                    }, 200);
                        } else if (reason.equals("not_found")) {
                            ToastManager.ToastType1(MainActivity._instance, -1,
                                    CommonUtil.getString(R.string.directcall_incorrect_number));
                        } else if (reason.equals("self")) {
                            ToastManager.ToastType1(MainActivity._instance, -1,
                                    CommonUtil.getString(R.string.self_direct_call));
                        } else if (reason.equals("busy")) {
                            ToastManager.ToastType1(MainActivity._instance, -1,
                                    CommonUtil.getString(R.string.directcall_decline_toast));
                        } else {
                            // Unknown reasons are displayed verbatim, so whatever text the caller
                            // passes appears to the user unchanged.
                            ToastManager.ToastType1(MainActivity._instance, -1,
                                    reason);
                        }
                    }
                }
            });

        }
    }

    /**
     * Restores the first meeting page after a call ends, on the UI thread. Only when webSocket
     * holds a non-empty call id and the call mode is CALLMODE_CONNECTED does it show the chatout
     * toast and the discover loading layer. In that case it also hides the pen controls, clears
     * both drawing layers, restores the coin button and speaker icon, re-enables the call controls
     * and turns paging back on.
     */
    public static void refreshCallBye() {
        if (MainActivity._instance != null) {
            CustomLog.e("AloRTC", "UIRefreshManager refreshCallBye start");
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    if (MainActivity._instance.webSocket != null) {
                        String cid = MainActivity._instance.webSocket.getCId();
                        // An empty call id means no call is in progress, and the page is left as
                        // it is.
                        if (cid != null && cid.length() > 0) {
                            String toast = CommonUtil.getString(R.string.chatout_toast);

                            // Only a connected call gets the teardown; a call still ringing or
                            // connecting is not touched here.
                            if (CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CONNECTED) {
                                ToastManager.ToastType1(
                                        MainActivity._instance, -1, toast);

                                View meetingView = MainActivity._instance
                                        .getMeetingView(0);

                                if (meetingView != null) {

                                    // The loading layer is shown so the page displays its
                                    // searching state once the peer is gone.
                                    RelativeLayout discoverloadinglayout_ = (RelativeLayout) meetingView
                                            .findViewById(R.id.discoverloadinglayout);
                                    if (discoverloadinglayout_ != null)
                                        discoverloadinglayout_
                                                .setVisibility(View.VISIBLE);

                                    LinearLayout penconfig_layout = (LinearLayout) meetingView
                                            .findViewById(R.id.penconfiglayout);
                                    if (penconfig_layout != null)
                                        penconfig_layout
                                                .setVisibility(View.GONE);

                                    LinearLayout pencolorpicker_layout = (LinearLayout) meetingView
                                            .findViewById(R.id.pencolorpickerlayout);
                                    if (pencolorpicker_layout != null) {
                                        ColorPickerView colorPickerView = (ColorPickerView) pencolorpicker_layout
                                                .findViewById(R.id.color_picker_view);
                                        // The picker is hidden only if currently shown. The undo,
                                        // remove and config buttons and the whole picker layout
                                        // are then hidden regardless.
                                        if (colorPickerView.isShown())
                                            colorPickerView
                                                    .setVisibility(View.GONE);

                                        Button penundobtn = (Button) pencolorpicker_layout
                                                .findViewById(R.id.penundobtn);

                                        penundobtn.setVisibility(View.GONE);

                                        ImageButton penremovebtn = (ImageButton) pencolorpicker_layout
                                                .findViewById(R.id.penremovebtn);

                                        penremovebtn
                                                .setVisibility(View.GONE);
                                        
                                        ImageButton penconfigbtn = (ImageButton) pencolorpicker_layout
                                                .findViewById(R.id.penconfigbtn);
                                        
                                        penconfigbtn.setVisibility(View.GONE);
                                        pencolorpicker_layout.setVisibility(View.GONE);
                                    }

                                    // The received drawing is cleared with remoteClear and the
                                    // local one with localClear. Each layer's first child, when
                                    // present, is the PenDrawingLayout being cleared.
                                    FrameLayout pen_receive_layout = (FrameLayout) meetingView
                                            .findViewById(R.id.penreceivelayout);
                                    pen_receive_layout
                                            .setVisibility(View.GONE);

                                    if (pen_receive_layout.getChildCount() > 0) {
                                        PenDrawingLayout penDrawingLayout = (PenDrawingLayout) pen_receive_layout
                                                .getChildAt(0);
                                        if (penDrawingLayout != null)
                                            penDrawingLayout.remoteClear();
                                    }

                                    FrameLayout pen_send_layout = (FrameLayout) meetingView
                                            .findViewById(R.id.pensendlayout);
                                    pen_send_layout
                                            .setVisibility(View.GONE);

                                    if (pen_send_layout.getChildCount() > 0) {
                                        PenDrawingLayout penDrawingLayout = (PenDrawingLayout) pen_send_layout
                                                .getChildAt(0);
                                        if (penDrawingLayout != null)
                                            penDrawingLayout.localClear();
                                    }

                                    FrameLayout connected_layout = (FrameLayout) meetingView
                                            .findViewById(R.id.connectedlayout);
                                    ImageButton changecamera = (ImageButton) meetingView
                                            .findViewById(R.id.changecamera);
                                    changecamera.setEnabled(true);

                                    // The coin button gets its normal icon and white text back,
                                    // undoing the greyed state set when drawing started.
                                    Button videocoinmenu = (Button) meetingView
                                            .findViewById(R.id.videocoinmenu);
                                    videocoinmenu
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0, 0, R.drawable.img_coin,
                                                    0);
                                    videocoinmenu.setTextColor(MainActivity._instance
                                            .getResources().getColor(
                                                    R.color.White));

                                    int soundMode = MainActivity._instance.audioManager
                                            .getStreamVolume();
                                    ImageButton volumesetting = (ImageButton) connected_layout
                                            .findViewById(R.id.volumesetting);

                                    // The speaker icon uses the same volume mapping as
                                    // refreshVideoStart, with the enabled drawables, and the
                                    // button is enabled again.
                                    if (volumesetting != null) {
                                        switch (soundMode) {
                                            case 0:
                                                volumesetting
                                                        .setBackgroundResource(R.drawable.btn_chat_spk_off);
                                                break;
                                            case 1:
                                                volumesetting
                                                        .setBackgroundResource(R.drawable.btn_chat_spk_v01);
                                                break;
                                            case 2:
                                            case 3:
                                                volumesetting
                                                        .setBackgroundResource(R.drawable.btn_chat_spk_v02);
                                                break;
                                            case 4:
                                            case 5:
                                                volumesetting
                                                        .setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                                break;
                                            default:
                                                volumesetting
                                                        .setBackgroundResource(R.drawable.btn_chat_spk_v03);
                                                break;
                                        }

                                        volumesetting.setEnabled(true);
                                    }

                                    // The stop, screenshot, voice and text-chat buttons are
                                    // re-enabled after being disabled during drawing or video
                                    // start.
                                    ImageButton stopmeeting = (ImageButton) connected_layout
                                            .findViewById(R.id.stopmeeting);
                                    stopmeeting.setEnabled(true);

                                    ImageButton screenshot = (ImageButton) connected_layout
                                            .findViewById(R.id.screenshot);
                                    screenshot.setEnabled(true);

                                    ImageButton voicesetting = (ImageButton) connected_layout
                                            .findViewById(R.id.voicesetting);
                                    voicesetting.setEnabled(true);

                                    ImageButton textchat = (ImageButton) connected_layout
                                            .findViewById(R.id.textchat);
                                    textchat.setEnabled(true);

                                    MainActivity._instance.mEncounterPager.setPagingEnabled();
                                }
                            }
                        }
                    }

                    if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL) {
                    }

                    // Logged whether or not any teardown happened.
                    CustomLog.d("AloRTC", "UIRefreshManager refreshCallBye 1");
                }
            });
        }
    }

    /**
     * Re-enables the change-camera button on the first encounter page 1000 ms after the call,
     * through the handler. On a ready page it also sets the btn_topmenu_camare_change2 background;
     * on a meeting page only the enabled state changes. It does nothing when the activity,
     * adapter, page or tag is missing at that time.
     */
    public static void refreshEnableSwitchCameraButton() {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    // The delay is measured from when the runnable reaches the UI thread, and the
                    // page is read only when the delay ends, so a page swapped in meanwhile is the
                    // one updated.
                    MainActivity._instance.handler.postDelayed(new Runnable() {
                        public void run() {
                            if (MainActivity._instance != null && MainActivity._instance.mEncounterAdapter != null) {
                                View trendsView = MainActivity._instance.mEncounterAdapter
                                        .getChildView(0);

                                if (trendsView == null || trendsView == null
                                        || trendsView.getTag() == null)
                                    return;

                                ImageButton changecamera = (ImageButton) trendsView
                                        .findViewById(R.id.changecamera);
                                if (changecamera != null) {
                                    if (trendsView.getTag().toString()
                                            .equals("view_ready")) {
                                        changecamera
                                                .setBackgroundResource(R.drawable.btn_topmenu_camare_change2);

                                    } else if (trendsView.getTag().toString()
                                            .equals("view_meeting")) {
                                    }

                                    // The button is enabled for any tagged page that has it,
                                    // whatever the tag.
                                    changecamera.setEnabled(true);
                                }
                            }
                        }
                    }, 1000);

                }
            });

        }
    }

    /**
     * Passes a received drawing path to the PenDrawingLayout that is the first child of
     * penreceivelayout on meeting view 0. It does so only when webSocket's session id is non-empty
     * and equals the layout's own session id; packets from any other session are dropped.
     * penreceivelayout must exist on that view.
     */
    public static void refreshPenReceive(final DrawingPathInfo info) {
        if (MainActivity._instance != null) {
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    View meetingView = MainActivity._instance.getMeetingView(0);

                    if (meetingView != null) {

                        FrameLayout pen_receive_layout = (FrameLayout) meetingView
                                .findViewById(R.id.penreceivelayout);

                        if (pen_receive_layout.getChildCount() > 0) {
                            PenDrawingLayout penDrawingLayout = (PenDrawingLayout) pen_receive_layout
                                    .getChildAt(0);
                            if (penDrawingLayout != null
                                    && MainActivity._instance.webSocket != null) {
                                String sessionId = MainActivity._instance.webSocket
                                        .getSessionId();

                                // An empty session id means there is no active session to draw
                                // into, and the packet is discarded.
                                if (sessionId == null || sessionId.length() <= 0)
                                    return;

                                // The session check keeps strokes from an earlier call from being
                                // drawn on the current peer's layer.
                                if (!sessionId.equals(penDrawingLayout
                                        .getSessionId()))
                                    return;

                                penDrawingLayout.addReceivePacketDrawPath(info);
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Undoes the last received stroke on the current meeting page's receive layer with remoteUndo.
     * A page without a drawing view, or that is not a meeting page, is left as is.
     */
    public static void refreshPenRemoteUndo() {
        if (MainActivity._instance != null) {
            int index = MainActivity._instance.mEncounterPager.getCurrentItem();
            // 현재 매칭되여 보이는 화면에 대한 처리
            final View meetingView = MainActivity._instance.mEncounterPager.getChildAt(index);

            if (meetingView != null && meetingView.getTag() != null) {
                if (meetingView.getTag().toString().equals("view_meeting")) {
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The receive layer holds at most the PenDrawingLayout in child 0.
                                // An empty layer means nothing has been drawn yet, and there is
                                // nothing to undo.
                                FrameLayout pen_receive_layout = (FrameLayout) meetingView
                                        .findViewById(R.id.penreceivelayout);
                                if (pen_receive_layout.getChildCount() > 0) {
                                    PenDrawingLayout penDrawingLayout = (PenDrawingLayout) pen_receive_layout
                                            .getChildAt(0);
                                    if (penDrawingLayout != null)
                                        penDrawingLayout.remoteUndo();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                }
            }
        }
    }

    /**
     * Enters drawing mode on the current meeting page. It shows the color picker layout, routes
     * color changes to the activity and restores the saved hue. When the send layer is empty, it
     * also shows the picker, undo and remove buttons and adds a fresh PenDrawingLayout in the
     * picker's color, then disables the camera switch, coin menu, stop, screenshot, voice and
     * text-chat controls, greys the speaker icon and turns off paging.
     */
    public static void refreshPenRemoteStart() {
        if (MainActivity._instance != null) {
            int index = MainActivity._instance.mEncounterPager.getCurrentItem();
            // 현재 매칭되여 보이는 화면에 대한 처리
            final View meetingView = MainActivity._instance.mEncounterPager.getChildAt(index);

            if (meetingView != null && meetingView.getTag() != null) {
                if (meetingView.getTag().toString().equals("view_meeting")) {
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                LinearLayout pencolorpicker_layout = (LinearLayout) meetingView
                                        .findViewById(R.id.pencolorpickerlayout);

                                if (pencolorpicker_layout != null) {
                                    pencolorpicker_layout.setVisibility(View.VISIBLE);
                                    FrameLayout pen_send_layout = (FrameLayout) meetingView
                                            .findViewById(R.id.pensendlayout);

                                    ColorPickerView colorPickerView = (ColorPickerView) pencolorpicker_layout
                                            .findViewById(R.id.color_picker_view);
                                    // The activity is registered as the color listener, so picking
                                    // a new color is handled there.
                                    colorPickerView.setOnColorChangedListener(MainActivity._instance);

                                    // The hue comes from shared preferences, so the pen keeps the
                                    // last color chosen across sessions.
                                    colorPickerView.setDefaultHue(CacheManager
                                            .GetSharedPreference().getDrawPenHue());
                                    // Only an empty send layer starts a new drawing. If a drawing
                                    // view already exists, the steps below are skipped, which
                                    // keeps the current strokes and control states.
                                    if (pen_send_layout.getChildCount() <= 0) {
                                        colorPickerView
                                                .setVisibility(View.VISIBLE);
                                        Button penundobtn = (Button) pencolorpicker_layout
                                                .findViewById(R.id.penundobtn);
                                        penundobtn.setVisibility(View.VISIBLE);

                                        ImageButton penremovebtn = (ImageButton) pencolorpicker_layout
                                                .findViewById(R.id.penremovebtn);
                                        penremovebtn
                                                .setVisibility(View.VISIBLE);

                                        pen_send_layout
                                                .setVisibility(View.VISIBLE);

                                        if (pen_send_layout.getChildCount() == 0) {
                                            // The new drawing view takes the picker's current
                                            // color at once, so the first stroke matches what the
                                            // picker shows.
                                            PenDrawingLayout penDrawingLayout = new PenDrawingLayout(
                                                    MainActivity._instance,
                                                    true);
                                            pen_send_layout
                                                    .addView(penDrawingLayout);
                                            penDrawingLayout
                                                    .setColor(colorPickerView
                                                            .getColor());
                                        } else {
                                            pen_send_layout.removeAllViews();
                                            PenDrawingLayout penDrawingLayout = new PenDrawingLayout(
                                                    MainActivity._instance,
                                                    true);
                                            pen_send_layout
                                                    .addView(penDrawingLayout);
                                            penDrawingLayout
                                                    .setColor(colorPickerView
                                                            .getColor());
                                        }
                                        ImageView slide = (ImageView) meetingView
                                                .findViewById(R.id.slide);
                                        slide.setVisibility(View.GONE);

                                        ImageButton change_camera = (ImageButton) meetingView
                                                .findViewById(R.id.changecamera);
                                        change_camera.setEnabled(false);

                                        // The speaker icon follows the same volume mapping as
                                        // elsewhere, using the greyed drawables. Here the button's
                                        // enabled state is not changed.
                                        int soundMode = MainActivity._instance.audioManager
                                                .getStreamVolume();
                                        ImageButton volumesetting = (ImageButton) meetingView
                                                .findViewById(R.id.volumesetting);
                                        if (volumesetting != null) {
                                            switch (soundMode) {
                                                case 0:
                                                    volumesetting
                                                            .setBackgroundResource(R.drawable.btn_chat_spk_off_dis);
                                                    break;
                                                case 1:
                                                    volumesetting
                                                            .setBackgroundResource(R.drawable.btn_chat_spk_v01_dis);
                                                    break;
                                                case 2:
                                                case 3:
                                                    volumesetting
                                                            .setBackgroundResource(R.drawable.btn_chat_spk_v02_dis);
                                                    break;
                                                case 4:
                                                case 5:
                                                    volumesetting
                                                            .setBackgroundResource(R.drawable.btn_chat_spk_v03_dis);
                                                    break;

                                                default:
                                                    volumesetting
                                                            .setBackgroundResource(R.drawable.btn_chat_spk_v03_dis);
                                                    break;
                                            }
                                        }

                                        Button videocoinmenu = (Button) meetingView
                                                .findViewById(R.id.videocoinmenu);
                                        videocoinmenu
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        0,
                                                        0,
                                                        R.drawable.img_coin_dis,
                                                        0);
                                        videocoinmenu
                                                .setTextColor(MainActivity._instance
                                                        .getResources()
                                                        .getColor(
                                                                R.color.coingray));
                                        FrameLayout connected_layout = (FrameLayout) meetingView
                                                .findViewById(R.id.connectedlayout);

                                        ImageButton stopmeeting = (ImageButton) connected_layout
                                                .findViewById(R.id.stopmeeting);
                                        stopmeeting.setEnabled(false);

                                        ImageButton screenshot = (ImageButton) connected_layout
                                                .findViewById(R.id.screenshot);
                                        screenshot.setEnabled(false);

                                        ImageButton voicesetting = (ImageButton) connected_layout
                                                .findViewById(R.id.voicesetting);
                                        voicesetting.setEnabled(false);

                                        ImageButton textchat = (ImageButton) connected_layout
                                                .findViewById(R.id.textchat);
                                        textchat.setEnabled(false);

                                        // Paging stays off while drawing, so a swipe cannot leave
                                        // the page mid-stroke.
                                        MainActivity._instance.mEncounterPager.setPagingDisabled();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears all received strokes on the current meeting page's receive layer with remoteClear.
     * The local send layer is not touched.
     */
    public static void refreshPenRemoteClear() {
        if (MainActivity._instance != null) {
            int index = MainActivity._instance.mEncounterPager.getCurrentItem();
            // 현재 매칭되여 보이는 화면에 대한 처리
            final View meetingView = MainActivity._instance.mEncounterPager.getChildAt(index);

            if (meetingView != null && meetingView.getTag() != null) {
                if (meetingView.getTag().toString().equals("view_meeting")) {
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                FrameLayout pen_receive_layout = (FrameLayout) meetingView
                                        .findViewById(R.id.penreceivelayout);
                                if (pen_receive_layout.getChildCount() > 0) {
                                    PenDrawingLayout penDrawingLayout = (PenDrawingLayout) pen_receive_layout
                                            .getChildAt(0);
                                    if (penDrawingLayout != null)
                                        penDrawingLayout.remoteClear();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                }
            }
        }
    }

    /**
     * Applies fresh profile fields for uid. When the friend detail layout exists, the fields are
     * first written to the local friend table through updateFriendProfileUser. When neither detail
     * layout exists, the method returns. On the UI thread it then updates the friend adapter and
     * friend layout, or else the history adapter and history layout. The check is on existence,
     * not on isShown.
     */
    public static void refreshProfile(final String uid, final String displayname, final String userid,
            final String email, final int friendtype, final int registerdate, final String intro,
            final String location, final String lastlogin, final String link, final int allowmail) {
        if (MainActivity._instance != null) {
            try {
                if (MainActivity._instance != null) {
                    // Only the friend case is persisted. History profiles are updated in the
                    // adapter and layout in memory only.
                    if (MainActivity._instance.friendUserInfoLayout != null) {
                        MainActivity._instance.dbManager.updateFriendProfileUser(
                                uid, displayname, email, friendtype, registerdate, intro,
                                location, allowmail);
                    } else if (MainActivity._instance.historyUserInfoLayout == null) {
                        return;
                    }

                    // The layout fields are read again inside the runnable, so a layout cleared
                    // after posting falls through to the next branch or to nothing.
                    MainActivity._instance.runOnUiThread(new Runnable() {
                        public void run() {
                            // The friend layout wins when both exist, matching the persistence
                            // choice above.
                            if (MainActivity._instance.friendUserInfoLayout != null) {
                                if (MainActivity._instance.friendArrayAdapter != null) {
                                    MainActivity._instance.friendArrayAdapter
                                            .updateUserInfo(uid, displayname,
                                                    email, friendtype,
                                                    registerdate, intro,
                                                    location, allowmail);
                                }
                                MainActivity._instance.friendUserInfoLayout
                                        .updateUserInfo(uid, displayname,
                                                email, friendtype,
                                                registerdate, intro, location,
                                                allowmail);
                            } else if (MainActivity._instance.historyUserInfoLayout != null) {
                                if (MainActivity._instance.historyV2ArrayAdapter != null) {
                                    MainActivity._instance.historyV2ArrayAdapter
                                            .updateUserInfo(uid, displayname,
                                                    email, friendtype,
                                                    registerdate, intro,
                                                    location, allowmail);
                                }
                                MainActivity._instance.historyUserInfoLayout
                                        .updateUserInfo(uid, displayname,
                                                email, friendtype,
                                                registerdate, intro, location,
                                                allowmail);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the first encounter page, when it is a ready page, between photo mode and video
     * mode on the UI thread. Photo mode shows photolayout and hides videolayout and
     * readyprofilelayout; video mode does the reverse. It then notifies the registered listener.
     * On phones the readyslide image is moved 60 dp down in photo mode and back to 0 otherwise;
     * tablets keep their margin.
     */
    public static void changeChatMode(final boolean isPhotoChatMode) /* true --> 사진, false --> 프로필, 비디오 */ {
        if (MainActivity._instance != null) {
            // 현재 매칭되여 보이는 화면에 대한 처리
            MainActivity._instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The encounter adapter is not null-checked. A null adapter throws, and
                        // the catch prints it.
                        View meetingView = MainActivity._instance.mEncounterAdapter.getChildView(0);

                        if (meetingView != null && meetingView.getTag() != null) {
                            if (meetingView.getTag().toString().equals("view_ready")) {
                                FrameLayout photoLayout = (FrameLayout) meetingView
                                        .findViewById(R.id.photolayout);

                                FrameLayout videoLayout = (FrameLayout) meetingView
                                        .findViewById(R.id.videolayout);

                                LinearLayout profile_layout = (LinearLayout) meetingView
                                        .findViewById(R.id.readyprofilelayout);

                                DisplayMetrics metrics = new DisplayMetrics();
                                MainActivity._instance.getWindowManager()
                                        .getDefaultDisplay().getMetrics(metrics);

                                final ImageView readySlide = (ImageView) meetingView
                                        .findViewById(R.id.readyslide);
                                FrameLayout.LayoutParams readySlide_LayoutParams = (FrameLayout.LayoutParams) readySlide
                                        .getLayoutParams();

                                // The margin change applies only to non-tablets. For example,
                                // isPhotoChatMode true on a phone sets topMargin to dp2px(60), and
                                // false sets it to 0.
                                if (!CommonUtil
                                        .isTablet(MainActivity._instance)) {
                                    if (isPhotoChatMode) {
                                        readySlide_LayoutParams.topMargin = CommonUtil
                                                .dp2px(60);
                                    } else {
                                        readySlide_LayoutParams.topMargin = 0;
                                    }
                                    readySlide
                                            .setLayoutParams(readySlide_LayoutParams);
                                }
                                ImageButton changeChatModeBtn = (ImageButton) meetingView
                                        .findViewById(R.id.changechatmode);

                                // The mode button is selected in video mode and unselected in
                                // photo mode, so its selected state is the inverse of
                                // isPhotoChatMode.
                                if (isPhotoChatMode) {
                                    changeChatModeBtn.setSelected(false);
                                    photoLayout.setVisibility(View.VISIBLE);
                                    videoLayout.setVisibility(View.GONE);
                                    profile_layout.setVisibility(View.GONE);
                                } else {
                                    changeChatModeBtn.setSelected(true);
                                    photoLayout.setVisibility(View.GONE);
                                    videoLayout.setVisibility(View.VISIBLE);
                                    profile_layout.setVisibility(View.VISIBLE);
                                }

                                // The listener is called only after the layouts have switched, and
                                // only on a ready page. Other pages produce no callback.
                                if (chatModeChangeListener != null) {
                                    chatModeChangeListener.onChatModeChanged(isPhotoChatMode);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        }
    }

    /**
     * Continues discovery through MainViewManager.continueDiscover, but only while the call type
     * is CALLTYPE_DISCOVERCALL and the mode is CALLMODE_CALLING. Any other type or mode does
     * nothing.
     */
    public static void refreshPeerOut() {
        if (MainActivity._instance != null) {
            if (CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_DISCOVERCALL
                    && CacheManager.callStateInfo.getCallMode() == CacheManager.TypeCallMode.CALLMODE_CALLING) {
                MainViewManager.continueDiscover();
            }
        }
    }

    public static void thumbnailVideoMode(int pixelWork) {
    }

    /**
     * Applies a pen setting to meeting views 0 and 1, then saves it to shared preferences. type 0
     * sets the stroke width of each send-layer drawing and shows val in the size label. type 1
     * sets the drawing transparency and the color picker's alpha and shows a grade from 1 to 10.
     * Other types change nothing. MainActivity._instance must be non-null, and each meeting view
     * must contain penconfiglayout.
     */
    public static void penSetting(final int type, final int val) {
        for (int i = 0; i < 2; i++) {
            View meetingView = MainActivity._instance.getMeetingView(i);
            // A missing meeting view is skipped, so the setting still reaches whichever of the two
            // exists.
            if (meetingView == null)
                continue;

            FrameLayout pen_send_layout_temp = (FrameLayout) meetingView
                    .findViewById(R.id.pensendlayout);

            LinearLayout penconfig_layout_temp = (LinearLayout) meetingView
                    .findViewById(R.id.penconfiglayout);

            TextView penconfig_size = (TextView) penconfig_layout_temp
                    .findViewById(R.id.penconfigsize);

            TextView penconfig_transparent = (TextView) penconfig_layout_temp
                    .findViewById(R.id.penconfigtransparent);

            if (type == 0) {
                // The send layer's first child is the PenDrawingLayout that receives the new
                // width. An empty layer only updates the label.
                if (pen_send_layout_temp != null
                        && pen_send_layout_temp.getChildCount() > 0) {
                    PenDrawingLayout penDrawingLayout = (PenDrawingLayout) pen_send_layout_temp
                            .getChildAt(0);
                    if (penDrawingLayout != null)
                        penDrawingLayout.setStrokeWidth(val);
                }
                penconfig_size.setText(String.valueOf(val));

            } else if (type == 1) {
                LinearLayout pencolorpicker_layout = (LinearLayout) meetingView
                        .findViewById(R.id.pencolorpickerlayout);
                if (pencolorpicker_layout != null) {

                    if (pen_send_layout_temp != null
                            && pen_send_layout_temp.getChildCount() > 0) {
                        PenDrawingLayout penDrawingLayout = (PenDrawingLayout) pen_send_layout_temp
                                .getChildAt(0);
                        if (penDrawingLayout != null)
                            penDrawingLayout.setTransparent(val);
                    }

                    // The color picker's alpha follows the same value, so its preview matches the
                    // pen's transparency.
                    ColorPickerView pv = (ColorPickerView) pencolorpicker_layout
                            .findViewById(R.id.color_picker_view);
                    pv.setAlphaColor(val);
                }
                // The grade is (val − 30) / 22.5 truncated toward zero, plus 1, then clamped to
                // 1..10. For example, 30 gives 1, 120 gives 4 + 1 = 5, 255 gives 11 and is clamped
                // to 10, and 0 gives (int) −1.33 = −1, then 0, and is raised to 1.
                int grade = (int) (1f * (val - 30) / 22.5f) + 1;

                if (grade < 1)
                    grade = 1;
                if (grade > 10)
                    grade = 10;

                penconfig_transparent.setText(String.valueOf(grade));
            }
        }

        // Preferences are saved once after the loop, even when neither meeting view existed, so
        // the next drawing session starts with this value.
        if (type == 0)
            CacheManager.GetSharedPreference().setDrawPenSize(val);
        else if (type == 1) {
            CacheManager.GetSharedPreference().setDrawPenAlpha(val);
        }
    }
}
