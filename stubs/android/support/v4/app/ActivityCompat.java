// Stands for the old Android support library's ActivityCompat (com.android.support:support-compat,
// which this AndroidX build does not have). ARouter 1.5.2 (arouter-api) was built against the
// support library and starts a route's activity through it; an Android build's Jetifier rewrites
// that reference to AndroidX, and this class does the same: it hands the calls to androidx.core.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class ActivityCompat {

    public static void startActivity(Context context, Intent intent, Bundle options) {
        ContextCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
