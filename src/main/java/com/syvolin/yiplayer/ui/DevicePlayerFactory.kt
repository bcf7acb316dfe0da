package com.syvolin.yiplayer.ui

import android.content.Context
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.common.AppLog
import com.syvolin.camera.sdk.AntsVideoPlayer4
import com.syvolin.camera.sdk.P2PDevice
import com.syvolin.yiplayer.Device
import com.syvolin.yiplayer.P2PPlayer
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.ResponseCallback

/**
 * Builds the live player of a window of the multi-camera screen: a P2PPlayer drawing into a video
 * view of its own (P2PPlayer.getView), connected to the camera as the device list knows it now.
 * TX cameras (P2PDevice.TYPE_TX) are handed their XP2P connect information once it comes.
 */
object DevicePlayerFactory {

    fun createDevicePlayer(context: Context, p2pType: Int, device: Device, devices: List<DeviceInfo2>): P2PPlayer {
        // The window keeps the device as it was chosen; the list has its current password and state.
        val info = devices.firstOrNull { it.uid == device.uid } ?: device.deviceInfo as DeviceInfo2
        val player = P2PPlayer()
        player.setView(AntsVideoPlayer4(context))
        player.init(info, context, null)
        if (p2pType == P2PDevice.TYPE_TX) {
            PlayerModuleManager.cameraInterface.requestXp2pInfo(info, object : ResponseCallback<String> {
                override fun onSuccess(result: String) {
                    player.camera.updateXp2pInfo(info.txProductId, info.txDeviceName, result, true)
                }

                override fun onError(code: Int, message: String?) {
                    AppLog.e("DevicePlayerFactory", "get xp2p info error $code $message")
                }
            })
        }
        return player
    }
}
