package com.dorvania.yicamera.flutter.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

/**
 * Container fragment of the Flutter "notification" page.
 */
public class NotificationFragment extends FlutterBoostFragment {
}
