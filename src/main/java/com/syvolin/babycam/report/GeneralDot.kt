/*
 * Holds one timed data point for Gson and orders points by timestamp.
 */
package com.syvolin.babycam.report

import com.google.gson.annotations.Expose

class GeneralDot : Comparator<GeneralDot> {
    @Expose
    var timestamp: Long = 0L
    @Expose
    var time: Int = 0
    override fun compare(first: GeneralDot?, second: GeneralDot?): Int {
        // Null arguments throw NullPointerException.
        return first!!.timestamp.compareTo(second!!.timestamp)
    }
}
