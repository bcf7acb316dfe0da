/*
 * Hosts the Flutter notification page in a fragment with no parameters and routes back presses to
 * it.
 */
package com.dorvania.yicamera.flutter.activity;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.flutter.fragment.NotificationFragment;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.syvolin.base.ui.BaseActivity;

import java.util.HashMap;

public class NotificationActivity extends BaseActivity {

    private NotificationFragment mNotificationFragment;

    @Override
    public void onBackPressed() {
        // While the fragment exists it receives back presses; otherwise the activity's default
        // handling runs.
        if (mNotificationFragment != null) {
            mNotificationFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flutter_fragment);

        HashMap<String, Object> params = new HashMap<>();

        // Builds the fragment for the notification route on the cached engine; the empty map gives
        // the page no arguments.
        FlutterBoostFragment.CachedEngineFragmentBuilder builder = new FlutterBoostFragment.CachedEngineFragmentBuilder(NotificationFragment.class).a("notification").urlParams(params);
        mNotificationFragment = (NotificationFragment) builder.build();
        // Replaces whatever is in fragment_container with this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mNotificationFragment).commit();
    }
}
