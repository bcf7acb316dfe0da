/*
 * Callback that receives the Dialog on which a click happened.
 */
package com.dranero.reward.listener;

import android.app.Dialog;

public interface DialogSingleListener {
    void onClick(Dialog dialog);
}
