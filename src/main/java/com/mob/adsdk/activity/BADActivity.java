/*
 * Base activity that forwards its lifecycle callbacks to an ACEvent, which the subclass supplies
 * through createEvent. onCreate picks the intent extras, or the saved state when there are no
 * extras, and passes that bundle to the event both before and after super.onCreate. If createEvent
 * returns null, the activity finishes itself, and each forward checks for null. Pause, stop and
 * destroy reach the event before the superclass runs; resume reaches it after.
 */
package com.mob.adsdk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class BADActivity extends Activity {
    private ACEvent event;

    public abstract ACEvent createEvent();

    /**
     * super.onBackPressed is never called, so the default back handling does not run and the event
     * alone decides what back does.
     */
    @Override
    public void onBackPressed() {
        if (event != null) {
            event.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (event != null) {
            event.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        event = createEvent();
        Bundle b;
        // Extras take precedence over savedInstanceState, so on recreation with the same intent
        // the extras are passed again.
        if (getIntent().getExtras() != null) {
            b = getIntent().getExtras();
        } else {
            b = savedInstanceState;
        }
        if (event != null) {
            event.onBeforeCreate(b);
        } else {
            // Only asks the activity to finish; super.onCreate below still runs, because Android
            // requires it in every onCreate.
            finish();
        }
        super.onCreate(savedInstanceState);
        if (event != null) {
            event.onAfterCreate(b);
        }
    }

    @Override
    protected void onDestroy() {
        if (event != null) {
            event.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (event != null) {
            event.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (event != null) {
            event.onResume();
        }
    }

    @Override
    protected void onStop() {
        if (event != null) {
            event.onStop();
        }
        super.onStop();
    }
}
