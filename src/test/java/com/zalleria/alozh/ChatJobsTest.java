/*
 * Job tests of chatting during a video call: texts, stickers, pen strokes and the partner's
 * profile. Each test opens a call with videoChat and a CallPeer partner. It then either drives the
 * app's meeting view and reads what reached the partner's socket, or has the partner send peer
 * messages and waits until the app's views or fields show them. say() clears the partner's log
 * before each send, so the message it reads back is the one that send produced.
 */
package com.zalleria.alozh;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.view.PenDrawingLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatJobsTest extends CallJobTest {

    // job 15
    @Test
    public void textAndStickersGoBothWays() throws Exception {
        CallPeer partner = partner("chatty");
        MainActivity main = videoChat("talker", partner);
        View meeting = meeting(main);
        meeting.findViewById(R.id.textchat).performClick();
        // The chat field of the message the partner received must equal the typed text.
        assertEquals("hello there", say(meeting, partner, "hello there").getString("chat"));

        // Position 2 of the first page is sent as sticker_003, since positions count from 0 and
        // sticker names from 1.
        pickSticker(main, meeting, 2);
        // The sticker goes out even with empty text, in the same message.
        assertEquals("sticker_003", say(meeting, partner, "").getString("sticker"));

        // One message can carry a text and a sticker; the app has to show both the text view and
        // the sticker image.
        partner.peer("message", new JSONObject().put("chat", "hi!").put("sticker", "sticker_005"));
        assertTrue(waitFor(() -> "hi!".equals(((TextView) meeting.findViewById(R.id.say_text)).getText().toString())));
        assertTrue(meeting.findViewById(R.id.say_text).isShown());
        assertTrue(meeting.findViewById(R.id.say_sticker_imageview).isShown());
    }

    /** Opens the sticker popup and taps the sticker at this place of its first page. */
    private static void pickSticker(MainActivity main, View meeting, int index) {
        meeting.findViewById(R.id.emoticons_button).performClick();
        ViewPager pager = (ViewPager) main.stickerView.findViewById(R.id.sticker_pager);
        // This host lays the popup out once before its window is attached, when the pager can't
        // fill its pages yet; a device lays it out again once attached.
        assertTrue(waitFor(() -> pager.getWindowToken() != null));
        // Once the window is attached, a new layout pass lets the pager build its pages; the next
        // wait checks that it did.
        pager.requestLayout();
        assertTrue(waitFor(() -> pager.getChildCount() > 0));
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.sticker_grid);
        // Taps the item view that the adapter builds for this position, not a view taken from the
        // grid's own layout.
        grid.getAdapter().getView(index, null, grid).performClick();
    }

    /** Types the text and taps send; returns the message that reaches the partner. */
    private static JSONObject say(View meeting, CallPeer partner, String text) {
        // Clearing the log first means has and body below can only find the message caused by this
        // tap.
        partner.forget();
        ((EditText) meeting.findViewById(R.id.send_edit_msg)).setText(text);
        meeting.findViewById(R.id.say_send_btn).performClick();
        assertTrue(waitFor(() -> partner.has("peer", "message")));
        return partner.body("peer", "message");
    }

    // job 15: texts one after another, and a picked sticker goes out once
    @Test
    public void textsFollowEachOtherAndAStickerGoesOnce() throws Exception {
        CallPeer partner = partner("listener");
        MainActivity main = videoChat("speaker", partner);
        View meeting = meeting(main);
        meeting.findViewById(R.id.textchat).performClick();
        assertEquals("first", say(meeting, partner, "first").getString("chat"));
        assertEquals("second", say(meeting, partner, "second").getString("chat"));
        pickSticker(main, meeting, 4);
        // The sticker picked before this send travels with the text; position 4 is sticker_005.
        JSONObject both = say(meeting, partner, "look");
        assertEquals("look", both.getString("chat"));
        assertEquals("sticker_005", both.getString("sticker"));
        say(meeting, partner, "again");
        // getString throws when the key is missing, so the message after the sticker one must
        // still carry a sticker key, set to "".
        assertEquals("", say(meeting, partner, "once more").getString("sticker"));
    }

    /** Points of a stroke as the pen layer sends them. */
    private static JSONArray line(int... xy) throws Exception {
        JSONArray line = new JSONArray();
        // Values are read in x, y pairs, and an odd last value is ignored; line(20, 20, 30, 40)
        // gives two points.
        for (int i = 0; i + 1 < xy.length; i += 2)
            line.put(new JSONObject().put("x", xy[i]).put("y", xy[i + 1]));
        return line;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same moment, with meta state 0; one event per call.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // job 16
    @Test
    public void penStrokesGoBothWays() throws Exception {
        CallPeer partner = partner("painter");
        MainActivity main = videoChat("drawer", partner);
        View meeting = meeting(main);
        meeting.findViewById(R.id.penbtn).performClick();
        FrameLayout send = (FrameLayout) meeting.findViewById(R.id.pensendlayout);
        assertTrue(shown(meeting, R.id.pensendlayout));
        View board = send.getChildAt(0);
        // Down, two moves and up make one stroke; the partner's pen string must reach drawend
        // before the wait ends.
        touch(board, MotionEvent.ACTION_DOWN, 100, 100);
        touch(board, MotionEvent.ACTION_MOVE, 140, 130);
        touch(board, MotionEvent.ACTION_MOVE, 180, 160);
        touch(board, MotionEvent.ACTION_UP, 200, 200);
        assertTrue(waitFor(() -> partner.has("peer", "message")
                && partner.body("peer", "message").optString("pen").contains("drawend")));

        PenDrawingLayout received = (PenDrawingLayout) ((FrameLayout) meeting.findViewById(R.id.penreceivelayout)).getChildAt(0);
        // The live list is read through reflection, so the waits below see strokes arrive and
        // leave.
        List<?> strokes = ReflectionHelpers.getField(received, "remotePaths");
        // drawstart gives the sender's board size (480 by 750), an opaque red color, a diameter of
        // 5 and the first point.
        JSONObject start = new JSONObject().put("cmd", "drawstart").put("board", new JSONObject().put("width", 480).put("height", 750))
                .put("color", new JSONObject().put("a", 255).put("r", 255).put("g", 0).put("b", 0)).put("diameter", 5).put("line", line(10, 10));
        partner.peer("message", new JSONObject().put("pen", start.toString()));
        partner.peer("message", new JSONObject().put("pen", new JSONObject().put("cmd", "drawmiddle").put("line", line(20, 20, 30, 40)).toString()));
        partner.peer("message", new JSONObject().put("pen", new JSONObject().put("cmd", "drawend").put("line", line(50, 60)).toString()));
        // drawstart, drawmiddle and drawend together make up exactly one received stroke.
        assertTrue(waitFor(() -> strokes.size() == 1));
        partner.peer("message", new JSONObject().put("pen", new JSONObject().put("cmd", "undo").toString()));
        // The partner's undo has to remove that stroke again, leaving the list empty.
        assertTrue(waitFor(strokes::isEmpty));
    }

    // job 20
    @Test
    public void partnerProfileOpensDuringTheCall() throws Exception {
        CallPeer partner = partner("known");
        partner.account.get("whatsup", "whatsup", "Out hiking");
        MainActivity main = videoChat("curious", partner);
        meeting(main).findViewById(R.id.userimage).performClick();
        // The profile layout may still be null until the tap has built it, so it is checked for
        // null before isShown.
        assertTrue(waitFor(() -> main.userSimpleInfoLayout != null && main.userSimpleInfoLayout.isShown()));
        assertTrue(waitFor(() -> "Out hiking".equals(((TextView) main.userSimpleInfoLayout.findViewById(R.id.whatsup)).getText().toString())));
        // The like points of a partner who just signed up are expected to read 0.
        assertEquals("0", ((TextView) main.userSimpleInfoLayout.findViewById(R.id.likepoint)).getText().toString());
    }
}
