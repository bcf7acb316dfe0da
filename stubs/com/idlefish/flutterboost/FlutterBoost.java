// Stand-in for FlutterBoost, the Flutter page router. No Dart engine runs: opening a Flutter page
// hands it to the app's delegate set up at the start, which starts the page's container (with no
// content); a Flutter page's push of a native route (pushFromFlutter, what the Dart side does)
// reaches the same delegate. The engine hands out a messenger with no Flutter side.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlutterBoost {
    private static final String TAG = "FlutterBoost";
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private final FlutterEngine engine = new FlutterEngine();
    private final List<Activity> activities = new ArrayList<>();
    private e delegate;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /** Sets up the router with the app's delegate, following the app's activities. */
    public void setup(Application application, e delegate) {
        this.delegate = delegate;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /** Opens the named Flutter page. */
    public void a(String pageName, Map<String, Object> arguments) {
        a(new g.a_2().a(pageName).a(arguments).a());
    }

    /** Opens the page of the route: the delegate starts its container. */
    public void a(g route) {
        if (delegate == null) {
            Log.i(TAG, "not set up, page not opened: " + route.a());
            return;
        }
        delegate.b(route);
    }

    /** Opens the page of the route. */
    public void open(FlutterBoostRouteOptions route) {
        a(route.pageName(), route.arguments());
    }

    /** A Flutter page pushes a native route: the delegate dispatches it. */
    public void pushFromFlutter(g route) {
        delegate.a(route);
    }

    /** The engine that Flutter pages run in. */
    public FlutterEngine d() {
        return engine;
    }

    /** The activity on top, or null before the first. */
    public Activity e() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
