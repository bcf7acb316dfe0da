package com.dorvania.yicamera.flutter;

import com.dorvania.yicamera.flutter.activity.FlutterBoostBaseActivity;

/**
 * The page container that FlutterBoostRouter starts for a Flutter page that is not opaque: the
 * base container on a transparent window (its theme in the manifest).
 */
public class TransparencyPageActivity extends FlutterBoostBaseActivity {
}
