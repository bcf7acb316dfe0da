// Stands for the Braze SDK's activity lifecycle tracker (not served, a plain stand-in): it tracks
// no session, and skips the activities it is told to leave out.
package com.braze;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class BrazeActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
    private final Set<Class<? extends Activity>> excluded = new HashSet<>();

    public BrazeActivityLifecycleCallbackListener(Set<Class<? extends Activity>> activitiesToExclude) {
        if (activitiesToExclude != null) {
            excluded.addAll(activitiesToExclude);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
