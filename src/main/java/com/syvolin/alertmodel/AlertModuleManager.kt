/*
 * Holds the alert module's process-wide collaborators in companion fields and reports analytics
 * events. init must run before any lateinit field or repository is used. It stores the
 * collaborators, constructs AlertHttp and XiaomiAlertHttp so that their static Retrofit instances
 * exist, creates the API proxies and remote repositories, and passes them, along with the DAO and
 * the user and device managers, to AlertRepo.init. Each event method builds a yiStatistic event
 * with a fixed or caller-given name and a single "result" parameter, then reports it.
 */
package com.syvolin.alertmodel

import android.content.Context
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.UserManager
import com.syvolin.base.bean.IYiStatistic

class AlertModuleManager {

    companion object {
        /**
         * The only optional collaborator; it stays null when init receives null.
         */
        var adManager: IAdManager<in Any>? = null
        /**
         * database 数据层用于数据存储
         */
        lateinit var dataBase: IAlertDataBase
        /**
         * userManager 用户数据管理
         */
        lateinit var userManager: UserManager
        /**
         * DeviceManager 设备数据管理
         */
        lateinit var deviceManager: DeviceManager
        /**
         * 中心向外部汇报的网络请求相关的统计数据，和部分业务事件统计
         */
        lateinit var yiStatistic: IYiStatistic
        /**
         * 告警消息接收
         */
        lateinit var iMessageReceiver: IMessageReceiver
        /**
         * A second call reassigns every field, rebuilds both HTTP clients and calls AlertRepo.init
         * again.
         */
        fun init(
            userdata: UserManager,
            deviceData: DeviceManager,
            statistics: IYiStatistic,
            messageReceiver: IMessageReceiver,
            database: IAlertDataBase,
            manager: IAdManager<in Any>?
        ) {
            dataBase = database
            userManager = userdata
            deviceManager = deviceData
            yiStatistic = statistics
            iMessageReceiver = messageReceiver
            adManager = manager
            // The instances are discarded. They are constructed only so that they fill
            // AlertHttp.retrofit and XiaomiAlertHttp.retrofit, which the create calls below need.
            AlertHttp()
            XiaomiAlertHttp()
            val alertDAO = dataBase.getAlertDAO()
            val alertApi = AlertHttp.retrofit.create(AlertApi::class.java)
            val alertRemoteRepo = AlertRemoteRepo(alertApi)
            val xiaomiAlertReq = XiaomiAlertHttp.retrofit.create(XiaomiAlertApi::class.java)
            AlertRepo.init(
                alertDAO,
                userManager,
                deviceManager,
                alertRemoteRepo,
                XiaomiAlertRepo(
                    xiaomiAlertReq
                )
            )
        }


        /**
         * 点击通知中的视频或图片上报
         * @param context
         * @param isVideo 是否为video
         */
        fun onClickAlertMessageEvent(context: Context?, isVideo: Boolean) {
            val result = if (isVideo) "Text" else "Pic"
            yiStatistic.newEvent(context)
                    .setEvent("ClickAlertMessage")
                    .addParam("result", result)
                    .report()
        }

        /**
         *在看报警视频页上报
         * @param context
         * @param isSuccess
         */
        fun onClickAlertVideoEvent(context: Context?, isSuccess: Boolean) {
            // true maps to "DownloadSuccess" and false maps to "DownloadFailure", both sent under
            // the "ClickAlertVideo" event.
            val result = if (isSuccess) "DownloadSuccess" else "DownloadFailure"
            yiStatistic.newEvent(context)
                    .setEvent("ClickAlertVideo")
                    .addParam("result", result)
                    .report()
        }

        /**
         * 下载告警视频事件
         * @param context
         * @param status 事件枚举
         */
        fun onDownloadAlertVideoEvent(context: Context?, status: DownloadAlertVideoEvent?) {
            // A null status reports nothing.
            if (status == null) return
            var result: String = ""
            // The when covers all three enum constants, so result is always reassigned before
            // reporting.
            when (status) {
                DownloadAlertVideoEvent.SUCCESS -> result = "Success"
                DownloadAlertVideoEvent.FAILURE -> result = "Failure"
                DownloadAlertVideoEvent.SUCCESS_AFTER_FAILURE -> result = "SuccessAfterFailure"
            }
            yiStatistic.newEvent(context)
                    .setEvent("DownloadAlertVideo")
                    .addParam("result", result)
                    .report()
        }

        fun onDownloadAlertVideoFailEvent(context: Context?, reason: String) {
            // The reason is passed through unchanged as the "result" value, unlike the fixed
            // strings the other events use.
            yiStatistic.newEvent(context)
                    .setEvent("DownloadAlertVideoFail")
                    .addParam("result", reason)
                    .report()
        }


        /**
         * 计数事件记录
         * @param context
         * @param event 事件
         */
        fun onCounterEvent(context: Context?, event: String) {
            // The event name comes from the caller, and result is always "success".
            yiStatistic.newEvent(context)
                    .setEvent(event)
                    .addParam("result", "success")
                    .report()
        }




    }

    /**
     * onDownloadAlertVideoEvent maps these constants to "Success", "Failure" and
     * "SuccessAfterFailure".
     */
    enum class DownloadAlertVideoEvent {
        SUCCESS, FAILURE, SUCCESS_AFTER_FAILURE
    }

}
