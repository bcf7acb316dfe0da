/*
 * Single callback that receives the current list of timed effects.
 */
package com.aliyun.svideosdk.editor;

import java.util.List;

public interface TimedItemListener {
    void onItemsChanged(List<TimedEffect> list);
}
