/*
 * A non-cancelable, untitled dialog shows a looping image animation above a message. newInstance
 * stores the message, and onViewCreated starts the animation and writes the message into the text
 * view. show(FragmentManager) adds the dialog under the fixed TAG.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.R;

public class LoadingDialogFragment extends DialogFragment {
    public static final String TAG = "GiftPackDialogFragment";
    private ImageView ivLoading;
    private TextView tvLoadingDescription;
    /**
     * Shown when setMsg is never called.
     */
    private String msg = "Loading";

    public static LoadingDialogFragment newInstance(String msg) {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.setMsg(msg);
        return loadingDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The back key and outside touches cannot close it, so code must dismiss it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the layout's own content visible.
        if(getDialog().getWindow() != null){
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = inflater.inflate(R.layout.dialog_fragment_loading, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLoading = view.findViewById(R.id.ivLoading);
        tvLoadingDescription = view.findViewById(R.id.tvLoadingDes);
        Animation loading = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        ivLoading.startAnimation(loading);
        tvLoadingDescription.setText(msg);
    }

    /**
     * Only takes effect before onViewCreated; later calls do not change the displayed text.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }
}
