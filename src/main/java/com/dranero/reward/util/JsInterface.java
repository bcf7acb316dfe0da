package com.dranero.reward.util;

import android.app.Activity;

import com.dranero.reward.listener.OnLoginListener;
import com.dranero.reward.listener.RefreshUserIdListener;

/**
 * The object the SDK's web pages reach as "JsInterface"; it holds the page's activity and the
 * listeners for sign-in and a changed user id.
 */
public class JsInterface {
    private final Activity activity;
    private OnLoginListener onLoginListener;
    private RefreshUserIdListener refreshUserIdListener;

    public JsInterface(Activity activity) {
        this.activity = activity;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
    }

    public void setRefreshUserIdListener(RefreshUserIdListener listener) {
        this.refreshUserIdListener = listener;
    }
}
