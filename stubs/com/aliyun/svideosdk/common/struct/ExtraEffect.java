/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.struct;

import com.aliyun.svideosdk.common.struct.effect.EffectItem;

import java.util.ArrayList;
import java.util.List;

/** The effects over the whole project, known by an id. */
public class ExtraEffect {
    private final int id;
    public final List<EffectItem> effects = new ArrayList<>();

    public ExtraEffect(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
