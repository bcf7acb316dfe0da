package com.aliyun.svideosdk.editor;

import java.util.List;

/**
 * 滤镜链接口。
 */
public interface EffectChainApi {

    /**
     * 获取全局滤镜链接口。
     *
     * @return 一个滤镜链 {@link FilterChain}
     */
    FilterChain getFilterChain();

    /**
     * 根据索引获取特定的滤镜链接口。
     *
     * @param index 特定滤镜链的索引。
     * @return 一个滤镜链 {@link FilterChain}
     */
    FilterChain getFilterChain(int index);

    /**
     * 应用一系列滤镜到媒体文件上
     *
     * @param paths 路径 {@link List<String>}
     */
    void setFilterPaths(List<String> paths);


    /**
     * Reports whether the filter chain is active.
     */
    boolean isEnabled();

    /**
     * Returns the chain to its initial state. release frees resources instead.
     */
    void reset();

    /**
     * 释放滤镜链资源。
     */
    void release();

    /**
     * 滤镜链接口。
     */
    interface FilterChain {
        /**
         * 移除滤镜链中的特定滤镜。
         *
         * @param index 要移除的滤镜的索引。
         * @return 当前滤镜链实例，允许进一步调用方法。
         */
        FilterChain removeFilter(int index);

        /**
         * 向滤镜链中添加一个滤镜，并指定位置。
         *
         * @param type  滤镜的类型。
         * @param index 在列表中的插入位置。
         * @return 当前滤镜链实例，允许进一步调用方法。
         */
        FilterChain addFilter(int type, int index);

        /**
         * 向滤镜链中添加一个滤镜。
         *
         * @param type 滤镜的类型。
         * @return 当前滤镜链实例，允许进一步调用方法。
         */
        FilterChain addFilter(int type);
        /**
         * 向滤镜链中添加一个滤镜。
         */
        FilterChain addFilter(String path);

        /**
         * 应用滤镜链中的所有滤镜。
         */
        void apply();
    }
}
