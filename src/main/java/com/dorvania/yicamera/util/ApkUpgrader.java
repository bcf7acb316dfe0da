/*
 * Downloads an APK over HTTP into the app's external "upgrade" directory while a non-cancelable
 * progress dialog is shown, then hands the saved path to a callback; installApk can then open that
 * path in the system package installer. startDownload stores the context, URL and callback in
 * static fields, adds the dialog and starts a worker thread. The thread writes the file and posts
 * numeric message codes to the static handler, which updates or dismisses the dialog and calls the
 * callback. Because all state is static, a second startDownload replaces the listener and dialog
 * of the first.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.fragment.CameraUpgradeProgressFragment;
import com.dorvania.yicamera.listener.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpgrader {

    /**
     * Set by the worker thread with a trailing slash, so the handler can build the full path as
     * dir + APK_NAME.
     */
    private static String dir;
    private static String url;
    private static Context context;
    /**
     * Percentage written by the worker thread and read by the handler when message 1 arrives.
     */
    private static int progress;
    private static boolean cancelled;
    private static ResultCallback listener;
    private static CameraUpgradeProgressFragment progressFragment;
    private static String APK_NAME = "YiIot.apk";

    /**
     * Message codes: 1 pushes the latest progress to the dialog, 2 reports a finished download, 3
     * reports a failure.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressFragment != null) {
                        progressFragment.setProgress(progress);
                    }
                    break;
                case 2:
                    try {
                        // Success reaches the listener only while both the dialog and the listener
                        // are set; the path passed is, for example, ".../upgrade/YiIot.apk".
                        if (progressFragment != null && listener != null) {
                            progressFragment.dismissAllowingStateLoss();
                            listener.onSuccess(dir + APK_NAME);
                        }
                    } catch (Exception e) {
                        if (progressFragment != null) {
                            progressFragment.dismissAllowingStateLoss();
                        }
                        e.printStackTrace();
                    }
                    break;
                // Failure always dismisses a dialog that exists, then calls onFailure, so the
                // caller is told even if the dialog is gone.
                case 3:
                    if (progressFragment != null) {
                        progressFragment.dismissAllowingStateLoss();
                    }
                    if (listener != null) {
                        listener.onFailure();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static void startDownload(Context context, FragmentManager fm, String url, ResultCallback listener) {

        // Returns silently when there is no context or callback; fm and url are not checked here.
        if (context == null || listener == null) {
            return;
        }
        ApkUpgrader.context = context;
        ApkUpgrader.url = url;
        ApkUpgrader.listener = listener;
        progressFragment = CameraUpgradeProgressFragment.createDialog(100);
        // Committing with state loss allowed avoids an exception if the host has already saved its
        // state.
        fm.beginTransaction().add(progressFragment, "tag").commitAllowingStateLoss();
        progressFragment.setCancelable(false);//按返回键不可取消
        progressFragment.setCanceledOnTouchOutside(false);//点击外部不可取消
        Log.i("TAG", "startDownload");
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File upgradeDir = context.getExternalFilesDir("upgrade");
                        if (!upgradeDir.exists()) {
                            upgradeDir.mkdirs();
                        }
                        // The directory is resolved on every call, so the path reported on success
                        // matches where this run wrote the file.
                        dir = upgradeDir.getPath() + "/";
                        URL apkUrl = new URL(url);
                        conn = (HttpURLConnection) apkUrl.openConnection();
                        conn.connect();
                        is = conn.getInputStream();
                        // The content length is the denominator of the percentage: for a
                        // 512000-byte file, 256000 bytes read gives progress 50.
                        int count = conn.getContentLength();//这里得到的是文件的大小
                        // The fixed file name means each download overwrites the previous APK.
                        File apkFile = new File(dir, APK_NAME);
                        fos = new FileOutputStream(apkFile);
                        Log.i("TAG", "---apkFile:" + apkFile.getAbsolutePath());
                        int bytesRead = 0;
                        byte buf[] = new byte[1024];
                        // Progress is posted after every read of up to 1024 bytes; a read of -1
                        // marks the end of the stream, so message 2 is sent and the loop exits
                        // before that -1 could be written.
                        while (!cancelled) {
                            int numread = is.read(buf);
                            bytesRead += numread;
                            progress = (int) (((float) bytesRead / count) * 100);
                            //下载进度
                            Log.i("TAG", "---mProgress:" + progress);

                            handler.sendEmptyMessage(1);//更新进度
                            if (numread < 0) {
                                handler.sendEmptyMessage(2);//下载完成
                                break;
                            }
                            fos.write(buf, 0, numread);
                        }
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during connect, read or write ends up here, so the dialog is
                    // dismissed and onFailure runs.
                    handler.sendEmptyMessage(3);
                } finally {
                    // Closing in finally also covers the exception path; closing the streams a
                    // second time after the normal close has no effect.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ignored) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns without doing anything for an empty path or a null context; errors while starting
     * the installer are only printed.
     */
    public static void installApk(Context context, String path) {
        if (TextUtils.isEmpty(path) || context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(path);
                Log.i("TAG", "filePath: " + file.getAbsolutePath());
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri apkUri = FileProvider.getUriForFile(context, "com.dorvania.yicamera.provider", file);//在AndroidManifest中的android:authorities值
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
