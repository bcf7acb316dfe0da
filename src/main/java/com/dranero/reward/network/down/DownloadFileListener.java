package com.dranero.reward.network.down;

/**
 * Follows a file download: its progress (0 to 1), its end and its failure.
 */
public interface DownloadFileListener {
    void notifyDownloading(DownloadInfo downloadInfo, float progress);

    void notifyDownloadFinish(DownloadInfo downloadInfo);

    void notifyDownloadError(DownloadInfo downloadInfo);
}
