/*
 * Shows at most one floating video window above other apps, and holds its whole state in static
 * fields shared across the process. show() inflates the player layout, builds the overlay layout
 * params and adds the view to the WindowManager, but only when no window is already attached.
 * dismiss() removes the view, releases the player and clears both references, so the next show()
 * starts from a fresh layout. A motion on the window's container calls bringAppToFront, which
 * brings the app's task forward or launches the app. isShowing() and the getters read the same
 * shared fields.
 */
package com.dorvania.yicamera.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorvania.yicamera.view.SuspendRelativeLayout;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.yiplayer.R;

import java.util.List;

public class FloatingCameraWindow {
    /**
     * Non-null exactly while the overlay is attached; isShowing, show and dismiss all test this
     * field.
     */
    private static View floatingView;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static ActivityManager activityManager;
    /**
     * Found inside floatingView and set and cleared together with it, so dismiss can use it
     * whenever floatingView is non-null.
     */
    private static AntsVideoPlayer3 floatingPlayer;
    /**
     * Last uid passed to show; dismiss does not clear it.
     */
    private static String playingUid;
    /**
     * Time in milliseconds of the last show, and 0 after dismiss.
     */
    private static long startTime;

    public static View getFloatingView() {
        return floatingView;
    }

    /**
     * Does nothing when no window is showing; otherwise the view is removed first, then the player
     * is paused and released, and both fields are nulled.
     */
    public static void dismiss(Context ctx) {
        if (floatingView != null) {
            WindowManager windowManager = getWindowManager(ctx);
            windowManager.removeView(floatingView);
            floatingPlayer.pause();
            floatingPlayer.release();
            floatingPlayer = null;
            floatingView = null;
            if (startTime > 0) {
                long stopTime = System.currentTimeMillis();
            }
            startTime = 0;
        }
    }

    /**
     * Records the uid and start time on every call, but builds a window only when none is showing,
     * so a second call with another uid keeps the existing view and player.
     */
    public static void show(Context ctx, String uid) {
        playingUid = uid;
        startTime = System.currentTimeMillis();
        WindowManager windowManager = getWindowManager(ctx);
        if (floatingView == null) {
            floatingView = LayoutInflater.from(ctx).inflate(R.layout.suspend_camera_player, null);
            floatingPlayer = floatingView.findViewById(R.id.suspendVideoPlayer);
            SuspendRelativeLayout ll = floatingView.findViewById(R.id.suspendRelativeLayout);
            ll.setOnMotionClickListener(new SuspendRelativeLayout.OnMotionListener() {
                @Override
                public void onMotion(View v, MotionEvent event) {
                    bringAppToFront(ctx);
                }
            });

            // The params object survives dismiss, so the first show's values are reused and passed
            // again to attach and addView on later shows.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams = new WindowManager.LayoutParams();

                // TYPE_APPLICATION_OVERLAY is required from API 26 on; older versions use
                // TYPE_SYSTEM_ALERT. Both need the draw-over-other-apps permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                layoutParams.format = PixelFormat.RGBA_8888;
                // Not focusable, so key input stays with the window beneath. Outside touches are
                // reported to the view, and the window may extend past the screen edges.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                layoutParams.alpha = 1.0f;
                // With a top-left gravity, x and y are offsets from the top-left corner of the
                // screen, so the window starts in that corner.
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.x = 0;
                layoutParams.y = 0;
                // 214 x 121 dp, close to a 16:9 frame.
                layoutParams.width = ScreenUtil2.dip2px(214, ctx);
                layoutParams.height = ScreenUtil2.dip2px(121, ctx);
            }

            // The container receives the same manager, params and view that addView uses, before
            // the window is added.
            ll.attach(windowManager, layoutParams, floatingView);

            windowManager.addView(floatingView, layoutParams);
        }
    }

    public static AntsVideoPlayer3 getFloatingPlayer() {
        return floatingPlayer;
    }

    /**
     * Cached from the first context passed in; later contexts reuse the same manager.
     */
    private static WindowManager getWindowManager(Context ctx) {
        if (windowManager == null) {
            windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static String getPlayingUid() {
        return playingUid;
    }

    private static ActivityManager getActivityManager(Context context) {
        if (activityManager == null) {
            activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    public static boolean isShowing() {
        return floatingView != null;
    }

    /**
     * Looks for a running task whose top activity belongs to this package and moves it to the
     * front. If there is none, or the lookup throws, it starts the package's launch intent.
     */
    private static void bringAppToFront(Context ctx) {
        try {
            android.app.ActivityManager am = (android.app.ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            RunningTaskInfo ti = null;

            // Scans at most 100 tasks. From API 21 on, getRunningTasks is deprecated and returns
            // only the caller's own tasks.
            List<RunningTaskInfo> l = am.getRunningTasks(100);
            for (android.app.ActivityManager.RunningTaskInfo taskInfo : l) {
                if (taskInfo.topActivity.getPackageName().equals(ctx.getPackageName())) {
                    ti = taskInfo;
                    break;
                }
            }

            if (ti != null) {
                am.moveTaskToFront(ti.id, 0);
            } else {
                final Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                ctx.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            final Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            ctx.startActivity(intent);
        }
    }
}
