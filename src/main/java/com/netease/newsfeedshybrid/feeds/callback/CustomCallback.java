/*
 * Defines the handle names a page can send to the host, and the one action method that receives
 * each call, writes any reply into the given JSON object and reports whether it handled the call.
 */
package com.netease.newsfeedshybrid.feeds.callback;

import com.netease.newsfeedshybrid.feeds.webview.HybridView;

import org.json.JSONObject;

/**
 * 自定义回调
 */

public interface CustomCallback {
    /**
     * 初始化token等参数
     */
    String INIT = "init";
    /**
     * 分享
     */
    String SHARE = "share";

    /**
     * 在webview中打开,处理参考我们的默认实现
     */
    String OPEN_LINK = "openLinkByParam";

    /**
     * Same string as OPEN_LINK, so both constants match the same handle.
     */
    String OPEN_LINK_BY_PARAM = "openLinkByParam";

    /**
     * 打开广告页
     */
    String OPEN_AD = "openAD";

    /**
     * openLinkByParam 方式中，需要使用原生回调的情况下触发
     */
    String NATIVE_CALLBACK = "nativeCallback";

    /**
     * newsfeed加载失败的回调,宿主可在此显示空白框，提示用户触发重新加载
     */
    String LOAD_ERROR = "load_error";

    /**
     * 执行自定义方法,返回处理状态,宿主可以处理handle里面的内容
     */
    boolean action(HybridView webview, String handle, String callvalue, JSONObject outresult);
}
