/*
 * Shares a link to Facebook and logs the user in first when no access token exists. The
 * constructor creates the CallbackManager kept on MainActivity._instance and registers the login
 * and share callbacks. share saves its arguments in fields, then either shares at once or starts a
 * login whose success callback shares the saved values.
 */
package com.zalleria.alozh.util;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zalleria.alozh.MainActivity;

import java.util.Arrays;

public class FacebookController {

    /**
     * Receives results from both the share dialog and ShareApi. The tag shareFacebook is not among
     * CustomLog's allowed tags, so these messages are never written.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            handleShareResult(result);
        }

        @Override
        public void onCancel() {
            CustomLog.d("shareFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            CustomLog.d("shareFacebook", String.format("Error: %s", error.toString()));
            error.getMessage();
        }
        public void handleShareResult(Sharer.Result result) {
            CustomLog.d("shareFacebook", "Success!");
            if (result.getPostId() != null) {
            }
        }
    };
    /**
     * Can we present the share dialog for regular links?
     */
    private boolean canShowLinkContent = ShareDialog.canShow(ShareLinkContent.class);
    /**
     * Can we present the share dialog for photos?
     */
    private boolean canShowPhotoContent = ShareDialog.canShow(SharePhotoContent.class);

    /**
     * Assigned only in the constructor and only when canShowLinkContent is true; shareLink uses it
     * under the same condition.
     */
    ShareDialog shareDialog;

    // Pending share data, used once login completes
    private String shareDescription;
    private String shareImageUrl;
    private String shareUrl;
    /**
     * MainActivity._instance must already exist. When link content cannot be shown, nothing is
     * registered, so this object never resumes a share that needs a login.
     */
    public FacebookController(){
        if(canShowLinkContent) {
            MainActivity._instance.callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(MainActivity._instance.callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            handleLoginResult(loginResult);
                        }

                        public void handleLoginResult(LoginResult result) {

                            // In a normal login scenario, we can simply set the currentAccessToken
                            // to the accessToken that was retrieved by the LoginManager.
                            AccessToken.setCurrentAccessToken(result.getAccessToken());

                            // The token is set before this check, so a null token clears the
                            // current one and the pending share is skipped.
                            if (result.getAccessToken() == null) {
                                return;
                            }
                            // Uses the values saved by share, which is why share stores them
                            // before starting login.
                            shareLink(shareDescription, shareUrl, shareImageUrl);
                        }

                        @Override
                        public void onCancel() {
                            // With no current token left, the next share call starts a login
                            // again.
                            AccessToken.setCurrentAccessToken(null);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (error instanceof FacebookAuthorizationException) {
                                // We tried to request a declined permission.
                            }

                            AccessToken.setCurrentAccessToken(null);
                        }
                    });
            shareDialog = new ShareDialog(MainActivity._instance);
            shareDialog.registerCallback(MainActivity._instance.callbackManager, shareCallback);
        }
    }

    /**
     * shareGUID is used as the link URL.
     */
    public void share(String textData, String shareGUID, String imgUrl){
        this.shareDescription = textData;
        this.shareImageUrl = imgUrl;
        this.shareUrl = shareGUID;
        if (AccessToken.getCurrentAccessToken() != null) {
            // We have an active access token, so we can share the link right away
            shareLink(textData, shareGUID, imgUrl);
        } else {
            // We then ask Facebook for a user to login, giving our read permissions
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            // publish_actions is not requested, so the ShareApi path in shareLink applies only to
            // a token that already carries it.
            loginManager.logInWithReadPermissions(MainActivity._instance, Arrays.asList("public_profile", "email", "user_birthday"));
        }
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    private void shareLink(String textData, String shareUrl, String shareImgUrl) {

        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentTitle("Alo")
                .setContentDescription(textData)
                .setContentUrl(Uri.parse(shareUrl))
                .setImageUrl(Uri.parse(shareImgUrl))
                .build();
        // When neither the dialog nor publish permission is available, nothing is shared and no
        // callback fires.
        if (canShowLinkContent) {
            shareDialog.show(shareContent);
        } else if (hasPublishPermission()) {
            ShareApi.share(shareContent, shareCallback);
        }

    }

}
