/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. One network's ad inside a mediated load.
 */
package com.bytedance.msdk.base;

public class TTBaseAd {
}
