/*
 * Finds devices on the local network by multicasting this phone's IP address and a TCP port, then
 * accepting TCP connections on that port and turning each sender's first text line into an NSDInfo
 * for the view. connect() runs the discovery loop on a new thread inside an Observable and
 * delivers each result on the main thread. If the listener cannot bind, onDiscoveryError moves to
 * the next port and calls connect again. receiveFlag and the two sockets are shared with stop()
 * and onDestroy(), which clear the flag and close the sockets to end the loop. The view must also
 * be a Context.
 */
package com.dorvania.yicamera.activity.n10.core

import android.content.Context
import android.util.Base64
import com.dorvania.yicamera.activity.n10.NSDInfo
import com.dorvania.yicamera.activity.socket.core.ConnectContract
import com.dorvania.yicamera.activity.socket.core.SocketConnectException
import com.dorvania.yicamera.util.WifiAdmin
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.ServerSocket
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

class ConnectPresenter(private val view: ConnectContract.View) : ConnectContract.Presenter {


    private val multicastGroup = "224.0.0.224"
    private val multicastPort = 22400
    /**
     * TCP listen port, also sent in the multicast payload; each bind failure increments it, so
     * retries use 30002, 30003 and so on.
     */
    private var receivePort = 30001

    private val handshakePrefix = "SYVOLIN"

    private val serviceType = 577

    private val compositeSubscription = CompositeDisposable()

    private val receiveFlag = AtomicBoolean(false)

    private lateinit var multicastSocket: MulticastSocket
    private lateinit var groupAddress: InetAddress

    /**
     * Kept across restarts: runDiscovery reuses it while it is still bound and opens a new one
     * only when it is null or unbound.
     */
    private var serverSocket: ServerSocket? = null

    /**
     * int Ip To String
     */
    private fun intIP2StringIP(ip: Int): String {
        return (ip and 0xFF).toString() + "." +
                (ip shr 8 and 0xFF) + "." +
                (ip shr 16 and 0xFF) + "." +
                (ip shr 24 and 0xFF)
    }

    private fun onServiceFound(info: NSDInfo) {
        view.foundService(info)
        AntsLog.E("service found by socket $info")
    }

    private fun runDiscovery(emitter: ObservableEmitter<NSDInfo>) {
        try {
            if (serverSocket == null || !serverSocket!!.isBound) {
                serverSocket = ServerSocket(receivePort)
            }
            AntsLog.D("receiver started")
        } catch (e: Exception) {
            AntsLog.E("socket connect error $e")
            // This is thrown inside Observable.create, so it reaches onDiscoveryError as an error,
            // and the next attempt uses the next port.
            throw SocketConnectException()
        }

        try {
            receiveFlag.set(true)
            // Closes the multicast socket from an earlier run before a new one is bound to the
            // same port.
            if (::multicastSocket.isInitialized) multicastSocket.close()
            multicastSocket = MulticastSocket(multicastPort)
            groupAddress = InetAddress.getByName(multicastGroup)
            multicastSocket.joinGroup(groupAddress)
            // The view is cast to Context so that WifiAdmin can read the current Wi-Fi address.
            val addr = intIP2StringIP(WifiAdmin(view as Context).connectionInfo.ipAddress) + ";" + receivePort
            AntsLog.D("before base64 $addr")
            // Payload: prefix followed by the Base64 of "ip;port"
            val sendBytes = handshakePrefix.toByteArray() + Base64.encode(addr.toByteArray(), Base64.DEFAULT)

            val packet = DatagramPacket(sendBytes, sendBytes.size,
                    groupAddress, multicastPort)
            multicastSocket.send(packet)

            AntsLog.D("data send ${Arrays.toString(sendBytes)}")
            while (receiveFlag.get() && !emitter.isDisposed) {
                try {
                    AntsLog.D("ready to receive data")
                    // accept() blocks. When stop() closes serverSocket, this call throws, and the
                    // flag check below then suppresses the error.
                    val socket = serverSocket!!.accept()
                    AntsLog.D("data received")
                    val inputStream = socket.getInputStream()
                    val inStream = InputStreamReader(inputStream)
                    val br = BufferedReader(inStream)
                    // use() closes the socket after a single line is read; msg is null if the peer
                    // closes without sending anything.
                    val msg: String? = socket.use { br.readLine() }
                    emitter.onNext(
                        NSDInfo(
                            msg, socket.inetAddress.hostAddress,
                            serviceType
                        )
                    )
                } catch (e: IOException) {
                    AntsLog.E("receive error $e")
                    // An error is reported only while discovery is still active. onError ends the
                    // stream, and onDiscoveryError then restarts on the same port.
                    if (receiveFlag.get() && !emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures in the multicast setup are only logged here, so the stream neither
            // completes nor errors.
            AntsLog.E("read connect error$e")
        }

    }


    private fun onDiscoveryError(e: Throwable) {
        if (e is SocketConnectException) {
            receivePort++
        }
        connect()
    }


    override fun connect() {
        // clear() disposes the previous subscription, so the old loop exits once its pending
        // accept() returns.
        compositeSubscription.clear()
        compositeSubscription.add(
            Observable.create<NSDInfo> { emitter ->
                run {
                    runDiscovery(emitter)
                }
            }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onServiceFound(it)
                }, {
                    onDiscoveryError(it)
                })
        )
    }

    override fun onDestroy() {
        receiveFlag.set(false)
        compositeSubscription.clear()
        // After dispose(), anything later added to a CompositeDisposable is disposed at once, so a
        // later connect() keeps no subscription.
        compositeSubscription.dispose()
        try {
            // If connect() never ran, the lateinit access throws here; the exception is caught,
            // and serverSocket is still set to null below.
            multicastSocket.leaveGroup(groupAddress)
            multicastSocket.close()
            serverSocket?.close()
        } catch (e: Exception) {
            AntsLog.E("connect ondestroy error $e")
        }
        serverSocket = null
    }

    override fun stop() {
        // Unlike onDestroy(), this keeps compositeSubscription usable, so connect() can start
        // discovery again.
        receiveFlag.set(false)
        try {
            multicastSocket.leaveGroup(groupAddress)
            multicastSocket.close()
            serverSocket?.close()
        } catch (e: Exception) {
            AntsLog.E("connect stop error $e")
        }
        serverSocket = null
    }

}
