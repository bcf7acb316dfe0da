/*
 * Stand-in for Google's ad consent SDK (com.google.ads.consent): keeps the user's consent status for
 * the run (UNKNOWN until set) and reports it when asked; no consent service is asked.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }

    /** Reports the kept status to the listener on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus current = status;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(current);
            }
        });
    }

    /** Whether the user is taken to be where consent is asked; with no location service, yes. */
    public boolean h() {
        return true;
    }
}
