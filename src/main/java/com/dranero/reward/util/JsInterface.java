package com.dranero.reward.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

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

    /** For a page shown in a fragment: the fragment's activity. */
    public JsInterface(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
    }

    public void setRefreshUserIdListener(RefreshUserIdListener listener) {
        this.refreshUserIdListener = listener;
    }
}
