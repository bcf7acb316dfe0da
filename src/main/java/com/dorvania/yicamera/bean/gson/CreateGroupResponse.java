package com.dorvania.yicamera.bean.gson;

/**
 * The server's reply to creating a group: the new group, as Gson reads the whole reply.
 */
public class CreateGroupResponse {
    private int code;
    private GroupsInfo.GroupsBean group;

    public GroupsInfo.GroupsBean getGroup() {
        return group;
    }
}
