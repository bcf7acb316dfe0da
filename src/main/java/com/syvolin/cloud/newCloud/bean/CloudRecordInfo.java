package com.syvolin.cloud.newCloud.bean;

/**
 * One cloud video download, as kept in cloud_record.db: whose it is (userId, camera uid), what was
 * asked (videoUrl, start/end time, time zone, cloud type, group) and where it stands (status 0
 * done, 1 downloading, 2 failed; progress; size; the file). isSelected is the download list's
 * selection and videoSpeed the playback speed the video is asked at; neither is stored.
 */
public class CloudRecordInfo {
    public int id;
    public String userId;
    public String uid;
    public int status;
    public int cloudType;
    public String groupId;
    public String videoUrl;
    public String filePath;
    public String timezoneId;
    public long startTime;
    public long endTime;
    public long createTime;
    public int size;
    public int progress;
    public boolean isSelected;
    public int videoSpeed;
}
