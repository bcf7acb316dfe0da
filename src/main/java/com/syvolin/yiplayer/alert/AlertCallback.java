/*
 * Declares callbacks for choosing an alert event and changing its sensitivity.
 */
package com.syvolin.yiplayer.alert;

public interface AlertCallback {
    void onAlertSelected(String event);
    void onAlertChanged(String event,String sensitivity);
}
