/*
 * Singleton DownloadFileListener that DownloadManager installs by default. It ignores progress and
 * forwards finish and error events to NotifyDownloadManager, using the application context
 * captured when the instance is created.
 */
package com.dranero.reward.network.down;

import android.content.Context;

public class DownloadFileImp implements DownloadFileListener {

    private Context context;

    private volatile static DownloadFileImp instance;

    /**
     * The context is stored only on a call that finds no instance yet, so contexts passed by later
     * callers are ignored.
     */
    public static DownloadFileListener getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadFileImp.class) {
                if (instance == null)
                    instance = new DownloadFileImp();
            }
            instance.setContext(context);
        }
        return instance;
    }

    private void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void notifyDownloading(DownloadInfo downloadInfo, float progress) {
    }

    @Override
    public void notifyDownloadFinish(DownloadInfo downloadInfo) {
        NotifyDownloadManager.getInstance(context, null).finishedDownload(downloadInfo);
    }

    @Override
    public void notifyDownloadError(DownloadInfo downloadInfo) {
        NotifyDownloadManager.getInstance(context,null).notifyCancle(downloadInfo, (int) downloadInfo.getId(), downloadInfo.getFileName());
    }
}
