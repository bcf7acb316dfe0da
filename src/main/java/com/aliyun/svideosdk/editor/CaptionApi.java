package com.aliyun.svideosdk.editor;

import android.graphics.Bitmap;

import com.aliyun.common.utils.TimeRange;
import com.aliyun.nativerender.BitmapGenerator;
import com.aliyun.svideosdk.common.AliyunCaption;
import com.aliyun.svideosdk.common.struct.effect.CaptionAnimationEffect;
import com.aliyun.svideosdk.common.struct.effect.CaptionEffect;
import com.aliyun.svideosdk.common.struct.effect.CaptionParam;
import com.aliyun.svideosdk.common.struct.effect.CaptionRect;
import com.aliyun.svideosdk.common.struct.effect.CaptionStyleEffect;

import java.util.List;

/**
 * Caption and watermark management. Overloads accept either CaptionParam or CaptionRect placement.
 */
public interface CaptionApi {


    /**
     * 获取指定时间的字幕列表
     *
     * @param startTime 时间
     * @return
     */
    List<AliyunCaption> getCaptions(long startTime);

    /**
     * 插入字幕或水印
     *
     * @param param 字幕或水印的显示参数
     */
            @Deprecated
            int addCaptionBitmap(Bitmap image,CaptionParam param);


    /**
     * 插入字幕或水印
     *
     * @param captionRect 字幕或水印的显示参数
     */
    @Deprecated
    int addCaptionBitmap(Bitmap image,CaptionRect  captionRect);

    /**
     * This mirrors the deprecated add call and replaces the bitmap or its placement.
     */
    int updateCaptionBitmap(Bitmap image,CaptionParam param);

    /**
     * 更新字幕或水印
     *
     * @param captionRect 字幕或水印的显示参数
     */
    int updateCaptionBitmap(Bitmap image,CaptionRect captionRect);

    /**
     * The removal pair is removeCaption.
     */
    int addCaption(AliyunCaption caption);
    /**
     *
     * @param caption
     * @return
     */
    int removeCaption(AliyunCaption caption);
    /**
     * @param generator
     * @param param
     * @return
     */
    @Deprecated
    int addCaptionGenerator(BitmapGenerator generator, CaptionParam param);
    /**
     * Generator-based captions produce their bitmap on demand. The CaptionRect form is the one not
     * deprecated.
     */
    int addCaptionGenerator(BitmapGenerator generator,CaptionRect param);

    /**
     * @param generator
     * @param param
     * @return
     */
    int updateCaptionGenerator(BitmapGenerator generator, CaptionParam param);

    /**
     * Updates an existing generator caption's placement.
     */
    int updateCaptionGenerator(BitmapGenerator generator,CaptionRect param);
    /**
     * @param caption
     * @return
     */
    int addCaptionEffect(CaptionStyleEffect caption);


    /**
     * @param caption
     * @return
     */
    int addCaptionEffect(CaptionAnimationEffect caption);

    /**
     * @param caption
     * @return
     */
    int addCaptionEffect(CaptionEffect caption);

    /**
     * 获取当前文本的区间
     *
     * @return
     */
    TimeRange getTimeRange();
    /**
     * @param caption
     * @return
     */
    int updateCaptionEffect(CaptionEffect caption);


    /**
     * @param caption
     * @return
     */
    int updateCaption(AliyunCaption caption);

    /**
     * 设置渲染输出尺寸
     *
     * @param width  渲染目标宽度
     * @param height 渲染目标高度
     */
    void setSize(int width,int height);

    /**
     * 清除所有字幕和特效
     */
    void clearCaptions();

    /**
     * The callback receives rendered captions whenever the set changes.
     */
    void setCallback(CaptionCallback callback);

    /**
     * 删除字幕效果
     */
    int removeCaptionEffect(CaptionEffect caption);

    /**
     * 应用字幕效果
     */
    int applyCaptionEffect(CaptionEffect captionEffect);
}
