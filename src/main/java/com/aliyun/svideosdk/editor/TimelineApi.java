package com.aliyun.svideosdk.editor;

import android.graphics.PointF;

import com.aliyun.svideosdk.editor.impl.TextItem;

import java.util.List;

/**
 * Adds, lists, reorders and removes timed items and effects on the timeline.
 */
public interface TimelineApi {


    /**
     * @param path
     * @param label
     * @param start
     * @param duration
     * @return
     * @deprecated
     */
    @Deprecated
    TimedEffect addEffect(String path, String label, long start, long duration);

    /**
     * Places a new item at a point, starting at the given time.
     */
    TimedItem addItem(PointF position, long start);

    /**
     * Returns only the items whose getType matches.
     */
    List<TimedItem> getItems(int type);

    /**
     * 添加特效轨道
     *
     * @param path Folder path
     * @return
     */
    TimedEffect addEffect(String path);

    /**
     * Adds a text item with a style and path over the range from start to start plus duration.
     */
    TextItem addTextItem(String word, String style, String path, long start, long duration);

    /**
     * 添加特效轨道
     *
     * @param path Folder path
     * @return
     */
    TimedEffect addEffect(String path, long start, long duration);

    /**
     * 添加特效轨道
     *
     * @param path Folder path
     * @return
     * @deprecated
     */
    @Deprecated
    TimedEffect addEffect(String path, String name);

    /**
     * 移除轨道项
     *
     * @param item
     */
    void removeItem(TimedItem item);

    /**
     * 设置监听者
     *
     * @param listener
     */
    void setListener(TimedItemListener listener);

    /**
     * 交换特效轨道
     *
     * @param fromIndex
     * @param toIndex
     */
    void moveItem(int fromIndex, int toIndex);
}
