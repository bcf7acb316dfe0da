/*
 * Drives a TCP session with a camera at a fixed local endpoint. start opens the socket on a new
 * thread, sends a stream-open request, starts a heartbeat on the handler thread, then polls for
 * replies and passes the device did or an error to the view on the main thread. Every outgoing
 * frame comes from genByteArray: a 7-byte header, the payload and a 4-byte CRC32; start, the
 * heartbeat and closeCamera each increment seq. The read loop refreshes timestamp, which the
 * heartbeat checks to detect a timeout. closeCamera stops the heartbeat and polls the device list
 * until the did reappears or INTERVAL passes; onDestory disables the stream and closes the socket.
 */
package com.dorvania.yicamera.activity.ap

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.event.FlagHolder
import com.dorvania.yicamera.event.model.HeartbeatTimeoutEvent
import com.dorvania.yicamera.http.api.ResultCallback
import com.tutk.IOTC.Packet
import com.syvolin.base.RxBus
import com.syvolin.camera.util.AntsUtil
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.DataOutputStream
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32
import org.json.JSONObject

/**
 * Shares its socket streams, seq, timestamp and did across the start thread, the handler thread
 * and the io threads used by closeCamera and onDestory.
 */
class ConnectPresenter(private val view: ConnectContract.View) : ConnectContract.Presenter {
    companion object {
        //发包指令
        const val SEND_CMD = 0x3001
        //心跳包指令
        const val TTL_CMD = 0x3000
        //关闭摄像头指令
        const val CLOSE_CMD = 0x3002
        //发包前魔数
        const val MAG_SEND = 0xaa.toByte()
        const val MAG_RECEIVE = 0xfa.toByte()
        /**
         * initSocket connects to this endpoint with a 15 s connect timeout.
         */
        const val SOCKET_ADDRESS = "192.168.172.1"
        const val PORT = 10101
        //did前缀
        const val PREFIX = "yiiot_"
        val SOCKET_URL = "ws://172.17.1.106:10101/"

        //关闭摄像头后等待设备回连的最长时间
        const val INTERVAL = 60*1000
    }


    /**
     * Sent as 16 bits: toByteArray keeps only the low two bytes, so after 0xFFFF the value on the
     * wire wraps while the Int keeps growing.
     */
    private var seq = 0
    private var socket: Socket? = null
    private var dataOutputStream: DataOutputStream? = null
    /**
     * Loop condition for the read loop in start; set true there and false in onDestory.
     */
    private var isRunning: Boolean = false
    private var inputStream: InputStream? = null
    /**
     * Set only by closeCamera; once true, a late heartbeat reply no longer raises a timeout event.
     */
    private var closeCamera = false
    /**
     * Runs the heartbeat and the device-list retries off the main thread; started in init and quit
     * in onDestory.
     */
    private val handlerThread = HandlerThread("ttl")
    private val handler: Handler
    /**
     * Time of the last heartbeat reply, or of the last start call; TtlRunnable compares it against
     * 5000 ms.
     */
    private var timestamp = System.currentTimeMillis()
    /**
     * Set when the close command is sent; getDeviceInfo keeps retrying until INTERVAL has passed
     * since then.
     */
    private var closeTime = System.currentTimeMillis()
    /**
     * Filled from the first successful open-stream reply; getDeviceInfo matches it against each
     * device's showDid.
     */
    private var did =""


    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }


    /**
     * The appended NUL char ends the payload with a zero byte, and genByteArray counts that byte
     * in the payload length. Example: genJson(1, 0, 1) gives the three flags as 1, 0 and 1,
     * followed by one zero byte.
     */
    private fun genJson(streamEnable: Int, streamType: Int, streamAudio: Int): String {
        val json = JSONObject()
        json.accumulate("stream_enable", streamEnable)
        json.accumulate("stream_type", streamType)
        json.accumulate("stream_audio", streamAudio)
        return json.toString() + 0.toChar()
    }

    /**
     * Big-endian low 16 bits: 0x3001 becomes [0x30, 0x01], and 70000 (0x11170) becomes [0x11,
     * 0x70].
     */
    private fun toByteArray(data: Int): ByteArray {
        return byteArrayOf((data ushr 8).toByte(), (data).toByte())
    }

    /**
     * Adds each char code to data, negates the sum in two's complement and keeps 16 bits. Example:
     * data 1 and json "A" (65) give 66, then -66, which becomes [0xFF, 0xBE].
     */
    private fun getCheckSum(data: Int, json: String): ByteArray {
        var data = data
        for (i in 0 until json.length) {
            data += json[i].toInt()
        }
        data = (data.inv() + 1)
        return toByteArray(data)

    }

    /**
     * Keeps the low 32 bits in big-endian order, which is enough because a CRC32 value never
     * exceeds 32 bits.
     */
    private fun longToByteArray(data: Long): ByteArray {
        return byteArrayOf(
                (data ushr 24).toByte(), (data ushr 16).toByte(), (data ushr 8).toByte(), (data).toByte())
    }

    /**
     * Frame layout: magic at byte 0, seq at bytes 1-2, command at bytes 3-4, payload length at
     * bytes 5-6, payload, then CRC32. An empty json, as the heartbeat and close command use, gives
     * an 11-byte frame with length 0.
     */
    private fun genByteArray(json: String, commandId: Int): ByteArray {
        val dataByteArray = json.toByteArray()
        val jsonLength = dataByteArray.size

        val length = jsonLength + 11
        var byteArray = ByteArray(length)
        //magic
        byteArray[0] = MAG_SEND
        //seq
        System.arraycopy(toByteArray(seq), 0, byteArray, 1, 2)
        //command id
        System.arraycopy(toByteArray(commandId), 0, byteArray, 3, 2)
        //payload len
        System.arraycopy(toByteArray(jsonLength), 0, byteArray, 5, 2)
        //payload
        System.arraycopy(dataByteArray, 0, byteArray, 7, jsonLength)
        // The checksum covers the magic byte through the end of the payload, but not the checksum
        // bytes themselves.
        var crc = ByteArray(7 + jsonLength)
        System.arraycopy(byteArray, 0, crc, 0, 7 + jsonLength)
        Packet.printByteArray(crc, crc.size);
        System.arraycopy(getCheckSum(crc), 0, byteArray, 7 + jsonLength, 4)
        AntsUtil.getHex(byteArray, byteArray.size)
        return byteArray;
    }

    /**
     * Runs CRC32 over the whole array and returns its value as four big-endian bytes.
     */
    private fun getCheckSum(byteArray: ByteArray): ByteArray {
        val crC32 = CRC32()
        crC32.update(byteArray)
        return longToByteArray(crC32.value)
    }

    /**
     * Reads the command from bytes 3-4 and the payload length from bytes 5-6. The payload is
     * clamped to the array size, and each byte becomes one char. Arrays shorter than the 7-byte
     * header are ignored.
     */
    private fun parseContent(result: ByteArray) {
        if (result.size < 7) {
            return
        }
        val command = result[3].toInt().and(0xff).shl(8).or(result[4].toInt().and(0xff))
        when (command) {
            SEND_CMD//response for stream
            -> {
                val headerLength = 7
                val contentLength = result[5].toInt().and(0xff).shl(8).or(result[6].toInt().and(0xff))
                val contentEnd = minOf(headerLength + contentLength, result.size)
                val stringBuilder = StringBuilder()
                for (index in headerLength until contentEnd) {
                    stringBuilder.append(result[index].toChar())
                }
                val jsonResult = JSONObject(stringBuilder.toString())
                val ret = jsonResult.getInt("ret")
                val defInfo = jsonResult.getJSONObject("devinfo")
                val did = defInfo.getString("did")


            }
        }
    }

    /**
     * Reuses a socket that is already open, and creates a new one if it is null or closed. Both
     * the connect timeout and the read timeout are 15 s.
     */
    @Synchronized
    private fun initSocket() {
        if (socket == null || socket!!.isClosed) {
            socket = Socket()
        }
        if (!socket!!.isConnected) {
            AntsLog.E("start connect")
            socket!!.connect(InetSocketAddress(SOCKET_ADDRESS, PORT), 15 * 1000)
            AntsLog.E("connected")
            socket!!.soTimeout = 15 * 1000
            socket!!.reuseAddress = true
        }
    }

    /**
     * Sends a heartbeat every 3000 ms. A failed write is only logged, and the timeout check still
     * runs. Example: the last reply arrives at t=0, the tick at 3000 passes, and the tick at 6000
     * exceeds 5000, so it posts HeartbeatTimeoutEvent and stops rescheduling.
     */
    inner class TtlRunnable : Runnable {
        override fun run() {
            try {
                var byteArray = genByteArray("", TTL_CMD)
                seq++
                dataOutputStream?.write(byteArray)
            } catch (e: Exception) {
                AntsLog.E("heart beat error " + e)
            }
            // After closeCamera this condition is false, but closeCamera has already cleared the
            // handler queue, so no further ticks run.
            if (System.currentTimeMillis() - timestamp > 5000 && !closeCamera) {
                AntsLog.E("heart beat overtime")
                RxBus.getInstance().post(HeartbeatTimeoutEvent())
            } else {
                handler.postDelayed(this, 3000)
            }

        }
    }

    override fun start() {
        Observable.create(ObservableOnSubscribe<String> { subscriber: ObservableEmitter<String> ->
            try {
                initSocket()
                isRunning = true
                dataOutputStream = DataOutputStream(socket?.getOutputStream())
                //first communcation
                val json = genJson(1, 0, 1)
                seq++
                var start = genByteArray(json, SEND_CMD)
                dataOutputStream!!.write(start)
                AntsLog.E("byte array size = " + start.size);
                //heart beat
                handler.removeCallbacksAndMessages(null)
                // Resets the timer so the 5 s timeout is counted from this connection.
                timestamp = System.currentTimeMillis()
                handler!!.post(TtlRunnable())

                inputStream = socket?.getInputStream()
                // One read takes at most 1024 bytes, and each read is parsed as a frame starting
                // at offset 0.
                val result = ByteArray(1024)
                while (isRunning) {
                    // Polls available() with a 50 ms sleep instead of blocking in read, so
                    // clearing isRunning ends the loop.
                    if (inputStream!!.available() > 0) {
                        val readSize = inputStream!!.read(result)
                        if (readSize >= 7) {
                            AntsLog.E("reply = " + AntsUtil.getHex(result, readSize))
                            // Masking with 0xff undoes sign extension: bytes 0x30 and 0x01 give
                            // 0x3001.
                            val command = result[3].toInt().and(0xff).shl(8).or(result[4].toInt().and(0xff))
                            when (command) {
                                SEND_CMD//response for stream
                                -> {
                                    val headerLength = 7
                                    val contentLength = result[5].toInt().and(0xff).shl(8).or(result[6].toInt().and(0xff))
                                    // Clamped to readSize, so a length field larger than the bytes
                                    // received cannot read past them.
                                    val contentEnd = minOf(headerLength + contentLength, readSize)
                                    val stringBuilder = StringBuilder()
                                    for (index in headerLength until contentEnd) {
                                        stringBuilder.append(result[index].toChar())
                                    }
                                    AntsLog.E("socket result = " + stringBuilder)
                                    val jsonResult = JSONObject(stringBuilder.toString())
                                    val ret = jsonResult.getInt("ret")
                                    AntsLog.E("open stream result $ret")
                                    // ret 0 emits the did, which the view receives as
                                    // connectSuccess. ret 2 leads to connectFailed(3), and any
                                    // other value to connectFailed(2).
                                    when (ret) {
                                        0 -> {
                                            val defInfo = jsonResult.getJSONObject("devinfo")
                                            did = defInfo.getString("did")
                                            subscriber.onNext(did)
                                        }
                                        2 -> {
                                            subscriber.onError(CameraCloseException())
                                        }
                                        else -> {
                                            subscriber.onError(RuntimeException())
                                        }
                                    }

                                }
                                TTL_CMD -> {
                                    AntsLog.E("receive heart beat")
                                    // Any heartbeat reply keeps the TtlRunnable timeout from
                                    // firing.
                                    timestamp = System.currentTimeMillis()
                                }
                            }
                        }
                    }
                    TimeUnit.MILLISECONDS.sleep(50)
                }
            } catch (e: Exception) {
                AntsLog.E("websocket error " + e.message)
                // Skips onError once the subscriber is disposed.
                if (!subscriber.isDisposed) subscriber.onError(e)
            }

        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        AntsLog.E("socket error " + e)
                        if (e is CameraCloseException) {
                            view.connectFailed(3)
                        } else {
                            view.connectFailed(2)
                        }
                    }

                    override fun onNext(t: String) {
                        view.connectSuccess(t)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    /**
     * Stops the read loop and the heartbeat first. On an io thread it then sends a stream-disable
     * request and closes the streams.
     */
    override fun onDestory() {
        isRunning = false
        handlerThread.quit()
        handler.removeCallbacksAndMessages(null)
        Observable.create(ObservableOnSubscribe<Any> { subscriber: ObservableEmitter<Any> ->
            try {
                var json = genJson(0, 0, 1)
                // Own try, so the input stream and socket are still closed if the write fails.
                try { dataOutputStream?.write(genByteArray(json, SEND_CMD)) } catch (e: Exception) { AntsLog.E("close error " + e) }
                inputStream?.close()
                socket?.close()
            } catch (e: Exception) {
                AntsLog.E("close error " + e)
            }
        }).subscribeOn(Schedulers.io()).subscribe(object : Observer<Any> {
            override fun onComplete() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onNext(t: Any) {

            }

            override fun onSubscribe(d: Disposable) {

            }
        })
    }


    /**
     * Needs view to be a Context. If any device has showDid equal to did and is not in AP mode, it
     * posts FlagHolder(true). Otherwise it retries every 2000 ms until more than INTERVAL has
     * passed since closeTime, then posts FlagHolder(false). Example: close at t=0, first check at
     * 5 s, then about every 2 s until after 60 s.
     */
    fun getDeviceInfo() {
        DevicesManager.getInstance()
                .fetchDeviceList(view as Context, object : ResultCallback<List<DeviceInfo>>() {

                    override fun onResult(ret: Int, data: List<DeviceInfo>?) {
                        var result=true
                        for (device in data!!) {
                            if (device.showDid==did&&!device.isApMode){
                                result=false
                                break
                            }
                        }
                        if (!result) {
                            RxBus.getInstance().post(FlagHolder(true))
                        } else {
                            if (System.currentTimeMillis() - closeTime > INTERVAL) {
                                RxBus.getInstance().post(FlagHolder(false))
                            } else {
                                handler!!.postDelayed({ getDeviceInfo() }, 2000)
                            }
                        }

                    }

                    // Bundle callback: no device list to check, so it applies only the same
                    // retry-or-give-up rule.
                    override fun onResult(ret: Int, data: Bundle) {
                        if (System.currentTimeMillis() - closeTime > INTERVAL) {
                            RxBus.getInstance().post(FlagHolder(false))
                        } else {
                            handler!!.postDelayed({ getDeviceInfo() }, 2000)
                        }
                    }
                })
    }

    /**
     * If the write throws, closeTime, the flag and the device polling are all skipped and only the
     * error is logged. Otherwise the heartbeat is cancelled and the first device check runs 5 s
     * later.
     */
    fun closeCamera() {
        Observable.create(ObservableOnSubscribe<Any> { subscriber: ObservableEmitter<Any> ->
            try {
                var byteArray = genByteArray("", CLOSE_CMD)
                seq++
                dataOutputStream?.write(byteArray)
                closeTime = System.currentTimeMillis()
                closeCamera = true;
                handler!!.removeCallbacksAndMessages(null)
                handler!!.postDelayed({ getDeviceInfo() }, 5 * 1000)
            } catch (e: Exception) {
                AntsLog.E("close camera error " + e)
            }
        }).subscribeOn(Schedulers.io()).subscribe()

    }

}
