package com.syvolin.base.common

import com.syvolin.log.AntsLog

/**
 * The modules' log, over the app's AntsLog. The "Safe" forms and the untagged ones log under the
 * modules' own tag. Kotlin callers also reach it as AppLog.logger.
 */
object AppLog {
    private const val TAG = "AppLog"

    @JvmField
    val logger: AppLog = this

    @JvmStatic
    fun d(tag: String?, msg: String?) = AntsLog.d(tag, msg)

    @JvmStatic
    fun d(msg: String?) = AntsLog.d(TAG, msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = AntsLog.d(tag, msg)

    @JvmStatic
    fun debug(msg: String?) = AntsLog.d(TAG, msg)

    @JvmStatic
    fun debugSafe(msg: String?) = AntsLog.d(TAG, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) = AntsLog.e(tag, msg)

    @JvmStatic
    fun e(msg: String?) = AntsLog.e(TAG, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?) = AntsLog.e(tag, msg)

    @JvmStatic
    fun error(msg: String?) = AntsLog.e(TAG, msg)

    @JvmStatic
    fun errorNoTag(msg: String?) = AntsLog.e(TAG, msg)

    @JvmStatic
    fun errorSafe(msg: String?) = AntsLog.e(TAG, msg)

    @JvmStatic
    fun info(msg: String?) = AntsLog.i(TAG, msg)

    @JvmStatic
    fun log(msg: String?) = AntsLog.i(TAG, msg)

    @JvmStatic
    fun v(msg: String?) = AntsLog.v(TAG, msg)
}
