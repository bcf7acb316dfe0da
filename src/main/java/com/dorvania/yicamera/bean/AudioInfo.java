/*
 * Describes a local audio file that can be passed through a Parcel, and checks by size and
 * extension whether the file is accepted.
 */
package com.dorvania.yicamera.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AudioInfo implements Parcelable{

    public long id;
    public String title;
    public long size;
    public String filePath;
    public boolean selected;
    public int type;

    /**
     * Reads the fields in the same order that writeToParcel writes them; selected is not
     * parcelled, so it comes back false.
     */
    protected AudioInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        size = in.readLong();
        filePath = in.readString();
        type = in.readInt();
    }

    public AudioInfo() {

    }

    /**
     * Accepts only files larger than 1000 bytes whose extension has at least three characters and
     * equals mp3 or aac, ignoring case. For example, "a/song.MP3" has its dot at index 6 of length
     * 10; 6 < 7, so "MP3" is checked and matches. "x.m4" fails, since its dot at 1 is not below 4
     * - 3.
     */
    public boolean isSupportedFormat() {
        if (TextUtils.isEmpty(filePath) || size <= 1000)
            return false;
        int pos = filePath.lastIndexOf(".");
        if (pos >= filePath.length() - 3)
            return false;
        String type = filePath.substring(pos + 1);
        return !TextUtils.isEmpty(type) && (type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("aac"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(size);
        dest.writeString(filePath);
        dest.writeInt(type);
    }

    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
