/*
 * Turns a push payload Bundle into string fields, decides whether the payload is one the app
 * handles, builds the text to show for it, and copies the fields back into an Intent. Callers get
 * an instance through create, which parses at construction; validate and getPushMessage then
 * branch on push together with request or type. Every field is filled from the Bundle with an
 * empty-string default, so after parsing none of them is null.
 */
package com.zalleria.alozh.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;

public class AloGcmMessage {

    public static final String EXTRA_PUSH = "push";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_DISPLAYNAME = "display_name";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_URL = "url";

    public static final String PUSH_TARGET_CALL = "target_call";
    public static final String PUSH_FRIEND = "friend";
    public static final String PUSH_INVENTORY = "inventory";
    public static final String PUSH_ANNOUNCEMENT = "announcement";
    public static final String PUSH_WARNING = "warning";
    public static final String PUSH_LIKE = "like";

    public String push;
    public String type;
    /**
     * Only call and cancel are checked by validate and getPushMessage.
     */
    public String request; // call, cancel
    public String cid;
    public String uid;
    public String code;
    public String displayname, msg, url;

    private AloGcmMessage(Bundle a_Bundle) {
        parse(a_Bundle);
    }

    /* public api */

    public static AloGcmMessage create(Bundle a_Bundle) {
        AloGcmMessage aloGcm = new AloGcmMessage(a_Bundle);
        return aloGcm;
    }

    /**
     * Public, so an instance can be refilled from another Bundle; every field is overwritten, and
     * absent keys become empty strings.
     */
    public void parse(Bundle a_HashMap) {
        push = a_HashMap.getString(EXTRA_PUSH,"");
        type = a_HashMap.getString(EXTRA_TYPE,"");
        request = a_HashMap.getString(EXTRA_REQUEST,"");
        cid = a_HashMap.getString(EXTRA_CID,"");
        uid = a_HashMap.getString(EXTRA_UID,"");
        code = a_HashMap.getString(EXTRA_CODE,"");
        displayname = a_HashMap.getString(EXTRA_DISPLAYNAME,"");
        msg = a_HashMap.getString(EXTRA_MESSAGE,"");
        url = a_HashMap.getString(EXTRA_URL,"");
    }

    public Intent getGcmAsIntent() {
        Intent i = new Intent();
        i.putExtra(EXTRA_PUSH, push);
        i.putExtra(EXTRA_TYPE, type);
        i.putExtra(EXTRA_REQUEST, request);
        i.putExtra(EXTRA_CID, cid);
        i.putExtra(EXTRA_UID, uid);
        i.putExtra(EXTRA_CODE, code);
        i.putExtra(EXTRA_DISPLAYNAME, displayname);
        i.putExtra(EXTRA_MESSAGE, msg);
        i.putExtra(EXTRA_URL, url);
        return i;
    }

    /**
     * Writes the same extras as the no-argument form, but into the caller's Intent, so that Intent
     * keeps its own action, target and other extras.
     */
    public void getGcmAsIntent(Intent i) {
        i.putExtra(EXTRA_PUSH, push);
        i.putExtra(EXTRA_TYPE, type);
        i.putExtra(EXTRA_REQUEST, request);
        i.putExtra(EXTRA_CID, cid);
        i.putExtra(EXTRA_UID, uid);
        i.putExtra(EXTRA_CODE, code);
        i.putExtra(EXTRA_DISPLAYNAME, displayname);
        i.putExtra(EXTRA_MESSAGE, msg);
        i.putExtra(EXTRA_URL, url);
    }

    /**
     * Checks the branches in order and returns an empty string when none matches or for a call
     * cancel; for example, push friend with type request formats addfriend_noti with displayname,
     * and announcement or warning return msg as sent.
     */
    public String getPushMessage() {
        String pushMsg = "";
        if (push.equals(PUSH_TARGET_CALL) && request.equals("call")) {
            pushMsg = String.format(CommonUtil.getString(R.string.videocall_push_message), displayname);
        } else if (push.equals(PUSH_TARGET_CALL) && request.equals("cancel")) {
            pushMsg = "";
        } else if (push.equals(PUSH_FRIEND) && type.equals("request") ) {
            pushMsg = String.format(CommonUtil.getString(R.string.addfriend_noti), displayname);
        } else if (push.equals(PUSH_INVENTORY) && type.equals("gift_star")){
            pushMsg = CommonUtil.getString(R.string.stargift_noti);
        } else if (push.equals(PUSH_ANNOUNCEMENT) || push.equals(PUSH_WARNING) ) {
            pushMsg = msg;
        } else if (push.equals(PUSH_LIKE)) {
            pushMsg = String.format(CommonUtil.getString(R.string.Receive_like), displayname);
        }
        return pushMsg;
    }

    /**
     * Rejects an empty push, then accepts only known combinations: a target_call call needs a
     * non-empty uid that differs from the stored own uid and a type of friend, history or direct,
     * while a cancel is always accepted.
     */
    public boolean validate() {
        if (push == null || push.length() == 0)
            return false;
        if (push.equals(PUSH_TARGET_CALL)) {
            if (request.equals("call")) {
                // For example, a call whose uid equals CacheManager's own uid falls through to the
                // final false, so a call from the device's own account is rejected.
                if (uid != null && uid.length() != 0 && !uid.equals(CacheManager.GetSharedPreference().getUid())) {
                    if (type.equals("friend") || type.equals("history") || type.equals("direct"))
                        return true;
                }
            } else  if (request.equals("cancel")) {
                return true;
            }
        } else if (push.equals(PUSH_FRIEND)) {
            return type.equals("request");
        } else if (push.equals(PUSH_INVENTORY)) {
            return type.equals("gift_star");
        } else if (push.equals(PUSH_ANNOUNCEMENT) || push.equals(PUSH_WARNING) || push.equals(PUSH_LIKE)) {
            return true;
        }

        return false;
    }
}
