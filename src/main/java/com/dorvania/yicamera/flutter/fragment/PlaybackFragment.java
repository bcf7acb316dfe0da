package com.dorvania.yicamera.flutter.fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

/**
 * Container fragment of the Flutter "playback" page (a baby camera's recordings, shown by
 * BabyMusicFragment).
 */
public class PlaybackFragment extends FlutterBoostFragment {
}
