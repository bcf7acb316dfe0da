package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvolin.yiplayer.R;

/**
 * Fills a window of the multi-camera screen that the user's plan does not open: it tells that a
 * cloud plan unlocks more windows.
 */
public class UnlockFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlock, container, false);
    }
}
