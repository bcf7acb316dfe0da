/*
 * Shows the user's security score screen: the score list comes from the "USER_SECURITY_SCORE_LIST"
 * intent extra or, if absent, from ScoreManager, and refreshScore turns it into the headline
 * score, its change, a rating band and five values on the SpiderView chart. Five radio tabs share
 * one onCheckedChanged path, which swaps the description image and text, picks the highlighted
 * chart dimension and, through reportTabClick, moves the pointer arrow and reports a statistics
 * event. The navigation icon closes the screen, the tip icon opens a help page in WebViewActivity,
 * and onPause reports how long the page was open.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.ScoreManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.gson.GetUserScoreResponse;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.view.SpiderView;
import com.syvolin.base.ui.BaseActivity;

import java.util.List;

public class UserSecurityLearnActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView ivNavigation;
    private RadioGroup rgMainTab;
    private ImageView ivTip;
    private RadioButton rbSecuritySmartTab;
    private RadioButton rbSecurityAlertTab;
    private RadioButton rbSecurityAttentionTab;
    private RadioButton rbSecurityServiceTab;
    private RadioButton rbSecurityActionTab;
    private TextView tvScore;
    private RelativeLayout rlTopPart;
    private ImageView ivDes;
    private TextView tvDes;
    private ImageView ivArrowSmart;
    private ImageView ivArrowAlert;
    private ImageView ivArrowAttention;
    private ImageView ivArrowService;
    private ImageView ivArrowAction;
    private ImageView ivScoreArrows;
    private TextView tvChangeScore;
    private TextView tvScoreEvaluate;
    private TextView tvSecurityDes;
    private SpiderView svDimension;

    /**
     * Entry 0 is treated as the current score and entry 1, when present, as the baseline the
     * change is measured against; null until the intent extra or the network result sets it.
     */
    List<GetUserScoreResponse.DataBean.ScorelistBean> scoreList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_security_learn);
        // All view lookups and the first data load happen here, so initViews must run after
        // setContentView or findView has no layout to search.
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        rlTopPart = (RelativeLayout) findView(R.id.rlTopPart);
        ivDes = (ImageView) findView(R.id.ivDes);
        tvDes = (TextView) findView(R.id.tvDes);
        ivArrowSmart = (ImageView) findView(R.id.ivArrowSmart);
        ivArrowAlert = (ImageView) findView(R.id.ivArrowAlert);
        ivArrowAttention = (ImageView) findView(R.id.ivArrowAttention);
        ivArrowService = (ImageView) findView(R.id.ivArrowService);
        ivArrowAction = (ImageView) findView(R.id.ivArrowAction);
        svDimension = (SpiderView) findView(R.id.svDimension);
        tvSecurityDes = (TextView) findView(R.id.tvSecurityDes);
        tvScoreEvaluate = (TextView) findView(R.id.tvScoreEvaluate);
        ivScoreArrows = (ImageView) findView(R.id.ivScoreArrows);
        tvChangeScore = (TextView) findView(R.id.tvChangeScore);

        ivNavigation = (ImageView) findView(com.syvolin.cloud.R.id.ivNavigation);
        ivNavigation.setOnClickListener(this);
        rgMainTab = (RadioGroup) findView(R.id.rgMainTab);
        // The listener is attached before selectTab runs, so a selection change made by the
        // initial selectTab call reaches onCheckedChanged like a user tap.
        rgMainTab.setOnCheckedChangeListener(this);

        ivTip = (ImageView) findView(R.id.ivTip);
        ivTip.setOnClickListener(this);

        rbSecuritySmartTab = (RadioButton) findView(R.id.rbSecuritySmartTab);
        rbSecurityAlertTab = (RadioButton) findView(R.id.rbSecurityAlertTab);
        rbSecurityAttentionTab = (RadioButton) findView(R.id.rbSecurityAttentionTab);
        rbSecurityServiceTab = (RadioButton) findView(R.id.rbSecurityServiceTab);
        rbSecurityActionTab = (RadioButton) findView(R.id.rbSecurityActionTab);
        tvScore = (TextView) findView(R.id.tvScore);
        selectTab(R.id.rbSecuritySmartTab);
        Intent intent = getIntent();
        // A list passed in by the caller skips the network request; only when the extra is missing
        // does the screen fetch and show a loading indicator.
        if (intent != null && intent.getSerializableExtra("USER_SECURITY_SCORE_LIST") != null) {
            scoreList = (List<GetUserScoreResponse.DataBean.ScorelistBean>) intent.getSerializableExtra("USER_SECURITY_SCORE_LIST");
            refreshScore();
        } else {
            loadScoreList();
        }
        // Once the chart draws for the first time it re-selects dimension 4, the same index the
        // default smart tab maps to in onCheckedChanged.
        svDimension.setFirstDrawListener(new SpiderView.OnFirstDrawListener() {
            @Override
            public void onFirstDraw() {
                svDimension.setSelectDimension(4);
            }
        });

    }

    /**
     * Fetches the scores asynchronously; on failure it only hides the loading indicator, so the
     * score views keep their layout defaults.
     */
    private void loadScoreList() {
        showLoading();
        ScoreManager.getInstance().getUserScore(
                new HttpClientCallback<GetUserScoreResponse>() {
                    @Override
                    public void onFailure(int errorType, Bundle bundle) {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(int rc, GetUserScoreResponse responseData) {
                        dismissLoading();
                        scoreList = responseData.getData().getScorelist();
                        // A null list from the response leaves the screen untouched instead of
                        // reaching refreshScore, which reads scoreList.size().
                        if (scoreList != null)
                            refreshScore();
                    }
                }
        );
    }

    /**
     * All five arrows are hidden first so exactly one remains visible; an unknown id, such as -1
     * when the group is cleared, returns before reporting and leaves every arrow hidden.
     */
    private void reportTabClick(int checkedId) {
        YiEvent event = null;
        ivArrowSmart.setVisibility(View.INVISIBLE);
        ivArrowAlert.setVisibility(View.INVISIBLE);
        ivArrowAttention.setVisibility(View.INVISIBLE);
        ivArrowService.setVisibility(View.INVISIBLE);
        ivArrowAction.setVisibility(View.INVISIBLE);
        switch (checkedId) {
            case R.id.rbSecuritySmartTab:
                ivArrowSmart.setVisibility(View.VISIBLE);
                event = YiEvent.ScoreInfoSmartClick;
                break;
            case R.id.rbSecurityAlertTab:
                ivArrowAlert.setVisibility(View.VISIBLE);
                event = YiEvent.ScoreInfoGuardClick;
                break;
            case R.id.rbSecurityAttentionTab:
                ivArrowAttention.setVisibility(View.VISIBLE);
                event = YiEvent.ScoreInfoAttentionClick;
                break;
            case R.id.rbSecurityServiceTab:
                ivArrowService.setVisibility(View.VISIBLE);
                event = YiEvent.ScoreInfoServiceClick;
                break;
            case R.id.rbSecurityActionTab:
                ivArrowAction.setVisibility(View.VISIBLE);
                event = YiEvent.ScoreInfoActionClick;
                break;
            default:
                return;
        }
        StatisticHelper.reportYiEvent(this, event);
    }

    private void refreshScore() {
        // An empty list changes nothing on screen.
        if (scoreList.size() > 0) {
            double score = scoreList.get(0).getGeneral();
            // The score is truncated, not rounded, for display: 85.9 shows as "85".
            tvScore.setText(String.format("%d", (int) score));

            int differenceScore = 0;
            if (scoreList.size() > 1) {
                // The change is the truncated difference of the two general scores: 82.7 against
                // 80.2 gives (int) 2.5 = 2, drawn with the up arrow and the text "2"; 80.2 against
                // 82.7 gives -2, the down arrow and "2". With one entry the change is 0 and the up
                // arrow shows.
                differenceScore = (int) (score - scoreList.get(1).getGeneral());
            }

            ivScoreArrows.setImageResource(differenceScore >= 0 ? R.drawable.ic_score_arrows_up : R.drawable.ic_score_arrows_down);
            tvChangeScore.setText(String.format("%d", Math.abs(differenceScore)));

            // The band uses the untruncated score, so 75.5 displays as "75" yet falls in the
            // middle band, while exactly 75.0 and 85.0 land in the lower of their two bands.
            if (score <= 75) {
                tvScoreEvaluate.setText(R.string.user_security_score_evaluate_large_risk);
                tvSecurityDes.setText(R.string.user_security_know_evaluate_large_risk_des);
                rlTopPart.setBackgroundResource(R.color.color_FF9779);
            } else if (score <= 85) {
                tvScoreEvaluate.setText(R.string.user_security_score_evaluate_is_safer);
                tvSecurityDes.setText(R.string.user_security_know_evaluate_is_safer_des);
                rlTopPart.setBackgroundResource(R.color.color_FFB26D);
            } else {
                tvScoreEvaluate.setText(R.string.user_security_score_evaluate_very_safe);
                tvSecurityDes.setText(R.string.user_security_know_evaluate_very_safe_des);
                rlTopPart.setBackgroundResource(R.color.color_2DDBAC);
            }
            // The chart always takes its five values from entry 0 in the order security, active,
            // consume, interaction, intelligent; postInvalidate requests a redraw with them.
            svDimension.setValues(scoreList.get(0).getSecurity(), scoreList.get(0).getActive(), scoreList.get(0).getConsume(),
                    scoreList.get(0).getInteraction(), scoreList.get(0).getIntelligent());
            svDimension.postInvalidate();
        }
    }

    /**
     * 选标签
     */
    public void selectTab(int checkViewId) {
        if (R.id.rbSecuritySmartTab == checkViewId) {
            rbSecuritySmartTab.setChecked(true);
        } else if (R.id.rbSecurityAlertTab == checkViewId) {
            rbSecurityAlertTab.setChecked(true);
        } else if (R.id.rbSecurityAttentionTab == checkViewId) {
            rbSecurityAttentionTab.setChecked(true);
        } else if (R.id.rbSecurityServiceTab == checkViewId) {
            rbSecurityServiceTab.setChecked(true);
        } else if (R.id.rbSecurityActionTab == checkViewId) {
            rbSecurityActionTab.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        reportTabClick(i);
        switch (i) {
            case R.id.rbSecuritySmartTab:
                ivDes.setImageResource(R.drawable.ic_security_smart_bottom);
                tvDes.setText(R.string.user_security_smart_description);
                svDimension.setSelectDimension(4);
                break;
            case R.id.rbSecurityAlertTab:
                ivDes.setImageResource(R.drawable.ic_security_alert_bottom);
                tvDes.setText(R.string.user_security_alert_description);
                svDimension.setSelectDimension(0);
                break;
            case R.id.rbSecurityAttentionTab:
                ivDes.setImageResource(R.drawable.ic_security_attention_bottom);
                tvDes.setText(R.string.user_security_attention_description);
                svDimension.setSelectDimension(1);
                break;
            case R.id.rbSecurityServiceTab:
                ivDes.setImageResource(R.drawable.ic_security_service_bottom);
                tvDes.setText(R.string.user_security_service_description);
                svDimension.setSelectDimension(2);
                break;
            case R.id.rbSecurityActionTab:
                ivDes.setImageResource(R.drawable.ic_security_action_bottom);
                tvDes.setText(R.string.user_security_action_description);
                svDimension.setSelectDimension(3);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.syvolin.cloud.R.id.ivNavigation) {
            finish();
        } else if (id == R.id.ivTip) {
            WebViewActivity.launch(this, "", "http://www.vendor.example/yun/question_safescore.html");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pageDuration is inherited from BaseActivity and is reported each time the activity
        // pauses, under PageStayScoreInfo.
        StatisticHelper.reportYiEventDuration(this, YiEvent.PageStayScoreInfo, pageDuration);

    }
}
