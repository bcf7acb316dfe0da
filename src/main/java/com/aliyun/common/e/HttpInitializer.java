/*
 * Declares one argument-free init method in which implementations set up an HTTP client library.
 */
package com.aliyun.common.e;

/**
 *Http库初始化接口
 */
public interface HttpInitializer {
    void init();
}
