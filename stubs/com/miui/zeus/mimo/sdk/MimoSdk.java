// Stands for Xiaomi's Mimo ad SDK (com.miui.zeus.mimo.sdk, not served): an ad service, a plain
// stand-in with only the members the app calls. Started once with the application; the stand-in
// has nothing to set up.
package com.miui.zeus.mimo.sdk;

import android.app.Application;

public class MimoSdk {
    public static void init(Application application) {
    }
}
