/*
 * Shows a Flutter Boost fragment in this activity. onCreate builds the fragment from a
 * cached-engine builder, with the intent's uid and charge info as its URL params, and swaps it
 * into the layout's fragment container. From then on, back presses are handed to that fragment.
 */
package com.dorvania.yicamera.flutter.activity;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.google.gson.Gson;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.syvolin.base.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the Flutter "charge_code_confirm" page (route /system/charge_code_confirm), passing the
 * camera's uid and the charge card ("cschargeinfo", as JSON) that the charge code screens found.
 */
public class FlutterChargeCodeConfirmActivity extends BaseActivity {
    /**
     * Set only in onCreate; while it is still null, back falls through to the activity's own
     * handling.
     */
    private FlutterBoostFragment mChargeCodeConfirmFragment;

    @Override
    public void onBackPressed() {
        if (mChargeCodeConfirmFragment != null) {
            // Back goes to the Flutter fragment instead of the activity, so the activity is not
            // finished here.
            mChargeCodeConfirmFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flutter_fragment);

        Map<String, Object> params = new HashMap<>();
        params.put("uid", getIntent().getStringExtra("uid"));
        // The serializable extra is turned into JSON text so the page gets a string; when the
        // extra is missing, Gson writes the text "null".
        params.put("cschargeinfo", new Gson().toJson(getIntent().getSerializableExtra("cschargeinfo")));
        FlutterBoostFragment.CachedEngineFragmentBuilder builder = new FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment.class).a("charge_code_confirm").urlParams(params);
        mChargeCodeConfirmFragment = builder.build();
        // replace leaves only this fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mChargeCodeConfirmFragment).commit();
    }
}
