/*
 * Flips the reminder image's selected state on each click; the confirm action later reads that
 * state.
 */
package com.syvolin.babycam

import android.view.View
import android.widget.ImageView

class ReminderToggleListener(private val reminder: ImageView) :
    View.OnClickListener {
  override fun onClick(v: View) {
    reminder.isSelected = !reminder.isSelected
  }
}
