package com.aliyun.svideosdk.editor;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;

/**
 *  视频合成
 */
@Deprecated
public interface ComposeEditor extends VideoEditorApi {

    /**
     * 开始合成
     *
     * @param inputPath  视频路径 (必填)
     * @param outputPath 视频合成/播放路径 (必填)
     * @param bgmPath    背景音乐路径 (可选）若未设置为 null
     * @param fontPath   字体路径 (可选）若未设置为 null
     * @return 0:成功;非0:失败错误码
     */
    int startCompose(String inputPath, String outputPath ,String bgmPath, String fontPath);
    /**
     * @param inputPath    输入的视频文件路径
     * @param outputPath   设置合成的输出路径
     * @param bgmPath      音乐文件路径
     * @param fontPath     字体路径
     * @param title        视频标题
     * @param svideoInfo   自定义的拓展信息
     * @param fastSpeedMode 是否快速编码模式
     * @param coverPath    视频封面图片路径
     * @param description  视频描述
     * @param exportListener 合成导出监听
     * @return 结果码
     */
    int startExport(String inputPath, String outputPath, String bgmPath, String fontPath, String title, SvideoInfo svideoInfo, boolean fastSpeedMode, String coverPath, String description, ExportListener exportListener);


    /**
     * 视频任务编辑器初始化
     *
     * @param context 上下文
     * @return 0:成功；非0错误码
     */
    @Override
    int init(Context context);




    /**
     * 设置输出参数
     *
     * @param width 合成输出视频后的宽度
     * @param height 合成输出视频后的高度
     * @param frameRate 合成输出视频后的帧率
     */
    void setOutputParam(int width, int height, int frameRate);

    /**
     * 取消合成
     */
    void cancel();

    /**
     * 恢复编辑
     *
     */
    void resume();

    /**
     * 获取当前合成进度
     *
     * @return 进度值
     */
    int getProgress();

    /**
     * 销毁资源
     */
    @Override
    void release();

    /**
     * 导出渲染监听。
     * @see ComposeEditor#startExport(String, String, String, String, String, SvideoInfo, boolean, String, String, ExportListener)
     */
    @Deprecated
    interface ExportListener {

        /**
         * 开始渲染回调
         *
         */
        void onStart();


        /**
         * 渲染进度
         *
         * @param eventTime eventTime
         * @param totalTime totalTime
         */
        void onProgress(long eventTime, long totalTime);

        /**
         * 渲染完成回调
         *
         * @param outPath outPath
         * @param taskPath taskPath
         */
        void onSuccess(String outPath, String taskPath);

        /**
         * 渲染取消回调
         */
        void onCancel();

        /**
         * @param errorCode errorCode
         * @param errorMsg errorMsg
         */
        void onError(String errorCode, String errorMsg);

        /**
         * 渲染警告回调
         *
         * @param warningCode warningCode
         * @param warningMsg warningMsg
         */
        void onWarning(String warningCode, String warningMsg);
    }


}
