/*
 * Shows short toasts from any thread with the application's context. The resource-id and showToast
 * forms both end in show(CharSequence), which shows the toast at once on the main thread and
 * otherwise posts it there.
 */
package com.dorvania.yicamera.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syvolin.base.BaseApplication;

/**
 * Short toasts from anywhere in the app, shown on the main thread with the application's context.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            // Toasts must be made on a thread with a looper, so calls from other threads are
            // handed to the main one.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(int resId) {
        show(BaseApplication.getInstance().getString(resId));
    }

    public static void showToast(CharSequence text) {
        show(text);
    }
}
