/*
 * Fetches motion-event alert records from the Mi Home cloud through XiaomiAlertApi, turns the JSON
 * reply into Alert objects, and sends batches of those alerts back for deletion. Both requests put
 * a JSON payload into a "data" form field next to a client id and the access token. Both turn
 * transport errors into a reply with code -1, so the returned Observable emits an empty list or
 * false rather than an error. The fields read while parsing (did, type, key, time) are the ones
 * deleteAlert later sends back, so the two methods must agree on their units.
 */
package com.syvolin.alertmodel

import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonStreamParser
import com.syvolin.base.BaseApplication
import io.reactivex.Observable

/**
 * 从米家获取告警记录
 */
class XiaomiAlertRepo(var xiaoApi: XiaomiAlertApi) : AlertRemoteInterface {
    /**
     * Reply code that marks success; any other code yields an empty list or false.
     */
    val OK = 0

    private val YUNYI_MODEL1 = "yunyi.camera.v1"

    override fun getDeleteAlertList(userid: String, timeStart: Long, timeEnd: Long, limit: Int, token: String, tokenSecret: String): Observable<MutableList<Alert>> {
        val alertList = mutableListOf<Alert>()
        return Observable.just(alertList)
    }

    override fun getAlertList(userid: String, timeStart: Long, timeEnd: Long, limit: Int, token: String, tokenSecret: String): Observable<MutableList<Alert>> {
        // Asks only for motion events of this one camera model within the given window; timeStart
        // and timeEnd are passed through unchanged.
        val bodyJson = JsonObject().apply {
            addProperty("model", YUNYI_MODEL1)
            addProperty("time_start", timeStart)
            addProperty("time_end", timeEnd)
            addProperty("type", "event")
            addProperty("key", "motion")
        }
        val paramMap = HashMap<String, String>()
        paramMap.put("data", bodyJson.toString())
        val miAppID = "YOUR_MI_APP_ID"
        paramMap.put("clientId", miAppID)
        paramMap.put("accessToken", token)
        // A failed request becomes an object with code -1, so the map below returns an empty list
        // instead of the stream ending in an error.
        return xiaoApi.getAlertList(paramMap).onErrorReturn {
            it.printStackTrace()
            JsonObject().apply {
                addProperty("code", -1)
            }
        }
            .map { response ->
                val code = response.getAsJsonPrimitive("code").asInt
                val list = mutableListOf<Alert>()
                if (code != OK) {
                    return@map list
                }
                val result = response.getAsJsonArray("result")
                // A reply without a result array also yields an empty list.
                result ?: return@map list
                for (record in result) {
                    // Each record is parsed inside its own try, so a malformed record is logged
                    // and dropped while the remaining records are still added.
                    try {
                        val alert = Alert()
                        val json = record as JsonObject
                        // Record times are multiplied by 1000, e.g. 1600000000 becomes
                        // 1600000000000.
                        alert.mTime = json.get("time").asLong * 1000
                        // did 带有 6 个字符的前缀，去掉
                        alert.mDid = json.get("did").asString.substring(6)
                        // Every alert is tagged with the signed-in account from the application,
                        // not with the userid argument.
                        alert.mUid = BaseApplication.getInstance().appComponent.userManager.userInfo.geAccount()
                        alert.mMiType = json.get("type").asString
                        alert.mMiKey = json.get("key").asString
                        val urls = json.getAsJsonObject("urls")
                        urls?.apply {
                            // Each key of urls names a file: the .mp4 entry supplies the video
                            // URL, and a .jpg or .png entry supplies the image URL. Whichever of
                            // these is visited last sets mImageExpireTime, and other extensions
                            // are ignored.
                            for (item in keySet()) {
                                val url = getAsJsonObject(item)
                                if (item.endsWith(".mp4")) {
                                    alert.mVideoUrl = url.get("get_url").asString
                                    alert.mImageExpireTime = url.get("out_time").asLong * 1000
                                } else if (item.endsWith(".jpg") || item.endsWith(".png")) {
                                    alert.mImageUrl = url.get("get_url").asString
                                    alert.mImageExpireTime = url.get("out_time").asLong * 1000
                                }
                            }
                        }
                        // value is a JSON array stored as a string. An alert with a video URL
                        // becomes a video alert, otherwise a message alert. If the array has at
                        // least five elements, the third and fourth are read as the passwords,
                        // e.g. ["a","b","v","p","x"] gives videoPassword "v" and photoPassword
                        // "p".
                        val value = json.get("value").asString
                        val parser = JsonStreamParser(value)
                        if (parser.hasNext()) {
                            val jsonArray = parser.next() as JsonArray
                            if (jsonArray != null) {
                                if (!TextUtils.isEmpty(alert.mVideoUrl)) {
                                    alert.mCategory = Alert.CATEGORY_MOVE_ALERT_VIDEO
                                    if (jsonArray.size() >= 5) {
                                        alert.videoPassword = jsonArray.get(2).asString
                                        alert.photoPassword = jsonArray.get(3).asString
                                    }
                                } else {
                                    alert.mCategory = Alert.CATEGORY_MOVE_ALERT_MESSAGE
                                    if (jsonArray.size() >= 5) {
                                        alert.videoPassword = jsonArray.get(2).asString
                                        alert.photoPassword = jsonArray.get(3).asString
                                    }
                                }
                            } else {
                                alert.mCategory = Alert.CATEGORY_MOVE_ALERT_MESSAGE
                            }
                        } else {
                            // When value contains no JSON at all, the alert stays a message alert.
                            alert.mCategory = Alert.CATEGORY_MOVE_ALERT_MESSAGE
                        }
                        alert.mIsClicked = 0
                        alert.mDownloadTaskProgress = Alert.DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT
                        alert.generateExpireTime()
                        alert.generateId()

                        list.add(alert)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                list
            }
    }

    /**
     * 批量删除
     */
    override fun deleteAlert(userid: String, alerts: List<Alert>, token: String, tokenSecret: String): Observable<Boolean> {
        // An empty batch reports success without sending any request.
        if (alerts.size == 0) {
            return Observable.just(true)
        }
        val jsonArray = JsonArray()
        try {
            for (alert in alerts) {
                // Alerts without a Mi key are skipped, so a batch made only of such alerts still
                // sends an empty array.
                if (!TextUtils.isEmpty(alert.mMiKey)) {
                    val jsonObject = JsonObject().apply {
                        addProperty("did", alert.mDid)
                        addProperty("type", alert.mMiType)
                        addProperty("key", alert.mMiKey)
                        // mTime is stored in milliseconds and is sent back converted to
                        // seconds.
                        addProperty("time", alert.mTime / 1000)
                    }
                    jsonArray.add(jsonObject)
                }
            }
        } catch (e: Exception) {
            // If building the payload throws, no request is sent and false is emitted.
            e.printStackTrace()
            return Observable.just(false)
        }
        val paramMap = HashMap<String, String>()
        paramMap.put("data", jsonArray.toString())
        val miAppID = "YOUR_MI_APP_ID"
        paramMap.put("clientId", miAppID)
        paramMap.put("accessToken", token)
        // Transport errors map to code -1, so the result is true only when the server answers with
        // code 0.
        return xiaoApi.deleteAlert(paramMap).onErrorReturn {
            it.printStackTrace()
            JsonObject().apply {
                addProperty("code", -1)
            }
        }.map {
            val code = it.getAsJsonPrimitive("code").asInt
            code == OK
        }
    }
}
