/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. Told of the user's "not interested" choice.
 */
package com.bytedance.msdk.api.v2;

public interface GMDislikeCallback {
    void a();

    void a(int position, String value);

    void b();

    void c();
}
