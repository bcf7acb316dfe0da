package com.ad.loader;

import com.ad.report.AdEventReporter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The reporters of the loads still running; a loader takes its own out when it is done.
 */
public class LoaderRegistry {
    private static final LoaderRegistry INSTANCE = new LoaderRegistry();

    private final Set<AdEventReporter> reporters = Collections.synchronizedSet(new HashSet<>());

    public static LoaderRegistry getInstance() {
        return INSTANCE;
    }

    public void unregister(AdEventReporter reporter) {
        reporters.remove(reporter);
    }
}
