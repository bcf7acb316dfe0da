/*
 * Describes one ad: where and how it appears, its links, its date range and the path of a
 * downloaded image. needDownload and isValid compare expireDateTimestamp with the current clock.
 * needDownload decides whether to fetch the image, and isValid decides whether the cached copy can
 * be shown. The class is Parcelable so it can be passed between components.
 */
package com.dorvania.yicamera.bean.gson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class AdsInfo implements Parcelable {

    /**
     * These are values for type; the Ads_Position constants below are values for position.
     */
    public static final int Ads_Type_Normal = 0;
    public static final int Ads_Type_Overlay = 1;
    public static final int Ads_Type_Banner = 3;
    public static final int Ads_Position_Splash = 1;
    public static final int Ads_Position_Alert = 4;
    public static final int Ads_Position_Banner = 6;

    public int position;
    public int type;
    public String adsUrl;
    public int id;
    public String imgUrl;
    public String startDate;
    public String expireDate;
    /**
     * These are milliseconds, since isValid and needDownload compare expireDateTimestamp directly
     * with System.currentTimeMillis().
     */
    public long startDateTimestamp;
    public long expireDateTimestamp;
    public int slideshowIndex;
    public String localPath;
    public long updateDate;

    public AdsInfo(){

    }

    /**
     * Reads fields in the same order writeToParcel writes them, so both must change together.
     */
    protected AdsInfo(Parcel in) {
        position = in.readInt();
        type = in.readInt();
        adsUrl = in.readString();
        id = in.readInt();
        imgUrl = in.readString();
        startDate = in.readString();
        expireDate = in.readString();
        startDateTimestamp = in.readLong();
        expireDateTimestamp = in.readLong();
        slideshowIndex = in.readInt();
        localPath = in.readString();
        updateDate = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only when a local path is set, that file exists on disk and the ad has not expired. It
     * checks the file system on every call.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(localPath) && (new File(localPath).exists()) && (expireDateTimestamp > System.currentTimeMillis());
    }

    /**
     * True when an image URL is set and the ad has not expired, whether or not a local copy
     * already exists.
     */
    public boolean needDownload() {
        return !TextUtils.isEmpty(imgUrl) && (expireDateTimestamp > System.currentTimeMillis());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(type);
        dest.writeString(adsUrl);
        dest.writeInt(id);
        dest.writeString(imgUrl);
        dest.writeString(startDate);
        dest.writeString(expireDate);
        dest.writeLong(startDateTimestamp);
        dest.writeLong(expireDateTimestamp);
        dest.writeInt(slideshowIndex);
        dest.writeString(localPath);
        dest.writeLong(updateDate);
    }

    public static final Creator<AdsInfo> CREATOR = new Creator<AdsInfo>() {
        @Override
        public AdsInfo createFromParcel(Parcel in) {
            return new AdsInfo(in);
        }

        @Override
        public AdsInfo[] newArray(int size) {
            return new AdsInfo[size];
        }
    };
}
