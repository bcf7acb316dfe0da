package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.fragment.DiagnosisWifiFirstFragment;
import com.dorvania.yicamera.listener.FragmentSwitchListener;

/**
 * The Wi-Fi checks after a failed bind. The steps are the DiagnosisWifi fragments: it opens on the
 * first, and each step hands on to the next through onFragmentSwitch; back returns a step.
 */
public class DiagnosisWifiActivity extends CameraConnectionRootActivity implements FragmentSwitchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_wifi);
        setTitle(R.string.bind_problem_diagnosis);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flDiagnosisWifi, new DiagnosisWifiFirstFragment())
                    .commit();
        }
    }

    @Override
    public void onFragmentSwitch(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flDiagnosisWifi, fragment)
                .addToBackStack(null)
                .commit();
    }
}
