/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. What the app allows the SDK to collect; the stand-in collects nothing.
 */
package com.bytedance.msdk.api.v2;

public class GMPrivacyConfig {
}
