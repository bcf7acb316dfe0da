package com.dorvania.yicamera.startup;

import android.content.Context;

import androidx.startup.Initializer;

import com.huawei.agconnect.AGConnectInstance;

import java.util.Collections;
import java.util.List;

/**
 * Starts Huawei AppGallery Connect when AppStartupManager (or a screen) initializes this component.
 */
public class AGConnectInitializer implements Initializer<Object> {

    @Override
    public Object create(Context context) {
        AGConnectInstance.initialize(context);
        return this;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
