/*
 * Lists binding problems for the user to choose from and routes each choice. An invalid barcode
 * goes to the camera reset page. Wi-Fi error, bind timeout and "none of the above" open
 * ProposalSolutionActivity, passing the tapped view's tag as the diagnosis type. Each choice is
 * also reported as an analytics event. A ConnectionExitEvent posted on the RxBus, such as the one
 * CameraBindSuccessActivity sends when the user starts using the camera, closes this page.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bus.event.ConnectionExitEvent;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class BindDiagnosisActivity extends CameraConnectionRootActivity {
    public static final String TAG = "BindDiagnosisActivity";

    public static final int DIAGNOSIS_TYPE_ERROR_WIFI = 1;
    //配对 超时诊断
    public static final int DIAGNOSIS_TYPE_BIND_TIMEOUT = 2;
    //什么都没看到诊断
    public static final int DIAGNOSIS_TYPE_NOT_ABOVE = 3;

    private RelativeLayout llInvalidBarcode;
    private RelativeLayout rlErrorWifi;
    private RelativeLayout rlBindTimeout;
    private RelativeLayout rlNotAbove;
    private TextView tvWifiPwdError;
    private TextView tvInvalidQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_diagnosis);
        setTitle(R.string.bind_problem_diagnosis);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);


        initView();
        registerRxBus();
    }

    private void initView() {
        llInvalidBarcode = (RelativeLayout) findView(R.id.diagnosis_invalid_barcode);
        rlErrorWifi = (RelativeLayout) findView(R.id.diagnosis_error_wifi);
        rlBindTimeout = (RelativeLayout) findView(R.id.diagnosis_timeout);
        rlNotAbove = (RelativeLayout) findView(R.id.diagnosis_not_above);

        llInvalidBarcode.setOnClickListener(this);
        rlErrorWifi.setOnClickListener(this);
        rlBindTimeout.setOnClickListener(this);
        rlNotAbove.setOnClickListener(this);

        tvWifiPwdError = (TextView) findView(R.id.tvWifiPwdError);
        tvInvalidQr = (TextView) findView(R.id.tvInvalidQR);
    }

    private void registerRxBus() {
        // Receives exit events on the main thread so that finish() runs on the UI thread.
        // AutoDispose ties the subscription to the scope from getScopeProvider(), so it is
        // disposed with that scope and needs no manual cleanup in onDestroy.
        RxBus.getInstance()
                .toObservable(ConnectionExitEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    AntsLog.d(TAG, "rxbus call ConnectionExitEvent");
                    finish();
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNavigationIconClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Views with an id not listed here fall through with no action. Within a case, reporting
        // and navigation run on the same click, so their order has no visible effect.
        switch (v.getId()) {
            case R.id.diagnosis_invalid_barcode:
                toActivity(ResetCameraActivity.class);
                StatisticHelper.reportYiEvent(BindDiagnosisActivity.this, YiEvent.PageProblemDiagnosis_DeviceTypeError);
                break;
            case R.id.diagnosis_error_wifi:
                toNext(v);
                StatisticHelper.reportYiEvent(BindDiagnosisActivity.this, YiEvent.PageProblemDiagnosis_WifiFailed);
                break;
            case R.id.diagnosis_not_above:
                StatisticHelper.reportYiEvent(BindDiagnosisActivity.this, YiEvent.PageProblemDiagnosis_NoneAbove);
                toNext(v);
                break;
            case R.id.diagnosis_timeout:
                StatisticHelper.reportYiEvent(BindDiagnosisActivity.this, YiEvent.PageProblemDiagnosis_BindTimeout);
                toNext(v);
                break;
        }
    }

    /**
     * The tag goes through toString(), so every routed view needs a tag set in the layout or this
     * throws NullPointerException. The next page receives the diagnosis type as a String extra
     * named "diagnosisType", not as an int.
     */
    private void toNext(View v) {
        Intent intent = new Intent(BindDiagnosisActivity.this, ProposalSolutionActivity.class);
        intent.putExtra("diagnosisType", v.getTag().toString());
        startActivity(intent);
    }

}
