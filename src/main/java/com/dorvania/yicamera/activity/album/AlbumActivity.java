package com.dorvania.yicamera.activity.album;

import android.os.Bundle;

import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The album screen: the photos and clips saved on this phone. Started from the players (with
 * "IS_TIMELAPSED" for the time-lapse clips) and from the "/system/album" route.
 * (Claimed by h10; the page host for the album fragments is filled in next.)
 */
public class AlbumActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
