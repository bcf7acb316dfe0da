/*
 * Shows a Flutter Boost fragment built in onCreate with the intent's "path" as its only URL param.
 * Back presses go to that fragment once it exists, and otherwise to the activity.
 */
package com.dorvania.yicamera.flutter.activity;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.syvolin.base.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the Flutter "china_purchase" page (route /system/china_purchase), passing the page path
 * from the intent.
 */
public class FlutterChinaPurchaseActivity extends BaseActivity {
    /**
     * Null until onCreate builds it.
     */
    private FlutterBoostFragment mChinaPurchaseFragment;

    @Override
    public void onBackPressed() {
        if (mChinaPurchaseFragment != null) {
            // The Flutter fragment handles back instead of the activity finishing.
            mChinaPurchaseFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flutter_fragment);

        Map<String, Object> params = new HashMap<>();
        // A missing "path" extra is passed on as a null value under that key.
        params.put("path", getIntent().getStringExtra("path"));
        FlutterBoostFragment.CachedEngineFragmentBuilder builder = new FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment.class).a("china_purchase").urlParams(params);
        mChinaPurchaseFragment = builder.build();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mChinaPurchaseFragment).commit();
    }
}
