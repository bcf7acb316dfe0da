package com.dorvania.yicamera.startup;

import android.content.Context;

import androidx.startup.Initializer;

import com.google.android.gms.ads.MobileAds;

import java.util.Collections;
import java.util.List;

/**
 * Starts Google Mobile Ads when AppStartupManager (or a screen) initializes this component.
 */
public class MobileAdsInitProviderInitializer implements Initializer<Object> {

    @Override
    public Object create(Context context) {
        MobileAds.initialize(context);
        return this;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
