/*
 * Builds a configured event reporter from an Android Context, using the app's label as its name,
 * or null when it cannot or may not build one. Null comes back when the context is null, when
 * logging is switched off, or while the initialized flag is true. A static started flag is shared
 * by all calls, so the two start-up calls run only on the first reporter built.
 */
package com.aliyun.cache.report;

import android.content.Context;

import com.alivc.conan.AlivcConanBusinessType;
import com.alivc.conan.event.AlivcEventReporter;
import com.aliyun.sys.AlivcSdkCore;

public class ReporterFactory {
    /**
     * While true, every call to createReporter returns null.
     */
    private static boolean initialized = false;
    /**
     * Static, so it persists across calls, and later reporters skip the start-up calls.
     */
    private static boolean started = false;

    public static AlivcEventReporter createReporter(Context context) {
        if (!initialized && context != null) {

            // reporting is disabled while logging is switched off
            if (AlivcSdkCore.AlivcLogLevel.AlivcLogClose == AlivcSdkCore.a()) {
                return null;
            }
            com.alivc.conan.a_2.a(context);
            com.alivc.conan.event.a_2 configuration = new com.alivc.conan.event.a_2();
            // A label resource id of 0 means the app has no label, so "unknown" is used instead of
            // resolving a string.
            configuration.a(context.getApplicationInfo().labelRes == 0 ? "unknown" : context.getString(context.getApplicationInfo().labelRes));
            configuration.a(AlivcConanBusinessType.AlivcConanBusinessSvideo);
            configuration.a(false);
            AlivcEventReporter reporter = new AlivcEventReporter(configuration);
            reporter.c("3.22.0");
            reporter.a("14962033 + 85dca2f + 0 + f8c46c3");
            // only the first created reporter performs the start-up calls
            if (!started) {
                // Set before the calls, so if they throw, no later reporter runs them again.
                started = true;
                reporter.c();
                reporter.d();
            }
            return reporter;
        }
        // Callers must handle null here as well as from the logging check above.
        return null;
    }
}
