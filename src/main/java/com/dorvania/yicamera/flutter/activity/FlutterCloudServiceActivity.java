/*
 * Hosts the Flutter cloud_set page in a fragment opened with an empty parameter map, and routes
 * back presses to it.
 */
package com.dorvania.yicamera.flutter.activity;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.flutter.fragment.CloudSetFragment;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.syvolin.base.ui.BaseActivity;

import java.util.HashMap;

public class FlutterCloudServiceActivity extends BaseActivity {

    private CloudSetFragment mCloudSetFragment;

    @Override
    public void onBackPressed() {
        // Back presses are handed to the fragment while it exists, falling back to the activity
        // default otherwise.
        if (mCloudSetFragment != null) {
            mCloudSetFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flutter_fragment);

        HashMap<String, Object> params = new HashMap<>();

        FlutterBoostFragment.CachedEngineFragmentBuilder builder = new FlutterBoostFragment.CachedEngineFragmentBuilder(CloudSetFragment.class).a("cloud_set").urlParams(params);
        mCloudSetFragment = (CloudSetFragment) builder.build();
        // commit is asynchronous, so the fragment is attached after onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mCloudSetFragment).commit();
    }
}
