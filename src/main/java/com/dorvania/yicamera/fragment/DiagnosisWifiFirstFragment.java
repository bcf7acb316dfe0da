/*
 * Shows the first screen of a Wi-Fi diagnosis sequence, with a picture and two buttons. Next asks
 * the hosting activity, through FragmentSwitchListener, to swap in DiagnosisWifiNewSecondFragment.
 * Reconnect opens ConfigWifiActivity and finishes the hosting activity, which leaves the sequence.
 * Both buttons report a statistics event. The listener is taken in onAttach and cleared in
 * onDetach.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.ConfigWifiActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.listener.FragmentSwitchListener;

public class DiagnosisWifiFirstFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_diagnosis_pic;
    private Button btnReconnect, btnNext;
    private FragmentSwitchListener mListener;

    public DiagnosisWifiFirstFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements FragmentSwitchListener; otherwise
        // it stays null.
        if (activity instanceof FragmentSwitchListener) {
            mListener = (FragmentSwitchListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_wifi_first, container, false);

        btnReconnect = (Button) view.findViewById(R.id.btn_reconnect);
        iv_diagnosis_pic = (ImageView) view.findViewById(R.id.iv_diagnosis_pic);
        // Decodes the drawable into a Bitmap and sets it, instead of handing the resource ID to
        // the ImageView.
        iv_diagnosis_pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_diagnosis_wifi_first));
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnReconnect.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Moves to the next screen in the sequence, then records the Next event.
                mListener.onFragmentSwitch(new DiagnosisWifiNewSecondFragment());
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.PageWifiAdvice_Next);
                break;
            case R.id.btn_reconnect:
                // Opens the Wi-Fi configuration screen and finishes the current activity, so Back
                // does not return to the diagnosis.
                Intent intent = new Intent(getActivity(), ConfigWifiActivity.class);
                startActivity(intent);
                getActivity().finish();
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.PageWifiAdvice_ReenterWifiPwd);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the detached activity.
        mListener = null;
    }
}
