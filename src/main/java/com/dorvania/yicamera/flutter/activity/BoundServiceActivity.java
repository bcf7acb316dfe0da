/*
 * Shows the Flutter bound_service page in a fragment opened with no parameters, and forwards back
 * presses to it.
 */
package com.dorvania.yicamera.flutter.activity;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.flutter.fragment.BoundServiceFragment;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.syvolin.base.ui.BaseActivity;

import java.util.HashMap;

public class BoundServiceActivity extends BaseActivity {

    private BoundServiceFragment mBoundServiceFragment;

    @Override
    public void onBackPressed() {
        // Back presses go to the fragment's own handler; the activity default runs only if
        // onCreate has not yet set the fragment.
        if (mBoundServiceFragment != null) {
            mBoundServiceFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flutter_fragment);

        HashMap<String, Object> params = new HashMap<>();
        FlutterBoostFragment.CachedEngineFragmentBuilder builder = new FlutterBoostFragment.CachedEngineFragmentBuilder(BoundServiceFragment.class).a("bound_service").urlParams(params);
        mBoundServiceFragment = (BoundServiceFragment) builder.build();
        // replace removes anything already in fragment_container, so only this page is shown
        // there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mBoundServiceFragment).commit();
    }
}
