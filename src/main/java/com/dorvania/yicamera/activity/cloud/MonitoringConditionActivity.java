/*
 * Shows whether a device meets two keep-monitoring conditions, power and all-day cloud support,
 * marking each as achieved or unachieved with an icon and a text colour. Power comes from the
 * DEVICE_POWER extra, default false, and cloud support comes from CloudManager's info for the
 * DEVICE_UID device. When cloud support is missing, an open-cloud button is shown; a tap reports a
 * click, stores a preference flag that the cloud introduction was clicked, and opens the purchase
 * flow for that device. An animated image on the power row is started in onCreate and stopped in
 * onDestroy.
 */
package com.dorvania.yicamera.activity.cloud;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.newCloud.manager.CloudManager;

public class MonitoringConditionActivity extends SimpleBarRootActivity {
    public static final String DEVICE_UID = "DEVICE_UID";
    public static final String DEVICE_POWER = "DEVICE_POWER";
    public static final String DEVICE_CLOUD = "DEVICE_CLOUD";
    /**
     * isCloud is whether the device's cloud info reports all-day support.
     */
    private boolean isPower, isCloud;
    private String uid;
    private TextView tvPower, tvCloud, tvOpenCloud;
    private ImageView ivPower;
    private Drawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring_condition);
        setTitle(R.string.camera_w10_condition_keepMonitoring);
        uid = getIntent().getStringExtra(DEVICE_UID);
        isPower = getIntent().getBooleanExtra(DEVICE_POWER, false);
        tvPower = (TextView) findView(R.id.tvPower);
        ivPower = (ImageView) findView(R.id.ivPower);
        drawable = ivPower.getDrawable();
        // Only an AnimationDrawable is started; any other drawable is left as it is.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        tvCloud = (TextView) findView(R.id.tvCloud);
        tvOpenCloud = (TextView) findView(R.id.tvOpenCloud);
        tvOpenCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticHelper.reportClickEvent(MonitoringConditionActivity.this, StatisticHelper.ClickEvent.DISCOVER_CLOUD_PURCHASE_CLICK);
                PreferenceHelper.getInstance().putBoolean("IS_CLOUD_INTRODUCTION_CLICKED", true);
                CloudManager.getInstance().openCloudPurchase(null, uid);
            }
        });
        queryCloudOrder();
    }

    private void queryCloudOrder() {
        // The state is read synchronously from CloudManager, then both rows are drawn.
        isCloud = CloudManager.getInstance().getDeviceCloudInfo(uid).isSupportAllDay();
        initStatus();
    }

    private void initStatus() {
        // Met conditions get the yes icon and the green colour; unmet ones get the no icon and the
        // color_FF5500 colour.
        if (isPower) {
            tvPower.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_monitor_condition_yes), null, null, null);
            tvPower.setTextColor(getResources().getColor(R.color.green));
            tvPower.setText(R.string.system_achieved);
        } else {
            tvPower.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_monitor_condition_no), null, null, null);
            tvPower.setTextColor(getResources().getColor(R.color.color_FF5500));
            tvPower.setText(R.string.system_unachieved);
        }
        if (isCloud) {
            tvCloud.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_monitor_condition_yes), null, null, null);
            tvCloud.setTextColor(getResources().getColor(R.color.green));
            // The purchase button is hidden once cloud support is met, and shown otherwise.
            tvOpenCloud.setVisibility(View.GONE);
            tvCloud.setText(R.string.system_achieved);
        } else {
            tvCloud.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_monitor_condition_no), null, null, null);
            tvCloud.setTextColor(getResources().getColor(R.color.color_FF5500));
            tvOpenCloud.setVisibility(View.VISIBLE);
            tvCloud.setText(R.string.system_unachieved);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and drops the reference, so the drawable is not kept running after
        // destroy.
        if (drawable != null) {
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            drawable = null;
        }
    }
}
