// Stands for the Braze SDK's in-app message display (not served, a plain stand-in): it keeps the
// activity that would show messages; there are none to show.
package com.braze.ui.inappmessage;

import android.app.Activity;

public class BrazeInAppMessageManager {
    private static BrazeInAppMessageManager instance;

    private Activity activity;

    public static synchronized BrazeInAppMessageManager getInstance() {
        if (instance == null) {
            instance = new BrazeInAppMessageManager();
        }
        return instance;
    }

    public void registerInAppMessageManager(Activity activity) {
        this.activity = activity;
    }

    public void unregisterInAppMessageManager(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
