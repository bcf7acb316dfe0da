// Stand-in for the Flutter engine's BinaryMessenger: the link a channel talks over. No Dart engine
// runs here, so nothing is ever sent on it from the Flutter side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
