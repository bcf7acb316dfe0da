/*
 * Plays one video, whose path comes from the "path" intent extra, in an IjkVideoView with an
 * inflated progress strip placed below it. Playback starts once the player reports prepared. A
 * runnable posted on the handler then polls the position every 100 ms to move the seek bar, and it
 * is removed on pause, seek drag, completion and destroy. The millisecond field mVideoCurrentTime
 * is shared by click handling, polling, seeking and completion. Player errors open a dialog whose
 * right button finishes the activity.
 */
package com.dorvania.yicamera.activity.camera.connection

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.util.MediaUtils
import com.dorvania.yicamera.view.media.IjkVideoView
import com.syvolin.base.ui.SimpleBarRootActivity
import com.dorvania.yicamera.listener.SimpleDialogClickListener
import com.syvolin.base.ui.SimpleDialogFragment

import tv.danmaku.ijk.media.player.IMediaPlayer

class BindingDemoVideoActivity: SimpleBarRootActivity(){

    var videoPath: String? = ""

    private var mVideoTotalLength: Int = 0
    private var mVideoCurrentTime: Int = 0
    var videoPlayTime: TextView? = null
    var videoTotalTime: TextView? = null
    var videoView: IjkVideoView? = null
    var alertPlay: ImageView? = null
    var alertSeekBar: SeekBar? = null
    private var isPlayComplete = false

    /**
     * Takes whole seconds and formats only minutes and seconds, e.g. 125 gives m=2, s=5 and
     * "02:05".
     */
    private fun length2time(length: Long): String {
        var m = length / 60
        val h = m / 60
        val s = length % 60
        m %= 60
        return String.format(
            "%02d:%02d", m, s
        )
    }

   /**
    * Sizes the video at full screen width with a 16:9 height, e.g. 1080 wide gives 1080*9/16 = 607
    * by integer division. The container gets an extra height_58dp so the progress strip below the
    * video still fits.
    */
   private fun resetVideoView() {
        val screenWidth = DensityUtil.getScreenWidth(this)
        val mVideoWidth = screenWidth
        val mVideoHeight = screenWidth * 9 / 16
        val height = mVideoHeight + resources.getDimensionPixelSize(R.dimen.height_58dp)
        val lp = LinearLayout.LayoutParams(mVideoWidth, height)
        findViewById<RelativeLayout>(R.id.rlVideo)?.layoutParams = lp
        val lp1 = RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight)
        videoView?.layoutParams = lp1
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val vId: Int? = v?.id
        // The overlay button, the strip's play icon and the video surface all act as the same
        // play/pause toggle.
        var isPlay: Boolean  = vId == R.id.albumPlay || vId == R.id.ivPlay
        isPlay = isPlay || vId == R.id.videoView
        if (isPlay) {
            val isPlaying = videoView?.isPlaying
            // Throws if videoView is null, so this relies on onCreate having found the view.
            if (isPlaying!!) {
                videoView?.pause()
                // The stored time only ever grows here, so a position read lower after pausing
                // does not pull the bar back.
                if (videoView?.currentPosition!! >= mVideoCurrentTime) {
                    mVideoCurrentTime = videoView?.currentPosition!!
                }
                handler?.removeCallbacks(runnable)
                alertPlay?.setImageResource(R.drawable.video_play)
                findViewById<FrameLayout>(R.id.llPlay).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.llPlay).visibility = View.GONE
                isPlayComplete = false
                // After completion the time is pinned to the total length, so it is reset to 0
                // here and the grow-only polling can track again from the start.
                if (mVideoCurrentTime == mVideoTotalLength) {
                    mVideoCurrentTime = 0
                }
                videoView?.start()
                handler?.post(runnable)
                alertPlay?.setImageResource(R.drawable.video_pause)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resetVideoView()
    }


    /**
     * Polls the player for the seek bar, whose max and progress are kept in whole seconds.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (null != videoView) {
                // The duration is read on the first tick that still sees a total of zero or less,
                // so the max and the total label are set once the player reports a length.
                if (mVideoTotalLength <= 0) {
                    this@BindingDemoVideoActivity.mVideoTotalLength = videoView!!.duration//获取视频的总时长
                    alertSeekBar!!.max = this@BindingDemoVideoActivity.mVideoTotalLength / 1000
                    videoTotalTime?.text =
                        length2time(this@BindingDemoVideoActivity.mVideoTotalLength.toLong() / 1000)
                }
                if (videoView!!.currentPosition >= mVideoCurrentTime) {//获取视频当前播放的进度
                    this@BindingDemoVideoActivity.mVideoCurrentTime = videoView!!.currentPosition
                }
                val mCurrentTime = mVideoCurrentTime / 1000
                // Reposts itself before setting progress, so it keeps running until one of the
                // removeCallbacks calls stops it.
                handler?.postDelayed(this, 100)
                alertSeekBar!!.progress = mCurrentTime
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MediaUtils.setScreenOrientation(this, 1)
        setContentView(R.layout.activity_bing_demo_video)
        // May be null if the extra is absent.
        videoPath = intent.getStringExtra("path")
        title = intent.getStringExtra("INTENT_SMART_SERVICE_TITLE")
        val llPlay = findViewById<FrameLayout>(R.id.llPlay)
        llPlay.setOnClickListener(this)
        videoView = findViewById(R.id.videoView)
        videoView?.setOnClickListener(this)
        videoView?.setOnCompletionListener(VideoCompletionListener())
        videoView?.setOnErrorListener(VideoErrorListener())
        videoView?.setOnPreparedListener(VideoPreparedListener())
        val videoProgress = layoutInflater.inflate(R.layout.video_progress, null)
        alertPlay = videoProgress.findViewById(R.id.albumPlay)
        alertPlay?.setOnClickListener(this)
        videoProgress.findViewById<View>(R.id.albumFullScreen)?.visibility = View.GONE
        videoPlayTime = videoProgress.findViewById(R.id.videoPlayTime)
        videoTotalTime = videoProgress.findViewById(R.id.videoTotalTime)
        alertSeekBar = videoProgress.findViewById(R.id.videoSeekBar)
        alertSeekBar?.setOnSeekBarChangeListener(SeekBarChangedListener())
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        val lp = RelativeLayout.LayoutParams(-1, -2)

        lp.addRule(RelativeLayout.BELOW, R.id.videoView) // 位于视频下方
        findViewById<RelativeLayout>(R.id.rlVideo).addView(videoProgress, lp)
        resetVideoView()
        videoView?.setVideoPath(videoPath)
        videoView?.requestFocus()
    }

    inner class SeekBarChangedListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress is in seconds, so the label shows the position being dragged or polled.
            videoPlayTime?.text = length2time(progress.toLong())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Stops polling during a drag so the poller does not overwrite the position the user
            // is choosing.
            handler?.removeCallbacks(runnable)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Converts seconds to milliseconds, e.g. 42 gives 42000, and a progress of 0 is stored
            // as 1 ms instead.
            mVideoCurrentTime = seekBar.progress * 1000
            if (seekBar.progress == 0) mVideoCurrentTime = 1
            videoView?.seekTo(mVideoCurrentTime)
            if (null != videoView) {
                // Polling resumes only if the player is already playing, so a paused video stays
                // paused with the bar at the new spot.
                if (videoView!!.isPlaying) {
                    videoView?.start()
                    handler?.post(runnable)
                }
            }
        }
    }



    inner class VideoCompletionListener : IMediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: IMediaPlayer) {
            isPlayComplete = true
            alertPlay?.setImageResource(R.drawable.video_play)
            handler?.removeCallbacks(runnable)
            // Pins the current time to the total, which lets the next play click reset it to 0.
            if (mVideoTotalLength > 0) {
                mVideoCurrentTime = mVideoTotalLength
                alertSeekBar?.progress = this@BindingDemoVideoActivity.mVideoTotalLength / 1000
            }
            findViewById<FrameLayout>(R.id.llPlay).visibility = View.VISIBLE
        }
    }

    inner class VideoErrorListener : IMediaPlayer.OnErrorListener {
        override fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
            // The left button leaves the activity open, the right one closes it, and returning
            // true reports the error as handled.
            helper.showDialog(R.string.video_is_invalid, object: SimpleDialogClickListener{
                override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) { }
                override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) { finish() }
            })
            return true
        }
    }

    inner class VideoPreparedListener : IMediaPlayer.OnPreparedListener {
        override fun onPrepared(iMediaPlayer: IMediaPlayer) {
            // Polling begins only once the player is prepared, which is also when the duration can
            // first be read.
            handler?.post(runnable)
            videoView?.setMute(false)
            videoView?.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the self-reposting runnable before releasing the player, so no tick runs against
        // a released view.
        handler?.removeCallbacks(runnable)
        videoView?.release()
    }

}
