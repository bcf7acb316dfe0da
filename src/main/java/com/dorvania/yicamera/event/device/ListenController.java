package com.dorvania.yicamera.event.device;

/**
 * Posted when a gateway's binding flow ends: whether it was started from the device list, and
 * the step reached.
 */
public class ListenController {
    public final boolean fromList;
    public final int step;

    public ListenController(boolean fromList, int step) {
        this.fromList = fromList;
        this.step = step;
    }
}
