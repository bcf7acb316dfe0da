/*
 * Shows the second screen of the Wi-Fi diagnosis sequence, reached from
 * DiagnosisWifiFirstFragment. Next asks the hosting activity, through FragmentSwitchListener, to
 * swap in DiagnosisWifiSecondFragment. Reconnect opens ConfigWifiActivity and finishes the hosting
 * activity. Unlike the first screen, neither button reports a statistics event. The listener is
 * held from onAttach until onDetach.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.ConfigWifiActivity;
import com.dorvania.yicamera.listener.FragmentSwitchListener;

public class DiagnosisWifiNewSecondFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_diagnosis_pic;
    private Button btnReconnect, btnNext;
    private FragmentSwitchListener mListener;

    public DiagnosisWifiNewSecondFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements FragmentSwitchListener, and it is
        // left null otherwise.
        if (activity instanceof FragmentSwitchListener) {
            mListener = (FragmentSwitchListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_wifi_new_second, container, false);

        btnReconnect = (Button) view.findViewById(R.id.btn_reconnect);
        iv_diagnosis_pic = (ImageView) view.findViewById(R.id.iv_diagnosis_pic);
        // The picture is set directly from its resource ID, with no separate bitmap decoding.
        iv_diagnosis_pic.setImageResource(R.drawable.img_diagnosis_timeout);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnReconnect.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Moves to DiagnosisWifiSecondFragment, which then decides on the next step by
                // region.
                mListener.onFragmentSwitch(new DiagnosisWifiSecondFragment());
                break;
            case R.id.btn_reconnect:
                // Leaves the diagnosis flow: opens the Wi-Fi configuration screen and finishes the
                // current activity, so Back does not return here.
                Intent intent = new Intent(getActivity(), ConfigWifiActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so the detached activity is not kept alive by this fragment.
        mListener = null;
    }
}
