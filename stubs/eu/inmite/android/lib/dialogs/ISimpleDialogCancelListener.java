// Stand-in for the android-styled-dialogs library (eu.inmite, not served): a dialog's cancel listener.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogCancelListener {
    void onCancelled(int requestCode);
}
