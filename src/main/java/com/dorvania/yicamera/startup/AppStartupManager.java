/*
 * Starts SDK initializers on demand through the AndroidX App Startup AppInitializer, from one
 * lazily created shared instance, as either a full set or a smaller core set.
 */
package com.dorvania.yicamera.startup;

import android.content.Context;

import androidx.startup.AppInitializer;

public class AppStartupManager {
    private static AppStartupManager instance;

    private AppStartupManager() {

    }

    public static AppStartupManager getInstance() {
        if (instance == null) {
            instance = new AppStartupManager();
        }
        return instance;
    }

    /**
     * Runs all five initializers in this fixed order; AppInitializer initializes each component
     * only once, so a later call, or one after initCoreComponents, repeats no work.
     */
    public void initComponents(Context context) {
        AppInitializer.getInstance(context).initializeComponent(AGConnectInitializer.class);
        AppInitializer.getInstance(context).initializeComponent(InitProviderInitializer.class);
        AppInitializer.getInstance(context).initializeComponent(FirebaseInitializer.class);
        AppInitializer.getInstance(context).initializeComponent(FacebookInitProviderInitializer.class);
        AppInitializer.getInstance(context).initializeComponent(MobileAdsInitProviderInitializer.class);
    }

    /**
     * Runs only the first two initializers of the full set, in the same order.
     */
    public void initCoreComponents(Context context) {
        AppInitializer.getInstance(context).initializeComponent(AGConnectInitializer.class);
        AppInitializer.getInstance(context).initializeComponent(InitProviderInitializer.class);
    }
}
