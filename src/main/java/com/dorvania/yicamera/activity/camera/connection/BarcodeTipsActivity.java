package com.dorvania.yicamera.activity.camera.connection;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.FirmwareUtil;

public class BarcodeTipsActivity extends CameraConnectionRootActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_tips);

        setTitle(R.string.use_barcode_tip_title);
        // Gives the title bar baseline the same colour as the window background.
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));

        findView(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish() only schedules the close, so the event is still reported from this
                // activity.
                StatisticHelper.reportYiEvent(BarcodeTipsActivity.this, YiEvent.PageQRCodeTips_IKnow);
            }
        });
        // Picks the scan animation by the product key held in FirmwareUtil, and a key not listed
        // here keeps the image set in the layout. Calling equals on the literal means a null key
        // does not throw.
        final ImageView scanView = (ImageView) findView(R.id.ivScanAnim);
        if("yunyi.camera.v1".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g1);
        } else if("yunyi.camera.htwo1".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g2);
        } else if("h19".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g3);
        } else if("yunyi.camera.mj1".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g4);
        }else if("h20".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g5);
        }else if("yunyi.camera.y20".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g6);
        }else if("y10".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g7);
        }else if("y19".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g9);
        }else if("h30".equals(FirmwareUtil.productKey)){
            scanView.setImageResource(R.drawable.img_scan_barcode_g8);
        }
        // The animation is started from the view's message queue, so it runs after onCreate
        // returns. The cast needs every drawable here, including the layout default, to be an
        // AnimationDrawable, or it throws ClassCastException.
        scanView.post(new Runnable() {
            @Override public void run() {
                AnimationDrawable anim = (AnimationDrawable) scanView.getDrawable();
                if (!anim.isRunning()) {
                    anim.start();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pageDuration comes from a base class, and it is reported on every pause, not only when
        // the page finishes.
        StatisticHelper.reportYiEventDuration(this, YiEvent.PageQRCodeTips, pageDuration);
    }

    @Override
    public void onNavigationIconClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
