/*
 * Sets the brightness of one Activity's window, leaving the system setting untouched. Devices
 * whose manufacturer or brand contains OPPO or VIVO are left alone. With the time check, the
 * window is made fully bright between hour 8 and hour 19, and otherwise gets the system brightness
 * plus 76, capped at 255; without it, the window goes back to following the system brightness.
 * getSystemProperty reads one Android system property by running the getprop command.
 */
package com.dorvania.yicamera.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.syvolin.log.AntsLog;
import com.syvolin.base.util.DateUtil2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ScreenBrightnessUtil {

    public static final String VIVO_VERSION_PROP = "ro.vivo.os.version";
    public static final String OPPO_VERSION_PROP = "ro.build.version.opporom";

    public static final String BRAND_OPPO = "OPPO";
    public static final String BRAND_VIVO = "VIVO";

    // 通过 getprop 命令读取系统属性
    private static String getSystemProperty(String property) {
        BufferedReader input = null;
        try {
            // Only the first line of getprop's output is returned; readLine gives null when the
            // command prints nothing, and an IOException also yields null.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line;
            line = input.readLine();
            input.close();
            AntsLog.e("ScreenBrightnessUtil", "-------------------------------" + line);
            return line;
        } catch (IOException ex) {
            AntsLog.e("ScreenBrightnessUtil", "Unable to read prop " + property, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setBrightness(Activity activity) {

        // Always applies the time-of-day rule.
        adjustBrightness(activity, true);
    }

    public static void adjustBrightness(Activity activity, boolean needTimeCheck) {
        try {
            // OPPO、VIVO 机型不调整亮度
            if (isOppo() || isVivo()) {
                return;
            }
            // -1 is the LayoutParams value meaning no override, so the window follows the system
            // brightness; it stays in effect when needTimeCheck is false.
            float brightness = -1.0F;
            if (needTimeCheck) {
                // Throws SettingNotFoundException if the setting is absent; the outer catch then
                // leaves the window unchanged.
                int systemBrightness = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                int hour = DateUtil2.getHourOfDay(System.currentTimeMillis());
                int value;
                if (hour >= 8 && hour < 20)
                    value = 255;
                else
                    value = systemBrightness + 76;

                value = Math.min(value, 255);
                // A non-positive value leaves brightness at -1, so the system brightness applies
                // instead.
                if (value > 0) {
                    brightness = value / 255.0F;
                }
            }
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness;

            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isOppo() {
        // The match is on a substring of either field, so any manufacturer or brand string
        // containing "OPPO" counts.
        return Build.MANUFACTURER.toUpperCase().contains(BRAND_OPPO) || Build.BRAND.toUpperCase().contains(BRAND_OPPO);
    }

    private static boolean isVivo() {
        return Build.MANUFACTURER.toUpperCase().contains(BRAND_VIVO) || Build.BRAND.toUpperCase().contains(BRAND_VIVO);
    }

}
