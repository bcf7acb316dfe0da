// Stand-in for the Flutter engine's log helper (io.flutter.Log, shrunk to "c"): no engine is
// bundled, so messages go to the Android log.
package io.flutter;

import android.util.Log;

public final class c {
    private c() {
    }

    /** Debug message. */
    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
