/*
 * One calendar day of cloud video, identified by timeStamp, with a has-video flag and seek bar
 * events; it is Parcelable so it can travel in Android bundles and intents.
 */
package com.syvolin.cloud.newCloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvolin.base.bean.SeekBarEvent;

import java.util.ArrayList;
import java.util.List;

public class CloudVideoDay implements Parcelable {

    public long timeStamp;
    public boolean isHasVideo;
    public List<SeekBarEvent> seekBarEventList = new ArrayList<>();

    public CloudVideoDay() {

    }

    @Override
    public boolean equals(Object o) {
        // Comparing two days also merges their flags: if either has video, both are set to true,
        // even when the timestamps differ.
        if (o == null || getClass() != o.getClass()) return false;
        CloudVideoDay that = (CloudVideoDay) o;
        if (isHasVideo||that.isHasVideo){
            this.isHasVideo = true;
            that.isHasVideo = true;
        }
        return timeStamp == that.timeStamp;
    }

    @Override
    public int hashCode() {
        return (int) timeStamp;
    }

    protected CloudVideoDay(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them; seekBarEventList is not
        // parcelled and comes back empty.
        timeStamp = in.readLong();
        isHasVideo = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeStamp);
        dest.writeByte((byte) (isHasVideo ? 1 : 0));
    }

    public static final Creator<CloudVideoDay> CREATOR = new Creator<CloudVideoDay>() {
        @Override
        public CloudVideoDay createFromParcel(Parcel in) {
            return new CloudVideoDay(in);
        }

        @Override
        public CloudVideoDay[] newArray(int size) {
            return new CloudVideoDay[size];
        }
    };
}
