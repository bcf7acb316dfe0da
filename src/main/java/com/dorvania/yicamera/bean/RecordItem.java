/*
 * Describes one recording, local or cloud, with its playback state, file and thumbnail locations,
 * time range and video properties. The three constructors fill different subsets of fields. status
 * defaults to STATE_IDLE and title to an empty string when a constructor does not set them.
 */
package com.dorvania.yicamera.bean;

public class RecordItem {
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_CLOUD = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    public int channel;
    public int status = STATE_IDLE;

    public String title = "";
    public String description;
    /**
     * 文件播放地址
     */
    public String url;
    /**
     * 缩略图地址
     */
    public String thumbnail;
    public String deviceId;
    /**
     * 录像文件名称
     */
    public String fileName;

    /**
     * All three times are stored as given; nothing here checks that duration equals endTime minus
     * startTime.
     */
    public long startTime;
    public long endTime;
    public long duration;
    /**
     * 录像类型
     */
    public int recordType;

    public boolean favorite;
    /**
     * width, height and bitrate start at 0, and no constructor sets them.
     */
    public int width, height, bitrate;

    public RecordItem() {
    }

    /**
     * The only constructor that sets status and title; url and thumbnail stay null.
     */
    public RecordItem(int channel, int status, String title, String deviceId, String fileName, int recordType, long startTime, long endTime, long duration) {
        this.channel = channel;
        this.status = status;
        this.title = title;
        this.deviceId = deviceId;
        this.fileName = fileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordType = recordType;
        this.duration = duration;
    }

    /**
     * Sets only the device, file, record type and timing fields. channel stays 0, status stays
     * STATE_IDLE and title stays empty.
     */
    public RecordItem(int channel, String deviceId, String fileName, int recordType, long startTime, long endTime, long duration) {
        this.deviceId = deviceId;
        this.fileName = fileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordType = recordType;
        this.duration = duration;
    }

    /**
     * Fills url and thumbnail along with channel, the file fields and the timing fields. status
     * keeps STATE_IDLE and title stays empty.
     */
    public RecordItem(int channel, String deviceId, String fileName, String url, String thumbnail, int recordType, long startTime, long endTime, long duration) {
        this.channel = channel;
        this.deviceId = deviceId;
        this.fileName = fileName;
        this.url = url;
        this.thumbnail = thumbnail;
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordType = recordType;
        this.duration = duration;
    }
}
