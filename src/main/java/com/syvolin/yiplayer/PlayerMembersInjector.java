/*
 * Performs Dagger member injection for P2PPlayer. It keeps three providers, and on injectMembers
 * it fetches one value from each and writes them to the player's serverConfig, userManager and
 * analytics fields. The static inject methods let a caller set a single field directly without
 * going through a provider.
 */
package com.syvolin.yiplayer;

import javax.inject.Provider;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.di.HttpEngine;

import dagger.MembersInjector;

public final class PlayerMembersInjector implements MembersInjector {
    private final Provider<HttpEngine> settingsProvider;

    /**
     * Two of these fields are declared further down; Java allows assigning them here because a
     * final field only has to be set once, inside the constructor.
     */
    public PlayerMembersInjector(Provider<HttpEngine> serverConfigProvider, Provider<IUserDataSource> userManagerProvider, Provider<IYiStatistic> analyticsProvider) {
        this.settingsProvider = serverConfigProvider;
        this.deviceProvider = userManagerProvider;
        this.cameraProvider = analyticsProvider;
    }

    private final Provider<IUserDataSource> deviceProvider;

    private final Provider<IYiStatistic> cameraProvider;

    public static MembersInjector<P2PPlayer> create(Provider<HttpEngine> serverConfigProvider, Provider<IUserDataSource> userManagerProvider, Provider<IYiStatistic> analyticsProvider) {
        return new PlayerMembersInjector(serverConfigProvider, userManagerProvider, analyticsProvider);
    }

    public static void injectSettings(P2PPlayer instance, HttpEngine HttpEngine) {
        instance.serverConfig = HttpEngine;
    }

    public static void injectDevice(P2PPlayer instance, IUserDataSource device) {
        instance.userManager = device;
    }

    public static void injectCamera(P2PPlayer instance, IYiStatistic camera) {
        instance.analytics = camera;
    }

    /**
     * Calls each provider's get once per injection, in the order serverConfig, userManager,
     * analytics.
     */
    public void injectFields(P2PPlayer instance) {
        injectSettings(instance, settingsProvider.get());
        injectDevice(instance, deviceProvider.get());
        injectCamera(instance, cameraProvider.get());
    }

    /**
     * Any object that isn't a P2PPlayer fails the cast with a ClassCastException.
     */
    @Override
    public void injectMembers(Object instance) {
        injectFields((P2PPlayer) instance);
    }

}
