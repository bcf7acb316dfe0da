/*
 * Static flags that any code in the process can read or set, with resetFlags returning the mutable
 * ones to their starting values.
 */
package com.dorvania.yicamera.region;

public class RuntimeFlags {
    public static boolean testModeEnabled;
    public static boolean mockModeEnabled;
    public static final boolean IS_RELEASE_BUILD = true;

    public static boolean firstLaunchFlag = true;
    public static boolean debugEnabled;


    public static boolean offlineModeEnabled;
    public static int environmentType;
    public static boolean forceUpdateFlag;

    /**
     * Restores exactly the values the fields start with, including firstLaunchFlag back to true;
     * IS_RELEASE_BUILD is final and is left untouched.
     */
    public static void resetFlags() {
        debugEnabled = false;
        testModeEnabled = false;
        mockModeEnabled = false;

        environmentType = 0;
        forceUpdateFlag = false;
        firstLaunchFlag = true;
        offlineModeEnabled = false;
    }
}
