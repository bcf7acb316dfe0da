package com.dranero.reward.network.down;

/**
 * Told when an app download has finished; openDirectly says whether it opens at once.
 */
public interface DownloadFinishNotifyListener {
    void notifyDownloadFinish(boolean openDirectly);
}
