// Stand-in for the android-styled-dialogs library (eu.inmite, not served): the answer to a simple
// dialog, handed to the dialog in its arguments.
package eu.inmite.android.lib.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

/** Each button's answer; a caller overrides the ones it waits for. */
public abstract class CustomDialogCallback implements Parcelable, ISimpleDialogCancelListener {

    public void onPositiveButtonClicked(int requestCode) {
    }

    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onCancelled(int requestCode) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
