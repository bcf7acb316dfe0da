package com.syvolin.base.http;

import kotlin.ab;

/**
 * 处理HTTP请求结果
 */
@ab(a = 1, b = { 1, 6, 0 }, d = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u000e\n\0\bf\u0018\u00002\u00020\u0001J\u0012\u0010\u0002\u001a\u00020\u00032\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005H&\u00a8\u0006\u0006", e = {"Lcom/syvolin/base/http/RetrofitResultHandler;", "", "isSuccess", "", "code", "", "core_release"}, h = 48)
public interface RetrofitResultHandler {
  boolean isSuccess(String code);
}
