package com.dorvania.yicamera.bean.gson;

/**
 * The server's reply about one member of a group: the user's own nickname and the member in the
 * group, as Gson reads the whole reply.
 */
public class UserGroupMemberInfo {
    private int code;
    private String nickName;
    private GroupMembersInfo.MembersBean member;

    public String getNickName() {
        return nickName;
    }

    public GroupMembersInfo.MembersBean getMember() {
        return member;
    }
}
