package com.dorvania.yicamera;

import com.android.providers.media.MediaProvider;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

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
                .addInstrumentedPackage("glnk")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Host.class;
    }

    /** Android's own providers that Robolectric lacks, registered as Android does: the media store. */
    public static class Host extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            Robolectric.setupContentProvider(MediaProvider.class, "media");
        }
    }
}
