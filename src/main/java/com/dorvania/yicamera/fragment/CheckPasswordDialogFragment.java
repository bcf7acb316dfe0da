/*
 * Password-entry dialog with a cancel button and a submit button, both reporting to a
 * CheckPasswordListener. Each button dismisses the dialog first, then calls the listener; submit
 * passes the trimmed input. newInstance makes it non-cancelable, so back presses and outside taps
 * do not close it. The FragmentManager overloads all show it under the fixed TAG. The transaction
 * overload runs pending transactions so the dialog is added before show returns.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.listener.CheckPasswordListener;

public class CheckPasswordDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "VerificationDialogFragment";

    private Button btnAntsDialogLeft;
    private Button btnAntsDialogRight;
    private EditText tvPasswordInput;
    /**
     * May be null. It is set through newInstance, setDialogClickListener or show(manager,
     * listener) and lives only in this field, so a recreated fragment has none and its buttons
     * just dismiss.
     */
    private CheckPasswordListener mListener;

    public static CheckPasswordDialogFragment newInstance() {
        return newInstance(null);
    }

    public static CheckPasswordDialogFragment newInstance(CheckPasswordListener listener) {
        CheckPasswordDialogFragment fragment = new CheckPasswordDialogFragment();
        fragment.setDialogClickListener(listener);
        // With cancelation off, only the two buttons can close the dialog.
        fragment.cancelable(false);
        return fragment;
    }

    public CheckPasswordDialogFragment cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAntsDialogLeft:
                // Dismissal comes before the callback, so the listener runs while this dialog is
                // already closing.
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(this);
                }
                break;
            case R.id.btnAntsDialogRight:
                dismiss();
                if (mListener != null) {
                    // Surrounding spaces are dropped, e.g. "  1234 " is submitted as "1234". An
                    // empty or blank field yields "".
                    mListener.onPasswordSubmit(this, tvPasswordInput.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background so only the layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View rootView = inflater.inflate(R.layout.fragment_check_password_dialog, container);
        btnAntsDialogLeft = (Button) rootView.findViewById(R.id.btnAntsDialogLeft);
        btnAntsDialogLeft.setOnClickListener(this);
        btnAntsDialogRight = (Button) rootView.findViewById(R.id.btnAntsDialogRight);
        btnAntsDialogRight.setOnClickListener(this);
        tvPasswordInput = (EditText) rootView.findViewById(R.id.tvPasswordInput);
        // The input shares this listener, but its id falls to the default branch, so taps on it do
        // nothing extra.
        tvPasswordInput.setOnClickListener(this);
        return rootView;
    }

    public CheckPasswordDialogFragment setDialogClickListener(CheckPasswordListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The back-stack id from super is returned unchanged. Executing pending transactions adds
        // the fragment synchronously, so its dialog and views exist once show returns.
        int show = super.show(transaction, tag);
        getFragmentManager().executePendingTransactions();
        return show;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    public void show(FragmentManager manager, CheckPasswordListener listener) {
        setDialogClickListener(listener);
        show(manager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // The caller's tag is ignored; TAG is always used.
        show(ft, TAG);
    }
}
