// Stands for the Baidu ad SDK (com.baidu.mobads.sdk.api, not served): an ad service, a plain
// stand-in with only the members the app calls. A splash ad; the stand-in has none, so a load reports
// "no fill" through onAdFailed on the main thread.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd {
    private SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        this.listener = listener;
    }

    public void load() {
        final SplashInteractionListener target = listener;
        if (target != null) {
            NoFill.post(() -> target.onAdFailed(NoFill.MESSAGE));
        }
    }

    public String getECPMLevel() {
        return "";
    }

    public void biddingSuccess(String price) {
    }

    public void biddingFail(String reason) {
    }

    /** Nothing was loaded, so nothing is shown. */
    public void show(ViewGroup container) {
    }

    public void destroy() {
        listener = null;
    }

    public interface SplashAdDownloadDialogListener {
        void adDownloadWindowShow();

        void adDownloadWindowClose();

        void onADPermissionShow();

        void onADPermissionClose();

        void onADPrivacyLpShow();

        void onADPrivacyLpClose();
    }
}
