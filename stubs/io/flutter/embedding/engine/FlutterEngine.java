// Stand-in for the Flutter engine (FlutterEngine). No Dart code runs: the engine hands out the
// messenger that channels are built on, and a Flutter page's method call (callFromFlutter, what
// the Dart side of a page does) reaches the handler that the app set on that channel.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngine {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final BinaryMessenger messenger = (channel, handler) -> {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    };

    /** The messenger of the engine's Dart side. */
    public BinaryMessenger b() {
        return messenger;
    }

    /**
     * A method call from a Flutter page on the channel, answered through result by the app's
     * handler; false when the app handles no such channel.
     */
    public boolean callFromFlutter(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }
}
