package com.dorvania.yicamera.bean.gson;

import java.io.Serializable;
import java.util.List;

/**
 * The server's reply with a group's cameras, the group and the asking member, as Gson reads the
 * whole reply.
 */
public class GetGroupDevicesResponse implements Serializable {
    private int code;
    private GroupsInfo.GroupsBean group;
    private GroupMembersInfo.MembersBean member;
    private List<DevicesBean> devices;

    public GroupsInfo.GroupsBean getGroup() {
        return group;
    }

    public GroupMembersInfo.MembersBean getMember() {
        return member;
    }

    public List<DevicesBean> getDevices() {
        return devices;
    }

    /**
     * A camera in a group: its uid and name, the group and its state (1 live).
     */
    public static class DevicesBean implements Serializable {
        private String devUid;
        private String devName;
        private int groupId;
        private int devState;

        public String getDevUid() {
            return devUid;
        }

        public String getDevName() {
            return devName;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getDevState() {
            return devState;
        }
    }
}
