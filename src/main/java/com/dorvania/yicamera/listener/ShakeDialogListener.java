/*
 * Receives a shake dialog fragment's confirm, cancel and dismiss events, each passing the fragment
 * itself back.
 */
package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.fragment.ShakeDialogFragment;

public interface ShakeDialogListener {
    void onShakeConfirm(ShakeDialogFragment fragment);
    void onShakeCancel(ShakeDialogFragment fragment);
    void onShakeDismiss(ShakeDialogFragment fragment);
}
