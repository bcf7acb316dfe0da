// Stand-in for the Flutter engine's FlutterActivityLaunchConfigs: the background modes a page
// container is started with.
package io.flutter.embedding.android;

public final class FlutterActivityLaunchConfigs {
    private FlutterActivityLaunchConfigs() {
    }

    public enum BackgroundMode {
        opaque,
        transparent
    }
}
