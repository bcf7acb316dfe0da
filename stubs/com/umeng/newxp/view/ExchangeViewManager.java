// Stand-in for Umeng's app-exchange SDK (com.umeng.newxp, an app-recommendation ad service, not
// served). No recommendation service is had here: a request answers at once with no apps, so the
// list stays empty.
package com.umeng.newxp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
    private final ExchangeDataService service;

    public ExchangeViewManager(Context context, ExchangeDataService service) {
        this.service = service;
    }

    /** Requests the apps for the list in the container. */
    public void addView(ViewGroup container, ListView list) {
        if (service.initializeListener == null) {
            return;
        }
        service.initializeListener.onStartRequestData(0);
        new Handler(Looper.getMainLooper()).post(() -> service.initializeListener.onReceived(0));
    }
}
