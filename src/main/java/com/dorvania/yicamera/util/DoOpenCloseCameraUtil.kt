/*
 * Switches cameras on or off one device at a time for a lifecycle owner. Callers enqueue devices
 * with addDevice or addDevices, which also set one shared on/off target and start a background
 * QueueWorker thread. Whenever the ready flag is set, that thread clears it, takes the next device
 * and sends the request: over P2P for types other than 3, or as the server's cam_video setting for
 * type 3. Each result callback runs on the main thread, sets switchState to 0 on success or 2 on
 * failure, tells the OnSwitchListener and sets ready again, which lets the worker take the next
 * device. ON_STOP drops the listener, clears the queue and stops the worker.
 */
package com.dorvania.yicamera.util

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dorvania.yicamera.base.AntsCameraManagerProxy
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.AlertSwitchInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.constants.AppConstants
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.http.api.HttpClientFactory
import com.dorvania.yicamera.http.api.ResultCallback
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.bean.SettingInfo
import com.syvolin.base.bean.SimpleObserver
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.camera.sdk.CameraCommandHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Registers itself with the given lifecycle in init so onStop runs on ON_STOP; both constructor
 * arguments may be null.
 */
class DoOpenCloseCameraUtil(lifecycle: Lifecycle?, onSwitchListener: OnSwitchListener?) :
    LifecycleObserver {
    private var lifecycle: Lifecycle? = lifecycle
    private var listener: OnSwitchListener? = onSwitchListener
    private var currentDevice: DeviceInfo? = null
    private var queueWorker: QueueWorker? = null

    private val modeCloud = 1

    private val modeRelay = 2

    private val modeDirect = 3

    private val modeStandby = 4

    /**
     * 默认轮训间隔时间
     */
    private val pollIntervalMs = 100L

    /**
     * One target for every queued device: each addDevices call overwrites it, so after
     * addDevices(true, [A, B]) then addDevices(false, [C]), any of A and B not yet dispatched are
     * switched off along with C.
     */
    private var turnOn = true
    /**
     * True while no request is in flight; the worker clears it before dispatching and only a
     * result callback sets it back, so each device waits until the previous one has reported.
     */
    private val ready = AtomicBoolean(true)
    /**
     * Results are posted to the main looper so device fields and the listener are touched on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Nullable because onStop releases it; devices added after that are not queued.
     */
    private var pendingQueue: LinkedBlockingQueue<DeviceInfo>? = null

    init {
        this.lifecycle?.addObserver(this)
        DevicesManager.getInstance().getDeviceList().size
        pendingQueue = LinkedBlockingQueue()
    }

    /**
     * 是否空闲状态
     */
    private fun setReady(flag: Boolean) {
        ready.set(flag)
    }

    /**
     * 是否空闲状态
     */
    private fun isReady(): Boolean {
        return ready.get()
    }

    /**
     * For a non-type-3 device, opens and connects a camera session on the calling thread, then
     * asks it to turn video on or off; both callbacks report and free the worker.
     */
    private fun switchCamera(enable: Boolean, device: DeviceInfo) {
        if (device.type != 3) {
            val camera = AntsCameraManagerProxy.openCamera(device.toP2PDevice())
            camera?.connect()
            camera?.commandHelper?.doOpenOrCloseVideo(enable,
                object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
                    override fun onError(errorCode: Int) {
                        mainHandler.post {
                            device.switchState = 2
                            listener?.onSwitchChanged(device, false)
                            setReady(true)
                        }
                    }

                    override fun onResult(result: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) {
                        mainHandler.post {
                            device.isLiveOn = enable
                            // Only a successful P2P switch is written to preferences; on error
                            // isLiveOn keeps its old value.
                            PreferenceHelper.getInstance().put(device.UID + "_liveon", device.isLiveOn)
                            device.switchState = 0
                            listener?.onSwitchChanged(device, true)
                            setReady(true)
                        }
                    }
                })
        } else {
            Observable.create(AlertInfoSubscribe(device))
                .subscribeOn(Schedulers.io())
                .flatMap(AlertSwitchMapper(enable, device))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(AlertSaveConsumer(device))
                .subscribe(object : SimpleObserver<AlertSwitchInfo>() {
                    override fun onNext(t: AlertSwitchInfo) {
                        device.videoAlertFlag = enable
                        device.switchState = 0
                        listener?.onSwitchChanged(device, true)
                        setReady(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        device.switchState = 2
                        listener?.onSwitchChanged(device, false)
                        setReady(true)
                    }
                })
        }
    }

    /**
     * Fetches the device's current alert settings from the server and emits them once, or fails
     * with a plain RuntimeException when the request returns an error bundle.
     */
    private class AlertInfoSubscribe(val info: DeviceInfo) :
        ObservableOnSubscribe<AlertSwitchInfo> {
        override fun subscribe(emitter: ObservableEmitter<AlertSwitchInfo>) {
            HttpClientFactory.getClient(info.isH18OrM20Mi()).getAlertSwitch(
                info.DID, UserManager.getInstance().user.userAccount,
                object : ResultCallback<AlertSwitchInfo>() {
                    override fun onResult(iResultCode: Int, result: AlertSwitchInfo) {
                        emitter.onNext(result)
                    }

                    override fun onResult(iResultCode: Int, errorInfo: Bundle?) {
                        emitter.onError(RuntimeException())
                    }
                })
        }

    }

    /**
     * Sets pushFlagVideo on the fetched object in place ("1" on, "0" off), writes the whole object
     * back, and on success emits that same object so later steps see what was sent.
     */
    private class AlertSwitchMapper(val on: Boolean, val info: DeviceInfo) :
        Function<AlertSwitchInfo, Observable<AlertSwitchInfo>> {

        override fun apply(t: AlertSwitchInfo): Observable<AlertSwitchInfo> {
            val alertInfo = t
            alertInfo.pushFlagVideo = if (on) "1" else "0"
            return Observable.create(object : ObservableOnSubscribe<AlertSwitchInfo> {
                override fun subscribe(emitter: ObservableEmitter<AlertSwitchInfo>) {
                    HttpClientFactory.getClient(info.isH18OrM20Mi()).setAlertSwitch(
                        info.DID,
                        UserManager.getInstance().user.userAccount,
                        alertInfo,
                        !info.isH18OrM20Mi(),
                        object : ResultCallback<Void>() {
                            override fun onResult(resultCode: Int, voidResult: Void?) {
                                emitter.onNext(alertInfo)
                            }

                            override fun onResult(resultCode: Int, errorInfo: Bundle?) {
                                emitter.onError(RuntimeException())
                            }
                        })
                }
            })
        }
    }

    /**
     * Mirrors the saved alert settings into preferences on an io worker, each key being the UID
     * plus a region-suffixed name, then asks the camera over P2P to sync its settings from the
     * server; the sync result is ignored.
     */
    private class AlertSaveConsumer(val info: DeviceInfo) : Consumer<AlertSwitchInfo> {
        override fun accept(t: AlertSwitchInfo) {
            val worker = Schedulers.io().createWorker()
            worker.schedule {
              try {
                PreferenceHelper.getInstance().put(
                    info.UID + AppConstants.appendRegionSuffix(
                        "ALARM_FLAG"
                    ), t.mFlag
                )
                PreferenceHelper.getInstance().put(
                    info.UID + AppConstants.appendRegionSuffix(
                        "ALARM_VIDEO_FLAG"
                    ), t.pushFlagVideo
                )
                PreferenceHelper.getInstance().put(
                    info.UID + AppConstants.appendRegionSuffix(
                        "ALARM_START_TIME"
                    ), t.mStart
                )
                PreferenceHelper.getInstance().put(
                    info.UID + AppConstants.appendRegionSuffix(
                        "ALARM_END_TIME"
                    ), t.mEnd
                )

                val camera = AntsCameraManagerProxy.openCamera(info.toP2PDevice())
                camera?.connect()
                camera.commandHelper.triggerDeviceSyncInfoFromServer(
                    0,
                    object :
                        CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp> {
                        override fun onError(errorCode: Int) {
                        }

                        override fun onResult(result: AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp) {
                        }
                    })
              } finally {
                  // Disposes the one-shot worker even when a write or the camera call throws.
                  worker.dispose()
              }
            }
        }
    }

    /**
     * On success isLiveOn takes the new value; unlike the P2P path nothing is written to
     * preferences.
     */
    private fun updateRemoteSwitch(enable: Boolean, device: DeviceInfo) {
        // The server's cam_video setting, as the settings screen switches the camera.
        DevicesManager.getInstance()
            .setDeviceSettingInt(device.UID, SettingInfo.cam_video, if (enable) 1 else 0).subscribe(object :
                BaseObserver<org.json.JSONObject>() {

                override fun onNext(result: org.json.JSONObject) {
                    mainHandler.post {
                        device.isLiveOn = enable
                        device.switchState = 0
                        listener?.onSwitchChanged(device, true)
                        setReady(true)
                    }
                }

                override fun onError(reason: Throwable) {
                    mainHandler.post {
                        device.switchState = 2
                        listener?.onSwitchChanged(device, false)
                        setReady(true)
                    }
                }
            })
    }

    private fun startQueueWorker() {
        // A running worker is reused, so repeated addDevices calls share one thread; a new one
        // starts only when none exists or the last one has finished.
        if (queueWorker == null || !queueWorker!!.isAlive) {
            queueWorker = QueueWorker()
            queueWorker!!.start()
        }
    }

    fun getModeCloud() = modeCloud

    fun getModeDirect() = modeDirect

    fun getModeStandby() = modeStandby

    /**
     * @param device 待处理的设备
     */
    fun addDevice(switch: Boolean, device: DeviceInfo) {
        // Routed through addDevices so the shared on/off target is set the same way as for a
        // batch.
        val list = ArrayList<DeviceInfo>()
        list.add(device)
        addDevices(switch, list)
    }

    /**
     * @param switch true：开启摄像头
     * @param devices 待处理的设备列表
     */
    fun addDevices(switch: Boolean, devices: List<DeviceInfo>) {
        turnOn = switch
        devices.forEach {
            pendingQueue?.add(it)
        }
        startQueueWorker()
    }

    /**
     * After this no listener is called, so requests still in flight only update their device
     * object and the ready flag.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        listener = null
        lifecycle?.removeObserver(this)
        lifecycle = null
        pendingQueue?.clear()
        pendingQueue = null
        // quit only sets a flag; the thread ends after its current pass through the loop, and a
        // request already sent still completes.
        queueWorker?.quit()
        queueWorker = null
    }

    inner class QueueWorker : Thread() {
        /**
         * Read by the loop on every pass; once set the thread returns and cannot be restarted.
         */
        private var stop = false

        fun quit() {
            stop = true
        }

        override fun run() {
            super.run()
            while (stop.not()) {
                // A device is taken only when nothing is in flight and the queue is non-empty;
                // otherwise the thread sleeps.
                if (isReady() && pendingQueue != null && pendingQueue!!.size > 0) {
                    setReady(false)
                    // Remembers the device being switched; polling removes it from the queue, so a
                    // failed device is not retried.
                    currentDevice = pendingQueue!!.poll()
                    currentDevice?.let {
                        // As the settings screens do: a TX camera (type 3) is switched through the
                        // server's settings, any other over P2P in switchCamera.
                        if (it.type != 3) {
                            switchCamera(turnOn, it)
                        } else {
                            updateRemoteSwitch(turnOn, it)
                        }
                    }
                } else {
                    try {
                        // Idle or waiting for a result: checks again after pollIntervalMs; an
                        // interrupt is swallowed and the loop simply continues.
                        TimeUnit.MILLISECONDS.sleep(pollIntervalMs)
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    /**
     * Called on the main thread once per dispatched device that gets a result, after its
     * switchState is set to 0 or 2.
     */
    interface OnSwitchListener {

        /**
         * 设备开关状态发生改变
         * @param device 设备信息
         * @param success true：发送成功，false：发送失败
         */
        fun onSwitchChanged(device: DeviceInfo, success: Boolean)

    }
}
