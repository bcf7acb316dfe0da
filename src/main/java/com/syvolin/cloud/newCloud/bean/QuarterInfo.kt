package com.syvolin.cloud.newCloud.bean

/**
 * Whether the quarter (four-camera) view is open to a user without a plan, and the text the server
 * gives with it.
 */
class QuarterInfo(var enabled: Boolean = false, var desc: String = "") : java.io.Serializable
