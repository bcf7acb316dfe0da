/*
 * Two caption hooks: one receives the rendered caption list after a change, and the other converts
 * caption effects into rendered captions and returns them.
 */
package com.aliyun.svideosdk.editor;

import com.aliyun.svideosdk.common.struct.RenderedCaption;
import com.aliyun.svideosdk.common.struct.effect.CaptionEffect;

import java.util.List;

public interface CaptionCallback {
    void onCaptionsChanged(List<RenderedCaption> captions);

    /**
     * 将字幕效果列表转换为字幕列表。
     *
     * @param effects 字幕效果列表。
     * @return 字幕列表。
     */
    List<RenderedCaption> convertCaptions(List<CaptionEffect> effects);
}
