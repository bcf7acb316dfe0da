/*
 * Fetches alert and deleted-alert lists and deletes alerts through AlertApi, signing each request
 * with HMAC-SHA1 over its query params. Each call builds an insertion-ordered param map and signs
 * it with getHmac together with "token&tokenSecret". It then adds the signature under "hmac", so
 * the signature never covers itself. Responses are plain JSON objects where code 20000 marks
 * success, and a network error is swallowed into an empty object, so callers get an empty list or
 * false rather than an error. parseAlertListJson turns each raw entry into an Alert and picks a
 * display category from its type, its subtype and whether a video or image URL is present.
 */
package com.syvolin.alertmodel

import android.util.Log

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import com.syvolin.alertmodel.Alert.Companion.CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_BABY_CRYING_ALERT_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_BABY_CRYING_ALERT_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_BABY_HUMIDITY
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_BABY_TEMPERATURE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_CAMERA_PIR_MASSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_CAMERA_PIR_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_DOOR_SENSOR_CLOSE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_DOOR_SENSOR_OPEN
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_FACE_ALERT_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_FACE_ALERT_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_GESTURE_ALERT_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_GESTURE_ALERT_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_G_SENSOR
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_HUMAN_ALERT_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_HUMAN_ALERT_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_HUMAN_TRACK_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_HUMAN_TRACK_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_MOVE_ALERT_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_MOVE_ALERT_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_MOVE_TRACE_ALERT_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_MOVE_TRACE_ALERT_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_PANORAMA_CAPTURE_IMAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_PIR
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_UNKNOWN
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_YI_SHOOT_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_YI_SHOOT_VIDEO
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_YI_TAKE_PHOTO_MESSAGE
import com.syvolin.alertmodel.Alert.Companion.CATEGORY_YI_TAKE_PHOTO_PICTURE
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_ALERT_ABNORMAL_SOUND
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_ALERT_BABY_CRYING
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_ALERT_HUMAN
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_ALERT_MOVE
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_ALERT_MOVE_TRACE
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_ALERT_PIR
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_ALERT_YI_SHOOT
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_ALERT_YI_TAKE_PHOTO
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_BABY_THALERT
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_DOOR_SENSOR_CLOSE
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_DOOR_SENSOR_OPEN
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_FACE
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_G_SENSOR
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_HUMAN_TRACK
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_PIR_SENSOR
import com.syvolin.alertmodel.Alert.Companion.YI_SUBTYPE_SMART_INTERATION_GESTURE
import com.syvolin.alertmodel.Alert.Companion.YI_TYPE_ALERT
import com.syvolin.alertmodel.Alert.Companion.YI_TYPE_DAILY_HIGHLIGHT
import com.syvolin.alertmodel.Alert.Companion.YI_TYPE_DOOR_SENSOR
import com.syvolin.alertmodel.Alert.Companion.YI_TYPE_GATEWAY
import com.syvolin.alertmodel.Alert.Companion.YI_TYPE_PANORAMA_CAPTURE
import com.syvolin.alertmodel.Alert.Companion.YI_TYPE_PIR
import com.syvolin.alertmodel.Alert.Companion.YI_TYPE_SMART_INTERATION

import com.syvolin.base.http.digest.HmacSha1Util

import io.reactivex.Observable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * apiService is a var, so the API used by every later call can be replaced after construction.
 */
class AlertRemoteRepo(var apiService: AlertApi) : AlertRemoteInterface {
    /**
     * 批量删除的最大数量
     */
    private val BATCH_DELETE_ALERT_SIZE = 20
    /**
     * Sent as the expires param by getAlertList only; getDeleteAlertList does not send it.
     */
    private val URL_EXPIRE_MINUTE = Alert.URL_EXPIRE_MINUTE

    override fun getAlertList(userid: String, from: Long, to: Long, limit: Int, token: String, tokenSecret: String): Observable<List<Alert>> {
        // getHmac signs entries in this insertion order, so moving, adding or removing an entry
        // changes the signature; seq is "0" for both list reads and "1" for deletes.
        val queryParams = linkedMapOf("seq" to "0", "userid" to userid, "type" to "", "sub_type" to ""
                , "from" to from.toString(), "to" to to.toString(), "limit" to limit.toString(), "fromDB" to "true", "expires" to URL_EXPIRE_MINUTE.toString())
        val hmac = getHmac(queryParams, "$token&$tokenSecret")
        // Added after signing, so hmac is sent but is not part of the signed string.
        queryParams["hmac"] = hmac
        return apiService.getAlertList(queryParams)
                .onErrorReturn { it.printStackTrace();JsonObject() }
                .map {
                    val code = it.getAsJsonPrimitive("code")
                    // 20000 is the only code treated as success; any other code, or a missing one,
                    // yields an empty list.
                    if (code != null && code.asInt == 20000) {
                        val dataArray = it.getAsJsonArray("data")
                        parseAlertListJson(userid, dataArray)
                    } else {
                        emptyList<Alert>()
                    }
                }
    }

    /**
     * Same signing and success rules as getAlertList, but against the deleted-alert endpoint and
     * without the fromDB and expires params, so the signed string is shorter.
     */
    override fun getDeleteAlertList(userid: String, from: Long, to: Long, limit: Int, token: String, tokenSecret: String): Observable<List<Alert>> {
        val queryParams = linkedMapOf("seq" to "0", "userid" to userid, "type" to "", "sub_type" to ""
                , "from" to from.toString(), "to" to to.toString(), "limit" to limit.toString())
        val hmac = getHmac(queryParams, "$token&$tokenSecret")
        queryParams["hmac"] = hmac
        return apiService.getDeletedAlertList(queryParams)
                .onErrorReturn { it.printStackTrace();JsonObject() }
                .map {
                    val code = it.getAsJsonPrimitive("code")
                    if (code != null && code.asInt == 20000) {
                        val dataArray = it.getAsJsonArray("data")
                        parseAlertListJson(userid, dataArray)
                    } else {
                        emptyList<Alert>()
                    }
                }
    }

    /**
     * Builds one Alert per element of array, in array order; each element is cast to JsonObject,
     * and its uid, time, type, sub_type, pic_urls, video_urls, pic_pwd, video_pwd and category
     * fields are read directly, so every entry must carry all of them.
     */
    private fun parseAlertListJson(uid: String, array: JsonArray): List<Alert> {
        val alerts = mutableListOf<Alert>()
        if (array != null) {
            for (i in 0 until array.size()) {
                val alert = Alert()
                val alertJson = array[i] as JsonObject
                // mUid is the caller's user id, while the entry's own uid field goes to mDid.
                alert.mUid = uid
                alert.mDid = alertJson["uid"].asString
                alert.mTime = alertJson["time"].asLong
                alert.mYiType = alertJson["type"].asInt
                alert.mYiSubType = alertJson["sub_type"].asInt
                alert.mImageUrl = alertJson["pic_urls"].asString
                alert.mVideoUrl = alertJson["video_urls"].asString
                alert.photoPassword = alertJson["pic_pwd"].asString
                alert.videoPassword = alertJson["video_pwd"].asString
                // category 0 marks the alert as the user's own; any other value sets mIsMy to
                // false.
                alert.mIsMy = alertJson["category"].asInt == 0
                // Default for any type and subtype pair not matched below, for example a daily
                // highlight or an unlisted alert subtype.
                alert.mCategory = CATEGORY_UNKNOWN
                //下面在处理ipc alert amha_type
                if (alert.mYiType == YI_TYPE_ALERT) {
                    // For these alert subtypes the video URL picks the variant: an empty
                    // video_urls gives the MESSAGE category and any other value gives the VIDEO
                    // one.
                    when (alert.mYiSubType) {
                        YI_SUBTYPE_ALERT_MOVE -> alert.mCategory = if (alert.mVideoUrl == "") CATEGORY_MOVE_ALERT_MESSAGE else CATEGORY_MOVE_ALERT_VIDEO
                        YI_SUBTYPE_HUMAN_TRACK -> alert.mCategory = if (alert.mVideoUrl == "") CATEGORY_HUMAN_TRACK_MESSAGE else CATEGORY_HUMAN_TRACK_VIDEO
                        YI_SUBTYPE_ALERT_HUMAN -> alert.mCategory = if (alert.mVideoUrl == "") CATEGORY_HUMAN_ALERT_MESSAGE else CATEGORY_HUMAN_ALERT_VIDEO
                        YI_SUBTYPE_FACE -> {
                            alert.mCategory = if (alert.mVideoUrl == "") CATEGORY_FACE_ALERT_MESSAGE else CATEGORY_FACE_ALERT_VIDEO
                            // toString gives the JSON text of the element, so a string message
                            // keeps its surrounding quotes.
                            alert.message = alertJson["message"].toString()
                        }
                        YI_SUBTYPE_ALERT_BABY_CRYING -> alert.mCategory = if (alert.mVideoUrl == "") CATEGORY_BABY_CRYING_ALERT_MESSAGE else CATEGORY_BABY_CRYING_ALERT_VIDEO
                        YI_SUBTYPE_ALERT_MOVE_TRACE -> alert.mCategory = if (alert.mVideoUrl == "") CATEGORY_MOVE_TRACE_ALERT_MESSAGE else CATEGORY_MOVE_TRACE_ALERT_VIDEO
                        YI_SUBTYPE_ALERT_ABNORMAL_SOUND -> alert.mCategory = if (alert.mVideoUrl == "") CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE else CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO
                        YI_SUBTYPE_ALERT_PIR -> alert.mCategory = if (alert.mVideoUrl == "") CATEGORY_CAMERA_PIR_MASSAGE else CATEGORY_CAMERA_PIR_VIDEO
                        YI_SUBTYPE_BABY_THALERT -> {
                            //判断是温度还是湿度
                            var alertType = 0
                            alert.message = alertJson["message"].toString()
                            try {
                                val rawMessage = alertJson["message"]
                                // If message is a JSON string, its raw content is parsed;
                                // otherwise the element's JSON text is parsed. Example: the string
                                // {"alertType":2} parses to alertType 2.
                                val json = JSONTokener(if (rawMessage != null && rawMessage.isJsonPrimitive) rawMessage.asString else alert.message).nextValue() as JSONObject
                                alertType = json.optInt("alertType", 0)
                            } catch (e: Exception) {
                                // A message that does not parse as a JSON object leaves alertType
                                // at 0, which then falls into the temperature branch.
                                Log.e(
                                    "Alert",
                                    "info.message " + alert.message + " cannot be json object"
                                )
                                e.printStackTrace()
                            }
                            // alertType 0 or 1 means temperature and 2 or 3 means humidity; any
                            // other value keeps CATEGORY_UNKNOWN. Example: {"alertType":3} gives
                            // CATEGORY_BABY_HUMIDITY.
                            if (alertType == 0 || alertType == 1) {
                                alert.mCategory = CATEGORY_BABY_TEMPERATURE
                            } else if (alertType == 2 || alertType == 3) {
                                alert.mCategory = CATEGORY_BABY_HUMIDITY
                            }

                        }
                    }
                } else if (alert.mYiType == YI_TYPE_DAILY_HIGHLIGHT) {
                    // daily highlights keep CATEGORY_UNKNOWN
                } else if (alert.mYiType == YI_TYPE_SMART_INTERATION) {
                    // Gesture entries split on the video URL like the alerts above; other subtypes
                    // of this type stay unknown unless they are take-photo or shoot.
                    if (alert.mYiSubType == YI_SUBTYPE_SMART_INTERATION_GESTURE) {
                        if (alert.mYiSubType == YI_SUBTYPE_SMART_INTERATION_GESTURE) {
                            alert.mCategory =
                                if (alert.mVideoUrl == "") CATEGORY_GESTURE_ALERT_MESSAGE else CATEGORY_GESTURE_ALERT_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_YI_TAKE_PHOTO) {
                        // Take-photo entries split on the image URL rather than the video URL.
                        alert.mCategory =
                            if (alert.mImageUrl == "") CATEGORY_YI_TAKE_PHOTO_MESSAGE else CATEGORY_YI_TAKE_PHOTO_PICTURE
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_YI_SHOOT) {
                        alert.mCategory =
                            if (alert.mVideoUrl == "") CATEGORY_YI_SHOOT_MESSAGE else CATEGORY_YI_SHOOT_VIDEO
                    }
                } else if (alert.mYiType == YI_TYPE_PANORAMA_CAPTURE) {
                    if (alert.mYiSubType == YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL) {
                        alert.mCategory = CATEGORY_PANORAMA_CAPTURE_IMAGE
                    }
                } else if (alert.mYiType == YI_TYPE_DOOR_SENSOR) {
                    // Open, close and the G-sensor subtype each get their own category; other
                    // door-sensor subtypes stay unknown.
                    if (alert.mYiSubType == YI_SUBTYPE_DOOR_SENSOR_OPEN) {
                        alert.mCategory = CATEGORY_DOOR_SENSOR_OPEN
                    } else if (alert.mYiSubType == YI_SUBTYPE_G_SENSOR) {
                        alert.mCategory = CATEGORY_G_SENSOR
                    } else if (alert.mYiSubType == YI_SUBTYPE_DOOR_SENSOR_CLOSE) {
                        alert.mCategory = CATEGORY_DOOR_SENSOR_CLOSE
                    }
                } else if (alert.mYiType == YI_TYPE_GATEWAY) {
                    // Every gateway entry gets CATEGORY_G_SENSOR, whatever its subtype.
                    alert.mCategory = CATEGORY_G_SENSOR
                } else if (alert.mYiType == YI_TYPE_PIR) {
                    // Only YI_SUBTYPE_PIR_SENSOR maps to CATEGORY_PIR; every other PIR subtype
                    // becomes CATEGORY_G_SENSOR.
                    alert.mCategory =
                        if (alert.mYiSubType == YI_SUBTYPE_PIR_SENSOR) CATEGORY_PIR else CATEGORY_G_SENSOR
                }
                // Each parsed alert starts unclicked with the default download progress, and
                // generateExpireTime and generateId are called only after all the fields above are
                // filled.
                alert.mIsClicked = 0
                alert.mDownloadTaskProgress = Alert.DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT
                alert.generateExpireTime()
                alert.generateId()
                alerts.add(alert)
            }
        }
        return alerts
    }

    override fun deleteAlert(userid: String, alerts: List<Alert>, token: String, tokenSecret: String): Observable<Boolean> {
        // Only the first BATCH_DELETE_ALERT_SIZE alerts are sent per call, and the rest are not
        // sent by this call. Example: 25 alerts give size 20 and subList(0, 20), while an empty
        // list sends an empty events array.
        var size = if (alerts.size < BATCH_DELETE_ALERT_SIZE) alerts.size else BATCH_DELETE_ALERT_SIZE
        var end = alerts.size
        val alertList = alerts.subList(0, size)
        val eventList = JSONArray()
        for (it in alertList) {
            val event = JSONObject()
            // Each event carries only the device uid and the time; if building one event throws,
            // it is logged and skipped, and the other events are still sent.
            try {
                event.accumulate("uid", it.mDid)
                event.accumulate("time", it.mTime)
                eventList.put(event)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The events array is serialized to a string and signed as part of the params, in the
        // order seq, userid, events.
        val queryParams = linkedMapOf("seq" to "1", "userid" to userid, "events" to eventList.toString())
        val hmac = getHmac(queryParams, "$token&$tokenSecret")
        queryParams["hmac"] = hmac
        return apiService.deleteAlert(queryParams)
                .onErrorReturn {
                    it.printStackTrace()
                    JsonObject()
                }
                .map {
                    // True only for code 20000; errors, which onErrorReturn turned into an empty
                    // object, give false.
                    it.getAsJsonPrimitive("code") != null && it.getAsJsonPrimitive("code").asInt == 20000
                }
    }

    /**
     * Joins the params as key=value pairs separated by '&' and signs them with HMAC-SHA1.
     */
    fun getHmac(map: LinkedHashMap<String, String>, tokenStr: String): String {
        var params = ""
        // Keys are joined in the map's insertion order. Example: seq=0 then userid=u builds
        // "&seq=0&userid=u", and the leading '&' is dropped below to give "seq=0&userid=u".
        for (key in map.keys) {
            params = params + "&" + key + "=" + map[key]
        }
        // An empty map leaves params empty, so the empty string is signed.
        if (params.length > 0) {
            params = params.substring(1)
        }
        return HmacSha1Util.hmacSha1(tokenStr, params)
    }
}
