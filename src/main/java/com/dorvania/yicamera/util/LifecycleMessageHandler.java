/*
 * Handler callback that records selected message codes in LifecycleEventLog under fixed event
 * names and then lets normal handling continue. It keeps no state of its own beyond the constant
 * codes, so handling one message never depends on earlier ones.
 */
package com.dorvania.yicamera.util;

import android.os.Handler;
import android.os.Message;

public class LifecycleMessageHandler implements Handler.Callback {
    /**
     * Codes compared against Message.what; each one maps to the event name recorded for it in
     * handleMessage.
     */
    private static final int MSG_PAUSE_ACTIVITY = 101;
    private static final int MSG_PAUSE_ACTIVITY_FINISHING= 102;
    private static final int MSG_STOP_ACTIVITY_SHOW = 103;
    private static final int MSG_STOP_ACTIVITY_HIDE = 104;
    private static final int MSG_SERVICE_ARGS = 115;
    private static final int MSG_STOP_SERVICE = 116;
    private static final int MSG_SLEEPING = 137;

    public LifecycleMessageHandler() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes not listed here fall through the switch without recording anything, and still
        // reach the false return below.
        switch (msg.what) {
            case MSG_PAUSE_ACTIVITY:
                LifecycleEventLog.record("PAUSE_ACTIVITY");
                break;
            case MSG_PAUSE_ACTIVITY_FINISHING:
                LifecycleEventLog.record("PAUSE_ACTIVITY_FINISHING");
                break;
            case MSG_STOP_ACTIVITY_SHOW:
                LifecycleEventLog.record("STOP_ACTIVITY_SHOW");
                break;
            case MSG_STOP_ACTIVITY_HIDE:
                LifecycleEventLog.record("STOP_ACTIVITY_HIDE");
                break;
            case MSG_SERVICE_ARGS:
                LifecycleEventLog.record("SERVICE_ARGS");
                break;
            case MSG_STOP_SERVICE:
                LifecycleEventLog.record("STOP_SERVICE");
                break;
            case MSG_SLEEPING:
                LifecycleEventLog.record("SLEEPING");
                break;
        }
        // Never consumes the message, so the original handler still processes it.
        return false;
    }
}
