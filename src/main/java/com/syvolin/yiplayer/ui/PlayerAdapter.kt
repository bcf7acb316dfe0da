package com.syvolin.yiplayer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.util.DateUtil2
import com.syvolin.yiplayer.P2PPlayer
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.base.glide.ImageLoader2
import com.syvolin.yiplayer.view.LoadingOverlay
import java.io.File

/**
 * The four windows of the multi-camera screen (MutiPlayerFragment, shown by GridPlayerView): a
 * chosen camera's live video, or in its place the camera offline, its PIN code to enter, a window
 * that needs a paid plan, or an empty window to add a camera to. A video window gets its player
 * from DevicePlayerFactory; PlayerEventHandler shows in the window what the player reports.
 */
class PlayerAdapter(private val fragment: MutiPlayerFragment, layoutId: Int) : BaseRecyclerAdapter(layoutId) {

    private val holders = HashMap<Int, AntsViewHolder>()

    override fun getItemCount(): Int {
        return 4
    }

    // Without a paid plan or an enabled quarter only the first window plays.
    override fun getItemViewType(position: Int): Int {
        if (position != 0 && !fragment.userDataSource.isPaidUser() && !fragment.quarterInfo.enabled) {
            return MutiPlayerFragment.TYPE_UNLOCK
        }
        return if (fragment.deviceMap[position] != null) MutiPlayerFragment.TYPE_VIDEO else MutiPlayerFragment.TYPE_ADD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MutiPlayerFragment.TYPE_ADD -> AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_add, parent, false))
            MutiPlayerFragment.TYPE_UNLOCK -> AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mutiplayer_unlock, parent, false))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewData(holder: AntsViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // An empty window opens the camera selection, as the title's select button does.
            MutiPlayerFragment.TYPE_ADD -> holder.itemView.setOnClickListener {
                fragment.requireView().findViewById<View>(R.id.tvSelect).callOnClick()
            }
            MutiPlayerFragment.TYPE_VIDEO -> bindVideo(holder, position)
        }
    }

    private fun bindVideo(holder: AntsViewHolder, position: Int) {
        holders[position] = holder
        val device = fragment.deviceMap[position]!!
        holder.getTextView(R.id.tvDeviceName).text = device.nickName
        holder.getView(R.id.rlRetry).visibility = View.GONE
        holder.getView(R.id.tvClose).visibility = View.GONE
        val locked = device.isPincodeSet() && !device.isClearPincode()
        if (!device.isOnline() || locked) {
            fragment.playerMap.remove(position)?.apply {
                release2()
                destroy()
            }
            holder.getView(R.id.rlLoading).visibility = View.GONE
            holder.getView(R.id.flVideo).visibility = View.GONE
            holder.getImageView(R.id.ivCover).visibility = View.VISIBLE
            if (locked) {
                // A locked window shows the blurred snapshot (or the default picture) until its PIN
                // code is entered; the fragment drops the cover then.
                val cover = fragment.coverMap.getOrPut(position) {
                    if (File(device.lastBlurDeviceSnapPath).exists()) "file://" + device.lastBlurDeviceSnapPath else R.drawable.img_camera_blur_pic_def
                }
                ImageLoader2.loadWithPlaceholder(fragment.context, cover, holder.getImageView(R.id.ivCover), R.drawable.img_camera_blur_pic_def)
            } else {
                PlayerModuleManager.cameraInterface.loadSnapshot(fragment.context, holder.getImageView(R.id.ivCover), device.deviceInfo)
            }
            holder.getView(R.id.rlOffline).visibility = if (locked) View.GONE else View.VISIBLE
            holder.getTextView(R.id.tvCameraStatusOffline).text = getOfflineString(device.deviceInfo)
            holder.getView(R.id.rlPincode).visibility = if (locked) View.VISIBLE else View.GONE
            holder.getView(R.id.rlPincode).setOnClickListener {
                fragment.pincodeIndex = position
                fragment.onClick(it)
            }
            return
        }
        holder.getImageView(R.id.ivCover).visibility = View.GONE
        holder.getView(R.id.rlOffline).visibility = View.GONE
        holder.getView(R.id.rlPincode).visibility = View.GONE
        holder.getView(R.id.flVideo).visibility = View.VISIBLE
        var player = fragment.playerMap[position]
        // A window whose camera was changed gets a new player for it.
        if (player != null && player.camera?.getUID() != device.uid) {
            player.release2()
            player.destroy()
            player = null
        }
        if (player == null) {
            holder.getView(R.id.rlLoading).visibility = View.VISIBLE
            player = DevicePlayerFactory.createDevicePlayer(fragment.requireContext(), device.getP2PType(), device, fragment.deviceDataSource.getDeviceList())
            fragment.playerMap[position] = player
            player.setPlayerListener(fragment.PlayStateListener(position))
            player.start()
        } else {
            showVideo(holder, player)
        }
        val retry = holder.getView(R.id.rlRetry)
        retry.setOnClickListener {
            retry.visibility = View.GONE
            holder.getView(R.id.rlLoading).visibility = View.VISIBLE
            fragment.playerMap[position]?.let { reconnectCamera(it, true) }
        }
    }

    // Puts the player's video view in the window, taking it out of a window it was in before.
    private fun showVideo(holder: AntsViewHolder, player: P2PPlayer) {
        val container = holder.getView(R.id.flVideo) as FrameLayout
        val video = player.view
        if (video.parent !== container) {
            (video.parent as? ViewGroup)?.removeView(video)
            container.removeAllViews()
            container.addView(video, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Shows player (the player of window index) in that window and gives the handler that shows
     * there what the player reports.
     */
    fun eventHandler(index: Int, player: P2PPlayer): PlayerEventHandler {
        val holder = holders[index]!!
        showVideo(holder, player)
        val group = holder.getView(R.id.rlLoading) as ViewGroup
        return PlayerEventHandler(LoadingOverlay(fragment.requireContext(), group), fragment, holder, index, group,
            holder.getView(R.id.rlOffline), holder.getView(R.id.rlPincode), fragment.deviceMap[index]!!, this, player)
    }

    // The offline text: when the camera was last online, if known.
    internal fun getOfflineString(info: IDeviceInfo): String {
        if (info.isH18OrM20 || info.lastOnlineTime() == -1L) {
            return fragment.getString(R.string.camera_hint_offline)
        }
        val offline = info.offlineTime
        val now = System.currentTimeMillis()
        // An offline time at or after now (the camera's clock ahead) is shown as five minutes ago.
        val timeStr = when {
            offline >= now -> DateUtil2.formatHourMinute(now - 5 * 60 * 1000)
            offline >= DateUtil2.getStartOfDayMillis(now) -> DateUtil2.formatHourMinute(offline)
            else -> DateUtil2.formatDateTimeMinute(offline)
        }
        return fragment.getString(R.string.camera_offlineTime) + " " + timeStr
    }

    // Connects the player's camera again a second later, first cutting it off if needDisconnect.
    internal fun reconnectCamera(player: P2PPlayer, needDisconnect: Boolean) {
        if (needDisconnect) {
            player.camera.disconnect()
        }
        fragment.handler.postDelayed({
            player.camera.connect()
            player.start2()
        }, 1000)
    }
}
