/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which can't be had: an app-update service, so
 * a plain stand-in that lets the app's code run. There is no update service here, so a check
 * always answers that there is no update, and nothing is downloaded.
 */
package com.umeng.update;

import android.content.Context;

import java.io.File;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateUIStyle(int style) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for an update: the listener is told there is none. */
    public static void update(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(UpdateStatus.No, null);
        }
    }

    /** A check the user asked for: answered as update() answers. */
    public static void forceUpdate(Context context) {
        update(context);
    }

    /** Never reached here: no update is ever offered. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    /** No package is ever downloaded here. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        return null;
    }

    public static void startDownload(Context context, UpdateResponse response) {
    }

    public static void startInstall(Context context, File file) {
    }
}
