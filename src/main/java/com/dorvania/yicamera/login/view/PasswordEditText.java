/*
 * Password field made of one inflated layout: an EditText plus a clear icon and an eye icon, with
 * taps on both icons sent to one click handler. The eye icon switches between masked and visible
 * password input, and the clear icon empties the field. Icon visibility is set from outside
 * through updateIconVisibility, because nothing here watches the text.
 */
package com.dorvania.yicamera.login.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class PasswordEditText extends LinearLayout implements View.OnClickListener{
    private EditText editText;
    private ImageView eyeIcon;
    /**
     * Starts true to match the masked input type that initViews sets.
     */
    private boolean passwordHidden = true;
    private TextView clearIcon;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.password_edittext, this, true);
        editText = view.findViewById(R.id.et_password);
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置输入类型为密码

        clearIcon = view.findViewById(R.id.iv_delete);
        clearIcon.setOnClickListener(this::onClick);
        eyeIcon = view.findViewById(R.id.iv_eye);
        eyeIcon.setOnClickListener(this::onClick);
    }

    public void updateIconVisibility(String text){
        // TextUtils.isEmpty treats null as empty, so null or "" hides both icons and any other
        // text shows them.
        int visibility = TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE;
        clearIcon.setVisibility(visibility);
        eyeIcon.setVisibility(visibility);
    }

    public EditText getEditText(){
        return editText;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                editText.setText("");
                break;
            case R.id.iv_eye:
                // Each tap flips the state, and the icon and input type are then both derived from
                // the new value so they stay in step.
                passwordHidden = !passwordHidden;
                eyeIcon.setImageResource(passwordHidden ? R.drawable.icon_eye_close : R.drawable.icon_eye_open);
                // Keeps TYPE_CLASS_TEXT and swaps only the variation, so the same text is either
                // masked or shown.
                editText.setInputType(passwordHidden? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
        }
    }
}
