package com.dorvania.yicamera.soundfile;

import com.syvolin.yiplayer.VoiceInfo;

/**
 * A recorded voice clip of the user, as the _voice table keeps it: its name and length, where it
 * is stored on the server and on the phone, when it was made, a description and its size.
 */
public class Voice implements VoiceInfo {
    private long id;
    private String name;
    private int length;
    private String url;
    private String userid;
    private String path;
    private long createTime;
    private String description;
    private int fileSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    // The voice as the player's doorbell list shows it: the id the camera is told to play, the
    // name and the length as the table keeps it.
    @Override
    public String getVoiceId() {
        return String.valueOf(id);
    }

    @Override
    public String getVoiceName() {
        return name;
    }

    @Override
    public int getDuration() {
        return length;
    }
}
