/*
 * Gives one screen, through the Context it was built with, short toasts, confirm and message
 * dialogs, window dimming and audio settings, network and storage checks, preference access and a
 * share sheet. Every toast name ends in showMessage(String). The dialog overloads turn resource
 * ids into text with text() and pass down to one of two full showDialog forms, chosen by the
 * listener's type. The fragment dialogs show on the support fragment manager, so they need the
 * context to be a FragmentActivity. The full showDialog forms return their dialog even when a
 * finishing screen kept it from being shown, so callers can still style it, and every setting goes
 * to the shared PreferenceHelper instance.
 */
package com.syvolin.base.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.syvolin.base.R;
import com.syvolin.base.util.PreferenceHelper;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A screen's messages, dialogs, window dimming, network checks and settings. Dialogs whose
 * listener is a DialogButtonListener are SimpleDialogFragments on the screen's fragment manager;
 * those with a DialogClickListener are DialogViews, which the listener closes. A dialog with one
 * button text besides its message shows that button only.
 */
public class ActivityHelper {
    /**
     * The screen these helpers act on. The dialog, window, share and network calls use it, while
     * the audio methods take their own Context argument.
     */
    private final Context context;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    /**
     * Turns a string resource id into its text, with 0 giving null. This is how an int left of 0
     * becomes a single-button dialog, because the full showDialog tests left == null.
     */
    private String text(int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    /**
     * Casts the context, so the fragment dialogs throw ClassCastException unless the helper was
     * built with a FragmentActivity.
     */
    private FragmentManager fragmentManager() {
        return ((FragmentActivity) context).getSupportFragmentManager();
    }

    /**
     * A context that is not an Activity counts as not finishing, so dialogs are still shown for
     * it.
     */
    private boolean isFinishing() {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    // ---- messages ----

    public void showMessage(int resId) {
        // Unlike text(), getString throws for a resId of 0, so every int toast form needs a real
        // resource.
        showMessage(context.getString(resId));
    }

    /**
     * Each toast variant in this section reaches this one short toast.
     */
    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessageText(String message) {
        showMessage(message);
    }

    public void showToast(int resId) {
        showMessage(resId);
    }

    public void showToast(String message) {
        showMessage(message);
    }

    public void showToastRes(int resId) {
        showMessage(resId);
    }

    public void showErrorToast(int resId) {
        showMessage(resId);
    }

    public void showHint(int resId) {
        showMessage(resId);
    }

    public void showPrompt(int resId) {
        showMessage(resId);
    }

    public void showErrorMessage(int resId) {
        showMessage(resId);
    }

    public void showFailureToast(int resId) {
        showMessage(resId);
    }

    public void showToastText(String message) {
        showMessage(message);
    }

    public void showTextMessage(String message) {
        showMessage(message);
    }

    // ---- dialogs with a DialogButtonListener ----

    /**
     * title and left may be null; with no left text the dialog has the right button only.
     */
    public SimpleDialogFragment showDialog(String title, CharSequence message, String left, String right,
        boolean cancelable, DialogButtonListener listener) {
        // Example: left null and right "OK" gives setSingleButton(true) and a lone OK button,
        // while a left of "Cancel" adds the second button.
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance()
            .setTitle(title)
            .setMessage(message)
            .setSingleButton(left == null)
            .cancelable(cancelable)
            .setDialogClickListener(listener);
        if (left != null) {
            dialog.setLeftButtonText(left);
        }
        // A null right leaves the fragment's right text as it stands.
        if (right != null) {
            dialog.setRightButtonText(right);
        }
        // Skipping show on a finishing screen keeps a fragment from being added to a closing
        // activity; the dialog is still built and returned.
        if (!isFinishing()) {
            dialog.show(fragmentManager());
        }
        return dialog;
    }

    public SimpleDialogFragment showDialog(int message) {
        // text(message) turns 0 into a null message instead of a getString error. The lone OK
        // button has a null listener, so no click is reported.
        return showDialog(null, text(message), null, context.getString(R.string.simple_dialog_ok), true, (DialogButtonListener) null);
    }

    public SimpleDialogFragment showDialog(String message, String left, String right, DialogButtonListener listener) {
        // Strings pass straight through, so a null left gives the right button only.
        return showDialog(null, message, left, right, true, listener);
    }

    public SimpleDialogFragment showDialog(String message) {
        // A plain notice: the message and a lone OK button, with no listener.
        return showDialog(null, message, null, context.getString(R.string.simple_dialog_ok), true, (DialogButtonListener) null);
    }

    public SimpleDialogFragment showDialog(int message, DialogButtonListener listener) {
        // Two buttons, Cancel on the left and OK on the right, with cancelable true.
        return showDialog(null, text(message), context.getString(R.string.simple_dialog_cancel),
            context.getString(R.string.simple_dialog_ok), true, listener);
    }

    public SimpleDialogFragment showDialog(String message, DialogButtonListener listener) {
        // The String form of showDialog(int, listener): Cancel on the left, OK on the right.
        return showDialog(null, message, context.getString(R.string.simple_dialog_cancel),
            context.getString(R.string.simple_dialog_ok), true, listener);
    }

    public SimpleDialogFragment showDialog(int message, int right, DialogButtonListener listener) {
        // Single button: left is null and right is the resource's text.
        return showDialog(null, text(message), null, text(right), true, listener);
    }

    public SimpleDialogFragment showDialog(String message, int right, DialogButtonListener listener) {
        return showDialog(null, message, null, text(right), true, listener);
    }

    public SimpleDialogFragment showDialog(int message, int left, int right, DialogButtonListener listener) {
        // A left of 0 turns into null through text(), which gives the single right button.
        return showDialog(null, text(message), text(left), text(right), true, listener);
    }

    public SimpleDialogFragment showDialog(int message, int left, int right, boolean cancelable,
        DialogButtonListener listener) {
        // Lets a caller with resource ids make a two-button dialog that cannot be cancelled. The
        // cancelable showConfirmDialog(int, int, int, boolean, listener) form passes through here.
        return showDialog(null, text(message), text(left), text(right), cancelable, listener);
    }

    public SimpleDialogFragment showDialog(int title, int message, int left, int right,
        DialogButtonListener listener) {
        // The int form that also sets a title; each of its four ids goes through text().
        return showDialog(text(title), text(message), text(left), text(right), true, listener);
    }

    public SimpleDialogFragment showAlert(int message) {
        return showDialog(message);
    }

    public SimpleDialogFragment showAlert(int message, DialogButtonListener listener) {
        // The same single OK button as showDialog(int), but with a listener to hear the click.
        return showDialog(null, text(message), null, context.getString(R.string.simple_dialog_ok), true, listener);
    }

    public SimpleDialogFragment showAlert(int message, int right, DialogButtonListener listener) {
        // right is a resource id, so this gives a single button with that text.
        return showDialog(message, right, listener);
    }

    /** A left text of 0 or null shows the right button only. */
    public SimpleDialogFragment showTitleDialog(String title, String message, String left, String right,
        boolean cancelable, DialogButtonListener listener) {
        return showDialog(title, message, left, right, cancelable, listener);
    }

    public SimpleDialogFragment showTitleDialog(String title, String message, int left, String right,
        boolean cancelable, DialogButtonListener listener) {
        // left goes through text(), so 0 becomes null and the dialog has the right button only.
        return showDialog(title, message, text(left), right, cancelable, listener);
    }

    public SimpleDialogFragment showConfirmDialog(int message) {
        return showDialog(message);
    }

    public SimpleDialogFragment showConfirmDialog(int message, DialogButtonListener listener) {
        // With a listener the confirm form has Cancel and OK; showConfirmDialog(int) without one
        // has OK only.
        return showDialog(message, listener);
    }

    public SimpleDialogFragment showConfirmDialog(String message, DialogButtonListener listener) {
        return showDialog(message, listener);
    }

    public SimpleDialogFragment showConfirmDialog(String message, int right, DialogButtonListener listener) {
        return showDialog(message, right, listener);
    }

    public SimpleDialogFragment showConfirmDialog(int message, int right, DialogButtonListener listener) {
        return showDialog(message, right, listener);
    }

    public SimpleDialogFragment showConfirmDialog(int message, int left, int right,
        DialogButtonListener listener) {
        return showDialog(message, left, right, listener);
    }

    public SimpleDialogFragment showConfirmDialog(String message, String left, String right,
        DialogButtonListener listener) {
        return showDialog(null, message, left, right, true, listener);
    }

    public SimpleDialogFragment showConfirmDialog(CharSequence message, String left, String right,
        DialogButtonListener listener) {
        // Takes a CharSequence so that styled text can be passed as the message.
        return showDialog(null, message, left, right, true, listener);
    }

    /**
     * Offers the account field the e-mail domains once '@' is typed, pre (if given) first (from the
     * older screens' ActivityHelper).
     */
    public final void bindEmailSuffixesAutoComplete(final AutoCompleteTextView mAutoEmailSuffixes, String pre) {
        // A copy of the resource array, because Arrays.asList is fixed-size and the remove and add
        // below would throw on it.
        final List<String> emails = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.email_suffixes)));
        // remove drops the first equal entry, so pre is moved to the front rather than doubled; if
        // pre was not in the array it is added anyway.
        if (pre != null) {
            emails.remove(pre);
            emails.add(0, pre);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_item_1line,
            new ArrayList<String>(emails)); // its own list: clearing it keeps the domains
        mAutoEmailSuffixes.setAdapter(adapter);
        mAutoEmailSuffixes.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StringBuilder input = new StringBuilder(s.toString());
                // Only a trailing '@' rebuilds the list. Further typing leaves the list as it is,
                // and the view's own filtering narrows it.
                if (input.length() > 0 && input.charAt(input.length() - 1) == '@') {
                    adapter.clear();
                    for (String suffix : emails) {
                        adapter.add(input + suffix.substring(1, suffix.length()));
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** The older screens' styled confirm dialog, answered through its callback (from their ActivityHelper). */
    public void showCustomDialog(FragmentManager fm, String title, String message, eu.inmite.android.lib.dialogs.CustomDialogCallback customDialogCallback) {
        // Built with the dialog library's builder on the given fragment manager, not on this
        // helper's. OK and Cancel answer through customDialogCallback, and an outside tap can
        // close it.
        eu.inmite.android.lib.dialogs.SimpleDialogFragment.createBuilder(context, fm).setTitle(title).setMessage(message)
            .setPositiveButtonText(context.getString(R.string.simple_dialog_ok)).setCancelableOnTouchOutside(true)
            .setNegativeButtonText(context.getString(R.string.simple_dialog_cancel)).setCustomDialogListener(customDialogCallback).show();
    }

    /** The older screens' prompt before going on over mobile data (from their ActivityHelper). */
    public void showNotInWifiPromptDialog(FragmentManager fm, eu.inmite.android.lib.dialogs.CustomDialogCallback callback) {
        // A null title shows the prompt with only the message.
        showCustomDialog(fm, null, context.getString(R.string.not_in_wifi), callback);
    }

    /** The older screens' titled confirm dialog (from their ActivityHelper): OK calls back true, Cancel false. */
    public SimpleDialogFragment showDialog(String title, String message, final com.dorvania.util.ShowDialogCallback callback) {
        // Cancel is the left button and OK the right; this placement maps them to false and true.
        return showDialog(title, message, context.getString(R.string.simple_dialog_cancel),
            context.getString(R.string.simple_dialog_ok), true, new DialogButtonListener() {
                @Override
                public void onLeftClick(SimpleDialogFragment dialogFragment) {
                    callback.callback(false);
                }

                @Override
                public void onRightClick(SimpleDialogFragment dialogFragment) {
                    // Neither click checks callback for null, so a caller must pass one.
                    callback.callback(true);
                }
            });
    }

    /** The older screens' confirm dialog (from their ActivityHelper): OK calls back true, Cancel false. */
    public SimpleDialogFragment showDialog_CenterText(CharSequence message, final com.dorvania.util.ShowDialogCallback callback) {
        return showConfirmDialog(message, context.getString(R.string.simple_dialog_cancel),
            context.getString(R.string.simple_dialog_ok), new DialogButtonListener() {
                @Override
                public void onLeftClick(SimpleDialogFragment dialogFragment) {
                    callback.callback(false);
                }

                @Override
                public void onRightClick(SimpleDialogFragment dialogFragment) {
                    callback.callback(true);
                }
            });
    }

    /** leftColor and rightColor are the colour resources of the two buttons' text. */
    public SimpleDialogFragment showConfirmDialog(String title, CharSequence message, String left, String right,
        int leftColor, int rightColor, boolean cancelable, DialogButtonListener listener) {
        // The colours are set after showDialog has shown the dialog, or skipped showing it.
        SimpleDialogFragment dialog = showDialog(title, message, left, right, cancelable, listener);
        dialog.setLeftButtonTextColor(leftColor).setRightButtonTextColor(rightColor);
        return dialog;
    }

    public SimpleDialogFragment showConfirmDialog(int title, int message, int left, int right,
        DialogButtonListener listener) {
        return showDialog(title, message, left, right, listener);
    }

    public SimpleDialogFragment showMessageDialog(int message, DialogButtonListener listener) {
        return showDialog(message, listener);
    }

    public SimpleDialogFragment showMessageDialog(String message, DialogButtonListener listener) {
        return showDialog(message, listener);
    }

    public SimpleDialogFragment showMessageDialog(int message, int right, DialogButtonListener listener) {
        return showDialog(message, right, listener);
    }

    public SimpleDialogFragment showMessageDialog(String message, int right, DialogButtonListener listener) {
        return showDialog(message, right, listener);
    }

    /** A message with only the OK button; cancelable tells whether back or an outside tap closes it. */
    public SimpleDialogFragment showDialog(int message, boolean cancelable, DialogButtonListener listener) {
        // text(message) lets 0 mean no message; the OK text comes from this module's strings.
        return showDialog(null, text(message), null, context.getString(R.string.simple_dialog_ok), cancelable, listener);
    }

    public SimpleDialogFragment showMessageDialog(int message, boolean cancelable, DialogButtonListener listener) {
        return showDialog(message, cancelable, listener);
    }

    public SimpleDialogFragment showMessageDialog(int message, int right, boolean cancelable, DialogButtonListener listener) {
        // Unlike the other forms, right goes straight to getString, so it cannot be 0.
        return showDialog(null, text(message), null, context.getString(right), cancelable, listener);
    }

    public SimpleDialogFragment showConfirmDialog(int message, int left, int right, boolean cancelable,
        DialogButtonListener listener) {
        return showDialog(message, left, right, cancelable, listener);
    }

    public SimpleDialogFragment showAlertDialog(String message, int right, DialogButtonListener listener) {
        return showDialog(message, right, listener);
    }

    /**
     * A message with an OK button, placed by gravity (a Gravity value); reason is the caller's
     * code for why it is shown and is not displayed.
     */
    public SimpleDialogFragment showAlertDialog(String message, int reason, int gravity, boolean cancelable,
        DialogButtonListener listener) {
        SimpleDialogFragment dialog = showDialog(null, message, null, context.getString(R.string.simple_dialog_ok),
            cancelable, listener);
        // gravity is set on the dialog after showDialog has already shown it.
        dialog.setContentGravity(gravity);
        return dialog;
    }

    public SimpleDialogFragment showAlertDialog(int message, DialogButtonListener listener) {
        // Routes to showAlert, which gives one OK button with this listener.
        return showAlert(message, listener);
    }

    public SimpleDialogFragment showAlertDialog(int message, int right, DialogButtonListener listener) {
        return showDialog(message, right, listener);
    }

    /** gravity places the message text (a Gravity value). */
    public SimpleDialogFragment showSingleButtonDialog(String title, String message, int gravity, String right,
        boolean cancelable, DialogButtonListener listener) {
        SimpleDialogFragment dialog = showDialog(title, message, null, right, cancelable, listener);
        dialog.setContentGravity(gravity);
        return dialog;
    }

    public SimpleDialogFragment showSingleButtonDialog(String message, int right, DialogButtonListener listener) {
        // text(right) turns a right of 0 into null, which the full showDialog passes on as it is.
        return showDialog(null, message, null, text(right), true, listener);
    }

    public SimpleDialogFragment showSingleButtonDialog(int message, int right, DialogButtonListener listener) {
        return showDialog(message, right, listener);
    }

    public SimpleDialogFragment showChoiceDialog(int title, int message, int left, int right,
        DialogButtonListener listener) {
        return showDialog(title, message, left, right, listener);
    }

    // ---- dialogs with a DialogClickListener ----

    /**
     * title and left may be null; with no left text the dialog has the right button only.
     */
    public DialogView showDialog(String title, String message, String left, String right,
        boolean cancelable, DialogClickListener listener) {
        // The DialogView path builds a plain dialog, not a fragment, so it needs no
        // FragmentActivity. A null left is passed to setButtons as it is.
        DialogView dialog = new DialogView(context)
            .setDialogTitle(title)
            .setMessage(message)
            .setButtons(left, right)
            .setDialogClickListener(listener);
        // cancelable is set on the dialog after the chained setters.
        dialog.setCancelable(cancelable);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public DialogView showDialog(int message, DialogClickListener listener) {
        // Cancel and OK, both from this module's strings.
        return showDialog(null, text(message), context.getString(R.string.simple_dialog_cancel),
            context.getString(R.string.simple_dialog_ok), true, listener);
    }

    public DialogView showDialog(String message, DialogClickListener listener) {
        // The String form of the int one above; cancelable is true here.
        return showDialog(null, message, context.getString(R.string.simple_dialog_cancel),
            context.getString(R.string.simple_dialog_ok), true, listener);
    }

    public DialogView showDialog(int message, int right, DialogClickListener listener) {
        return showDialog(null, text(message), null, text(right), true, listener);
    }

    public DialogView showDialog(int message, int left, int right, DialogClickListener listener) {
        return showDialog(null, text(message), text(left), text(right), true, listener);
    }

    public DialogView showDialog(String message, String left, String right, DialogClickListener listener) {
        return showDialog(null, message, left, right, true, listener);
    }

    public DialogView showDialog(int message, int left, int right, boolean cancelable,
        DialogClickListener listener) {
        // Among the DialogView forms that take resource ids, this is the only one that lets the
        // caller choose cancelable.
        return showDialog(null, text(message), text(left), text(right), cancelable, listener);
    }

    public DialogView showConfirmDialog(int message, DialogClickListener listener) {
        return showDialog(message, listener);
    }

    public DialogView showConfirmDialog(int message, int right, DialogClickListener listener) {
        return showDialog(message, right, listener);
    }

    public DialogView showConfirmDialog(String message, String left, String right,
        DialogClickListener listener) {
        return showDialog(message, left, right, listener);
    }

    public DialogView showDialog(int title, int message, int left, int right, DialogClickListener listener) {
        return showDialog(text(title), text(message), text(left), text(right), true, listener);
    }

    public DialogView showConfirmDialog(int message, int left, int right, DialogClickListener listener) {
        return showDialog(message, left, right, listener);
    }

    public DialogView showConfirm(int message, DialogClickListener listener) {
        // The same as showConfirmDialog(int, listener) on this path: Cancel and OK.
        return showDialog(message, listener);
    }

    public DialogView showMessageDialog(int message, DialogClickListener listener) {
        return showDialog(message, listener);
    }

    public DialogView showMessageDialog(String message, DialogClickListener listener) {
        return showDialog(message, listener);
    }

    public DialogView showMessageDialog(int message, int right, DialogClickListener listener) {
        return showDialog(message, right, listener);
    }

    /**
     * A dialog showing the view, whose own right and left views act as the dialog's buttons: a
     * click closes the dialog and then tells the listener.
     */
    public SimpleDialogFragment showCustomDialog(View view, View right, View left, final DialogButtonListener listener) {
        // The fragment's own buttons are hidden, so only the passed views act as buttons.
        final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance().setContentView(view).hideButtons();
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first and the listener hears the click after.
                    // dismissAllowingStateLoss does not throw once the screen's state has been
                    // saved.
                    dialog.dismissAllowingStateLoss();
                    // With no listener a click still closes the dialog.
                    if (listener != null) {
                        listener.onLeftClick(dialog);
                    }
                }
            });
        }
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onRightClick(dialog);
                    }
                }
            });
        }
        if (!isFinishing()) {
            dialog.show(fragmentManager());
        }
        return dialog;
    }

    /** A dialog showing the view over two buttons with these texts. */
    public SimpleDialogFragment showCustomViewDialog(View view, String left, String right, DialogButtonListener listener) {
        // Unlike showCustomDialog, this keeps the fragment's own two buttons and reports them to
        // the listener.
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance().setContentView(view)
            .setLeftButtonText(left).setRightButtonText(right).setDialogClickListener(listener);
        if (!isFinishing()) {
            dialog.show(fragmentManager());
        }
        return dialog;
    }

    /** Signing out tells the server to drop the device's push registration, so it needs the network. */
    public boolean canLogout() {
        return isNetworkAvailable();
    }

    /** Keeps a flag under the key (an account, say) in the preferences. */
    public void setFlag(String key, boolean value) {
        // The same store and call as putBoolean.
        PreferenceHelper.getInstance().putBoolean(key, value);
    }

    public DialogView showCustomDialog(View view, boolean cancelable, DialogClickListener listener) {
        // Cancel and OK buttons under the view, with cancelable applied afterwards.
        DialogView dialog = new DialogView(context)
            .setView(view)
            .setButtons(context.getString(R.string.simple_dialog_cancel),
                context.getString(R.string.simple_dialog_ok))
            .setDialogClickListener(listener);
        dialog.setCancelable(cancelable);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public DialogView showViewDialog(View view, boolean cancelable, DialogClickListener listener) {
        // The same as showCustomDialog(view, cancelable, listener).
        return showCustomDialog(view, cancelable, listener);
    }

    /** A view in a dialog with the two given button texts. */
    public DialogView showViewDialog(View view, int left, int right, DialogClickListener listener) {
        // There is no setCancelable call here, so the dialog keeps DialogView's own setting.
        DialogView dialog = new DialogView(context)
            .setView(view)
            .setButtons(text(left), text(right))
            .setDialogClickListener(listener);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    // ---- window ----

    /** Dims the window behind a popup: alpha 1 is no dimming. */
    public void setBackgroundAlpha(float alpha, boolean dim) {
        // Only an Activity has a window to change; other contexts are left alone.
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: 0.5f with dim true adds FLAG_DIM_BEHIND and sets the window to half opacity,
        // while 1f with dim false restores it.
        params.alpha = alpha;
        if (dim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The change takes effect only once the attributes are set back on the window.
        window.setAttributes(params);
    }

    public void setWindowAlpha(float alpha, boolean dim) {
        // setWindowAlpha and dimBackground both pass straight to setBackgroundAlpha.
        setBackgroundAlpha(alpha, dim);
    }

    public void dimBackground(float alpha, boolean dim) {
        setBackgroundAlpha(alpha, dim);
    }

    /** Takes (or gives up) the audio focus for playing media. */
    public void requestAudioFocus(Context context, boolean request) {
        // Uses the context argument, not the helper's.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        if (request) {
            // With a null listener, focus loss is reported to no one. abandonAudioFocus(null)
            // releases the request made with that same null listener.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(null);
        }
    }

    /** Talking mode for two-way audio: communication mode with the speaker on, or back to normal. */
    public void setAudioMode(Context context, boolean talk) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        // MODE_IN_COMMUNICATION with the speaker on for talking; false restores MODE_NORMAL and
        // turns the speaker off.
        audioManager.setMode(talk ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(talk);
    }

    /** Unmutes (or mutes) the media stream. */
    public void setAudioEnabled(Context context, boolean enabled) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        // Flags 0: the volume changes without the system volume panel showing.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
            enabled ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
    }

    public void keepScreenOn(Activity activity, boolean on) {
        if (on) {
            // The flag holds only while this window is visible; clearing it lets the screen time
            // out again.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // ---- network and storage ----

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no connectivity service or no active network; the callers treat null
        // as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** Whether WeChat is installed on the phone. */
    public boolean isWeixinInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // false is reached.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isNetworkConnected() {
        // isNetworkConnected and isNetAvailable are the same check as isNetworkAvailable.
        return isNetworkAvailable();
    }

    public boolean isNetAvailable() {
        return isNetworkAvailable();
    }

    public boolean isWifiNetwork() {
        NetworkInfo info = activeNetwork();
        // Requires a connection of Wi-Fi type. A connected mobile network gives false here and
        // true in isMobileNetwork.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isWifiConnected() {
        return isWifiNetwork();
    }

    /** Whether the connected Wi-Fi's name is plain ASCII (and not empty), as a camera can join it. */
    public boolean isWifiSSIDValid() {
        // The Wi-Fi service is read through this helper's context.
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wifiInfo = wifi.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            // getSSID wraps a readable name in double quotes, as "\"Home\"", which becomes Home. A
            // name without quotes is tested as given.
            if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) ssid = ssid.substring(1, ssid.length() - 1);
            if (ssid != null) {
                // Every character must lie in 0x00-0x7F: Home gives true, Café false.
                return java.util.regex.Pattern.compile("^[\\x00-\\x7F]+$").matcher(ssid).matches();
            }
        }
        // No connection info gives false.
        return false;
    }

    public boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isSDCardValid() {
        // Only MEDIA_MOUNTED counts, so a read-only or removed card gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // ---- settings, kept by PreferenceHelper ----

    public String getConfig(String key) {
        // getConfig, saveConfig, removeConfig and the get and put forms below all use the one
        // PreferenceHelper instance. A key saved one way therefore reads back another:
        // saveConfig("k", true) is seen by getBoolean("k", false).
        return PreferenceHelper.getInstance().getString(key);
    }

    public boolean getConfig(String key, boolean defValue) {
        return PreferenceHelper.getInstance().getBoolean(key, defValue);
    }

    public int getConfig(String key, int defValue) {
        return PreferenceHelper.getInstance().getInt(key, defValue);
    }

    public void saveConfig(String key, String value) {
        PreferenceHelper.getInstance().putString(key, value);
    }

    public void saveConfig(String key, boolean value) {
        PreferenceHelper.getInstance().putBoolean(key, value);
    }

    public void saveConfig(String key, int value) {
        PreferenceHelper.getInstance().putInt(key, value);
    }

    public void removeConfig(String key) {
        PreferenceHelper.getInstance().remove(key);
    }

    public String getString(String key) {
        return PreferenceHelper.getInstance().getString(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return PreferenceHelper.getInstance().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return PreferenceHelper.getInstance().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return PreferenceHelper.getInstance().getLong(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        PreferenceHelper.getInstance().putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        PreferenceHelper.getInstance().putInt(key, value);
    }

    public void putLong(String key, long value) {
        PreferenceHelper.getInstance().putLong(key, value);
    }

    /** Shares a published clip's address (the older clip list's share), with its picture when it has one. */
    public void shareVideoUrl(String uri, String imagePath, ShareContentCustomizeCallback customCallback, PlatformActionListener callback) {
        // The sharing library is set up before the share sheet is built.
        ShareSDK.initSDK(this.context);
        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle(context.getString(R.string.share_video_one_key_title));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(uri);
        // text是分享文本
        oks.setText(context.getString(R.string.share_video_one_key_text) + uri);
        // The same address is the share's URL and also ends the share text.
        oks.setUrl(uri);
        // The image is optional here. For an app share the path is passed on even when it is null.
        if (imagePath != null) {
            oks.setImagePath(imagePath);
        }

        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.camera-home.example/home/index.html");
        // 是否直接分享（true则直接分享）
        oks.setSilent(false);
        // Each callback is set only when given.
        if (callback != null) {
            oks.setCallback(callback);
        }
        if (customCallback != null) {
            oks.setShareContentCustomizeCallback(customCallback);
        }
        // Hides share targets by country before show, so the sheet opens without them.
        isChinese(oks);

        // 启动分享GUI
        oks.show(this.context);
    }

    /**
     * Returns nothing; it only adds hidden platforms to oks.
     */
    public void isChinese(final OnekeyShare oks) {
        // For the CN country, Twitter and Facebook are hidden. For every other country, Weibo,
        // QZone and the three WeChat targets are hidden. The check uses the country, not the
        // language.
        if (context.getResources().getConfiguration().locale.getCountry().equals("CN")) {
            oks.addHiddenPlatform(Twitter.NAME);
            oks.addHiddenPlatform(Facebook.NAME);
        } else {
            oks.addHiddenPlatform(SinaWeibo.NAME);
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
            oks.addHiddenPlatform(WechatFavorite.NAME);
        }
    }
}
