/*
 * Declares callbacks for an alert result code or error type, each carrying a message.
 */
package com.syvolin.yiplayer.alert;

public interface AlertResultListener {
    void onAlertResult(int code, String message);
    void onAlertError(int type, String message);
}
