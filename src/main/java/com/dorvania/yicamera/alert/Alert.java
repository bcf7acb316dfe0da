package com.dorvania.yicamera.alert;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.RetentionPeriods;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.yiplayer.PlayerStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One alert (event) of a camera, as the server sends it and as the alert_info table keeps it
 * (AlertDaoImpl reads and writes every column below). Sorts newest first.
 * A Java class, so that its Kotlin callers may use both the property form (alert.uid) and the
 * getter form (alert.getUid()).
 */
public class Alert implements Parcelable, Comparable<Alert>, PlayerStatus {

    public static final int URL_EXPIRE_MINUTE = 10;

    public static final int YI_TYPE_ALERT = 0;
    public static final int YI_TYPE_DAILY_HIGHLIGHT = 1;
    public static final int YI_TYPE_SMART_INTERATION = 2;
    public static final int YI_TYPE_PANORAMA_CAPTURE = 3;
    public static final int YI_TYPE_GATEWAY = 256;
    public static final int YI_TYPE_DOOR_SENSOR = 512;
    public static final int YI_TYPE_PIR = 1024;
    public static final int YI_SUBTYPE_ALERT_MOVE = 0x01;
    public static final int YI_SUBTYPE_ALERT_HUMAN = 0x02;
    public static final int YI_SUBTYPE_ALERT_BABY_CRYING = 0x03;
    public static final int YI_SUBTYPE_ALERT_MOVE_TRACE = 0x04;
    public static final int YI_SUBTYPE_ALERT_ABNORMAL_SOUND = 0x05;
    public static final int YI_SUBTYPE_ALERT_PIR = 0x06;
    public static final int YI_SUBTYPE_FACE = 0x07;
    public static final int YI_SUBTYPE_BABY_THALERT = 0x08;
    public static final int YI_SUBTYPE_HUMAN_TRACK = 0x0c;
    public static final int YI_SUBTYPE_SMART_INTERATION_GESTURE = 0x01;
    public static final int YI_SUBTYPE_ALERT_YI_TAKE_PHOTO = 0x03;
    public static final int YI_SUBTYPE_ALERT_YI_SHOOT = 0x04;
    public static final int YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL = 0x01;
    public static final int YI_SUBTYPE_DOOR_SENSOR_OPEN = 0x201;
    public static final int YI_SUBTYPE_DOOR_SENSOR_CLOSE = 0x202;
    public static final int YI_SUBTYPE_G_SENSOR = 0x301;
    public static final int YI_SUBTYPE_PIR_SENSOR = 0x401;

    /** The filter value that stands for every category. */
    public static final int CATEGORY_MESSAGE_ALL = -1;
    public static final int CATEGORY_UNKNOWN = 0;
    public static final int CATEGORY_MOVE_ALERT_MESSAGE = 1;
    public static final int CATEGORY_MOVE_ALERT_VIDEO = 2;
    public static final int CATEGORY_HUMAN_ALERT_MESSAGE = 3;
    public static final int CATEGORY_HUMAN_ALERT_VIDEO = 4;
    public static final int CATEGORY_BABY_CRYING_ALERT_MESSAGE = 5;
    public static final int CATEGORY_BABY_CRYING_ALERT_VIDEO = 6;
    public static final int CATEGORY_GESTURE_ALERT_MESSAGE = 7;
    public static final int CATEGORY_GESTURE_ALERT_VIDEO = 8;
    public static final int CATEGORY_MOVE_TRACE_ALERT_MESSAGE = 9;
    public static final int CATEGORY_MOVE_TRACE_ALERT_VIDEO = 10;
    public static final int CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE = 11;
    public static final int CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO = 12;
    public static final int CATEGORY_YI_TAKE_PHOTO_PICTURE = 13;
    public static final int CATEGORY_YI_TAKE_PHOTO_MESSAGE = 14;
    public static final int CATEGORY_YI_SHOOT_MESSAGE = 15;
    public static final int CATEGORY_YI_SHOOT_VIDEO = 16;
    public static final int CATEGORY_DOOR_SENSOR_OPEN = 17;
    public static final int CATEGORY_DOOR_SENSOR_CLOSE = 18;
    public static final int CATEGORY_PIR = 19;
    public static final int CATEGORY_G_SENSOR = 20;
    public static final int CATEGORY_CAMERA_PIR_MASSAGE = 21;
    public static final int CATEGORY_CAMERA_PIR_VIDEO = 22;
    public static final int CATEGORY_FACE_ALERT_MESSAGE = 23;
    public static final int CATEGORY_FACE_ALERT_VIDEO = 24;
    public static final int CATEGORY_BABY_TEMPERATURE = 25;
    public static final int CATEGORY_BABY_HUMIDITY = 26;
    // Baby camera events (fence, breathing, sleep) and doorbell rings, shown in the list filters
    // of those devices.
    public static final int CATEGORY_BABY_FENCE_MESSAGE = 27;
    public static final int CATEGORY_BABY_FENCE_VIDEO = 28;
    public static final int CATEGORY_BABY_BREATH_MESSAGE = 29;
    public static final int CATEGORY_BABY_BREATH_VIDEO = 30;
    public static final int CATEGORY_HUMAN_TRACK_MESSAGE = 31;
    public static final int CATEGORY_HUMAN_TRACK_VIDEO = 32;
    public static final int CATEGORY_BABY_SLEEP_MESSAGE = 33;
    public static final int CATEGORY_BABY_SLEEP_VIDEO = 34;
    public static final int CATEGORY_DOORBELL_RING_MESSAGE = 35;
    public static final int CATEGORY_DOORBELL_RING_VIDEO = 36;
    public static final int CATEGORY_PANORAMA_CAPTURE_IMAGE = 101;

    public static final int DOWNLOAD_PROGRESS_DEFAULT = 0;
    public static final int DOWNLOAD_PROGRESS_UPDATING_URL = 1;
    public static final int DOWNLOAD_PROGRESS_DOWNLOADING = 2;
    public static final int DOWNLOAD_PROGRESS_SUCCEED = 3;
    public static final int DOWNLOAD_PROGRESS_FAILURE = 4;

    /** Minutes the server keeps the signed media links valid ("expires" of the alert list). */
    public static final int alertType = URL_EXPIRE_MINUTE;

    private int category = CATEGORY_UNKNOWN;
    private String userId;
    private String did;
    private long time;
    private int type;
    private int subType;
    private String videoUrl;
    private String imageUrl;
    private long expireTime;
    private int clicked;
    private int deleted;
    private boolean isMy = true;
    private int downloadProgress = DOWNLOAD_PROGRESS_DEFAULT;
    private String videoPwd;
    private String photoPwd;
    private String mid = "";
    private String alertId;
    private String content;
    private int playTime;
    private int pushType;
    private int alarmExpireDay;
    private long alarmExpireTime;

    // State of the list screens, not stored: selection, local copy, the text and icon resources
    // of the row, the source it came from, the Mi event fields and the start of its day in a list
    // grouped by day.
    private boolean choose;
    private long dayTime;
    private String localPath;
    private int[] textImageRes = STATUS.getDefaultTextImageRes();
    private int source;
    private String eventValue;
    private String eventDetail;

    public Alert() {
    }

    protected Alert(Parcel parcel) {
        category = parcel.readInt();
        userId = parcel.readString();
        did = parcel.readString();
        time = parcel.readLong();
        type = parcel.readInt();
        subType = parcel.readInt();
        videoUrl = parcel.readString();
        imageUrl = parcel.readString();
        expireTime = parcel.readLong();
        clicked = parcel.readInt();
        deleted = parcel.readInt();
        isMy = parcel.readInt() == 1;
        downloadProgress = parcel.readInt();
        videoPwd = parcel.readString();
        photoPwd = parcel.readString();
        String id = parcel.readString();
        mid = id == null ? "" : id;
        alertId = parcel.readString();
        content = parcel.readString();
        playTime = parcel.readInt();
        pushType = parcel.readInt();
        alarmExpireDay = parcel.readInt();
        alarmExpireTime = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeString(userId);
        dest.writeString(did);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeInt(subType);
        dest.writeString(videoUrl);
        dest.writeString(imageUrl);
        dest.writeLong(expireTime);
        dest.writeInt(clicked);
        dest.writeInt(deleted);
        dest.writeInt(isMy ? 1 : 0);
        dest.writeInt(downloadProgress);
        dest.writeString(videoPwd);
        dest.writeString(photoPwd);
        dest.writeString(mid);
        dest.writeString(alertId);
        dest.writeString(content);
        dest.writeInt(playTime);
        dest.writeInt(pushType);
        dest.writeInt(alarmExpireDay);
        dest.writeLong(alarmExpireTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Alert other) {
        return Long.compare(other.time, time);
    }

    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel parcel) {
            return new Alert(parcel);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    // The stored columns.
    public int getCategory() { return category; }
    public void setCategory(int value) { category = value; }
    public String getUserId() { return userId; }
    public void setUserId(String value) { userId = value; }
    public String getDid() { return did; }
    public void setDid(String value) { did = value; }
    public long getTime() { return time; }
    public void setTime(long value) { time = value; }
    public int getType() { return type; }
    public void setType(int value) { type = value; }
    public int getSubType() { return subType; }
    public void setSubType(int value) { subType = value; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String value) { videoUrl = value; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String value) { imageUrl = value; }
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long value) { expireTime = value; }
    public int getClicked() { return clicked; }
    public void setClicked(int value) { clicked = value; }
    public int getDeleted() { return deleted; }
    public void setDeleted(int value) { deleted = value; }
    public boolean isMy() { return isMy; }
    public void setIsMy(boolean value) { isMy = value; }
    public int getDownloadProgress() { return downloadProgress; }
    public void setDownloadProgress(int value) { downloadProgress = value; }
    public String getVideoPwd() { return videoPwd; }
    public void setVideoPwd(String value) { videoPwd = value; }
    public String getPhotoPwd() { return photoPwd; }
    public void setPhotoPwd(String value) { photoPwd = value; }
    public String getMid() { return mid; }
    public void setMid(String value) { mid = value; }
    public String getAlertId() { return alertId; }
    public void setAlertId(String value) { alertId = value; }
    public String getContent() { return content; }
    public void setContent(String value) { content = value; }
    public int getPlayTime() { return playTime; }
    public void setPlayTime(int value) { playTime = value; }
    public int getPushType() { return pushType; }
    public void setPushType(int value) { pushType = value; }
    public int getAlarmExpireDay() { return alarmExpireDay; }
    public void setAlarmExpireDay(int value) { alarmExpireDay = value; }
    public long getAlarmExpireTime() { return alarmExpireTime; }
    public void setAlarmExpireTime(long value) { alarmExpireTime = value; }

    // The screens' own state.
    public boolean getChoose() { return choose; }
    public void setChoose(boolean value) { choose = value; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long value) { dayTime = value; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String value) { localPath = value; }
    public int[] getTextImageRes() { return textImageRes; }
    public void setTextImageRes(int[] value) { textImageRes = value; }
    public int getSource() { return source; }
    public void setSource(int value) { source = value; }
    public String getEventValue() { return eventValue; }
    public void setEventValue(String value) { eventValue = value; }
    public String getEventDetail() { return eventDetail; }
    public void setEventDetail(String value) { eventDetail = value; }

    // The download state of the alert's video (the stored downloadProgress, one of the
    // AlertStatus values) under the names the list screens use.
    public int getStatus() { return downloadProgress; }
    public void setStatus(int value) { downloadProgress = value; }
    public int getPlayStatus() { return downloadProgress; }
    public void setPlayStatus(int value) { downloadProgress = value; }
    public int getDownloadStatus() { return downloadProgress; }
    public void setDownloadStatus(int value) { downloadProgress = value; }

    // The same columns under the names the HTTP clients and the older alert table use: "uid" and
    // "timezone" are the device, "deviceUid" and "firmwareVersion" the account, "startTimestamp"
    // the time, "outTime" the link expiry, "batteryLevel" the category.
    public String getUid() { return did; }
    public void setUid(String value) { did = value; }
    public String getTimezone() { return did; }
    public void setTimezone(String value) { did = value; }
    public String getMDid() { return did; }
    public void setMDid(String value) { did = value; }
    public void setDeviceId(String value) { did = value; }
    public String getDeviceUid() { return userId; }
    public String getFirmwareVersion() { return userId; }
    public long getStartTimestamp() { return time; }
    public long getMTime() { return time; }
    public void setMTime(long value) { time = value; }
    public int getMCategory() { return category; }
    public void setMCategory(int value) { category = value; }
    public int getBatteryLevel() { return category; }
    public int getMType() { return type; }
    public void setMType(int value) { type = value; }
    public int getYiType() { return type; }
    public int getMSubType() { return subType; }
    public void setMSubType(int value) { subType = value; }
    public int getYiSubType() { return subType; }
    public String getMVideoUrl() { return videoUrl; }
    public void setMVideoUrl(String value) { videoUrl = value; }
    public void setVideoUrls(String value) { videoUrl = value; }
    public String getIpAddress() { return videoUrl; }
    public String getMImageUrl() { return imageUrl; }
    public void setMImageUrl(String value) { imageUrl = value; }
    public void setPicUrls(String value) { imageUrl = value; }
    public String getFaceTagUrl() { return imageUrl; }
    public String getVideoPassword() { return videoPwd; }
    public String getVideoKey() { return videoPwd; }
    public void setPicPwd(String value) { photoPwd = value; }
    public String getPhotoPassword() { return photoPwd; }
    public String getFaceTagPassword() { return photoPwd; }
    public long getVideoOutTime() { return expireTime; }
    public void setOutTime(long value) { expireTime = value; }
    public int getIsClicked() { return clicked; }
    public void setMIsRead(int value) { clicked = value; }
    public void setReadState(int value) { clicked = value; }
    public int getReadStatus() { return clicked; }
    public void setReadStatus(int value) { clicked = value; }
    public boolean isMine() { return isMy; }
    /** Only the user's own alerts can be chosen for deletion or marking read. */
    public boolean isSelectable() { return isMy; }
    public int getReadState() { return clicked; }
    public int getCheckState() { return choose ? 1 : 0; }
    public int getChooseState() { return getCheckState(); }
    public void setCheckState(int value) { choose = value == 1; }
    public String getVideoPath(Context context) { return getVideoLocalPath(context); }

    /** The alert a push tells of: same camera, same second (a push gives whole seconds). */
    public boolean matchesDeviceAndTime(String deviceId, long alertTime) {
        return TextUtils.equals(did, deviceId) && time / 1000 == alertTime / 1000;
    }
    public void setOwn(boolean value) { isMy = value; }
    public int getDownloadTaskProgress() { return downloadProgress; }
    public String getId() { return mid; }
    public String getAlertKey() { return mid; }
    public void setMUniqueId(String value) { mid = value; }
    public String getMEventId() { return alertId; }
    public void setMEventId(String value) { alertId = value; }
    /** The key of the alert's face-tag package in the image loader: its alert id. */
    public String getCacheDir() { return alertId; }
    public int getMSource() { return source; }
    public void setMSource(int value) { source = value; }
    public void setMLocalPath(String value) { localPath = value; }
    public String getExtraInfo() { return content; }
    public void setExtraInfo(String value) { content = value; }
    public String getDownloadKey() { return photoPwd; }

    /** Read: the row is drawn in the read colour once the alert was opened. */
    public boolean isMuted() { return clicked != 0; }

    /** For the logs: the key, device, time and links of the alert. */
    public String getDebugInfo() {
        return "mid=" + mid + " did=" + did + " time=" + time + " category=" + category
                + " video=" + videoUrl + " image=" + imageUrl + " expire=" + expireTime;
    }

    /** The links have expired and must be fetched again before the media is loaded. */
    public boolean isRecording() { return isExpire(); }

    /** The video can be downloaded now: it was never downloaded, or its download failed. */
    public boolean isConnected() {
        return downloadProgress == DOWNLOAD_PROGRESS_DEFAULT || downloadProgress == DOWNLOAD_PROGRESS_FAILURE;
    }

    /** True when the alert is of a category that carries a video. */
    public boolean isFaceAlert() {
        return category == CATEGORY_MOVE_ALERT_VIDEO || category == CATEGORY_HUMAN_ALERT_VIDEO
                || category == CATEGORY_FACE_ALERT_VIDEO || category == CATEGORY_BABY_CRYING_ALERT_VIDEO
                || category == CATEGORY_GESTURE_ALERT_VIDEO || category == CATEGORY_MOVE_TRACE_ALERT_VIDEO
                || category == CATEGORY_YI_SHOOT_VIDEO || category == CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO
                || category == CATEGORY_CAMERA_PIR_VIDEO || category == CATEGORY_HUMAN_TRACK_VIDEO;
    }

    public boolean isFaceAlertFlag() { return isFaceAlert(); }

    /** A face alert: its row shows the faces instead of the type text and icon. */
    public boolean isFaceType() {
        return category == CATEGORY_FACE_ALERT_MESSAGE || category == CATEGORY_FACE_ALERT_VIDEO;
    }

    public boolean isLocal() { return isFaceType(); }

    /** E911 help is offered for alerts of the user's own cameras, as the live player offers it for own devices only. */
    public boolean isE911Supported() { return isMy; }

    /** True when the alert carries a video, false for a picture-only message. */
    public boolean isVideo() { return !TextUtils.isEmpty(videoUrl); }

    /** The signed media links stop working after URL_EXPIRE_MINUTE; refresh them once expired. */
    public boolean isExpire() { return System.currentTimeMillis() > expireTime; }

    /**
     * The thumbnail link and its password: the first of a comma-separated list, or null when the
     * alert has no picture.
     */
    public Pair<String, String> getWifiInfo() {
        if (TextUtils.isEmpty(imageUrl)) return null;
        return new Pair<>(imageUrl.split(",")[0], photoPwd == null ? null : photoPwd.split(",")[0]);
    }

    /**
     * The further pictures of the alert with their passwords: every one for a photo taken on
     * request, the ones after the thumbnail for the others; null when there are none.
     */
    public List<Pair<String, String>> getMultiImageUrlPasswords() {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(photoPwd)) return null;
        String[] urls = imageUrl.split(",");
        String[] passwords = photoPwd.split(",");
        int first = category == CATEGORY_YI_TAKE_PHOTO_PICTURE ? 0 : 1;
        if (urls.length != passwords.length || urls.length <= first) return null;
        List<Pair<String, String>> result = new ArrayList<>();
        for (int i = first; i < urls.length; i++) {
            result.add(new Pair<>(urls[i], passwords[i]));
        }
        return result;
    }

    /** The thumbnail link and its password, as the face list reads them. */
    public Pair<String, String> getVideoThumbnailUrlPassword() { return getWifiInfo(); }

    public String getVideoThumbnailLocalPath(Context context) { return getImagePath(context); }

    public int getFaceCount() { return getFaceCount2(); }

    /** The number of faces, kept as "faceCount" in the JSON of the message. */
    public int getFaceCount2() {
        if (content == null) return 0;
        try {
            Object value = new JSONTokener(content).nextValue();
            return value instanceof JSONObject ? ((JSONObject) value).optInt("faceCount", 0) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The text (index 0) and icon (index 1) of the row of an alert of the given category. */
    public int[] getTypeIcons(int category) {
        int text = R.string.alert_detected_motion;
        int image = R.drawable.alert_move;
        if (category == CATEGORY_HUMAN_ALERT_MESSAGE || category == CATEGORY_HUMAN_ALERT_VIDEO) {
            text = R.string.alert_detected_human;
            image = R.drawable.alert_human;
        } else if (category == CATEGORY_FACE_ALERT_MESSAGE || category == CATEGORY_FACE_ALERT_VIDEO) {
            text = R.string.alert_detected_face;
            image = R.drawable.alert_face;
        } else if (category == CATEGORY_BABY_CRYING_ALERT_MESSAGE || category == CATEGORY_BABY_CRYING_ALERT_VIDEO) {
            text = R.string.alert_detected_babyCrying;
            image = R.drawable.alert_baby_crying;
        } else if (category == CATEGORY_GESTURE_ALERT_MESSAGE || category == CATEGORY_GESTURE_ALERT_VIDEO) {
            text = R.string.alert_type_tips;
            image = R.drawable.alert_gesture_checked;
        } else if (category == CATEGORY_MOVE_TRACE_ALERT_MESSAGE || category == CATEGORY_MOVE_TRACE_ALERT_VIDEO) {
            text = R.string.alert_detected_trackMotion;
            image = R.drawable.alert_move_trace;
        } else if (category == CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE || category == CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO) {
            text = R.string.alert_detetcted_sound;
            image = R.drawable.alert_abnormalnoise;
        } else if (category == CATEGORY_YI_TAKE_PHOTO_PICTURE || category == CATEGORY_YI_TAKE_PHOTO_MESSAGE) {
            text = R.string.alert_detected_yiphoto;
            image = R.drawable.alert_yi_take_photo_checked;
        } else if (category == CATEGORY_YI_SHOOT_MESSAGE || category == CATEGORY_YI_SHOOT_VIDEO) {
            text = R.string.alert_detected_yishoot;
            image = R.drawable.alert_yi_shoot_checked;
        } else if (category == CATEGORY_DOOR_SENSOR_OPEN) {
            text = R.string.alert_detected_sensorOpen;
            image = R.drawable.alert_sensoropen;
        } else if (category == CATEGORY_DOOR_SENSOR_CLOSE) {
            text = R.string.alert_detected_sensorClose;
            image = R.drawable.alert_sensorclose;
        } else if (category == CATEGORY_PIR) {
            text = R.string.alert_detected_pir;
            image = R.drawable.alert_pir;
        } else if (category == CATEGORY_G_SENSOR) {
            text = R.string.alert_detected_gsensor;
            image = R.drawable.alert_gsensor;
        } else if (category == CATEGORY_CAMERA_PIR_MASSAGE || category == CATEGORY_CAMERA_PIR_VIDEO) {
            text = R.string.alert_type_motionPir;
            image = R.drawable.alert_pir;
        } else if (category == CATEGORY_BABY_TEMPERATURE) {
            text = R.string.alert_baby_temperature_a;
            image = R.drawable.alert_temperature;
        } else if (category == CATEGORY_BABY_HUMIDITY) {
            text = R.string.alert_baby_humidity_a;
            image = R.drawable.alert_humidity;
        } else if (category == CATEGORY_HUMAN_TRACK_MESSAGE || category == CATEGORY_HUMAN_TRACK_VIDEO) {
            text = R.string.alert_detected_trackHuman;
            image = R.drawable.alert_human_track;
        }
        return new int[]{text, image};
    }

    public String getLocalImagePath(Context context) { return getImagePath(context); }

    // The alert as the player module's message list reads it (PlayerStatus): "title" is the local
    // picture, "summary" and "statusText" the local video, "segments" the type text and icon,
    // "videoQuality", "volume" and "playbackState" the download state, "speed" and "read" the
    // read state, "supported" a video category, "maxCount" the push type, "description" the
    // video's key, "deviceName" the device, "streamType" and "signalStrength" the type and
    // subtype, "channel" the source.
    @Override
    public String getTitle(Context context) { return getImagePath(context); }

    @Override
    public String getSummary(Context context) { return getVideoLocalPath(context); }

    @Override
    public String getStatusText(Context context) { return getVideoLocalPath(context); }

    /** The alert's time of day as the phone writes times (the face album's cells show it). */
    public String getTimeText(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context).format(new java.util.Date(time));
    }

    @Override
    public int[] getSegments(int category) { return getTypeIcons(category); }

    @Override
    public int getVideoQuality() { return downloadProgress; }

    @Override
    public int getVolume() { return downloadProgress; }

    @Override
    public int getPlaybackState() { return downloadProgress; }

    @Override
    public void setVolumeLevel(int volume) { downloadProgress = volume; }

    @Override
    public void setSpeed(int speed) { clicked = speed; }

    @Override
    public boolean isRead() { return clicked != 0; }

    @Override
    public boolean isSupported() { return isFaceAlert(); }

    @Override
    public int getMaxCount() { return pushType; }

    @Override
    public String getDescription() { return videoPwd; }

    @Override
    public String getDeviceName() { return did; }

    /** Alerts carry no region of their own. */
    @Override
    public String getRegion() { return null; }

    @Override
    public int getStreamType() { return type; }

    @Override
    public int getSignalStrength() { return subType; }

    @Override
    public int getChannel() { return source; }

    /** Where the picture is once downloaded: the screens' loaders read it from here. */
    public String getServerImageUrl(Context context) { return getImagePath(context); }

    /** The same event of the same camera, as found again in a fresh list from the server. */
    public boolean isSameDevice(PlayerStatus status) {
        if (!(status instanceof Alert)) return false;
        Alert other = (Alert) status;
        return TextUtils.equals(did, other.did) && time == other.time;
    }

    public boolean isSameAlert(Alert other) {
        return other != null && TextUtils.equals(mid, other.mid);
    }

    /**
     * Where the alert's picture is kept once downloaded; the faces of a face alert are kept beside
     * it ("_all.png", "_<index>.jpg").
     */
    public String getImagePath(Context context) {
        return AlertStatus.getCachePath(context) + File.separator + did + "_" + time + ".png";
    }

    /** Where the panorama made of the alert's pictures is kept once made. */
    public String getPicturePath(Context context) {
        return AlertStatus.getCachePath(context) + File.separator + did + "_" + time + ".jpg";
    }

    public String getLocalPath(Context context) { return getPicturePath(context); }

    /** Opened by the user: the panorama list makes its picture from then on. */
    public boolean isClick() { return clicked != 0; }

    public long getAlertTime() { return time; }

    public boolean isDeletable() { return isMy; }

    // A panorama's package of pictures: its address and key, and its other address.
    public String getUrl() { return imageUrl; }
    public void setUrl(String value) { imageUrl = value; }
    public String getEncryptKey() { return photoPwd; }
    public void setEncryptKey(String value) { photoPwd = value; }
    public String getDecryptKey() { return photoPwd; }
    public String getServerPath() { return videoUrl; }
    public void setServerPath(String value) { videoUrl = value; }

    /** Where the index-th further picture of the alert is kept once downloaded. */
    public String getImagePath(Context context, int index) {
        return AlertStatus.getCachePath(context) + File.separator + did + "_" + time + "_" + index + ".png";
    }

    /** Where the alert's video is kept once downloaded, beside its picture. */
    public String getVideoLocalPath(Context context) {
        return AlertStatus.getCachePath(context) + File.separator + did + "_" + time + ".mp4";
    }

    public String getLocalVideoPath(Context context) { return getVideoLocalPath(context); }

    /** The key of the row: category, device and time, e.g. "2_abc_1000". */
    public void generateId() {
        mid = category + "_" + did + "_" + time;
    }

    /** The links are taken as valid one minute less than the lifetime the server was asked for. */
    public void generateExpireTime() {
        expireTime = System.currentTimeMillis() + (URL_EXPIRE_MINUTE - 1) * 60 * 1000L;
    }

    /** Start of the kept window in ms: the start of today less the retention period. */
    public static long getSyncTime() {
        return AppDateUtil.getTodayStartMillis() - RetentionPeriods.retentionMillis;
    }

    /** The list category of the alert, as the message list's rows compare it. */
    public int getAlertType() {
        return category;
    }

    /** The categories of a camera's latest alert shown on its card: every event but panoramas. */
    public static int[] getDefaultAlertType() {
        return new int[]{
                CATEGORY_MOVE_ALERT_MESSAGE, CATEGORY_MOVE_ALERT_VIDEO, CATEGORY_HUMAN_ALERT_MESSAGE,
                CATEGORY_HUMAN_ALERT_VIDEO, CATEGORY_BABY_CRYING_ALERT_MESSAGE, CATEGORY_BABY_CRYING_ALERT_VIDEO,
                CATEGORY_GESTURE_ALERT_MESSAGE, CATEGORY_GESTURE_ALERT_VIDEO, CATEGORY_MOVE_TRACE_ALERT_MESSAGE,
                CATEGORY_MOVE_TRACE_ALERT_VIDEO, CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE,
                CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO, CATEGORY_YI_TAKE_PHOTO_PICTURE, CATEGORY_YI_TAKE_PHOTO_MESSAGE,
                CATEGORY_YI_SHOOT_MESSAGE, CATEGORY_YI_SHOOT_VIDEO, CATEGORY_DOOR_SENSOR_OPEN,
                CATEGORY_DOOR_SENSOR_CLOSE, CATEGORY_PIR, CATEGORY_G_SENSOR, CATEGORY_CAMERA_PIR_MASSAGE,
                CATEGORY_CAMERA_PIR_VIDEO, CATEGORY_FACE_ALERT_MESSAGE, CATEGORY_FACE_ALERT_VIDEO,
                CATEGORY_BABY_TEMPERATURE, CATEGORY_BABY_HUMIDITY, CATEGORY_HUMAN_TRACK_MESSAGE,
                CATEGORY_HUMAN_TRACK_VIDEO
        };
    }

    /** The companion form under which the Java callers of the card read the statics. */
    public static final class Companion {
        private Companion() {
        }

        public static int[] getDefaultAlertType() {
            return Alert.getDefaultAlertType();
        }
    }

    /**
     * Parses the server's alert list of the account userId (each item's "uid" is its device); null
     * gives an empty list.
     */
    public static List<Alert> parseAlertList(String userId, JSONArray array) {
        List<Alert> alerts = new ArrayList<>();
        if (array == null) return alerts;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;
            alerts.add(parse(userId, obj));
        }
        return alerts;
    }

    public static List<Alert> parseList(String userId, JSONArray array) {
        return parseAlertList(userId, array);
    }

    private static Alert parse(String userId, JSONObject obj) {
        Alert alert = new Alert();
        alert.userId = userId;
        alert.did = obj.optString("uid");
        alert.time = obj.optLong("time");
        alert.type = obj.optInt("type");
        alert.subType = obj.optInt("sub_type");
        alert.imageUrl = obj.optString("pic_urls");
        alert.videoUrl = obj.optString("video_urls");
        alert.photoPwd = obj.optString("pic_pwd");
        alert.videoPwd = obj.optString("video_pwd");
        alert.isMy = obj.optInt("category") == 0;
        alert.alertId = obj.optString("alert_id", obj.optString("id", null));
        alert.content = obj.has("message") ? String.valueOf(obj.opt("message")) : null;
        alert.playTime = obj.optInt("play_time");
        alert.pushType = obj.optInt("push_type");
        alert.alarmExpireDay = obj.optInt("alarm_expire_day");
        alert.alarmExpireTime = obj.optLong("alarm_expire_time");
        alert.category = categoryOf(alert);
        alert.clicked = 0;
        alert.downloadProgress = DOWNLOAD_PROGRESS_DEFAULT;
        alert.generateExpireTime();
        alert.generateId();
        return alert;
    }

    /** The list category of an alert, from its type, sub type and whether it has a video. */
    private static int categoryOf(Alert alert) {
        boolean video = alert.isVideo();
        boolean picture = !TextUtils.isEmpty(alert.imageUrl);
        switch (alert.type) {
            case YI_TYPE_ALERT:
                switch (alert.subType) {
                    case YI_SUBTYPE_ALERT_MOVE:
                        return video ? CATEGORY_MOVE_ALERT_VIDEO : CATEGORY_MOVE_ALERT_MESSAGE;
                    case YI_SUBTYPE_HUMAN_TRACK:
                        return video ? CATEGORY_HUMAN_TRACK_VIDEO : CATEGORY_HUMAN_TRACK_MESSAGE;
                    case YI_SUBTYPE_ALERT_HUMAN:
                        return video ? CATEGORY_HUMAN_ALERT_VIDEO : CATEGORY_HUMAN_ALERT_MESSAGE;
                    case YI_SUBTYPE_FACE:
                        return video ? CATEGORY_FACE_ALERT_VIDEO : CATEGORY_FACE_ALERT_MESSAGE;
                    case YI_SUBTYPE_ALERT_BABY_CRYING:
                        return video ? CATEGORY_BABY_CRYING_ALERT_VIDEO : CATEGORY_BABY_CRYING_ALERT_MESSAGE;
                    case YI_SUBTYPE_ALERT_MOVE_TRACE:
                        return video ? CATEGORY_MOVE_TRACE_ALERT_VIDEO : CATEGORY_MOVE_TRACE_ALERT_MESSAGE;
                    case YI_SUBTYPE_ALERT_ABNORMAL_SOUND:
                        return video ? CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO : CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE;
                    case YI_SUBTYPE_ALERT_PIR:
                        return video ? CATEGORY_CAMERA_PIR_VIDEO : CATEGORY_CAMERA_PIR_MASSAGE;
                    case YI_SUBTYPE_BABY_THALERT: {
                        // The message is a JSON object whose alertType tells temperature (0, 1)
                        // from humidity (2, 3).
                        int kind = 0;
                        try {
                            kind = new JSONObject(alert.content == null ? "" : alert.content).optInt("alertType", 0);
                        } catch (Exception e) {
                            kind = 0;
                        }
                        return kind == 2 || kind == 3 ? CATEGORY_BABY_HUMIDITY : CATEGORY_BABY_TEMPERATURE;
                    }
                    default:
                        return CATEGORY_UNKNOWN;
                }
            case YI_TYPE_SMART_INTERATION:
                switch (alert.subType) {
                    case YI_SUBTYPE_SMART_INTERATION_GESTURE:
                        return video ? CATEGORY_GESTURE_ALERT_VIDEO : CATEGORY_GESTURE_ALERT_MESSAGE;
                    case YI_SUBTYPE_ALERT_YI_TAKE_PHOTO:
                        return picture ? CATEGORY_YI_TAKE_PHOTO_PICTURE : CATEGORY_YI_TAKE_PHOTO_MESSAGE;
                    case YI_SUBTYPE_ALERT_YI_SHOOT:
                        return video ? CATEGORY_YI_SHOOT_VIDEO : CATEGORY_YI_SHOOT_MESSAGE;
                    default:
                        return CATEGORY_UNKNOWN;
                }
            case YI_TYPE_PANORAMA_CAPTURE:
                return alert.subType == YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL ? CATEGORY_PANORAMA_CAPTURE_IMAGE : CATEGORY_UNKNOWN;
            case YI_TYPE_DOOR_SENSOR:
                switch (alert.subType) {
                    case YI_SUBTYPE_DOOR_SENSOR_OPEN:
                        return CATEGORY_DOOR_SENSOR_OPEN;
                    case YI_SUBTYPE_DOOR_SENSOR_CLOSE:
                        return CATEGORY_DOOR_SENSOR_CLOSE;
                    case YI_SUBTYPE_G_SENSOR:
                        return CATEGORY_G_SENSOR;
                    default:
                        return CATEGORY_UNKNOWN;
                }
            case YI_TYPE_GATEWAY:
                return CATEGORY_G_SENSOR;
            case YI_TYPE_PIR:
                return alert.subType == YI_SUBTYPE_PIR_SENSOR ? CATEGORY_PIR : CATEGORY_G_SENSOR;
            default:
                return CATEGORY_UNKNOWN;
        }
    }

    /** Display status and server type codes of the AI event alerts (person, pet, vehicle, ...). */
    public static final class STATUS {
        private STATUS() {
        }

        public static int getDefaultStatus() { return 0; }
        public static int getStatusMotion() { return 1; }
        public static int getStatusMotionImage() { return 2; }
        public static int getStatusHuman() { return 3; }
        public static int getStatusHumanImage() { return 4; }
        public static int getStatusPet() { return 5; }
        public static int getStatusPetImage() { return 6; }
        public static int getStatusVehicle() { return 7; }
        public static int getStatusVehicleImage() { return 8; }
        public static int getStatusPackage() { return 9; }
        public static int getStatusPackageImage() { return 10; }
        public static int getStatusDoor() { return 11; }
        public static int getStatusDoorImage() { return 12; }
        public static int getStatusCall() { return 13; }
        public static int getStatusCallImage() { return 14; }
        public static int getStatusFace() { return 15; }

        public static int getTypeMotion() { return YI_TYPE_ALERT; }
        public static int getTypeFace() { return 4; }
        public static int getTypeSound() { return 5; }
        public static int getTypeOther() { return 6; }
        public static int getSubTypeMotion() { return YI_SUBTYPE_ALERT_MOVE; }
        public static int getSubTypeHuman() { return YI_SUBTYPE_ALERT_HUMAN; }
        public static int getSubTypePet() { return 0x09; }
        public static int getSubTypeVehicle() { return 0x0a; }
        public static int getSubTypePackage() { return 0x0b; }
        public static int getSubTypeDoor() { return 0x0d; }
        public static int getSubTypeCall() { return 0x0e; }
        public static int getSubTypeFace() { return YI_SUBTYPE_FACE; }

        /** Minutes the signed media links stay valid, asked of the server with each list. */
        public static int getDefaultCount() { return URL_EXPIRE_MINUTE; }

        public static int[] getDefaultTextImageRes() { return new int[]{0, 0}; }

        // Categories of the alerts the camera keeps on its SD card (recorded, so the video
        // category; the Alt one is the picture-only category of the same event) ...
        public static int motionType() { return CATEGORY_MOVE_ALERT_VIDEO; }
        public static int motionTypeAlt() { return CATEGORY_MOVE_ALERT_MESSAGE; }
        public static int humanType() { return CATEGORY_HUMAN_ALERT_VIDEO; }
        public static int humanTypeAlt() { return CATEGORY_HUMAN_ALERT_MESSAGE; }
        public static int babyCryingType() { return CATEGORY_BABY_CRYING_ALERT_VIDEO; }
        public static int babyCryingTypeAlt() { return CATEGORY_BABY_CRYING_ALERT_MESSAGE; }
        public static int gestureType() { return CATEGORY_GESTURE_ALERT_VIDEO; }
        public static int gestureTypeAlt() { return CATEGORY_GESTURE_ALERT_MESSAGE; }
        public static int trackMotionType() { return CATEGORY_MOVE_TRACE_ALERT_VIDEO; }
        public static int trackMotionTypeAlt() { return CATEGORY_MOVE_TRACE_ALERT_MESSAGE; }
        public static int abnormalSoundType() { return CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO; }
        public static int abnormalSoundTypeAlt() { return CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE; }
        public static int takePhotoType() { return CATEGORY_YI_TAKE_PHOTO_PICTURE; }
        public static int takePhotoTypeAlt() { return CATEGORY_YI_TAKE_PHOTO_MESSAGE; }
        public static int shootType() { return CATEGORY_YI_SHOOT_VIDEO; }
        public static int shootTypeAlt() { return CATEGORY_YI_SHOOT_MESSAGE; }
        public static int pirType() { return CATEGORY_CAMERA_PIR_VIDEO; }
        public static int pirTypeAlt() { return CATEGORY_CAMERA_PIR_MASSAGE; }

        // ... and the event codes the camera gives them (AlertEvent.category): its alert sub-types.
        public static int motionEventCategory() { return YI_SUBTYPE_ALERT_MOVE; }
        public static int humanEventCategory() { return YI_SUBTYPE_ALERT_HUMAN; }
        public static int babyCryingEventCategory() { return YI_SUBTYPE_ALERT_BABY_CRYING; }
        public static int trackMotionEventCategory() { return YI_SUBTYPE_ALERT_MOVE_TRACE; }
        public static int abnormalSoundEventCategory() { return YI_SUBTYPE_ALERT_ABNORMAL_SOUND; }
        public static int pirEventCategory() { return YI_SUBTYPE_ALERT_PIR; }

        // The filter values of the message list's type menu: each kind's video category, and the
        // picture-only one (Alt) that the same choice takes in too; "all" is every category.
        public static int getAllType() { return CATEGORY_MESSAGE_ALL; }
        public static int getMoveType() { return motionType(); }
        public static int getMoveAltType() { return motionTypeAlt(); }
        public static int getHumanType() { return humanType(); }
        public static int getHumanAltType() { return humanTypeAlt(); }
        public static int getBabyCryType() { return babyCryingType(); }
        public static int getBabyCryAltType() { return babyCryingTypeAlt(); }
        public static int getGestureType() { return gestureType(); }
        public static int getGestureAltType() { return gestureTypeAlt(); }
        public static int getMoveTraceType() { return trackMotionType(); }
        public static int getMoveTraceAltType() { return trackMotionTypeAlt(); }
        public static int getAbnormalSoundType() { return abnormalSoundType(); }
        public static int getAbnormalSoundAltType() { return abnormalSoundTypeAlt(); }
        public static int getTakePhotoType() { return takePhotoType(); }
        public static int getTakePhotoAltType() { return takePhotoTypeAlt(); }
        public static int getShootType() { return shootType(); }
        public static int getShootAltType() { return shootTypeAlt(); }
        public static int getMotionPirType() { return pirType(); }
        public static int getMotionPirAltType() { return pirTypeAlt(); }
    }

    /** List filter codes, download states, the kept window and the cache folder of the alert screens. */
    public static final class AlertStatus {
        private AlertStatus() {
        }

        /** The filter value that stands for every category. */
        public static final int CATEGORY_ALL = CATEGORY_MESSAGE_ALL;

        // Download state of the alert's video (downloadProgress): not yet, its links being
        // fetched again, downloading, downloaded, failed.
        public static final int NOT_DOWNLOADED = DOWNLOAD_PROGRESS_DEFAULT;
        public static final int DOWNLOADING = DOWNLOAD_PROGRESS_UPDATING_URL;
        public static final int LOADING = DOWNLOAD_PROGRESS_DOWNLOADING;
        public static final int LOAD_SUCCESS = DOWNLOAD_PROGRESS_DOWNLOADING;
        public static final int DOWNLOADED = DOWNLOAD_PROGRESS_SUCCEED;
        public static final int DOWNLOAD_SUCCESS = DOWNLOAD_PROGRESS_SUCCEED;
        public static final int LOAD_FAILED = DOWNLOAD_PROGRESS_FAILURE;

        // Categories of the alert list rows: a message (picture only, "EVENT") or a video. The
        // sound events are the abnormal-sound ones; the camera's body-heat (PIR) events stand for
        // the pet ones and its motion tracking for the vehicle ones, which this app has no
        // category of their own for. A photo taken on request opens in the player at once.
        public static final int TYPE_MOTION_EVENT = CATEGORY_MOVE_ALERT_MESSAGE;
        public static final int TYPE_MOTION_VIDEO = CATEGORY_MOVE_ALERT_VIDEO;
        public static final int TYPE_HUMAN_EVENT = CATEGORY_HUMAN_ALERT_MESSAGE;
        public static final int TYPE_HUMAN_VIDEO = CATEGORY_HUMAN_ALERT_VIDEO;
        public static final int TYPE_BABY_CRY_EVENT = CATEGORY_BABY_CRYING_ALERT_MESSAGE;
        public static final int TYPE_BABY_CRY_VIDEO = CATEGORY_BABY_CRYING_ALERT_VIDEO;
        public static final int TYPE_GESTURE_EVENT = CATEGORY_GESTURE_ALERT_MESSAGE;
        public static final int TYPE_GESTURE_VIDEO = CATEGORY_GESTURE_ALERT_VIDEO;
        public static final int TYPE_SOUND_EVENT = CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE;
        public static final int TYPE_SOUND_VIDEO = CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO;
        public static final int TYPE_ABNORMAL_SOUND_EVENT = CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE;
        public static final int TYPE_ABNORMAL_SOUND_VIDEO = CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO;
        public static final int TYPE_PET_EVENT = CATEGORY_CAMERA_PIR_MASSAGE;
        public static final int TYPE_PET_VIDEO = CATEGORY_CAMERA_PIR_VIDEO;
        public static final int TYPE_VEHICLE_EVENT = CATEGORY_MOVE_TRACE_ALERT_MESSAGE;
        public static final int TYPE_VEHICLE_VIDEO = CATEGORY_MOVE_TRACE_ALERT_VIDEO;
        public static final int TYPE_FACE_EVENT = CATEGORY_FACE_ALERT_MESSAGE;
        public static final int TYPE_FACE_VIDEO = CATEGORY_FACE_ALERT_VIDEO;
        public static final int TYPE_DOORBELL_EVENT = CATEGORY_DOORBELL_RING_MESSAGE;
        public static final int TYPE_CLOUD_VIDEO = CATEGORY_YI_TAKE_PHOTO_PICTURE;

        public static int getAllTypeCode() { return CATEGORY_MESSAGE_ALL; }

        // The panorama list's category, and the states of making its picture: links being fetched
        // again, fetched, made and kept, failed.
        public static int getPanoramicCategory() { return CATEGORY_PANORAMA_CAPTURE_IMAGE; }
        public static int getRequestingStatus() { return DOWNLOAD_PROGRESS_UPDATING_URL; }
        public static int getFetchedStatus() { return DOWNLOAD_PROGRESS_DOWNLOADING; }
        public static int getLocalReadyStatus() { return DOWNLOAD_PROGRESS_SUCCEED; }
        public static int getFailedStatus() { return DOWNLOAD_PROGRESS_FAILURE; }
        public static int allCategory() { return CATEGORY_MESSAGE_ALL; }

        // The message list's row kinds: a picture-only message (Photo) or a video of each event.
        // A photo taken on request (takePhotoPlay) opens in the player; one not yet taken
        // (takePhotoVideo) opens the camera.
        public static int motionPhoto() { return CATEGORY_MOVE_ALERT_MESSAGE; }
        public static int motionVideo() { return CATEGORY_MOVE_ALERT_VIDEO; }
        public static int humanPhoto() { return CATEGORY_HUMAN_ALERT_MESSAGE; }
        public static int humanVideo() { return CATEGORY_HUMAN_ALERT_VIDEO; }
        public static int babyCryPhoto() { return CATEGORY_BABY_CRYING_ALERT_MESSAGE; }
        public static int babyCryVideo() { return CATEGORY_BABY_CRYING_ALERT_VIDEO; }
        public static int gesturePhoto() { return CATEGORY_GESTURE_ALERT_MESSAGE; }
        public static int gestureVideo() { return CATEGORY_GESTURE_ALERT_VIDEO; }
        public static int trackHumanPhoto() { return CATEGORY_MOVE_TRACE_ALERT_MESSAGE; }
        public static int trackHumanVideo() { return CATEGORY_MOVE_TRACE_ALERT_VIDEO; }
        public static int noisePhoto() { return CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE; }
        public static int noiseVideo() { return CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO; }
        public static int takePhotoPlay() { return CATEGORY_YI_TAKE_PHOTO_PICTURE; }
        public static int takePhotoVideo() { return CATEGORY_YI_TAKE_PHOTO_MESSAGE; }
        public static int shootPhoto() { return CATEGORY_YI_SHOOT_MESSAGE; }
        public static int shootVideo() { return CATEGORY_YI_SHOOT_VIDEO; }
        public static int pirPhoto() { return CATEGORY_CAMERA_PIR_MASSAGE; }
        public static int pirVideo() { return CATEGORY_CAMERA_PIR_VIDEO; }

        // Download state of the video, as the message list sets it.
        public static int notDownloaded() { return DOWNLOAD_PROGRESS_DEFAULT; }
        public static int startDownload() { return DOWNLOAD_PROGRESS_UPDATING_URL; }
        public static int downloading() { return DOWNLOAD_PROGRESS_DOWNLOADING; }
        public static int downloaded() { return DOWNLOAD_PROGRESS_SUCCEED; }
        public static int downloadFailed() { return DOWNLOAD_PROGRESS_FAILURE; }
        public static int getTypeCode0() { return CATEGORY_MOVE_ALERT_MESSAGE; }
        public static int getTypeCode1() { return CATEGORY_MOVE_ALERT_VIDEO; }
        public static int getTypeCode2() { return CATEGORY_HUMAN_ALERT_MESSAGE; }
        public static int getTypeCode3() { return CATEGORY_HUMAN_ALERT_VIDEO; }
        public static int getTypeCode4() { return CATEGORY_BABY_CRYING_ALERT_MESSAGE; }
        public static int getTypeCode5() { return CATEGORY_BABY_CRYING_ALERT_VIDEO; }
        public static int getTypeCode6() { return CATEGORY_GESTURE_ALERT_MESSAGE; }
        public static int getTypeCode7() { return CATEGORY_GESTURE_ALERT_VIDEO; }
        public static int getTypeCode8() { return CATEGORY_MOVE_TRACE_ALERT_MESSAGE; }
        public static int getTypeCode9() { return CATEGORY_MOVE_TRACE_ALERT_VIDEO; }
        public static int getTypeCode10() { return CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE; }
        public static int getTypeCode11() { return CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO; }
        public static int getTypeCode12() { return CATEGORY_YI_TAKE_PHOTO_PICTURE; }
        public static int getTypeCode13() { return CATEGORY_YI_TAKE_PHOTO_MESSAGE; }
        public static int getTypeCode14() { return CATEGORY_YI_SHOOT_MESSAGE; }
        public static int getTypeCode15() { return CATEGORY_YI_SHOOT_VIDEO; }
        public static int getTypeCode16() { return CATEGORY_CAMERA_PIR_MASSAGE; }
        public static int getTypeCode17() { return CATEGORY_CAMERA_PIR_VIDEO; }
        public static int getTypeCode18() { return CATEGORY_FACE_ALERT_MESSAGE; }
        public static int getTypeCode19() { return CATEGORY_FACE_ALERT_VIDEO; }

        /** Display status of an alert with a video, and of one with a picture only. */
        public static int getVideoStatus() { return STATUS.getStatusMotion(); }
        public static int getImageStatus() { return STATUS.getStatusMotionImage(); }

        /** Alerts older than this (ms) are out of the kept window. */
        public static long getMinTimestamp() { return getSyncTime(); }

        public static long isEqual() { return getMinTimestamp(); }

        /** The category of the face alerts, whose pictures the face album crops faces from. */
        public static int getVideoDownloadTaskProgress() { return CATEGORY_FACE_ALERT_MESSAGE; }

        /** No local copy yet: the path is set once the media is downloaded. */
        public static String getMultiImageLocalPathByIndex() { return ""; }

        public static String getCachePath(Context context) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) dir = context.getFilesDir();
            File cache = new File(dir, "ivCache");
            // Made on first use, as the app's other cache paths are, so downloads can be written.
            cache.mkdirs();
            return cache.getAbsolutePath();
        }
    }
}
