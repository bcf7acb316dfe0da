/*
 * Sends a close-alarm command to every device in the device list whose state is 5, one device at a
 * time. It then reports how many commands succeeded and how many failed. start queues the devices
 * and launches a background thread. That thread takes the next device only when no command is in
 * flight, which the alertAllowed flag tracks. Each command runs on the io scheduler, and its
 * answer is counted on the main thread. The callback fires once every queued device has answered.
 * onStop runs on the lifecycle's ON_STOP event or when nothing was queued; it detaches the
 * callback, clears the queue and stops the thread.
 */
package com.dorvania.yicamera.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.base.AntsCameraManagerProxy
import com.dorvania.yicamera.db.DevicesManager
import com.syvolin.base.bean.SimpleObserver
import com.syvolin.camera.sdk.CameraCommandHelper
import com.tutk.IOTC.AVIOCTRLDEFs
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class DoCloseAlertUtil(
    private var lifecycle: Lifecycle?,
    private var callback: ResultCallback?
) : LifecycleObserver {
    private var queue: LinkedBlockingQueue<DeviceInfo>? = null
    private var alertWorker: AlertWorker? = null
    private var totalCount = 0
    private var successCount = 0
    private var failureCount = 0
    /**
     * Sleep time of the worker loop while a command is still pending or the queue is empty.
     */
    private val intervalMs: Long = 100
    /**
     * True when no command is pending. The worker clears it before sending a command, and
     * handleResult sets it back.
     */
    private var alertAllowed = AtomicBoolean(true)
    private var currentDevice: DeviceInfo? = null

    init {
        lifecycle?.addObserver(this)
        queue = LinkedBlockingQueue()
    }

    /**
     * Opens the device's camera and sends the alarm command with false. It emits true on any
     * response and false on an error code.
     */
    private class DeviceStatusSource(
        private val info: DeviceInfo
    ) : ObservableOnSubscribe<Boolean> {
        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            AntsCameraManagerProxy.openCamera(info.toP2PDevice()).commandHelper
                .doOpenOrCloseAlarm(false, object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
                    override fun onResult(data: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                        emitter.onNext(true)
                    }

                    override fun onError(errorCode: Int) {
                        emitter.onNext(false)
                    }
                })
        }
    }

    /**
     * Called from the worker thread. The command is subscribed on io and delivered on the main
     * thread, so the counters change only on the main thread.
     */
    private fun checkDevice(info: DeviceInfo) {
        Observable.create(DeviceStatusSource(info))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<Boolean>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    handleResult(false)
                }

                override fun onNext(value: Boolean) {
                    handleResult(value)
                }

                private fun handleResult(result: Boolean) {
                    // The gate reopens before counting, so the worker can take the next device
                    // while this result is still being handled.
                    alertAllowed.set(true)
                    if (result) {
                        successCount++
                    } else {
                        failureCount++
                    }
                    // Fires once when the last answer is counted; an onError is counted as a
                    // failure.
                    if (successCount + failureCount == totalCount) {
                        callback?.onResult(totalCount, successCount, failureCount)
                    }
                }
            })
    }

    /**
     * Example: with three matching devices totalCount is 3, and the callback fires after the third
     * answer. With none, it reports (0, 0, 0) at once and detaches.
     */
    fun start() {
        totalCount = 0
        successCount = 0
        failureCount = 0
        val infos = DevicesManager.getInstance().getDeviceList()
        for (info in infos) {
            if (info.state == 5) {
                queue?.add(info)
                totalCount++
            }
        }
        if (totalCount != 0) {
            startWorker()
        } else {
            callback?.onResult(0, 0, 0)
            onStop()
        }
    }

    /**
     * Guards against a second thread when start is called while the worker is still running.
     */
    private fun startWorker() {
        if (alertWorker?.isAlive == true) {
            return
        }
        alertWorker = AlertWorker()
        alertWorker?.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Dropping the callback means answers that arrive later are counted but never reported.
        callback = null
        lifecycle?.removeObserver(this)
        lifecycle = null
        queue?.clear()
        queue = null
        // The thread leaves its loop on the next check, at most one sleep interval later.
        alertWorker?.requestStop()
        alertWorker = null
    }

    interface ResultCallback {
        /**
         * Called with the total, success and failure counts, in that order.
         */
        fun onResult(totalAlert: Int, readAlert: Int, doCloseAlert: Int)
    }

    inner class AlertWorker : Thread() {
        private var stopped = false

        fun requestStop() {
            stopped = true
        }

        override fun run() {
            super.run()
            while (!stopped) {
                val localQueue = queue
                // After onStop the queue is null, so the thread only sleeps until its stop flag is
                // seen.
                if (alertAllowed.get() && localQueue != null && localQueue.size > 0) {
                    alertAllowed.set(false)
                    currentDevice = localQueue.poll()
                    currentDevice?.let {
                        checkDevice(it)
                    }
                } else {
                    try {
                        TimeUnit.MILLISECONDS.sleep(intervalMs)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }
}
