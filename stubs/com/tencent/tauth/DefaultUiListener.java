/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth). No QQ app is had here: sharing reports
 * an error to the listener.
 */
package com.tencent.tauth;

/** An IUiListener that does nothing unless its methods are overridden. */
public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}
