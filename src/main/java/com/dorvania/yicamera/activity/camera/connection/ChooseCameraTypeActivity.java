/*
 * Lets the user pick one of six camera models. Each accepted choice writes a model string into the
 * static CameraConfig.cameraType, clears CameraConfig.manualSetup, opens WaitConnectionActivity,
 * logs a selection event and finishes. The choice travels only through that static state, not
 * through an intent extra. In Mi builds, G1 and G4 are refused with a dialog unless isYiAccount is
 * true. For the other four models, events go to MiSelectCamera only for a Mi build with
 * isYiAccount true, and to YiSelectCamera otherwise.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.config.CameraConfig;
import com.syvolin.base.ui.DialogButtonListener;

public class ChooseCameraTypeActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_camera_type);
        setTitle(R.string.connection_choose_camera_type_title);
        setBackgroundColor(getResources().getColor(R.color.windowBackground));
        findView(R.id.llChooseCameraTypeG1).setOnClickListener(this);
        findView(R.id.llChooseCameraTypeG2).setOnClickListener(this);
        findView(R.id.llChooseCameraTypeG3).setOnClickListener(this);
        findView(R.id.llChooseCameraTypeG4).setOnClickListener(this);
        findView(R.id.llChooseCameraTypeG5).setOnClickListener(this);
        findView(R.id.llChooseCameraTypeG6).setOnClickListener(this);
        // The G4 row is kept only in Mi builds; elsewhere GONE removes it from the layout so it
        // takes no taps.
        if (!RegionConfig.isMiVersion()) {
            findView(R.id.llChooseCameraTypeG4).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llChooseCameraTypeG1:
                // In a Mi build whose user is not isYiAccount, G1 is refused: a dialog shows,
                // CameraConfig is left untouched and this screen stays open.
                if (RegionConfig.isMiVersion() && !isYiAccount()) {
                    getHelper().showMessageDialog(R.string.connection_yi_account_not_support_g1, R.string.ok, (DialogButtonListener) null);
                    return;
                }
                // Both static fields are written before toActivity, so they already hold this
                // choice when WaitConnectionActivity is created.
                CameraConfig.cameraType = "yunyi.camera.v1";
                CameraConfig.manualSetup = false;
                toActivity(WaitConnectionActivity.class);
                // G1 always logs under MiSelectCamera, unlike G2, G3, G5 and G6, which pick the
                // event name by build and account.
                StatisticHelper.reportEventResult(this, "MiSelectCamera", "H18");
                finish();
                break;
            case R.id.llChooseCameraTypeG2:
                CameraConfig.cameraType = "yunyi.camera.htwo1";
                CameraConfig.manualSetup = false;
                toActivity(WaitConnectionActivity.class);
                // Only a Mi build with isYiAccount true gives MiSelectCamera; for example, a
                // non-Mi build logs YiSelectCamera whatever the account.
                if (RegionConfig.isMiVersion() && isYiAccount()) {
                    StatisticHelper.reportEventResult(this, "MiSelectCamera", "H21");
                } else {
                    StatisticHelper.reportEventResult(this, "YiSelectCamera", "H21");
                }
                finish();
                break;
            case R.id.llChooseCameraTypeG3:
                CameraConfig.cameraType = "h19";
                CameraConfig.manualSetup = false;
                toActivity(WaitConnectionActivity.class);
                if (RegionConfig.isMiVersion() && isYiAccount()) {
                    StatisticHelper.reportEventResult(this, "MiSelectCamera", "H19");
                } else {
                    StatisticHelper.reportEventResult(this, "YiSelectCamera", "H19");
                }
                finish();
                break;
            case R.id.llChooseCameraTypeG4:
                // Same refusal rule as G1, with its own message.
                if (RegionConfig.isMiVersion() && !isYiAccount()) {
                    getHelper().showMessageDialog(R.string.connection_yi_account_not_support_g4, R.string.ok, (DialogButtonListener) null);
                    return;
                }
                CameraConfig.cameraType = "yunyi.camera.mj1";
                CameraConfig.manualSetup = false;
                toActivity(WaitConnectionActivity.class);
                StatisticHelper.reportEventResult(this, "MiSelectCamera", "M10");
                finish();
                break;
            case R.id.llChooseCameraTypeG5:
                CameraConfig.cameraType = "h20";
                CameraConfig.manualSetup = false;
                toActivity(WaitConnectionActivity.class);
                if (RegionConfig.isMiVersion() && isYiAccount()) {
                    StatisticHelper.reportEventResult(this, "MiSelectCamera", "H20");
                } else {
                    StatisticHelper.reportEventResult(this, "YiSelectCamera", "H20");
                }
                finish();
                break;
            case R.id.llChooseCameraTypeG6:
                CameraConfig.cameraType = "yunyi.camera.y20";
                CameraConfig.manualSetup = false;
                toActivity(WaitConnectionActivity.class);
                if (RegionConfig.isMiVersion() && isYiAccount()) {
                    StatisticHelper.reportEventResult(this, "MiSelectCamera", "Y20");
                } else {
                    StatisticHelper.reportEventResult(this, "YiSelectCamera", "Y20");
                }
                finish();
            default:
                break;
        }
    }

    /**
     * Compares the current user's type string with "20"; getUser() and getUserType() must be
     * non-null here, or the call throws.
     */
    private boolean isYiAccount() {
        return UserManager.getInstance().getUser().getUserType().equals("20");
    }

}
