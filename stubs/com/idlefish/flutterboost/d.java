// Stand-in for FlutterBoost under its short name "d", which some callers use: a() is
// FlutterBoost.instance().
package com.idlefish.flutterboost;

public final class d {
    private d() {
    }

    public static FlutterBoost a() {
        return FlutterBoost.instance();
    }
}
