package com.dorvania.yicamera.activity.album;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The video editor that the Flutter pages' "videoEdit" route opens with the video to edit (extras
 * "videoInfo", "uid", "path", "timeStamp", "videoId"); no version holds its code, so it shows its
 * plain screen.
 */
public class VideoBackgroundMusicActivity extends SimpleBarRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_background_music);
    }
}
