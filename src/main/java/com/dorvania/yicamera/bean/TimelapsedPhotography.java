/*
 * One time-lapse video record. The server fields are filled by fromJson, and local fields track
 * clicks, playback and download progress. Records travel between components as a Parcelable, match
 * each other by recordId and sort with the newest createTime first. copyStateFrom moves the local
 * fields onto a newly parsed copy. Downloaded files are placed under the cache directory in a
 * folder named for the record's date, as recordId plus ".mp4".
 */
package com.dorvania.yicamera.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;

import java.io.File;

import org.json.JSONObject;

public class TimelapsedPhotography implements Parcelable, Comparable {
    public static final String TAG = "TimelapsedPhotography";
    public static final String DIR_NAME = "timelapsed";//本地存储文件夹
    public static final String VIDEO_SUFFIX = ".mp4";
    public static final int SPLIT_DURATION_MS = 3000;
    public static final int RETENTION_DAYS = 10;
    /**
     * 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms.
     */
    public static final long RETENTION_MS = 10L * 24 * 60 * 60 * 1000; // 保留最近 10 天
    private static final String END_OF_DAY_SUFFIX = "235959";

    //===================服务器数据===================
    public String recordId;
    public long startTime;
    public long createTime;
    public long updateTime;
    public long endTime;
    public int enable;
    public long duration;
    public String videoPlayUrl;
    public String userId;
    public int state;
    public String devUid;
    public int type;

    //===================本地状态数据===================
    public long clickTime;
    public boolean isClicked;//是否被点击过
    public boolean isPlaying;//是否正在播放
    public int downloadState;//下载状态
    public int downloadProgress;
    public String filePath;

    public TimelapsedPhotography() {
    }

    /**
     * Must read fields in exactly the order and with the same types that writeToParcel writes
     * them; the booleans travel as one byte each, with nonzero meaning true.
     */
    protected TimelapsedPhotography(Parcel in) {
        recordId = in.readString();
        startTime = in.readLong();
        createTime = in.readLong();
        updateTime = in.readLong();
        endTime = in.readLong();
        enable = in.readInt();
        duration = in.readLong();
        videoPlayUrl = in.readString();
        userId = in.readString();
        state = in.readInt();
        devUid = in.readString();
        type = in.readInt();
        clickTime = in.readLong();
        isClicked = in.readByte() != 0;
        isPlaying = in.readByte() != 0;
        downloadState = in.readInt();
        downloadProgress = in.readInt();
        filePath = in.readString();
    }

    public static final Creator<TimelapsedPhotography> CREATOR = new Creator<TimelapsedPhotography>() {
        @Override
        public TimelapsedPhotography createFromParcel(Parcel in) {
            return new TimelapsedPhotography(in);
        }

        @Override
        public TimelapsedPhotography[] newArray(int size) {
            return new TimelapsedPhotography[size];
        }
    };

    /**
     * @return 今天 23:59:59 再往前 10 天的时间戳（毫秒）
     */
    public static long getRetentionStartTime() {
        // Appends 235959 to AppDateUtil's compact form of today's date and parses it back to
        // milliseconds, then subtracts ten days, which gives 23:59:59 on the date ten days
        // earlier.
        long todayEnd = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + END_OF_DAY_SUFFIX);
        return todayEnd - RETENTION_MS;
    }

    public static TimelapsedPhotography fromJson(JSONObject obj) {
        if (obj == null) {
            // A null input yields null, so callers must check the result before use.
            return null;
        }
        TimelapsedPhotography item = new TimelapsedPhotography();
        // The server's "id" key becomes recordId; optString gives "" instead of null when the key
        // is missing, so records built here never have a null recordId.
        item.recordId = obj.optString("id");
        item.startTime = obj.optLong("startTime");
        item.createTime = obj.optLong("createTime");
        item.updateTime = obj.optLong("updateTime");
        item.endTime = obj.optLong("endTime");
        item.duration = obj.optLong("duration");
        item.enable = obj.optInt("enable");
        item.videoPlayUrl = obj.optString("videoPlayUrl");
        item.userId = obj.optString("userId");
        item.state = obj.optInt("state");
        item.devUid = obj.optString("devUid");
        item.type = obj.optInt("type");
        // Local fields stay at their defaults, so downloadState is 0, which matches none of the
        // DOWNLOAD_ constants.
        return item;
    }

    public static String getDownloadDir(Context context) {
        return FileUtils2.getCacheRootDir(context) + File.separator + DIR_NAME + File.separator;
    }

    /**
     * Copies only the local fields, so a freshly parsed record keeps the click, playback and
     * download state of the matching old one; a null argument changes nothing.
     */
    public void copyStateFrom(TimelapsedPhotography old) {
        if (old == null) return;
        this.clickTime = old.clickTime;
        this.isClicked = old.isClicked;
        this.isPlaying = old.isPlaying;
        this.downloadState = old.downloadState;
        this.downloadProgress = old.downloadProgress;
        this.filePath = old.filePath;
    }

    /**
     * Sorts in descending order: with a createTime of 200 against 100 the result is -1, so the
     * newer record comes first. A null argument throws.
     */
    public int compareByCreateTime(TimelapsedPhotography other) {
        if (createTime > other.createTime) {
            return -1;
        }
        if (createTime == other.createTime) {
            return 0;
        }
        return 1;
    }

    public String getFilePath(Context context){
        // createTime is taken as seconds and multiplied by 1000 for the per-date folder name.
        String path = getDownloadDir(context) + AppDateUtil.formatDateByRegion(createTime * 1000) + File.separator;
        File dir = new File(path);
        //文件不存在创建文件夹
        if(!dir.exists()){
            // Creates the date folder as a side effect on every call; the path is returned and is
            // not stored in the filePath field.
            dir.mkdirs();
        }
        path = dir.getAbsolutePath() + File.separator + recordId + VIDEO_SUFFIX;
        AntsLog.d(TAG, "filePath: " + path);
        return path;
    }

    public boolean isSameVideo(TimelapsedPhotography other) {
        if(other == null){
            return false;
        }
        // Identity rests on recordId alone; a record with a null recordId throws here.
        return recordId.equals(other.recordId);
    }

    @Override
    public int compareTo(Object obj) {
        // A raw Comparable, so an argument that is not a TimelapsedPhotography throws a
        // ClassCastException.
        return compareByCreateTime((TimelapsedPhotography) obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TimelapsedPhotography) {
            TimelapsedPhotography other = (TimelapsedPhotography) obj;
            // Like isSameVideo, this compares recordId only, so the server and local fields play
            // no part in equality.
            return recordId.equals(other.recordId);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "TimelapsedPhotography{" +
                "id='" + recordId + '\'' +
                ", videoPlayUrl='" + videoPlayUrl + '\'' +
                ", state=" + state +
                ", uid='" + devUid + '\'' +
                ", type=" + type +
                ", isClicked=" + isClicked +
                ", downloadState=" + downloadState +
                ", downloadProgress=" + downloadProgress +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; adding a field means adding
        // it at the same position in both places.
        dest.writeString(recordId);
        dest.writeLong(startTime);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(endTime);
        dest.writeInt(enable);
        dest.writeLong(duration);
        dest.writeString(videoPlayUrl);
        dest.writeString(userId);
        dest.writeInt(state);
        dest.writeString(devUid);
        dest.writeInt(type);
        dest.writeLong(clickTime);
        dest.writeByte((byte) (isClicked ? 1 : 0));
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeInt(downloadState);
        dest.writeInt(downloadProgress);
        dest.writeString(filePath);
    }

    public static final int DOWNLOAD_IDLE = 1;
    public static final int DOWNLOAD_DONE = 2;
    public static final int DOWNLOAD_FAILED = 3;
    public boolean isDownloaded(){
        // Needs the DONE state, a non-empty path and a file that still exists on disk, so a file
        // deleted after download gives false even when the state still says done.
        return downloadState == DOWNLOAD_DONE && !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }
}
