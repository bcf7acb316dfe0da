/*
 * Summary screen shown after a live video ends. It reads the video info and optional replay info
 * from the intent, fills in the name, cover, duration and viewer counts, and offers two actions.
 * One opens the player for playback, the other closes this screen.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.LivePGCReplayInfo;
import com.dorvania.yicamera.bean.LivePGCVideoInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.log.AntsLog;

public class LivePGCFinishedActivity extends BaseActivity implements View.OnClickListener {

  private TextView liveNameText;
  private TextView totalViewerText;
  private TextView peakViewerText;
  private TextView durationText;

  private TextView playbackText;
  private Button finishButton;

  private ImageView coverImage;

  private LivePGCVideoInfo videoInfo;
  private LivePGCReplayInfo replayInfo;

  private void initViews() {
    playbackText = findView(R.id.tvTabToPlayback);
    finishButton = findView(R.id.btnFinish);
    liveNameText = findView(R.id.tvLiveName);
    peakViewerText = findView(R.id.tvPeakViewerCnt);
    coverImage = findView(R.id.ivLiveInfoCoverImg);

    playbackText.setOnClickListener(this);
    finishButton.setOnClickListener(this);

    durationText = findView(R.id.tvLiveDuration);
    totalViewerText = findView(R.id.tvTotalViewerCnt);

    // Both objects come from the launching intent; only the replay info is checked for null below.
    videoInfo = (LivePGCVideoInfo) getIntent().getParcelableExtra("LIVE_VIDEO_INFO");
    replayInfo = (LivePGCReplayInfo) getIntent().getParcelableExtra("LIVE_VIDEO_REPLAY_INFO");

    // The make-replay row stays in its layout state unless makeReplay is exactly the string "1".
    if (videoInfo.makeReplay.equals("1")) {
      findView(R.id.rlMakeReplay).setVisibility(View.VISIBLE);
    }
    liveNameText.setText("" + videoInfo.name);
    Glide.with(this).asDrawable().load(videoInfo.coverUrl).apply(new RequestOptions().placeholder(R.drawable.live_pgc_bg_default).centerCrop()).into(coverImage);

    // Without replay info the duration and viewer texts keep whatever the layout defines.
    if (replayInfo != null) {
      int length = replayInfo.getLength();
      if (length > 0) {
        // Seconds become zero-padded hours and minutes. For example, 3725 gives hour 1 and min 2,
        // formatted as "01" and "02". Leftover seconds are dropped, and a length of 0 or less
        // leaves the duration text untouched.
        int hour = length / 3600;
        int min = length % 3600 / 60;
        durationText.setText("" + String.format(getString(R.string.live_pgc_replay_duation), String.format("%02d", hour), String.format("%02d", min)));
      }
      totalViewerText.setText(String.valueOf(replayInfo.getViewCount()));
      peakViewerText.setText(String.valueOf(replayInfo.getPeakViewCount()));
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvTabToPlayback:
        Intent intent = new Intent(this, LivePGCPlayerActivity.class);
        intent.putExtra("LIVE_PGC_VIDEO_FROM", 2);
        // The info is marked STOPPED and its play URL is cleared before it is handed to the
        // player, which is opened with source value 2.
        videoInfo.state = "STOPPED";
        videoInfo.videoPlayUrl = null;
        intent.putExtra("LIVE_VIDEO_INFO", videoInfo);
        // There is no break here, so control falls into the btnFinish case and this screen also
        // finishes after starting the player.
        startActivity(intent);
      case R.id.btnFinish:
        finish();
        break;
      default:
        AntsLog.e("LivePGCFinishedActivity", "onClick default");
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.live_pgc_finished);
    initViews();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }
}
