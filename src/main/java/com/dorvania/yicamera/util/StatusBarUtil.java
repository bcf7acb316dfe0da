package com.dorvania.yicamera.util;

import android.app.Activity;
import android.view.View;

/**
 * The status bar's icons: mode 1 draws them dark (for a light screen), any other mode light.
 */
public class StatusBarUtil {

    public static void setStatusBarMode(Activity activity, int mode) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (mode == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
