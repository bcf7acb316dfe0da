/*
 * Reacts to the result of a consent-information update for the main activity. A non-personalized
 * status builds an ad request carrying the "npa" extra. An unknown status, unless the stored
 * SHOW_AD_OPT flag is set, builds a consent form for a privacy-policy URL, stores it on the
 * activity and invokes it. When that form closes, an ad-free choice is saved to SHOW_AD_OPT and
 * reported to the cloud manager. Update failures are only logged.
 */
package com.dorvania.yicamera.activity;

import android.os.Bundle;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.net.MalformedURLException;
import java.net.URL;

class MainConsentInfoListener implements ConsentInfoUpdateListener {
    /**
     * The activity owns the form field; the form callbacks read it back through this reference.
     */
    final MainActivity activity;

    MainConsentInfoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // Any other status, such as personalized, falls through both checks and does nothing.
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            // Request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            return;
        }
        if (consentStatus == ConsentStatus.UNKNOWN) {
            // Set once the user chose ad-free in the form, so later unknown results return here
            // without building a form.
            if (PreferenceHelper.getInstance().getBoolean("SHOW_AD_OPT")) {
                AntsLog.D("ignore show ad opt");
                return;
            }
            // Stays null if the URL constructor throws, and the builder then receives null.
            URL url = null;
            try {
                url = new URL("https://api.vendor.example/apilegal/en_privacy_policy");

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            AntsLog.E("form loaction " + ConsentInformation.getInstance(this.activity.getBaseContext()).h());
            // The form is stored on the activity before the call at the end of this method, so the
            // callbacks below can reach it through the same field.
            this.activity.form = new ConsentForm.Builder(this.activity, url).withListener(new ConsentFormListener() {
                @Override
                public void a() {
                    // Guards against the field being null when this callback runs.
                    if (MainConsentInfoListener.this.activity.form != null) {
                        MainConsentInfoListener.this.activity.form.b();
                    }
                }

                @Override
                public void b() {
                }

                @Override
                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }
                    if (userPrefersAdFree.booleanValue()) {
                        // Persisting the flag makes the SHOW_AD_OPT check above return early on
                        // later unknown results.
                        PreferenceHelper.getInstance().putBoolean("SHOW_AD_OPT", true);
                        CloudManager.getInstance().onUserPrefersAdFree();
                    }
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    AntsLog.E("form load error " + errorDescription);
                }
            }).a().b().c().d();
            this.activity.form.a();
        }
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        AntsLog.E("faile form loaction " + errorDescription);
    }
}
