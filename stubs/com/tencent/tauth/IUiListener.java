/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth). No QQ app is had here: sharing reports
 * an error to the listener.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
