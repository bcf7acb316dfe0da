package com.dorvania.yicamera.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;

/** How the alarm settings work ("learn more" of the alarm guide and modify screens). */
public class AlarmHelpDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.camera_setting_alarm_setting)
                .setMessage(R.string.alarm_help_content)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
