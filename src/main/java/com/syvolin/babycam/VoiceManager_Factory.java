/*
 * Produces BabyVoiceManager objects: get fetches a user data source from the provider and calls
 * BabyModule.provideVoiceManager, throwing NullPointerException if the module returns null.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.babycam.voice.BabyVoiceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VoiceManager_Factory implements Factory<BabyVoiceManager> {
    private final BabyModule module;

    private final javax.inject.Provider<IUserDataSource> userInfoProvider;

    public VoiceManager_Factory(
        BabyModule module, javax.inject.Provider<IUserDataSource> userInfoProvider) {
        this.module = module;
        this.userInfoProvider = userInfoProvider;
    }

    /**
     * BabyComponentImpl passes the same user-info provider it gave BabyInfoManager_Factory, so
     * both managers read from one AppComponent source.
     */
    public static VoiceManager_Factory create(
        BabyModule module, javax.inject.Provider<IUserDataSource> userInfoProvider) {
        return new VoiceManager_Factory(module, userInfoProvider);
    }

    public static BabyVoiceManager provideVoiceManager(
        BabyModule instance, IUserDataSource userDataSource) {
        return Preconditions.checkNotNull(
            instance.provideVoiceManager(userDataSource),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public BabyVoiceManager get() {
        // Each get reaches the module again; single-instance behavior comes from the DoubleCheck
        // wrapper in the component.
        return provideVoiceManager(module, userInfoProvider.get());
    }
}
