// Stand-in for FlutterBoost, the Flutter page router. No Dart engine runs: opening a Flutter page
// opens nothing (the page is only logged), and the engine hands out a messenger with no Flutter
// side.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Map;

public class FlutterBoost {
    private static final String TAG = "FlutterBoost";
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private final FlutterEngine engine = new FlutterEngine();

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /** Opens the named Flutter page: there is no Flutter side, so nothing is shown. */
    public void a(String pageName, Map<String, Object> arguments) {
        Log.i(TAG, "no Flutter engine, page not opened: " + pageName);
    }

    /** Opens the page of the route. */
    public void a(g route) {
        a(route.a(), route.b());
    }

    /** Opens the page of the route. */
    public void open(FlutterBoostRouteOptions route) {
        a(route.pageName(), route.arguments());
    }

    /** The engine that Flutter pages run in. */
    public FlutterEngine d() {
        return engine;
    }

    /** The activity on top; none is tracked without the engine's page stack. */
    public Activity e() {
        return null;
    }
}
