// Stand-in for the android-styled-dialogs library (eu.inmite, not served): a dialog with a title, a
// message and up to two buttons, answered through the CustomDialogCallback given to its builder.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SimpleDialogFragment extends BaseDialogFragment {
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_POSITIVE_BUTTON = "positive_button";
    protected static final String ARG_NEGATIVE_BUTTON = "negative_button";
    protected static final String ARG_DIALOG_LISTENER = "dialog_listener";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";

    /**
     * Nothing in this stub sets the request code, so every callback gets 0, unlike the library,
     * whose builder sets one through setRequestCode or a target fragment.
     */
    protected int mRequestCode;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        builder.setTitle(args.getCharSequence(ARG_TITLE)).setMessage(args.getCharSequence(ARG_MESSAGE));
        final CustomDialogCallback callback = args.getParcelable(ARG_DIALOG_LISTENER);
        if (args.getCharSequence(ARG_POSITIVE_BUTTON) != null) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE_BUTTON), v -> {
                dismiss();
                if (callback != null) {
                    callback.onPositiveButtonClicked(mRequestCode);
                }
            });
        }
        if (args.getCharSequence(ARG_NEGATIVE_BUTTON) != null) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE_BUTTON), v -> {
                dismiss();
                if (callback != null) {
                    callback.onNegativeButtonClicked(mRequestCode);
                }
            });
        }
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(getArguments() == null || getArguments().getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ISimpleDialogCancelListener listener = getCancelListener();
        if (listener != null) {
            listener.onCancelled(mRequestCode);
        }
    }

    /** The builder's callback, else the target fragment or the activity when it listens. */
    protected ISimpleDialogCancelListener getCancelListener() {
        CustomDialogCallback callback = getArguments() == null ? null : getArguments().getParcelable(ARG_DIALOG_LISTENER);
        if (callback != null) {
            return callback;
        }
        Fragment target = getTargetFragment();
        Object host = target != null ? target : getActivity();
        return host instanceof ISimpleDialogCancelListener ? (ISimpleDialogCancelListener) host : null;
    }

    /** Sets up a SimpleDialogFragment and shows it on the fragment manager. */
    public static class SimpleDialogBuilder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private boolean cancelable = true;
        private boolean cancelableOnTouchOutside = true;

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public SimpleDialogBuilder setTitle(String title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            return setPositiveButtonText(context.getString(textId));
        }

        public SimpleDialogBuilder setPositiveButtonText(String text) {
            args.putCharSequence(ARG_POSITIVE_BUTTON, text);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            return setNegativeButtonText(context.getString(textId));
        }

        public SimpleDialogBuilder setNegativeButtonText(String text) {
            args.putCharSequence(ARG_NEGATIVE_BUTTON, text);
            return this;
        }

        public SimpleDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SimpleDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public SimpleDialogBuilder setCustomDialogListener(CustomDialogCallback callback) {
            args.putParcelable(ARG_DIALOG_LISTENER, callback);
            return this;
        }

        public DialogFragment show() {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            dialog.setArguments(args);
            dialog.setCancelable(cancelable);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
            // Unlike the library, which shows the fragment with DialogFragment.show and a plain
            // commit, this stub allows state loss, so showing after the host has saved its state
            // does not throw.
            fragmentManager.beginTransaction().add(dialog, "simple_dialog").commitAllowingStateLoss();
            return dialog;
        }
    }
}
