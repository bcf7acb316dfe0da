/*
 * Holds an event reporter and forwards events to it: the send methods pass an event type and
 * string key-value content to the reporter and return its result, or -4 when no reporter is set.
 * No field is assigned here, so reporter, external and eventType must be set elsewhere before
 * sending does anything but return -4. release ends use of the object.
 */
package com.aliyun.cache.report;

import android.util.Log;

import com.alivc.conan.event.AlivcEventReporter;

import java.util.HashMap;

public class BaseReporter {

    protected AlivcEventReporter reporter;

    /**
     * Set to true by release, even when an external reporter is kept.
     */
    protected boolean closed = false;

    /**
     * When true, release neither calls f on the reporter nor clears the field.
     */
    protected boolean external = false;

    /**
     * Type used by sendDefaultEvent; stays 0 if never assigned.
     */
    protected int eventType;

    /**
     * Returns -4 without a reporter, otherwise whatever the reporter returns, logged under the
     * AlivcReporter tag.
     */
    protected int sendEvent(int type, HashMap<String,String> contentMap) {
        int rtn;
        if (reporter == null) {
            // no reporter available
            return -4;
        } else {
            rtn = reporter.a(type, contentMap);
            Log.d("AlivcReporter", "sendEvent " + type + " result is " + rtn);
        }
        return rtn;
    }

    /**
     * Same as sendEvent but uses the stored eventType, and its log line omits the type.
     */
    protected int sendDefaultEvent(HashMap<String,String> contentMap) {
        int rtn;
        if (reporter == null) {
            // no reporter available
            return -4;
        } else {
            rtn = reporter.a(eventType, contentMap);
            Log.d("AlivcReporter", "sendEvent result is " + rtn);
        }
        return rtn;
    }

    /**
     * Gives 0 when no reporter is set, for example after an owned reporter was released.
     */
    public long getTimestamp() {
        if (reporter != null) {
            return reporter.a();
        } else {
            return 0L;
        }
    }

    /**
     * A second call does no more work, because the reporter is already null or external is still
     * true.
     */
    public void release() {
        closed = true;
        if (reporter != null) {
            // an externally supplied reporter is not destroyed here
            if (!external) {
                reporter.f();
                reporter = null;
            }
        }
    }
}
