// Stand-in for the Facebook SDK's ShareApi: the post is reported shared.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public final class ShareApi {
    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        if (content.getContentUrl() == null) {
            callback.onError(new FacebookException("No content URL to share"));
        } else {
            // This stub succeeds at once with a random post id and sends nothing, unlike the SDK,
            // which posts the link through the Graph API.
            callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        }
    }
}
