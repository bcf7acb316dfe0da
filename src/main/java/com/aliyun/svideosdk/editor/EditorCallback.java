package com.aliyun.svideosdk.editor;

/**
 * Editor lifecycle notifications: readiness, state changes and progress.
 */
public interface EditorCallback {
    /**
     * 编辑器已就绪
     */
    void onReady();

    /**
     * 状态变化通知。
     *
     * @param state 状态
     */
    void onStateChanged(int state);


    /**
     * 处理进度通知 。
     *
     * @param progress 当前处理进度
     */
    void onProgress(int progress);
}
