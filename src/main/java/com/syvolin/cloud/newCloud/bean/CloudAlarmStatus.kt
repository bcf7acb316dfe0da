package com.syvolin.cloud.newCloud.bean

/**
 * One of a camera's cloud services as the alarm page shows it: type 1 cloud video, 2 alarm video,
 * 3 baby service; desc is the text to show and status the service's state. adType is the kind of
 * offer shown on the card (2: a 4G alarm offer) and adStatus the offer's state, both as the server
 * sends them and reported with the card's statistics.
 */
data class CloudAlarmStatus(val type: Int, val desc: String?, val status: Int, val adType: Int = 0, val adStatus: Int = 0) {

    /** Statistic event of the card being shown. */
    fun pv(): String = "cloud_alarm_service_${type}_show"

    /** Statistic event of the card being tapped. */
    fun uv(): String = "cloud_alarm_service_${type}_click"
}
