/*
 * Holds one camera alert event: its category, device, timestamp, media URLs with their passwords,
 * and its download state, and carries it between Android components through a Parcel. Getters
 * split the comma-joined image URL and password lists into pairs, and other helpers build cache
 * file paths under a date folder. Further helpers track link expiry and download retry windows,
 * and turn elapsed time into localized text. The companion maps categories to text and icon
 * resources and merges the device list into one set of supported alert filters. generateId and
 * generateExpireTime read mCategory, mDid and mTime, so those fields should be set before either
 * is called.
 */
package com.syvolin.alertmodel

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceManager
import com.dorvania.yicamera.util.AppDateUtil
import com.dorvania.yicamera.util.ImageSaver
import java.io.File
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Ordering is by mTime only and runs newest first. Two alerts with the same time compare as 0 even
 * when equals says they differ.
 */
class Alert() : Parcelable, Comparable<Alert> {
    /**
     * Example: an alert at time 2000 compared with one at 1000 returns -1, so a sorted list puts
     * the 2000 alert first.
     */
    override fun compareTo(another: Alert): Int {
        if (this.mTime > another.mTime) {
            return -1
        }
        return if (this.mTime < another.mTime) {
            1
        } else 0
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality covers id, URLs, passwords, category, uid, did, time and message. Download
     * progress, click and delete flags, expiry time and the type fields are left out, so an alert
     * keeps its identity while its state changes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Alert

        if (mId != other.mId) return false
        if (mVideoUrl != other.mVideoUrl) return false
        if (mImageUrl != other.mImageUrl) return false
        if (videoPassword != other.videoPassword) return false
        if (photoPassword != other.photoPassword) return false
        if (mCategory != other.mCategory) return false
        if (mUid != other.mUid) return false
        if (mDid != other.mDid) return false
        if (mTime != other.mTime) return false
        if (message != other.message) return false

        return true
    }

    /**
     * Built from the same ten fields that equals compares, so equal alerts give equal hashes. Null
     * strings add 0.
     */
    override fun hashCode(): Int {
        var result = mCategory
        result = 31 * result + (mUid?.hashCode() ?: 0)
        result = 31 * result + (mDid?.hashCode() ?: 0)
        result = 31 * result + mTime.hashCode()
        result = 31 * result + (mVideoUrl?.hashCode() ?: 0)
        result = 31 * result + (mImageUrl?.hashCode() ?: 0)
        result = 31 * result + (videoPassword?.hashCode() ?: 0)
        result = 31 * result + (photoPassword?.hashCode() ?: 0)
        result = 31 * result + mId.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    /**
     * Stored in the parcel inverted: true is written as 0 and read back with == 0.
     */
    var mIsMy: Boolean = true
    /**
     * Holds one of the DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_* states 0 to 4. Both isCanStartDownload
     * getters read it.
     */
    var mDownloadTaskProgress = DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT
    /**
     * Empty until generateId runs or a parcel supplies it. The parcel constructor requires it to
     * be non-null.
     */
    var mId: String = ""
    /**
     * -1 means no panorama download has started yet. isCanStartDownloadPanorama sets it and is the
     * only method that does; it is not written to the parcel, so a copy taken from a parcel starts
     * at -1 again.
     */
    var latestStartDownloadTimestamp: Long = -1L
    /**
     * Neither this field nor mMiType is parcelled, compared or hashed.
     */
    var mMiKey: String? = null
    var mMiType: String? = null
    var mCategory: Int = 0
    var mUid: String? = null
    /**
     * Milliseconds, matched against System.currentTimeMillis in getDiffTime. It also names the
     * cache date folder and file names.
     */
    var mTime: Long = 0
    var mDid: String? = null
    var mYiType: Int = 0
    var mYiSubType: Int = 0
    var mVideoUrl: String? = null
    var mImageUrl: String? = null
    /**
     * 0 until generateExpireTime runs, so isExpire reports true for a fresh alert.
     */
    var mImageExpireTime: Long = 0
    var mIsClicked: Int = 0
    var mIsDeleted: Int = 0
    var videoPassword: String? = null
    var photoPassword: String? = null
    var message: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added to one must be
     * added at the same position in the other, or every later value is read into the wrong field.
     */
    constructor(parcelable: Parcel) : this() {
        mCategory = parcelable.readInt()
        mUid = parcelable.readString()
        mTime = parcelable.readLong()
        mDid = parcelable.readString()
        mYiType = parcelable.readInt()
        mYiSubType = parcelable.readInt()
        mVideoUrl = parcelable.readString()
        mImageUrl = parcelable.readString()
        mImageExpireTime = parcelable.readLong()
        mIsClicked = parcelable.readInt()
        mIsDeleted = parcelable.readInt()
        mDownloadTaskProgress = parcelable.readInt()
        videoPassword = parcelable.readString()
        photoPassword = parcelable.readString()
        mId = parcelable.readString()!!
        mIsMy = parcelable.readInt() == 0
        message = parcelable.readString()
    }

    /**
     * 是否是报警视频
     */
    val isAlertVideoInfo: Boolean
        get() = (mCategory == CATEGORY_MOVE_ALERT_VIDEO || mCategory == CATEGORY_HUMAN_ALERT_VIDEO || mCategory == CATEGORY_FACE_ALERT_VIDEO
                || mCategory == CATEGORY_BABY_CRYING_ALERT_VIDEO || mCategory == CATEGORY_GESTURE_ALERT_VIDEO
                || mCategory == CATEGORY_MOVE_TRACE_ALERT_VIDEO || mCategory == CATEGORY_YI_SHOOT_VIDEO
                || mCategory == CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO || mCategory == CATEGORY_CAMERA_PIR_VIDEO
                || mCategory == CATEGORY_HUMAN_TRACK_VIDEO)

    /**
     * Example: if generateExpireTime ran at time T, the expiry is T + 540000 ms, and this reports
     * expired only after T + 550000 ms.
     */
    val isExpire: Boolean
        get() = System.currentTimeMillis() > this.mImageExpireTime + 10000L//超过预估0到10秒的时间冗余

    /**
     * One URL without commas is returned with photoPassword as it is, even if that is null. With
     * comma lists in both fields, the first entry of each is returned. Example: "a,b,c" with
     * "p,q,r" gives (a, p). A comma URL list with a password that has no comma, or an empty URL,
     * gives null.
     */
    val videoThumbnailUrlPassword: Pair<String, String?>?
        get() {
            if (!TextUtils.isEmpty(mImageUrl)
                    && !mImageUrl!!.contains(",")) {
                return Pair(mImageUrl!!, photoPassword)
            } else if (!TextUtils.isEmpty(mImageUrl) && mImageUrl!!.contains(",") && !TextUtils.isEmpty(photoPassword)
                    && photoPassword!!.contains(",")) {
                val urlSet = mImageUrl!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val passwordSet = photoPassword!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return Pair(urlSet[0], passwordSet[0])
            }
            return null
        }

    /** faceCount 在 message 的 json 字符串里面
     */
    val faceCount: Int
        get() {
            // A null message means there is no count, not an error.
            if (null == message) return 0
            try {
                // If the message is valid JSON but not an object, the cast throws
                // ClassCastException. That lands in the same catch as a parse failure, so the
                // result is 0.
                val jsonObject = JSONTokener(message!!).nextValue() as JSONObject
                return jsonObject.optInt("faceCount", 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0
        }

    /**
     * Needs both fields to be non-empty. Splitting drops trailing empty pieces, so "a,b," becomes
     * [a, b].
     */
    val multiImageUrlPasswords: List<Pair<String, String>>?
        get() {
            if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(photoPassword)) {
                val imageUrls = mImageUrl!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val passwords = photoPassword!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // For the take-photo picture category, every URL is paired with the password at
                // the same index, index 0 included.
                if (this.mCategory == CATEGORY_YI_TAKE_PHOTO_PICTURE) {
                    val temp = ArrayList<Pair<String, String>>()
                    for (i in imageUrls.indices) {
                        temp.add(Pair(imageUrls[i], passwords[i]))
                    }
                    return temp
                } else if (imageUrls.size == passwords.size && imageUrls.size > 1) {
                    val temp = ArrayList<Pair<String, String>>()
                    for (i in 1 until imageUrls.size) {
                        temp.add(Pair(imageUrls[i], passwords[i]))
                    }
                    return temp
                }
            }

            return null
        }

    fun getVideoLocalPath(context: Context): String {
        // Path is ivCache/<event date>/<did>_<time>.mp4 under ImageSaver's directory. Example: did
        // d1 at time 1000 gives file d1_1000.mp4. The thumbnail and multi-image paths below use
        // the same folder.
        return ImageSaver.getFilePath(context, CACHE_DIR_STR + File.separator + AppDateUtil.formatToEventDateStyle(this.mTime), this.mDid + "_" + this.mTime + ".mp4")
    }

    fun generateId() {
        // Example: category 2, did d1, time 1000 gives "2_d1_1000". A null mDid becomes the text
        // "null".
        this.mId = this.mCategory.toString() + "_" + this.mDid + "_" + this.mTime
    }

    fun generateExpireTime() {
        // URL_EXPIRE_MINUTE is 10, so this is now + 9 × 60 × 1000 = 540000 ms. The link is treated
        // as expiring one minute early.
        this.mImageExpireTime = System.currentTimeMillis() + (URL_EXPIRE_MINUTE - 1) * 60 * 1000//当前时间+(URL有效期-1)分钟
    }

    /**
     * A video download may start only when none has run yet, or after a failed one. Updating-URL,
     * downloading and succeeded all block it.
     */
    val isCanStartDownloadVideo: Boolean
        get() = this.mDownloadTaskProgress == DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT || this.mDownloadTaskProgress == DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_FAILURE

    /**
     * This getter changes state: every true result stamps the current time, which opens a new
     * 15-second window.
     */
    val isCanStartDownloadPanorama: Boolean
        get() {
            if (this.mDownloadTaskProgress == DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED) {
                return false
            }
            // A download that is in progress or has failed blocks another start for 15000 ms after
            // the last start. A default state never blocks.
            if (this.mDownloadTaskProgress != DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT
                    && System.currentTimeMillis() - this.latestStartDownloadTimestamp <= 15000) {
                return false
            }

            this.latestStartDownloadTimestamp = System.currentTimeMillis()
            return true
        }

    fun getVideoThumbnailLocalPath(context: Context): String {
        return ImageSaver.getFilePath(context, CACHE_DIR_STR + File.separator + AppDateUtil.formatToEventDateStyle(this.mTime), this.mDid + "_" + this.mTime + ".png")
    }

    fun getMultiImageLocalPathByIndex(context: Context, index: Int): String {
        val timeStr = AppDateUtil.formatToEventDateStyle(this.mTime)
        // The index is appended to the file name. Example: index 2 gives d1_1000_2.png, next to
        // the single thumbnail d1_1000.png.
        val result = ImageSaver.getFilePath(context, CACHE_DIR_STR + File.separator + timeStr, this.mDid + "_" + this.mTime + "_" + index + ".png")
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mCategory)
        dest.writeString(mUid)
        dest.writeLong(mTime)
        dest.writeString(mDid)
        dest.writeInt(mYiType)
        dest.writeInt(mYiSubType)
        dest.writeString(mVideoUrl)
        dest.writeString(mImageUrl)
        dest.writeLong(mImageExpireTime)
        dest.writeInt(mIsClicked)
        dest.writeInt(mIsDeleted)
        dest.writeInt(mDownloadTaskProgress)
        dest.writeString(videoPassword)
        dest.writeString(photoPassword)
        dest.writeString(mId)
        // Inverse of the constructor's read: true is stored as 0 and false as 1.
        dest.writeInt(if (mIsMy) 0 else 1)
        dest.writeString(message)
    }

    fun getDiffTime(context: Context): String {
        val nowTime = System.currentTimeMillis() // ms
        // Integer division drops fractions. An mTime in the future gives a negative value and
        // takes the else branch.
        var diffTime = (nowTime - this.mTime) / 1000 // ...s
        // Each entry divides into the next unit: 60 seconds, 60 minutes, 24 hours, 30 days, 12
        // months. unitStrRes and unit1StrRes are indexed by how many divisions succeeded, 0 to 5.
        val unitBase = intArrayOf(60, 60, 24, 30, 12)
        val unitStrRes = intArrayOf(
                R.string.face_before_second,
                R.string.face_before_minute,
                R.string.face_before_hour,
                R.string.face_before_day,
                R.string.face_before_month,
                R.string.face_before_year)
        val unit1StrRes = intArrayOf(
                R.string.face_before_1second,
                R.string.face_before_1minute,
                R.string.face_before_1hour,
                R.string.face_before_1day,
                R.string.face_before_1month,
                R.string.face_before_1year)
        if (diffTime > 0) {
            var divi: Long
            var counter = 0
            // Division stops at the first quotient of 0, so diffTime never drops below 1. Example:
            // 7500 s → 125 min → 2 h, then 2 / 24 = 0 stops the loop with counter 2, and the
            // result is the plural hour string formatted with "2".
            while (counter < 5) {
                divi = diffTime / unitBase[counter]
                if (divi <= 0) break
                diffTime = divi
                ++counter
            }
            var result: String
            // A count of exactly 1 uses the singular resource, which has no number put in.
            if (diffTime > 1) {
                result = context.getString(unitStrRes[counter])
                val n = diffTime.toString()
                result = String.format(result, n)
            } else {
                result = context.getString(unit1StrRes[counter])
            }

            return result
        } else {
            // Differences of zero or less, meaning the same second or a future time, show as one
            // second.
            val result = context.getString(R.string.face_before_1second)
            return result
        }
    }

    /**
     * Each flag is set true when at least one available device supports that alert kind.
     * queryAlertMessageFeature fills it in and never resets a flag to false.
     */
    class AlertMessageFeature {
        @JvmField var supportFaceDetect: Boolean = false
        @JvmField var supportMovingAlert: Boolean = false
        @JvmField var supportMovingTrace: Boolean = false
        @JvmField var supportHumanDetect: Boolean = false
        @JvmField var supportBabyCry: Boolean = false
        var supportTHAlert: Boolean = false
        @JvmField var supportGestureType: Boolean = false
        @JvmField var supportCameraPir: Boolean = false    //摄像头pir报警
        @JvmField var supportPir: Boolean = false //pir报警
        @JvmField var supportYiTakePhoto: Boolean = false    //意囧：语音交互拍照
        @JvmField var supportYiTakeShoot: Boolean = false    //意囧：语音交互拍摄
        @JvmField var supportGsensor: Boolean = false
        @JvmField var supportAbnormalSound: Boolean = false
        @JvmField var supportDoorOpenClose: Boolean = false
        @JvmField var supportHummanTrack: Boolean = false
    }

    companion object {

        val CACHE_DIR_STR = "ivCache"
        val EXPIRE_DAY = 7
        /**
         * 7 × 24 × 60 × 60 × 1000 ms, the same span as EXPIRE_DAY days.
         */
        val EXPIRE_DAY_LONG_INT: Long = 604800000 //7 * 24 * 60 * 60 * 1000L
        /**
         * Appended to today's compact date to mean the last second of the day.
         */
        val CALENDAR_END_TIME = "235959"
        val URL_EXPIRE_MINUTE = 10	//分钟

        /**
         * Subtype values overlap across types: 0x01 is move alert, gesture and manual capture, and
         * 0x03 is both baby crying and take-photo. A subtype only makes sense together with
         * mYiType.
         */
        val YI_TYPE_ALERT = 0    //意囧SDK：普通报警类型
        val YI_TYPE_DAILY_HIGHLIGHT = 1    //意囧SDK：全景每日精彩
        val YI_TYPE_SMART_INTERATION = 2    //意囧SDK：智能交互
        val YI_TYPE_PANORAMA_CAPTURE = 3    //意囧SDK：手动拍摄
        val YI_TYPE_GATEWAY = 256
        val YI_TYPE_DOOR_SENSOR = 512
        val YI_TYPE_PIR = 1024
        val YI_SUBTYPE_ALERT_MOVE = 0x01    //意囧SDK：移动报警
        val YI_SUBTYPE_ALERT_HUMAN = 0x02    //意囧SDK：人形报警
        val YI_SUBTYPE_ALERT_BABY_CRYING = 0x03    //意囧SDK：婴儿哭声
        val YI_SUBTYPE_ALERT_MOVE_TRACE = 0x04    //意囧SDK：移动追踪
        val YI_SUBTYPE_ALERT_ABNORMAL_SOUND = 0x05    //意囧SDK：异常声音检测
        val YI_SUBTYPE_ALERT_PIR = 0x06    //意囧SDK：pir类型的报警
        val YI_SUBTYPE_FACE = 0X07    //意囧SDK： 人脸
        val YI_SUBTYPE_HUMAN_TRACK = 0X0c
        val YI_SUBTYPE_BABY_THALERT = 0x08	//温湿度
        val YI_SUBTYPE_SMART_INTERATION_GESTURE = 0x01    //意囧SDK：智能交互--手势交互
        val YI_SUBTYPE_ALERT_YI_TAKE_PHOTO = 0x03    //意囧SDK：报警--意囧拍照
        val YI_SUBTYPE_ALERT_YI_SHOOT = 0x04    //意囧SDK：报警--意囧拍摄
        val YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL = 0x01    //意囧SDK：手动拍摄
        val YI_SUBTYPE_DOOR_SENSOR_OPEN = 0X201    //意囧SDK：门磁打开
        val YI_SUBTYPE_DOOR_SENSOR_CLOSE = 0X202    //意囧SDK：门磁关闭
        val YI_SUBTYPE_G_SENSOR = 0x301    // 意囧 SDK:gsensor 报警
        val YI_SUBTYPE_PIR_SENSOR = 0x401    // 意囧SDK:PIR 报警
        val CATEGORY_UNKNOWN = 0
        val CATEGORY_MESSAGE_ALL = -1
        /**
         * Most kinds come as a message/video pair with the video one higher, for example 1/2, 3/4,
         * 23/24 and 31/32. Only the video codes count in isAlertVideoInfo.
         */
        val CATEGORY_MOVE_ALERT_MESSAGE = 1
        val CATEGORY_MOVE_ALERT_VIDEO = 2
        val CATEGORY_HUMAN_ALERT_MESSAGE = 3
        const val CATEGORY_HUMAN_ALERT_VIDEO = 4
        val CATEGORY_BABY_CRYING_ALERT_MESSAGE = 5
        val CATEGORY_BABY_CRYING_ALERT_VIDEO = 6
        val CATEGORY_GESTURE_ALERT_MESSAGE = 7
        val CATEGORY_GESTURE_ALERT_VIDEO = 8
        val CATEGORY_MOVE_TRACE_ALERT_MESSAGE = 9
        val CATEGORY_MOVE_TRACE_ALERT_VIDEO = 10
        val CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE = 11
        val CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO = 12
        val CATEGORY_YI_TAKE_PHOTO_PICTURE = 13
        val CATEGORY_YI_TAKE_PHOTO_MESSAGE = 14
        val CATEGORY_YI_SHOOT_MESSAGE = 15//意囧拍摄报警
        val CATEGORY_YI_SHOOT_VIDEO = 16//意囧拍摄视频
        val CATEGORY_DOOR_SENSOR_OPEN = 17//门磁打开
        val CATEGORY_DOOR_SENSOR_CLOSE = 18//门磁关闭
        val CATEGORY_PIR = 19//pir
        val CATEGORY_G_SENSOR = 20//gsensor
        val CATEGORY_CAMERA_PIR_MASSAGE = 21//camera pir
        val CATEGORY_CAMERA_PIR_VIDEO = 22//camera pir
        val CATEGORY_FACE_ALERT_MESSAGE = 23
        val CATEGORY_FACE_ALERT_VIDEO = 24
        val CATEGORY_BABY_TEMPERATURE = 25
        val CATEGORY_BABY_HUMIDITY = 26
        val CATEGORY_HUMAN_TRACK_MESSAGE = 31
        val CATEGORY_HUMAN_TRACK_VIDEO = 32
        val CATEGORY_PANORAMA_CAPTURE_IMAGE = 101//全景拍摄图片
        /**
         * Moves through the states below. Only 0 and 4 allow a new video download.
         */
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT = 0		//未下载的默认状态
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_UPDATING_URL = 1		//正在更新下载链接
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DOWNLOADING = 2		//正在下载
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED = 3		//下载成功
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_FAILURE = 4		//下载失败

        /**
         * The cache folder name is joined directly onto the root directory, with no separator
         * added here.
         */
        fun getCacheRootPath(context: Context): String {
            val FURL = (ImageSaver.getRootDir(context) +
                    CACHE_DIR_STR)
            return FURL
        }

        fun getExpireTimeInMilliSecond(): Long {
            // Gives today at 23:59:59 in milliseconds. The return then goes back seven days from
            // there.
            val lastStartTime = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + CALENDAR_END_TIME)
            // EXPIRE_DAY × 24 × 60 × 60 is computed as Int (604800), and the 1000L turns the
            // product into a Long before it could overflow.
            return lastStartTime - EXPIRE_DAY * 24 * 60 * 60 * 1000L
        }

        /**
         * Returns [text resource, image resource]. Categories with no branch, such as
         * CATEGORY_UNKNOWN or CATEGORY_PANORAMA_CAPTURE_IMAGE, keep the motion defaults.
         */
        fun getTextImageResByCategory(category: Int): IntArray {
            var textResId = R.string.alert_detected_motion
            var imageResId = R.drawable.alert_move
            if (category == Alert.CATEGORY_MOVE_ALERT_MESSAGE || category == Alert.CATEGORY_MOVE_ALERT_VIDEO) {
                textResId = R.string.alert_detected_motion
                imageResId = R.drawable.alert_move
            } else if (category == Alert.CATEGORY_HUMAN_ALERT_MESSAGE || category == Alert.CATEGORY_HUMAN_ALERT_VIDEO) {
                textResId = R.string.alert_detected_human
                imageResId = R.drawable.alert_human
            } else if (category == Alert.CATEGORY_FACE_ALERT_MESSAGE || category == Alert.CATEGORY_FACE_ALERT_VIDEO) {
                textResId = R.string.alert_detected_face
                imageResId = R.drawable.alert_face
            } else if (category == Alert.CATEGORY_BABY_CRYING_ALERT_MESSAGE || category == Alert.CATEGORY_BABY_CRYING_ALERT_VIDEO) {
                textResId = R.string.alert_detected_babyCrying
                imageResId = R.drawable.alert_baby_crying
            } else if (category == Alert.CATEGORY_GESTURE_ALERT_MESSAGE || category == Alert.CATEGORY_GESTURE_ALERT_VIDEO) {
                textResId = R.string.alert_type_tips
                imageResId = R.drawable.alert_gesture_checked
            } else if (category == Alert.CATEGORY_MOVE_TRACE_ALERT_MESSAGE || category == Alert.CATEGORY_MOVE_TRACE_ALERT_VIDEO) {
                textResId = R.string.alert_detected_trackMotion
                imageResId = R.drawable.alert_move_trace
            } else if (category == Alert.CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE || category == Alert.CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO) {
                textResId = R.string.alert_detetcted_sound
                imageResId = R.drawable.alert_abnormalnoise
            } else if (category == Alert.CATEGORY_YI_TAKE_PHOTO_PICTURE || category == Alert.CATEGORY_YI_TAKE_PHOTO_MESSAGE) {
                textResId = R.string.alert_detected_yiphoto
                imageResId = R.drawable.alert_yi_take_photo_checked
            } else if (category == Alert.CATEGORY_YI_SHOOT_MESSAGE || category == Alert.CATEGORY_YI_SHOOT_VIDEO) {
                textResId = R.string.alert_detected_yishoot
                imageResId = R.drawable.alert_yi_shoot_checked
            } else if (category == Alert.CATEGORY_DOOR_SENSOR_OPEN) {
                textResId = R.string.alert_detected_sensorOpen
                imageResId = R.drawable.alert_sensoropen
            } else if (category == Alert.CATEGORY_DOOR_SENSOR_CLOSE) {
                textResId = R.string.alert_detected_sensorClose
                imageResId = R.drawable.alert_sensorclose
            } else if (category == Alert.CATEGORY_PIR) {
                textResId = R.string.alert_detected_pir
                imageResId = R.drawable.alert_pir
            } else if (category == Alert.CATEGORY_G_SENSOR) {
                textResId = R.string.alert_detected_gsensor
                imageResId = R.drawable.alert_gsensor
            } else if (category == Alert.CATEGORY_CAMERA_PIR_MASSAGE || category == Alert.CATEGORY_CAMERA_PIR_VIDEO) {
                textResId = R.string.alert_type_motionPir
                imageResId = R.drawable.alert_pir
            } else if (category == Alert.CATEGORY_BABY_TEMPERATURE) {
                imageResId = R.drawable.alert_temperature
                textResId = R.string.alert_baby_temperature_a
            } else if (category == Alert.CATEGORY_BABY_HUMIDITY) {
                imageResId = R.drawable.alert_humidity
                textResId = R.string.alert_baby_humidity_a
            } else if (category == Alert.CATEGORY_HUMAN_TRACK_VIDEO || category == Alert.CATEGORY_HUMAN_TRACK_MESSAGE) {
                imageResId = R.drawable.alert_human_track
                textResId = R.string.alert_detected_trackHuman
            }

            var res = intArrayOf(textResId, imageResId)

            return res
        }

        fun queryAlertMessageFeature(deviceManager: DeviceManager): AlertMessageFeature {
            val deviceList = deviceManager.getDeviceList()
            var reult = AlertMessageFeature()
            // A null or empty device list returns every flag false. Unavailable devices are
            // skipped and add nothing.
            if (deviceList != null && deviceList.size != 0) {
                for (device in deviceList) {
                    if (!device.isAvailable())
                        continue
                    // Applies to every available device, before the model checks.
                    if (device.isSupportFeature(DeviceFeature.babyCamSupport)) {
                        reult.supportTHAlert = true
                        reult.supportBabyCry = true
                    }
                    // Model "n30" sets only the pir flag here, then falls through to the gsensor
                    // flag at the end of the loop.
                    if (device.getModel() == "n30") {
                        reult.supportPir = true
                    } else {
                        if (device.isSupportFeature(DeviceFeature.humanTrackSupport)) {
                            reult.supportHummanTrack = true
                        }
                        // Devices other than "n20" take this branch and reach the continue, so
                        // they skip the gsensor line below; they get supportGsensor only when
                        // deviceType() is 3. Model "n20" sets door open/close and then gsensor.
                        if (device.getModel() != "n20") {
                            if (device.deviceType() == 3) {
                                reult.supportCameraPir = true
                                reult.supportGsensor = true
                            }
                            // Model "yunyi.camera.htwo1" turns on human detection, baby cry,
                            // gesture and abnormal sound here even without the matching feature
                            // flags.
                            if (device.isSupportFeature(DeviceFeature.humanMovingDetectionSupport) || device.getModel() == "yunyi.camera.htwo1") {
                                reult.supportHumanDetect = true
                            }
                            if (device.isSupportFeature(DeviceFeature.faceDetectionSupport)) {
                                reult.supportFaceDetect = true
                            }
                            if (device.isSupportFeature(DeviceFeature.babycryDetectionSupport) || device.getModel() == "yunyi.camera.htwo1") {
                                reult.supportBabyCry = true
                            }
                            if (device.getModel() == "yunyi.camera.htwo1") {
                                reult.supportGestureType = true
                            }
                            if (device.isSupportFeature(DeviceFeature.motionTrackSupport)) {
                                reult.supportMovingTrace = true
                            }
                            if (device.isSupportFeature(DeviceFeature.abnormalSoundDetectionSupport)
                                    || device.getModel() == "yunyi.camera.htwo1") {
                                reult.supportAbnormalSound = true
                            }
                            if (device.isSupportFeature(DeviceFeature.voiceInteractionSupport)) {
                                reult.supportYiTakePhoto = true
                                reult.supportYiTakeShoot = true
                            }
                            // Moving alert support depends on the motion alert type being 0, not
                            // on a feature flag.
                            if (device.getMotionAlertType() == 0) {
                                reult.supportMovingAlert = true
                            }
                            continue
                        }
                        reult.supportDoorOpenClose = true
                    }
                    reult.supportGsensor = true
                }
            }
            return reult
        }

        @JvmField val CREATOR: Parcelable.Creator<Alert> = object : Parcelable.Creator<Alert> {
            override fun newArray(size: Int): Array<Alert?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): Alert {
                return Alert(parcel)
            }
        }
    }
}
