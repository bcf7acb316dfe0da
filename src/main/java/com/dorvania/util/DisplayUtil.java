package com.dorvania.util;

import android.app.Activity;
import android.view.View;

/**
 * The older players' screen helper: in landscape the picture takes the whole screen, so the
 * layout under a transparent status bar (ScreenUtil.makeStatusBarTransparent) is left.
 */
public class DisplayUtil {
    public static void removeStatusBarPadding(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
