/*
 * Stand-in for Google's ad consent SDK (com.google.ads.consent): what hears the consent status.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
