/*
 * Shows a failure message with a retry and a skip button, each forwarded to the RetryListener the
 * caller sets. The message is written to the saved state and read back on recreation. The listener
 * is not kept, so after recreation the buttons only close the dialog until setListener is called
 * again.
 */
package com.dorvania.yicamera.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;

/** Tells that something failed (the message given) and offers to retry it or to skip it. */
public class RetryDialogFragment extends DialogFragment {

    public interface RetryListener {
        void onRetry();

        void onSkip();
    }

    private String message;
    private RetryListener listener;

    public RetryDialogFragment() {
    }

    public RetryDialogFragment(String message) {
        this.message = message;
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message given to the constructor wins; after the system recreates the fragment
        // through the no-argument constructor, message is null and is read back from the "message"
        // key.
        if (savedInstanceState != null && message == null) {
            message = savedInstanceState.getString("message");
        }
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    // With no listener the click is ignored, and the dialog still closes as
                    // AlertDialog buttons do.
                    if (listener != null) listener.onRetry();
                })
                .setNegativeButton(R.string.skip, (dialog, which) -> {
                    if (listener != null) listener.onSkip();
                })
                .create();
    }
}
