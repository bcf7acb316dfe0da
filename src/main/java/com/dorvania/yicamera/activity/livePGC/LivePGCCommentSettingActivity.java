/*
 * Shows the author of a live video as a settings-style screen: the avatar and name rows come from
 * the LivePGCVideoInfo passed in the launching intent. onCreate reads that object before initViews
 * runs, because initViews reads it to load the avatar and name.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.LivePGCVideoInfo;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.CircularImageView;
import com.dorvania.yicamera.view.LabelLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class LivePGCCommentSettingActivity extends SimpleBarRootActivity {

  /**
   * Read from the LIVE_VIDEO_INFO extra in onCreate; initViews depends on it already being set.
   */
  private LivePGCVideoInfo videoInfo;

  private LabelLayout iconLayout;
  private CircularImageView iconView;

  private LabelLayout nameLayout;
  private TextView nameText;

  private void initViews() {
    iconLayout = findView(R.id.llUserIcon);
    // Both rows only display data, so their indicator views are hidden.
    iconLayout.getIndicatorView().setVisibility(View.GONE);
    iconView = (CircularImageView) iconLayout.getDescriptionView();
    iconView.setBorderWidth(0);
    // Forces a square 45dp avatar by setting the width and copying it to the height before
    // reapplying the params.
    ViewGroup.LayoutParams lp = iconView.getLayoutParams();
    lp.width = DensityUtil.dp2px(45.0F);
    lp.height = lp.width;
    iconView.setLayoutParams(lp);

    nameLayout = findView(R.id.llUserName);
    nameLayout.getIndicatorView().setVisibility(View.GONE);
    nameText = (TextView) nameLayout.getDescriptionView();

    // Shows ic_user_def until the avatar loads, and center-crops the image to fill the square
    // view.
    Glide.with(this).asDrawable().load(videoInfo.authorAvatar).apply(new RequestOptions().placeholder(R.drawable.ic_user_def).centerCrop()).into(iconView);
    nameText.setText(videoInfo.authorName);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pgc_setting);
    setTitle(R.string.live_pgc_comment_setting);
    videoInfo = (LivePGCVideoInfo) getIntent().getParcelableExtra("LIVE_VIDEO_INFO");
    initViews();
  }
}
