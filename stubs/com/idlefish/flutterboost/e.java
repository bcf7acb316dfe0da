// Stand-in for FlutterBoost's delegate under its short name "e": the app's router for pushes from
// the Flutter side (a), pushes of Flutter pages (b) and pops (c). With no Flutter side nothing
// calls it.
package com.idlefish.flutterboost;

public interface e {
    void a(g route);

    void b(g route);

    boolean c(g route);
}
