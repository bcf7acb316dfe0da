package com.syvolin.cloud.newCloud.activity

import com.bytedance.sdk.openadsdk.TTAppDownloadListener

/**
 * Follows the download of an app advertised in the task page's Pangle (ChuanShanJia) reward
 * video: mHasShowDownloadActive marks a download under way, so it is told once.
 */
class ChuanShanJiaDownloadListener(private val activity: TaskActivity) : TTAppDownloadListener {

    override fun onIdle() {
        activity.mHasShowDownloadActive = false
    }

    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
        activity.mHasShowDownloadActive = true
    }

    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
        activity.mHasShowDownloadActive = false
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
        activity.mHasShowDownloadActive = false
    }

    override fun onInstalled(fileName: String?, appName: String?) {
    }
}
