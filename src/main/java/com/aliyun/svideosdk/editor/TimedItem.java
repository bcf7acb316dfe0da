/*
 * An element placed on a timeline, with settable start and end times, position point and rotation,
 * plus read-only bounds and an int type code.
 */
package com.aliyun.svideosdk.editor;

import android.graphics.PointF;
import android.graphics.RectF;

public interface TimedItem {
    long getStartTime();

    void setStartTime(long startTime);

    long getEndTime();

    void setEndTime(long endTime);

    void setPosition(PointF position);

    PointF getPosition();

    void setRotation(float rotation);

    float getRotation();

    /**
     * 获取 Size
     * @return
     */
    RectF getBounds();

    int getType();
}
