/*
 * A Parcelable record describing a video file. It holds the size, modification time, path,
 * creation date and time, thumbnail path, name, duration and a checked flag. It can be passed
 * between Android components. The constructor that takes a Parcel and writeToParcel must read and
 * write the fields in the same order.
 */
package com.syvolin.babycam.util;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    public long fileSize;
    public long lastModified = 0;
    public String filePath;
    public String createDate;
    public long createTime;
    public String thumbnailPath = "";
    public String fileName;
    public int duration;
    public boolean checked = false;

    public static final String UNKNOWN_TYPE = "unknown";
    public static final String TIMELAPSED_TYPE = "timelapsed";

    public VideoInfo() {
    }

    /**
     * This must mirror writeToParcel field by field. Any reordering or added field has to change
     * both methods together, or later values are read into the wrong fields.
     */
    protected VideoInfo(Parcel in) {
        fileSize = in.readLong();
        lastModified = in.readLong();
        filePath = in.readString();
        createDate = in.readString();
        createTime = in.readLong();
        thumbnailPath = in.readString();
        fileName = in.readString();
        duration = in.readInt();
        // A boolean is written as one byte, 1 or 0, and any non-zero byte reads back as true.
        checked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileSize);
        dest.writeLong(lastModified);
        dest.writeString(filePath);
        dest.writeString(createDate);
        dest.writeLong(createTime);
        dest.writeString(thumbnailPath);
        dest.writeString(fileName);
        dest.writeInt(duration);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild instances, including arrays, when unparcelling.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public String toString() {
        // Only the path, date, time, thumbnail and duration are printed. Size, name, lastModified
        // and checked are left out.
        return "VideoInfo{" +
                "filePath='" + filePath + '\'' +
                ", createDate='" + createDate + '\'' +
                ", createTime=" + createTime +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", duration=" + duration +
                '}';
    }
}
