package com.syvolin.base.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import wendu.dsbridge.CompletionHandler;

/**
 * What a web page's screen does for the page: the calls of the page's script through JsBridgeApi,
 * and the page's loading events from YIWebView.
 */
public interface IJavascriptListener {
    void setData(String data);

    String getData(Object data);

    void closeCurrentPage();

    void showLoading(Object data);

    void dismissLoading(Object data);

    String getDeviceInfo(Object data);

    void startNewPage(Object data);

    /** "1" when the app implements the named method, else "0". */
    String isAppImplementFunc(String method);

    void scanQRCode(Object data, CompletionHandler<String> callback);

    void wechatBind(Object data, CompletionHandler<String> callback);

    void onPageFinished();

    void onError(String message);

    /** An address of the app's own scheme that the page navigates to. */
    void onUrlOverride(WebView view, String url);

    void onProgress(int progress);

    void onTitle(String title);

    /** The page asks for files; the callback must be invoked, with null to cancel. */
    void onFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);
}
