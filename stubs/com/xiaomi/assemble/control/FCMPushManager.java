// Stands for Xiaomi's FCM push bridge (push SDK, not served; a plain stand-in): nothing is
// registered with a push service in this build, so unregistering has nothing to undo.
package com.xiaomi.assemble.control;

import android.content.Context;

public final class FCMPushManager {

    private FCMPushManager() {
    }

    public static FCMPushManager newInstance(Context context) {
        return new FCMPushManager();
    }

    public void unregister() {
    }
}
