/*
 * Describes one video file with its thumbnail and transcode status, and carries it between Android
 * components as a Parcelable. writeToParcel and the protected Parcel constructor, reached through
 * CREATOR, write and read the same eleven values in one fixed order.
 */
package com.dorvania.yicamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_TIMELAPSED = "timelapsed";

    public long id;
    public long modifiedTime = 0;
    public String filePath;
    public String createDate;
    public long createTime;
    /**
     * Starts as "" rather than null, but a Parcel round trip carries whatever value is set, null
     * included.
     */
    public String thumbnailPath = "";
    public String thumbnailName;
    public int duration;

    public boolean isTimelapse = false;

    public int transcodeState = 0;
    public int transcodeService = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    public VideoInfo() {
    }

    protected VideoInfo(Parcel in) {
        // Must read in the same order writeToParcel writes. A mismatch shifts values between
        // fields of the same type, or throws off every read after it.
        id = in.readLong();
        modifiedTime = in.readLong();
        filePath = in.readString();
        createDate = in.readString();
        createTime = in.readLong();
        thumbnailPath = in.readString();
        thumbnailName = in.readString();
        duration = in.readInt();
        // The boolean travels as a byte: writeToParcel sends 1 or 0, and any non-zero byte reads
        // back as true.
        isTimelapse = in.readByte() != 0;
        transcodeState = in.readInt();
        transcodeService = in.readInt();
    }

    @Override
    public String toString() {
        // Leaves out id, modifiedTime, thumbnailName and isTimelapse, so two different records can
        // print the same text.
        return "VideoInfo{" +
                "filePath='" + filePath + '\'' +
                ", createDate='" + createDate + '\'' +
                ", createTime=" + createTime +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", duration=" + duration +
                ", transcodeState=" + transcodeState +
                ", transcodeService=" + transcodeService +
                '}';
    }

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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(modifiedTime);
        dest.writeString(filePath);
        dest.writeString(createDate);
        dest.writeLong(createTime);
        dest.writeString(thumbnailPath);
        dest.writeString(thumbnailName);
        dest.writeInt(duration);
        dest.writeByte((byte) (isTimelapse ? 1 : 0));
        dest.writeInt(transcodeState);
        dest.writeInt(transcodeService);
    }
}
