/*
 * Holds one tab's id, link and description and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the three strings, and CREATOR rebuilds an instance through
 * the protected Parcel constructor.
 */
package com.dorvania.yicamera.bean.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AiTabInfo implements Parcelable {

    public String id;
    public String link;
    public String description;
    /**
     * This list is static, so every instance shares it, and writeToParcel leaves it out, so it
     * does not travel with a parcel.
     */
    public static ArrayList<Integer> order = new ArrayList<>();

    protected AiTabInfo(Parcel in) {
        // The reads follow the id, link, description order that writeToParcel writes, so a new
        // field has to be added to both in the same position.
        id = in.readString();
        link = in.readString();
        description = in.readString();
    }

    public static final Creator<AiTabInfo> CREATOR = new Creator<AiTabInfo>() {
        @Override
        public AiTabInfo createFromParcel(Parcel in) {
            return new AiTabInfo(in);
        }

        @Override
        public AiTabInfo[] newArray(int size) {
            return new AiTabInfo[size];
        }
    };

    @Override
    public String toString() {
        return "AiTabInfo{" +
                "id='" + id + '\'' +
                ", link='" + link + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(description);
    }
}
