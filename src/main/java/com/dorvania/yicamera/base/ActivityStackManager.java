/*
 * Tracks the app's open BaseActivity screens in a shared static list and answers process-level
 * queries through ActivityManager. addActivity pushes a weak reference to the front, so the front
 * holds the newest entry and tracking does not keep finished screens alive. The finish methods
 * remove an entry and call finish, while finishAll and killApp tear down every tracked screen.
 */
package com.dorvania.yicamera.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.dorvania.yicamera.AntsApplication;
import com.syvolin.base.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityStackManager {

    private static LinkedList<WeakReference<BaseActivity>> activityStack = new LinkedList<>();
    private static ActivityStackManager instance;


    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    /**
     * app是否在前台运行着
     */
    public static boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) AntsApplication.getAntsApplication().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = AntsApplication.getAntsApplication().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
        if (procList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo proc : procList) {
            // Only a process whose name equals the package and whose importance is
            // IMPORTANCE_FOREGROUND counts; a null list or no match gives false.
            if (proc.processName.equals(packageName) && proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    public static String getTopActivityName(){
        try {
            ActivityManager mActivityManager = (ActivityManager) AntsApplication.getAntsApplication().getSystemService(Context.ACTIVITY_SERVICE);
            // Reads only the top task; any exception, such as an empty task list or a null top
            // activity, is caught and yields an empty string.
            ActivityManager.RunningTaskInfo runningTaskInfo = mActivityManager.getRunningTasks(1).get(0);
            return runningTaskInfo.topActivity.getShortClassName();
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * 退出应用程序
     */
    public void killApp(Context context) {
        try {
            // Tracked activities are finished before the process is killed; if any step throws,
            // the exception is swallowed and the later steps, including System.exit, are skipped.
            finishAll();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(context.getPackageName());
            System.exit(0);
        }
        catch (Exception e) {
        }
    }

    /**
     * 入栈
     */
    public synchronized void addActivity(BaseActivity activity) {
        // Re-creates the list if it is null, then pushes to the front so getCurrentActivity sees
        // this activity first.
        if (activityStack == null) {
            activityStack = new LinkedList<>();
        }
        activityStack.addFirst(new WeakReference<>(activity));
    }

    public synchronized void finishActivityByClass(Class<?> cls) {
        for (WeakReference<BaseActivity> weakRef : activityStack) {
            BaseActivity activity = weakRef.get();
            // Matches the exact runtime class, not subclasses, and finishes only the newest match;
            // the break stops the loop right after finishActivity removes the entry, since
            // continuing the for-each iterator after that removal would throw
            // ConcurrentModificationException.
            if (activity != null && activity.getClass().equals(cls)) {
                finishActivity(activity);
                break;
            }
        }
    }

    /**
     * 获取当前Activity（栈中最后一个压入的）
     */
    public Activity getCurrentActivity() {
        // Returns the referent of the front entry, which is null if that activity was collected;
        // on an empty stack getFirst throws NoSuchElementException.
        WeakReference<BaseActivity> activityNode = activityStack.getFirst();
        Activity activity = activityNode.get();
        return activity;
    }

    /**
     * 结束Activity
     */
    public void finishActivity(BaseActivity activity) {
        if (activity != null) {
            removeActivity(activity);
            activity.finish();
        }
    }

    /**
     * 结束当前Activity
     */
    public void finishCurrentActivity() {
        WeakReference<BaseActivity> activityWeakReference = activityStack.getFirst();
        finishActivity(activityWeakReference.get());
    }

    /**
     * 出栈
     */
    public synchronized void removeActivity(BaseActivity activity) {
        if (activity != null) {
            Iterator<WeakReference<BaseActivity>> iter = activityStack.iterator();
            while (iter.hasNext()) {
                // Compares by identity and removes only the first match; entries whose referent
                // was collected are skipped, not removed.
                if (activity == iter.next().get()) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public synchronized void finishAll() {
        // Finishes each entry whose referent is still alive, from newest to oldest, then clears
        // the list in one step instead of removing inside the loop.
        for (int i = 0; i < activityStack.size(); i++) {
            if (null != activityStack.get(i)) {
                BaseActivity activity = activityStack.get(i).get();
                if (null != activity) {
                    activity.finish();
                }
            }
        }
        activityStack.clear();
    }
}
