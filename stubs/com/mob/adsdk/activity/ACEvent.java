// Stands for the MobAD ad SDK's activity events (com.mob.adsdk, an ad mediation SDK whose core is
// not in the tree and is not served): what an ad screen built on BADActivity is told of its
// lifecycle.
package com.mob.adsdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;

public interface ACEvent {
    void onBeforeCreate(Bundle bundle);

    void onAfterCreate(Bundle bundle);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);
}
