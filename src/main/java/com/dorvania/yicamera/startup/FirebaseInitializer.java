/*
 * Firebase Analytics starts when the androidx.startup framework calls create with a context, and
 * it needs no other initializer to run first.
 */
package com.dorvania.yicamera.startup;

import android.content.Context;

import androidx.startup.Initializer;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;

/**
 * Starts Firebase Analytics when AppStartupManager (or a screen) initializes this component.
 */
public class FirebaseInitializer implements Initializer<Object> {

    @Override
    public Object create(Context context) {
        // Getting the shared instance is enough to start analytics, so the returned object is not
        // kept.
        FirebaseAnalytics.getInstance(context);
        return this;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
