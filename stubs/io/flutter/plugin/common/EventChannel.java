// Stand-in for the Flutter engine's EventChannel. No Dart engine runs, so nothing ever listens:
// the stream handler set here is kept but never asked for a sink.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private StreamHandler handler;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        this.handler = handler;
    }

    /** Takes the events sent to a listener. */
    public interface EventSink {
        void success(Object event);
    }

    /** Told when the Flutter side starts and stops listening. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }
}
