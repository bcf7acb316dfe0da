/*
 * Holds one activity data point for Gson, with its exposed fields, and can order two points by
 * timestamp.
 */
package com.syvolin.babycam.report

import com.google.gson.annotations.Expose

class ActiveDot : Comparator<ActiveDot> {
    @Expose
    var timestamp: Long = 0L
    @Expose
    var activeTime: Int = 0
    @Expose
    var activeValue:Int=0
    @Expose
    var activeCount:Int = 0
    override fun compare(first: ActiveDot?, second: ActiveDot?): Int {
        // Sorts ascending by timestamp; a null argument throws NullPointerException.
        return first!!.timestamp.compareTo(second!!.timestamp)
    }
}
