/*
 * Shows a suggested fix for a failed bind, chosen by the "diagnosisType" extra, and leads on to
 * ResetCameraActivity. Type 1 skips this screen for DiagnosisWifiActivity, and types 2 and 3 swap
 * the image and text. The screen also closes when a ConnectionExitEvent is posted on RxBus, which
 * ResetCameraActivity does when it moves on to a waiting screen.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bus.event.ConnectionExitEvent;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ProposalSolutionActivity extends CameraConnectionRootActivity {

    private TextView tvDiagnosisDescription;
    private ImageView ivDiagnosisPic;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal_solution);
        setTitle(R.string.bind_proposal_solution);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));
        hideBaseLine(true);
        ivDiagnosisPic = findView(R.id.iv_diagnosis_pic);
        tvDiagnosisDescription = findView(R.id.tv_diagnosis_description);
        // Default text, kept for unknown types and repeated by type 3, which also changes the
        // image.
        tvDiagnosisDescription.setText(R.string.bind_diagnosis_description_not_above_china);
        btnNext = findView(R.id.btn_next);
        btnNext.setOnClickListener(this);
        if (getIntent() != null) {
            // The extra is a string holding a number; a missing or non-numeric value makes
            // parseInt throw.
            showSolution(Integer.parseInt(getIntent().getStringExtra("diagnosisType")));
        }
        registerRxBus();
    }

    @Override
    public void onNavigationIconClick(View view) {//返回键触发
        finish();
    }

    @Override
    public void onBackPressed() {//虚拟返回键触发
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // This screen stays open under ResetCameraActivity until that screen's
                // ConnectionExitEvent closes it.
                toActivity(ResetCameraActivity.class);
                break;
            default:
                break;
        }
    }

    private void registerRxBus() {
        // AutoDispose ties the subscription to getScopeProvider, so it ends with the activity's
        // scope; events are delivered on the main thread before finish runs.
        RxBus.getInstance().toObservable(ConnectionExitEvent.class).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(connectionExitEvent -> {
            AntsLog.d("ProposalSolutionActivity", "rxbus call ConnectionExitEvent");
            finish();
        });
    }

    private void showSolution(int type) {
        switch (type) {
            case 1:
                toActivity(DiagnosisWifiActivity.class);
                // Type 1 hands off right away and closes, so this screen never shows its own
                // content for it.
                finish();
                break;
            case 2:
                ivDiagnosisPic.setImageResource(R.drawable.img_diagnosis_timeout);
                tvDiagnosisDescription.setText(R.string.bind_diagnosis_description_timeout);
                break;
            case 3:
                ivDiagnosisPic.setImageResource(R.drawable.img_diagnosis_error_firmware);
                tvDiagnosisDescription.setText(R.string.bind_diagnosis_description_not_above_china);
                break;
            default:
                break;
        }
    }

}
