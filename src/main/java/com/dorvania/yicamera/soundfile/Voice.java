package com.dorvania.yicamera.soundfile;

import com.google.gson.annotations.Expose;
import com.syvolin.base.http.HmacSigner;
import com.syvolin.yiplayer.VoiceInfo;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A recorded voice clip of the user, as the _voice table keeps it: its name and length, where it
 * is stored on the server and on the phone, when it was made, a description and its size.
 */
public class Voice implements VoiceInfo, Serializable {
    private long id;
    private String name = "";
    private int length;
    private String url = "";
    private String userid = "";
    private String path = "";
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

    /** Takes what the server holds of this voice: its name and address (the rest is kept here). */
    public void updateFromRemoteItem(Voice remote) {
        this.name = remote.name;
        this.url = remote.url;
    }

    /** The voice as it is saved on the server, once its file is uploaded to url, signed with the user's token. */
    public VoiceBean toBean(String userAccount, String userToken, String userTokenSecret) {
        VoiceBean bean = new VoiceBean();
        bean.fileSize = String.valueOf(fileSize);
        bean.fileUrl = url;
        bean.name = name;
        bean.playDuration = String.valueOf(length);
        bean.userid = userAccount;
        bean.timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> map = new TreeMap<>();
        map.put("fileSize", bean.fileSize);
        map.put("fileUrl", bean.fileUrl);
        map.put("name", bean.name);
        map.put("playDuration", bean.playDuration);
        map.put("userid", bean.userid);
        map.put("seq", bean.seq);
        map.put("timestamp", bean.timestamp);
        bean.hmac = HmacSigner.sign(map, userToken + "&" + userTokenSecret);
        return bean;
    }

    public static class VoiceBean {
        @Expose
        public String fileSize;
        @Expose
        public String fileUrl;
        @Expose
        public String name;
        @Expose
        public String playDuration;
        @Expose
        public String userid;
        @Expose
        public String seq = "1";
        @Expose
        public String timestamp;
        @Expose
        public String hmac;
    }

    /** A new name for the voice of that id, signed with the user's token. */
    public static class NameBody {
        @Expose
        public String id;
        @Expose
        public String name;
        @Expose
        public String userid;
        @Expose
        public String account;
        @Expose
        public String seq = "1";
        @Expose
        public String timestamp;
        @Expose
        public String hmac;

        public NameBody(String id, String name, String userid, String account, String userToken, String userTokenSecret) {
            this.id = id;
            this.name = name;
            this.userid = userid;
            this.account = account;
            this.timestamp = String.valueOf(System.currentTimeMillis());
            Map<String, String> map = new TreeMap<>();
            map.put("id", id);
            map.put("name", name);
            map.put("userid", userid);
            map.put("account", account);
            map.put("seq", seq);
            map.put("timestamp", timestamp);
            this.hmac = HmacSigner.sign(map, userToken + "&" + userTokenSecret);
        }
    }
}
