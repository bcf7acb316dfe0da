package com.dorvania.yicamera.flutter.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

/**
 * Container fragment of the Flutter "bound_service" page.
 */
public class BoundServiceFragment extends FlutterBoostFragment {
}
