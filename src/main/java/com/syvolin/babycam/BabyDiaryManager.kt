/*
 * Wraps the diary endpoints of BabyInfoApi for one user. Each call builds a string parameter map,
 * runs the request on the IO scheduler, and maps the response to a Boolean or a BabyDiary list.
 * Both list queries pass their responses through parseDiary, which stores the server's nextId
 * cursor in this instance. A paged caller must therefore ask for page 1 first and reuse the same
 * instance for later pages. The calendar query turns errors into an empty list.
 */
package com.syvolin.babycam

import com.alibaba.fastjson.JSON
import com.google.gson.JsonObject
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.babycam.util.LogUtil
import com.syvolin.base.util.DateUtil2
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class BabyDiaryManager private constructor(private val userId: String, private val babyId: Long) {

    /**
     * Paging cursor taken from the last parsed list response. It stays -1 until a response
     * arrives, and either getDiaryList overload overwrites it.
     */
    private var nextId = -1L

    private val api = BabyHttp.retrofit.create(BabyInfoApi::class.java)

    private val dao = AppComponentHolder.appConfig.babyInfoDAO

    fun getNextId(): Long {
        return nextId
    }

    /**
     * nextId is read outside the per-item try, so a response without it fails the whole stream. A
     * list entry that fastjson cannot parse is only logged and skipped. Each kept diary gets the
     * default type and a headId from DateUtil2.getStartOfDayMillis on its createTime.
     */
    private fun parseDiary(jsonObject: JsonObject): ArrayList<BabyDiary> {
        val babyDiaries = ArrayList<BabyDiary>()
        if (jsonObject != null) {
            nextId = jsonObject["nextId"].asLong
            val jsonArray = jsonObject.getAsJsonArray("list")
            if (jsonArray != null) {
                for (view in jsonArray) {
                    try {
                        val babyDiary = JSON.parseObject(view.asJsonObject.toString(), BabyDiary::class.java)
                        babyDiary.type = BabyDiary.defaultType()
                        babyDiary.headId = DateUtil2.getStartOfDayMillis(babyDiary.createTime)
                        babyDiaries.add(babyDiary)
                    } catch(e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
        LogUtil.debugWithTag("parseDiary", "---------- ${babyDiaries.size}")
        return babyDiaries
    }

    fun deleteDiary(diaryId: Long): Observable<Boolean> {
        return api.deleteDiary(diaryId).subscribeOn(Schedulers.io()).map { response -> LogUtil.debugWithTag("deleteDiary", "---------- $response"); response.isSuccess }
    }

    fun getDiaryList(babyId: Long, pageNum: Int, selectTime: Long, pageSize: Int): Observable<List<BabyDiary>> {
        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        // Page 1 restarts from -1. Any other page number sends the cursor saved by the previous
        // parse, whatever page number was asked for.
        params["nextId"] = if (pageNum == 1) "-1" else nextId.toString()
        params["limit"] = pageSize.toString()
        // -1 means no day filter. Otherwise the window spans one day: selectTime 1000 gives
        // endTime 1000 + 86400000 = 86401000.
        if (selectTime != -1L) {
            params["startTime"] = selectTime.toString()
            params["endTime"] = (selectTime + 24 * 3600 * 1000).toString()
        }
        params["seq"] = "1"

        return api.getDiaryList(params).subscribeOn(Schedulers.io()).map<List<BabyDiary>> { response ->
            parseDiary(response.data)
        }
    }

    fun getDiaryList(babyId: Long, startTime: Long, endTime: Long): Observable<List<BabyDiary>> {
        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        params["nextId"] = "-1"
        params["limit"] = "10"

        params["startTime"] = startTime.toString()
        params["endTime"] = (endTime).toString()

        params["seq"] = "1"

        val obs = api.getDiaryList(params).subscribeOn(Schedulers.io()).map<List<BabyDiary>> { response ->
            parseDiary(response.data)
        }
        return obs
    }

    fun editDiary(babyDiary: BabyDiary): Observable<Boolean> {
        val userInfo = AppComponentHolder.appInfo
        return api.editDiary(babyDiary.toBean(userInfo.geAccount(), userInfo.token, userInfo.tokenSecret)).subscribeOn(Schedulers.io())
            .map({ response -> LogUtil.debugWithTag("deleteDiary", "---------- $response");response.isSuccess })
    }

    fun getDiaryCalendar(babyId: Long): Single<List<BabyDiary.BabyDiaryCalendar>> {
        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        val endTime = System.currentTimeMillis()
        params["startTime"] = "0"
        params["endTime"] = endTime.toString()

        // An error is replaced by a default BaseResponse, and any response whose isSuccess is
        // false becomes an empty list. Request errors therefore reach subscribers as an empty
        // list.
        return api.getDiaryCalendar(params).subscribeOn(Schedulers.io()).onErrorReturn { e ->
            e.printStackTrace()
            return@onErrorReturn BaseResponse<List<BabyDiary.BabyDiaryCalendar>>()
        }.map { response -> if (response.isSuccess) response.data as List<BabyDiary.BabyDiaryCalendar> else emptyList<BabyDiary.BabyDiaryCalendar>() }
    }



    companion object {
        /**
         * Returns a new manager on each call, so paging cursors are never shared between
         * instances.
         */
        fun instance(userid: String, babyId: Long): BabyDiaryManager {
            return BabyDiaryManager(userid, babyId)
        }
    }
}
