/*
 * Fills the three injected fields of BabyVoicePlayListFragment from providers, in the shape of a
 * Dagger members injector. The static inject methods each assign one field directly, so the fields
 * must be visible within this package, and they can also be called on their own. injectFragment
 * reads each provider once, in the order voice manager, camera provider, device source, and passes
 * each value to its setter. Whether get returns a new object or a shared one depends on how each
 * provider is bound.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.IDeviceDataSource;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Implements the raw MembersInjector type, so injectMembers receives a plain Object.
 */
public final class BabyVoicePlayListFragmentMembersInjector implements MembersInjector {
    private final Provider<BabyVoiceManager> voiceManagerProvider;
    private final Provider<CameraProvider> antsManagerProvider;
    private final Provider<IDeviceDataSource> devicesManagerProvider;

    public BabyVoicePlayListFragmentMembersInjector(Provider<BabyVoiceManager> voiceManagerProvider,
                                                    Provider<CameraProvider> antsManagerProvider,
                                                    Provider<IDeviceDataSource> devicesManagerProvider) {

        this.voiceManagerProvider = voiceManagerProvider;

        this.antsManagerProvider = antsManagerProvider;

        this.devicesManagerProvider = devicesManagerProvider;
    }

    /**
     * The raw injector is returned under the typed interface through an unchecked conversion.
     */
    public static MembersInjector<BabyVoicePlayListFragment> create(
            Provider<BabyVoiceManager> voiceManagerProvider,
            Provider<CameraProvider> antsManagerProvider,
            Provider<IDeviceDataSource> devicesManagerProvider) {
        return new BabyVoicePlayListFragmentMembersInjector(
                voiceManagerProvider, antsManagerProvider, devicesManagerProvider);
    }

    public static void injectAntsManager(BabyVoicePlayListFragment instance, CameraProvider antsManager) {
        instance.antsManager = antsManager;
    }

    public static void injectVoiceManager(BabyVoicePlayListFragment instance, BabyVoiceManager voiceManager) {
        instance.voiceManager = voiceManager;
    }

    public static void injectDevicesManager(BabyVoicePlayListFragment instance, IDeviceDataSource devicesManager) {
        instance.devicesManager = devicesManager;
    }

    @Override
    public void injectMembers(Object instance) {
        // The cast throws ClassCastException if any other type is passed.
        injectFragment((BabyVoicePlayListFragment) instance);
    }

    public void injectFragment(BabyVoicePlayListFragment instance) {
        injectVoiceManager(instance, voiceManagerProvider.get());
        injectAntsManager(instance, antsManagerProvider.get());
        injectDevicesManager(instance, devicesManagerProvider.get());
    }
}
