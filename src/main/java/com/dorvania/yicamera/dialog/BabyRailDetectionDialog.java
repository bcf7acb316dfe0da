package com.dorvania.yicamera.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;
import com.syvolin.base.util.PreferenceHelper;

/**
 * The hint shown over the virtual-rail area screen: how the rail detection works. Confirming it
 * sets "APP_BABY_RAIL_HINT", so the screen stops showing it.
 */
public class BabyRailDetectionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.baby_rail_detection_title)
                .setMessage(R.string.baby_rail_detection_hint)
                .setPositiveButton(R.string.know, (dialog, which) ->
                        PreferenceHelper.getInstance().putBoolean("APP_BABY_RAIL_HINT", true))
                .create();
    }
}
