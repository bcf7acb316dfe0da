/*
 * Shows the shared account confirmation layout with the bind-phone message. The owner has to call
 * setConfirmListener before the user can tap OK. The listener lives only in a field and is not
 * saved, so a fragment recreated by the system has none.
 */
package com.dorvania.yicamera.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;

/**
 * Asks a WeChat-signed-in user without a phone number to bind one first. OK tells the listener and closes; Cancel only closes.
 */
public class BingPhoneConfirmDialog extends DialogFragment implements View.OnClickListener {
    private OnConfirmListener confirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and the app's dialog theme; this is set in onCreate so it is in place
        // before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_account_confirm, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvMsg)).setText(R.string.account_layout_bind_phone_first);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        view.findViewById(R.id.tvOK).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, OK acts the same as Cancel.
        if (v.getId() == R.id.tvOK && confirmListener != null) {
            confirmListener.confirm();
        }
        // dismissAllowingStateLoss lets a tap close the dialog even after the host has saved its
        // state, where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        void confirm();
    }
}
