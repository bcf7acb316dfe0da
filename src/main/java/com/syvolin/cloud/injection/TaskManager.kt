/*
 * Gives the app one TaskManager whose @Inject fields CloudEnv fills again on every getInstance
 * call. It opens the task-attend page through ARouter with a URL built from AppParams. It also
 * wraps two CloudService calls. The task-state query returns 0 for a logged-out user, and the
 * task-list query turns its JSON reply into a map keyed by the reply's state.
 */
package com.syvolin.cloud.injection

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.common.AppLog
import com.syvolin.base.di.AppParams
import com.syvolin.base.http.Response
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.newCloud.bean.AttendTaskInfo
import com.syvolin.cloud.newCloud.bean.TaskDescInfo
import com.syvolin.cloud.newCloud.bean.TaskInfo
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.http.CloudService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TaskManager private constructor() {

    @Inject
    lateinit var platform: String

    @Inject
    lateinit var user: IUserDataSource

    @Inject
    lateinit var cloudService: CloudService

    @Inject
    lateinit var appParams: AppParams

    companion object {
        const val TAG = "CloudManager"

        /**
         * The nested holder object creates the only TaskManager the first time it is accessed.
         */
        private val singleInstance: TaskManager = TaskManager.SingletonHolder.holder

        @JvmStatic
        fun getInstance(): TaskManager {
            // Injected on every use, so the fields follow the user signed in now.
            singleInstance.inject()
            return singleInstance
        }
    }

    private object SingletonHolder {
        val holder = TaskManager()
    }

    fun goToAttend(activity: Activity, requestCode: Int) {
        // The page gets the full URL built from the TASK_ATTEND param, and requestCode lets the
        // activity receive a result back.
        val url: String = appParams.buildUrl(ParamsConst.TASK_ATTEND)
        ARouter.getInstance().build("/task/attend")
            .withString("path", url)
            .navigation(activity, requestCode)
    }

    /**
     * The map always gets "state" when data is a JSON object. It gets "list" for state 1 or "data"
     * for states 2 and 3, and other states carry only "state". Null or non-object data returns an
     * empty map.
     */
    private fun parseTaskData(response: Response<JsonElement>): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        AppLog.error(TAG, " task data = ${response.data}")

        response.data?.let {
            if (it.isJsonObject) {
                val asJsonObject = response.data!!.asJsonObject
                // A missing or non-numeric "state" throws here, and the queryTaskList stream then
                // ends with an error.
                val state = asJsonObject["state"].asInt
                map["state"] = state
                when (state) {
                    1 -> {
                        val gson = Gson()
                        // the same count is copied onto every entry of the list
                        val count = asJsonObject["count"].asInt

                        // Example: {"state":1,"count":3,"list":[a,b]} gives two AttendTaskInfo
                        // entries, each with count 3. An empty list stores an empty list.
                        val asJsonArray = asJsonObject.getAsJsonArray("list").asJsonArray

                        val list: MutableList<AttendTaskInfo> = ArrayList()
                        if (asJsonArray.size() > 0) {
                            for (i in 0 until asJsonArray.size()) {
                                val info: AttendTaskInfo =
                                    gson.fromJson(asJsonArray[i], AttendTaskInfo::class.java)
                                info.count = count
                                list.add(info)
                            }
                        }

                        map["list"] = list
                    }

                    2 -> {
                        val gson = Gson()
                        // States 2 and 3 parse the whole reply object into one bean, not just a
                        // sub-field.
                        val o: TaskInfo = gson.fromJson(
                            response.data!!.toString(),
                            TaskInfo::class.java
                        )
                        map["data"] = o
                    }

                    3 -> {
                        val gson = Gson()
                        val o: TaskDescInfo = gson.fromJson(
                            response.data!!.toString(),
                            TaskDescInfo::class.java
                        )
                        map["data"] = o
                    }
                }
            }
        }

        return map
    }

    fun queryTaskState(): Observable<Int> {
        // A logged-out user gets 0 at once, and the service is not called.
        return if (!user.isLoggedIn) {
            Observable.just(0)
        } else cloudService.queryTaskState()
    }

    fun queryTaskList(): Observable<HashMap<String, Any>> {
        // The request is subscribed and parsed on the io scheduler, and the map reaches observers
        // on the main thread.
        return cloudService.queryTaskList()
            .observeOn(Schedulers.io())
            .map { response: Response<JsonElement> -> parseTaskData(response) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun inject() {
        CloudEnv.instance.inject(this)
    }
}
