package com.dorvania.util;

/**
 * The answer to a dialog of the older screens: sure is true for OK, false for Cancel.
 */
public interface ShowDialogCallback {
    void callback(boolean sure);
}
