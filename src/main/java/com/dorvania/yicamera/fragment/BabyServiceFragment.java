package com.dorvania.yicamera.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

/**
 * The baby service's Flutter page ("baby_service") of the cloud service screen's second tab
 * (`CloudServiceBabyFragment`).
 */
public class BabyServiceFragment extends FlutterBoostFragment {
}
