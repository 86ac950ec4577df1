package com.zalleria.alozh;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleria.alozh.manager.CacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-25: the partner's profile during a call; calls to a friend, a history entry or a code; calls coming in. */
public class TargetCallJobsTest extends CallJobTest {

    /** A partner on the socket who is the user's friend: the partner asked and the user accepted. */
    CallPeer friend(String name) throws Exception {
        CallPeer friend = partner(name);
        Peer.of(friend.credential).get("add", "uid", CacheManager.getMyUId());
        SocialJobTest.me().get("accept", "uid", friend.uid);
        return friend;
    }

    /** The next push of a call ("call" or "cancel") that the backend sent the user, waited for. */
    static Map<String, String> callPush(String uid, String request) {
        List<Map<String, String>> pushes = new ArrayList<>();
        assertTrue(waitFor(() -> {
            try {
                for (Map<String, String> push : server.StandInServer.takePushes(uid))
                    if ("target_call".equals(push.get("push")) && request.equals(push.get("request")))
                        pushes.add(push);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !pushes.isEmpty();
        }));
        return pushes.get(0);
    }

    /** The callee answers, on the socket, the call that the push announced. */
    static void answer(CallPeer callee) throws Exception {
        callee.request("answer", "target_call", new JSONObject().put("cid", callPush(callee.uid, "call").get("cid")));
    }

    /** The callee declines by REST, as the app's own reject button does. */
    static void decline(CallPeer callee) {
        Peer.of(callee.credential).get("callreceivereject", "cid", callPush(callee.uid, "call").get("cid"));
    }

    /** The partner calls the user. */
    static void call(CallPeer caller, String type, String uid, String code) throws Exception {
        caller.forget();
        caller.request("call", "target_call", new JSONObject().put("type", type).put("uid", uid).put("code", code));
        assertTrue(waitFor(() -> caller.has("response", "call")));
    }

    /** The pushes reach the phone: the call screen opens, hands the call on to the main screen and closes. */
    static RingerActivity ring() throws Exception {
        SystemJobsBase.deliverPushes(CacheManager.getMyUId());
        Intent ringer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingerActivity.class.getName(), ringer.getComponent().getClassName());
        RingerActivity screen = Robolectric.buildActivity(RingerActivity.class, ringer).setup().get();
        assertTrue(waitFor(screen::isFinishing));
        return screen;
    }

    /** A friend of the user calls, and the push rings on the phone. */
    CallPeer ringingFriend(String name) throws Exception {
        CallPeer caller = friend(name);
        call(caller, "friend", CacheManager.getMyUId(), "");
        ring();
        return caller;
    }

    static Intent link(String code) {
        // A browser hands the link on with its own name among the extras.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("alozh://directcall?direct_code=" + code))
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome");
    }

    /** Signs a man up; the app is then closed before its main screen comes up. */
    static void signedUpAndClosed(String name) {
        SignActivity sign = signUpForm(newEmail(name), "secret1", 0);
        assertTrue(waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null));
        shadowOf(sign).getNextStartedActivity();
        MainActivity._instance = null;
    }

    /** Waits for the toast with the text of the resource and the ready view behind it. */
    static boolean endedWith(MainActivity main, int message) {
        return waitFor(() -> main.getString(message).equals(toast()) && ready(main));
    }

    /** The page on screen once the incoming-call cover is up. */
    static View incoming(MainActivity main) {
        assertTrue(waitFor(() -> meeting(main) != null && shown(meeting(main), R.id.receivecalllayout)));
        return meeting(main);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the Friends tab and taps the friend's row. */
    static View friendDetail(MainActivity main, String name) {
        main.findViewById(R.id.friend).performClick();
        settle();
        ListView list = main.friendListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.title)))
                list.performItemClick(row, i, 0);
        }
        settle();
        return main.friendUserInfoLayout;
    }

    /** The direct-call code of the user with this credential, made on the server. */
    static String directCode(String credential) {
        return Peer.of(credential).get("generate_user_direct_code").get("user_direct_code").getAsString();
    }

    /** Types into the direct-call dialog of the ready view. */
    static AlertDialog dial(MainActivity main, String entry) {
        main.getReadyView().findViewById(R.id.directcall).performClick();
        AlertDialog dialog = CacheManager.alertDialog;
        ((EditText) dialog.findViewById(R.id.directcallkey)).setText(entry);
        return dialog;
    }

    static boolean ready(MainActivity main) {
        return CacheManager.callStateInfo.getCallType() == CacheManager.TypeCall.CALLTYPE_READY && main.getReadyView() != null
                && main.loadingLayout.getVisibility() == View.GONE;
    }
    @Test
    public void callingAFriendConnectsAVideoCall() throws Exception {
        MainActivity main = signUpMan("caller");
        CallPeer friend = friend("callee");
        friendDetail(main, friend.name).findViewById(R.id.videocall).performClick();
        assertTrue(waitFor(() -> meeting(main) != null && shown(meeting(main), R.id.requestcalllayout)));
        assertEquals(friend.name, text(meeting(main).findViewById(R.id.requestcalllayout), R.id.callinginfo));
        answer(friend);
        assertTrue(waitFor(() -> connected() && friend.mediaFlowing()));
        assertEquals(CacheManager.TypeCall.CALLTYPE_FRIENDCALL, CacheManager.callStateInfo.getCallType());
        assertEquals(friend.name, text(meeting(main), R.id.userid));
        assertTrue(waitFor(() -> main.historyV2ArrayAdapter.getHistoryInfo(friend.uid) != null));
    }

    // job 22
    @Test
    public void callingBackFromHistoryConnectsAVideoCall() throws Exception {
        MainActivity main = signUpMan("recaller");
        CallPeer other = partner("recalled");
        Peer.of(other.credential).get("like", "uid", CacheManager.getMyUId());
        main.findViewById(R.id.history).performClick();
        assertTrue(waitFor(() -> main.historyV2ArrayAdapter.getHistoryInfo(other.uid) != null));
        ListView history = main.historyListView;
        for (int i = 0; i < history.getAdapter().getCount(); i++)
            if (other.uid.equals(main.historyV2ArrayAdapter.getItem(i).getUid()))
                history.getAdapter().getView(i, null, history).performClick();
        assertTrue(waitFor(() -> main.historyUserInfoLayout != null && main.historyUserInfoLayout.isShown()));
        main.historyUserInfoLayout.findViewById(R.id.videocall).performClick();
        answer(other);
        assertTrue(waitFor(() -> connected() && other.mediaFlowing()));
        assertEquals(CacheManager.TypeCall.CALLTYPE_HISTORYCALL, CacheManager.callStateInfo.getCallType());
        assertEquals(other.name, text(meeting(main), R.id.userid));
    }

    // job 23: a pasted call link in the ready view's direct-call dialog
    @Test
    public void directCallByCodeConnects() throws Exception {
        MainActivity main = signUpMan("dialer");
        CallPeer callee = partner("dialed");
        String code = directCode(callee.credential);
        AlertDialog dialog = dial(main, "https://www.callcode.example/" + code);
        assertEquals(code, ((EditText) dialog.findViewById(R.id.directcallkey)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> meeting(main) != null && "Direct Call".equals(text(meeting(main).findViewById(R.id.requestcalllayout), R.id.callinginfo))));
        answer(callee);
        assertTrue(waitFor(() -> connected() && callee.mediaFlowing()));
        assertEquals(callee.name, text(meeting(main), R.id.userid));
    }

    // job 23: a direct call leaves no history row, which the history list could not show
    @Test
    public void directCallLeavesNoHistoryRow() throws Exception {
        MainActivity main = signUpMan("unlisted");
        CallPeer callee = partner("unlistedcallee");
        dial(main, directCode(callee.credential)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(callee);
        assertTrue(waitFor(() -> connected() && callee.mediaFlowing()));
        Peer.of(callee.credential).get("like", "uid", CacheManager.getMyUId());
        main.findViewById(R.id.history).performClick();
        assertTrue(waitFor(() -> main.historyV2ArrayAdapter.getHistoryInfo(callee.uid) != null));
        for (int i = 0; i < main.historyV2ArrayAdapter.getCount(); i++)
            if (callee.uid.equals(main.historyV2ArrayAdapter.getItem(i).getUid()))
                assertEquals("like_dislike", main.historyV2ArrayAdapter.getItem(i).getType());
    }

    // job 23: a link opened in the browser starts the app on the direct call
    @Test
    public void directCallLinkOpensTheCall() throws Exception {
        signedUpAndClosed("linker");
        CallPeer callee = partner("linked");
        Robolectric.buildActivity(MainActivity.class, link(directCode(callee.credential))).setup();
        answer(callee);
        assertTrue(waitFor(() -> connected() && callee.mediaFlowing()));
        assertEquals(CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.callStateInfo.getCallType());
    }

    // job 24
    @Test
    public void pushedCallIsAnswered() throws Exception {
        MainActivity main = signUpMan("answerer");
        CallPeer caller = ringingFriend("ringer");
        View cover = incoming(main).findViewById(R.id.receivecalllayout);
        assertEquals(String.format(main.getString(R.string.videocall_notice), caller.name), text(cover, R.id.callinginfo));
        cover.findViewById(R.id.receivecall).performClick();
        assertTrue(waitFor(() -> connected() && caller.mediaFlowing()));
        assertEquals(caller.name, text(meeting(main), R.id.userid));
        assertTrue(waitFor(() -> main.historyV2ArrayAdapter.getHistoryInfo(caller.uid) != null));
    }

    // job 25
    @Test
    public void pushedCallIsDeclined() throws Exception {
        MainActivity main = signUpMan("decliner");
        CallPeer caller = ringingFriend("declined");
        incoming(main).findViewById(R.id.rejectcall).performClick();
        assertTrue(waitFor(() -> caller.has("notify", "rejected")));
        assertTrue(waitFor(() -> ready(main)));
    }

    // job 23: the code field waits for a code and takes no blank
    @Test
    public void directCallDialogTakesACode() {
        MainActivity main = signUpMan("typist");
        AlertDialog dialog = dial(main, "");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        EditText field = dialog.findViewById(R.id.directcallkey);
        field.setText("12 ");
        assertEquals("12", field.getText().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    // job 23: a link opened while signed out leads to the sign-in screens first
    @Test
    public void directCallLinkAsksToSignInFirst() {
        MainActivity._instance = null;
        IntroActivity._instance = null;
        SignActivity._instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link("12345678")).create().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // jobs 21-23: a call that the server turns down ends with its reason's message: no such code, one's own code, a callee already ringing
    @Test
    public void turnedDownCallsTellWhy() throws Exception {
        MainActivity main = signUpMan("unlucky");
        dial(main, "00000000").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(endedWith(main, R.string.directcall_incorrect_number));
        dial(main, directCode(CacheManager.GetSharedPreference().getLoginCredential())).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(endedWith(main, R.string.self_direct_call));
        CallPeer callee = partner("engaged");
        String code = directCode(callee.credential);
        call(partner("first"), "direct", "", code);
        dial(main, code).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(endedWith(main, R.string.directcall_decline_toast));
    }

    // job 21: the friend declines: the call ends with the decline message
    @Test
    public void declinedCallEndsWithTheMessage() throws Exception {
        MainActivity main = signUpMan("spurned");
        CallPeer friend = friend("unwilling");
        friendDetail(main, friend.name).findViewById(R.id.videocall).performClick();
        decline(friend);
        assertTrue(endedWith(main, R.string.decline_toast));
    }

    // job 21: the caller hangs up before an answer: the friend's ringing is called off
    @Test
    public void callerHangsUpBeforeTheAnswer() throws Exception {
        MainActivity main = signUpMan("impatient");
        CallPeer friend = friend("slow");
        friendDetail(main, friend.name).findViewById(R.id.videocall).performClick();
        String cid = callPush(friend.uid, "call").get("cid");
        meeting(main).findViewById(R.id.requestcalllayout).findViewById(R.id.back).performClick();
        assertEquals(cid, callPush(friend.uid, "cancel").get("cid"));
        assertTrue(waitFor(() -> ready(main)));
    }

    // job 24: the caller calls off a call while it rings: the cover goes
    @Test
    public void callCalledOffWhileRinging() throws Exception {
        MainActivity main = signUpMan("missed");
        CallPeer caller = ringingFriend("fickle");
        incoming(main);
        caller.request("cancel", "target_call", null);
        SystemJobsBase.deliver(callPush(CacheManager.getMyUId(), "cancel"));
        assertTrue(waitFor(() -> ready(main)));
    }

    // job 24: the caller is gone before the news of it: answering tells the call is over
    @Test
    public void answeringACallThatIsOverTellsSo() throws Exception {
        MainActivity main = signUpMan("late");
        CallPeer caller = ringingFriend("vanished");
        View cover = incoming(main);
        caller.closeBlocking();
        callPush(CacheManager.getMyUId(), "cancel"); // sent, but not yet on the phone
        cover.findViewById(R.id.receivecall).performClick();
        assertTrue(endedWith(main, R.string.decline_toast));
    }

    // job 24: a call pushed while the app is closed opens it on the incoming call
    @Test
    public void callPushOpensTheClosedApp() throws Exception {
        signedUpAndClosed("sleeper");
        CallPeer caller = friend("waker");
        call(caller, "friend", CacheManager.getMyUId(), "");
        MainActivity main = next(ring(), MainActivity.class);
        incoming(main).findViewById(R.id.receivecall).performClick();
        assertTrue(waitFor(() -> connected() && caller.mediaFlowing()));
    }

    // job 24: a call during a chat is offered over it; answering it leaves the partner for the caller
    @Test
    public void callDuringAChatTakesOverWhenAnswered() throws Exception {
        CallPeer partner = partner("chatty");
        MainActivity main = videoChat("popular", partner);
        CallPeer caller = ringingFriend("cutter");
        View offer = meeting(main).findViewById(R.id.receivecallduplicationlayout);
        assertTrue(waitFor(offer::isShown));
        // The pager refuses to move within 3 s of a match; no user answers that soon.
        waitFor(() -> System.currentTimeMillis() > CacheManager.onDiscoveredTimeStamp + 3000);
        offer.findViewById(R.id.receivecall).performClick();
        assertTrue(waitFor(() -> partner.has("peer", "bye")));
        assertTrue(waitFor(() -> connected() && caller.mediaFlowing()));
        assertEquals(CacheManager.TypeCall.CALLTYPE_FRIENDCALL, CacheManager.callStateInfo.getCallType());
        assertEquals(caller.name, text(meeting(main), R.id.userid));
    }

    // job 25: a call while searching for a partner is declined by itself
    @Test
    public void callWhileSearchingIsDeclined() throws Exception {
        MainActivity main = signUpMan("seeking");
        registerPhoto(main);
        swipe(main);
        assertTrue(waitFor(() -> main.webSocket != null && main.webSocket.isOpen()));
        CallPeer caller = ringingFriend("untimely");
        assertTrue(waitFor(() -> caller.has("notify", "rejected")));
        assertEquals(CacheManager.TypeCall.CALLTYPE_DISCOVERCALL, CacheManager.callStateInfo.getCallType());
    }
}
