package com.syvolin.cloud.newCloud.bean

/**
 * One of a camera's cloud services as the alarm page shows it: type 1 cloud video, 2 alarm video,
 * 3 baby service; desc is the text to show and status the service's state.
 */
data class CloudAlarmStatus(val type: Int, val desc: String?, val status: Int)
