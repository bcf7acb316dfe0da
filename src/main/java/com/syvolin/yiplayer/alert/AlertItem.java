/*
 * Models a camera alert event as a public, mutable record, with constants for event types,
 * statuses and display modes, and derives UI resources and detection points from its fields. Items
 * sort newest first through compareTo, can be rebuilt from a Parcel in a fixed read order, and can
 * be matched against a PlayerStatus describing the same recording. Types come in pairs of a base
 * code and an _ALT code, and most helpers treat each pair as one kind. shouldNotify and isExpired
 * read the system clock, and shouldNotify also updates the item's last trigger time.
 */
package com.syvolin.yiplayer.alert;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Pair;

import com.syvolin.yiplayer.PlayerStatus;
import com.syvolin.yiplayer.R;

import java.util.ArrayList;
import java.util.List;

public class AlertItem implements Comparable {
    public int duration;
    /**
     * Identity strings start empty rather than null, which matchesRecord relies on when it calls
     * equals on them.
     */
    public String deviceUid = "";
    public String cameraId = "";
    public String serialNumber = "";
    public String title;
    public boolean hasThumb;
    public boolean hasVideo;


    public String pointsX;
    public String pointsY;
    public String imageUrl;
    public String videoUrl;
    public String snapshotUrl;
    public String thumbnail;

    /**
     * timestamp drives both sort order and record matching, while lastUpdateTime feeds isExpired.
     */
    public long timestamp;
    public long createdTime;
    public long lastUpdateTime;
    public int state;
    public int status;
    public int alertType;

    public String eventId;

    public int channel;
    public int subChannel;
    public boolean visible = true;
    public static final String CACHE_DIR_NAME = "ivCache";
    /**
     * 7 * 24 * 3600 * 1000 is computed in int arithmetic as 604,800,000, which stays below
     * Integer.MAX_VALUE before it widens to long.
     */
    public static final long CACHE_EXPIRE_MS = 7 * 24 * 3600 * 1000;
    public static final int SOURCE_LOCAL = 0;
    public static final int SOURCE_CLOUD = 1;
    public static final int SOURCE_DEVICE = 2;
    public static final int SOURCE_SERVER = 3;
    public static final int BLOCK_SIZE = 1024;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_EXPIRED = 4;
    public static final int STATUS_DELETED = 5;
    public static final int STATUS_ARCHIVED = 6;
    public static final int FILTER_ALL = 1;
    public static final int FILTER_RECENT = 3;
    public static final int FILTER_STARRED = 4;
    public static final int SORT_ASC = 1;
    public static final int PAGE_SIZE_LIMIT = 1025;
    public static final int NO_VALUE = -1;

    /**
     * Types pair a base value with an _ALT value, for example TYPE_MOVE 3 with TYPE_MOVE_ALT 4.
     * TYPE_FACE 19 and TYPE_SYSTEM 101 have no partner and fall to the defaults in the resource
     * helpers.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_HUMAN = 1;
    public static final int TYPE_HUMAN_ALT = 2;
    public static final int TYPE_MOVE = 3;
    public static final int TYPE_MOVE_ALT = 4;
    public static final int TYPE_BABY_CRY = 5;
    public static final int TYPE_BABY_CRY_ALT = 6;
    public static final int TYPE_GESTURE = 7;
    public static final int TYPE_GESTURE_ALT = 8;
    public static final int TYPE_MOVE_TRACE = 9;
    public static final int TYPE_MOVE_TRACE_ALT = 10;
    public static final int TYPE_ABNORMAL_SOUND = 11;
    public static final int TYPE_ABNORMAL_SOUND_ALT = 12;
    public static final int TYPE_TAKE_PHOTO = 13;
    public static final int TYPE_TAKE_PHOTO_ALT = 14;
    public static final int TYPE_SHOOT = 15;
    public static final int TYPE_SHOOT_ALT = 16;
    public static final int TYPE_FACE = 19;
    public static final int TYPE_PIR = 21;
    public static final int TYPE_PIR_ALT = 22;
    public static final int TYPE_SYSTEM = 101;
    public static final int MODE_PLAIN = 0;
    public static final int MODE_THUMB = 1;
    public static final int MODE_FULL = 2;
    public static final int MODE_RAW = 3;
    public static final int MODE_ENCODED = 4;
    private static final String TIME_SUFFIX = "235959";
    public static final int PUSH_TYPE_EVENT = 7;
    public static final int PUSH_TYPE_ALERT = 10;
    /**
     * Starts at -1 so the first throttled check in shouldNotify passes for any current clock
     * value.
     */
    private long lastTriggerTime = -1;

    public AlertItem() {
    }

    /**
     * Reads fields in a fixed order that must match the order in which they were written;
     * reordering or adding a read shifts every later value. Flags are stored as ints: hasThumb and
     * hasVideo are true only for 1, while visible is true only for 0. imageUrl and lastTriggerTime
     * are not read, so they keep their defaults.
     */
    private AlertItem(Parcel in) {
        this.alertType = in.readInt();
        this.title = in.readString();
        this.timestamp = in.readLong();
        this.eventId = in.readString();
        this.channel = in.readInt();
        this.subChannel = in.readInt();
        this.deviceUid = in.readString();
        this.cameraId = in.readString();
        this.serialNumber = in.readString();
        this.thumbnail = in.readString();
        this.pointsX = in.readString();
        this.createdTime = in.readLong();
        this.lastUpdateTime = in.readLong();
        this.state = in.readInt();
        this.hasThumb = in.readInt() == 1;
        this.hasVideo = in.readInt() == 1;
        this.status = in.readInt();
        this.snapshotUrl = in.readString();
        this.pointsY = in.readString();
        this.videoUrl = in.readString();
        this.duration = in.readInt();
        this.visible = in.readInt() == 0;
    }

    /**
     * Orders by descending timestamp so that newer items come first; for example, this at 200
     * against other at 100 gives -1. A null other returns 1.
     */
    public int compareTimestamp(AlertItem other) {
        if (other == null) {
            return 1;
        }
        if (this.timestamp > other.timestamp) {
            return -1;
        } else if (this.timestamp < other.timestamp) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Requires the same start timestamp and equal identifying fields before types are compared.
     * Types match when they are equal, or when both fall in the same base/_ALT pair; for example,
     * TYPE_MOVE 3 against a getBatteryLevel of 4 (TYPE_MOVE_ALT) matches. TYPE_PIR and
     * TYPE_PIR_ALT have no pair branch, so they match only on exact equality.
     */
    public boolean matchesRecord(PlayerStatus playerStatus) {
        if (playerStatus == null) {
            return false;
        }
        if (this.timestamp == playerStatus.getStartTimestamp()) {
            // A null title never matches. Throws NullPointerException if eventId, deviceUid or
            // cameraId is null; these start as "" but may be overwritten.
            if (this.title != null && this.title.equals(playerStatus.getFirmwareVersion())
                    && this.eventId.equals(playerStatus.getTimezone())
                    && this.deviceUid.equals(playerStatus.getDeviceName())
                    && this.cameraId.equals(playerStatus.getCameraId())
                    && this.channel == playerStatus.getStreamType()
                    && this.subChannel == playerStatus.getSignalStrength()) {
                if (this.alertType == playerStatus.getBatteryLevel()) {
                    return true;
                } else if ((this.alertType == TYPE_HUMAN || this.alertType == TYPE_HUMAN_ALT)
                        && (playerStatus.getBatteryLevel() == TYPE_HUMAN || playerStatus.getBatteryLevel() == TYPE_HUMAN_ALT)) {
                    return true;
                } else if ((this.alertType == TYPE_MOVE || this.alertType == TYPE_MOVE_ALT)
                        && (playerStatus.getBatteryLevel() == TYPE_MOVE || playerStatus.getBatteryLevel() == TYPE_MOVE_ALT)) {
                    return true;
                } else if ((this.alertType == TYPE_BABY_CRY || this.alertType == TYPE_BABY_CRY_ALT)
                        && (playerStatus.getBatteryLevel() == TYPE_BABY_CRY || playerStatus.getBatteryLevel() == TYPE_BABY_CRY_ALT)) {
                    return true;
                } else if ((this.alertType == TYPE_GESTURE || this.alertType == TYPE_GESTURE_ALT)
                        && (playerStatus.getBatteryLevel() == TYPE_GESTURE || playerStatus.getBatteryLevel() == TYPE_GESTURE_ALT)) {
                    return true;
                } else if ((this.alertType == TYPE_MOVE_TRACE || this.alertType == TYPE_MOVE_TRACE_ALT)
                        && (playerStatus.getBatteryLevel() == TYPE_MOVE_TRACE || playerStatus.getBatteryLevel() == TYPE_MOVE_TRACE_ALT)) {
                    return true;
                } else if ((this.alertType == TYPE_TAKE_PHOTO || this.alertType == TYPE_TAKE_PHOTO_ALT)
                        && (playerStatus.getBatteryLevel() == TYPE_TAKE_PHOTO || playerStatus.getBatteryLevel() == TYPE_TAKE_PHOTO_ALT)) {
                    return true;
                } else if ((this.alertType == TYPE_SHOOT || this.alertType == TYPE_SHOOT_ALT)
                        && (playerStatus.getBatteryLevel() == TYPE_SHOOT || playerStatus.getBatteryLevel() == TYPE_SHOOT_ALT)) {
                    return true;
                } else if ((this.alertType == TYPE_ABNORMAL_SOUND || this.alertType == TYPE_ABNORMAL_SOUND_ALT)
                        && (playerStatus.getBatteryLevel() == TYPE_ABNORMAL_SOUND || playerStatus.getBatteryLevel() == TYPE_ABNORMAL_SOUND_ALT)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getEventId() {
        return eventId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    /**
     * Because Comparable is used raw, the argument is cast: a non-AlertItem throws
     * ClassCastException, while null reaches compareTimestamp and yields 1.
     */
    @Override
    public int compareTo(Object o) {
        return compareTimestamp((AlertItem) o);
    }

    public String getCameraId() {
        return cameraId;
    }

    public int getChannel() {
        return channel;
    }

    public int getSubChannel() {
        return subChannel;
    }

    /**
     * lastUpdateTime is compared with System.currentTimeMillis, so it must hold epoch
     * milliseconds. The item is expired once more than 10,000 ms have passed; for example,
     * lastUpdateTime 1,000 with now at 11,001 is expired, but now at 11,000 is not.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > lastUpdateTime + 10 * 1000;
    }

    /**
     * Has a side effect: each true result records the current time in lastTriggerTime. Status 0
     * always notifies, and STATUS_FAILED never does. Other statuses notify at most once per 15,000
     * ms, so a trigger at 100,000 blocks further calls until after 115,000.
     */
    public boolean shouldNotify() {
        if (status == STATUS_FAILED) {
            return false;
        }
        if (status == 0 || System.currentTimeMillis() - lastTriggerTime > 15 * 1000) {
            lastTriggerTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Only status 0 or STATUS_EXPIRED (4) counts as active; every other status, including pending
     * and done, does not.
     */
    public boolean isActive() {
        return status == 0 || status == STATUS_EXPIRED;
    }

    /**
     * Returns null for an empty pointsX. Without a comma, the raw pair is returned even if pointsY
     * is null or empty. With commas, both strings need a comma and only their first entries are
     * used, so "10,20" and "30,40" give ("10","30").
     */
    public Pair<String, String> getPointPair() {
        if (TextUtils.isEmpty(this.pointsX)) {
            return null;
        }
        if (!this.pointsX.contains(",")) {
            return new Pair<>(this.pointsX, this.pointsY);
        }
        if (!this.pointsX.contains(",") || TextUtils.isEmpty(this.pointsY) || !this.pointsY.contains(",")) {
            return null;
        }
        String[] point = this.pointsX.split(",");
        String[] pointY = this.pointsY.split(",");
        return new Pair<>(point[0], pointY[0]);
    }

    public List<Pair<String, String>> getPointPairs() {
        // If either string is null or empty, null is returned before any splitting.
        if (TextUtils.isEmpty(this.pointsX) || TextUtils.isEmpty(this.pointsY)) {
            return null;
        }
        String[] point = this.pointsX.split(",");
        String[] pointY = this.pointsY.split(",");
        int type = this.alertType;
        // Type 13 equals TYPE_TAKE_PHOTO, whose list keeps every point from index 0. Lengths are
        // not compared here, so a pointsY with fewer entries than pointsX throws
        // ArrayIndexOutOfBoundsException.
        if (type == 13) {
            List<Pair<String, String>> pairs = new ArrayList<>();
            for (int i = 0; i < point.length; i++) {
                pairs.add(new Pair<>(point[i], pointY[i]));
            }
            return pairs;
        }
        // the first point is skipped for all other types
        if (point.length == pointY.length && point.length > 1) {
            List<Pair<String, String>> pairs = new ArrayList<>();
            for (int i = 1; i < point.length; i++) {
                pairs.add(new Pair<>(point[i], pointY[i]));
            }
            return pairs;
        }
        return null;
    }

    /**
     * Every _ALT code counts as multi-point except TYPE_TAKE_PHOTO_ALT, which returns false just
     * as TYPE_TAKE_PHOTO does.
     */
    public boolean isMultiPoint() {
        return this.alertType == TYPE_HUMAN_ALT
                || this.alertType == TYPE_MOVE_ALT
                || this.alertType == TYPE_BABY_CRY_ALT
                || this.alertType == TYPE_GESTURE_ALT
                || this.alertType == TYPE_MOVE_TRACE_ALT
                || this.alertType == TYPE_SHOOT_ALT
                || this.alertType == TYPE_ABNORMAL_SOUND_ALT
                || this.alertType == TYPE_PIR_ALT;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return this.alertType;
    }

    /**
     * Only state 1 counts as handled; getIconRes uses this to pick the checked drawable.
     */
    public boolean isHandled() {
        return this.state == 1;
    }

    public int getStatus() {
        return this.status;
    }

    public String getSnapshotUrl() {
        return this.snapshotUrl;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    /**
     * Returns 0 for _ALT types and 8 for base types, except for the photo pair, which is reversed:
     * TYPE_TAKE_PHOTO gives 0 and TYPE_TAKE_PHOTO_ALT gives 8. Unlisted types such as TYPE_FACE
     * give 0.
     */
    public int getIconPadding() {
        if (getType() == TYPE_HUMAN_ALT
                || getType() == TYPE_MOVE_ALT
                || getType() == TYPE_BABY_CRY_ALT
                || getType() == TYPE_GESTURE_ALT
                || getType() == TYPE_MOVE_TRACE_ALT
                || getType() == TYPE_TAKE_PHOTO
                || getType() == TYPE_SHOOT_ALT
                || getType() == TYPE_ABNORMAL_SOUND_ALT
                || getType() == TYPE_PIR_ALT) {
            return 0;
        } else if (getType() == TYPE_HUMAN
                || getType() == TYPE_MOVE
                || getType() == TYPE_BABY_CRY
                || getType() == TYPE_GESTURE
                || getType() == TYPE_MOVE_TRACE
                || getType() == TYPE_TAKE_PHOTO_ALT
                || getType() == TYPE_SHOOT
                || getType() == TYPE_ABNORMAL_SOUND
                || getType() == TYPE_PIR) {
            return 8;
        }
        return 0;
    }

    /**
     * Each base/_ALT pair shares one icon, switched to its checked variant when isHandled is true.
     * Unlisted types such as TYPE_FACE or TYPE_SYSTEM fall back to the unchecked move icon
     * regardless of state.
     */
    public int getIconRes() {
        if (getType() == TYPE_HUMAN_ALT || getType() == TYPE_HUMAN) {
            return isHandled() ? R.drawable.alert_ren_checked
                    : R.drawable.alert_ren;
        } else if (getType() == TYPE_MOVE_ALT || getType() == TYPE_MOVE) {
            return isHandled() ? R.drawable.alert_move_checked
                    : R.drawable.alert_move;
        } else if (getType() == TYPE_BABY_CRY_ALT || getType() == TYPE_BABY_CRY) {
            return isHandled() ? R.drawable.alert_baby_crying_checked
                    : R.drawable.alert_baby_crying;
        } else if (getType() == TYPE_GESTURE_ALT || getType() == TYPE_GESTURE) {
            return isHandled() ? R.drawable.alert_gesture_checked
                    : R.drawable.alert_gesture;
        } else if (getType() == TYPE_MOVE_TRACE_ALT || getType() == TYPE_MOVE_TRACE) {
            return isHandled() ? R.drawable.alert_move_trace_checked
                    : R.drawable.alert_move_trace;
        } else if (getType() == TYPE_ABNORMAL_SOUND_ALT || getType() == TYPE_ABNORMAL_SOUND) {
            return isHandled() ? R.drawable.alert_abnormalnoise_checked
                    : R.drawable.alert_abnormalnoise;
        } else if (getType() == TYPE_TAKE_PHOTO_ALT || getType() == TYPE_TAKE_PHOTO) {
            return isHandled() ? R.drawable.alert_yi_take_photo_checked
                    : R.drawable.alert_yi_take_photo;
        } else if (getType() == TYPE_SHOOT_ALT || getType() == TYPE_SHOOT) {
            return isHandled() ? R.drawable.alert_yi_shoot_checked
                    : R.drawable.alert_yi_shoot;
        } else if (getType() == TYPE_PIR_ALT || getType() == TYPE_PIR) {
            return isHandled() ? R.drawable.alert_pir_checked
                    : R.drawable.alert_pir;
        }
        return R.drawable.alert_move;
    }

    /**
     * Both codes of a pair return the same string, while TYPE_NONE, TYPE_FACE, TYPE_SYSTEM and any
     * other unlisted code fall to the default.
     */
    public int getTitleRes() {
        switch (getType()) {
            case TYPE_HUMAN:
            case TYPE_HUMAN_ALT:
                return R.string.checked_move;
            case TYPE_MOVE:
            case TYPE_MOVE_ALT:
                return R.string.checked_human;
            case TYPE_BABY_CRY:
            case TYPE_BABY_CRY_ALT:
                return R.string.checked_baby_crying;
            case TYPE_GESTURE:
            case TYPE_GESTURE_ALT:
                return R.string.checked_gesture;
            case TYPE_MOVE_TRACE:
            case TYPE_MOVE_TRACE_ALT:
                return R.string.checked_move_trace;
            case TYPE_ABNORMAL_SOUND:
            case TYPE_ABNORMAL_SOUND_ALT:
                return R.string.checked_abnormal_sound;
            case TYPE_TAKE_PHOTO:
            case TYPE_TAKE_PHOTO_ALT:
                return R.string.checked_yi_take_photo;
            case TYPE_SHOOT:
            case TYPE_SHOOT_ALT:
                return R.string.checked_yi_shoot;
            case TYPE_PIR:
            case TYPE_PIR_ALT:
                return R.string.alert_type_motionPir;
            default:
                return R.string.checked_move;
        }
    }


}
