package com.dorvania.yicamera.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;

/**
 * Tells the user that the suggestion was sent (OptimizOrSuggestActivity shows it once the server
 * took it).
 */
public class OptimizCommitSucDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.profile_optimization_suggestion_sent)
                .setPositiveButton(R.string.ok, (dialog, which) -> dismiss())
                .create();
    }
}
