// Stand-in for the Flutter engine's BinaryMessenger: the link a channel talks over. No Dart engine
// runs here: a channel hands its handler to the messenger by the channel's name, and a call that
// a Flutter page makes on that channel (FlutterEngine.callFromFlutter) reaches that handler.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Takes the handler of the calls that the Flutter side makes on the channel (null: none). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
