/*
 * Holds one media item in mutable fields and is Parcelable so Android can pass it between
 * components. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so any field change must be made in both places. fileUri and thumbnailUri are not in the parcel
 * and come back null. Equality and hashing go by mediaId alone.
 */
package com.dorvania.yicamera.vlog;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo implements Parcelable {
    public String filePath;
    public String fileUri;
    public String thumbnailPath;
    public String thumbnailUri;
    public String mimeType;
    public String title;
    public long startTime;
    public int duration;
    public int mediaId;
    public long addTime;
    public boolean square;
    public int type;


    protected MediaInfo(Parcel in) {
        filePath = in.readString();
        thumbnailPath = in.readString();
        mimeType = in.readString();
        title = in.readString();
        startTime = in.readLong();
        duration = in.readInt();
        mediaId = in.readInt();
        addTime = in.readLong();
        // A boolean travels as a single byte: writeToParcel writes 1 or 0, and any nonzero byte
        // reads back as true.
        square = in.readByte() != 0;
        type = in.readInt();
    }

    public MediaInfo() {
    }

    /**
     * The Android framework looks up this static CREATOR field to rebuild single instances and
     * arrays from a parcel.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "filePath='" + filePath + '\'' +
                ", fileUri='" + fileUri + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", thumbnailUri='" + thumbnailUri + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", title='" + title + '\'' +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", id=" + mediaId +
                ", addTime=" + addTime +
                ", isSquare=" + square +
                ", type=" + type +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof MediaInfo){
            // Records with the same mediaId are equal even if their paths or titles differ, e.g.
            // two records with id 7. Null or another type fails instanceof and gives false.
            return mediaId==((MediaInfo)obj).mediaId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so hash-based collections treat records with the same mediaId as one
        // key.
        return mediaId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeString(title);
        dest.writeLong(startTime);
        dest.writeInt(duration);
        dest.writeInt(mediaId);
        dest.writeLong(addTime);
        dest.writeByte((byte) (square ? 1 : 0));
        dest.writeInt(type);
    }
}
