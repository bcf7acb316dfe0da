package com.syvolin.cloud.newCloud.bean;

/**
 * One day of the sign-in (attend) task: its title and picture, and its reward (rewardType 1 is
 * cloud diamonds: baseReward, plus extraReward on that day). count is how many days the user has
 * signed so far, the same on every day of the list.
 */
public class AttendTaskInfo {
    private String title;
    private String img;
    private int rewardType;
    private String baseReward;
    private String extraReward;
    private int count;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getBaseReward() {
        return baseReward;
    }

    public String getExtraReward() {
        return extraReward;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
