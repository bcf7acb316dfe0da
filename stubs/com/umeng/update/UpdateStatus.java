/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which can't be had: the answers of an update
 * check and the ways its prompt is shown.
 */
package com.umeng.update;

public class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
    public static final int NoneWifi = 2;
    public static final int Timeout = 3;
    public static final int STYLE_DIALOG = 0;
    public static final int STYLE_NOTIFICATION = 1;
}
