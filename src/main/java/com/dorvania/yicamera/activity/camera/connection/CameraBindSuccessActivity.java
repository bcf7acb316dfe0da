/*
 * Shown after a camera is bound, it promotes the cloud service and offers two actions. Buying
 * opens the cloud purchase flow. Starting use posts a ConnectionExitEvent, a PathHolder carrying
 * the camera uid and a StatusConfig on the RxBus, then closes this page. The promo text and image
 * change for regions outside China and for the "h30" product.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.bus.event.ConnectionExitEvent;
import com.dorvania.yicamera.event.PathHolder;
import com.dorvania.yicamera.event.StatusConfig;
import com.syvolin.base.RxBus;
import com.syvolin.cloud.newCloud.manager.CloudManager;

public class CameraBindSuccessActivity extends SimpleBarRootActivity implements View.OnClickListener {
    public static final String TAG = "CameraBindSuccessActivity";
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_bind_success);

        findView(R.id.btnBuyCloud).setOnClickListener(this);
        findView(R.id.btnStartUse).setOnClickListener(this);
        // The uid from the launching intent is kept for the PathHolder event, and it is null if
        // the extra is missing.
        uid = getIntent().getStringExtra("uid");
        hideBaseLine(true);
        StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.PAGE_BIND_CLOUD);
        ImageView cloudServiceIntroduce = (ImageView) findView(R.id.cloudServiceIntroduce);

        // Outside China only the feature line changes to the international wording, and the rest
        // of the layout stays as it is.
        if (!RegionConfig.isChinaCountry()) {
            TextView tvSubTitle = (TextView) findView(R.id.cloudServiceFeature);
            tvSubTitle.setText(R.string.cloud_international_service_feature);
        }

        // Unlike the tips page, this calls equals on the key itself, so FirmwareUtil.productKey
        // must be non-null here.
        if (FirmwareUtil.productKey.equals("h30")) {
            cloudServiceIntroduce.setImageResource(R.drawable.img_cloud_service_introduce_h30);

            TextView tvTitle = (TextView) findView(R.id.cloudIntroduceTitle);
            TextView tvSubTitle = (TextView) findView(R.id.cloudIntroduceSubTitle);

            tvTitle.setText(R.string.cloud_bind_success_H30_title);
            tvSubTitle.setText(R.string.cloud_bind_success_H30_subtitle);
        }
    }

    private void toBuyCloud() {
        Intent launchIntent = new Intent();
        launchIntent.putExtra("uid", uid);
        CloudManager.getInstance().openCloudPurchase(null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuyCloud:
                toBuyCloud();
                StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.BIND_BUY_CLOUD);
                break;
            case R.id.btnStartUse:
                StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.BIND_START_USE);
                // Posting ConnectionExitEvent lets subscribed pages such as BindDiagnosisActivity
                // finish themselves. This page does not subscribe to it, so it finishes itself
                // below.
                RxBus.getInstance().post(new ConnectionExitEvent());
                RxBus.getInstance().post(new PathHolder(uid));
                RxBus.getInstance().post(new StatusConfig());
                finish();
                break;
        }
    }
}
