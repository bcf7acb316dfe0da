/*
 * Mutable record for one download: where to fetch it, where to save it, how far it has got and
 * whether it failed. DownloadTask fills in the byte counts, percentage and exception as it runs.
 * DownloadManager keys its running tasks on the id joined with the file name.
 */
package com.dranero.reward.network.down;

public class DownloadInfo implements Cloneable {
    private String name;
    private String url;
    private String fileName;
    private long currentBytes;
    private long totalBytes;
    /**
     * Together with fileName, forms the key DownloadManager uses to track and remove the running
     * task. It is also narrowed to int when an error is reported.
     */
    private long id;
    /**
     * Directory the file is saved into; DownloadTask creates it if missing and joins fileName onto
     * it.
     */
    private String destination;
    /**
     * Left null on success. DownloadTask stores any failure here, and onPostExecute takes the
     * error path whenever it is non-null.
     */
    private Throwable exception;
    private int downloadState;
    private DownloadFinishNotifyListener notifyListener;
    private double percentage;
    private int percent;
    /** 是否为激励广告下载 */
    private boolean isRewardVideoDownload = false;
    /** 素材大小 byte */
    private long resourceSize;


    /**
     * Object.clone gives a shallow copy, so the clone shares the exception and listener
     * references.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DownloadFinishNotifyListener getNotifyListener() {
        return notifyListener;
    }

    public void setNotifyListener(
            DownloadFinishNotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public int getPercent() {
        return percent;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
        // Keeps percent in step as a truncated whole-number percent: 0.456 becomes 45, and values
        // above 1 give more than 100.
        this.percent = (int) (percentage * 100);
    }

    public long getResourceSize() {
        return resourceSize;
    }

    /**
     * Expected size in bytes; DownloadTask uses it as the total whenever the server's
     * Content-Length is smaller or missing.
     */
    public void setResourceSize(long resourceSize) {
        this.resourceSize = resourceSize;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRewardVideoDownload() {
        return isRewardVideoDownload;
    }

    public void setRewardVideoDownload(boolean rewardVideoDownload) {
        isRewardVideoDownload = rewardVideoDownload;
    }
}
