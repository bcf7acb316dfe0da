/*
 * Base activity that shows a blocking loading overlay on the window's decor view. The overlay's
 * tag holds a list of Integer type tokens, and the overlay is detached only when that list
 * empties, when back is pressed, or when a 20-second timer posted on a lazily built main-looper
 * Handler fires. From onCreate until ON_DESTROY it listens for DeviceListEvent on the RxBus and
 * finishes itself unless its simple class name is MainActivity. It also pins the font scale, keeps
 * the foreground flag and time on page, forwards permission results to PermissionDispatcher, and
 * starts a camera live screen by class name.
 */
package com.syvolin.base.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.R;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.RxBus;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.base.permission.PermissionDispatcher;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    private static Thread mDisconnectThread = null;
    protected static boolean isActive = false;
    protected Handler mHandler;
    protected boolean needTransparent = true;

    /**
     * Inflated once on first showLoading and reused afterwards; it counts as shown only while it
     * has a parent.
     */
    private View loadingView;
    private Disposable quitToMainDisposable;
    private ActivityHelper mHelper;
    /**
     * Null until onCreate, so registerRx and getScopeProvider depend on onCreate having run.
     */
    private ScopeProvider scopeProvider;

    /**
     * Set in every onResume; onPause stores pageDuration as the milliseconds elapsed since then.
     */
    protected long enterTime;
    protected long pageDuration;

    private String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Binding to the main looper makes every doInUI and timeout runnable run on the UI thread,
     * whatever thread posts it.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getMainLooper());
        }
    }

    private void registerRx() {
        // AutoDispose ends this subscription at ON_DESTROY, and onDestroy also disposes it
        // explicitly, whichever comes first.
        quitToMainDisposable = RxBus.getInstance().toObservable(DeviceListEvent.class)
            .as(AutoDispose.<DeviceListEvent>autoDisposable(scopeProvider))
            .subscribe(new Consumer<DeviceListEvent>() {
                @Override
                public void accept(DeviceListEvent event) throws Exception {
                    // The match is on the exact simple class name, so only a subclass named
                    // MainActivity stays open; every other live BaseActivity finishes on each
                    // event.
                    if ("MainActivity".equals(getClassName())) {
                        AppLog.debugSafe("ignore main activity");
                    } else {
                        finish();
                        AppLog.debugSafe("quit activity " + getClassName());
                    }
                }
            });
    }

    private void unregisterRx() {
        if (quitToMainDisposable != null && !quitToMainDisposable.isDisposed()) {
            quitToMainDisposable.dispose();
        }
    }

    /**
     * Drops every token at once, however many showLoading calls are still open; the timeout
     * runnable relies on this.
     */
    public void dismissAllLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ArrayList) loadingView.getTag()).clear();
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }

    public void dismissLoading() {
        dismissLoading(0);
    }

    public void dismissLoading(int type) {
        if (loadingView != null && loadingView.getParent() != null) {
            ArrayList list = (ArrayList) loadingView.getTag();
            // Boxing selects ArrayList.remove(Object), which removes one matching token, instead
            // of remove(int), which would remove by index. Example: after showLoading(1) and
            // showLoading(2) the tag is [1, 2]; dismissLoading(1) leaves [2] and the overlay
            // stays; dismissLoading(2) empties it and detaches it. A type that was never shown
            // removes nothing.
            list.remove(new Integer(type));
            if (list.isEmpty()) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
        }
    }

    public void doInUI(Runnable r) {
        doInUI(r, 0);
    }

    public void doInUI(Runnable r, long offsetTime) {
        initHandler();
        // A delay of 0 still queues the runnable, so it runs after the current main-thread message
        // finishes.
        mHandler.postDelayed(r, offsetTime);
    }

    public <V extends View> V findView(int resId) {
        // Unchecked cast; a mismatched view type throws ClassCastException at the caller's
        // assignment.
        return (V) findViewById(resId);
    }

    public Handler getHandler() {
        initHandler();
        return mHandler;
    }

    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        // Any system font scale other than 1.0 is replaced by a Configuration reset to defaults,
        // whose fontScale is 1. Text sizes therefore ignore the user's font setting.
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();

            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    public ScopeProvider getScopeProvider() {
        return scopeProvider;
    }

    protected View initLoadingView() {
        View view = getLayoutInflater().inflate(R.layout.progress_loading, null);
        // Returning true consumes every touch, so views under the overlay cannot be tapped while
        // it shows.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 用于保存loading显示tag
        view.setTag(new ArrayList());
        return view;
    }

    /**
     * True only when a process named exactly the package name is at IMPORTANCE_FOREGROUND.
     * Processes named with a suffix do not match, and a null process list gives false.
     */
    protected boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
            activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                && appProcess.importance
                == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoading() {
        // Reflects only whether the overlay is attached, not how many tokens remain.
        if (loadingView != null && loadingView.getParent() != null) {
            return true;
        }
        return false;
    }

    public boolean isNeedTransparent() {
        return needTransparent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debugSafe(getClassName() + ":onActivityResult");
    }

    @Override
    public void onBackPressed() {
        // While the overlay shows, back clears all tokens, removes it and consumes the press. Only
        // a second press reaches the normal back handling, whose exceptions are printed and not
        // rethrown.
        if (loadingView != null) {
            final ViewParent parent = loadingView.getParent();
            if (parent != null) {
                ((ArrayList) loadingView.getTag()).clear();
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                return;
            }
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.fontScale != 1.0f) {
            // Called only for its side effect of resetting the font scale.
            getResources();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debugSafe(getClassName() + ":onCreate");
        isForegroundRunning = true;
        // Must be set before registerRx, which passes it to AutoDispose.
        scopeProvider = AndroidLifecycleScopeProvider.from(
            this, Lifecycle.Event.ON_DESTROY);
        registerRx();
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.debugSafe(getClassName() + ":onDestroy");
        unregisterRx();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debugSafe(getClassName() + ":onPause");
        pageDuration = System.currentTimeMillis() - enterTime;
        // Page tracking is skipped while the application component has not been built.
        if (BaseApplication.getInstance().appComponent != null) {
            BaseApplication.getInstance().appComponent.getPageTracker().with(this).onPagePaused(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionDispatcher.getInstance().dispatchResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            AppLog.debugSafe(getClassName() + ":onRestoreInstanceState");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debugSafe(getClassName() + ":onResume");
        isForegroundRunning = true;
        enterTime = System.currentTimeMillis();

        // needTransparent must be set before resume to take effect on this pass.
        ScreenUtil2.setStatusBarColorBlack(this);
        if (needTransparent) {
            ScreenUtil2.makeStatusBarTransparent(this, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.debugSafe(getClassName() + ":onSaveInstanceState");
        // isForegroundRunning goes false here and in onStop, and back to true in onCreate and
        // onResume.
        isForegroundRunning = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debugSafe(getClassName() + ":onStop");
        isForegroundRunning = false;
    }

    public void setNeedTransparent(boolean needTransparent) {
        this.needTransparent = needTransparent;
    }

    /**
     * 显示自定义的转圈
     */
    public void showLoading() {
        showLoading(0);
    }

    /**
     * 显示自定义的转圈
     *
     * @param type 异步请求类型，可跟dismissLoading配合使用 如果有多个异步请求，都调用了
     * showLoading,只要一个异步请求调用了 dismissLoading就会关闭dialog
     * 所以多一个type标对应请求，只有该type的dismissLoading调用了 dialog才dismiss
     */
    public void showLoading(int type) {
        showLoading(type, null);
        initHandler();
        // Removing the shared runnable first restarts the 20000 ms timeout from the latest call.
        // When it fires, dismissAllLoading clears every token, not just this type.
        mHandler.removeCallbacks(mDismissLoadingRunnable);
        mHandler.postDelayed(mDismissLoadingRunnable, 20000);
    }

    /**
     * This overload starts no timeout; the overlay stays until its tokens are dismissed or back is
     * pressed.
     */
    public void showLoading(int type, String msg) {
        if (loadingView == null) {
            loadingView = initLoadingView();
        }

        // A null msg leaves whatever text an earlier call set, because the view is reused.
        if (msg != null) {
            TextView tv = (TextView) loadingView.findViewById(R.id.loadingMessage);
            if (tv != null) {
                tv.setText(msg);
                tv.setVisibility(View.VISIBLE);
            }
        }
        ((ArrayList) loadingView.getTag()).add(new Integer(type));
        // Adding a view that already has a parent throws IllegalStateException, so a second show
        // only records its token.
        if (loadingView.getParent() != null) {
            return;
        }
        ((ViewGroup) getWindow().getDecorView()).addView(loadingView);
    }

    public void showLoadingWithTime(int seconds) {
        showLoading(0, null);
        initHandler();
        mHandler.removeCallbacks(mDismissLoadingRunnable);
        // For example, 5 seconds gives a 5000 ms delay. This replaces any pending 20-second
        // timeout, since both use the same runnable.
        mHandler.postDelayed(mDismissLoadingRunnable, seconds * 1000);
    }

    public void toActivity(Class<? extends Activity> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    /** The app's live view of a camera, which reads the extras that toLive puts. */
    private static final String LIVE_ACTIVITY = "com.dorvania.yicamera.activity.camera.CameraPlayerActivity";
    /** The player with the pan-tilt, preset, cruise and timelapse tabs, for the cameras that use it. */
    private static final String LIVE_V2_ACTIVITY = "com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity";

    public void toLive(DeviceInfo2 device, boolean needPinCode, long alertTime) {
        toLive(device, needPinCode, alertTime, false, false);
    }

    /**
     * Passes fromAlert and isSetPinCode as false.
     */
    public void toLive(DeviceInfo2 device, boolean needPinCode, long alertTime, boolean directPlayback, boolean autoMute) {
        toLive(device, needPinCode, alertTime, directPlayback, false, autoMute, false);
    }

    /**
     * Opens the live view of the camera, at the alert's time when one is given (above 0): the V2
     * player for the cameras that use it or make timelapses, as the camera list chooses, else the
     * player.
     */
    public void toLive(DeviceInfo2 device, boolean needPinCode, long alertTime, boolean directPlayback,
                       boolean fromAlert, boolean autoMute, boolean isSetPinCode) {
        Intent intent = new Intent();
        // Only a device that is this DeviceInfo type can route to the V2 player; any other
        // DeviceInfo2 opens the plain player.
        com.dorvania.yicamera.bean.DeviceInfo info = device instanceof com.dorvania.yicamera.bean.DeviceInfo ? (com.dorvania.yicamera.bean.DeviceInfo) device : null;
        intent.setClassName(this, info != null && (info.useV2Player() || info.supportsTimelapse()) ? LIVE_V2_ACTIVITY : LIVE_ACTIVITY);
        intent.putExtra("uid", device.getUid());
        // The receiver gets true if either pin-code flag is set.
        intent.putExtra("is_need_pin_code", needPinCode || isSetPinCode);
        // Zero or negative alert times send no extra, so the receiver sees the key as absent.
        if (alertTime > 0) {
            intent.putExtra("alert_time", alertTime);
        }
        startActivity(intent);
    }

    /**
     * One shared instance, so removeCallbacks can cancel a timeout posted by an earlier call.
     */
    private Runnable mDismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllLoading();
        }
    };

    public boolean isForegroundRunning = false;
}
