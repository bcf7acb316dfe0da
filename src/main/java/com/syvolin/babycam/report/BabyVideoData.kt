/*
 * Carries one video summary record, with the baby, user, time range and summary link, for Gson
 * serialization.
 */
package com.syvolin.babycam.report

import com.google.gson.annotations.Expose

class BabyVideoData(@Expose var babyId: Long, @Expose var cdate: Long, @Expose var endTime: Long, @Expose var startTime: Long, @Expose var userId: Long, @Expose var videoSummaryId: Long, @Expose var videoSummaryUrl: String) {
    /**
     * Quotes only videoSummaryUrl in the output, so an empty URL shows as ''.
     */
    override fun toString(): String {
        return "BabyVideoData(babyId=$babyId, cdate=$cdate, endTime=$endTime, startTime=$startTime, userId=$userId, videoSummaryId=$videoSummaryId, videoSummaryUrl='$videoSummaryUrl')"
    }
}
