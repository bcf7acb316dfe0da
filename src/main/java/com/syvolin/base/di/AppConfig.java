package com.syvolin.base.di;

/**
 * App-wide switches that the modules read through AppComponent.appConfig().
 */
public interface AppConfig {
    /** Whether the app talks to the China server. */
    boolean isChinaServer();

    /** Whether the pictures a user shares carry the app's mark (a switch of the server's app config). */
    boolean isShareMarkEnabled();
}
