package com.aliyun.svideosdk.editor;

import android.content.Context;

/**
 * This is the base contract shared by editor variants. Int returns follow the 0 for success,
 * non-zero for error code rule used below.
 */
public interface VideoEditorApi {

    /**
     * 初始化编辑器
     *   @param context Application/Activity context
     * @return 0:成功;非0:失败错误码
     */
    int init(Context context);

    /**
     * 获取编辑器模式
     * @return 模式
     */
    int getMode();

    /**
     * @param inputPath  视频路径 (必填)
     * @param outputPath 视频合成/播放路径 (必填)
     * @param listener   回调
     * @return 0:成功;非0:失败错误码
     */
    int startCompose(String inputPath, String outputPath , EditorCallback listener);

    /**
     * 获取当前状态
     *
     * @return state
     */
    int getStatus();

    /**
     * 销毁资源
     */
    void release();


    /**
     * 获取时长
     * @return 时长
     */
    int getDuration();
}
