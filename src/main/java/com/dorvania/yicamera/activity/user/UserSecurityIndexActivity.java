/*
 * Shows the user's security score and a list of per-device security suggestions. The score comes
 * either from a list passed in the launching intent or from a server request. The entry with the
 * newest date is chosen, counted up on the water view and reflected in the header colour. Each
 * resume rebuilds the suggestion groups from the device list: offline and cloud checks are done
 * locally, while each owned online device needs an asynchronous alert-switch query, and the groups
 * are only completed once every counted device has reported. A generation counter discards answers
 * from earlier rebuilds, and tapping a group opens the screen that addresses it.
 */
package com.dorvania.yicamera.activity.user;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.ai.FunctionDesActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.ShareManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.ScoreManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.gson.GetUserScoreResponse;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.event.model.DeviceSelectEvent;
import com.dorvania.yicamera.view.WaterView;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSecurityIndexActivity extends BaseActivity implements View.OnClickListener, ItemClickAdapter.OnItemClickListener {
    private ImageView emptyImage, backButton, tipButton;
    private RecyclerView recyclerView;
    private ItemClickAdapter adapter;
    private LinearLayoutManager layoutManager;
    private WaterView waterView;
    private List<DeviceInfo> devices;
    /**
     * One entry per suggestion row. Each inner list holds devices of a single type, and the
     * adapter and click handler read the type from its first element, so an inner list is only
     * added here when non-empty.
     */
    private List<List<SecurityItem>> groups = new ArrayList<>();
    // 离线提醒
    private List<SecurityItem> offlineItems = new ArrayList<>();
    // AI 云存储
    private List<SecurityItem> cloudItems = new ArrayList<>();
    // 视频设置密码
    private List<SecurityItem> pwdItems = new ArrayList<>();
    // 视频更多检测开关
    private List<SecurityItem> videoItems = new ArrayList<>();
    // 推送消息开关
    private List<SecurityItem> messageItems = new ArrayList<>();
    /**
     * Score history from the intent or the server; the intro button also forwards it to the learn
     * screen.
     */
    private List<com.dorvania.yicamera.bean.gson.GetUserScoreResponse.DataBean.ScorelistBean> scoreList;
    /**
     * Devices that have finished checking. Shared online devices count at once, owned online
     * devices count when their alert query answers; checkLoadFinished compares this against the
     * number of online devices.
     */
    private int checkedCount = 0;
    /**
     * Bumped on each rebuild. Query callbacks capture it and drop their result if it has moved on,
     * so late answers cannot add items to a newer list or push checkedCount past its target.
     */
    private int refreshGeneration = 0;
    private int offlineCount = 0;
    private int score = 0;
    /**
     * Value shown on the water view while counting up to score, one step per handler message.
     */
    private int animatedScore = 0;
    private TextView emptyTitle, emptySubtitle;
    private TextView evaluationText;
    private RelativeLayout topLayout;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_security_index);
        initViews();
        // Set up before the share button can trigger shareScore.
        ShareManager.getInstance().setContext(getApplicationContext());
        Intent intent = getIntent();
        // A score list handed in by the caller skips the network request.
        if (intent != null && intent.getSerializableExtra("USER_SECURITY_SCORE_LIST") != null) {
            scoreList = (List<com.dorvania.yicamera.bean.gson.GetUserScoreResponse.DataBean.ScorelistBean>) intent.getSerializableExtra("USER_SECURITY_SCORE_LIST");
            refreshScore();
        } else {
            loadScore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        waterView.reset();
        // Stops the self-reposting count-up loop so it no longer updates the water view after
        // destruction.
        handler.removeCallbacks(animationRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here, not only in onCreate, lets changes made in settings or other screens
        // show when the user returns.
        refreshList();
    }

    /**
     * Linear scan by UID; when no device matches it returns devices.size(), one past the last
     * index, rather than -1.
     */
    private int indexOfDevice(String UID) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).UID.equals(UID)) {
                return i;
            }
        }
        return devices.size();
    }

    private void initViews() {
        waterView = (WaterView) findView(R.id.mWaterView);
        evaluationText = (TextView) findView(R.id.tvEvaluation);
        backButton = (ImageView)findView(com.syvolin.cloud.R.id.ivNavigation);
        emptyImage = (ImageView) findView(R.id.securityEmptyImg);
        emptyTitle = (TextView) findView(R.id.securityEmptyText);
        emptySubtitle = (TextView) findView(R.id.securityEmptySubtitle);
        topLayout = (RelativeLayout) findView(R.id.rlTop);
        tipButton = (ImageView) findView(R.id.ivTip);
        tipButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findView(R.id.btnShare).setOnClickListener(this);
        findView(R.id.btnIntro).setOnClickListener(this);
        recyclerView = (RecyclerView) findView(com.syvolin.alertui.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        (adapter = new ItemClickAdapter(R.layout.item_security_index_suggest) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                // Type codes: 0 offline, 1 no active AI cloud, 2 no PIN code, 3 motion video off,
                // 4 push messages off. Types 0 and 1 get the attention icon.
                List<SecurityItem> items = groups.get(position);
                SecurityItem firstItem = items.get(0);
                if (firstItem.type == 0 || firstItem.type == 1) {
                    holder.getImageView(R.id.itemImgPoint).setImageResource(R.drawable.ic_zhuyi1);
                } else {
                    holder.getImageView(R.id.itemImgPoint).setImageResource(R.drawable.ic_security_index_point);
                }
                // Default action label, replaced for the offline group below.
                holder.getTextView(R.id.tvEnable).setText(R.string.user_security_index_item_enable);
                switch (firstItem.type) {
                    case 0:
                        String titleStr = "";
                        // A single offline device is named in quotes; two or more are shown as a
                        // count, so three offline devices give the plural text filled with 3.
                        if (items.size() == 1) {
                            titleStr = String.format(getString(R.string.user_security_index_item_suggest_offlne_1),
                                    "\"" + groups.get(position).get(0).nickName + "\"");

                        } else {
                            titleStr = String.format(getString(R.string.user_security_index_item_suggest_offlne_2), groups.get(position).size());

                        }
                        holder.getTextView(R.id.tvSuggest).setText(titleStr);
                        holder.getTextView(R.id.tvEnable).setText(R.string.user_security_index_item_check);
                        holder.getImageView(R.id.itemImgPoint).setImageResource(R.drawable.ic_zhuyi1);
                        break;
                    case 1:
                        holder.getTextView(R.id.tvSuggest).setText(
                                String.format(getString(R.string.user_security_index_item_suggest_enable_cloud),
                                        items.size()));
                        break;
                    case 2:
                        holder.getTextView(R.id.tvSuggest).setText(
                                String.format(getString(R.string.user_security_index_item_suggest_not_set_pincode),
                                        items.size()));
                        break;
                    case 3:
                        holder.getTextView(R.id.tvSuggest).setText(
                                String.format(getString(R.string.user_security_index_item_suggest_not_open_detect),
                                        items.size()));
                        break;
                    case 4:
                        holder.getTextView(R.id.tvSuggest).setText(
                                String.format(getString(R.string.user_security_index_item_suggest_not_open_video),
                                        items.size()));
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return groups.size();
            }
        }).setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * One device's entry in a suggestion group: its type code plus the UID and nickname used for
     * text and navigation.
     */
    private static class SecurityItem {
        private int type = 0;
        private String UID;
        private String nickName;

        SecurityItem(int initType, String UID, String nickName) {
            this.type = initType;
            this.UID = UID;
            this.nickName = nickName;
        }
    }

    private void refreshList() {
        devices = DevicesManager.getInstance().getDeviceList();
        // Starting a new generation before clearing invalidates any query still in flight from the
        // previous pass.
        refreshGeneration++;
        groups.clear();
        offlineItems.clear();
        cloudItems.clear();
        pwdItems.clear();
        videoItems.clear();
        messageItems.clear();
        // With no devices nothing is queried and the no-device empty state is shown; notifying the
        // adapter removes rows left from an earlier pass.
        if (devices.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.ic_security_empty_device);
            emptyTitle.setText(R.string.user_security_index_empty_title2_not_device);
            findView(R.id.emptyLayout).setVisibility(View.VISIBLE);
            StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.noDeviceShow);
            adapter.notifyDataSetChanged();
            return;
        }

        // Counters are reset only after the empty check, because with no devices checkLoadFinished
        // is never reached.
        checkedCount = 0;
        offlineCount = 0;
        for (DeviceInfo device : devices) {
            // Offline devices go only to the offline group and skip every other check; they are
            // also excluded from the count that completion waits for.
            if (!device.online) {
                offlineCount++;
                offlineItems.add(new SecurityItem(0, device.UID, device.nickName));
            } else if (device.shareType == 0) {
                DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(device.UID);
                // True only if cloud info exists, the service is active and the device is bound;
                // any missing piece yields a cloud suggestion.
                boolean hasBindAi = !(deviceCloudInfo == null || !deviceCloudInfo.isInService() || !deviceCloudInfo.hasBind());
                if (!hasBindAi) {
                    cloudItems.add(new SecurityItem(1, device.UID, device.nickName));
                }
                if (device.isSetPincode != 1) {
                    pwdItems.add(new SecurityItem(2, device.UID, device.nickName));
                }
                // Asynchronous; its callback increments checkedCount and may complete the list.
                queryAlarmInfo(device);
            } else {
                // Online devices with any other share type are counted as checked straight away.
                checkedCount++;
            }
        }
        // Offline and cloud groups are added now so they lead the list; the remaining groups wait
        // for the alert queries.
        if (!offlineItems.isEmpty()) {
            groups.add(offlineItems);
            StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.DeviceOfflineShow);
        }
        if (!cloudItems.isEmpty()) {
            groups.add(cloudItems);
            StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.AICloudUnopenedShow);
        }
        // Completes at once when no owned online device is pending, e.g. two offline and one
        // shared device: checkedCount 1 equals 3 minus 2.
        checkLoadFinished();
    }

    private void checkLoadFinished() {
        // Runs after the local pass and after every query callback; only the call that brings
        // checkedCount level with the number of online devices appends the pending groups, giving
        // the row order offline, cloud, video, message, PIN.
        if (checkedCount == (devices.size() - offlineCount)) {
            if (!videoItems.isEmpty()) {
                groups.add(videoItems);
                StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.MovDetectUnopenedShow);
            }
            if (!messageItems.isEmpty()) {
                groups.add(messageItems);
                StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.MessageUnauthorizedShow);
            }
            if (!pwdItems.isEmpty()) {
                groups.add(pwdItems);
                StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.PwdProtectionUnopenedShow);
            }
            // No suggestions at all: show the empty layout with a subtitle whose second part is a
            // tappable link to the learn screen.
            if (groups.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                String firstPartString = getString(R.string.user_security_index_empty_title2);
                String secondPartString = getString(R.string.user_security_index_empty_title2_check);
                SpannableStringBuilder spanText = new SpannableStringBuilder(firstPartString + secondPartString);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        toActivity(UserSecurityLearnActivity.class);
                        StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.CameraSaferViewClick);
                    }
                };
                // The span covers exactly the appended second string, starting where the first
                // string ends.
                spanText.setSpan(clickableSpan, firstPartString.length(), firstPartString.length() + secondPartString.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                emptySubtitle.setText(spanText);
                // Without a link movement method the clickable span would not receive taps.
                emptySubtitle.setMovementMethod(LinkMovementMethod.getInstance());
                findView(R.id.emptyLayout).setVisibility(View.VISIBLE);
                StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.CameraSaferShow);
            } else {
                findView(R.id.emptyLayout).setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void shareScore(final String shareContent) {
        // Nothing is shared for an empty link or while the activity is not in the foreground.
        if (TextUtils.isEmpty(shareContent) || !isForegroundRunning) {
            return;
        }
        ShareManager.ShareContent params = new ShareManager.ShareContent();
        params.setUrl(shareContent);
        params.setTitle(getString(R.string.welcome_user_yicamera));
        // The description embeds the current score, so the share reflects whatever refreshScore
        // last set.
        params.setDescription(String.format(getString(R.string.user_security_index_share_description), score));
        params.setThumb(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_share));
        ShareManager.getInstance().shareWithChooser(params, this);
    }

    private void openCameraSetting(String UID) {
        Intent intent = new Intent(this, CameraSettingActivity.class);
        intent.putExtra("uid", UID);
        startActivity(intent);
    }

    private void openFunctionDes(int index) {
        Intent intent = new Intent(this, FunctionDesActivity.class);
        intent.putExtra("function_des_show_index", index);
        startActivity(intent);
    }

    private void queryAlarmInfo(final DeviceInfo device) {
        // Captured so the callbacks can tell whether a newer refreshList has started since this
        // query was sent.
        final int generation = refreshGeneration;
        HttpClientFactory.getClient(device.isH18OrM20Mi())
                .getAlertSwitch(device.DID, UserManager.getInstance().getUser().getUserAccount(), new ResultCallback<AlertSwitchInfo>() {
                    @Override
                    public void onResult(int exceptionCode, AlertSwitchInfo alertSwitchInfo) {
                        if (generation != refreshGeneration) {
                            return;
                        }
                        // A successful answer counts the device whether or not it produces
                        // suggestions.
                        checkedCount++;
                        // A flag of "1" means enabled; any other value adds the device to the
                        // matching suggestion group.
                        boolean isPushMessageEnabled = alertSwitchInfo.mFlag.equals("1");
                        boolean isCloudVideoEnabled = "1".equals(alertSwitchInfo.mIsVideo);
                        AntsLog.d("UserSecurityIndexActivity", "queryDeviceAlarmInfoFromServer success queryAlarmCount:" + checkedCount
                                + ",status:" + isPushMessageEnabled + ",videoFlag:" + isCloudVideoEnabled + " info.nickName=" + device.nickName + " info.UID=" + device.UID);
                        if (!isPushMessageEnabled) {
                            messageItems.add(new SecurityItem(4, device.UID, device.nickName));
                        }
                        // The video suggestion is only made for devices that support motion
                        // detection.
                        if (!isCloudVideoEnabled && !!device.isSupportMotion_detect()) {
                            videoItems.add(new SecurityItem(3, device.UID, device.nickName));
                        }
                        checkLoadFinished();
                    }

                    @Override
                    public void onResult(int exceptionCode, Bundle ext) {
                        if (generation != refreshGeneration) {
                            return;
                        }
                        // A failed query still counts the device as checked, so one error cannot
                        // hold back the whole list; it just contributes no suggestions.
                        checkedCount++;
                        AntsLog.d("UserSecurityIndexActivity", "queryDeviceAlarmInfoFromServer success onFailure:" + checkedCount);
                        checkLoadFinished();
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        YiEvent event;
        // Guards against a position past the current group list.
        if (position >= groups.size()) {
            return;
        }
        List<SecurityItem> items = groups.get(position);
        switch (items.get(0).type) {
            case 0:
                // Only the group's first offline device is selected. Its index in the device list
                // is posted after a 400 ms delay while the activity finishes, so the selection
                // event arrives once this screen is closing; an unknown UID yields devices.size().
                final int index = indexOfDevice(items.get(0).UID);
                doInUI(new Runnable() {
                    @Override
                    public void run() {
                        RxBus.getInstance().post(new DeviceSelectEvent(index));
                    }
                }, 400);
                event = YiEvent.DeviceOfflineViewClick;
                finish();
                break;
            case 1:
                openFunctionDes(0);
                event = YiEvent.AICloudOpenClick;
                break;
            case 2:
                // Both PIN and message suggestions open camera settings for the group's first
                // device only.
                openCameraSetting(items.get(0).UID);
                event = YiEvent.PwdProtectionOpenClick;
                break;
            case 3:
                openFunctionDes(6);
                event = YiEvent.MovDetectOpenClick;
                break;
            case 4:
                openCameraSetting(items.get(0).UID);
                event = YiEvent.MessageOpenClick;
                break;
            default:
                return;
        }
        // Reached only for the five known types; any other type returns before reporting.
        StatisticHelper.reportYiEvent(this, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case com.syvolin.cloud.R.id.ivNavigation:
                finish();
                break;
            case R.id.btnIntro:
                StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.ScoreInfoClick);
                // The learn screen gets the score history when one is loaded, otherwise it opens
                // without extras.
                if (scoreList != null) {
                    Intent intentx = new Intent();
                    Bundle myBundlex = new Bundle();
                    myBundlex.putSerializable("USER_SECURITY_SCORE_LIST", (Serializable) scoreList);
                    intentx.putExtras(myBundlex);
                    intentx.setClass(this, UserSecurityLearnActivity.class);
                    startActivity(intentx);
                } else {
                    toActivity(UserSecurityLearnActivity.class);
                }
                break;
            case R.id.btnShare:
                StatisticHelper.reportYiEvent(UserSecurityIndexActivity.this, YiEvent.ShareScoreClick);
                shareScore("http://www.camera-vendor.example/mobile/score.html");
                break;
            case R.id.ivTip:
                WebViewActivity.launch(this, "", "http://www.camera-vendor.example/yun/question_safescore.html");
                break;
        }
    }

    /**
     * Counts animatedScore up by one per message, reposting itself with no delay until it passes
     * score. With score 0 the first run already exceeds it, so the loop never updates the view.
     */
    Runnable animationRunnable = new Runnable() {
        public void run() {
            animatedScore++;
            if (animatedScore > score) {
                handler.removeCallbacks(animationRunnable);
            } else {
                waterView.setData(animatedScore, score, getString(R.string.user_security_index_score), getString(R.string.user_security_index_score_des));
                handler.post(animationRunnable);
            }
        }
    };

    private void animateBackground() {
        int ff6467 = getResources().getColor(R.color.color_FF9779);
        int ffB153 = getResources().getColor(R.color.color_FFB26D);
        int green = getResources().getColor(R.color.color_6BD255);
        int blue = getResources().getColor(R.color.color_2DDBAC);
        long duration = 3500;
        ObjectAnimator anim;
        // Below 75 the header gets a fixed colour; 75 to 84 fades between two colours over 2.5 s;
        // 85 and above runs through four colours over 3.5 s. For example, a score of 80 uses the
        // two-colour fade.
        if (score < 75) {
            topLayout.setBackgroundResource(R.color.color_FF9779);
            return;
        } else if (score >= 75 && score < 85) {
            // 2 color animation
            anim = ObjectAnimator.ofInt(topLayout, "backgroundColor", ff6467,
                    ffB153);
            duration = 2500;
        } else {
            // 4 color animation
            anim = ObjectAnimator.ofInt(topLayout, "backgroundColor", ff6467,
                    ffB153, green, blue);
            duration = 3500;
        }
        anim.setDuration(duration);
        // ArgbEvaluator interpolates each colour channel separately; blending the packed ints
        // directly would pass through unrelated colours.
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }

    private void refreshScore() {
        if (scoreList != null) {
            animatedScore = 0;
            int lastScore = 0;
            int lastDate = 0;
            // Keeps the entry with the largest numeric date; on a tie the earlier entry stays,
            // since only a strictly greater date replaces it. An empty list leaves score and date
            // at 0.
            for (com.dorvania.yicamera.bean.gson.GetUserScoreResponse.DataBean.ScorelistBean bean : scoreList) {
                if (lastDate < Integer.valueOf(bean.getDate())) {
                    lastDate = Integer.valueOf(bean.getDate());
                    lastScore = (int) bean.getGeneral();
                }
            }
            AntsLog.d("UserSecurityIndexActivity", "lastScore=" + lastScore);
            score = lastScore;
            // The count-up, header colour and level animation all start from this score; each call
            // of refreshScore resets animatedScore to 0 first.
            handler.post(animationRunnable);
            animateBackground();
            waterView.startLevelAnimation();

            // The date is read as a yyyyMMdd number: year is the value divided by 10000, month the
            // middle two digits, day the last two, with month and day shown without leading zeros.
            // A date of 0 leaves the evaluation text untouched.
            if (lastDate != 0) {
                int year = lastDate / 10000;
                int month = lastDate % 10000 / 100;
                int dayofMonth = lastDate % 100;
                evaluationText.setVisibility(View.VISIBLE);
                evaluationText.setText(getString(R.string.user_security_index_evaluation) + year + "/" + month + "/" + dayofMonth);
            }
        }
    }

    private void loadScore() {
        showLoading();
        ScoreManager.getInstance().getUserScore(new HttpClientCallback<GetUserScoreResponse>() {
            @Override
            public void onSuccess(int exceptionCode, GetUserScoreResponse getUserScoreResponse) {
                dismissLoading();
                scoreList = getUserScoreResponse.getData().getScorelist();
                refreshScore();
            }

            @Override
            public void onFailure(int exceptionCode, Bundle ext) {
                dismissLoading();
                // Both outcomes end in refreshScore; a failure substitutes an empty list, giving
                // score 0 and no evaluation date.
                scoreList = new ArrayList<>();
                refreshScore();
            }
        });
    }
}
