/*
 * Stand-in for Google's AdMob mediation adapter (com.google.ads.mediation.admob): an ad SDK, named
 * by the app only as the key of its network extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
