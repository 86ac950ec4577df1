/*
 * Feeds gethistorylist replies to ResponseParser and checks what lands on a MainActivity whose
 * history views are built by hand: the adapter's rows, the newest and oldest tids used for paging,
 * the swap between the empty view and the list view, and the activity's flags. The parsing
 * finishes asynchronously, so the helpers pump the main looper with short sleeps until the loading
 * overlay is hidden or a matching broadcast appears. setUp publishes the activity through the
 * static MainActivity._instance, and tearDown clears it.
 */
package com.zalleria.alozh.asynctask;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.adapter.HistoryV2ArrayAdapter;
import com.zalleria.alozh.model.HistoryInfo;
import com.zalleria.alozh.network.ResponseParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history tab's list, from a gethistorylist reply to the rows and the paging tids. */
@RunWith(RobolectricTestRunner.class)
public class ParserHistoryListTaskTest {
    private MainActivity activity;
    private LinearLayout emptyView;
    private LinearLayout listView;

    @Before
    public void setUp() {
        // Attached but not created: only the history tab's parts are set up.
        activity = Robolectric.buildActivity(MainActivity.class).get();
        MainActivity._instance = activity;
        activity.historyLayout = new FrameLayout(activity);
        emptyView = new LinearLayout(activity);
        // The two views get ids so that the history code can be tied to these exact objects for
        // the visibility assertions. The list starts GONE so that its becoming VISIBLE can be
        // observed.
        emptyView.setId(R.id.emptyhistoryview);
        listView = new LinearLayout(activity);
        listView.setId(R.id.listhistoryview);
        listView.setVisibility(View.GONE);
        activity.historyLayout.addView(emptyView);
        activity.historyLayout.addView(listView);
        activity.loadingLayout = new RelativeLayout(activity);
        // Starts with an empty adapter, so getAllCount counts only the rows from the reply under
        // test.
        activity.historyV2ArrayAdapter = new HistoryV2ArrayAdapter(activity, R.layout.view_historylistrow_v2, new ArrayList<HistoryInfo>());
    }

    @After
    public void tearDown() {
        // Clearing the static keeps this test's activity from reaching the next test.
        MainActivity._instance = null;
    }

    /** Runs the reply through the app until the loading overlay is hidden, for up to 5 s. */
    private void runUntilLoaded(String reply, String request) throws Exception {
        // The overlay is made VISIBLE first because its hiding is the only signal the loop waits
        // for. If it never hides, the loop gives up after 500 rounds of 10 ms and the assertions
        // fail rather than the test hanging.
        activity.loadingLayout.setVisibility(View.VISIBLE);
        ResponseParser.parserGetHistoryList(new JSONObject(reply), request);
        for (int i = 0; i < 500 && activity.loadingLayout.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Builds one list entry as JSON text. object is spliced in raw, so it must already be valid
     * JSON object text.
     */
    private static String entry(String tid, long timestamp, String type, String object) {
        return "{\"tid\":\"" + tid + "\",\"timestamp\":" + timestamp + ",\"type\":\"" + type + "\",\"object\":" + object + "}";
    }

    @Test
    public void aPageFillsTheListAndTheTidsForPaging() throws Exception {
        // The entries arrive as t2, t1, t3 with timestamps 2000, 1000 and 3000. Since the latest
        // tid is t3 and the oldest is t1, both are chosen by timestamp and not by position in the
        // reply.
        String reply = "{\"success\":true,\"list\":["
                + entry("t2", 2000L, "gift_star", "{\"uid\":\"u1\",\"display_name\":\"Ann\",\"do\":\"give\",\"star\":5}") + ","
                + entry("t1", 1000L, "like_dislike", "{\"uid\":\"u2\",\"display_name\":\"Bob\",\"do\":\"receive\",\"like_dislike_type\":\"like\","
                        + "\"city\":\"Lyon\",\"country\":\"France\",\"like\":3,\"dislike\":1}") + ","
                + entry("t3", 3000L, "friend_call", "{\"uid\":\"u3\",\"do\":\"answer\",\"success\":true}") + "]}";
        runUntilLoaded(reply, "gethistorylist");

        HistoryV2ArrayAdapter adapter = activity.historyV2ArrayAdapter;
        assertEquals(3, adapter.getAllCount());
        assertEquals("t3", adapter.getLatestTid());
        assertEquals("t1", adapter.getOldTid());
        HistoryInfo like = adapter.getHistoryInfo("u2");
        assertEquals("like", like.getLike_dislike_type());
        assertEquals("receive", like.getDoAction());
        // The region joins city and country with a comma and a space.
        assertEquals("Lyon, France", like.getRegion());
        assertEquals(3, like.getLikeCount());
        assertEquals(5, adapter.getHistoryInfo("u1").getStar());
        assertTrue(adapter.getHistoryInfo("u3").isSuccess());
        // An entry with no like_dislike_type reads back as an empty string, not null.
        assertEquals("", adapter.getHistoryInfo("u3").getLike_dislike_type());

        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertTrue(activity.isHistoryLoad);
    }

    @Test
    public void anEmptyOlderPageEndsPagingAndABadReplyReportsFailure() throws Exception {
        // An empty page for the bottom (older) request clears isOldHistoryList and adds no rows.
        runUntilLoaded("{\"success\":true,\"list\":[]}", "gethistorylist_bottom");
        assertFalse(activity.isOldHistoryList);
        assertEquals(0, activity.historyV2ArrayAdapter.getAllCount());

        // A reply with no list key. Its failure is reported as a broadcast whose request extra
        // names the request, and the overlay is not involved.
        ResponseParser.parserGetHistoryList(new JSONObject("{\"success\":true}"), "gethistorylist_top");
        Intent failure = null;
        // Broadcasts sent earlier are still in the shadow's list, so only the one tagged
        // gethistorylist_top counts. If it never comes within 5 s, failure stays null and the
        // final assertion throws.
        for (int i = 0; i < 500 && failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (Intent intent : sent) {
                if ("gethistorylist_top".equals(intent.getStringExtra("request"))) {
                    failure = intent;
                }
            }
            Thread.sleep(10);
        }
        // The default of true means that a missing success extra also fails this check.
        assertFalse(failure.getBooleanExtra("success", true));
    }
}
