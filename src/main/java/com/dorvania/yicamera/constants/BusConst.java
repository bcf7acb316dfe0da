/*
 * Supplies distinct marker objects, one per event name, with no data inside them. Each field holds
 * its own `new Object()`, so the markers can be told apart only by reference. `equals` on them is
 * also a reference check.
 */
package com.dorvania.yicamera.constants;

public class BusConst {
    /**
     * Created once, when the class initializes. A separate `new Object()` made anywhere else never
     * matches this marker, even under `equals`.
     */
    public static final Object MESSAGE_USER_LOGIN = new Object();
    public static final Object MESSAGE_USER_LOGOUT = new Object();
    public static final Object MESSAGE_USER_INFO_CHANGED = new Object();
    public static final Object ENTER_VIDEO_FULLSCREEN_MODE = new Object();
    public static final Object QUIT_VIDEO_FULLSCREEN_MODE = new Object();
    public static final Object CAMERA_CONFIGED = new Object();
    public static final Object CAMERA_REMOVED = new Object();
    public static final Object REPLACE_IVRIGHT = new Object();
    public static final Object CONNECTION_IS_CHANGED = new Object();
    public static final Object DEVICE_INFO_CHNAGED = new Object();
    public static final Object REBOOT_CAMERA = new Object();
    public static final Object RELOAD_DEVICE_LIST = new Object();
    public static final Object FINISH_LOGIN = new Object();
    public static final Object REFRESH_DEVICE = new Object();
    public static final Object NEED_REFRESH_DEVICE_PIC = new Object();
    public static final Object REMOVE_MAIN_TIP = new Object();
    public static final Object DO_SEEK = new Object();

}
