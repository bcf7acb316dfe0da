/*
 * Builds a dialog from the dialog_simple layout, looking up its title, message, content frame, two
 * buttons and divider once in the constructor. The chained setters then change text and visibility
 * in place and return the same dialog. The title starts hidden until setDialogTitle gets non-empty
 * text. Button clicks go to the DialogClickListener if one is set, which must dismiss the dialog
 * itself; with no listener, either button only dismisses.
 */
package com.syvolin.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.syvolin.base.R;

/**
 * A plain dialog with a title, a message or a view of its own, and one or two buttons, which
 * ActivityHelper shows. Its listener decides whether a click closes it.
 */
public class DialogView extends AppCompatDialog {
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final FrameLayout flContent;
    private final TextView btnLeft;
    private final TextView btnRight;
    private final View divider;
    /**
     * The listener is read at click time, so one set after the dialog is shown still gets clicks.
     * Setting null brings back dismiss-only clicks.
     */
    private DialogClickListener listener;

    public DialogView(Context context) {
        super(context);
        setContentView(R.layout.dialog_simple);
        tvTitle = findViewById(R.id.tvDialogTitle);
        tvMessage = findViewById(R.id.tvDialogMessage);
        flContent = findViewById(R.id.flDialogContent);
        btnLeft = findViewById(R.id.btnDialogLeft);
        btnRight = findViewById(R.id.btnDialogRight);
        divider = findViewById(R.id.vDialogButtonDivider);
        tvTitle.setVisibility(View.GONE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener path does not dismiss, so a listener that never calls dismiss
                // leaves the dialog open.
                if (listener != null) {
                    listener.onDialogLeftBtnClick(DialogView.this);
                } else {
                    dismiss();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDialogRightBtnClick(DialogView.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public DialogView setDialogTitle(CharSequence title) {
        tvTitle.setText(title);
        // Null or empty text hides the title again, so this setter can both show and clear it.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public DialogView setMessage(CharSequence message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** A view shown in place of the message. */
    public DialogView setView(View view) {
        tvMessage.setVisibility(View.GONE);
        // A view can have only one parent, so it is detached from any earlier parent before
        // addView, which would otherwise throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Repeated calls replace the content rather than stack views. The message is only hidden;
        // a later setMessage with text shows it again next to the view.
        flContent.removeAllViews();
        flContent.addView(view);
        return this;
    }

    /** A null left text shows the right button only. */
    public DialogView setButtons(CharSequence leftText, CharSequence rightText) {
        // Hiding is one-way: a later call with non-null left text sets the text but leaves the
        // button and divider gone. A null right text keeps the layout's label.
        if (leftText == null) {
            btnLeft.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            btnLeft.setText(leftText);
        }
        if (rightText != null) {
            btnRight.setText(rightText);
        }
        return this;
    }

    public DialogView setDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
        return this;
    }
}
