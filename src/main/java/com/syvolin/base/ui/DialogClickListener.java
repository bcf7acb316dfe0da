package com.syvolin.base.ui;

/**
 * The two buttons of a DialogView.
 */
public interface DialogClickListener {
    void onDialogLeftBtnClick(DialogView dialogView);

    void onDialogRightBtnClick(DialogView dialogView);
}
