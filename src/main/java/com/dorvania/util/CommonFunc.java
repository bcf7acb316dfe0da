/*
 * Static helpers for process state, error feedback and view animation; the only state they keep is
 * the shared timestamp used to space out error-state messages.
 */
package com.dorvania.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.List;

public class CommonFunc {
    private static long lLastShowErrorTimeStamp = 0;
    public static boolean isAppOnForeground(Context c, String strPackageName) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

        String strPackageNameTmp = strPackageName;
        boolean bAppOnForeground = false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not in the foreground.
        if(appProcesses == null) {
            return bAppOnForeground;
        }

        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // the application is on foreground if a process with its name has foreground importance
            if(appProcess.processName.equals(strPackageNameTmp)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                bAppOnForeground = true;
                break;
            }
        }
        return bAppOnForeground;
    }

    /**
     * Returns true for OutOfMemoryError and StackOverflowError, posting the toast to the main
     * looper so this can be called from any thread; other errors return false and show nothing.
     */
    public static boolean checkAndShowOOMToast(final Context c, Error e) {
        boolean bOOM = false;
        if(e instanceof OutOfMemoryError
                || e instanceof StackOverflowError) {
            bOOM = true;
            Handler UIHandler = new Handler(Looper.getMainLooper());
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, R.string.toast_out_of_memory, Toast.LENGTH_LONG).show();
                }
            });
        }
        return bOOM;
    }

    public static void playFlashAnimation(final View v) {
        // Flashes the view for 80 ms and forces a redraw with postInvalidate once the animation
        // ends.
        YoYo.with(Techniques.Flash).duration(80).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        }).playOn(v);
    }

    public static void showErrorStateToast(Context c, String strMsg){
        long lCurrentTime = System.currentTimeMillis();
        // Records a new time only on the first call or once at least 2000 ms have passed; with the
        // last stamp at 10000, a call at 11500 leaves it and a call at 12000 moves it to 12000.
        if(lLastShowErrorTimeStamp == 0
                || lLastShowErrorTimeStamp+2000 <= lCurrentTime) {
            lLastShowErrorTimeStamp = lCurrentTime;
        }
    }

}
