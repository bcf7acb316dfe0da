package com.dorvania.yicamera.bean.gson;

import java.io.Serializable;
import java.util.List;

/**
 * The server's reply with a group's registration (organisation, class and its contact), with the
 * group, the asking member and the group's cameras, as Gson reads the whole reply.
 */
public class GetGroupAuthResponse implements Serializable {
    private int code;
    private GroupAuthInfoBean groupAuthInfo;
    private GroupsInfo.GroupsBean group;
    private GroupMembersInfo.MembersBean member;
    private List<GetGroupDevicesResponse.DevicesBean> devices;

    public GroupAuthInfoBean getGroupAuthInfo() {
        return groupAuthInfo;
    }

    public GroupsInfo.GroupsBean getGroup() {
        return group;
    }

    public GroupMembersInfo.MembersBean getMember() {
        return member;
    }

    public List<GetGroupDevicesResponse.DevicesBean> getDevices() {
        return devices;
    }

    public static class GroupAuthInfoBean implements Serializable {
        private String orgName;
        private String className;
        private String classContactName;
        private String classContactPhone;

        public String getOrgName() {
            return orgName;
        }

        public String getClassName() {
            return className;
        }

        public String getClassContactName() {
            return classContactName;
        }

        public String getClassContactPhone() {
            return classContactPhone;
        }
    }
}
