/*
 * Builds an input row entirely in code: a vertical layout holding a horizontal row and a one-pixel
 * underline, where the row holds an optional left icon, an EditText overlapping a hidden error
 * TextView, optional password-strength text and icon, and optional trailing and right icons.
 * Styled attributes decide which icons exist, the colors and an inputType mode. Mode 0 makes the
 * right icon clear the text. Mode 1 makes a password field whose right icon toggles visibility,
 * while TextWatchers drive the strength readout or a trailing clear icon. showError swaps the
 * EditText for the error text around a shake animation, timed by the shared handler.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.util.DensityUtil;

import java.lang.reflect.Field;

public class EdittextLayout extends LinearLayout {

    /**
     * Called by the password-mode right icon on each tap, before the visibility toggle runs; while
     * it is null, a tap only toggles.
     */
    private OnPasswordEyeClickListener passwordEyeListener;

    /**
     * The callback carries no state, and it runs before the toggle, so reading
     * getRightIcon().isSelected() inside it gives the state before the tap.
     */
    public interface OnPasswordEyeClickListener {
        void onPasswordEyeClicked();
    }

    /**
     * Bound to the looper of the thread that constructs the view. showError posts its delayed
     * reset here and clears every callback on it, so any other post made on this handler would be
     * cleared as well.
     */
    Handler handler = new Handler();

    private Context context;

    /**
     * Icons and strength views stay null unless their drawable attribute is set, and their getters
     * then return null.
     */
    private TextView passwordTypeText;
    private ImageView passwordTypeIcon;
    private TextView errorText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView trailingIcon;
    private EditText edittext;
    private View lineView;

    public EdittextLayout(Context context) {
        this(context, null, 0);
    }

    public EdittextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All attributes are read and the TypedArray is recycled before any child view is built.
     * Children are then added in left-to-right order, because LinearLayout places them in
     * insertion order.
     */
    public EdittextLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setOrientation(VERTICAL);
        // The layout is at least 50dp tall even when its icons and text are smaller.
        setMinimumHeight(DensityUtil.dp2px(50f));

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EdittextLayout);

        // Values are read by index into the EdittextLayout styleable array, so each index must
        // match the position of its attribute in that array.
        final String hintValue = a.getString(4);
        final String errorValue = a.getString(0);

        final Drawable leftIconDrawable = a.getDrawable(6);
        final Drawable rightIconDrawable = a.getDrawable(10);
        final Drawable trailingIconDrawable = a.getDrawable(11);
        Drawable errorDrawable = a.getDrawable(2);
        final Drawable passwordTypeDrawable = a.getDrawable(9);

        int hintColor = a.getColor(5, getResources().getColor(R.color.color_B0B0BD));
        int selectedColor = a.getColor(3, getResources().getColor(R.color.color_4286FE));
        int normalColor = a.getColor(8, getResources().getColor(R.color.color_D3D4D9));
        // The boolean at index 7, true by default, picks the normal color or transparent, so false
        // hides the underline but keeps its one-pixel slot.
        int underLineColor = a.getBoolean(7, true) ? normalColor : getResources().getColor(R.color.transparent);
        int textColor = a.getColor(12, getResources().getColor(R.color.color_323643));
        int errorTextColor = a.getColor(1, getResources().getColor(R.color.error_text));
        // Defaults to 0. Only 0 and 1 change behavior below; any other value leaves a single-line
        // field whose icons have no click handlers.
        int inputType = a.getInt(13, 0);
        a.recycle();

        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(HORIZONTAL);

        // 15dp is reused as the icon padding, the bottom margin under the text, and the gap beside
        // the error drawable.
        int padding = DensityUtil.dp2px(15f);
        if (leftIconDrawable != null) {
            leftIcon = new ImageView(context);
            leftIcon.setImageDrawable(leftIconDrawable);
            // With no left padding, the icon starts flush with the start of the underline.
            leftIcon.setPadding(0, padding, padding, padding);
            innerLayout.addView(leftIcon);
        }

        edittext = new EditText(context);
        edittext.setHintTextColor(hintColor);
        edittext.setHighlightColor(selectedColor);
        edittext.setSingleLine();
        if (!TextUtils.isEmpty(hintValue)) {
            edittext.setHint(hintValue);
        }
        edittext.setTextColor(textColor);
        edittext.setBackgroundColor(getResources().getColor(R.color.tip_red));
        // The default EditText padding is removed, so the vertical spacing comes from the 15dp
        // bottom margin in the container params instead.
        edittext.setPadding(0, 0, 0, 0);
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        edittext.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The cursor drawable is replaced through reflection; see setCursorDrawableRes.
        setCursorDrawableRes(edittext, R.drawable.edit_text_cursor);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // These params, with their 15dp bottom margin, are shared by the EditText and the error
        // text, so both sit at the top of the RelativeLayout and overlap. showError relies on this
        // to show one in place of the other.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(0, 0, 0, padding);
        relativeLayout.addView(edittext, relativeLayoutParams);

        errorText = new TextView(context);
        // Starts hidden; only showError's animation makes it visible, and its delayed reset hides
        // it again.
        errorText.setVisibility(GONE);
        errorText.setText(errorValue);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        errorText.setTextColor(errorTextColor);
        // Falls back to ic_error, so the error line always has a leading icon.
        if (errorDrawable == null) {
            errorDrawable = getResources().getDrawable(R.drawable.ic_error);
        }
        errorText.setCompoundDrawablePadding(padding);
        errorText.setCompoundDrawablesWithIntrinsicBounds(errorDrawable, null, null, null);
        relativeLayout.addView(errorText, relativeLayoutParams);
        // Zero width with weight 1 lets the text area take all the width the icons leave.
        innerLayout.addView(relativeLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The strength text and icon are created together and only when the strength drawable is
        // set, so the password watcher can use both once passwordTypeIcon is non-null.
        if (passwordTypeDrawable != null) {
            passwordTypeText = new TextView(context);
            passwordTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            passwordTypeText.setPadding(0, padding, 0, padding);
            passwordTypeIcon = new ImageView(context);
            passwordTypeIcon.setImageDrawable(passwordTypeDrawable);
            // The extra 6dp of bottom padding raises the image within the bottom-aligned row.
            passwordTypeIcon.setPadding(DensityUtil.dp2px(4f), padding, 0, padding + DensityUtil.dp2px(6f));
            innerLayout.addView(passwordTypeText);
            innerLayout.addView(passwordTypeIcon);
        }

        // 10dp on every side enlarges the tappable bounds of the trailing and right icons around
        // their images.
        int eye_pading = DensityUtil.dp2px(10f);
        if (trailingIconDrawable != null) {
            trailingIcon = new ImageView(context);
            trailingIcon.setImageDrawable(trailingIconDrawable);
            trailingIcon.setPadding(eye_pading, eye_pading, eye_pading, eye_pading);

            // Centered vertically, unlike the other children, which follow the row's bottom
            // gravity.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            innerLayout.addView(trailingIcon, params);
        }

        if (rightIconDrawable != null) {
            rightIcon = new ImageView(context);
            rightIcon.setImageDrawable(rightIconDrawable);
            rightIcon.setPadding(eye_pading, eye_pading, eye_pading, eye_pading);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            innerLayout.addView(rightIcon, params);
        }

        lineView = new View(context);
        lineView.setBackgroundColor(underLineColor);

        // The underline is exactly one pixel high, not 1dp.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // Weight 1 gives the row any extra height from the 50dp minimum, which keeps the underline
        // at the bottom.
        LayoutParams innerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

        innerLayout.setGravity(Gravity.BOTTOM);
        addView(innerLayout, innerLayoutParams);
        addView(lineView, lineParams);

        // Mode 0: the right icon becomes a clear button that is shown only while the field has
        // text.
        if (inputType == 0 && rightIcon != null) {
            // The EditText was just created and holds no text, so the icon starts INVISIBLE.
            // INVISIBLE keeps its space, so the row does not change width when text appears.
            if (TextUtils.isEmpty(edittext.getText().toString())) {
                rightIcon.setVisibility(INVISIBLE);
            } else {
                rightIcon.setVisibility(VISIBLE);
            }

            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the watcher below, which hides the icon again.
                    edittext.setText("");
                }
            });

            edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the whole current text rather than the changed range, so typing,
                    // pasting, deleting and setText all give the same result.
                    if (TextUtils.isEmpty(edittext.getText().toString())) {
                        rightIcon.setVisibility(INVISIBLE);
                    } else {
                        rightIcon.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Mode 1: the field starts with hidden-password input.
        if (inputType == 1) {
            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The typeface is set again after each input type change, because password input types
            // switch a TextView to a monospace face.
            edittext.setTypeface(Typeface.SANS_SERIF);
            if (rightIcon != null) {
                rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before the toggle, so during the callback isSelected
                        // still reports the previous state.
                        if (passwordEyeListener != null) {
                            passwordEyeListener.onPasswordEyeClicked();
                        }
                        // The icon's selected flag is the only record of whether the password is
                        // shown: selected means visible.
                        if (rightIcon.isSelected()) {
                            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            edittext.setTypeface(Typeface.SANS_SERIF);
                            rightIcon.setSelected(false);
                        } else {
                            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            edittext.setTypeface(Typeface.SANS_SERIF);
                            rightIcon.setSelected(true);
                        }
                        // Keeps the cursor at the end of the text after the input type change.
                        edittext.setSelection(edittext.getText().length());
                    }
                });
            }

            if (passwordTypeIcon != null) {
                // The strength readout starts hidden. Its watcher is added only when
                // RegionConfig.isChinaCountry() is true, so otherwise the readout stays hidden.
                passwordTypeIcon.setVisibility(INVISIBLE);
                if (RegionConfig.isChinaCountry()) {
                    edittext.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // If isStrongPassword rejects the text, the weak label is shown in its
                            // own color. If it accepts the text, checkPasswordStrength grades it:
                            // 1 marks the icon selected and enabled, 0 selected but disabled, and
                            // any other value neither. This lets the icon's drawable tell the
                            // grades apart by state.
                            String pass = edittext.getText().toString();
                            // Empty text hides both views, using GONE for the label and INVISIBLE
                            // for the icon.
                            if (TextUtils.isEmpty(pass)) {
                                passwordTypeText.setVisibility(GONE);
                                passwordTypeIcon.setVisibility(INVISIBLE);
                            } else {
                                if (ValidatorUtil.isStrongPassword(pass)) {
                                    int ret = ValidatorUtil.checkPasswordStrength(pass);
                                    if (ret == 1) {
                                        passwordTypeIcon.setSelected(true);
                                        passwordTypeIcon.setEnabled(true);
                                        passwordTypeText.setTextColor(getResources().getColor(R.color.color_55D7CE));// 强密码
                                        passwordTypeText.setText(context.getString(R.string.yi_user_password_type_strong));
                                    } else if (ret == 0) {
                                        passwordTypeIcon.setSelected(true);
                                        passwordTypeIcon.setEnabled(false);
                                        passwordTypeText.setTextColor(getResources().getColor(R.color.color_FFC171));// 中密码
                                        passwordTypeText.setText(context.getString(R.string.yi_user_password_type_middle));
                                    } else {
                                        passwordTypeIcon.setSelected(false);
                                        passwordTypeIcon.setEnabled(false);
                                        passwordTypeText.setTextColor(getResources().getColor(R.color.color_FF8F85));// 弱密码
                                        passwordTypeText.setText(context.getString(R.string.yi_user_password_type_weak));
                                    }
                                } else {
                                    passwordTypeIcon.setSelected(false);
                                    passwordTypeIcon.setEnabled(false);
                                    passwordTypeText.setTextColor(getResources().getColor(R.color.color_E42749));// 非法密码
                                    passwordTypeText.setText(context.getString(R.string.yi_user_password_type_weak));
                                }
                                // Any non-empty text shows both views, whichever branch styled
                                // them.
                                passwordTypeText.setVisibility(VISIBLE);
                                passwordTypeIcon.setVisibility(VISIBLE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
            } else {
                // With no strength icon, the trailing icon takes the clear-button role instead,
                // following the same show-only-with-text rule as the right icon in mode 0.
                if (trailingIcon != null) {
                    if (TextUtils.isEmpty(edittext.getText().toString())) {
                        trailingIcon.setVisibility(INVISIBLE);
                    } else {
                        trailingIcon.setVisibility(VISIBLE);
                    }

                    trailingIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edittext.setText("");
                        }
                    });

                    edittext.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (TextUtils.isEmpty(edittext.getText().toString())) {
                                trailingIcon.setVisibility(INVISIBLE);
                            } else {
                                trailingIcon.setVisibility(VISIBLE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Sets TextView's private cursor drawable field by reflection. Any exception, such as the
     * field not existing on the running platform, is caught and ignored, and the default cursor
     * remains.
     */
    private void setCursorDrawableRes(EditText mEditText, int resId) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(mEditText, resId);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the error text in place of the input during a shake animation, then restores the input
     * 1500 ms after the animation ends. A null error keeps the text already set, either from an
     * earlier call or from the error attribute. A pending restore is cancelled first, so a
     * repeated call is not undone in the middle of its shake.
     */
    public void showError(String error) {
        handler.removeCallbacksAndMessages(null);
        if (error != null) {
            errorText.setText(error);
        }
        // This layout takes focus while the EditText is hidden; the EditText gets focus back only
        // in the delayed reset.
        setFocusable(true);
        requestFocus();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake_h);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The swap happens when the shake starts, not at the moment showError is called.
                errorText.setVisibility(VISIBLE);
                edittext.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any earlier pending reset is cancelled, so only the latest error display is
                // ended by its own reset.
                handler.removeCallbacksAndMessages(null);
                // The restore runs on the handler's looper 1500 ms after the shake ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errorText.clearAnimation();
                        errorText.setVisibility(GONE);
                        edittext.setVisibility(View.VISIBLE);
                        edittext.setFocusable(true);
                        edittext.requestFocus();
                    }
                }, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        errorText.startAnimation(animation);
    }

    /**
     * The live EditText built in the constructor; callers read and set the field's text through
     * it.
     */
    public EditText getEdittext() {
        return edittext;
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public View getLineView() {
        return lineView;
    }

    /**
     * Null when no strength drawable attribute was set.
     */
    public ImageView getPasswordTypeIcon() {
        return passwordTypeIcon;
    }

    /**
     * Null when no right icon drawable was set. In mode 1, its selected state reports whether the
     * password is visible.
     */
    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void setOnPasswordEyeClickListener(OnPasswordEyeClickListener listener) {
        this.passwordEyeListener = listener;
    }
}
