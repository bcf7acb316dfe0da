/*
 * Listens to the level seek bar in BabyMusicFragment's dialog. While the user drags, it moves the
 * percentage label over the thumb and hides the 0% or 100% edge label when they would overlap.
 * When the drag ends, it sends the level to the fragment's camera as brightness or volume.
 */
package com.dorvania.yicamera.fragment

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

class VoiceSeekListener(private val currentProgress: TextView, private val percent0Width: Int, private val percent0: TextView, private val percent100Width: Int, private val percent100: TextView, private val bar: SeekBar, private val type: Int, private val fragment: BabyMusicFragment) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        Log.i("TAG", "onProgressChanged: ${progress}  fromUser ${fromUser}")
        // Programmatic progress changes, such as the initial value set before the dialog shows,
        // are skipped here and positioned by the dialog's show listener instead.
        if (!fromUser) return
        currentProgress.text = "${progress}%"
        val parent = currentProgress.parent as RelativeLayout
        val width = parent.width
        // text width rounded down to an even number so its half is exact
        val textWidth = currentProgress.paint.measureText("$progress%").toInt() / 2 * 2
        // Same placement as the dialog's show listener. For example, at progress 100 with width
        // 300 and text 40 px, 280 is clamped to 260. Then 260 + 40 exceeds 300 minus the 100%
        // label's width, so that label is hidden.
        var xbet = ((progress / 100F) * width).toInt() - textWidth / 2
        val layoutParams = currentProgress.layoutParams as RelativeLayout.LayoutParams
        if (xbet < 0)
            xbet = 0
        if (xbet > (width - textWidth))
            xbet = width - textWidth
        if (xbet < percent0Width) {
            percent0.visibility = View.GONE
        } else {
            percent0.visibility = View.VISIBLE
        }
        if ((xbet + textWidth) > (width - percent100Width)) {
            percent100.visibility = View.GONE
        } else {
            percent100.visibility = View.VISIBLE
        }
        layoutParams.leftMargin = xbet
        currentProgress.layoutParams = layoutParams
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        Log.i("TAG", "onStopTrackingTouch: ${bar.progress}")
        // Only the final value is sent, once per drag. toByte keeps progress values 0 to 127
        // unchanged.
        if (type == 1) {
            fragment.mAntsCamera?.commandHelper?.setBabyLightBrightness(bar.progress.toByte(), BrightnessResponse())
        } else {
            fragment.mAntsCamera?.commandHelper?.setBabyPlayerVolume(bar.progress.toByte(), VolumeResponse())
        }
    }
}
