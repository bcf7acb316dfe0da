package com.syvolin.babycam.voice;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.syvolin.babycam.AppComponentHolder;
import com.syvolin.base.bean.IUserDataSource;

/**
 * The dialog in which a baby voice is recorded, opened by BabyVoiceListFragment. Its managers are
 * set by BabyComponent.injectVoiceRecordingFragment; the list is told through Callback2 when the
 * dialog goes away.
 */
public class VoiceRecordingFragment extends DialogFragment {
    BabyVoiceManager babyVoiceManager;
    IUserDataSource userManager;
    private Callback2 callback;

    public interface Callback2 {
        void onDismiss();
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.component.injectVoiceRecordingFragment(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
