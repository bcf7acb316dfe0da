/*
 * Stand-in for Google's ad consent SDK (com.google.ads.consent), which can't be had: an ad service,
 * so a plain stand-in that lets the app's code run, under the names the app's code calls.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
