/*
 * Robolectric tests drive the settings screens of MainActivity's More tab by tapping rows. They
 * then check the stored preferences, the dialog or toast shown, and the body of the next match
 * request. Each test starts from a new user through start or started and opens a screen through
 * moreRow and the settings list. It reads results from CacheManager's static state and from
 * CommonUtil.star, which some tests set directly to trigger the star checks. Screens stack in a
 * container and are found by their view tags, so each onBackPressed closes the one opened last.
 */
package com.zalleria.alozh;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zalleria.alozh.manager.AloPreferenceManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.model.SettingInfo;
import com.zalleria.alozh.model.TicketInfo;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Match filters, interests, chat settings, notifications, sharing (jobs 46-50). */
public class SettingsJobsTest extends SystemJobsBase {
    /**
     * Set by start or directly by started, and read by the helpers below, so a test must start
     * before it calls them.
     */
    private MainActivity main;
    /**
     * The More tab's own list; only notificationsOffAndOn reads it, to see the notification row's
     * check state.
     */
    private ListView more;

    /** A new user's main screen, with the More tab's list. */
    private void start(String name) {
        main = started(name);
        more = (ListView) main.moreLayout.findViewById(R.id.listview);
    }

    /** Opens a screen of the settings list and returns its list. */
    private ListView setting(int title, String tag) {
        // moreRow taps the settings row, then tap picks a row by string resource; the returned
        // list is found by the tag of the screen that row opens, so title and tag must match, as
        // with R.string.gender and "view_gender".
        moreRow(main, R.string.setting);
        tap(list(main.moreContainerLayout, "view_setting"), title);
        return list(main.moreContainerLayout, tag);
    }

    /**
     * Reads the check state from the adapter's SettingInfo items rather than from drawn views; the
     * first row whose title equals the text decides.
     */
    private static boolean checked(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SettingInfo info = (SettingInfo) list.getAdapter().getItem(i);
            if (info.getTitle().equals(title))
                return info.isChecked();
        }
        // Throwing instead of returning false keeps a misspelled title from passing an
        // assertFalse.
        throw new AssertionError("no row " + title);
    }

    private static JSONObject discoverBody() throws Exception {
        // The discover call is a JSON array whose element at index 1 is the request body, so
        // filter tests can check the payload without running a search.
        return new JSONArray(RequestParameterInfo.getRequestDiscoverCall()).getJSONObject(1);
    }

    private String dialogMessage() {
        // Only the dialog held in CacheManager.alertDialog is read, so after a step that shows no
        // new dialog the earlier one is still read.
        return shadowOf(CacheManager.alertDialog).getMessage().toString();
    }

    // Job 46: another tab closes both the settings screen and the filter screen opened over it
    @Test
    public void anotherTabClosesTheSettingScreens() throws Exception {
        start("wanderer");
        setting(R.string.gender, "view_gender");
        // findViewWithTag still finds hidden views, so null here means both screens were removed
        // from the container.
        main.findViewById(R.id.friend).performClick();
        assertNull(main.moreContainerLayout.findViewWithTag("view_setting"));
        assertNull(main.moreContainerLayout.findViewWithTag("view_gender"));
    }

    // Job 46: gender, region, age and language filters chosen in the settings go into the next match request.
    @Test
    public void matchFilters() throws Exception {
        start("filters");
        ListView gender = setting(R.string.gender, "view_gender");
        row(gender, "Female").performClick();
        assertTrue(checked(gender, "Female"));
        // Back closes the gender screen before setting opens the settings list again for the next
        // filter.
        main.onBackPressed();
        row(setting(R.string.region, "view_region"), "Europe (GB, DE, FR, IT, ES, NL, SE, PL, RU, TR)").performClick();
        main.onBackPressed();
        row(setting(R.string.age, "view_age"), "25-34").performClick();
        main.onBackPressed();
        row(setting(R.string.preference_language_title, "view_language"), "Korean (ko)").performClick();

        AloPreferenceManager prefs = CacheManager.GetSharedPreference();
        // Gender is stored as a number, where Female is 2, while the request body carries the word
        // "female".
        assertEquals(2, prefs.getMatchingGender());
        // The preference keeps the region group's name, but the request's region object holds
        // country codes, so choosing "Europe" puts "GB" in the body.
        assertEquals("[\"Europe\"]", prefs.getMatchingRegion());
        JSONObject body = discoverBody();
        assertEquals("female", body.getString("gender"));
        assertEquals("25-34", body.getString("age"));
        assertTrue(body.getJSONObject("region").toString().contains("\"GB\""));
        assertTrue(body.getJSONObject("language").toString().contains("\"ko\""));
    }

    // Job 46: the matching screen's menu opens the same filters over the whole screen.
    @Test
    public void filtersFromTheMatchingScreen() throws Exception {
        main = started("seeker");
        // The encounter card's top menu opens the settings over android.R.id.content instead of
        // moreContainerLayout, so the lists are looked up there.
        main.friendLayout.findViewById(R.id.encounter).performClick();
        main.mEncounterAdapter.getChildView(0).findViewById(R.id.topmenu).performClick();
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        tap(list(content, "view_setting"), R.string.gender);
        row(list(content, "view_gender"), "Female").performClick();
        // The first back closes the gender screen and the second closes the settings list, after
        // which no "view_setting" tag remains.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(null, content.findViewWithTag("view_setting"));
        assertEquals("female", discoverBody().getString("gender"));
    }

    // Job 46: beyond the free rows a filter needs 5 stars, or a ticket for it that has not run out.
    @Test
    public void paidFilterRowsNeedFiveStarsOrATicket() throws Exception {
        start("poor");
        // Four stars is one short of the 5 the notice names, so a paid row is refused while the
        // free Local row still checks.
        CommonUtil.star = 4;
        ListView region = setting(R.string.region, "view_region");
        row(region, "Local (United States)").performClick();
        assertTrue(checked(region, "Local (United States)"));
        row(region, "Asia (KR, JP, CN, TW, HK, SG, TH, VN, PH, ID, MY, IN)").performClick();
        assertEquals(String.format(main.getString(R.string.preference_region_popup), 5), dialogMessage());
        assertFalse(checked(region, "Asia (KR, JP, CN, TW, HK, SG, TH, VN, PH, ID, MY, IN)"));
        main.onBackPressed();

        // Dismissing the region notice first makes the gender notice the one dialogMessage reads
        // next.
        CacheManager.alertDialog.dismiss();
        ListView gender = setting(R.string.gender, "view_gender");
        row(gender, "Male").performClick();
        assertEquals(String.format(main.getString(R.string.preference_gender_popup), 5), dialogMessage());
        CacheManager.alertDialog.dismiss();
        // A gender ticket expiring a minute from now counts as valid, so the same tap on Male
        // succeeds even with 4 stars.
        CacheManager.ticketListInfo.add(new TicketInfo("gender", System.currentTimeMillis() + 60000));
        row(gender, "Male").performClick();
        assertTrue(checked(gender, "Male"));
        assertEquals("male", discoverBody().getString("gender"));
    }

    /** Types an interest into the add-interest screen and taps add. */
    private void addInterest(String text) {
        // The add-interest screen is looked up by tag on each call, so this helper works only
        // while that screen is open.
        View screen = main.moreContainerLayout.findViewWithTag("view_interest");
        ((EditText) screen.findViewById(R.id.interest)).setText(text);
        screen.findViewById(R.id.add_btn).performClick();
    }

    // Job 47: an interest typed in and one taken from the recommendations join the list and the next match request.
    @Test
    public void manageInterests() throws Exception {
        start("interests");
        ListView interests = setting(R.string.interest, "view_interest_list");
        View listScreen = main.moreContainerLayout.findViewWithTag("view_interest_list");
        // With no interests the empty layout shows; once any are added, contentlayout shows
        // instead.
        assertEquals(View.VISIBLE, listScreen.findViewById(R.id.emptylayout).getVisibility());
        listScreen.findViewById(R.id.addinterestbtn).performClick();
        addInterest("chess");
        ListView recommended = list(main.moreContainerLayout, "view_interest");
        // The first recommendation is read when the test runs, so the test does not depend on
        // which titles are offered.
        String picked = ((SettingInfo) recommended.getAdapter().getItem(0)).getTitle();
        row(recommended, picked).performClick();
        main.onBackPressed();

        assertEquals(View.VISIBLE, listScreen.findViewById(R.id.contentlayout).getVisibility());
        assertEquals(2, interests.getAdapter().getCount());
        assertTrue(CacheManager.GetSharedPreference().getInterest().contains("\"chess\""));
        // The request lists interests in the order they were added: the typed one, then the picked
        // one.
        assertEquals("[\"chess\",\"" + picked + "\"]", discoverBody().getJSONArray("interest").toString());
        // A tap on a row drops it from the request but keeps it in the list; only the delete
        // button with confirmation removes it.
        row(interests, "chess").performClick();
        assertEquals("[\"" + picked + "\"]", discoverBody().getJSONArray("interest").toString());
        row(interests, "chess").findViewById(R.id.delete).performClick();
        CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the confirm button finish before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, interests.getAdapter().getCount());
        assertFalse(CacheManager.GetSharedPreference().getInterest().contains("chess"));
    }

    // Job 47: a blank or repeated interest, too few stars or a full list each show the code's own message.
    @Test
    public void interestMistakes() throws Exception {
        start("interestrules");
        setting(R.string.interest, "view_interest_list");
        main.moreContainerLayout.findViewWithTag("view_interest_list").findViewById(R.id.addinterestbtn).performClick();
        // Text made only of spaces counts as blank.
        addInterest("   ");
        assertEquals(main.getString(R.string.inputinterestagain), toast());
        addInterest("chess");
        // The repeat check ignores case: "Chess" after "chess" brings the overlap toast.
        addInterest("Chess");
        assertEquals(main.getString(R.string.interestoverlapnoti), toast());
        // These nineteen plus "chess" make 20, the cap, so the next one is refused and the list
        // stays at 20.
        for (int i = 1; i < 20; i++)
            addInterest("topic" + i);
        addInterest("one more");
        assertEquals(main.getString(R.string.over_interest_count), toast());
        assertEquals(20, CacheManager.interestInfoList.size());
        // With the list full and 4 stars, the star popup shows rather than the full-list toast, so
        // the star check comes before the count check.
        CommonUtil.star = 4;
        addInterest("go");
        assertEquals(String.format(main.getString(R.string.preference_interest_popup), 5), dialogMessage());
    }

    // Job 48: chat settings: photo chat, auto-discover, thumbnail mode and screenshots (kept by the server).
    @Test
    public void chatSettings() throws Exception {
        start("chat");
        moreRow(main, R.string.chat_setting_title);
        ListView chat = list(main.moreContainerLayout, "view_chatsetting");
        // Video discover turns photo chat off and makes the request's start "video"; photo
        // discover turns it on again and unchecks the video row.
        tap(chat, R.string.video_discover);
        assertFalse(CacheManager.GetSharedPreference().getIsPhotoChat());
        assertEquals("video", discoverBody().getString("start"));
        tap(chat, R.string.photo_discover);
        assertTrue(CacheManager.GetSharedPreference().getIsPhotoChat());
        assertFalse(checked(chat, main.getString(R.string.video_discover)));
        // The auto-discover value before the tap is read first, because only its flip is asserted.
        boolean auto = CacheManager.GetSharedPreference().getAutoDiscover();
        tap(chat, R.string.auto_discover);
        assertEquals(!auto, CacheManager.GetSharedPreference().getAutoDiscover());
        tap(chat, R.string.Photo_View);
        // Photo view is stored as thumbnail mode 2 and unchecks the photo-video row.
        assertEquals(2, CacheManager.GetSharedPreference().getThumbnailVideo());
        assertTrue(checked(chat, main.getString(R.string.Photo_View)));
        assertFalse(checked(chat, main.getString(R.string.Photo_Video_View)));

        assertTrue(checked(chat, main.getString(R.string.allow_screenshot)));
        tap(chat, R.string.allow_screenshot);
        // The screenshot change goes to the server, so settle lets the reply arrive before the
        // preference is read as 0.
        settle();
        assertEquals(0, CacheManager.GetSharedPreference().getScreenShotAllow());
        // Another user's profile request reads the server's copy, which shows the setting arrived
        // as "off".
        assertEquals("off", Peer.signUp("viewer").get("profile", "uid", CacheManager.GetSharedPreference().getUid())
                .getAsJsonObject("result").getAsJsonObject("setting").get("allow_screenshot").getAsString());
    }

    // Job 48: when the server refuses the screenshot change, the box goes back and the code's delay notice shows.
    @Test
    public void refusedScreenshotChangeReverts() throws Exception {
        start("refused");
        moreRow(main, R.string.chat_setting_title);
        ListView chat = list(main.moreContainerLayout, "view_chatsetting");
        // The session ends elsewhere (signed out on another phone), so the server refuses the credential.
        me().get("signout");
        tap(chat, R.string.allow_screenshot);
        settle();
        // After the refused reply, the row is checked again and the connection delay toast is the
        // latest one.
        assertTrue(checked(chat, main.getString(R.string.allow_screenshot)));
        assertEquals(main.getString(R.string.connection_delay), ShadowToast.getTextOfLatestToast());
    }

    // Job 49: with notifications off a push is dropped; on again, it shows.
    @Test
    public void notificationsOffAndOn() throws Exception {
        start("quiet");
        moreRow(main, R.string.notification);
        // The first tap turns notifications off (0); the second tap, below, turns them on (1).
        assertEquals(0, CacheManager.GetSharedPreference().getNotification());
        assertFalse(checked(more, main.getString(R.string.notification)));
        Peer fan = Peer.signUp("fan");
        String uid = CacheManager.GetSharedPreference().getUid();
        fan.get("like", "uid", uid);
        deliverPushes(uid);
        // With notifications off, delivering the like push leaves no dialog at all.
        assertEquals(null, CacheManager.alertDialog);

        moreRow(main, R.string.notification);
        assertEquals(1, CacheManager.GetSharedPreference().getNotification());
        fan.get("like", "uid", uid);
        deliverPushes(uid);
        // waitFor polls until the like dialog exists, and its message names the fan.
        assertTrue(waitFor(() -> CacheManager.alertDialog != null));
        assertEquals(String.format(main.getString(R.string.Receive_like), fan.name), dialogMessage());
    }

    // Job 50: share sends the store link through the chooser; reviews opens the store page.
    @Test
    public void shareAndRate() {
        start("sharer");
        moreRow(main, R.string.sharealo);
        // Share starts a chooser wrapping an ACTION_SEND intent whose text extra carries the store
        // link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://play.google.com/store/apps/details?id=com.zalleria.alozh"));
        moreRow(main, R.string.reviews);
        // getNextStartedActivity hands out started intents in order, so this is the one started
        // after the chooser.
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=com.zalleria.alozh", review.getDataString());
    }
}
