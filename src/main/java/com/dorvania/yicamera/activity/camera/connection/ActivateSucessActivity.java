/*
 * Success screen shown after free cloud activation: the back key is swallowed, and the start
 * button posts the bind-complete and cloud-account events for the uid, then returns to
 * MainActivity.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.event.model.BindCompleteEvent;
import com.dorvania.yicamera.event.model.CloudAccountEvent;
import com.syvolin.base.ui.BaseActivity;

public class ActivateSucessActivity extends BaseActivity implements View.OnClickListener {
    private View startButton;
    private String deviceUid;//当前设备的uid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_sucess);
        startButton = findView(R.id.btn_start);
        startButton.setOnClickListener(this);
        deviceUid = getIntent().getStringExtra("uid");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; other keys return false, which marks them as
        // unhandled.
        return keyCode == KeyEvent.KEYCODE_BACK;//屏蔽返回键
    }

    /**
     * This is the same sequence as ActivateCloudGuideActivity.enterMainScreen. CLEAR_TOP with
     * SINGLE_TOP reuses a running MainActivity and drops the guide screens above it.
     */
    @Override
    public void onClick(View v) {
        StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.BIND_START_USE);//点击开始使用埋点
        RxBus.getInstance().post(new BindCompleteEvent());
        RxBus.getInstance().post(new CloudAccountEvent(deviceUid));
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        ActivateSucessActivity.this.finish();
    }
}
