/*
 * Stand-in for Google's ad consent SDK (com.google.ads.consent): what hears the consent form; a()
 * when it has loaded, b() when it has opened.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void a() {
    }

    public void b() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
