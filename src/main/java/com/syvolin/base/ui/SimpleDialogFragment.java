/*
 * Collects the dialog's settings in fields through chained setters and applies them all at once
 * when onCreateView inflates dialog_simple. Because of this, setters called after the view exists
 * change nothing on screen, except cancelable, which goes straight to DialogFragment. Each button
 * click dismisses the dialog and then calls onLeftClick or onRightClick on the
 * DialogButtonListener, which starts that button's chain of default methods.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.syvolin.base.R;

/**
 * A dialog with a title, a message or a view of its own, and one or two buttons. Set it up with
 * the chained setters after newInstance, then show it. A button click closes the dialog and then
 * tells the listener.
 */
public class SimpleDialogFragment extends DialogFragment {
    /**
     * Both show overloads use this tag, so FragmentManager.findFragmentByTag with it finds a shown
     * dialog.
     */
    private static final String TAG = "SimpleDialogFragment";

    private CharSequence title;
    private CharSequence message;
    private CharSequence leftButtonText;
    private CharSequence rightButtonText;
    /**
     * Zero means unset, so the button keeps the layout's colour. Any other value is looked up as a
     * colour resource in onCreateView.
     */
    private int leftButtonTextColor;
    private int rightButtonTextColor;
    /**
     * singleButton and buttonsHidden are checked separately. buttonsHidden hides the right button
     * too, so it wins when both are set.
     */
    private boolean singleButton;
    /**
     * The gravity is applied only to message text, and only when there is message text and no
     * content view.
     */
    private int contentGravity = Gravity.CENTER;
    /**
     * The content view is held by reference and attached in onCreateView after being removed from
     * any earlier parent, so the same view object can be shown again in a new dialog.
     */
    private View contentView;
    private DialogButtonListener listener;
    private boolean buttonsHidden;

    public static SimpleDialogFragment newInstance() {
        return new SimpleDialogFragment();
    }

    public static SimpleDialogFragment newInstance(DialogButtonListener listener) {
        return newInstance().setDialogClickListener(listener);
    }

    public SimpleDialogFragment setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public SimpleDialogFragment setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public SimpleDialogFragment setLeftButtonText(CharSequence text) {
        this.leftButtonText = text;
        return this;
    }

    public SimpleDialogFragment setRightButtonText(CharSequence text) {
        this.rightButtonText = text;
        return this;
    }

    /** colorRes: a colour resource. */
    public SimpleDialogFragment setLeftButtonTextColor(int colorRes) {
        this.leftButtonTextColor = colorRes;
        return this;
    }

    /** colorRes: a colour resource. */
    public SimpleDialogFragment setRightButtonTextColor(int colorRes) {
        this.rightButtonTextColor = colorRes;
        return this;
    }

    /** Shows the right button only. */
    public SimpleDialogFragment singleButton() {
        return setSingleButton(true);
    }

    public SimpleDialogFragment setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    /**
     * setCancelable decides whether back press and touches outside close the dialog. Button clicks
     * still dismiss either way.
     */
    public SimpleDialogFragment cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /** A view shown in place of the message. */
    public SimpleDialogFragment setContentView(View view) {
        this.contentView = view;
        return this;
    }

    /** The gravity of the message text. */
    public SimpleDialogFragment setContentGravity(int gravity) {
        this.contentGravity = gravity;
        return this;
    }

    /** For a view of its own that has its own buttons: the dialog's buttons are not shown. */
    public SimpleDialogFragment hideButtons() {
        this.buttonsHidden = true;
        return this;
    }

    public SimpleDialogFragment setDialogClickListener(DialogButtonListener listener) {
        this.listener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_simple, container, false);
        TextView tvTitle = root.findViewById(R.id.tvDialogTitle);
        TextView tvMessage = root.findViewById(R.id.tvDialogMessage);
        FrameLayout flContent = root.findViewById(R.id.flDialogContent);
        TextView btnLeft = root.findViewById(R.id.btnDialogLeft);
        TextView btnRight = root.findViewById(R.id.btnDialogRight);
        View divider = root.findViewById(R.id.vDialogButtonDivider);

        // Null and empty titles both hide the title row.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        // A content view takes precedence over the message, so when both are set the message is
        // never shown and contentGravity goes unused.
        if (contentView != null) {
            tvMessage.setVisibility(View.GONE);
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            flContent.addView(contentView);
        } else if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
            tvMessage.setGravity(contentGravity);
        }

        // A null text keeps the layout's default label, while an empty string sets a blank one.
        if (leftButtonText != null) {
            btnLeft.setText(leftButtonText);
        }
        if (rightButtonText != null) {
            btnRight.setText(rightButtonText);
        }
        if (leftButtonTextColor != 0) {
            // getColor expects a colour resource id. An ARGB value passed here is looked up as a
            // resource id instead.
            btnLeft.setTextColor(getResources().getColor(leftButtonTextColor));
        }
        if (rightButtonTextColor != 0) {
            btnRight.setTextColor(getResources().getColor(rightButtonTextColor));
        }
        // Only the left button and divider go, so the right button remains as the single one.
        if (singleButton) {
            btnLeft.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (buttonsHidden) {
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss comes before the listener call, so the dialog is already closing
                // when the listener runs. Allowing state loss avoids an exception if the click
                // lands after the activity saved its state.
                dismissAllowingStateLoss();
                // With no listener, a click only dismisses.
                if (listener != null) {
                    listener.onLeftClick(SimpleDialogFragment.this);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onRightClick(SimpleDialogFragment.this);
                }
            }
        });
        return root;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    /**
     * Shows the dialog through the activity's support FragmentManager under TAG, the same as
     * show(manager) with that manager.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }
}
