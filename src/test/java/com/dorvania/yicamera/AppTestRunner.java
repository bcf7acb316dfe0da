package com.dorvania.yicamera;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.ApiServer;

/**
 * Runs a test as the app runs: the server replacement is started once for the run, on loopback,
 * and the app's setting (the system property app.server.url) points its base addresses at it,
 * before Robolectric creates the Application named in the manifest. The server's classes stay
 * outside Robolectric's sandbox, so a test reaches the same running server.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static ApiServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppTestRunner.class) {
            if (server == null) {
                server = ApiServer.start();
                System.setProperty("app.server.url", server.baseUrl());
            }
        }
    }

    /** The running server replacement, for a test's own setup. */
    public static ApiServer server() {
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server")
                .doNotAcquireClass(AppTestRunner.class.getName())
                // The app's own classes bound to native libraries that can't be had here: as with
                // Android's own, the host gives their native methods default answers.
                .addInstrumentedPackage("com.dorvania.yicamera.mp4recorder")
                .build();
    }
}
