package com.aliyun.svideosdk.common;

import com.aliyun.svideosdk.common.struct.common.AliyunDisplayMode;
import com.aliyun.svideosdk.common.struct.common.ClipInfo;
import com.aliyun.svideosdk.common.struct.effect.EffectParams;

import java.util.List;

/**
 * Interface for controlling clips.<br/>
 * 控制剪辑片段的接口
 */
public interface ClipEditor {

    /**
     * Get size.<br/>
     * 获取片段个数
     *
     * @return clip count
     */
    int getSize();

    /**
     * Get clip index.<br/>
     * 获取片段索引，给定index
     *
     * @param index index
     * @return clip index
     */
    int getClipIndex(int index);

    /**
     * Insert the clip.<br/>
     * 插入一个片段
     *
     * @param index    index
     * @param clipInfo clip
     * @return index
     */
    int insertClip(int index, ClipInfo clipInfo);

    /**
     * Append a clip.<br/>
     * 添加一个片段
     *
     * @param clipInfo clip
     * @return index
     */
    int addClip(ClipInfo clipInfo);

    /**
     * Add a video clip.<br/>
     * 添加一个视频片段
     *
     * @param path       video clip source.
     *                   视频片段源文件路径
     * @param inPoint    start time.
     *                   开始时间
     * @param outPoint   end time.
     *                   结束时间
     * @param effectInfo clip effect.
     *                   片段效果
     * @param mode       display mode.
     *                   显示方式
     * @return index
     */
    int addMediaClip(String path, long inPoint, long outPoint, EffectParams effectInfo, AliyunDisplayMode mode);

    /**
     * Insert a video clip.<br/>
     * 插入一个视频片段
     *
     * @param path       video clip source.
     *                   视频片段源文件路径
     * @param index      insert index.
     *                   插入位置
     * @param effectInfo clip effect.
     *                   片段效果
     * @param mode       display mode.
     *                   显示方式
     * @return index
     */
    int addMediaClipAt(String path, long index, EffectParams effectInfo, AliyunDisplayMode mode);

    /**
     * Add a image clip.<br/>
     * 添加一个图片片段
     *
     * @param path       image file path
     *                   图片文件路径
     * @param effectInfo clip effect.
     *                   片段效果
     * @param mode       display mode.
     *                   显示方式
     * @return index
     */
    int addImageClip(String path, EffectParams effectInfo, AliyunDisplayMode mode);

    /**
     * Swap two clips.<br/>
     * 交换两个片段
     *
     * @param i index
     * @param j index
     */
    void swapClips(int i, int j);

    /**
     * Load clips.<br/>
     * 加载剪辑
     *
     * @param jsonPath import clips json string.
     *                 剪辑json字符串
     */
    void loadClips(String jsonPath) throws IllegalAccessException;

    /**
     * Import and clear all previous clips
     * 导入并清空所有之前的片段
     *
     * @param clips import clips
     *              导入片段
     */
    void setClips(List<ClipInfo> clips);

    /**
     * Get video track counts.<br/>
     * 获取视频轨道数
     *
     * @return track count
     */
    int getTrackCount();

    /**
     * Replace clip.<br/>
     * 替换一个剪辑
     *
     * @param index    index
     * @param clipInfo clip
     * @return the replace result.
     * 替换结果。
     */
    int replaceClip(int index, ClipInfo clipInfo);

    /**
     * Get clip.<br/>
     * 获取一个指定片段
     *
     * @param index clip index.
     *              片段索引
     * @return the clip.
     * 片段
     */
    ClipInfo getClip(int index);

    /**
     * Get clips.<br/>
     * 获取全部短视频剪辑
     *
     * @return the clips.
     * 全部片段
     */
    List<ClipInfo> getClips();

    /**
     * Remove clip.<br/>
     * 删除指定index的片段
     *
     * @param index index.
     *              索引
     */
    void removeClip(int index);

}
