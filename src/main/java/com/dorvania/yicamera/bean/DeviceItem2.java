/*
 * Mutable record of one device's identity, network address and display flags, sortable by
 * sortOrder through the raw Comparable interface.
 */
package com.dorvania.yicamera.bean;

import android.text.TextUtils;

@SuppressWarnings("rawtypes")
public class DeviceItem2 implements Comparable {
    public String uid;
    public String ip;
    public int count;
    public String firmware;
    public String model;
    public int sortOrder;
    public boolean favorite;
    public boolean enabled;
    public boolean online;
    public boolean selected;
    public boolean hidden;

    // Higher sortOrder comes first
    public int compareByOrder(DeviceItem2 d) {
        if (d == null) {
            return 1;
        }
        if (sortOrder < d.sortOrder) {
            return 1;
        } else if (sortOrder > d.sortOrder) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Returns true only for an exact, case-sensitive match of the literal model string; null and
     * empty inputs return false.
     */
    public static boolean isHtwo1Model(String model) {
        return !TextUtils.isEmpty(model) && "yunyi.camera.htwo1".equals(model);
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so an argument that is not a DeviceItem2 throws
        // ClassCastException. A null argument yields 1, placing this item after it.
        return compareByOrder((DeviceItem2)o);
    }
}
