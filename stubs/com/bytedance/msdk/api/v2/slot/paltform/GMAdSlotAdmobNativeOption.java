/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. AdMob native options of an ad request.
 */
package com.bytedance.msdk.api.v2.slot.paltform;

public class GMAdSlotAdmobNativeOption {
}
