/*
 * Shows the last screen of the Wi-Fi diagnosis sequence. Here the button is relabeled to reset the
 * camera and opens ResetCameraActivity. The picture and description text are set in onResume, so
 * they are applied again each time the screen comes back to the foreground.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.ResetCameraActivity;
import com.dorvania.yicamera.listener.FragmentSwitchListener;

public class DiagnosisWifiForthFragment extends BaseFragment {

    private ImageView iv_diagnosis_pic;
    private Button btnNext;
    private TextView tv_diagnosis_description;
    private FragmentSwitchListener mListener;

    public DiagnosisWifiForthFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_wifi_forth, container, false);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        tv_diagnosis_description = (TextView) view.findViewById(R.id.tv_diagnosis_description);
        iv_diagnosis_pic = (ImageView) view.findViewById(R.id.iv_diagnosis_pic);
        // Replaces the label given in the shared layout with the reset-camera text.
        btnNext.setText(R.string.connection_reset_camera);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity is not finished here, so Back from the reset screen returns
                // to this page.
                Intent intent = new Intent(getActivity(), ResetCameraActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These values override whatever the layout shows, and they are set again on each resume.
        iv_diagnosis_pic.setImageResource(R.drawable.img_diagnosis_error_firmware);
        tv_diagnosis_description.setText(R.string.bind_diagnosis_description_not_above_china);
    }
}
