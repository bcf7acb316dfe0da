package com.dorvania.yicamera.bean.gson;

import java.io.Serializable;
import java.util.List;

/**
 * The server's reply listing a group's members (or its join requests), as Gson reads the whole
 * reply.
 */
public class GroupMembersInfo {
    private int code;
    private List<MembersBean> members;

    public List<MembersBean> getMembers() {
        return members;
    }

    /**
     * A member of a group: the user, the nickname and picture in the group, the member type (3
     * the group's owner), the state (1 asking to join, 2 member) and the note sent with a join
     * request.
     */
    public static class MembersBean implements Serializable {
        private int memUserId;
        private String memNickName;
        private String memAvatarUrl;
        private int memType;
        private int memState;
        private int memGroupId;
        private String memMemo;

        public int getMemUserId() {
            return memUserId;
        }

        public String getMemNickName() {
            return memNickName;
        }

        public String getMemAvatarUrl() {
            return memAvatarUrl;
        }

        public int getMemType() {
            return memType;
        }

        public int getMemState() {
            return memState;
        }

        public int getMemGroupId() {
            return memGroupId;
        }

        public String getMemMemo() {
            return memMemo;
        }
    }
}
