package com.dorvania.yicamera.bean.gson;

import java.io.Serializable;
import java.util.List;

/**
 * The server's reply listing the user's groups, as Gson reads the whole reply.
 */
public class GroupsInfo {
    private int code;
    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    /**
     * A user group: its id, name, picture, notice and number of members.
     */
    public static class GroupsBean implements Serializable {
        private int id;
        private String groupName;
        private String groupAvatarUrl;
        private String groupNotification;
        private int groupMemCnt;

        public int getId() {
            return id;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupAvatarUrl() {
            return groupAvatarUrl;
        }

        public String getGroupNotification() {
            return groupNotification;
        }

        public int getGroupMemCnt() {
            return groupMemCnt;
        }
    }
}
