// Stand-in for the Flutter engine (FlutterEngine). No Dart code runs: the engine only hands out
// the messenger that channels are built on, and nothing arrives on it.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger() {
    };

    /** The messenger of the engine's Dart side. */
    public BinaryMessenger b() {
        return messenger;
    }
}
