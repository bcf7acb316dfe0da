package com.syvolin.base.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.syvolin.base.R
import com.syvolin.base.common.AppLog
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.Properties
import kotlin.math.roundToInt

/**
 * ScreenUtil holds no instance state. Everything lives in the companion, where prop and
 * navBarHeight are shared mutable fields seen by every caller.
 */
class ScreenUtil {
    companion object {
        /** Kotlin callers reach the same functions through helper. */
        val helper: Companion
            get() = this

        private const val KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"
        private const val KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code"
        private const val KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage"
        /**
         * Cache of build.prop entries filled by the properties getter on pre-O devices. Once
         * non-null it is never reloaded, so the first load serves every later lookup.
         */
        var prop: Properties? = null
        /**
         * Calls the hidden SystemProperties.get(key, default) through reflection. Any failure,
         * such as a missing class, a missing method or a wrong return type, is swallowed and
         * defaultValue is returned. Callers therefore see "" both for an absent key and for a
         * failed lookup.
         */
        private fun getSystemProperty(key: String, defaultValue: String): String {
            try {
                val clz = Class.forName("android.os.SystemProperties")
                val getMethod = clz.getMethod("get", String::class.java, String::class.java)
                return getMethod.invoke(clz, key, defaultValue) as String
            } catch (e: Exception) {
            }
            return defaultValue
        }

        /**
         * The load runs only while prop is null. Because prop is assigned before load() is called,
         * a failed read leaves an empty or partly filled Properties cached, and later calls do not
         * retry.
         */
        private val properties: Properties?
            @SuppressLint("PrivateApi")
            get() {
                try {
                    if (prop == null) {
                        prop = Properties()
                        // use closes the stream even when load throws.
                        FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { prop?.load(it) }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                return prop
            }

        fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

        @JvmStatic
        fun adapterPaintTextSize(context: Context, paintTextSize: Float): Float {
            // Scales by density without rounding, e.g. 14f at density 2.75 gives 38.5f, unlike
            // dip2px, which returns an Int.
            return paintTextSize * context.resources.displayMetrics.density
        }

        /**
         * Written only by calculateNavBarHeight and stays 0 until that has run.
         */
        var navBarHeight = 0

        @JvmStatic
        fun dip2px(dp: Float, context: Context): Int {
            val density = getDensity(context)
            // roundToInt rounds to nearest with ties upward, e.g. 20dp at density 2.625 is 52.5,
            // which becomes 53px.
            return (dp * density).roundToInt()
        }

        @JvmStatic
        fun px2dip(px: Float, context: Context): Float {
            val density = getDensity(context)
            // Returns the unrounded quotient, so 53px at density 2.625 gives about 20.19 rather
            // than 20.
            return px / density
        }

        @SuppressLint("ObsoleteSdkInt")
        @JvmStatic
        fun setStatusBarColor(activity: Activity) {
            // statusBarColor only exists from API 21, so older devices are left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.window.statusBarColor = activity.resources.getColor(android.R.color.black)
            }
        }

        @JvmStatic
        fun getScreenWidth(context: Context): Int {
            val dm = context.resources.displayMetrics
            return if (dm.widthPixels < dm.heightPixels) {
                dm.widthPixels
            } else {
                dm.heightPixels
            }
        }

        @JvmStatic
        fun getScreenHeight(context: Context): Int {
            val dm = context.resources.displayMetrics
            return if (dm.widthPixels > dm.heightPixels) {
                dm.widthPixels
            } else {
                dm.heightPixels
            }
        }

        @JvmStatic
        fun makeStatusBarTransparent(activity: Activity, darkFont: Boolean) {
            makeStatusBarTransparent(activity, null, darkFont)
        }

        @JvmStatic
        fun makeStatusBarTransparent(fragment: Fragment, darkFont: Boolean) {
            // Both !! throw unless the fragment is attached and its view exists. If barTitle is
            // not in the fragment's view, v is null and the private overload falls back to
            // searching the activity.
            val v = fragment.view!!.findViewById<View>(R.id.barTitle)
            val activity = fragment.activity!!
            makeStatusBarTransparent(activity, v, darkFont)
        }

        private fun makeStatusBarTransparent(activity: Activity, titleView: View?, darkFont: Boolean) {
            // The gate uses the same four checks as the branches below, so when it passes exactly
            // one branch runs, and the padding step runs too.
            if (!isMakeTransparent()) {
                return
            }
            if (isMIUIV6()) {
                setMiuiStatusBarDarkMode(activity, darkFont)
            } else if (isFLYME4()) {
                setMeizuStatusBarDarkIcon(activity, darkFont)
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val window = activity.window
                // The translucent flag is cleared so that the transparent statusBarColor set below
                // is what the bar shows.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                if (darkFont) {
                    // Each assignment replaces all earlier systemUiVisibility bits.
                    // LAYOUT_FULLSCREEN lets content draw under the bar, and LIGHT_STATUS_BAR
                    // requests dark icons.
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else if (isLowSysVerMIUI9()) {
                setMiuiStatusBarDarkMode(activity, darkFont)
            }
            // 状态栏透明，且为沉浸式状态栏时会导致内部内容跑上去盖住状态栏，需自己添加padding以下压
            try {
                // The top padding is replaced rather than added, with a fixed 20dp, so repeated
                // calls do not accumulate. Other padding sides are kept as they were.
                val view = titleView ?: activity.findViewById<View>(R.id.barTitle)
                if (null != view) view.setPadding(view.paddingLeft,
                    dip2px(20f, activity),
                    view.paddingRight,
                    view.paddingBottom)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 设置miui状态栏文字颜色
         *
         * @param isDrakMode 是否为深色模式
         * @return true 设置成功,false 设置失败
         */
        private fun setMiuiStatusBarDarkMode(activity: Activity, isDrakMode: Boolean): Boolean {
            // The method is looked up on the window's runtime class. If that class lacks
            // setExtraFlags, NoSuchMethodException goes to the catch and the result is false.
            val clazz = activity.window.javaClass
            try {
                val layoutParams =
                    Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField(
                    "EXTRA_FLAG_STATUS_BAR_TRANSPARENT")
                // The values are kept under the names given here: the
                // EXTRA_FLAG_STATUS_BAR_TRANSPARENT value is stored in darkModeFlag and the
                // DARK_MODE value in extraFlag. Both fields are static, so the receiver passed to
                // getInt is not used.
                val darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = layoutParams.getField(
                    "EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val extraFlag = extraFlagField.getInt(layoutParams)
                val method = clazz.getMethod(
                    "setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                // In the dark case both bits appear in value and mask, so both end up set.
                if (isDrakMode) {
                    // setExtraFlags(value, mask): passing the transparent flag as value with both
                    // flags in the mask sets it while clearing the dark-mode bit in the light case.
                    method.invoke(activity.window,
                        darkModeFlag or extraFlag,
                        darkModeFlag or extraFlag)
                } else {
                    method.invoke(activity.window, darkModeFlag, darkModeFlag or extraFlag)
                }
                // makeStatusBarTransparent ignores this return value.
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * 设置魅族状态栏文字颜色
         *
         * @param isDarkMode 是否为深色模式
         * @return true 设置成功，false 设置失败
         */
        private fun setMeizuStatusBarDarkIcon(activity: Activity?, isDarkMode: Boolean): Boolean {
            var result = false
            val window = activity!!.window
            // The window is set up before the reflection step. If the flag lookup later fails, the
            // bar is still transparent (API 21+) or translucent (below), and only the icon colour
            // is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            try {
                val params = activity.window.attributes
                // getDeclaredField succeeds only where the platform's LayoutParams declares these
                // fields. Otherwise it throws, and result stays false with no log.
                val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags =
                    WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The flag is a static field, so a null receiver is passed.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(params)
                // Only the one bit changes and the others are kept. With bit 0b0001, value 0b0100
                // becomes 0b0101 for dark, and 0b0101 becomes 0b0100 for light.
                value = if (isDarkMode) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(params, value)
                // Assigning attributes back is what makes the window apply the changed flags.
                activity.window.attributes = params
                result = true
            } catch (e: java.lang.Exception) {
            }
            return result
        }

        /**
         * Mirrors the branch conditions of the private makeStatusBarTransparent, so false means no
         * branch would run and no padding is applied.
         */
        fun isMakeTransparent(): Boolean {
            return isMIUIV6() || isFLYME4()
                    || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 || isLowSysVerMIUI9()
        }

        private fun isMIUIV6(): Boolean {
            var result = false
            val miuiVersionName = getMIUIVersionName()
            // Only an exact "V6", "V7" or "V8" matches. "V9" or "V10" do not.
            if (!TextUtils.isEmpty(miuiVersionName) && ("V6" == miuiVersionName || "V7" == miuiVersionName || "V8" == miuiVersionName)) {
                result = true
            }
            return result
        }

        private fun isLowSysVerMIUI9(): Boolean {
            var result = false
            val miuiVersionName = getMIUIVersionName()
            // V9 counts only on API 22 or lower, because on newer API levels the general API 23+
            // branch is taken first.
            if (!TextUtils.isEmpty(miuiVersionName) && "V9" == miuiVersionName && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                result = true
            }
            return result
        }

        private fun isFLYME4(): Boolean {
            var result = false
            val f4 = "flyme 4.0"
            // An empty result, whether from a missing key or a failed lookup, makes the check
            // false.
            val property = getSystemProperty("ro.build.display.id", "")
            if (!TextUtils.isEmpty(property)) {
                if (property.lowercase(Locale.getDefault()).contains("flyme")) {
                    // compareTo compares character by character, ignoring case, not by number.
                    // "Flyme 5.0" is greater than "flyme 4.0" and passes, while "Flyme 4.0"
                    // compares equal and does not.
                    if (property.compareTo(f4, ignoreCase = true) > 0) {
                        result = true
                    }
                }
            }
            return result
        }

        fun getMIUIVersionName(): String {
            var result = ""
            // API 26+ reads through SystemProperties, while older versions read the cached
            // build.prop. A missing key yields "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                result = getSystemProperty(KEY_MIUI_VERSION_NAME, "")
            } else {
                val properties = properties!!
                if (properties != null) {
                    result = properties.getProperty(KEY_MIUI_VERSION_NAME, "")
                }
            }
            return result
        }

        /**
         * Any one of three keys is enough. On O+ its value must be non-empty, while before O the
         * key only has to exist, even with an empty value.
         */
        fun isMIUI(): Boolean {
            var result = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME, ""))) {
                    result = true
                } else if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE, ""))) {
                    result = true
                } else if (!TextUtils.isEmpty(getSystemProperty(
                        KEY_MIUI_INTERNAL_STORAGE,
                        ""))) {
                    result = true
                }
            } else {
                val properties = properties!!
                if (properties != null) {
                    if (properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null) {
                        result = true
                    } else if (properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null) {
                        result = true
                    } else if (properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
                        result = true
                    }
                }
            }
            return result
        }

        @JvmStatic
        fun getHeightDpi(activity: Activity): Int {
            // Returns the full display height in pixels from Display.getRealMetrics, called by
            // reflection, or 0 if that call fails.
            var result = 0
            val windowManager = activity.windowManager
            val defaultDisplay = windowManager.defaultDisplay
            val dm = DisplayMetrics()
            try {
                val c = Class.forName("android.view.Display")
                val method = c.getMethod("getRealMetrics",
                    DisplayMetrics::class.java)
                method.invoke(defaultDisplay, dm)
                result = dm.heightPixels
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        // True on Samsung devices whose model name contains "g97"
        @JvmStatic
        fun shouldMoveDownTitle(): Boolean {
            val model = Build.MODEL
            val brand = Build.BRAND
            // Logs model and brand at error level on every call.
            AppLog.error("model = $model brand = $brand")
            return model.lowercase(Locale.getDefault())
                .contains("g97") && brand.lowercase(Locale.getDefault()).contains("samsung")
        }

        @JvmStatic
        fun calculateNavBarHeight(activity: Activity) {
            // The result is taken from the window's visible frame at the moment of the call. For
            // example, a real height of 2340 with a visible bottom of 2214 gives 126. If
            // getHeightDpi returns 0, the stored value becomes negative.
            val windowRect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(windowRect)
            navBarHeight = getHeightDpi(activity) - windowRect.bottom
        }
    }
}
