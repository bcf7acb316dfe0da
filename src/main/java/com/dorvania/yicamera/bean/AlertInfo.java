/*
 * Holds one camera alert and moves it between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. It also gives the sort order (newest first through compareTo), the test for whether
 * two alerts are the same event, and the paths and URLs used to load the alert's video and first
 * image.
 */
package com.dorvania.yicamera.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.dorvania.yicamera.util.ImageSaver;
import com.dorvania.yicamera.util.TimeUtils;

import java.io.File;

public class AlertInfo implements Parcelable, Comparable
{
	public int category;

	public String uid;
	public String did;
	public long time;

	public int yiType;
	public int yiSubType;
	public String alertTitle = "";
	public String alertContent = "";
	public String alertExtra = "";
	public String message;

	public String videoUrl;
	public String imageUrl;
	public long endTime;
	public long loadTime;
	/**
	 * Private and set to -1; none of the shown methods read it.
	 */
	private long cacheTime = -1;
	public int source;

	public boolean show = true;
	public boolean handled;
	public boolean notified;
	public int level;

	public String localTag;
	public String thumbnail;
	public String imageNames;
	public String alertId;
	public int flag;
	
	public AlertInfo()
	{
	}

	public static String getCacheDir(Context context) {
		return ImageSaver.getRootDir(context) + "ivCache";
	}

	/**
	 * Takes the time parsed from today's date with "235959" appended, that is the end of today,
	 * and subtracts 604,800,000 ms (7 × 24 × 60 × 60 × 1000), giving the same time seven days
	 * earlier.
	 */
	public static long getWeekAgoTime() {
		return TimeUtils.parseTime(TimeUtils.getCurrentDate() + "235959") - 7 * 24 * 60 * 60 * 1000;
	}

	/**
	 * Read order must match writeToParcel field for field; a mismatch shifts every later value
	 * into the wrong field.
	 */
	private AlertInfo(Parcel in) {
		category = in.readInt();
		uid = in.readString();
		time = in.readLong();
		did = in.readString();
		yiType = in.readInt();
		yiSubType = in.readInt();
		message = in.readString();
		alertTitle = in.readString();
		alertContent = in.readString();
		alertExtra = in.readString();
		videoUrl = in.readString();
		imageUrl = in.readString();
		endTime = in.readLong();
		loadTime = in.readLong();
		source = in.readInt();
		handled = (in.readInt() == 1);
		notified = (in.readInt() == 1);
		level = in.readInt();
		thumbnail = in.readString();
		imageNames = in.readString();
		alertId = in.readString();
		flag = in.readInt();
		// written inverted: 0 means shown
		show = in.readInt() == 0;
	}

	public static final Creator<AlertInfo> CREATOR = new Creator<AlertInfo>() {
		@Override
		public AlertInfo createFromParcel(Parcel in) {
			return new AlertInfo(in);
		}

		@Override
		public AlertInfo[] newArray(int size) {
			return new AlertInfo[size];
		}
	};

	/**
	 * The video file is named did_time.mp4, inside an "ivCache" subfolder named from the alert
	 * time by formatToEventDateStyle.
	 */
	public String getVideoPath(Context ctx)
	{
		return ImageSaver.getFilePath(ctx, "ivCache" + File.separator + TimeUtils.formatToEventDateStyle(time), did + "_" + time + ".mp4");
	}

	/**
	 * True once more than 10,000 ms have passed since loadTime.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() > loadTime + 10 * 1000;
	}

    /**
     * Requires equal time, uid, did, title, content, type and subtype. uid, did, alertTitle and
     * alertContent are dereferenced on this object, so they must be non-null here. Categories then
     * match if they are equal, or if both fall in the same pair: 1/2, 3/4, 5/6, 7/8, 9/10, 11/12,
     * 13/14, 15/16 or 17/18. For example, 3 against 4 matches, but 4 against 5 does not, and any
     * other category matches only itself.
     */
    public boolean isSameAlert(AlertInfo alertInfo) {
        if (alertInfo == null)
            return false;

        boolean same = false;
        if (this.time == alertInfo.time
                && this.uid.equals(alertInfo.uid)
                && this.did.equals(alertInfo.did)
                && this.alertTitle.equals(alertInfo.alertTitle)
                && this.alertContent.equals(alertInfo.alertContent)
                && this.yiType == alertInfo.yiType
                && this.yiSubType == alertInfo.yiSubType){
            // categories that come in pairs count as the same alert
            if (this.category == alertInfo.category) {
                same = true;
            } else if (this.category == 1 || this.category == 2) {
                if (alertInfo.category == 1 || alertInfo.category == 2) {
                    same = true;
                }
            } else if (this.category == 3 || this.category == 4) {
                if (alertInfo.category == 3 || alertInfo.category == 4) {
                    same = true;
                }
            } else if (this.category == 5 || this.category == 6) {
                if (alertInfo.category == 5 || alertInfo.category == 6) {
                    same = true;
                }
            } else if (this.category == 7 || this.category == 8) {
                if (alertInfo.category == 7 || alertInfo.category == 8) {
                    same = true;
                }
            } else if (this.category == 9 || this.category == 10) {
                if (alertInfo.category == 9 || alertInfo.category == 10) {
                    same = true;
                }
            } else if (this.category == 13 || this.category == 14) {
                if (alertInfo.category == 13 || alertInfo.category == 14) {
                    same = true;
                }
            } else if (this.category == 15 || this.category == 16) {
                if (alertInfo.category == 15 || alertInfo.category == 16) {
                    same = true;
                }
            } else if (this.category == 11 || this.category == 12) {
                if (alertInfo.category == 11 || alertInfo.category == 12) {
                    same = true;
                }
            } else if (this.category == 17 || this.category == 18) {
                if (alertInfo.category == 17 || alertInfo.category == 18) {
                    same = true;
                }
            }
        }
		return same;
	}

	// newer alerts sort first
	public int compareByTime(AlertInfo alertInfo) {
		// A null argument returns 1, so this alert sorts after the null.
		if (alertInfo == null)
			return 1;

		int res = 0;
		if (this.time > alertInfo.time) {
			res = -1;
		} else if (this.time < alertInfo.time) {
			res = 1;
		}
		return res;
	}

	/**
	 * A single URL with no comma is paired with imageNames as it is, which may be null. For a
	 * comma-separated URL, imageNames must also contain a comma, and the first entry of each is
	 * used: "a,b" with "x,y" gives (a, x). Otherwise, including an empty imageUrl, the result is
	 * null.
	 */
	public Pair<String, String> getUrlPair() {
		Pair pair = null;
		if (!TextUtils.isEmpty(imageUrl)) {
			if (!imageUrl.contains(",")) {
				pair = new Pair(imageUrl, imageNames);
			} else if (imageUrl.contains(",") && !TextUtils.isEmpty(imageNames) && imageNames.contains(",")) {
				String[] urlArray = imageUrl.split(",");
				String[] nameArray = imageNames.split(",");
				pair = new Pair(urlArray[0], nameArray[0]);
			}
		}
		return pair;
	}

    /**
     * Delegates to compareByTime, so sorting puts newer alerts first. An argument that is not an
     * AlertInfo throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByTime((AlertInfo) another);
    }

    @Override
	public String toString() {
		return "AlertInfo{" +
				"mCategory=" + category +
				", mUid='" + uid + '\'' +
				", mDid='" + did + '\'' +
				", mTime=" + time +
				", mYiType=" + yiType +
				", mYiSubType=" + yiSubType +
				", mVideoUrl='" + videoUrl + '\'' +
				", mImageUrl='" + imageUrl + '\'' +
				", mId='" + alertId + '\'' +
				", message='" + message + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(category);
		out.writeString(uid);
		out.writeLong(time);
		out.writeString(did);
		out.writeInt(yiType);
		out.writeInt(yiSubType);
		out.writeString(message);
		out.writeString(alertTitle);
		out.writeString(alertContent);
		out.writeString(alertExtra);
		out.writeString(videoUrl);
		out.writeString(imageUrl);
		out.writeLong(endTime);
		out.writeLong(loadTime);
		out.writeInt(source);
		out.writeInt(handled ? 1 : 0);
		out.writeInt(notified ? 1 : 0);
		out.writeInt(level);
		out.writeString(thumbnail);
		out.writeString(imageNames);
		out.writeString(alertId);
		out.writeInt(flag);
		// The inverse of show is written, so a shown alert is stored as 0; the Parcel constructor
		// reads it back the same way.
		out.writeInt(!show ? 1 : 0);
	}
}
