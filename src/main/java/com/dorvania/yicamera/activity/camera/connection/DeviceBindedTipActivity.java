/*
 * Shows a tip that a device is already bound, with its ID taken from the "did" extra. With the
 * default BIND_CODE of 57005 it shows a single hint. Any other code shows a hint that includes the
 * share-user count when one is given, plus two tips whose second half is coloured. Leaving by Back
 * or the navigation icon sets RESULT_OK before finishing.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

public class DeviceBindedTipActivity extends CameraConnectionRootActivity {

    private static final String TAG = "DeviceBindedTipActivity";
    /**
     * Used when the intent carries no BIND_CODE; this value selects the single short hint.
     */
    private int bindCode = 57005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        setContentView(R.layout.activity_device_binded_tip);
        setTitle(R.string.yiiot_pairing_installationt_yiiot);
        String deviceDid = getIntent().getStringExtra("did");
        bindCode = getIntent().getIntExtra("BIND_CODE", 57005);
        TextView tvId = findViewById(R.id.tvId);
        tvId.setText("ID\uff1a" + deviceDid);
        if (bindCode == 57005) {
            TextView tvBindTip = findViewById(R.id.tvBindTip);
            tvBindTip.setText(R.string.pairing_scan_to_add_camera_hint10);
        } else {
            String deviceShareUserCount = getIntent().getStringExtra("deviceShareUserCount");
            // An empty or missing deviceShareUserCount picks the hint without a count; otherwise
            // the count fills the format argument.
            if (TextUtils.isEmpty(deviceShareUserCount)) {
                TextView tvBindTip = findViewById(R.id.tvBindTip);
                tvBindTip.setText(getString(R.string.pairing_scan_to_add_camera_hint11_1));
            } else {
                TextView tvBindTip = findViewById(R.id.tvBindTip);
                tvBindTip.setText(getString(R.string.pairing_scan_to_add_camera_hint11, deviceShareUserCount));
            }
            findViewById(R.id.tvTip).setVisibility(View.VISIBLE);
            findViewById(R.id.tvTip2).setVisibility(View.VISIBLE);
            String str1 = getString(R.string.pairing_scan_to_add_camera_hint12);
            String str2 = getString(R.string.pairing_scan_to_add_camera_hint13);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str1 + str2);
            // The colour span runs from the end of str1 to the end of the text, so only str2 is
            // coloured. The same pattern below colours str4.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4286FE)), str1.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView tvTip = findViewById(R.id.tvTip);
            tvTip.setText(spannableStringBuilder);
            String str3 = getString(R.string.pairing_scan_to_add_camera_hint14);
            String str4 = getString(R.string.pairing_scan_to_add_camera_hint15);
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(str3 + str4);
            spannableStringBuilder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4286FE)), str3.length(), spannableStringBuilder2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView tvTip2 = findViewById(R.id.tvTip2);
            tvTip2.setText(spannableStringBuilder2);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.height_141dp), getResources().getDimensionPixelSize(R.dimen.height_137dp));
        // The image's left margin is half of the screen width minus the height_92dp size. For
        // example, a 1080 px screen and 276 px give 402 px.
        params.leftMargin = (DensityUtil.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.height_92dp)) / 2;
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_80dp);
        findViewById(R.id.ivBind).setLayoutParams(params);
    }


    @Override
    public void onNavigationIconClick(View v) {
        // Sets RESULT_OK before finishing, so the caller gets that result.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back takes the same path as the navigation icon, so it also returns RESULT_OK.
        onNavigationIconClick(null);
    }
}
