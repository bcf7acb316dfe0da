/*
 * Builds an AlertDialog asking whether to unlink Alexa. Its negative button calls
 * confirmListener.cancel(), and the positive one calls confirm() with the button's own label.
 */
package com.dorvania.yicamera.activity.alexa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;

/** Asks before the account is unlinked from Alexa: cancel, or confirm (with the confirm button's text). */
public class DisConnectAlexaDialog extends DialogFragment {

    public interface ConfirmListener {
        void cancel();

        void confirm(String right);
    }

    /**
     * Kept only as a field of this instance, not in arguments or saved state, so it must be set on
     * each instance before a button is pressed.
     */
    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same string labels the button and is passed to confirm(), so the listener receives
        // exactly the text the user saw.
        final String right = getString(R.string.alexa_disconnect);
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.alexa_disconnect_ask)
                .setNegativeButton(R.string.cancel, (dialog, which) -> confirmListener.cancel())
                .setPositiveButton(right, (dialog, which) -> confirmListener.confirm(right))
                .create();
    }
}
