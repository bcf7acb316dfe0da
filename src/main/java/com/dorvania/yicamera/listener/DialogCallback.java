package com.dorvania.yicamera.listener;

import com.syvolin.base.ui.DialogButtonListener;

/**
 * DialogButtonListener under the name that the list and web screens use.
 */
public interface DialogCallback extends DialogButtonListener {
}
