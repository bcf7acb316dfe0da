package com.aliyun.svideosdk.editor;

import android.graphics.Bitmap;

import com.aliyun.nativerender.BitmapGenerator;
import com.aliyun.svideosdk.common.AliyunCaption;

import java.util.List;

/**
 * Draws captions from text, bitmaps or generators. The int results are status codes.
 */
public interface CaptionRenderer {
    /**
     * 添加文本字幕
     */
    int renderText(String content, float x, float y, float width, float height, float rotation, long startTime, long duration, boolean loop, long interval, int flags);

    /**
     * 添加来自AliyunCaption对象的字幕
     *
     * @param caption 字幕对象，包含文本内容及显示属性
     * @return 操作结果码
     */
    int renderCaption(AliyunCaption caption);

    /**
     * 在时间轴上插入文本
     *
     * @param trackId 目标轨道ID
     * @param position 插入位置
     * @param duration 持续时间
     * @param text 文本内容
     * @return 操作结果码
     */
    int addText(int trackId, long position, long duration, String text);

    /**
     * This overload identifies the target by path instead of by track id.
     */
    int addText(String path, long position, long duration, String text);

    /**
     * 渲染Bitmap
     */
    int renderBitmap(Bitmap bitmap, float x, float y, float width, float height, float rotation,
                     long startTime, long duration, boolean loop, long interval, int flags);

    /**
     * 通过BitmapGenerator渲染字幕
     */
    int renderGenerator(BitmapGenerator generator, float x, float y, float width, float height, float rotation,
                        int bitmapWidth, int bitmapHeight, long startTime, long duration, boolean loop, long interval);

    /**
     * 同时渲染文本与BitmapGenerator
     */
    int renderTextWithGenerator(String content, float x, float y, float width, float height, float rotation,
                                boolean fixed, long startTime, long duration, boolean loop,
                                BitmapGenerator generator, float generatorX, float generatorY,
                                float generatorWidth, float generatorHeight, float generatorRotation,
                                int bitmapWidth, int bitmapHeight, long generatorStartTime,
                                long generatorDuration, boolean generatorLoop, long interval);

    /**
     * 设置渲染参数
     *
     * @param key 参数键
     * @param value 参数值
     * @return 操作结果码
     */
    int setProperty(int key, Object value);

    /**
     * Replaces the text of the caption with this id.
     */
    int setText(int id, String text);

    /**
     * 更新已存在的字幕内容
     *
     * @param caption 字幕对象，包含更新后的文本内容和显示属性
     * @return 操作结果码
     */
    int updateCaption(AliyunCaption caption);

    /**
     * 从渲染器中移除指定字幕
     *
     * @param caption 要移除的字幕对象
     * @return 操作结果码
     */
    int removeCaption(AliyunCaption caption);

    /**
     * 获取指定时间的所有字幕
     *
     * @param timestamp 查询的时间戳
     * @return 字幕列表
     */
    List<AliyunCaption> getCaptions(long timestamp);

    /**
     * 设置渲染画布大小
     *
     * @param width 画布宽度
     * @param height 画布高度
     * @return 操作结果码
     */
    int setSize(int width, int height);

    /**
     * 添加文本字幕
     */
    int renderText(String content, float x, float y, float width, float height, float rotation, boolean fixed, long startTime, long duration, boolean loop);
}
