package com.syvolin.base.di;

import android.content.Context;

/**
 * Page addresses by key, read from a params file in the app's assets.
 */
public interface AppParams {
    void loadParams(Context context, String assetPath);

    String buildUrl(String key);
}
