package com.zalleria.alozh;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleria.alozh.manager.AlertManager;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.SettingViewManager;
import com.zalleria.alozh.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stars, gifts and the shops (jobs 42-45). */
public class StarsJobsTest extends SystemJobsBase {

    /** The app's user, with another user who liked them waiting in the history. */
    private static Peer likedBy() {
        Peer other = Peer.signUp("liker");
        other.get("like", "uid", CacheManager.GetSharedPreference().getUid());
        return other;
    }

    /** Whether a row of the list shows the text as its subtitle. */
    private static boolean shows(ListView list, String subtitle) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (subtitle.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.subtitle)).getText().toString()))
                return true;
        return false;
    }

    // Job 42: send a star gift from a history entry's detail.
    @Test
    public void sendStarGift() throws Exception {
        MainActivity main = started("giver");
        Peer other = likedBy();
        main.historyLayout.findViewById(R.id.history).performClick();
        assertTrue(waitFor(() -> main.historyV2ArrayAdapter.getHistoryInfo(other.uid) != null));
        row(main.historyListView, other.name).performClick();
        assertTrue(waitFor(() -> main.historyUserInfoLayout != null && !main.loadingLayout.isShown()));
        main.historyUserInfoLayout.findViewById(R.id.gift).performClick();
        AlertDialog dialog = CacheManager.alertDialog;
        ((EditText) dialog.findViewById(R.id.star)).setText("50");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> CommonUtil.star == 50));
        assertTrue(waitFor(() -> shows(main.historyListView, "50 Star")));
        List<Map<String, String>> pushes = server.StandInServer.takePushes(other.uid);
        assertEquals("gift_star", pushes.get(pushes.size() - 1).get("type"));
    }

    // Job 43: another user's gift arrives by push while the app runs; OK takes the stars.
    @Test
    public void receiveStarGift() throws Exception {
        MainActivity main = started("taker");
        Peer other = Peer.signUp("donor");
        other.get("gift_star", "uid", CacheManager.GetSharedPreference().getUid(), "star", "30");
        deliverPushes(CacheManager.GetSharedPreference().getUid());
        assertTrue(waitFor(() -> CacheManager.alertDialog != null && CacheManager.alertDialog.isShowing()));
        AlertDialog dialog = CacheManager.alertDialog;
        assertEquals(String.format(main.getString(R.string.login_usergift_popup), other.name, 30), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> CommonUtil.star == 130));
        assertEquals(0, CacheManager.getCountGiftStartInfo());
    }

    // Job 44: the star shop lists the store's packs; a tap gets a payload and ends unpaid in Play billing.
    @Test
    public void buyStarsEndsUnpaid() throws Exception {
        MainActivity main = started("buyer");
        main.moreLayout.findViewById(R.id.more).performClick();
        // No menu row opens the shop in this version: it is opened as its rows would.
        SettingViewManager.insertStarShopView(main.moreContainerLayout);
        ListView list = list(main.moreContainerLayout, "view_starshop");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals("100", ((TextView) main.moreContainerLayout.findViewById(R.id.currentcoin)).getText().toString());
        row(list, "$0.99").performClick();
        assertTrue(waitFor(() -> !main.loadingLayout.isShown() && !main.mHelper.getAsyncInProgress()));
        settle();
        assertEquals(100, CommonUtil.star);
    }

    /** More, settings, tickets: the ticket list once the shop has sent it. */
    private static ListView ticketList(MainActivity main) {
        moreRow(main, R.string.setting);
        tap(list(main.moreContainerLayout, "view_setting"), R.string.ticket);
        ListView list = list(main.moreContainerLayout, "view_ticket");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 8));
        return list;
    }

    // Job 45: a day ticket for the gender filter, bought with stars from the settings' ticket list.
    @Test
    public void buyFilterTicket() throws Exception {
        MainActivity main = started("ticket");
        ListView list = ticketList(main);
        row(list, "gender 1 day").performClick();
        CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(70, CommonUtil.star);
        assertEquals(main.getString(R.string.preference_dayticketbuy_popup), toast());
        assertTrue(CacheManager.getTicketExpireDatetime("gender") > System.currentTimeMillis());
        assertEquals(View.VISIBLE, row(list(main.moreContainerLayout, "view_ticket"), "gender 1 day").findViewById(R.id.limitdate).getVisibility());
    }

    // Job 42: the gift form keeps 50 stars in reserve: an empty field, 0 or too much leaves send off; a balance gone short by the tap shows the code's notice.
    @Test
    public void giftAmountRules() throws Exception {
        MainActivity main = started("reserve");
        AlertManager.sendGift(Peer.signUp("receiver").uid);
        AlertDialog dialog = CacheManager.alertDialog;
        View send = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText amount = (EditText) dialog.findViewById(R.id.star);
        assertEquals("100", ((TextView) dialog.findViewById(R.id.sendgiftcoinmenu)).getText().toString());
        assertFalse(send.isEnabled());
        amount.setText("0");
        assertFalse(send.isEnabled());
        amount.setText("51");
        assertFalse(send.isEnabled());
        amount.setText("99999999999999999999");
        assertFalse(send.isEnabled());
        ListView presets = (ListView) dialog.findViewById(R.id.listview);
        presets.performItemClick(presets.getAdapter().getView(0, null, presets), 0, 0);
        assertEquals("100", amount.getText().toString());
        assertFalse(send.isEnabled());
        amount.setText("50");
        assertTrue(send.isEnabled());

        CommonUtil.star = 60;
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.enoughstar_popup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), CacheManager.alertDialog);
        settle();
        assertEquals(60, CommonUtil.star);
    }

    // Job 43: a reward and a gift waiting when the app starts are offered one after the other.
    @Test
    public void waitingGiftsOfferedInTurnAtStart() throws Exception {
        started("popular");
        String me = CacheManager.GetSharedPreference().getUid();
        Peer.signUp("admirer").get("gift_star", "uid", me, "star", "20");
        // An invitation sent from this phone earlier earns the reward.
        me().get("request_reward", "phone_number", "+1555" + System.nanoTime() % 10000000);
        mainScreen.pause().stop().destroy();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> CacheManager.alertDialog != null && CacheManager.alertDialog.isShowing()));
        AlertDialog first = CacheManager.alertDialog;
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> CacheManager.alertDialog != null && CacheManager.alertDialog != first));
        CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> CommonUtil.star == 130));
        assertEquals(0, CacheManager.getCountGiftStartInfo());
    }

    // Job 45: a ticket dearer than the balance shows its own notice and is not bought.
    @Test
    public void ticketBeyondTheBalance() throws Exception {
        MainActivity main = started("thrifty");
        ListView list = ticketList(main);
        row(list, "region 7 days").performClick();
        assertEquals(String.format(main.getString(R.string.preference_regionweekticketenoughstar_popup), 150),
                shadowOf(CacheManager.alertDialog).getMessage().toString());
        settle();
        assertEquals(100, CommonUtil.star);
    }

    // Jobs 44 and 46: a paid filter the server finds unpaid ends the search; the notice's star shop button says buying is not offered.
    @Test
    public void unpaidFilterOffersTheClosedStarShop() throws Exception {
        MainActivity main = started("spender");
        // The balance went elsewhere from another phone of the same account; this phone still shows 100.
        me().get("gift_star", "uid", Peer.signUp("lucky").uid, "star", "98");
        CacheManager.paramListInfo.setGenderInfo(2);
        swipeToSearch(main);
        assertTrue(waitFor(() -> CacheManager.alertDialog != null && CacheManager.alertDialog.isShowing()));
        assertTrue(ready(main));
        assertEquals(String.format(main.getString(R.string.preference_discover_popup), 3), shadowOf(CacheManager.alertDialog).getMessage().toString());
        CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.not_supported), shadowOf(CacheManager.alertDialog).getMessage().toString());
    }
}
