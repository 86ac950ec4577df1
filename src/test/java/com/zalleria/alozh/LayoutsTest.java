/*
 * Inflates every layout named in a table of specs and checks the views that each spec lists for
 * it: that each one is found, is of the expected class, starts GONE where marked, and holds the
 * expected kind of layout params. The single table-driven test walks each spec and resolves each
 * entry's id path from the inflated root. Failures are gathered into one list rather than asserted
 * one by one, so a single run reports every broken entry across all layouts. viewClass turns the
 * short class names of the spec format into classes. A second test reads the refresh direction of
 * the history list straight from the inflated main layout.
 */
package com.zalleria.alozh;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every layout that the code inflates holds the views that its code looks up, of the classes that it
 * casts them to. An entry is "id:Class": "a/b" is b looked up inside a, "." the root, a trailing
 * "-" a view that starts GONE (the code tests isShown), "@X" a view whose layout params the code
 * casts to X.LayoutParams. Classes without a package are android.widget (View, ViewGroup: android.view).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Each entry starts with a space so that replace(" ", " friendview/") prefixes every one of
     * them: " friend:Button history:Button" becomes " friendview/friend:Button
     * friendview/history:Button". activity_main uses it three times, one per tab container, and
     * view_ready appends it unprefixed.
     */
    private static final String TABS = " friend:Button history:Button encounter:Button more:Button";
    /**
     * Full class names contain dots, which makes viewClass load them as they stand instead of
     * looking them up in android.widget.
     */
    private static final String SWIPY = "com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout";
    private static final String MY_SWITCH = "com.zalleria.alozh.common.MySwitch";
    /**
     * Entries shared by view_frienduserinfo and view_historyuserinfo, which differ only in their
     * root class and their coin-menu button; a leading space keeps the concatenation split cleanly
     * on spaces.
     */
    private static final String USER_DETAIL = " back:ImageButton photocover:ImageView country:TextView userid:TextView"
            + " whatsup:TextView likepoint:Button dislikepoint:Button add:ImageButton gift:ImageButton del:ImageButton"
            + " block:ImageButton siren:ImageButton thumbimage:ImageView@FrameLayout progressimage:ImageView@FrameLayout"
            + " videocall:" + MY_SWITCH + " image_bg:ImageView image:ImageView placeholderimage:ImageView";
    /**
     * Appended to several screen layouts that share a back button, a title and a list;
     * view_chatsetting spells its own entries out because it has no title.
     */
    private static final String SCREEN = " back:ImageButton title:TextView listview:ListView";

    /**
     * One string per layout: the first space-separated word is the layout resource name and every
     * following word is one entry in the format described above the class. Ids and class names
     * must not contain spaces, since the test splits each spec on single spaces.
     */
    private static final String[] LAYOUTS = {
        "activity_main loadinglayout:RelativeLayout- loadinglayout/loading_spin:ImageView"
            + " friendview:FrameLayout friendview/godiscover:Button friendview/search:EditText"
            + " friendview/friend_swipe_refresh_layout:" + SWIPY
            + " friendview/friendlistview:com.baoyz.swipemenulistview.SwipeMenuListView"
            + " friendview/emptyfriendview:LinearLayout friendview/listfriendview:LinearLayout"
            + " friendview/list_friend_title:TextView historyview:FrameLayout historyview/godiscover:Button"
            + " historyview/history_edit:Button historyview/history_swipe_refresh_layout:" + SWIPY
            + " historyview/historylistview:ListView historyview/search:EditText historyview/emptyhistoryview:LinearLayout"
            + " historyview/listhistoryview:LinearLayout historyview/list_history_title:TextView"
            + " encounterview:com.zalleria.alozh.view.EventRootLayout encounter_pager:com.zalleria.alozh.view.CustomViewPager"
            + " encounterview/video_effect_container:ViewGroup- video_effect_container/video_filter_list:android.support.v7.widget.RecyclerView"
            + " moreview:FrameLayout moreview/listview:ListView moreview/morecontainerlayout:FrameLayout"
            + " main_debug_memory_view:FrameLayout text_main_debug_memory:TextView friendhistorydetaillayout:FrameLayout"
            + " friendinvitelayout:FrameLayout userdetaillayout:FrameLayout"
            + TABS.replace(" ", " friendview/") + TABS.replace(" ", " historyview/") + TABS.replace(" ", " moreview/"),
        "view_ready .:ViewGroup country:TextView userid:TextView settingtooltip:TextView directcall:ImageButton"
            + " changecamera:ImageButton ready_filter:View readycoinmenu:Button topmenu:ImageButton likepoint:Button"
            + " dislikepoint:Button readyslide:ImageView@FrameLayout localimage:ImageView readyphotolikepoint:Button"
            + " readyphotodislikepoint:Button photolayout:FrameLayout photolayout/photocover:ImageView"
            + " photolayout/image_bg:ImageView photolayout/image:ImageView photolayout/placeholderimage:ImageView"
            + " videolayout:FrameLayout videolayout/glview:com.zalleria.alozh.view.ChildGLSurfaceView"
            + " readyprofilelayout:LinearLayout changechatmode:ImageButton readyloadinglayout:RelativeLayout"
            + " readyloadinglayout/readyloading_spin:ImageView" + TABS,
        "view_meeting .:com.zalleria.alozh.view.MeetingLayout readylayout:FrameLayout readylayout/photocover:ImageView"
            + " readylayout/localimage:ImageView readylayout/localimage_bg:ImageView readylayout/preference:Button"
            + " readylayout/anicoinmenu:Button readylayout/mainAd:com.google.android.gms.ads.AdView@FrameLayout"
            + " readylayout/stopconnect:ImageButton readylayout/config:Button readylayout/discoverdisplayname:TextView"
            + " readylayout/findinganewfriend:me.grantland.widget.AutofitTextView readylayout/readygender:ImageButton"
            + " readylayout/readyage:ImageButton readylayout/readyinterest:ImageButton readylayout/readyregion:ImageButton"
            + " discoverprogressimage:ImageView discoverloadinglayout:RelativeLayout discoverloadinglayout/discoverloading_spin:ImageView"
            + " requestcalllayout:FrameLayout- requestcalllayout/photocover:ImageView requestcalllayout/image_bg:ImageView"
            + " requestcalllayout/image:ImageView requestcalllayout/callinginfo:TextView requestcalllayout/back:ImageButton"
            + " requestcalllayout/endcall:Button receivecalllayout:FrameLayout- receivecalllayout/photocover:ImageView"
            + " receivecalllayout/image_bg:ImageView receivecalllayout/image:ImageView receivecalllayout/callinginfo:TextView"
            + " receivecalllayout/rejectcall:Button receivecalllayout/receivecall:Button receivecallduplicationlayout:FrameLayout-"
            + " receivecallduplicationlayout/photocover:ImageView receivecallduplicationlayout/image:ImageView"
            + " receivecallduplicationlayout/callinginfo:TextView receivecallduplicationlayout/rejectcall:Button"
            + " receivecallduplicationlayout/receivecall:Button connectedphotochatlayout:FrameLayout-"
            + " connectedphotochatlayout/photochatlayout:com.zalleria.alozh.view.ConnectedPhotochatLayout"
            + " connectedphotochatlayout/photochatblurlayout:com.zalleria.alozh.view.ConnectedBlurPhotochatLayout"
            + " connectedphotochatlayout/photocover:ImageView connectedphotochatlayout/image_bg:ImageView"
            + " connectedphotochatlayout/image:ImageView connectedphotochatlayout/back:ImageButton"
            + " connectedphotochatlayout/country:TextView connectedphotochatlayout/userid:TextView"
            + " connectedphotochatlayout/whatsup:TextView connectedphotochatlayout/likepoint:Button"
            + " connectedphotochatlayout/dislikepoint:Button connectedphotochatlayout/photocoinmenu:Button"
            + " connectedphotochatlayout/photochatsiren:ImageButton connectedphotochatlayout/photochatslide:ImageView"
            + " connectedphotochatlayout/photochatstopmeeting:ImageButton connectedphotochatlayout/photochattextchat:ImageButton"
            + " connectedphotochatlayout/photochatgift:ImageButton connectedphotochatlayout/photochatadd:ImageButton"
            + " connectedphotochatlayout/videocallinginfo:TextView connectedphotochatlayout/thumbimage:ImageView@FrameLayout"
            + " connectedphotochatlayout/progressimage:ImageView@FrameLayout connectedphotochatlayout/handimagetop:View@LinearLayout"
            + " connectedphotochatlayout/handimage:ImageView@LinearLayout connectedphotochatlayout/handimagebottom:View@LinearLayout"
            + " connectedphotochatlayout/photochatvideocall:" + MY_SWITCH + " connectedlayout:FrameLayout-"
            + " connectedlayout/volumesetting:ImageButton connectedlayout/stopmeeting:ImageButton connectedlayout/screenshot:ImageButton"
            + " connectedlayout/voicesetting:ImageButton connectedlayout/textchat:ImageButton connectedlayout/videochatsiren:ImageButton"
            + " connectedlayout/likepoint:Button connectedlayout/dislikepoint:Button country:TextView userid:TextView"
            + " likepoint:Button dislikepoint:Button videolayout:LinearLayout videolayout/glview:com.zalleria.alozh.view.ChildGLSurfaceView"
            + " topmenu:ImageButton changecamera:ImageButton videocoinmenu:Button userimage:ImageView chatreport:ImageButton"
            + " tooltiptext:TextView slide:ImageView video_filter:View say_parant_layout:LinearLayout"
            + " say_parant_layout/say_msg_layout:RelativeLayout say_msg_layout/say_sticker_imageview:ImageView"
            + " say_msg_layout/say_text:TextView say_sticker_closebtn:Button say_preview_msg_layout:RelativeLayout"
            + " say_preview_msg_layout/say_preview_sticker_imageview:ImageView say_preview_msg_layout/say_preview_sticker_closebtn:Button"
            + " send_edit_msg:EditText emoticons_button:Button say_send_btn:Button footer_for_emoticons:LinearLayout@LinearLayout"
            + " say_empty_layout:View pencolorpickerlayout:LinearLayout"
            + " pencolorpickerlayout/color_picker_view:com.zalleria.alozh.common.ColorPickerView- pencolorpickerlayout/penbtn:Button"
            + " pencolorpickerlayout/penconfigbtn:ImageButton pencolorpickerlayout/penundobtn:Button"
            + " pencolorpickerlayout/penremovebtn:ImageButton penconfiglayout:LinearLayout penconfiglayout/penconfigsize:TextView"
            + " penconfiglayout/penconfigtransparent:TextView"
            + " penconfiglayout/pensizetransparentlayout:com.zalleria.alozh.view.PenSizeTransparentLayout"
            + " pencolorview:com.zalleria.alozh.view.PenColorView penreceivelayout:FrameLayout pensendlayout:FrameLayout-",
        "activity_intro intro_main:RelativeLayout guide_view_pager:RelativeLayout"
            + " guide_view_pager/intro_view_pager:android.support.v4.view.ViewPager guide_view_pager/page_Indicator_Layout:ViewGroup"
            + " intro_title_logo:LinearLayout loadinglayout:RelativeLayout loadinglayout/loading_spin:ImageView version:TextView"
            + " login:TextView signup:TextView",
        "view_intro_guide gif:com.facebook.drawee.view.SimpleDraweeView guide_title:TextView",
        "activity_sign sign:TextView login_main:LinearLayout signup_main:LinearLayout loadinglayout:RelativeLayout"
            + " loadinglayout/loading_spin:ImageView login_main/fogetpassword:Button signup_main/age:Button"
            + " signup_main/gender:Button signup_main/support:TextView"
            + " login_main/emailid:EditText login_main/password:EditText login_main/comment:TextView login_main/back:ImageButton"
            + " login_main/oauthlayout:LinearLayout login_main/oauthfacebook:ImageButton login_main/oauthgoogle:ImageButton"
            + " signup_main/emailid:EditText signup_main/password:EditText signup_main/comment:TextView signup_main/back:ImageButton"
            + " signup_main/oauthlayout:LinearLayout signup_main/oauthfacebook:ImageButton signup_main/oauthgoogle:ImageButton",
        "activity_ringer receivecalllayout:FrameLayout- image_bg:ImageView image:ImageView callinginfo:TextView"
            + " receivecall:Button rejectcall:Button requestfriendlayout:FrameLayout- receivegiftlayout:FrameLayout-"
            + " receivenotilayout:FrameLayout- requestfriendlayout/gcm_toast:LinearLayout requestfriendlayout/toast_name:TextView"
            + " requestfriendlayout/toast_msg:TextView receivegiftlayout/gcm_toast:LinearLayout receivegiftlayout/toast_name:TextView"
            + " receivegiftlayout/toast_msg:TextView receivenotilayout/gcm_toast:LinearLayout receivenotilayout/toast_name:TextView"
            + " receivenotilayout/toast_msg:TextView",
        "view_gcm_toast .:LinearLayout toast_msg:TextView",
        "view_customtoast .:LinearLayout toast_textview:TextView",
        "view_emoticons_popup emoticon_page_control:LinearLayout sticker_pager:android.support.v4.view.ViewPager",
        "view_sticker_grid sticker_grid:GridView",
        "video_filter_item_layout video_image:ImageView video_overlay:ImageView",
        "view_frienduserinfo .:com.zalleria.alozh.view.FriendUserInfoLayout friendcoinmenu:Button" + USER_DETAIL,
        "view_historyuserinfo .:com.zalleria.alozh.view.HistoryUserInfoLayout historycoinmenu:Button" + USER_DETAIL,
        "view_localuserinfo .:FrameLayout photocover:ImageView image:ImageView whatsup:TextView likepoint:Button"
            + " dislikepoint:Button localcoinmenu:Button",
        "view_userinfo .:FrameLayout photocover:ImageView image:ImageView whatsup:TextView block:ImageButton"
            + " siren:ImageButton likepoint:Button dislikepoint:Button gift:ImageButton add:ImageButton del:ImageButton"
            + " usercoinmenu:Button",
        "view_friendinvite .:com.zalleria.alozh.view.FriendInviteLayout emptyfriendinviteview:LinearLayout"
            + " listfriendinviteview:LinearLayout empty_back:ImageButton back:ImageButton select_count:TextView select:Button"
            + " friendinvitefreecoin:Button friendinvitelistview:android.support.v7.widget.RecyclerView"
            + " friendinvitebottom:LinearLayout friendinvitebottom/close:Button inviteuser:Button",
        "view_friendinvite_row image:ImageView title:TextView subtitle:TextView accessory:ImageView selectview:View",
        "call_list_string_2 phoetype_textview:TextView phoenumber_textview:TextView",
        "view_friend_list_row image:ImageView title:TextView accessory:ImageView accept:ImageView refuse:ImageView"
            + " likepointlayout:LinearLayout likepoint:TextView",
        "view_historylistrow_v2 image:ImageView title:TextView subtitle:TextView time:TextView delete:View centerblankview:View",
        "view_historylistrow image:ImageView title:TextView time:TextView",
        "view_setting" + SCREEN,
        "view_setting_row title:TextView subtitle:TextView headaccessory:ImageView tailaccessory:ImageView",
        "view_chatsetting back:ImageButton listview:ListView",
        "view_interest interest:EditText add_btn:Button" + SCREEN,
        "view_interest_list addinterestbtn:Button contentlayout:LinearLayout contentlayout/listview:ListView"
            + " emptylayout:LinearLayout" + SCREEN,
        "view_interest_row title:TextView check:ImageView delete:ImageButton",
        "view_starshop currentcoin:TextView" + SCREEN,
        "view_starshop_row title:TextView subtitle:TextView tailaccessory:ImageView",
        "view_ticket_row title:TextView subtitle:TextView limitdate:TextView tailaccessory:ImageView",
        "view_profile back:ImageButton image:ImageView directcallnumber:TextView directcallnumberlayout:LinearLayout"
            + " displayname:TextView displaynamelayout:LinearLayout whatsup:TextView whatsuplayout:RelativeLayout",
        "view_directcall_input_text .:LinearLayout back:ImageButton title:TextView linksharelayout:LinearLayout"
            + " directcallnumber:TextView link:com.zalleria.alozh.common.CircleButton share:com.zalleria.alozh.common.CircleButton"
            + " oauthfacebook:ImageButton directcallbtn:Button",
        "view_input_text back:ImageButton title:TextView comment:TextView limit:TextView inputtext:EditText save:Button",
        "view_support back:ImageButton title:TextView webview:android.webkit.WebView webviewloadinglayout:RelativeLayout"
            + " webviewloadinglayout/webviewloading_spin:ImageView webviewfaillayout:RelativeLayout- webviewfaillayout/failtext:TextView",
        "view_alert_custom_title .:ViewGroup alerttitle:TextView",
        "view_sendgift_transparent_dialog .:ViewGroup sendgiftcoinmenu:Button listview:ListView star:EditText",
        "view_sendgift_transparent_list_row accessory:ImageView title:TextView",
        "view_directcall_alertdialog .:ViewGroup message:TextView directcallkey:EditText",
    };

    @Test
    public void eachLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
        // The layouts are inflated in the application wrapped in a platform theme, so that any
        // theme attributes they refer to can resolve; historyRefreshesAtBothEnds builds the same
        // context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_NoTitleBar);
        Resources res = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Collects a description of every failed entry so the single assertion at the end can list
        // all of them together.
        List<String> wrong = new ArrayList<>();
        for (String spec : LAYOUTS) {
            String[] parts = spec.split(" ");
            // getIdentifier returns 0 for a layout name that does not exist, and inflating 0
            // throws, so a misspelled layout name fails the test at once instead of landing in the
            // list. With no parent given, the root gets no layout params from a parent, so "@"
            // checks are meaningful only for views below it.
            View root = inflater.inflate(res.getIdentifier(parts[0], "layout", context.getPackageName()), null);
            // Starts at 1 because parts[0] is the layout name.
            for (int i = 1; i < parts.length; i++) {
                String entry = parts[i];
                // The marker is read before being stripped on the next line, so
                // "receivecalllayout:FrameLayout-" yields gone = true and class FrameLayout.
                boolean gone = entry.endsWith("-");
                // Splitting on either ':' or '@' gives the path, the view class and, when present,
                // the parent class: "thumbimage:ImageView@FrameLayout" gives ["thumbimage",
                // "ImageView", "FrameLayout"]. Dotted class names survive because dots are not
                // split on.
                String[] pathAndType = entry.replaceAll("-$", "").split("[:@]");
                View view = root;
                // Each path segment is looked up inside the view found for the previous one, so
                // "loadinglayout/loading_spin" finds loading_spin under loadinglayout rather than
                // anywhere in the tree.
                for (String id : pathAndType[0].split("/")) {
                    // Once a lookup has returned null the remaining segments are skipped, and the
                    // entry is reported missing below. A "." segment leaves the view unchanged, so
                    // ".:ViewGroup" checks the inflated root itself.
                    if (view != null && !id.equals(".")) {
                        view = view.findViewById(res.getIdentifier(id, "id", context.getPackageName()));
                    }
                }
                // The failure label repeats the layout name and the raw entry, marker included, so
                // each message points at the exact spec text to look at.
                String where = parts[0] + " " + entry;
                // The checks form an else-if chain, so each entry reports only its first failure,
                // in the order missing, wrong class, not GONE, wrong params; the class check needs
                // a non-null view and the params check needs the view's class to be right.
                if (view == null) {
                    wrong.add(where + ": missing");
                } else if (!viewClass(pathAndType[1]).isInstance(view)) {
                    // isInstance accepts subclasses, so an entry naming ViewGroup passes for any
                    // layout class, and one naming View passes for any view at all.
                    wrong.add(where + ": is " + view.getClass().getName());
                } else if (gone && view.getVisibility() != View.GONE) {
                    // Only entries marked with "-" have their visibility checked; an unmarked view
                    // passes whatever its starting visibility.
                    wrong.add(where + ": not GONE at start");
                } else if (pathAndType.length > 2
                        && !viewClass(pathAndType[2] + "$LayoutParams").isInstance(view.getLayoutParams())) {
                    // The parent class name plus "$LayoutParams" names its nested params class:
                    // "@FrameLayout" resolves to android.widget.FrameLayout$LayoutParams, and a
                    // subclass of that also passes.
                    wrong.add(where + ": in " + view.getLayoutParams().getClass().getName());
                }
            }
        }
        // The list is joined one failure per line as the assertion message; an empty list means
        // every entry of every layout passed.
        assertTrue(String.join("\n", wrong), wrong.isEmpty());
    }

    /** The history list loads newer entries from the top and older ones from the bottom. */
    @Test
    public void historyRefreshesAtBothEnds() {
        // Only activity_main is inflated here, with no code of the app run, so the direction
        // checked below is the one the layout itself declares.
        View main = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_NoTitleBar))
                .inflate(R.layout.activity_main, null);
        // BOTH lets the refresh gesture start from the top and from the bottom of the history
        // list, the two ends named in the comment above.
        assertEquals(SwipyRefreshLayoutDirection.BOTH,
                ((SwipyRefreshLayout) main.findViewById(R.id.history_swipe_refresh_layout)).getDirection());
    }

    /**
     * Throws ClassNotFoundException for a name that resolves to no class, which fails the whole
     * test rather than adding an entry to the list.
     */
    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        // Any dotted name is taken as fully qualified, covering app views, library views and
        // support classes such as android.support.v7.widget.RecyclerView.
        if (name.contains(".")) return Class.forName(name);
        // Short names beginning with "View" go to android.view, so "View", "ViewGroup" and
        // "ViewGroup$LayoutParams" resolve there; every other short name,
        // "FrameLayout$LayoutParams" included, is looked up in android.widget.
        String pkg = name.startsWith("View") ? "android.view." : "android.widget.";
        return Class.forName(pkg + name);
    }
}
