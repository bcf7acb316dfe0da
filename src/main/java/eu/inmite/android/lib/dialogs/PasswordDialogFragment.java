/*
 * A dialog that asks for a password in a GridPasswordView. PasswordDialogBuilder packs the title,
 * message, button labels and an optional Parcelable PasswordDialogCallback into the fragment
 * arguments, and build() reads them back through the getters to lay out the view. Each button with
 * a non-empty label dismisses on click and tells the callback the request code; the positive
 * button also sends the trimmed password. onActivityCreated fixes the request code, which the
 * click handlers and onCancel's ISimpleDialogCancelListener then use. onResume toggles the soft
 * keyboard after a short delay.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.jungly.gridpasswordview.GridPasswordView;

public class PasswordDialogFragment extends BaseDialogFragment
{
    /**
     * These keys are shared by the builder's prepareArguments and the getters, so both sides must
     * use the same strings.
     */
    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_POSITIVE_BUTTON = "positive_button";
    protected static final String ARG_NEGATIVE_BUTTON = "negative_button";
    protected static final String ARG_DIALOG_LISTENER = "dialog_listener";

    /**
     * Stays 0 until onActivityCreated sets it, and the click and cancel handlers report whatever
     * value it holds.
     */
    private int mRequestCode;


    public static PasswordDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new PasswordDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        // Reads the message colour from the theme's DialogStyle attributes and falls back to
        // sdl_message_text_dark when the theme does not set it.
        int colorDefault = getResources().getColor(R.color.sdl_message_text_dark);
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(null, R.styleable.DialogStyle, R.attr.sdlDialogStyle, 0);
        int colorMessage = ta.getColor(3, colorDefault);
        // recycle returns the TypedArray to the system, so ta must not be touched after this line.
        ta.recycle();

        View v = builder.getLayoutInflater().inflate(R.layout.dialog_part_device_password, null,false);
        // Declared final so the positive button's anonymous listener can read the entered
        // password.
        final GridPasswordView pswView = (GridPasswordView)v.findViewById(R.id.pswView);
        TextView tvMessage = (TextView)v.findViewById(R.id.sdl__message);

        String title = getTitle();
        // A null or empty title leaves the builder without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        tvMessage.setText(getMessage());
        tvMessage.setTextColor(colorMessage);
        builder.setView(v);

        String positiveButtonText = getPositiveButtonText();
        // A button is added only when its label is non-empty. With neither label set, the dialog
        // has no buttons and can only be cancelled.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read from the arguments at click time. It is null when the
                    // builder had none, and then the click only dismisses.
                    PasswordDialogCallback mCallback = getDialogListener();
                    if (mCallback != null) {
                        // trim drops leading and trailing whitespace, so "12 34 " arrives as "12
                        // 34".
                        mCallback.onPositiveButtonClicked(mRequestCode, pswView.getPassWord().trim());
                    }
                    dismiss();
                }
            });
        }
        String negativeButtonText = getNegativeButtonText();
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordDialogCallback mCallback = getDialogListener();
                    if (mCallback != null) {
                        mCallback.onNegativeButtonClicked(mRequestCode);
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }


    protected PasswordDialogCallback getDialogListener() {
        // Returns null when setPasswordDialogListener was never called, because prepareArguments
        // then omits this key.
        PasswordDialogCallback mPasswordDialogCallback = (PasswordDialogCallback) getArguments().getParcelable(ARG_DIALOG_LISTENER);
        return mPasswordDialogCallback;
    }

    protected CharSequence getMessage() {
        return getArguments().getCharSequence(ARG_MESSAGE);
    }

    protected String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    protected String getPositiveButtonText() {
        return getArguments().getString(ARG_POSITIVE_BUTTON);
    }

    protected String getNegativeButtonText() {
        return getArguments().getString(ARG_NEGATIVE_BUTTON);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every getter reads getArguments(), so a missing Bundle would otherwise surface later as
        // a NullPointerException.
        if (getArguments() == null) {
            throw new IllegalArgumentException("use ProgressDialogBuilder to construct this dialog");
        }
        // get request code, passed as argument or as target request code
        Fragment targetFragment = getTargetFragment();
        // A target fragment's request code wins over any "request_code" argument, which defaults
        // to 0.
        if (targetFragment != null) {
            mRequestCode = getTargetRequestCode();
        } else {
            mRequestCode = getArguments().getInt("request_code", 0);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ISimpleDialogCancelListener cancelListener = getCancelListener();
        if (cancelListener != null) {
            cancelListener.onCancelled(mRequestCode);
        }
    }

    protected ISimpleDialogCancelListener getCancelListener() {
        ISimpleDialogCancelListener cancelListener = null;
        // first try target fragment, then activity
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof ISimpleDialogCancelListener)
                cancelListener = (ISimpleDialogCancelListener) targetFragment;
        } else {
            if (getActivity() instanceof ISimpleDialogCancelListener)
                cancelListener = (ISimpleDialogCancelListener) getActivity();
        }
        return cancelListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handler() binds to the current thread's looper, here the main thread, so the toggle also
        // runs there 50 ms later.
        Handler handler = new Handler();
        Runnable command = new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so it shows a hidden keyboard and
                // hides a visible one on each resume.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        handler.postDelayed(command, 50);
    }

    /**
     * Collects the dialog settings and turns them into the fragment's arguments. self() returns
     * this so the base builder's chained setters keep this subtype.
     */
    public static class PasswordDialogBuilder extends BaseDialogBuilder<PasswordDialogBuilder> {
        private String mMessage;
        private String mTitle;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private PasswordDialogCallback mCustomDialogCallback;

        protected PasswordDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, PasswordDialogFragment.class);
        }

        @Override
        protected PasswordDialogBuilder self() {
            return this;
        }

        /**
         * The resource-id overloads turn the id into a string right away through mContext, so only
         * plain strings reach the arguments.
         */
        public PasswordDialogBuilder setTitle(int titleResourceId) {
            mTitle = mContext.getString(titleResourceId);
            return self();
        }

        public PasswordDialogBuilder setTitle(String title) {
            mTitle = title;
            return self();
        }

        public PasswordDialogBuilder setMessage(int messageResourceId) {
            mMessage = mContext.getString(messageResourceId);
            return self();
        }

        public PasswordDialogBuilder setMessage(String message) {
            mMessage = message;
            return self();
        }

        public PasswordDialogBuilder setPositiveButtonText(int textResourceId) {
            mPositiveButtonText = mContext.getString(textResourceId);
            return self();
        }

        public PasswordDialogBuilder setPositiveButtonText(String text) {
            mPositiveButtonText = text;
            return self();
        }

        public PasswordDialogBuilder setNegativeButtonText(int textResourceId) {
            mNegativeButtonText = mContext.getString(textResourceId);
            return self();
        }

        public PasswordDialogBuilder setNegativeButtonText(String text) {
            mNegativeButtonText = text;
            return self();
        }

        /**
         * Returns this directly, which is the same object self() would give.
         */
        public PasswordDialogBuilder setPasswordDialogListener(PasswordDialogCallback customDialogCallback) {
            mCustomDialogCallback = customDialogCallback;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            // All four strings are stored even when null. getString then returns null, and build()
            // skips a null title or button.
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, mMessage);
            args.putString(ARG_TITLE, mTitle);
            args.putString(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putString(ARG_NEGATIVE_BUTTON, mNegativeButtonText);

            // The callback must be Parcelable to travel in the Bundle, so it is stored only when
            // one was set.
            if (mCustomDialogCallback != null) {
                args.putParcelable(ARG_DIALOG_LISTENER, mCustomDialogCallback);
            }

            return args;
        }
    }
}
