package com.syvolin.babycam.babyinfo

/**
 * The server's answer to the breathing trend request, as GetBabyBreatheTrendHandler reads it: its
 * code (20000 on success) and the trend's points.
 */
class BabyCurveInfo {
    val code: Int = 0

    val data: List<BabyTrendBean>? = null
}
