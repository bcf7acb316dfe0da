/*
 * Callback for a verification-code dialog fragment: submit carries the entered code, while
 * dismiss, cancel and resend only pass back the fragment.
 */
package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.fragment.VerificationDialogFragment;

public interface VerificationDialogListener {
    void onCodeSubmit(VerificationDialogFragment fragment,String code);
    void onVerifyDismiss(VerificationDialogFragment fragment);
    void onVerifyCancel(VerificationDialogFragment fragment);
    void onResendCode(VerificationDialogFragment fragment);
}
