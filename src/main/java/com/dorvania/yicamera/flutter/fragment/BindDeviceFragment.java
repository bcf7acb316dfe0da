package com.dorvania.yicamera.flutter.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

/**
 * Container fragment of the Flutter "bind_device" page.
 */
public class BindDeviceFragment extends FlutterBoostFragment {
}
