/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.internal.project;

import com.aliyun.svideosdk.common.struct.effect.EffectParams;

import java.util.ArrayList;
import java.util.List;

/** A clip of the project: its length (ns), its effect parameters, keys and placed effects. */
public class Clip {
    private final int id;
    private final long durationNanos;
    private final EffectParams effectParams = new EffectParams();
    private final List<EffectKey> keys = new ArrayList<>();
    public final List<EffectRef> effects = new ArrayList<>();
    private int index;
    private float value;

    public Clip(int id, long durationNanos) {
        this.id = id;
        this.durationNanos = durationNanos;
    }

    public int getId() {
        return id;
    }

    public long getDuration() {
        return durationNanos;
    }

    /** A clip is ready once its length is known. */
    public boolean isReady() {
        return durationNanos > 0;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public EffectParams getEffectParams() {
        return effectParams;
    }

    public void updateEffect(EffectKey key) {
        keys.add(key);
    }

    public boolean updateEffectKeyRemoved(EffectKey key) {
        return keys.remove(key);
    }
}
