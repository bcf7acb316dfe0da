/*
 * Stores the opposite of the reminder image's selected state under "alert_when_play_music" when
 * clicked.
 */
package com.syvolin.babycam

import android.view.View
import android.widget.ImageView
import com.syvolin.base.util.PreferenceHelper

class AlertSettingListener(private val reminder: ImageView) :
    View.OnClickListener {
  override fun onClick(v: View) {
    PreferenceHelper.getInstance().putBoolean("alert_when_play_music", !reminder.isSelected)
  }
}
