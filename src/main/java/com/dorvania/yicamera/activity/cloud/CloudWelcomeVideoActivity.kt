/*
 * Plays a welcome video from a URL and offers a next button that opens the cloud purchase flow and
 * closes the screen. When the video completes or fails, a play overlay appears; tapping it stops
 * the player, reloads the same path and starts again. Pause and resume both go through
 * playOrPause, which records the largest paused position in mCurrentDuration and seeks back to it
 * when playback restarts.
 */
package com.dorvania.yicamera.activity.cloud

import android.os.Bundle
import tv.danmaku.ijk.media.player.IMediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.constants.AppUrls
import com.dorvania.yicamera.view.media.IjkVideoView
import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.newCloud.manager.CloudManager
import java.util.Locale

class CloudWelcomeVideoActivity : BaseActivity() {
    /**
     * Holds the playback position saved at a pause. It only grows, because it is overwritten only
     * when the new position is not smaller.
     */
    private var mCurrentDuration = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_welcome_video)
        // The CN tip image is used only when the language is zh and the country is CN; every other
        // locale keeps the layout's default image.
        if (resources.configuration.locale.country == "CN" && resources.configuration.locale.language == Locale("zh").language)
            (findView(R.id.ivTip) as ImageView).setImageResource(R.drawable.ic_cloud_video_tip_cn)

        findViewById<View>(R.id.tvNext).setOnClickListener {
            StatisticHelper.reportEvent(this, "cloudChannel_pairing", hashMapOf<String, String>())
            CloudManager.getInstance().openCloudPurchase(null, null)
            finish()
        }

        findViewById<IjkVideoView>(R.id.ijkVideoView).initPlayer()
        findViewById<IjkVideoView>(R.id.ijkVideoView).setVideoPath(AppUrls.getBindVideoUrl())
        findViewById<IjkVideoView>(R.id.ijkVideoView).start()
        findViewById<IjkVideoView>(R.id.ijkVideoView).setOnCompletionListener(IMediaPlayer.OnCompletionListener { findViewById<FrameLayout>(R.id.llPlay).isVisible = true })
        // Returning true reports the error as handled by this listener.
        findViewById<IjkVideoView>(R.id.ijkVideoView).setOnErrorListener(IMediaPlayer.OnErrorListener { _, _, _ ->
            findViewById<FrameLayout>(R.id.llPlay).isVisible = true
            true
        })

        findViewById<FrameLayout>(R.id.llPlay).setOnClickListener {
            findViewById<FrameLayout>(R.id.llPlay).isVisible = false
            findViewById<IjkVideoView>(R.id.ijkVideoView).stopPlayback(true)
            findViewById<IjkVideoView>(R.id.ijkVideoView).setVideoPath(AppUrls.getBindVideoUrl())
            findViewById<IjkVideoView>(R.id.ijkVideoView).start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<IjkVideoView>(R.id.ijkVideoView).release()
        findViewById<IjkVideoView>(R.id.ijkVideoView).stopPlayback(true)
    }

    /**
     * onPause and onResume both toggle through playOrPause; onPause only does so while playing,
     * so a pause while not playing leaves the video stopped.
     */
    override fun onPause() {
        super.onPause()
        if (findViewById<IjkVideoView>(R.id.ijkVideoView).isPlaying) playOrPause()
    }

    override fun onResume() {
        super.onResume()
        // When the video is not playing, this seeks to mCurrentDuration, which stays 0 until the
        // first pause, and then starts.
        playOrPause()
    }

    private fun playOrPause() {
        if (findViewById<IjkVideoView>(R.id.ijkVideoView).isPlaying) {
            findViewById<IjkVideoView>(R.id.ijkVideoView).pause()
            // Because the larger value is kept, a replay started from the overlay and paused at
            // 5000 still leaves a stored 20000 in place, so the next resume seeks to 20000.
            if (findViewById<IjkVideoView>(R.id.ijkVideoView).currentPosition >= mCurrentDuration) {
                mCurrentDuration = findViewById<IjkVideoView>(R.id.ijkVideoView).currentPosition
            }
        } else {
            findViewById<IjkVideoView>(R.id.ijkVideoView).seekTo(mCurrentDuration)
            findViewById<IjkVideoView>(R.id.ijkVideoView).start()
        }
    }
}
