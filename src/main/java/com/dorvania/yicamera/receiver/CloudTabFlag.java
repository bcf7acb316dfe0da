/*
 * Keeps one process-wide Boolean flag (initially false) and one int value (initially 0) in static
 * fields, read and replaced through unsynchronized static accessors.
 */
package com.dorvania.yicamera.receiver;

public class CloudTabFlag {
    private static Boolean flag = false;
    public static final int DEFAULT_VALUE = 1;
    private static int value = 0;

    public static Boolean getFlag() {
        return flag;
    }

    public static void setValue(int value) {
        CloudTabFlag.value = value;
    }

    public static void setFlag(Boolean flag) {
        CloudTabFlag.flag = flag;
    }

    public static int getValue() {
        return value;
    }
}
