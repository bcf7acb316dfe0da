/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. The reward an ad grants.
 */
package com.bytedance.msdk.api.reward;

public interface RewardItem {
}
