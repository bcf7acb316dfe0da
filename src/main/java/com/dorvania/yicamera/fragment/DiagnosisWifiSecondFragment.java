/*
 * Shows a Wi-Fi diagnosis screen with a picture and a Next button. Next branches on region. When
 * RegionConfig.isChinaCountry() is true, the hosting activity swaps in DiagnosisWifiThirdFragment.
 * Otherwise it skips straight to DiagnosisWifiForthFragment. The switch goes through the
 * FragmentSwitchListener taken in onAttach and cleared in onDetach.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.listener.FragmentSwitchListener;
import com.dorvania.yicamera.region.RegionConfig;

public class DiagnosisWifiSecondFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_diagnosis_pic;
    private Button btnNext;
    private FragmentSwitchListener mListener;

    public DiagnosisWifiSecondFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is assigned only when the hosting activity implements
        // FragmentSwitchListener.
        if (activity instanceof FragmentSwitchListener) {
            mListener = (FragmentSwitchListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_wifi_second, container, false);
        iv_diagnosis_pic = (ImageView) view.findViewById(R.id.iv_diagnosis_pic);
        iv_diagnosis_pic.setImageResource(R.drawable.img_diagnosis_wifi_second);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The region is read on each tap, not once when the screen is created. Only the
                // China branch shows the extra third step; every other region goes directly to the
                // final reset-camera screen.
                if (RegionConfig.isChinaCountry()) {
                    mListener.onFragmentSwitch(new DiagnosisWifiThirdFragment());
                } else {
                    mListener.onFragmentSwitch(new DiagnosisWifiForthFragment());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once the fragment is detached.
        mListener = null;
    }
}
