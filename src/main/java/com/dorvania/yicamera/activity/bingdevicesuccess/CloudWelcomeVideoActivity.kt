/*
 * Plays a welcome video after cloud setup, shows a replay overlay when playback ends or fails, and
 * lets the user continue with tvNext. CloudSetupDoneEvent is posted on a tvNext click, on a
 * navigation icon click and again in onDestroy, so subscribers can receive it more than once per
 * visit. savedPosition and resumeOnReturn carry playback across pause and resume.
 */
package com.dorvania.yicamera.activity.bingdevicesuccess

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.config.VideoPathProvider
import com.syvolin.base.RxBus
import com.dorvania.yicamera.event.model.CloudSetupDoneEvent
import com.dorvania.yicamera.view.media.IjkVideoView
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.newCloud.manager.CloudManager

import java.util.Locale

import kotlinx.android.synthetic.main.activity_cloud_welcome_video.*

class CloudWelcomeVideoActivity : SimpleBarRootActivity() {

    // Position saved at pause; it is only raised, never lowered, by togglePlayback.
    private var savedPosition = 0

    // Set in onPause and read in onResume.
    private var resumeOnReturn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_welcome_video)
        val config = resources.configuration
        val locale = config.locale
        // Only devices with Chinese language and the China region get the localized tip image;
        // others keep the layout default.
        if (locale.country == "CN" && locale.language == Locale("zh").language) {
            (findView(R.id.ivTip) as ImageView).setImageResource(R.drawable.ic_cloud_video_tip_cn)
        }
        findViewById<View>(R.id.tvNext).setOnClickListener {
            // CloudManager is notified before the event is posted and the activity finishes.
            CloudManager.Companion.getInstance().onWelcomeVideoDone()
            RxBus.getInstance().post(CloudSetupDoneEvent())
            finish()

        }
        // The player is initialised before the path is set and playback starts.
        ijkVideoView.initPlayer()
        ijkVideoView.setVideoPath(VideoPathProvider.getWelcomeVideoPath())
        ijkVideoView.requestFocus()
        ijkVideoView.start()
        ijkVideoView.setOnCompletionListener {
            llPlay.visibility = View.VISIBLE
        }
        // Returning true tells the player the error has been handled.
        ijkVideoView.setOnErrorListener { mp, what, extra ->
            llPlay.visibility = View.VISIBLE
            true
        }
        llPlay.setOnClickListener {
            llPlay.visibility = View.GONE
            ijkVideoView.start()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().post(CloudSetupDoneEvent())
        // Playback is stopped before the player is released.
        ijkVideoView.stopPlayback()
        ijkVideoView.release(true)
    }

    // Pauses and remembers the furthest position while playing, otherwise resumes from it.
    private fun togglePlayback() {
        if (ijkVideoView.isPlaying) {
            ijkVideoView.pause()
            if (ijkVideoView.currentPosition >= savedPosition) {
                savedPosition = ijkVideoView.currentPosition
            }
        } else {
            ijkVideoView.seekTo(savedPosition)
            ijkVideoView.start()
        }
    }

    override fun onNavigationIconClick(v: View?) {
        super.onNavigationIconClick(v)
        RxBus.getInstance().post(CloudSetupDoneEvent())
    }

    override fun onPause() {
        super.onPause()
        // onPause toggles only when the video is playing, and onResume restarts it only in that
        // case, so a finished or failed video stays stopped.
        resumeOnReturn = ijkVideoView.isPlaying
        if (resumeOnReturn) togglePlayback()
    }

    override fun onResume() {
        super.onResume()
        // For example, if the video was playing at 12 s when paused, onPause stores 12 s, and this
        // call seeks back to 12 s and starts again.
        if (resumeOnReturn) togglePlayback()
    }
}
