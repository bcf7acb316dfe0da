/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.struct;

import com.aliyun.svideosdk.common.struct.effect.EffectItem;

import java.util.ArrayList;
import java.util.List;

/** The effects of one clip's video and audio. */
public class ClipEffects {
    public int videoId;
    public int audioId;
    public final List<EffectItem> videoEffects = new ArrayList<>();
    public final List<EffectItem> audioEffects = new ArrayList<>();
}
