/*
 * Shows a centered tip dialog holding a link to a sample timelapse video, an acknowledge button
 * and a close icon. One shared onClick handles all three. The link opens the stored page through
 * the router's web-view route, while the other two dismiss the dialog, which can't be closed any
 * other way.
 */
package com.syvolin.devicefunction.timelapse.iot;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvolin.yiplayer.R;

public class TimelapsedSampleDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "TimelapsedSampleDialogFragment";

    /**
     * Passed as the "path" extra of the web-view route when the sample link is tapped.
     */
    public static final String YI_TIMELAPSED_SAMPLE_URL = "http://www.vendor.example/mobile/delayvideo/delayvideo_demo.html?resource=http%3A%2F%2Fpublicfiles.vendor.example%2Ffiles%2FY30delay.mp4";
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses don't cancel the dialog; onStart also blocks outside touches.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return inflater
                .inflate(R.layout.devfun_floating_timelapsed_tips, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With setCancelable(false), only the acknowledge button and the close icon can close the
        // dialog.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is set to 80% of the screen width, e.g. 1080 px gives 864 px.
        layoutParams.width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.8f);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tvTimelapsedSampleVideo).setOnClickListener(this);
        view.findViewById(R.id.btnKnown).setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
    }

    public void show(FragmentManager fragmentManager) {
        // The fixed TAG is used as the fragment tag for this dialog.
        show(fragmentManager, TAG);
    }
}
