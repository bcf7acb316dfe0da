// Stands for the Facebook login SDK's LoginManager (sign-in SDK, a plain stand-in). A sign-in gives
// the answer a test set with setAnswer: an identity (its token and profile), or a cancel, which is
// the default. The answer goes to the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private static AccessToken answerToken;
    private static Profile answerProfile;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The identity the next sign-ins give; a null token makes them cancel. */
    public static synchronized void setAnswer(AccessToken token, Profile profile) {
        answerToken = token;
        answerProfile = profile;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token;
        final Profile profile;
        synchronized (LoginManager.class) {
            token = answerToken;
            profile = answerProfile;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(profile);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
