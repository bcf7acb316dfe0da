/*
 * Single callback that receives the current list of filter effects.
 */
package com.aliyun.svideosdk.editor;

import com.aliyun.svideosdk.common.struct.effect.FilterEffect;

import java.util.List;

public interface EffectListListener {
    void onEffectsChanged(List<FilterEffect> list);
}
