package com.aliyun.svideosdk.editor;

import android.content.Context;

/**
 * 播放接口
 */
public interface PlayerApi {


    /**
     * 设置播放源
     *
     * @return 0;非0:失败错误码
     */
    int setDataSource(String mediaPath);

    /**
     * 准备
     */
    int prepareAsync(String url, String savePath, String cacheConfigJson);

    /**
     * 准备
     */
    int prepare(String url, String savePath, String cacheConfigJson);

    /**
     * 初始化音视频播放器
     *
     * @return 0:成功;非0:失败错误码
     */
    int init(Context context, PlayerListener listener);

    /**
     * This overload adds a flag that turns automatic resume on or off.
     */
    int init(Context context, PlayerListener listener, boolean enableAutoResume);

    /**
     * 获取时长
     *
     * @return 时长
     */
    int getDuration();

    /**
     * 获取当前位置
     *
     * @return 当前时间
     */
    int getPosition();

    /**
     * 获取播放状态
     */
    int getState();

    /**
     * 销毁资源
     */
    void release();


    /**
     * 视频处理进度状态监听
     */
    interface PlayerListener {
        /**
         * 视频任务准备好
         */
        void onPrepared();

        /**
         * 进度变化
         *
         * @param curTime 当前处理时间
         * @param total   任务总时长
         */
        void onProgress(long curTime, long total);

        /**
         * 视频任务处理出错
         *
         * @param code error id
         * @param msg  msg log
         */
        void onError(String code, String msg);

        /**
         * 视频任务处理完成
         */
        void onCompletion();

        /**
         * @param event 事件ID
         * @param extra 携带数据
         */
        void onInfo(String event, String extra);


        /**
         * 播放停止
         */
        void onStop();

    }
}
