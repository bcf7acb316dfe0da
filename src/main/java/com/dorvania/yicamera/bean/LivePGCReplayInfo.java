/*
 * Carries one replay's id, name, length and view counts, and can be passed between components as a
 * Parcelable. The Parcel constructor reads the five fields in the same order writeToParcel writes
 * them: two strings, then three ints. The CREATOR delegates to that constructor. Id and name have
 * only setters; the numeric fields have getters and setters.
 */
package com.dorvania.yicamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LivePGCReplayInfo implements Parcelable {
    private String replayId;
    private String replayName;
    private int length;
    private int viewCount;
    private int peakViewCount;

    public int getPeakViewCount() {
        return peakViewCount;
    }

    public void setPeakViewCount(int peakViewCount) {
        this.peakViewCount = peakViewCount;
    }

    public void setReplayId(String replayId) {
        this.replayId = replayId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setReplayName(String replayName) {
        this.replayName = replayName;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public LivePGCReplayInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Values are read back by position, not by name, so any change to this order needs the
        // same change in the Parcel constructor.
        out.writeString(this.replayId);
        out.writeString(this.replayName);
        out.writeInt(this.length);
        out.writeInt(this.viewCount);
        out.writeInt(this.peakViewCount);
    }

    /**
     * Protected, so the CREATOR and subclasses can use it; a string written as null reads back as
     * null.
     */
    protected LivePGCReplayInfo(Parcel in) {
        this.replayId = in.readString();
        this.replayName = in.readString();
        this.length = in.readInt();
        this.viewCount = in.readInt();
        this.peakViewCount = in.readInt();
    }

    public static final Parcelable.Creator<LivePGCReplayInfo> CREATOR = new Creator<LivePGCReplayInfo>() {
        public LivePGCReplayInfo[] newArray(int size) {
            return new LivePGCReplayInfo[size];
        }

        public LivePGCReplayInfo createFromParcel(Parcel in) {
            return new LivePGCReplayInfo(in);
        }
    };

    @Override
    public String toString() {
        return "LivePGCReplayInfo{" +
                "replayId='" + replayId + '\'' +
                ", replayName='" + replayName + '\'' +
                ", length=" + length +
                ", viewCount=" + viewCount +
                ", peakViewCount=" + peakViewCount +
                '}';
    }
}
