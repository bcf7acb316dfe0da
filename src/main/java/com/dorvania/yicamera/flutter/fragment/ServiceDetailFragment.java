package com.dorvania.yicamera.flutter.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

/**
 * Container fragment of the Flutter "service_detail" page.
 */
public class ServiceDetailFragment extends FlutterBoostFragment {
}
