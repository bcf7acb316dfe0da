package com.dorvania.yicamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.syvolin.base.BaseApplication;

/**
 * Screen sizes and dp/sp to pixel conversions of the app. The static sizes are read once from the
 * display metrics of the application (the portrait width and height).
 */
public class DensityUtil {

    /** Width of the design draft in dp that {@link #setCustomDensity} fits to the screen. */
    private static final float DESIGN_WIDTH_DP = 360f;

    public static final int SCREEN_WIDTH;
    public static int screenWidth;
    public static int screenHeight;
    /** Logical density, pixels per dp. */
    public static float density;
    /** Pixel density in dots per inch. */
    public static int screenDensity;
    /** Bottom margin of popups shown over the whole screen: the height of the navigation bar. */
    public static int bottomMargin;

    private static boolean translucentStatus;
    private static float appDensity;
    private static float appScaledDensity;

    static {
        DisplayMetrics dm = metrics();
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        SCREEN_WIDTH = screenWidth;
        density = dm.density;
        screenDensity = dm.densityDpi;
        bottomMargin = dimenByName("navigation_bar_height");
    }

    private static DisplayMetrics metrics() {
        try {
            return BaseApplication.getInstance().getResources().getDisplayMetrics();
        } catch (Throwable e) {
            return Resources.getSystem().getDisplayMetrics();
        }
    }

    private static int dimenByName(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static float px2dip(float px) {
        return px / metrics().density;
    }

    public static int spToPx(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int sp2px(float sp) {
        return spToPx(sp);
    }

    public static int toSp(float sp) {
        return spToPx(sp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return dimenByName("status_bar_height");
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int statusBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /** A screen taller than 16:9 in portrait (18:9 and longer). */
    public static boolean isLargeScreen() {
        return screenHeight * 9 > screenWidth * 16;
    }

    /** Whether {@link #initStatusBar(Activity)} has made the status bar translucent. */
    public static boolean isTranslucentStatus() {
        return translucentStatus;
    }

    /** Lets the activity's content reach under a translucent status bar. */
    public static void initStatusBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        translucentStatus = true;
    }

    /**
     * For a fragment whose content reaches under the translucent status bar: with padTop, its view
     * is moved down by the height of the status bar.
     */
    public static void initStatusBar(Fragment fragment, boolean padTop) {
        View view = fragment.getView();
        if (view == null || !padTop || !translucentStatus) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(fragment.getContext()),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setLayoutFullscreen(Activity activity, boolean fullscreen) {
        Window window = activity.getWindow();
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Sets the activity's density so that the design width of 360 dp fills the screen width
     * (byWidth) or its height; the text scale of the user is kept.
     */
    public static void setCustomDensity(Activity activity, boolean byWidth) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        if (appDensity == 0) {
            appDensity = appMetrics.density;
            appScaledDensity = appMetrics.scaledDensity;
        }
        int size = byWidth ? Math.min(appMetrics.widthPixels, appMetrics.heightPixels)
                : Math.max(appMetrics.widthPixels, appMetrics.heightPixels);
        float targetDensity = size / DESIGN_WIDTH_DP;
        float targetScaledDensity = targetDensity * (appScaledDensity / appDensity);
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        activityMetrics.density = targetDensity;
        activityMetrics.scaledDensity = targetScaledDensity;
        activityMetrics.densityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Measures a text where a full-width (non-ASCII) character counts 2 and any other 1, and finds
     * how many characters fit into maxLength.
     *
     * @return first: the measured length of the whole text; second: the number of characters that
     * fit into maxLength.
     */
    public static Pair<Integer, Integer> getTruncateInfo(String text, int maxLength) {
        int length = 0;
        int cutIndex = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                length += text.charAt(i) < 0x80 ? 1 : 2;
                if (length <= maxLength) {
                    cutIndex = i + 1;
                }
            }
        }
        return new Pair<>(length, cutIndex);
    }
}
