/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. Told when the SDK's config has loaded (d).
 */
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void d();
}
