package com.dorvania.yicamera.flutter.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

/**
 * Container fragment of the Flutter "cloud_my" page.
 */
public class ChinaCloudMyFragment extends FlutterBoostFragment {
}
