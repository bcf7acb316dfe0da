/*
 * Connects Flutter page requests to native activities. Method a hands the page builder to
 * FlutterRouter.dispatchFlutterRoute. Method b builds a FlutterBoostActivity intent and starts it.
 * Method c always returns false.
 */
package com.dorvania.yicamera.flutter;

import android.content.Intent;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.flutter.activity.FlutterBoostBaseActivity;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.idlefish.flutterboost.e;
import com.idlefish.flutterboost.g;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

public class FlutterBoostRouter implements e {
    @Override
    public void a(g pageBuilder) {
        FlutterRouter.dispatchFlutterRoute(pageBuilder);
    }

    @Override
    public void b(g pageBuilder) {
        // The activity class and the background mode at 29 both come from pageBuilder.e(). When it
        // is true the page gets FlutterBoostBaseActivity with an opaque background; otherwise it
        // gets TransparencyPageActivity with a transparent one.
        Class<?> nativeClass = pageBuilder.e()
                ? FlutterBoostBaseActivity.class
                : TransparencyPageActivity.class;
        Intent intent = new FlutterBoostActivity
                .a_2(nativeClass)
                .a(false)
                .b(pageBuilder.d())
                .a(pageBuilder.e()
                        ? FlutterActivityLaunchConfigs.BackgroundMode.opaque
                        : FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .a(pageBuilder.a())
                .a(pageBuilder.b())
                .a(com.idlefish.flutterboost.d.a().e() != null
                        ? com.idlefish.flutterboost.d.a().e()
                        : AntsApplication.getAntsApplication());
        // This repeats the null check used in the builder, so the intent is started from the same
        // context it was built with.
        if (com.idlefish.flutterboost.d.a().e() != null) {
            com.idlefish.flutterboost.d.a().e().startActivity(intent);
        } else {
            // Starting an activity from the Application context rather than an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AntsApplication.getAntsApplication().startActivity(intent);
        }
    }

    @Override
    public boolean c(g pageBuilder) {
        return false;
    }


}
