package com.zalleria.alozh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleria.alozh.common.MySwitch;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RestApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TargetCallJobsTest extends CallJobTest {

    /** The partner takes the call that the server announced to them by push. */
    private static void answerPushedCall(CallPeer partner) throws Exception {
        final Map<String, String>[] call = new Map[1];
        assertTrue(waitFor(() -> {
            try {
                for (Map<String, String> push : server.StandInServer.takePushes(partner.uid))
                    if ("target_call".equals(push.get("push")) && "call".equals(push.get("request")))
                        call[0] = push;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return call[0] != null;
        }));
        partner.request("answer", "target_call", new JSONObject().put("cid", call[0].get("cid")));
    }

    private static boolean inCallWith(MainActivity main, CallPeer partner) {
        return connected() && partner.mediaFlowing() && main.getMeetingView(0) != null
                && partner.name.equals(((TextView) main.getMeetingView(0).findViewById(R.id.userid)).getText().toString());
    }

    /** The partner asked to be friends and the user accepted. */
    private static void befriend(MainActivity main, CallPeer partner) throws Exception {
        partner.account.get("add", "uid", CacheManager.getMyUId());
        RestApiClient.requestHttpGetJSONObject(RequestParameterInfo.getFriendAcceptInfo(partner.uid), "accept", 0);
        settle();
    }

    // job 21
    @Test
    public void callingAFriend() throws Exception {
        CallPeer friend = partner("friend");
        MainActivity main = signUpMan("caller");
        befriend(main, friend);
        main.findViewById(R.id.friend).performClick();
        ListView list = main.friendListView;
        assertTrue(waitFor(() -> main.friendArrayAdapter.getCount() == 1 && list.getChildCount() > 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> main.friendUserInfoLayout != null && main.friendUserInfoLayout.isShown()));
        ((MySwitch) main.friendUserInfoLayout.findViewById(R.id.videocall)).setChecked(false);
        answerPushedCall(friend);
        assertTrue(waitFor(() -> inCallWith(main, friend)));
        assertEquals(CacheManager.TypeCall.CALLTYPE_FRIENDCALL, CacheManager.callStateInfo.getCallType());
    }

    // job 22
    @Test
    public void callingBackFromHistory() throws Exception {
        CallPeer met = partner("met");
        MainActivity main = videoChat("rememberer", met);
        View meeting = meeting(main);
        assertTrue(waitFor(() -> meeting.findViewById(R.id.stopmeeting).isEnabled()));
        meeting.findViewById(R.id.stopmeeting).performClick();
        assertTrue(waitFor(() -> main.getReadyView() != null && met.has("peer", "bye")));
        main.findViewById(R.id.history).performClick();
        ListView list = main.historyListView;
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        for (int i = 0; i < list.getChildCount() && main.historyUserInfoLayout == null; i++)
            list.getChildAt(i).performClick();
        assertTrue(waitFor(() -> main.historyUserInfoLayout != null && main.historyUserInfoLayout.isShown()));
        afterMatch();
        ((MySwitch) main.historyUserInfoLayout.findViewById(R.id.videocall)).setChecked(false);
        answerPushedCall(met);
        assertTrue(waitFor(() -> inCallWith(main, met)));
        assertEquals(CacheManager.TypeCall.CALLTYPE_HISTORYCALL, CacheManager.callStateInfo.getCallType());
    }

    /** The user taps the direct-call button of the ready view and enters the code. */
    private static void dialDirect(MainActivity main, String code) {
        main.getReadyView().findViewById(R.id.directcall).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.directcallkey)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // job 23
    @Test
    public void directCallByCode() throws Exception {
        CallPeer callee = partner("coded");
        String code = callee.account.get("generate_user_direct_code").get("user_direct_code").getAsString();
        MainActivity main = signUpMan("dialer");
        dialDirect(main, "https://www.callcode.example/" + code);
        answerPushedCall(callee);
        assertTrue(waitFor(() -> inCallWith(main, callee)));
        assertEquals(CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.callStateInfo.getCallType());
    }

    // job 23: a link carrying the code
    @Test
    public void directCallByLink() throws Exception {
        CallPeer callee = partner("linked");
        String code = callee.account.get("generate_user_direct_code").get("user_direct_code").getAsString();
        MainActivity main = signUpMan("clicker");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.directcall.example/?direct_code=" + code));
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, link));
        answerPushedCall(callee);
        assertTrue(waitFor(() -> inCallWith(main, callee)));
    }

    // job 23: a code of no one, and one's own code, fail with the code's own messages
    @Test
    public void directCallToAWrongOrOwnCode() throws Exception {
        MainActivity main = signUpMan("misdialer");
        dialDirect(main, "99999999");
        assertTrue(waitFor(() -> main.getString(R.string.directcall_incorrect_number).equals(toast())));
        assertTrue(waitFor(() -> main.getReadyView() != null));
        RestApiClient.requestHttpPostStringToJsonObject(CacheManager.getProtocol("generate_user_direct_code"),
                RequestParameterInfo.getGenerateUserDirectCode(), "generate_user_direct_code");
        assertTrue(waitFor(() -> CacheManager.GetSharedPreference().getDirectCallNumber().length() > 0));
        dialDirect(main, CacheManager.GetSharedPreference().getDirectCallNumber());
        assertTrue(waitFor(() -> main.getString(R.string.self_direct_call).equals(toast())));
    }

    // job 21: the callee declines; the caller is told and sent back to the ready view
    @Test
    public void declinedCallComesBack() throws Exception {
        CallPeer busy = partner("declining");
        String code = busy.account.get("generate_user_direct_code").get("user_direct_code").getAsString();
        MainActivity main = signUpMan("hopeful");
        dialDirect(main, code);
        assertTrue(waitFor(() -> main.webSocket != null && main.webSocket.getCId().length() > 0));
        busy.account.get("callreceivereject", "cid", main.webSocket.getCId());
        assertTrue(waitFor(() -> main.getString(R.string.decline_toast).equals(toast())));
        assertTrue(waitFor(() -> main.getReadyView() != null));
    }

    // job 21: the caller gives up on the calling cover; the callee's ringing is called off
    @Test
    public void callerCancelsWhileRinging() throws Exception {
        CallPeer callee = partner("unanswered");
        String code = callee.account.get("generate_user_direct_code").get("user_direct_code").getAsString();
        MainActivity main = signUpMan("impatient");
        dialDirect(main, code);
        assertTrue(waitFor(() -> main.webSocket != null && main.webSocket.getCId().length() > 0));
        String cid = main.webSocket.getCId();
        meeting(main).findViewById(R.id.requestcalllayout).findViewById(R.id.back).performClick();
        assertTrue(waitFor(() -> main.getReadyView() != null));
        final boolean[] cancelled = new boolean[1];
        assertTrue(waitFor(() -> {
            try {
                for (Map<String, String> push : server.StandInServer.takePushes(callee.uid))
                    cancelled[0] |= "cancel".equals(push.get("request")) && cid.equals(push.get("cid"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return cancelled[0];
        }));
    }

    /** The partner calls the user as a friend; the server's push reaches the app as the push service delivers it. */
    private static void ring(MainActivity main, CallPeer caller) throws Exception {
        caller.request("call", "target_call", new JSONObject().put("type", "friend").put("uid", CacheManager.getMyUId()).put("code", ""));
        assertTrue(waitFor(() -> caller.has("response", "call")));
        SystemJobsBase.deliverPushes(CacheManager.getMyUId());
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent ringer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingerActivity.class.getName(), ringer.getComponent().getClassName());
        Robolectric.buildActivity(RingerActivity.class, ringer).setup();
    }

    private static boolean ringing(MainActivity main) {
        return meeting(main) != null && shown(meeting(main), R.id.receivecalllayout);
    }

    // job 24
    @Test
    public void answeringACallAPushAnnounces() throws Exception {
        CallPeer caller = partner("ringing");
        MainActivity main = signUpMan("answerer");
        ring(main, caller);
        assertTrue(waitFor(() -> ringing(main)));
        View cover = meeting(main).findViewById(R.id.receivecalllayout);
        assertEquals(String.format(main.getString(R.string.videocall_notice), caller.name),
                ((TextView) cover.findViewById(R.id.callinginfo)).getText().toString());
        cover.findViewById(R.id.receivecall).performClick();
        assertTrue(waitFor(() -> inCallWith(main, caller)));
    }

    // job 25
    @Test
    public void decliningACall() throws Exception {
        CallPeer caller = partner("rejected");
        MainActivity main = signUpMan("decliner");
        ring(main, caller);
        assertTrue(waitFor(() -> ringing(main)));
        meeting(main).findViewById(R.id.receivecalllayout).findViewById(R.id.rejectcall).performClick();
        assertTrue(waitFor(() -> caller.has("notify", "rejected")));
        assertTrue(waitFor(() -> main.getReadyView() != null));
    }

    // job 24: the caller calls off the call while it rings
    @Test
    public void ringingStopsWhenTheCallerHangsUp() throws Exception {
        CallPeer caller = partner("fickle");
        MainActivity main = signUpMan("bystander");
        ring(main, caller);
        assertTrue(waitFor(() -> ringing(main)));
        caller.request("cancel", "target_call", null);
        assertTrue(waitFor(() -> caller.has("response", "cancel")));
        SystemJobsBase.deliverPushes(CacheManager.getMyUId());
        assertTrue(waitFor(() -> main.getReadyView() != null));
    }

    // job 24: a call during a chat; answering it ends the chat and connects the caller
    @Test
    public void answeringASecondCallDuringAChat() throws Exception {
        CallPeer first = partner("current");
        MainActivity main = videoChat("popular", first);
        CallPeer caller = partner("interrupting");
        ring(main, caller);
        View overlay = meeting(main).findViewById(R.id.receivecallduplicationlayout);
        assertTrue(waitFor(overlay::isShown));
        afterMatch();
        overlay.findViewById(R.id.receivecall).performClick();
        assertTrue(waitFor(() -> first.has("peer", "bye")));
        assertTrue(waitFor(() -> inCallWith(main, caller)));
    }

    // job 25: declining on the overlay of a call that comes during a chat
    @Test
    public void decliningASecondCallKeepsTheChat() throws Exception {
        CallPeer first = partner("kept");
        MainActivity main = videoChat("loyal", first);
        CallPeer caller = partner("turnedaway");
        ring(main, caller);
        View overlay = meeting(main).findViewById(R.id.receivecallduplicationlayout);
        assertTrue(waitFor(overlay::isShown));
        overlay.findViewById(R.id.rejectcall).performClick();
        assertTrue(waitFor(() -> caller.has("notify", "rejected")));
        assertTrue(connected() && !overlay.isShown() && !first.has("peer", "bye"));
    }
}
