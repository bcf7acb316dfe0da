/*
 * Shows one centred TextView for each short weekday name of the default locale, created in code
 * with no layout file.
 */
package com.dorvania.yicamera.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormatSymbols

/** The names of the week's days over the alert list's calendar, Sunday first as the calendar. */
class WeekDayAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * shortWeekdays is indexed by the Calendar day constants, which start at 1, so entry 0 is
     * empty; the filter removes it and leaves seven names from Sunday to Saturday.
     */
    private val days = DateFormatSymbols.getInstance().shortWeekdays.filter { it.isNotEmpty() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(context)
        view.gravity = Gravity.CENTER
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = days[position]
    }

    override fun getItemCount(): Int = days.size
}
