/*
 * Fetches a baby's report data through a Retrofit API and turns each response into a ready-to-use
 * value wrapped in an RxJava Single. Most methods swap any request error for a BaseResponse built
 * with no arguments, so the Single emits that response instead of failing. Their map step then
 * pulls the payload out when isSuccess holds, and otherwise logs msg and falls back to zero or an
 * empty object or list. Every request except the recording list is keyed by the babyId fixed for
 * the instance; the recording list is keyed by userId.
 */
package com.syvolin.babycam

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvolin.babycam.report.BabyVideoData
import com.syvolin.babycam.report.EnvironmentData
import com.syvolin.babycam.report.NightReportData
import com.syvolin.babycam.voice.BabyVoice
import com.syvolin.log.AntsLog
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class BabyReportManager private constructor(userid: String, babyId: Long, deviceId: String) {

    private val TAG: String = "BabyReportManager"
    /**
     * Each manager creates its own API proxy from the shared BabyHttp.retrofit.
     */
    private val api: BabyReportApi = BabyHttp.retrofit.create(BabyReportApi::class.java)
    private val userId: String
    private val babyId: Long
    private val deviceId: String

    init {
        this.userId = userid
        this.babyId = babyId
        this.deviceId = deviceId
    }


    companion object {
        /**
         * Builds a new manager on every call; nothing is cached between calls.
         */
        fun instance(userid: String, babyId: Long, deviceId: String): BabyReportManager {
            return BabyReportManager(userid, babyId, deviceId)
        }
    }

    /**
     * 宝宝入睡报告中的入睡时间
     */
    fun getBabyInBed(startTime: Long): Single<Int> = api.getBabyInBed(babyId, startTime)
            .onErrorReturn {
                // Catching the error here lets the map below run on a plain response, so
                // subscribers never see the failure.
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                // Reads inbedTime from the data object as an Int. A failed response also yields 0,
                // so a result of 0 cannot be told apart from a failure.
                if (it.isSuccess) (it.data as JsonObject).get("inbedTime").asInt
                else {
                    AntsLog.d(TAG, "getBabyInBed msg is ${it.msg}")
                    0
                }
            }

    /**
     * 夜间睡眠质量的图表数据
     * 可以进行一个时间段查询，比如 昨天晚上20:00至今天上午08.00的数据
     * @param startTime 开始时间 格式 1576515677000
     * @param endTime 结束时间 格式 1576515677000
     */
    fun getNightReportGraphData(startTime: Long, endTime: Long): Single<NightReportData> = api.getNightReportGraphData(babyId, startTime, endTime)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                if (it.isSuccess)
                    // Only the first element's reportData object is parsed, with a Gson that reads
                    // only the @Expose fields of NightReportData. A null or empty list gives a
                    // fresh NightReportData.
                    if (it.data != null && it.data.size > 0)
                        GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                .create().fromJson(it.data[0].getAsJsonObject("reportData"), NightReportData::class.java)
                    else NightReportData()
                else {
                    AntsLog.d(TAG, "getNightReportGraphData msg is ${it.msg}")
                    NightReportData()
                }
            }


    /**
     * 获取时间段内是否有宝宝报告可查看
     */
    fun getReportCalendar(startTime: Long, endTime: Long): Single<List<BabyReportCalendar>> = api.getReportCalendar(babyId, startTime, endTime)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                // On success the server's list is passed on unchanged; on failure an empty list is
                // returned.
                if (it.isSuccess) it.data
                else {
                    AntsLog.d(TAG, "getReportCalendar msg is ${it.msg}")
                    emptyList()
                }
            }

    /**
     * 获取宝贝总的报告概要
     */
    fun getBabySummary(startTime: Long, endTime: Long): Single<JsonObject> = api.getBabySummary(babyId, startTime, endTime)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                if (it.isSuccess) {
                    // The data must be a non-empty JsonArray before its first element is cast to
                    // JsonObject; any other shape gives an empty JsonObject.
                    if (it.data is JsonArray && (it.data as JsonArray).size() > 0) {
                        (it.data as JsonArray).get(0) as JsonObject
                    } else JsonObject()
                } else {
                    AntsLog.d(TAG, "getBabySummary msg is ${it.msg}")
                    JsonObject()
                }
            }


    /**
     * The page is asked for by nextId and its size, as the diary's list is. This call has no
     * onErrorReturn, so network errors reach the subscriber.
     */
    fun getRecordingList(nextId: Int, pageSize: Int): Single<List<BabyVoice>> {
        // For example, nextId 0 and pageSize 20 send userid, nextId "0" and limit "20"; pageSize
        // travels under the key limit.
        val map = HashMap<String, String>()
        map["userid"] = userId
        map["nextId"] = nextId.toString()
        map["limit"] = pageSize.toString()
        return api.getRecordingList(map)
                .subscribeOn(Schedulers.io())
                .map {
                    // The data list is emitted without checking isSuccess.
                    it.data
                }
    }

    /**
     * 获取宝宝视频列表 (the server lists the baby's videos by its id)
     */
    fun getBabyVideoList(startTime: Long): Single<List<BabyVideoData>> = api.getVedioSummeryList(babyId)
            .onErrorReturn {
                // Unlike the other methods, a failure here is not logged; the map just returns an
                // empty list.
                it.printStackTrace()
                BaseResponse()
            }
            .map { if (it.isSuccess) it.data else emptyList() }

    /**
     * 获取环境数据
     *
     * @param [startTime] 开始时间
     * @param [endTime] 结束时间
     */
    fun getEnvironmentReportData(startTime: Long, endTime: Long): Single<EnvironmentData> = api.getEnvironmentReportData(babyId, startTime, endTime)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                // Returns the first EnvironmentData only when the call succeeded and the list has
                // at least one item. Otherwise it logs msg and returns a default EnvironmentData.
                if (it.isSuccess && it.data != null && it.data.size > 0) it.data[0]
                else {
                    AntsLog.d(TAG, "getEnvironmentReportData msg is ${it.msg}")
                    EnvironmentData()
                }
            }


}
