/*
 * Tracks when the whole app moves between foreground and background, across every activity that
 * extends this class. The static backgroundThread and the isActive flag link the two halves.
 * onResume, on a return from background, runs onEnterForeground, cancels any pending close thread,
 * tells CameraFactory and stores a start time. onStop, once no activity is in the foreground,
 * reports how long the user stayed and starts a thread that closes cameras after 30 seconds.
 * Permission results go to the shared PermissionDispatcher, and permanently denied permissions
 * open a warning screen.
 */
package com.dorvania.yicamera.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.RetainedCamera;
import com.syvolin.base.permission.PermissionDispatcher;
import com.syvolin.base.permission.PermissionUtil;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;

public class BaseMainActivity extends BaseActivity {

    /**
     * Static so that an activity resuming can interrupt the close thread that a different
     * activity's onStop started.
     */
    private static Thread backgroundThread;

    /**
     * Hook called once per background-to-foreground switch, from onResume before CameraFactory is
     * told; empty here so subclasses can override it.
     */
    public void onEnterForeground() {

    }

    /**
     * Sets or clears the light status bar flag, which switches the status bar to dark icons.
     *
     */
    public void setLightStatusBar(boolean isLight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Read-modify-write, so the other system UI flags already set stay as they are.
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if (isLight) {
            systemUiVisibility |=View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded before the scan below, so registered listeners get every result whether or not
        // the warning screen opens.
        PermissionDispatcher.getInstance().dispatchResult(requestCode, permissions, grantResults);

        ArrayList<String> deniedList = new ArrayList<>();
        ArrayList<String> alwaysDeniedList = new ArrayList<>();
        // grantResults is read as parallel to permissions; each permanently denied permission is
        // also in deniedList.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
                if(PermissionUtil.isPermissionPermanentlyDenied(this,permission)){
                    alwaysDeniedList.add(permission);
                }
            }
        }

        // Only permanently denied permissions open the warning screen; a plain denial causes
        // nothing further here.
        if(!alwaysDeniedList.isEmpty()){
            Intent intent = new Intent();
            intent.putStringArrayListExtra("EXTRA_KEY_ALWAYS_DENIED_LIST", alwaysDeniedList);
            intent.setClass(this, PermissionsWarnActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume after onStop cleared isActive counts as entering the foreground;
        // resumes between activities skip this block.
        if (!isActive) {
            AntsLog.D("----app is in foreground----");
            isActive = true;
            onEnterForeground();
            if (backgroundThread != null) {
                // The interrupt makes the sleeping thread throw, and its catch skips the close, so
                // cameras stay open.
                backgroundThread.interrupt();
                backgroundThread = null;
            }
            CameraFactory.onAppForeground();
            // Read back in onStop to work out the stay duration.
            PreferenceHelper.getInstance().putLong("enterAppStartTime", System.currentTimeMillis());
        }
        // Runs on every resume, not only on the switch back from background.
        if (RetainedCamera.isRetained()) {
            RetainedCamera.restore(getApplicationContext());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        isForegroundRunning = false;

        if (!isAppOnForeground()) {
            long startTime = PreferenceHelper.getInstance().getLong("enterAppStartTime");
            long duration = System.currentTimeMillis() - startTime;
            // Only durations above 0 and below 86,400,000 ms (one day) are reported; a
            // non-positive or day-long gap is dropped.
            if (0L < duration && duration < (3600000L * 24L)) {
                StatisticHelper.reportAppStayDuration(getApplicationContext(), duration);
            }

            AntsLog.D("----app is in background----");
            isActive = false;
            // closes the cameras if the app is still in background after 30 seconds
            backgroundThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // An interrupt from onResume during this sleep lands in the catch below.
                        sleep(30000);
                        // Checked again so a return to the foreground that did not interrupt the
                        // thread still keeps the cameras open.
                        if (!isActive) {
                            AntsLog.D("Close all camera after 30 seconds in background");
                            if (RetainedCamera.isRetained()) {
                                // The retained camera stays open and every other camera is closed.
                                CameraFactory.closeAllExcept(RetainedCamera.getRetained());
                            } else {
                                CameraFactory.closeAll();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            backgroundThread.start();
        }
    }

}
