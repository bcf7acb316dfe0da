package com.dorvania.yicamera.bean;

/**
 * A camera's row in the cloud screens' lists: its uid and name, type 0 when it is on no plan and
 * 2 when it is on one, checked when that plan is the order's (or the row is chosen for it).
 */
public class DeviceListItem {
    public String uid;
    public String nickName;
    public int type;
    public boolean checked;
}
