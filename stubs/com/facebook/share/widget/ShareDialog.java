// Stand-in for the Facebook SDK's ShareDialog: link posts are shared and reported as such.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

/**
 * Shows no screen: the stand-in shares a link post with a content URL at once and answers the
 * activity's onActivityResult like the share screen would; forwarded to the CallbackManager, the
 * registered callback gets the new post's id. Only link posts can be shown.
 */
public class ShareDialog {
    static final int REQUEST_CODE = 0xFB02;
    private static final String EXTRA_POST_ID = "post_id";

    public enum Mode {
        NATIVE
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public boolean canShow(Object content, Mode mode) {
        return content instanceof ShareLinkContent;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (!data.hasExtra(EXTRA_POST_ID)) {
                    callback.onError(new FacebookException("No content URL to share"));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        final Intent data = new Intent();
        if (content.getContentUrl() != null) {
            data.putExtra(EXTRA_POST_ID, UUID.randomUUID().toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data, null);
            }
        });
    }
}
