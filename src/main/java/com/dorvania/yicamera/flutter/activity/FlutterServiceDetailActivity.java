/*
 * Opens the Flutter service_detail page in a fragment, passing four intent extras as page
 * parameters, and forwards back presses to it.
 */
package com.dorvania.yicamera.flutter.activity;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.flutter.fragment.ServiceDetailFragment;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.syvolin.base.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class FlutterServiceDetailActivity extends BaseActivity {
    private ServiceDetailFragment mServiceDetailFragment;

    @Override
    public void onBackPressed() {
        // Back presses go to the fragment once onCreate has created it; before that the activity
        // default applies.
        if (mServiceDetailFragment != null) {
            mServiceDetailFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flutter_fragment);

        // 相机uid
        String uid = getIntent().getStringExtra("uid");
        // 订单号
        String orderCode = getIntent().getStringExtra("orderCode");
        // 商品ID
        String skuId = getIntent().getStringExtra("skuId");
        // 业务类型
        String businessTypes = getIntent().getStringExtra("businessTypes");

        // All four keys are put even when an extra is missing, in which case the value is null.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("orderCode", orderCode);
        params.put("skuId", skuId);
        params.put("businessTypes", businessTypes);
        // The route name and the map reach the page through the cached-engine builder; the built
        // fragment is kept for back handling.
        FlutterBoostFragment.CachedEngineFragmentBuilder builder = new FlutterBoostFragment.CachedEngineFragmentBuilder(ServiceDetailFragment.class).a("service_detail").urlParams(params);
        mServiceDetailFragment = (ServiceDetailFragment) builder.build();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mServiceDetailFragment).commit();
    }
}
