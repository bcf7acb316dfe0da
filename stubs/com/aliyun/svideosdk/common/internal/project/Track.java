/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.internal.project;

import java.util.ArrayList;
import java.util.List;

/** A video or audio track beside the clips. */
public class Track {
    public int id;
    public int index;
    public float value;
    public final List<EffectKey> keys = new ArrayList<>();
    public final List<EffectRef> refs = new ArrayList<>();
}
