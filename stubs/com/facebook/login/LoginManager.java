// Stand-in for the Facebook SDK's LoginManager: logs a stand-in account in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

/**
 * A log-in opens no screen: the stand-in account accepts the asked permissions at once, and the
 * result comes back to the activity's onActivityResult like the log-in screen's would. When the
 * activity forwards it to its CallbackManager, the registered callback gets a LoginResult with an
 * access token of the stand-in account, which is then the current token. The phone holds one
 * Facebook account, so every log-in on it gets the same token.
 */
public class LoginManager {
    static final int REQUEST_CODE = 0xFB01;
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        new HashSet<String>(data.getStringArrayListExtra(EXTRA_PERMISSIONS)));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        String phone = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, UUID.nameUUIDFromBytes(("facebook " + phone).getBytes(StandardCharsets.UTF_8)).toString())
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data, null);
            }
        });
    }
}
