/*
 * Screen that introduces the baby service. onCreate injects deviceManager, sets the layout and
 * routes both buttons to this activity's onClick. The buy button hands the activity and the
 * injected deviceManager to BabyServiceManager.activeService, and the back button closes the
 * screen. A private helper builds a centred, fixed-size dialog whose single button only dismisses
 * it.
 */
package com.syvolin.babycam;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.ScreenUtil2;

import javax.inject.Inject;

public class BabyServiceIntroductionActivity extends BaseActivity implements View.OnClickListener {
    @Inject
    IDeviceDataSource deviceManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before the click listeners are attached, because the buy handler
        // reads deviceManager.
        AppComponentHolder.component.injectBabyServiceIntroductionActivity(this);
        setContentView(R.layout.activit_baby_service_introduction);
        findView(R.id.tvBuyBaby).setOnClickListener(this);
        findView(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvBuyBaby) {
            BabyServiceManager.activeService(this, deviceManager);
        } else if (id == R.id.ivBack) {
            finish();
        }
    }


    /**
     * The dialog is built fresh on each call and holds no state after it is dismissed.
     */
    private void showNoDeviceTip() {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_baby_service_nobabydevice, null);
        TextView ok = view.findViewById(R.id.ok);
        ok.setText(R.string.baby_diary_activateText2);

        dialog.setContentView(view);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Window attributes are changed only after setContentView and before show, so the size
        // applies when the dialog first appears. The 259 by 361 dp size is converted to pixels for
        // the current screen density.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ScreenUtil2.dip2px(259, this);
        params.height = ScreenUtil2.dip2px(361, this);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.bg_corner8_ffffffff);
        dialog.show();
    }
}
