package com.syvolin.base.bean;

import android.app.Activity;
import android.content.Context;

/**
 * Tracks the screens a user sees; BaseActivity reports each pause.
 */
public interface IPageTracker {
    IPageTracker with(Context context);

    void onPagePaused(Activity activity);
}
