package com.dorvania.yicamera.bean.group;

/**
 * A camera of the user offered for a user group: its name and uid, the group, and whether it is
 * already in the group, picked or not picked.
 */
public class GroupDeviceItem {
    public static final int STATE_UNSELECTED = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_ASSOCIATED = 2;

    public String name;
    public String uid;
    public String groupId;
    public int state;
}
