// Stand-in for the android-styled-dialogs library (eu.inmite, not served): the base of its dialogs,
// which lay out a title, a message or view, and up to two buttons.
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

/** A dialog fragment whose subclass fills in a Builder; the buttons' listeners close it themselves. */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract Builder build(Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Builder builder = build(new Builder(requireActivity()));
        // Unlike android-styled-dialogs, which lays out its own styled views from the Builder,
        // this stub hands the title, message, view and buttons to a platform AlertDialog.
        final AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
        alert.setTitle(builder.title).setMessage(builder.message).setView(builder.view);
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, null);
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, null);
        }
        final AlertDialog dialog = alert.create();
        final Builder b = builder;
        dialog.setOnShowListener(d -> {
            attach(dialog.getButton(AlertDialog.BUTTON_POSITIVE), b.positiveListener);
            attach(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), b.negativeListener);
        });
        return dialog;
    }

    private void attach(Button button, View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener != null ? listener : v -> dismiss());
        }
    }

    /** What a dialog shows. */
    public static class Builder {
        private final Context context;
        CharSequence title;
        CharSequence message;
        View view;
        CharSequence positiveText;
        CharSequence negativeText;
        View.OnClickListener positiveListener;
        View.OnClickListener negativeListener;

        Builder(Context context) {
            this.context = context;
        }

        public LayoutInflater getLayoutInflater() {
            return LayoutInflater.from(context);
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }
    }
}
