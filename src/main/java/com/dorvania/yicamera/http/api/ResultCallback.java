/*
 * Base callback for HttpApi calls; subclasses implement both onResult forms and may override
 * token-expiry handling.
 */
package com.dorvania.yicamera.http.api;

import android.os.Bundle;

import com.syvolin.base.RxBus;
import com.syvolin.base.event.LogoutEvent;
import com.syvolin.log.AntsLog;

public abstract class ResultCallback<T> {

    public abstract void onResult(int code, Bundle bundle);

    public abstract void onResult(int code, T data);

    /**
     * Default posts LogoutEvent(1) on RxBus to trigger logout.
     */
    public void onTokenExpired() {
        AntsLog.D("CheckTokenPassword [MI] server token is expire.");
        RxBus.getInstance().post(new LogoutEvent(1));
    }
}
