package com.dorvania.yicamera.bean.gson;

import java.util.List;

/**
 * The server's reply with a group's settings: the group, the asking member, the group's cameras
 * and the member counts (memCreateCnt: join requests waiting), as Gson reads the whole reply.
 */
public class GetGroupSettingInfoResponse {
    private int code;
    private GroupsInfo.GroupsBean group;
    private GroupMembersInfo.MembersBean member;
    private List<GetGroupDevicesResponse.DevicesBean> devices;
    private MemStatsBean memStats;

    public GroupsInfo.GroupsBean getGroup() {
        return group;
    }

    public GroupMembersInfo.MembersBean getMember() {
        return member;
    }

    public List<GetGroupDevicesResponse.DevicesBean> getDevices() {
        return devices;
    }

    public MemStatsBean getMemStats() {
        return memStats;
    }

    public static class MemStatsBean {
        private int memCreateCnt;

        public int getMemCreateCnt() {
            return memCreateCnt;
        }
    }
}
