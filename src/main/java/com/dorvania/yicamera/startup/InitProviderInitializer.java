package com.dorvania.yicamera.startup;

import android.content.Context;

import androidx.startup.Initializer;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;

/**
 * Starts the default Firebase app when AppStartupManager (or a screen) initializes this component.
 */
public class InitProviderInitializer implements Initializer<Object> {

    @Override
    public Object create(Context context) {
        FirebaseApp.initializeApp(context);
        return this;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
