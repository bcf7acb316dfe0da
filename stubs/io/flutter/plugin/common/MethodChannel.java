// Stand-in for the Flutter engine's MethodChannel. No Dart engine runs, so the channel has no
// Flutter side: the handler set here is kept but no call ever arrives for it.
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
