/*
 * Shows a live camera preview on a SurfaceView, sized for a 16:9 frame with 20% extra height, and
 * adds a CameraHistorySeekBar below it. The camera is opened and its preview started in
 * surfaceCreated, then stopped and released in surfaceDestroyed. isPreview records whether the
 * start succeeded.
 */
package com.dorvania.newui;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.R;

import java.io.IOException;
import java.util.GregorianCalendar;

public class TryActivity extends BaseTitleBarActivity implements SurfaceHolder.Callback {
    private static final String TAG = "TryActivity";
    private SurfaceView mMonitor = null;
    private Camera camera = null;
    /**
     * Set only after startPreview succeeds; surfaceDestroyed checks it before stopping and
     * releasing.
     */
    private boolean isPreview = false;
    private CameraHistorySeekBar mVideoSeekBar;
    private FrameLayout rlMonitorLayout;
    private LinearLayout mProgressView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try);
        setUpLeftBackButton();
        setTitle(R.string.my_camera);

        // Keeps the screen on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMonitor = (SurfaceView) findViewById(R.id.monitor);
        mMonitor.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mMonitor.getHolder().addCallback(this);



        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Integer math runs before the float multiply: a width of 1080 gives 1080*9/16 = 607, then
        // 607*1.2 = 728.4, which truncates to 728.
        int monitorHeight = (int) (display.getWidth() * 9 / 16 * 1.2f);
        rlMonitorLayout = (FrameLayout) findViewById(R.id.viewStub);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, monitorHeight);
        rlMonitorLayout.setLayoutParams(params);

        mProgressView = (LinearLayout) findViewById(R.id.progressView);
        GregorianCalendar ca = new GregorianCalendar();
        mVideoSeekBar = new CameraHistorySeekBar(this);
        mProgressView.addView(mVideoSeekBar);

    }

    @Override public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
    }

    @Override public void surfaceCreated(SurfaceHolder surfaceholder) {
        try {
            camera = Camera.open();
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // Rotates the preview by 90 degrees, and the preview surface is attached before
            // startPreview is called.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(mMonitor.getHolder());
            camera.startPreview();
            isPreview = true;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // On failure the camera is released and set to null, so the device isn't held and
            // surfaceDestroyed skips it.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // The camera is released here only if the preview started; if setup failed,
        // surfaceCreated has already released it.
        if (camera != null && isPreview) {
            camera.stopPreview();
            camera.release();
        }
    }
}
