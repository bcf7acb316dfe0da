/*
 * Shows the Wi-Fi diagnosis step that appears only in the China region branch after
 * DiagnosisWifiSecondFragment. Its one button asks the hosting activity, through
 * FragmentSwitchListener, to swap in DiagnosisWifiForthFragment, the final screen. The listener is
 * held from onAttach until onDetach.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.listener.FragmentSwitchListener;

public class DiagnosisWifiThirdFragment extends BaseFragment implements View.OnClickListener {

    private Button btnNext;
    private FragmentSwitchListener mListener;

    public DiagnosisWifiThirdFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set only when the activity implements the interface, and left null otherwise.
        if (activity instanceof FragmentSwitchListener) {
            mListener = (FragmentSwitchListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_wifi_third, container, false);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Goes to the same final screen that other regions reach directly from the second
                // step.
                mListener.onFragmentSwitch(new DiagnosisWifiForthFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
