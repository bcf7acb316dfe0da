/*
 * Describes one live show: its author, stream and play addresses, counters, and its comment and
 * observer lists. fromJson builds an instance from a JSON object string. writeToParcel and the
 * Parcel constructor move most fields and both lists between components. Fields that neither path
 * touches keep their Java defaults, null or zero, until a caller sets them. These are liveUrl,
 * detail, replayId and the sd, hd, fhd and history addresses.
 */
package com.dorvania.yicamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvolin.log.AntsLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePGCVideoInfo implements Parcelable {
    public int showId;
    public String authorId;
    public String state;
    public String name;
    public String coverUrl;
    public String coverDownloadUrl;
    public String authorName;
    public String authorAvatar;
    public String liveChannel;
    public String rtmpPushUrl;
    public String videoPlayUrl;
    public String videoWebsiteUrl;
    public String deviceUid;
    public String streamUid;
    public String makeReplay;
    public String notice;
    public long startedTime;
    public int length;
    public int viewCount;
    public String channel;
    public int favorCount;
    public String htmlPlayUrl;
    /** The show's live on Weibo (its id and address there), and the preview address the server turns into a play address. */
    public String liveId;
    public String liveUrl;
    public String previewUrl;
    /** What the server answers a started live with, kept as it came. */
    public String detail;
    public String replayId;
    public String sdUrl;
    public String hdUrl;
    public String fhdUrl;
    public String historyUrl;


    /**
     * These four counters and flags are parceled but never set by fromJson, so parsed instances
     * hold 0 here until set elsewhere.
     */
    public int shareCount;
    public int isFavorite;
    public int isCommentOpen;
    public int isCommentTop;

    /**
     * Both lists start empty rather than null, so parsed or freshly built instances can be
     * iterated without checks.
     */
    public ArrayList<LivePGCCommentInfo> commentList = new ArrayList<>();
    public ArrayList<LivePGCObserverInfo> observerList = new ArrayList<>();

    public LivePGCVideoInfo() {
    }

    /**
     * Keys are read with the opt methods, so a missing key gives 0 or an empty string instead of
     * failing. Only text that is not a JSON object throws, and then the instance comes back with
     * every field at its default. Keys do not map one-to-one by name: "cover" fills coverUrl,
     * "url" fills videoPlayUrl, and "videoPlayUrl" fills videoWebsiteUrl.
     */
    public static LivePGCVideoInfo fromJson(String jsonData) {
        LivePGCVideoInfo result = new LivePGCVideoInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // A missing showId or favorCount reads as 0, so a parsed 0 cannot be told apart from
            // an absent key.
            result.showId = jsonObject.optInt("showId");
            result.favorCount = jsonObject.optInt("favorCount");
            result.state = jsonObject.optString("state");
            result.name = jsonObject.optString("name");
            result.deviceUid = jsonObject.optString("deviceUid");//设备uid
            result.streamUid = jsonObject.optString("streamUid");
            result.authorId = jsonObject.optString("authorId");//主播id
            result.authorName = jsonObject.optString("authorName");//主播name
            result.authorAvatar = jsonObject.optString("authorAvatar");
            result.coverUrl = jsonObject.optString("cover");
            result.makeReplay = jsonObject.optString("makeReplay");
            result.length = jsonObject.optInt("length");
            // startedTime is read as a long, so values beyond int range keep full precision.
            result.startedTime = jsonObject.optLong("startedTime");
            result.channel = jsonObject.optString("channel");
            result.notice = jsonObject.optString("notice");
            // Example: {"url":"a","videoPlayUrl":"b"} gives videoPlayUrl "a" and videoWebsiteUrl
            // "b".
            result.videoPlayUrl = jsonObject.optString("url");
            result.videoWebsiteUrl = jsonObject.optString("videoPlayUrl");
            result.viewCount = jsonObject.optInt("viewCount");
            result.htmlPlayUrl = jsonObject.optString("htmlPlayUrl");
            result.liveId = jsonObject.optString("liveId");
            result.previewUrl = jsonObject.optString("previewUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            AntsLog.e("LivePGCVideoInfo",e.getMessage());
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is the ints first, then the strings, then startedTime as a long, the live id
        // and preview address, then the two lists. The Parcel constructor reads in exactly this
        // order, so change both together.
        out.writeInt(this.showId);
        out.writeInt(this.length);
        out.writeInt(this.viewCount);
        out.writeInt(this.favorCount);
        out.writeInt(this.shareCount);
        out.writeInt(this.isFavorite);
        out.writeInt(this.isCommentOpen);
        out.writeInt(this.isCommentTop);
        out.writeString(this.authorId);
        out.writeString(this.state);
        out.writeString(this.name);
        out.writeString(this.coverUrl);
        out.writeString(this.coverDownloadUrl);
        out.writeString(this.authorName);
        out.writeString(this.authorAvatar);
        out.writeString(this.liveChannel);
        out.writeString(this.rtmpPushUrl);
        out.writeString(this.videoPlayUrl);
        out.writeString(this.videoWebsiteUrl);
        out.writeString(this.htmlPlayUrl);
        out.writeString(this.deviceUid);
        out.writeString(this.streamUid);
        out.writeString(this.makeReplay);
        out.writeString(this.notice);
        out.writeLong(this.startedTime);
        out.writeString(this.liveId);
        out.writeString(this.previewUrl);
        // writeList writes each element together with its type so readList can recreate it. The
        // list elements must therefore be types a Parcel can write, such as Parcelables.
        out.writeList(this.commentList);
        out.writeList(this.observerList);
    }

    /**
     * Reads back by position in exactly the write order. startedTime sits in the middle as a long,
     * so reading it as an int would shift every later field.
     */
    protected LivePGCVideoInfo(Parcel in) {
        this.showId = in.readInt();
        this.length = in.readInt();
        this.viewCount = in.readInt();
        this.favorCount = in.readInt();
        this.shareCount = in.readInt();
        this.isFavorite = in.readInt();
        this.isCommentOpen = in.readInt();
        this.isCommentTop = in.readInt();
        this.authorId = in.readString();
        this.state = in.readString();
        this.name = in.readString();
        this.coverUrl = in.readString();
        this.coverDownloadUrl = in.readString();
        this.authorName = in.readString();
        this.authorAvatar = in.readString();
        this.liveChannel = in.readString();
        this.rtmpPushUrl = in.readString();
        this.videoPlayUrl = in.readString();
        this.videoWebsiteUrl = in.readString();
        this.htmlPlayUrl = in.readString();
        this.deviceUid = in.readString();
        this.streamUid = in.readString();
        this.makeReplay = in.readString();
        this.notice = in.readString();
        this.startedTime = in.readLong();
        this.liveId = in.readString();
        this.previewUrl = in.readString();
        // readList appends into the list it is given, so fresh lists are set here before reading.
        // The class loaders let the Parcel resolve the comment and observer classes.
        this.commentList = new ArrayList<>();
        this.observerList = new ArrayList<>();
        in.readList(this.commentList, LivePGCCommentInfo.class.getClassLoader());
        in.readList(this.observerList, LivePGCObserverInfo.class.getClassLoader());
    }

    /**
     * Delegates to the Parcel constructor; newArray lets the framework build typed arrays.
     */
    public static final Parcelable.Creator<LivePGCVideoInfo> CREATOR = new Creator<LivePGCVideoInfo>() {
        public LivePGCVideoInfo[] newArray(int size) {
            return new LivePGCVideoInfo[size];
        }

        public LivePGCVideoInfo createFromParcel(Parcel in) {
            return new LivePGCVideoInfo(in);
        }
    };

    @Override
    public String toString() {
        // Prints most fields and both lists, but leaves out previewUrl, channel and the fields
        // that are not parceled.
        return "LivePGCVideoInfo{" +
                "showId=" + showId +
                ", length=" + length +
                ", viewCount=" + viewCount +
                ", favorCount=" + favorCount +
                ", shareCount=" + shareCount +
                ", isFavorite=" + isFavorite +
                ", isCommentOpen=" + isCommentOpen +
                ", isCommentTop=" + isCommentTop +
                ", authorId='" + authorId + '\'' +
                ", state='" + state + '\'' +
                ", name='" + name + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", coverDownloadUrl=" + coverDownloadUrl + '\'' +
                ", authorName='" + authorName + '\'' +
                ", authorAvatar='" + authorAvatar + '\'' +
                ", liveChannel='" + liveChannel + '\'' +
                ", rtmpPushUrl='" + rtmpPushUrl + '\'' +
                ", videoPlayUrl='" + videoPlayUrl + '\'' +
                ", videoWebsiteUrl='" + videoWebsiteUrl + '\'' +
                ", uid='" + deviceUid + '\'' +
                ", stream_uid='" + streamUid + '\'' +
                ", makeReplay='" + makeReplay + '\'' +
                ", notice='" + notice + '\'' +
                ", startedTime=" + startedTime +
                ", commentInfo=" + commentList +
                ", observerInfo=" + observerList +
                ", htmlPlayUrl=" + htmlPlayUrl +
                ", liveId=" + liveId +
                '}';
    }
}
