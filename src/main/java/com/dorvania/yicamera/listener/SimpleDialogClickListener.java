/*
 * Listener for a dialog's left and right buttons, each receiving the dialog; SimpleListener gives
 * an empty left-button handler, so subclasses supply the right-button one.
 */
package com.dorvania.yicamera.listener;

import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

public interface SimpleDialogClickListener extends DialogButtonListener {

    void onDialogLeftBtnClick(SimpleDialogFragment dialog);

    void onDialogRightBtnClick(SimpleDialogFragment dialog);

    abstract class SimpleListener implements SimpleDialogClickListener {
        @Override
        public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {

        }
    }
}
