package com.aliyun.svideosdk.editor;

import android.view.TextureView;

import com.aliyun.svideosdk.common.struct.effect.EffectAttributes;
import com.aliyun.svideosdk.editor.view.EffectView;

/**
 * 轨道特效
 */
public interface TimedEffect extends TimedItem {
    /**
     * 获取特效ID
     *
     * @return
     */
    int getIndex();

    /**
     * 获取特效速度
     *
     * @return
     */
    int getSpeed();

    /**
     * 设置特效参数
     *
     * @param params
     */
    void setParams(EffectAttributes params);

    /**
     * 获取特效参数
     *
     * @return
     */
    EffectAttributes getParams();

    /**
     * Compare getLabel, which returns a separate filter tag.
     */
    String getName();

    /**
     * 分配一个View
     *
     * @param textureView
     * @return
     */
    EffectView attachView(TextureView textureView);

    /**
     * 设置开启状态
     *
     * @param enable
     */
    void setEnabled(boolean enable);

    /**
     * 是否开启
     *
     * @return
     */
    boolean isEnabled();

    /**
     * 设置可见状态
     *
     * @param visible
     */
    void setVisible(boolean visible);

    /**
     * 是否可见
     *
     * @return
     */
    boolean isVisible();

    /**
     * 是否锁定
     *
     * @return
     */
    boolean isLocked();

    /**
     * 是否反转
     *
     * @return true 反转
     */
    boolean isReversed();

    /**
     * 设置特效裁切起点
     *
     * @param startTime
     */
    void setTrimStart(long startTime);

    /**
     * 设置特效裁切终点
     *
     * @param endTime
     */
    void setTrimEnd(long endTime);

    /**
     * 特效裁切起点
     *
     * @return
     */
    long getTrimStart();

    /**
     * 特效裁切终点
     *
     * @return
     */
    long getTrimEnd();

    /**
     * 设置文字覆盖
     *
     * @param overlay
     */
    void setOverlay(TextOverlay overlay);

    /**
     * getState is the non-deprecated replacement for state queries.
     */
    @Deprecated
    int getLegacyState();

    int getState();

    /**
     * Clears the effect's state.
     */
    void clear();

    boolean isSelected();

    String getFilePath();


    int getColor();

    int getBlendMode();

    int getX();

    int getY();

    /**
     * 获取高度
     */
    int getHeight();

    /**
     * 获取宽度
     */
    int getWidth();

    /**
     * 获取透明度
     */
    float getAlpha();

    /**
     * Returned alongside getAlpha, which is also a float.
     */
    float getScale();

    /**
     * 特效的优先级
     */
    int getPriority();


    int getRepeatCount();

    int getFrameCount();

    int getFadeIn();

    int getFadeOut();

    /**
     * Compare getPriority, which is a separate ordering value.
     */
    int getLayer();

    /**
     * 滤镜标签
     */
    String getLabel();
}
