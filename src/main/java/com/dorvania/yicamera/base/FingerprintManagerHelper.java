/*
 * Wraps the compat fingerprint manager. startAuthentication begins a scan on API 23 or later, and
 * the inner callback relays each result to the FingerprintCallback given to setCallback, if there
 * is one. Start and cancelAuthentication share one CancellationSignal; cancelling drops it, so the
 * next start creates a new one.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintManagerHelper {
    private CancellationSignal cancelSignal;
    /**
     * Read when each result arrives, so it can be set or replaced after a scan starts; while it is
     * null, results are dropped.
     */
    private FingerprintCallback callback;
    private FingerprintManagerCompat fingerprintManager;

    public interface FingerprintCallback {
        void onError(int i, CharSequence charSequence);

        void onFailed();

        void onHelp(int i, CharSequence charSequence);

        void onSucceeded(FingerprintManagerCompat.AuthenticationResult authenticationResult);
    }

    public FingerprintManagerHelper(Context context) {
        this.fingerprintManager = FingerprintManagerCompat.from(context);
    }

    /**
     * Does nothing below API 23. A second call without cancelling reuses the same signal. If
     * authenticate throws, the exception is only printed and no callback fires.
     */
    public void startAuthentication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerAuthCallback fingerprintCallback = new FingerprintManagerAuthCallback();
            if (this.cancelSignal == null) {
                this.cancelSignal = new CancellationSignal();
            }
            try {
                this.fingerprintManager.authenticate(new AdCallbackHolder().getCryptoObject(), 0, this.cancelSignal, fingerprintCallback, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when no signal exists. The signal is cleared after cancelling so that the next
     * startAuthentication gets a new one.
     */
    public void cancelAuthentication() {
        if (this.cancelSignal != null) {
            this.cancelSignal.cancel();
            this.cancelSignal = null;
        }
    }

    public boolean hasEnrolledFingerprints() {
        return this.fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isHardwareDetected() {
        return this.fingerprintManager.isHardwareDetected();
    }

    /**
     * True only on API 23 or later, with hardware present and at least one fingerprint enrolled.
     */
    public boolean isFingerprintAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.fingerprintManager.isHardwareDetected() && this.fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Each override runs the base behaviour first, then forwards to the outer callback when one is
     * set.
     */
    public class FingerprintManagerAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            if (FingerprintManagerHelper.this.callback != null) {
                FingerprintManagerHelper.this.callback.onError(errMsgId, errString);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            if (FingerprintManagerHelper.this.callback != null) {
                FingerprintManagerHelper.this.callback.onFailed();
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            if (FingerprintManagerHelper.this.callback != null) {
                FingerprintManagerHelper.this.callback.onHelp(helpMsgId, helpString);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            if (FingerprintManagerHelper.this.callback != null) {
                FingerprintManagerHelper.this.callback.onSucceeded(result);
            }
        }
    }
}
