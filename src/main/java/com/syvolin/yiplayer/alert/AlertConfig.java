/*
 * Declares an empty class; it has no fields or methods.
 */
package com.syvolin.yiplayer.alert;

public class AlertConfig {
}
