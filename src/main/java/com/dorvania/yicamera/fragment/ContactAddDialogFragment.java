/*
 * Dialog for adding a contact or editing an existing one, with name and phone fields and OK/Cancel
 * buttons. newInstance stores the title, an optional ContactInfo and a listener. onViewCreated
 * fills the fields from that ContactInfo when one is given. Two text watchers track a two-slot
 * flag array and, after each edit, enable OK only when both trimmed fields are non-empty. OK
 * writes the trimmed values into the given ContactInfo, or a new one, and passes it to the
 * listener; any handled click then dismisses.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.gson.ContactInfo;

public class ContactAddDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ContactAddDialogFragment.class.getSimpleName();
    private String dialogTitle;
    private ContactSubmitListener<ContactInfo> clickListener;
    private TextView tvDialogTitle;
    private EditText etName;
    private EditText etPhone;
    private ContactInfo contactInfo;
    private Button btnOk;
    /**
     * Slot 0 is the name, slot 1 the phone; 1 means non-empty after trimming. It starts as {0,0}
     * for a new contact and is set to {1,1} when editing.
     */
    private int[] enable = new int[]{0, 0};

    /**
     * These values are held in fields only, not arguments, so after recreation by the framework
     * the title, contact and listener are null.
     */
    public static ContactAddDialogFragment newInstance(String title, ContactInfo contactInfo, ContactSubmitListener<ContactInfo> clickListener) {
        ContactAddDialogFragment contactAddDialogFragment = new ContactAddDialogFragment();
        contactAddDialogFragment.clickListener = clickListener;
        contactAddDialogFragment.dialogTitle = title;
        contactAddDialogFragment.contactInfo = contactInfo;
        return contactAddDialogFragment;
    }

    @Override
    public void onClick(View v) {
        // Cancel skips this block and only dismisses, with no callback.
        if (v.getId() == R.id.btn_ok) {
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            // When editing, the caller's own object is changed in place; otherwise a fresh
            // ContactInfo is built.
            ContactInfo contactInfo = this.contactInfo;
            if (contactInfo == null) {
                contactInfo = new ContactInfo();
                contactInfo.name = name;
                contactInfo.information = phone;
            } else {
                contactInfo.name = name;
                contactInfo.information = phone;
            }
            if (clickListener != null) {
                clickListener.onSubmit(v, contactInfo);
            }
        }
        // Dismissing this way avoids an exception if the click arrives after the host's state was
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Back presses and outside taps close the dialog without calling the listener.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_solid_white);
        }
        return inflater.inflate(R.layout.dialog_fragment_contact_add, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        etName = (EditText) view.findViewById(R.id.et_name);
        etPhone = (EditText) view.findViewById(R.id.tv_phone_number);

        tvDialogTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(dialogTitle);

        btnOk = (Button) view.findViewById(R.id.btn_ok);
        // setText runs before the watchers are attached, so they do not fire here; that is why the
        // flags and the OK button are set by hand.
        if (contactInfo != null) {
            etName.setText(contactInfo.name);
            etPhone.setText(contactInfo.information);
            btnOk.setEnabled(true);
            enable = new int[]{1, 1};
        }

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Length is checked on the trimmed text, matching the value onClick submits.
                if (s.toString().trim().length() > 0) {
                    // E.g. typing only spaces gives trimmed length 0, so the slot becomes 0 and OK
                    // is disabled.
                    enable[0] = 1;
                } else {
                    enable[0] = 0;
                }
                if (enable[0] == 1 && enable[1] == 1) {
                    btnOk.setEnabled(true);
                } else {
                    btnOk.setEnabled(false);
                }
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the phone. With name "Ann" and phone "", the flags are {1,0} and
                // OK is off; typing "5" makes them {1,1} and OK turns on.
                if (s.toString().trim().length() > 0) {
                    enable[1] = 1;
                } else {
                    enable[1] = 0;
                }
                if (enable[0] == 1 && enable[1] == 1) {
                    btnOk.setEnabled(true);
                } else {
                    btnOk.setEnabled(false);
                }
            }
        });
    }

    public void show(FragmentManager manager)
    {
        // Always uses TAG.
        super.show(manager,TAG);
    }

    /**
     * Callback receiving the clicked OK view and the filled-in contact.
     */
    public interface ContactSubmitListener<T>{
        void onSubmit(View view,T data);
    }
}
