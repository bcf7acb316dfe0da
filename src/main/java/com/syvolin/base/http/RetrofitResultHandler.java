/*
 * Declares one check that decides whether a string result code counts as success.
 */
package com.syvolin.base.http;

/**
 * 处理HTTP请求结果
 */
public interface RetrofitResultHandler {
  boolean isSuccess(String code);
}
