/*
 * Holds two interface-version bytes, each setting one different bit so the two can combine, plus
 * two fixed version strings.
 */
package com.dorvania.yicamera.constants;

public class DeviceConst {
    public static final byte DEVICE_INTERFACE_VERSION_REVERSE = 0x02;
    public static final byte DEVICE_INTERFACE_VERSION_UTC = 0x04;

    public static final String DEVICE_VERSION = "1.8.5.1E_201504101745";
    public static final String REVERSE_DEVICE_VERSION = "1.8.5.1I_201506291725";
}
