package com.syvolin.babycam.babyinfo

import com.google.gson.annotations.Expose

/**
 * One point of a baby's breathing trend as the server reports it: the rate in breaths per minute
 * and the time (ms) it was measured.
 */
class BabyTrendBean {
    @Expose
    var breatheRate: Double = 0.0

    @Expose
    var updateTime: Long = 0
}
