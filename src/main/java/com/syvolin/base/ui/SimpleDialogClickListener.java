package com.syvolin.base.ui;

/**
 * DialogButtonListener under the name that the cloud screens use.
 */
public interface SimpleDialogClickListener extends DialogButtonListener {
}
