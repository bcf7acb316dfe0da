package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.fragment.SimpleDialogFragment;

public interface SimpleDialogClickListener {

    void onDialogLeftBtnClick(SimpleDialogFragment dialog);

    void onDialogRightBtnClick(SimpleDialogFragment dialog);

    /**
     * Supplies an empty left-button handler, so subclasses need only handle the right button.
     */
    abstract class SimpleListener implements SimpleDialogClickListener {
        @Override
        public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {

        }
    }
}
