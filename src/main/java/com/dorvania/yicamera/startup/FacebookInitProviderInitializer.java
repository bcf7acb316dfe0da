package com.dorvania.yicamera.startup;

import android.content.Context;

import androidx.startup.Initializer;

import com.facebook.FacebookSdk;

import java.util.Collections;
import java.util.List;

/**
 * Starts the Facebook SDK when AppStartupManager (or a screen) initializes this component.
 */
public class FacebookInitProviderInitializer implements Initializer<Object> {

    @Override
    public Object create(Context context) {
        FacebookSdk.sdkInitialize(context);
        return this;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
