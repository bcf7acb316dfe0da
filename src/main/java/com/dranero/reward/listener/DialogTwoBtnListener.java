/*
 * Pair of callbacks, left and right, each receiving the Dialog involved.
 */
package com.dranero.reward.listener;

import android.app.Dialog;

/**
 * 提示、点击监听
 *
 */
public interface DialogTwoBtnListener {
    void onLeft(Dialog dialog);

    void onRight(Dialog dialog);
}
