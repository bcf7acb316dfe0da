/*
 * Shows a titleless dialog that cannot be cancelled, inflated from a tips layout over a
 * transparent window background. Tapping the sample-video text opens the fixed sample URL through
 * the router's web-view path and leaves the dialog open. The acknowledge button and the close icon
 * dismiss it, and because back-press and outside taps are disabled, they are the only ways to
 * close it.
 */
package com.syvolin.devicefunction.timelapse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvolin.yiplayer.R;

public class TimelapsedSampleDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "TimelapsedSampleDialogFragment";
    /**
     * Sent unchanged as the "path" string extra to the web-view route.
     */
    public static final String YI_TIMELAPSED_SAMPLE_URL = "http://www.camera-vendor.example/mobile/delayvideo/delayvideo_demo.html?resource=http%3A%2F%2Fpublicfiles.camera-vendor.example%2Fvendor_files%2FY30delay.mp4";

    public static TimelapsedSampleDialogFragment newInstance() {
        return new TimelapsedSampleDialogFragment();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvTimelapsedSampleVideo) {
            ARouter.getInstance().build("/app/web/view")
                    .withString("path", YI_TIMELAPSED_SAMPLE_URL)
                    .navigation();
        } else if (id == R.id.btnKnown || id == R.id.ivClose) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Disables both back-press and outside-touch dismissal, which leaves dismissal to the two
        // views handled in onClick.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own background define the
        // visible shape.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return inflater.inflate(R.layout.devfun_floating_timelapsed_tips, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three ids must exist in the inflated layout, since findViewById results are used
        // without a null check.
        view.findViewById(R.id.tvTimelapsedSampleVideo).setOnClickListener(this);
        view.findViewById(R.id.btnKnown).setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
    }

    public void show(FragmentManager fm) {
        // Uses TAG as the fragment tag, so the shown dialog can be found under that name.
        show(fm, TAG);
    }
}
