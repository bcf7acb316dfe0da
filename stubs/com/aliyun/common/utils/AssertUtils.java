/*
 * Stand-in for the Aliyun SDK's common utils (not served): the checks its reference counts make.
 */
package com.aliyun.common.utils;

public class AssertUtils {
    public static void assertGreaterThan(int value, int bound) {
        if (value <= bound) {
            throw new IllegalStateException(value + " is not greater than " + bound);
        }
    }

    public static void assertEquals(int expected, int value) {
        if (expected != value) {
            throw new IllegalStateException(value + " is not " + expected);
        }
    }
}
