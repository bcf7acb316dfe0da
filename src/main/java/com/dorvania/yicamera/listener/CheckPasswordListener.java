/*
 * Receives a password dialog's submitted text or its cancellation, each with the dialog fragment
 * itself.
 */
package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.fragment.CheckPasswordDialogFragment;

public interface CheckPasswordListener {
    void onPasswordSubmit(CheckPasswordDialogFragment fragment, String password);
    void onCancel(CheckPasswordDialogFragment fragment);
}
