// Stand-in for the Flutter engine's MethodChannel. No Dart engine runs: the handler set here is
// handed to the messenger, where a Flutter page's call on the channel reaches it.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
        messenger.setMessageHandler(name, handler);
    }

    /** Answers one method call, once. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    /** Handles calls that the Flutter side makes on the channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
