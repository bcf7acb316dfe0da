package com.dorvania.yicamera.alert

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dorvania.yicamera.constants.RetentionPeriods
import com.dorvania.yicamera.util.AppDateUtil
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * One alert (event) of a camera, as the server sends it and as the alert_info table keeps it
 * (AlertDaoImpl reads and writes every column below). Sorts newest first.
 */
class Alert() : Parcelable, Comparable<Alert> {

    var category: Int = CATEGORY_UNKNOWN
    var userId: String? = null
    var did: String? = null
    var time: Long = 0
    var type: Int = 0
    var subType: Int = 0
    var videoUrl: String? = null
    var imageUrl: String? = null
    var expireTime: Long = 0
    var clicked: Int = 0
    var deleted: Int = 0
    @set:JvmName("setIsMy")
    var isMy: Boolean = true
    var downloadProgress: Int = DOWNLOAD_PROGRESS_DEFAULT
    var videoPwd: String? = null
    var photoPwd: String? = null
    var mid: String = ""
    var alertId: String? = null
    var content: String? = null
    var playTime: Int = 0
    var pushType: Int = 0
    var alarmExpireDay: Int = 0
    var alarmExpireTime: Long = 0

    constructor(parcel: Parcel) : this() {
        category = parcel.readInt()
        userId = parcel.readString()
        did = parcel.readString()
        time = parcel.readLong()
        type = parcel.readInt()
        subType = parcel.readInt()
        videoUrl = parcel.readString()
        imageUrl = parcel.readString()
        expireTime = parcel.readLong()
        clicked = parcel.readInt()
        deleted = parcel.readInt()
        isMy = parcel.readInt() == 1
        downloadProgress = parcel.readInt()
        videoPwd = parcel.readString()
        photoPwd = parcel.readString()
        mid = parcel.readString() ?: ""
        alertId = parcel.readString()
        content = parcel.readString()
        playTime = parcel.readInt()
        pushType = parcel.readInt()
        alarmExpireDay = parcel.readInt()
        alarmExpireTime = parcel.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(category)
        dest.writeString(userId)
        dest.writeString(did)
        dest.writeLong(time)
        dest.writeInt(type)
        dest.writeInt(subType)
        dest.writeString(videoUrl)
        dest.writeString(imageUrl)
        dest.writeLong(expireTime)
        dest.writeInt(clicked)
        dest.writeInt(deleted)
        dest.writeInt(if (isMy) 1 else 0)
        dest.writeInt(downloadProgress)
        dest.writeString(videoPwd)
        dest.writeString(photoPwd)
        dest.writeString(mid)
        dest.writeString(alertId)
        dest.writeString(content)
        dest.writeInt(playTime)
        dest.writeInt(pushType)
        dest.writeInt(alarmExpireDay)
        dest.writeLong(alarmExpireTime)
    }

    override fun describeContents(): Int = 0

    override fun compareTo(other: Alert): Int = other.time.compareTo(time)

    // State of the list screens, not stored: display status, selection, local copy, the
    // text and icon resources of the row, the source it came from and the Mi event fields.
    var status: Int = STATUS.defaultStatus
    var choose: Boolean = false
    var localPath: String? = null
    var textImageRes: IntArray = STATUS.defaultTextImageRes
    var source: Int = 0
    var eventValue: String? = null
    var eventDetail: String? = null

    // The same columns under the names the HTTP clients and the older alert table use: "uid" and
    // "timezone" are the device, "deviceUid" and "firmwareVersion" the account, "startTimestamp"
    // the time, "outTime" the link expiry, "batteryLevel" the category.
    fun getUid(): String? = did
    fun setUid(value: String?) { did = value }
    fun getTimezone(): String? = did
    fun setTimezone(value: String?) { did = value }
    fun getMDid(): String? = did
    fun setMDid(value: String?) { did = value }
    fun setDeviceId(value: String?) { did = value }
    fun getDeviceUid(): String? = userId
    fun getFirmwareVersion(): String? = userId
    fun getStartTimestamp(): Long = time
    fun getMTime(): Long = time
    fun setMTime(value: Long) { time = value }
    fun getMCategory(): Int = category
    fun setMCategory(value: Int) { category = value }
    fun getBatteryLevel(): Int = category
    fun getMType(): Int = type
    fun setMType(value: Int) { type = value }
    fun getYiType(): Int = type
    fun getMSubType(): Int = subType
    fun setMSubType(value: Int) { subType = value }
    fun getYiSubType(): Int = subType
    fun getMVideoUrl(): String? = videoUrl
    fun setMVideoUrl(value: String?) { videoUrl = value }
    fun setVideoUrls(value: String?) { videoUrl = value }
    fun getIpAddress(): String? = videoUrl
    fun getMImageUrl(): String? = imageUrl
    fun setMImageUrl(value: String?) { imageUrl = value }
    fun setPicUrls(value: String?) { imageUrl = value }
    fun getFaceTagUrl(): String? = imageUrl
    fun getVideoPassword(): String? = videoPwd
    fun getVideoKey(): String? = videoPwd
    fun setPicPwd(value: String?) { photoPwd = value }
    fun getPhotoPassword(): String? = photoPwd
    fun getFaceTagPassword(): String? = photoPwd
    fun getVideoOutTime(): Long = expireTime
    fun setOutTime(value: Long) { expireTime = value }
    fun getIsClicked(): Int = clicked
    fun setMIsRead(value: Int) { clicked = value }
    fun setReadState(value: Int) { clicked = value }
    fun isMine(): Boolean = isMy
    fun setOwn(value: Boolean) { isMy = value }
    fun getDownloadTaskProgress(): Int = downloadProgress
    fun getId(): String = mid
    fun setMUniqueId(value: String) { mid = value }
    fun getMEventId(): String? = alertId
    fun setMEventId(value: String?) { alertId = value }
    fun getMSource(): Int = source
    fun setMSource(value: Int) { source = value }
    fun setMLocalPath(value: String?) { localPath = value }

    fun getExtraInfo(): String? = content
    fun setExtraInfo(value: String?) { content = value }
    fun getDownloadKey(): String? = photoPwd

    /** The links have expired and must be fetched again before the media is loaded. */
    fun isRecording(): Boolean = isExpire

    /**
     * The thumbnail link and its password: the first of a comma-separated list, or null when the
     * alert has no picture.
     */
    fun getWifiInfo(): Pair<String, String?>? {
        val url = imageUrl
        if (url.isNullOrEmpty()) return null
        return Pair(url.split(",")[0], photoPwd?.split(",")?.get(0))
    }

    fun getLocalImagePath(context: Context): String = getImagePath(context)

    /** The same event of the same camera, as found again in a fresh list from the server. */
    fun isSameDevice(other: Alert?): Boolean = other != null && did == other.did && time == other.time

    fun isSameAlert(other: Alert?): Boolean = other != null && mid == other.mid

    /** Where the alert's picture is kept once downloaded. */
    fun getImagePath(context: Context): String =
        AlertStatus.getCachePath(context) + File.separator + did + "_" + time + ".jpg"

    /** True when the alert carries a video, false for a picture-only message. */
    val isVideo: Boolean
        get() = !videoUrl.isNullOrEmpty()

    /** The signed media links stop working after URL_EXPIRE_MINUTE; refresh them once expired. */
    val isExpire: Boolean
        get() = System.currentTimeMillis() > expireTime

    /** The key of the row: category, device and time, e.g. "2_abc_1000". */
    fun generateId() {
        mid = "${category}_${did}_$time"
    }

    /** The links are taken as valid one minute less than the lifetime the server was asked for. */
    fun generateExpireTime() {
        expireTime = System.currentTimeMillis() + (URL_EXPIRE_MINUTE - 1) * 60 * 1000L
    }

    /** Display status and server type codes of the AI event alerts (person, pet, vehicle, ...). */
    object STATUS {
        @JvmStatic val defaultStatus = 0
        @JvmStatic val statusMotion = 1
        @JvmStatic val statusMotionImage = 2
        @JvmStatic val statusHuman = 3
        @JvmStatic val statusHumanImage = 4
        @JvmStatic val statusPet = 5
        @JvmStatic val statusPetImage = 6
        @JvmStatic val statusVehicle = 7
        @JvmStatic val statusVehicleImage = 8
        @JvmStatic val statusPackage = 9
        @JvmStatic val statusPackageImage = 10
        @JvmStatic val statusDoor = 11
        @JvmStatic val statusDoorImage = 12
        @JvmStatic val statusCall = 13
        @JvmStatic val statusCallImage = 14
        @JvmStatic val statusFace = 15

        @JvmStatic val typeMotion = YI_TYPE_ALERT
        @JvmStatic val typeFace = 4
        @JvmStatic val typeSound = 5
        @JvmStatic val typeOther = 6
        @JvmStatic val subTypeMotion = YI_SUBTYPE_ALERT_MOVE
        @JvmStatic val subTypeHuman = YI_SUBTYPE_ALERT_HUMAN
        @JvmStatic val subTypePet = 0x09
        @JvmStatic val subTypeVehicle = 0x0a
        @JvmStatic val subTypePackage = 0x0b
        @JvmStatic val subTypeDoor = 0x0d
        @JvmStatic val subTypeCall = 0x0e
        @JvmStatic val subTypeFace = YI_SUBTYPE_FACE

        /** Minutes the signed media links stay valid, asked of the server with each list. */
        @JvmStatic val defaultCount = URL_EXPIRE_MINUTE
        @JvmStatic val defaultTextImageRes: IntArray
            get() = intArrayOf(0, 0)
    }

    /** List filter codes, the kept window and the cache folder of the alert screens. */
    object AlertStatus {
        @JvmStatic val allTypeCode = CATEGORY_MESSAGE_ALL
        @JvmStatic val typeCode0 = CATEGORY_MOVE_ALERT_MESSAGE
        @JvmStatic val typeCode1 = CATEGORY_MOVE_ALERT_VIDEO
        @JvmStatic val typeCode2 = CATEGORY_HUMAN_ALERT_MESSAGE
        @JvmStatic val typeCode3 = CATEGORY_HUMAN_ALERT_VIDEO
        @JvmStatic val typeCode4 = CATEGORY_BABY_CRYING_ALERT_MESSAGE
        @JvmStatic val typeCode5 = CATEGORY_BABY_CRYING_ALERT_VIDEO
        @JvmStatic val typeCode6 = CATEGORY_GESTURE_ALERT_MESSAGE
        @JvmStatic val typeCode7 = CATEGORY_GESTURE_ALERT_VIDEO
        @JvmStatic val typeCode8 = CATEGORY_MOVE_TRACE_ALERT_MESSAGE
        @JvmStatic val typeCode9 = CATEGORY_MOVE_TRACE_ALERT_VIDEO
        @JvmStatic val typeCode10 = CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE
        @JvmStatic val typeCode11 = CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO
        @JvmStatic val typeCode12 = CATEGORY_YI_TAKE_PHOTO_PICTURE
        @JvmStatic val typeCode13 = CATEGORY_YI_TAKE_PHOTO_MESSAGE
        @JvmStatic val typeCode14 = CATEGORY_YI_SHOOT_MESSAGE
        @JvmStatic val typeCode15 = CATEGORY_YI_SHOOT_VIDEO
        @JvmStatic val typeCode16 = CATEGORY_CAMERA_PIR_MASSAGE
        @JvmStatic val typeCode17 = CATEGORY_CAMERA_PIR_VIDEO
        @JvmStatic val typeCode18 = CATEGORY_FACE_ALERT_MESSAGE
        @JvmStatic val typeCode19 = CATEGORY_FACE_ALERT_VIDEO

        /** Display status of an alert with a video, and of one with a picture only. */
        @JvmStatic val videoStatus = STATUS.statusMotion
        @JvmStatic val imageStatus = STATUS.statusMotionImage

        /** Alerts older than this (ms) are out of the kept window. */
        @JvmStatic val minTimestamp: Long
            get() = syncTime

        @JvmStatic fun isEqual(): Long = minTimestamp

        /** No local copy yet: the path is set once the media is downloaded. */
        @JvmStatic fun getMultiImageLocalPathByIndex(): String = ""

        @JvmStatic fun getCachePath(context: Context): String =
            (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath + File.separator + "ivCache"
    }

    companion object {
        const val URL_EXPIRE_MINUTE = 10

        const val YI_TYPE_ALERT = 0
        const val YI_TYPE_DAILY_HIGHLIGHT = 1
        const val YI_TYPE_SMART_INTERATION = 2
        const val YI_TYPE_PANORAMA_CAPTURE = 3
        const val YI_TYPE_GATEWAY = 256
        const val YI_TYPE_DOOR_SENSOR = 512
        const val YI_TYPE_PIR = 1024
        const val YI_SUBTYPE_ALERT_MOVE = 0x01
        const val YI_SUBTYPE_ALERT_HUMAN = 0x02
        const val YI_SUBTYPE_ALERT_BABY_CRYING = 0x03
        const val YI_SUBTYPE_ALERT_MOVE_TRACE = 0x04
        const val YI_SUBTYPE_ALERT_ABNORMAL_SOUND = 0x05
        const val YI_SUBTYPE_ALERT_PIR = 0x06
        const val YI_SUBTYPE_FACE = 0x07
        const val YI_SUBTYPE_BABY_THALERT = 0x08
        const val YI_SUBTYPE_HUMAN_TRACK = 0x0c
        const val YI_SUBTYPE_SMART_INTERATION_GESTURE = 0x01
        const val YI_SUBTYPE_ALERT_YI_TAKE_PHOTO = 0x03
        const val YI_SUBTYPE_ALERT_YI_SHOOT = 0x04
        const val YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL = 0x01
        const val YI_SUBTYPE_DOOR_SENSOR_OPEN = 0x201
        const val YI_SUBTYPE_DOOR_SENSOR_CLOSE = 0x202
        const val YI_SUBTYPE_G_SENSOR = 0x301
        const val YI_SUBTYPE_PIR_SENSOR = 0x401

        /** The filter value that stands for every category. */
        const val CATEGORY_MESSAGE_ALL = -1
        const val CATEGORY_UNKNOWN = 0
        const val CATEGORY_MOVE_ALERT_MESSAGE = 1
        const val CATEGORY_MOVE_ALERT_VIDEO = 2
        const val CATEGORY_HUMAN_ALERT_MESSAGE = 3
        const val CATEGORY_HUMAN_ALERT_VIDEO = 4
        const val CATEGORY_BABY_CRYING_ALERT_MESSAGE = 5
        const val CATEGORY_BABY_CRYING_ALERT_VIDEO = 6
        const val CATEGORY_GESTURE_ALERT_MESSAGE = 7
        const val CATEGORY_GESTURE_ALERT_VIDEO = 8
        const val CATEGORY_MOVE_TRACE_ALERT_MESSAGE = 9
        const val CATEGORY_MOVE_TRACE_ALERT_VIDEO = 10
        const val CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE = 11
        const val CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO = 12
        const val CATEGORY_YI_TAKE_PHOTO_PICTURE = 13
        const val CATEGORY_YI_TAKE_PHOTO_MESSAGE = 14
        const val CATEGORY_YI_SHOOT_MESSAGE = 15
        const val CATEGORY_YI_SHOOT_VIDEO = 16
        const val CATEGORY_DOOR_SENSOR_OPEN = 17
        const val CATEGORY_DOOR_SENSOR_CLOSE = 18
        const val CATEGORY_PIR = 19
        const val CATEGORY_G_SENSOR = 20
        const val CATEGORY_CAMERA_PIR_MASSAGE = 21
        const val CATEGORY_CAMERA_PIR_VIDEO = 22
        const val CATEGORY_FACE_ALERT_MESSAGE = 23
        const val CATEGORY_FACE_ALERT_VIDEO = 24
        const val CATEGORY_BABY_TEMPERATURE = 25
        const val CATEGORY_BABY_HUMIDITY = 26
        // Baby camera events (fence, breathing, sleep) and doorbell rings, shown in the list
        // filters of those devices.
        const val CATEGORY_BABY_FENCE_MESSAGE = 27
        const val CATEGORY_BABY_FENCE_VIDEO = 28
        const val CATEGORY_BABY_BREATH_MESSAGE = 29
        const val CATEGORY_BABY_BREATH_VIDEO = 30
        const val CATEGORY_HUMAN_TRACK_MESSAGE = 31
        const val CATEGORY_HUMAN_TRACK_VIDEO = 32
        const val CATEGORY_BABY_SLEEP_MESSAGE = 33
        const val CATEGORY_BABY_SLEEP_VIDEO = 34
        const val CATEGORY_DOORBELL_RING_MESSAGE = 35
        const val CATEGORY_DOORBELL_RING_VIDEO = 36
        const val CATEGORY_PANORAMA_CAPTURE_IMAGE = 101

        const val DOWNLOAD_PROGRESS_DEFAULT = 0
        const val DOWNLOAD_PROGRESS_UPDATING_URL = 1
        const val DOWNLOAD_PROGRESS_DOWNLOADING = 2
        const val DOWNLOAD_PROGRESS_SUCCEED = 3
        const val DOWNLOAD_PROGRESS_FAILURE = 4

        /** Minutes the server keeps the signed media links valid ("expires" of the alert list). */
        @JvmStatic
        val alertType: Int
            get() = URL_EXPIRE_MINUTE

        /** The categories of a camera's latest alert shown on its card: every event but panoramas. */
        @JvmStatic
        val defaultAlertType: IntArray
            get() = intArrayOf(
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
            )

        /** Start of the kept window in ms: the start of today less the retention period. */
        @JvmStatic
        val syncTime: Long
            get() = AppDateUtil.getTodayStartMillis() - RetentionPeriods.retentionMillis

        /**
         * Parses the server's alert list of the account [userId] (each item's "uid" is its
         * device); null gives an empty list.
         */
        @JvmStatic
        fun parseAlertList(userId: String?, array: JSONArray?): List<Alert> {
            val alerts = ArrayList<Alert>()
            if (array == null) return alerts
            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                alerts.add(parse(userId, obj))
            }
            return alerts
        }

        @JvmStatic
        fun parseList(userId: String?, array: JSONArray?): List<Alert> = parseAlertList(userId, array)

        private fun parse(userId: String?, obj: JSONObject): Alert {
            val alert = Alert()
            alert.userId = userId
            alert.did = obj.optString("uid")
            alert.time = obj.optLong("time")
            alert.type = obj.optInt("type")
            alert.subType = obj.optInt("sub_type")
            alert.imageUrl = obj.optString("pic_urls")
            alert.videoUrl = obj.optString("video_urls")
            alert.photoPwd = obj.optString("pic_pwd")
            alert.videoPwd = obj.optString("video_pwd")
            alert.isMy = obj.optInt("category") == 0
            alert.alertId = obj.optString("alert_id", obj.optString("id", null))
            alert.content = if (obj.has("message")) obj.opt("message").toString() else null
            alert.playTime = obj.optInt("play_time")
            alert.pushType = obj.optInt("push_type")
            alert.alarmExpireDay = obj.optInt("alarm_expire_day")
            alert.alarmExpireTime = obj.optLong("alarm_expire_time")
            alert.category = categoryOf(alert)
            alert.clicked = 0
            alert.downloadProgress = DOWNLOAD_PROGRESS_DEFAULT
            alert.generateExpireTime()
            alert.generateId()
            return alert
        }

        /** The list category of an alert, from its type, sub type and whether it has a video. */
        private fun categoryOf(alert: Alert): Int {
            val video = alert.isVideo
            val picture = !alert.imageUrl.isNullOrEmpty()
            return when (alert.type) {
                YI_TYPE_ALERT -> when (alert.subType) {
                    YI_SUBTYPE_ALERT_MOVE -> if (video) CATEGORY_MOVE_ALERT_VIDEO else CATEGORY_MOVE_ALERT_MESSAGE
                    YI_SUBTYPE_HUMAN_TRACK -> if (video) CATEGORY_HUMAN_TRACK_VIDEO else CATEGORY_HUMAN_TRACK_MESSAGE
                    YI_SUBTYPE_ALERT_HUMAN -> if (video) CATEGORY_HUMAN_ALERT_VIDEO else CATEGORY_HUMAN_ALERT_MESSAGE
                    YI_SUBTYPE_FACE -> if (video) CATEGORY_FACE_ALERT_VIDEO else CATEGORY_FACE_ALERT_MESSAGE
                    YI_SUBTYPE_ALERT_BABY_CRYING -> if (video) CATEGORY_BABY_CRYING_ALERT_VIDEO else CATEGORY_BABY_CRYING_ALERT_MESSAGE
                    YI_SUBTYPE_ALERT_MOVE_TRACE -> if (video) CATEGORY_MOVE_TRACE_ALERT_VIDEO else CATEGORY_MOVE_TRACE_ALERT_MESSAGE
                    YI_SUBTYPE_ALERT_ABNORMAL_SOUND -> if (video) CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO else CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE
                    YI_SUBTYPE_ALERT_PIR -> if (video) CATEGORY_CAMERA_PIR_VIDEO else CATEGORY_CAMERA_PIR_MASSAGE
                    YI_SUBTYPE_BABY_THALERT -> {
                        // The message is a JSON object whose alertType tells temperature (0, 1)
                        // from humidity (2, 3).
                        val kind = try {
                            JSONObject(alert.content ?: "").optInt("alertType", 0)
                        } catch (e: Exception) {
                            0
                        }
                        if (kind == 2 || kind == 3) CATEGORY_BABY_HUMIDITY else CATEGORY_BABY_TEMPERATURE
                    }
                    else -> CATEGORY_UNKNOWN
                }
                YI_TYPE_SMART_INTERATION -> when (alert.subType) {
                    YI_SUBTYPE_SMART_INTERATION_GESTURE -> if (video) CATEGORY_GESTURE_ALERT_VIDEO else CATEGORY_GESTURE_ALERT_MESSAGE
                    YI_SUBTYPE_ALERT_YI_TAKE_PHOTO -> if (picture) CATEGORY_YI_TAKE_PHOTO_PICTURE else CATEGORY_YI_TAKE_PHOTO_MESSAGE
                    YI_SUBTYPE_ALERT_YI_SHOOT -> if (video) CATEGORY_YI_SHOOT_VIDEO else CATEGORY_YI_SHOOT_MESSAGE
                    else -> CATEGORY_UNKNOWN
                }
                YI_TYPE_PANORAMA_CAPTURE ->
                    if (alert.subType == YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL) CATEGORY_PANORAMA_CAPTURE_IMAGE else CATEGORY_UNKNOWN
                YI_TYPE_DOOR_SENSOR -> when (alert.subType) {
                    YI_SUBTYPE_DOOR_SENSOR_OPEN -> CATEGORY_DOOR_SENSOR_OPEN
                    YI_SUBTYPE_DOOR_SENSOR_CLOSE -> CATEGORY_DOOR_SENSOR_CLOSE
                    YI_SUBTYPE_G_SENSOR -> CATEGORY_G_SENSOR
                    else -> CATEGORY_UNKNOWN
                }
                YI_TYPE_GATEWAY -> CATEGORY_G_SENSOR
                YI_TYPE_PIR -> if (alert.subType == YI_SUBTYPE_PIR_SENSOR) CATEGORY_PIR else CATEGORY_G_SENSOR
                else -> CATEGORY_UNKNOWN
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Alert> = object : Parcelable.Creator<Alert> {
            override fun createFromParcel(parcel: Parcel): Alert = Alert(parcel)
            override fun newArray(size: Int): Array<Alert?> = arrayOfNulls(size)
        }
    }
}
