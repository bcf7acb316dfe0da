package com.syvolin.base.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import wendu.dsbridge.CompletionHandler;

/**
 * What a web page's screen does for the page: the calls of the page's script through JsBridgeApi,
 * and the page's loading events from YIWebView. A screen overrides the events it handles; the
 * others do nothing. The purchase dialog names the loading events onLoadingStart and onLoadingEnd.
 */
public interface IJavascriptListener {

    /** The page asks to close its screen. */
    default void onClose() {
    }

    /** The page's load progress; YIWebView reports only completion (100). */
    default void onProgressChanged(int progress) {
    }

    default void onReceivedTitle(String title) {
    }

    /** An address of the app's own scheme that the page navigates to. */
    default void onOverrideUrlLoading(WebView view, String url) {
    }

    /** The page asks for files; the callback must be invoked, with null to cancel. */
    default void onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
    }

    /** The loaded page finished; its address may have changed. */
    default void onUrlChanged() {
    }

    default void onError(String message) {
    }

    /** The page's camera as JSON (did, uid, nickname), "" when the screen has none. */
    default String getDeviceInfo(Object data) {
        return "";
    }

    /** Text the page keeps across its pages. */
    default String getParams(Object data) {
        return "";
    }

    default void setParams(String data) {
    }

    default void bindWechat(Object data, CompletionHandler<String> callback) {
    }

    default void scanCode(Object data, CompletionHandler<String> callback) {
    }

    default void showLoading(Object data) {
        onLoadingStart(data);
    }

    default void dismissLoading(Object data) {
        onLoadingEnd(data);
    }

    default void onLoadingStart(Object data) {
    }

    default void onLoadingEnd(Object data) {
    }

    /** "1" when the app implements the named method, else "0". */
    default String isSupport(String method) {
        return "0";
    }

    /** The page asks to open another page in a new screen. */
    default void openPage(Object url) {
    }

    default void onAsyncCall(Object data, CompletionHandler<String> handler) {
    }

    default void onAsyncRequest(Object data, CompletionHandler<String> handler) {
    }

    default String onSyncCall(Object data) {
        return "";
    }

    default String onSyncRequest(Object data) {
        return "";
    }

    default void onText(String data) {
    }

    default void onBack() {
    }

    default void onOpenApp(WebView webView, String packageName) {
    }

    default String onQueryPackage(String packageName) {
        return "";
    }

    default void onEvent(Object data) {
    }

    default void onMessage(String data) {
    }
}
