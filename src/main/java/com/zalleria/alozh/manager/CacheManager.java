package com.zalleria.alozh.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.model.DiscoverConfigParamInfo;
import com.zalleria.alozh.model.DiscoverConfigParamInfo.TypeParam;
import com.zalleria.alozh.model.GiftStarInfo;
import com.zalleria.alozh.model.InterestInfo;
import com.zalleria.alozh.model.InviteSmsListInfo;
import com.zalleria.alozh.model.ParamInfo;
import com.zalleria.alozh.model.ParamListInfo;
import com.zalleria.alozh.model.ShopListInfo;
import com.zalleria.alozh.model.TicketInfo;
import com.zalleria.alozh.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Process-wide state and helpers shared by the screens, receivers and services. Everything is
 * static; no Context is touched while the class initialises, because CommonUtil's static init
 * reads the sticker range from here.
 */
public class CacheManager {

    public enum TypeCall {
        CALLTYPE_READY,
        CALLTYPE_DISCOVERCALL,
        CALLTYPE_DIRECTCALL,
        CALLTYPE_FRIENDCALL,
        CALLTYPE_HISTORYCALL
    }

    public enum TypeCallMode {
        CALLMODE_READY,
        CALLMODE_CALLING,
        CALLMODE_INCOMMING,
        CALLMODE_DUPLICATION_INCOMMING,
        CALLMODE_CONNECTED
    }

    /**
     * The current call: its type and mode, and the partner it is with. The strings are never
     * null; an empty uid means a direct call.
     */
    public static class CallStateInfo {
        private TypeCall callType = TypeCall.CALLTYPE_READY;
        private TypeCallMode callMode = TypeCallMode.CALLMODE_READY;
        private String displayName = "";
        private String uid = "";
        private String directCode = "";
        private String cid = "";

        public TypeCall getCallType() {
            return callType;
        }

        public TypeCallMode getCallMode() {
            return callMode;
        }

        public void setCallStateInfo(TypeCall type, TypeCallMode mode) {
            callType = type;
            callMode = mode;
        }

        public void setCallMode(TypeCallMode mode) {
            callMode = mode;
        }

        public void setUserInfo(String displayName, String uid, String directCode, String cid) {
            this.displayName = displayName == null ? "" : displayName;
            this.uid = uid == null ? "" : uid;
            this.directCode = directCode == null ? "" : directCode;
            this.cid = cid == null ? "" : cid;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getUId() {
            return uid;
        }

        public String getDirectCode() {
            return directCode;
        }

        public String getCId() {
            return cid;
        }

        public void clear() {
            setCallStateInfo(TypeCall.CALLTYPE_READY, TypeCallMode.CALLMODE_READY);
            setUserInfo("", "", "", "");
        }
    }

    // Build and config
    public static boolean ISDEBUG = false;
    public static int DEBUG_COUNT = 0;
    public static final String TEMP_WEBSOCKETSERVER = "wss://www.app.example:10444/";
    public static final String NotExistDisplayName = "Unknown";
    public static final long REQUEST_RETRY_TIME = 5 * 60 * 1000L;
    public static final long REQUEST_FRIENDLIST_RETRY_TIME = 60 * 1000L;
    // The sticker drawables sticker_001 .. sticker_024 have consecutive ids.
    public static final int STICKER_START = R.drawable.sticker_001;
    public static final int STICKER_END = R.drawable.sticker_024;
    public static int glideWidth = 480;
    public static int glideHeight = 800;
    public static int glideDiskCacheSize = 50 * 1024 * 1024;
    public static int glideMemoryCacheSize = 8 * 1024 * 1024;
    public static int glideBitmapPoolSize = 8 * 1024 * 1024;

    // Server and session
    public static String LOGINCREDENTIAL = "";
    public static String WEBSOCKETSERVER = "";
    public static String RESTSERVER = "";
    public static int requestCount = 0;
    public static String region = "";
    public static int telephoneState = 0;

    // Call and UI flags, timestamps, counters
    public static boolean isGcmPush;
    public static boolean isScreenOn;
    public static boolean isCameraPhotoUpload;
    public static long onDiscoveredTimeStamp;
    public static long changeEncoderTimeStamp;
    public static long loadFriendListTime;
    public static int responseUploadProfile = -1;
    public static int responseUploadProfileBG = -1;
    public static int configAnimationIndex;
    public static int handAnimationCount;
    public static int undoCount;
    public static float photochatVideoCenterX;
    public static float photochatVideoCenterY;

    // Android objects of the running screens
    public static AlertDialog alertDialog;
    public static Animation configFadeInAnimation;
    public static Animation configFadeOutAnimation;
    public static Animation handAnimation;
    public static Timer mConfigAnimtionTimer;
    public static Timer mHandAnimtionTimer;

    // Data caches
    public static CallStateInfo callStateInfo = new CallStateInfo();
    public static ShopListInfo shopListInfo = new ShopListInfo();
    public static ParamListInfo paramListInfo = new ParamListInfo();
    public static InviteSmsListInfo inviteSmsUserInfo = new InviteSmsListInfo();
    // Stays null until it is loaded from the preferences once per process.
    public static List<InterestInfo> interestInfoList = null;
    public static ArrayList<TicketInfo> ticketListInfo = new ArrayList<TicketInfo>();
    public static ArrayList<GiftStarInfo> giftListInfo = new ArrayList<GiftStarInfo>();

    private static AloPreferenceManager preferenceManager;
    private static Context preferenceContext;
    private static String profileDatetime = "";
    private static ArrayList<String> recommendInterestItems = new ArrayList<String>();
    private static Ringtone bellRingtone;
    private static Vibrator bellVibrator;
    private static boolean isBellRinging;

    private static Context getAppContext() {
        return CommonUtil.mApps != null ? CommonUtil.mApps : MainActivity._instance;
    }

    /**
     * The preferences of the running application, made on first use (services and the intro
     * screen call this before MainActivity exists).
     */
    public static AloPreferenceManager GetSharedPreference() {
        Context context = getAppContext();
        if (preferenceManager == null || preferenceContext != context) {
            preferenceManager = new AloPreferenceManager(context);
            preferenceContext = context;
        }
        return preferenceManager;
    }

    /**
     * The full URL of a named endpoint on the REST server; the profile image keys give a template
     * whose one %s takes the uid. An unknown key gives "".
     */
    public static String getProtocol(String key) {
        String base = RESTSERVER;
        if (base == null || base.length() == 0) {
            base = GetSharedPreference().getRest();
        }
        if ("get_profile_main".equals(key) || "get_profile_main_thumb".equals(key) || "get_profile_back".equals(key)) {
            return base + "/" + key + "/%s";
        }
        if ("set_profile_main".equals(key) || "set_profile_bg".equals(key) || "verifyDeveloperPayload".equals(key)
                || "request_reward".equals(key) || "generate_user_direct_code".equals(key) || "gift_star".equals(key)
                || "siren".equals(key) || "purchase_ticket".equals(key)) {
            return base + "/" + key;
        }
        return "";
    }

    public static String getMyUId() {
        return GetSharedPreference().getUid();
    }

    /**
     * The token that Glide signs profile images with. An empty token is replaced by a new one, so
     * images are fetched again.
     */
    public static String getProfileDatetime() {
        if (profileDatetime == null || profileDatetime.length() == 0) {
            profileDatetime = String.valueOf(System.currentTimeMillis());
        }
        return profileDatetime;
    }

    public static void setProfileDatetime(String datetime) {
        profileDatetime = datetime;
    }

    public static void setLoadFriendListTime(long time) {
        loadFriendListTime = time;
    }

    public static ArrayList<String> getRecommendInterestItems() {
        return recommendInterestItems;
    }

    public static void setRecommendInterestItems(ArrayList<String> items) {
        recommendInterestItems = items == null ? new ArrayList<String>() : items;
    }

    /**
     * The end (ms) of the ticket for a subject, matched ignoring case; 0 when there is none.
     */
    public static long getTicketExpireDatetime(String subject) {
        if (ticketListInfo != null) {
            for (TicketInfo info : ticketListInfo) {
                if (info.getSubject() != null && info.getSubject().equalsIgnoreCase(subject)) {
                    return info.getEnd();
                }
            }
        }
        return 0;
    }

    public static void delTicketExpireDatetime(String subject) {
        if (ticketListInfo == null) return;
        Iterator<TicketInfo> it = ticketListInfo.iterator();
        while (it.hasNext()) {
            TicketInfo info = it.next();
            if (info.getSubject() != null && info.getSubject().equalsIgnoreCase(subject)) {
                it.remove();
            }
        }
    }

    public static int getCountGiftStartInfo() {
        return giftListInfo == null ? 0 : giftListInfo.size();
    }

    /**
     * The first gift of the inbox queue, or null when it is empty.
     */
    public static GiftStarInfo getTopGiftStarInfo() {
        return getCountGiftStartInfo() == 0 ? null : giftListInfo.get(0);
    }

    public static void delGiftStartInfo(String tid) {
        if (giftListInfo == null) return;
        Iterator<GiftStarInfo> it = giftListInfo.iterator();
        while (it.hasNext()) {
            if (it.next().getTid().equals(tid)) {
                it.remove();
            }
        }
    }

    /**
     * The discover filters in force: the checked gender, region, age and language options and the
     * checked interests, in that order.
     */
    public static ArrayList<DiscoverConfigParamInfo> getDiscoverConfigParamInfo() {
        ArrayList<DiscoverConfigParamInfo> list = new ArrayList<DiscoverConfigParamInfo>();
        addCheckedParams(list, TypeParam.GENDER, paramListInfo.getCheckedGender());
        addCheckedParams(list, TypeParam.REGION, paramListInfo.getCheckedRegion());
        addCheckedParams(list, TypeParam.AGE, paramListInfo.getCheckedAge());
        addCheckedParams(list, TypeParam.LANGUAGE, paramListInfo.getCheckedLanguage());
        if (interestInfoList != null) {
            for (InterestInfo info : interestInfoList) {
                if (info.isCheck()) {
                    list.add(new DiscoverConfigParamInfo(TypeParam.INTEREST, info.getKey()));
                }
            }
        }
        return list;
    }

    private static void addCheckedParams(ArrayList<DiscoverConfigParamInfo> list, TypeParam type, List<ParamInfo> checked) {
        if (checked == null) return;
        for (ParamInfo param : checked) {
            list.add(new DiscoverConfigParamInfo(type, param.getDisplay()));
        }
    }

    /**
     * Rings for an incoming call as the ringer mode allows: ringtone and vibration in normal mode,
     * vibration in vibrate mode, nothing in silent mode. With ringerModeChanged true it only
     * re-applies the current ringer mode to a bell that is already ringing.
     */
    public static void receiveCallBellStart(boolean ringerModeChanged) {
        if (ringerModeChanged && !isBellRinging) return;
        Context context = getAppContext();
        if (context == null) return;
        stopBell();
        isBellRinging = true;
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            bellRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (bellRingtone != null) {
                bellRingtone.play();
            }
        }
        if (mode != AudioManager.RINGER_MODE_SILENT) {
            bellVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (bellVibrator != null) {
                bellVibrator.vibrate(new long[] {0, 1000, 1000}, 0);
            }
        }
    }

    public static void receiveCallBellStop() {
        stopBell();
        isBellRinging = false;
    }

    private static void stopBell() {
        if (bellRingtone != null) {
            bellRingtone.stop();
            bellRingtone = null;
        }
        if (bellVibrator != null) {
            bellVibrator.cancel();
            bellVibrator = null;
        }
    }

    /**
     * Puts a hello in the partner's language into the meeting tooltip.
     */
    public static void setGreeting(TextView textView, String locale, String gender) {
        if (textView == null) return;
        String language = locale == null ? "" : locale.toLowerCase(Locale.US);
        String hello = "Hello";
        if (language.startsWith("ko")) hello = "안녕하세요";
        else if (language.startsWith("ja")) hello = "こんにちは";
        else if (language.startsWith("zh")) hello = "你好";
        else if (language.startsWith("es")) hello = "Hola";
        else if (language.startsWith("fr")) hello = "Bonjour";
        else if (language.startsWith("de")) hello = "Hallo";
        String who = "male".equals(gender) ? "him" : "female".equals(gender) ? "her" : "them";
        textView.setText("Say \"" + hello + "\" to " + who + "!");
    }

    /**
     * Forgets the signed-in user: the stored login and every cache of this process.
     */
    public static void signOut() {
        GetSharedPreference().clear();
        LOGINCREDENTIAL = "";
        WEBSOCKETSERVER = "";
        RESTSERVER = "";
        interestInfoList = null;
        paramListInfo.clear();
        shopListInfo.clear();
        inviteSmsUserInfo.clear();
        if (ticketListInfo != null) ticketListInfo.clear();
        if (giftListInfo != null) giftListInfo.clear();
        callStateInfo.clear();
        loadFriendListTime = 0;
        recommendInterestItems = new ArrayList<String>();
        profileDatetime = "";
    }

    /**
     * Drops what belongs to the destroyed main screen: its timers, animations and dialog.
     */
    public static void clearDestory() {
        if (mConfigAnimtionTimer != null) {
            mConfigAnimtionTimer.cancel();
            mConfigAnimtionTimer = null;
        }
        if (mHandAnimtionTimer != null) {
            mHandAnimtionTimer.cancel();
            mHandAnimtionTimer = null;
        }
        configFadeInAnimation = null;
        configFadeOutAnimation = null;
        handAnimation = null;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        photochatVideoCenterX = 0;
        photochatVideoCenterY = 0;
        undoCount = 0;
        handAnimationCount = 0;
        configAnimationIndex = 0;
    }
}
