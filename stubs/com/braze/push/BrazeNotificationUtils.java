// Stands for the Braze SDK's push notification helpers (not served, a plain stand-in): an opened
// notification goes to the app's launch screen.
package com.braze.push;

import android.content.Context;
import android.content.Intent;

public class BrazeNotificationUtils {

    public static void routeUserWithNotificationOpenedIntent(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
