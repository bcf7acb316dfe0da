/*
 * Builds the AI tab screen: a grid of feature tiles, a security-score subtitle and an embedded
 * message list under a header that collapses as the list scrolls. onViewCreated binds the views,
 * installs the message child fragment and the scroll listener, then calls loadData, which shows
 * default tiles at once, rebuilds them if a remote layout arrives, and fetches the user's scores
 * for the subtitle. The scroll listener measures the layout on its first call and then moves and
 * shrinks the title and subtitle in proportion to the scroll. The message fragment drives edit
 * mode through the ChildFragmentCallback methods, which swap in an edit title bar and attach a
 * bottom read/delete bar to the hosting activity's container. allChosen, tipPending,
 * scrollDistance and stateIconRes are shared between these paths.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.ai.FunctionDesActivity;
import com.dorvania.yicamera.activity.user.UserSecurityIndexActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.ScoreManager;
import com.dorvania.yicamera.base.AppLayoutManager;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.gson.AiTabInfo;
import com.dorvania.yicamera.bean.gson.AppLayoutInfo;
import com.dorvania.yicamera.bean.gson.GetUserScoreResponse;
import com.dorvania.yicamera.bean.AiTabItem;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.listener.DialogCallback;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.StickyNavLayout;

import java.util.ArrayList;
import java.util.List;

public class AIFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        BaseMessageFragment.ChildFragmentCallback {

    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView subtitleView;
    private MenuPagerFragment menuPagerFragment;
    private MessageFragment messageFragment;

    //编辑状态相关控件
    private TextView middleView;
    private TextView allChooseView;
    private ImageView shrinkView;
    private RelativeLayout editTitleLayout;
    private TextView deleteView;
    private TextView readView;

    private ViewGroup mainContainer;
    private View deleteLayout;

    private TextView anchorView;
    private Toolbar toolbar;
    private StickyNavLayout stickyNavLayout;
    private LinearLayout subtitleLayout;
    private View topView;
    private ImageView appbarImage;

    /**
     * Tile labels from ai_tab_string_res; a tile's index selects its label here, its icon in
     * ai_tab_drawable_res and its event in clickEvents.
     */
    private String[] functionNames;
    /**
     * Trend icon drawn to the right of the subtitle while the header is expanded; the collapsed
     * branch clears the icon and the expanded branch restores it from this field.
     */
    private int stateIconRes;
    /**
     * Pixels of movement per pixel of scroll, set once on the first scroll so that each view
     * reaches its final spot when scrollY equals scrollRange.
     */
    private float titleRatio;
    private float subtitleRatio;
    private float subtitleXRatio;
    private boolean scrollInitialized = false;
    /**
     * Header image height minus toolbar height; a scrollY beyond it counts as fully collapsed.
     */
    private float scrollRange = 0f;
    /**
     * How far the sticky layout scrolls to collapse the header: top view height minus toolbar
     * height, set on the first scroll or by selectClick.
     */
    private int scrollDistance = 0;
    /**
     * True while every message is selected; toggled by the all-choose button and reset by
     * selectedData and hideAlertEdit.
     */
    private boolean allChosen;
    private boolean tipPending;

    /**
     * Rebuilt in place by each loadTabs run and handed to the new MenuPagerFragment.
     */
    private List<AiTabItem> ytTabItems = new ArrayList<>();
    /**
     * Statistic event per tile index, filled by initClickEvents before any tile can be clicked.
     */
    private List<YiEvent> clickEvents = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai, container, false);
    }

    /**
     * Posted to the handler so it can run from the network callback; the getActivity check skips
     * the work once the fragment is detached. With a non-null layout and exactly eight entries in
     * AiTabInfo.order, tiles follow that order, each entry naming a tile index: an order starting
     * 3, 0 puts functionNames[3] first with index 3. Otherwise tiles keep the order of
     * functionNames. Only the null check reads appLayoutInfo itself.
     */
    private void loadTabs(final AppLayoutInfo appLayoutInfo) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                TypedArray iconArray = getResources().obtainTypedArray(R.array.ai_tab_drawable_res);
                ytTabItems.clear();
                if (appLayoutInfo != null && AiTabInfo.order.size() == 8) {
                    for (Integer index : AiTabInfo.order) {
                        // A missing icon entry falls back to ic_yi_cloud.
                        AiTabItem item = new AiTabItem(functionNames[index], iconArray.getResourceId(index, R.drawable.ic_yi_cloud), index);
                        ytTabItems.add(item);
                    }
                } else {
                    for (int i = 0; i < functionNames.length; i++) {
                        AiTabItem item = new AiTabItem(functionNames[i], iconArray.getResourceId(i, R.drawable.ic_yi_cloud), i);
                        ytTabItems.add(item);
                    }
                }
                // The TypedArray must be recycled once its resource ids are read.
                iconArray.recycle();
                // Every call creates a new pager and replaces the previous one in
                // fragment_container, so the remote layout swaps out the default tiles.
                menuPagerFragment = MenuPagerFragment.newInstance(ytTabItems, 4, 2, AIFragment.this);
                replaceFragment(AIFragment.this, R.id.fragment_container, menuPagerFragment);
            }
        });

    }

    private void addMessageFragment() {
        messageFragment = new MessageFragment();
        messageFragment.setChildFragmentCallback(this);
        replaceFragment(this, R.id.flContainer, messageFragment);
    }

    private void initStickyScroll() {
        stickyNavLayout.setListener(new StickyNavLayout.OnScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                if (!scrollInitialized) {
                    // 首次滚动时根据布局尺寸计算标题移动比例
                    scrollInitialized = true;
                    // Measured here rather than in onViewCreated because the views have a size
                    // only after layout.
                    float toolbarHeight = toolbar.getMeasuredHeight();
                    float appbarImageHeight = appbarImage.getMeasuredHeight();
                    scrollRange = appbarImageHeight - toolbarHeight;
                    scrollDistance = (int) (topView.getMeasuredHeight() - toolbarHeight);
                    stickyNavLayout.setTopViewHeight(scrollDistance);
                    int statusHeight = DensityUtil.getStatusBarHeight(getActivity());
                    float originalY;
                    if (DensityUtil.isTranslucentStatus()) {
                        // originalY is where a text of the anchor's height sits centred in the
                        // toolbar, below the status bar when it is translucent. Toolbar 200,
                        // status bar 60, anchor 40 gives 60 + (200 - 60 - 40) / 2 = 110.
                        originalY = statusHeight + (toolbarHeight - statusHeight - anchorView.getHeight()) / 2.0f;
                    } else {
                        originalY = (toolbarHeight - anchorView.getHeight()) / 2.0f;
                    }
                    float imageTitleY = titleLayout.getTop() - originalY;
                    float imageSubtitleY = subtitleLayout.getTop() - originalY;
                    // The subtitle ends 8dp from the right screen edge, so its horizontal travel
                    // is the screen width minus its width minus that margin.
                    float imageSubtitleX = DensityUtil.screenWidth - subtitleLayout.getWidth() - DensityUtil.dip2px(8.0F);
                    // With title top 410 and originalY 110 the title must rise 300; with
                    // scrollRange 600 the ratio is 0.5, so at scrollY 300 the title moves up 150.
                    titleRatio = imageTitleY / scrollRange;
                    subtitleRatio = imageSubtitleY / scrollRange;
                    subtitleXRatio = imageSubtitleX / scrollRange;
                }
                // Passes the scroll as a fraction of the full collapse distance, 0 when expanded
                // and 1 when collapsed.
                messageFragment.onScrollProgress(scrollY * 1.0f / scrollDistance);
                // Past scrollRange the views are pinned at their final positions (ratio times
                // scrollRange) instead of following scrollY further, and the toolbar appears.
                if (scrollY > scrollRange) {
                    toolbar.setVisibility(View.VISIBLE);
                    subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    titleLayout.setTranslationY(-titleRatio * scrollRange);
                    titleView.setTextSize(18);
                    subtitleLayout.setBackgroundResource(0);
                    subtitleLayout.setTranslationY(-subtitleRatio * scrollRange);
                    subtitleLayout.setTranslationX(subtitleXRatio * scrollRange);
                    showAiTips();
                } else {
                    toolbar.setVisibility(View.GONE);
                    subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, stateIconRes, 0);
                    titleLayout.setTranslationY(-(scrollY * titleRatio));
                    // Text size runs from 25 at scrollY 0 down to 18 at scrollRange; with
                    // scrollRange 600 and scrollY 300 it is 25 - 2100 / 600 = 21.5.
                    titleView.setTextSize(25 - (7 * scrollY / scrollRange));
                    subtitleLayout.setBackgroundResource(R.drawable.bg_ai_subtitle_expand);
                    subtitleLayout.setTranslationY(-subtitleRatio * scrollY);
                    subtitleLayout.setTranslationX(subtitleXRatio * scrollY);
                }
                // Cleared after every scroll so the pending flag set by selectClick only affects
                // the first showAiTips call that follows it.
                tipPending = false;
                // The shrink button fades in as the header collapses and is fully opaque at
                // scrollDistance.
                shrinkView.setAlpha(scrollY * 1.0f / scrollDistance);
            }
        });
    }

    /**
     * Default tiles appear at once; a remote layout replaces them only on success, so a failure
     * leaves the defaults in place.
     */
    private void loadData() {
        loadTabs(null);
        AppLayoutManager.loadAppLayout(new HttpClientCallback<AppLayoutInfo>() {
            @Override
            public void onFailure(int errorCode, Bundle requestParams) {
            }

            @Override
            public void onSuccess(int tag, AppLayoutInfo result) {
                loadTabs(result);
            }
        });
        ScoreManager.getInstance().getUserScore(new HttpClientCallback<GetUserScoreResponse>() {
            @Override
            public void onFailure(int errorCode, Bundle requestParams) {
                // The key holds the last current score stored by onSuccess; the default -1 means
                // none was stored, and only a positive cached score is shown, with the steady
                // icon.
                int lastScore = PreferenceHelper.getInstance().getInt("pref_key_security_info_last_date", -1);
                if (getActivity() != null && lastScore > 0) {
                    stateIconRes = R.drawable.ic_ai_security_steady;
                    subtitleView.setText(String.format(getString(R.string.ai_subtitle_steady), lastScore));
                    subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, stateIconRes, 0);
                    subtitleLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int tag, final GetUserScoreResponse response) {
                // At least two score entries are needed; the one with the greater date is taken as
                // current. Entry 0 with date 5 and score 80 and entry 1 with date 4 and score 72
                // give the up icon with a difference of 8. Equal dates take entry 1 as current.
                final List<GetUserScoreResponse.DataBean.ScorelistBean> scores = response.getData().getScorelist();
                if (getActivity() != null && scores != null && scores.size() > 1) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            int currentScore, lastScore;
                            int currentDate = Integer.valueOf(scores.get(0).getDate());
                            int lastDate = Integer.valueOf(scores.get(1).getDate());
                            if (currentDate > lastDate) {
                                currentScore = (int) scores.get(0).getGeneral();
                                lastScore = (int) scores.get(1).getGeneral();
                            } else {
                                currentScore = (int) scores.get(1).getGeneral();
                                lastScore = (int) scores.get(0).getGeneral();
                            }

                            if (currentScore > lastScore) {
                                stateIconRes = R.drawable.ic_ai_security_up;
                                subtitleView.setText(String.format(getString(R.string.ai_subtitle_up), currentScore - lastScore));
                            } else if (currentScore == lastScore) {
                                stateIconRes = R.drawable.ic_ai_security_steady;
                                subtitleView.setText(String.format(getString(R.string.ai_subtitle_steady), currentScore));
                            } else {
                                stateIconRes = R.drawable.ic_ai_security_down;
                                subtitleView.setText(String.format(getString(R.string.ai_subtitle_down), lastScore - currentScore));
                            }
                            subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, stateIconRes, 0);
                            subtitleLayout.setVisibility(View.VISIBLE);
                            // Caches the current score for the failure path.
                            PreferenceHelper.getInstance().putInt("pref_key_security_info_last_date", currentScore);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the item's tile index, not its grid position, so a reordered layout still opens the
     * matching description page and logs the matching event; the size check skips logging for
     * indexes without an event.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AiTabItem item = (AiTabItem) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getContext(), FunctionDesActivity.class);
        intent.putExtra("function_des_show_index", item.index);
        startActivity(intent);
        if (item.index < clickEvents.size()) {
            StatisticHelper.onEvent(getActivity(), clickEvents.get(item.index));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadData, because loadTabs reads functionNames and onItemClick reads
        // clickEvents.
        initClickEvents();
        functionNames = getResources().getStringArray(R.array.ai_tab_string_res);
        stateIconRes = R.drawable.ic_ai_security_steady;
        titleLayout = (LinearLayout) findView(R.id.llTitle);
        titleView = (TextView) findView(R.id.tvTitle);
        subtitleView = (TextView) findView(R.id.tvSubtitle);
        middleView = (TextView) findView(R.id.tvMiddle);
        allChooseView = (TextView) findView(R.id.tvAllChoose);
        shrinkView = (ImageView) findView(R.id.ivShrink);
        editTitleLayout = (RelativeLayout) findView(R.id.titleLayoutEdit);
        stickyNavLayout = (StickyNavLayout) findView(R.id.stickyNavLayout);
        toolbar = (Toolbar) findView(R.id.toolbar);
        subtitleLayout = (LinearLayout) findView(R.id.llSubtitle);
        anchorView = (TextView) findView(R.id.tvAnchor);
        topView = findView(R.id.topview);
        appbarImage = (ImageView) findView(R.id.ivAppbarImage);
        // Inflated without a parent; showAlertEdit attaches it to mainContainer and hideAlertEdit
        // detaches it.
        deleteLayout = LayoutInflater.from(getActivity()).inflate(R.layout.message_delete, null);
        deleteView = (TextView) deleteLayout.findViewById(R.id.alertDeleteText);
        readView = (TextView) deleteLayout.findViewById(R.id.alertReadText);
        // mainContainer stays null outside MainActivity, and showAiTips, showAlertEdit and
        // hideAlertEdit then fail when they touch it.
        if (getActivity() instanceof MainActivity) {
            mainContainer = (ViewGroup) mActivity.findViewById(R.id.mainRelative);
        }
        subtitleLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        readView.setOnClickListener(this);
        allChooseView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        findView(R.id.tvCancel).setOnClickListener(this);
        findView(R.id.ivShrink).setOnClickListener(this);
        deleteLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费touch事件，不向下层传递
                return true;
            }
        });
        // The message fragment must exist before the scroll listener can call onScrollProgress on
        // it.
        addMessageFragment();
        initStickyScroll();
        loadData();
    }

    /**
     * Shows a full-screen tip once, when the header is stuck and the preference is still true; the
     * preference is cleared before the tip is added, so later scrolls never show it again.
     */
    private void showAiTips() {
        if (PreferenceHelper.getInstance().getBoolean("SHOW_AI_TIPS", true)
                && stickyNavLayout.isStuck()) {
            // tipPending means this scroll came from selectClick, so the message fragment's popup
            // is dismissed before the tip covers it.
            if (messageFragment != null && tipPending) {
                messageFragment.dismissPopupWindow();
            }
            PreferenceHelper.getInstance().putBoolean("SHOW_AI_TIPS", false);
            final View tipView = LayoutInflater.from(getContext()).inflate(R.layout.ai_fragment_tip, null);
            View statusView = tipView.findViewById(R.id.ivStatus);
            // The status spacer inside the tip is visible only when the status bar is translucent.
            if (DensityUtil.isTranslucentStatus()) {
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the tip removes the overlay.
                    mainContainer.removeView(tipView);
                }
            });
            mainContainer.addView(tipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Read and delete stay enabled only while everything is chosen, and the choice is pushed to
     * the message fragment.
     */
    private void updateEditState() {
        if (allChosen) {
            allChooseView.setText(R.string.alert_no_choose);
            middleView.setText(R.string.alert_choosed_all);
        } else {
            allChooseView.setText(R.string.alert_all_choose);
            middleView.setText(R.string.album_choose);
        }
        readView.setEnabled(allChosen);
        deleteView.setEnabled(allChosen);
        messageFragment.messageAllChoose(allChosen);
    }

    private void showDeleteDialog() {
        String msg = getString(R.string.alert_delete_message);
        getHelper().showConfirmDialog(msg, new DialogCallback() {
            @Override
            public void onCancel(SimpleDialogFragment fragment) {
            }

            @Override
            public void onConfirm(SimpleDialogFragment fragment) {
                messageFragment.deleteMessage();
                // Resets the count label and disables the buttons after deletion; unlike
                // onReadClick this keeps edit mode on.
                selectedData(0, 0);
            }
        });
    }

    private void onReadClick() {
        messageFragment.readMessage();
        hideAlertEdit();
    }

    /**
     * Position in this list is the tile index used by onItemClick; its eight entries match the
     * eight-entry check on AiTabInfo.order.
     */
    private void initClickEvents() {
        clickEvents.add(YiEvent.YiAICloudClick);
        clickEvents.add(YiEvent.TimesLapseClick);
        clickEvents.add(YiEvent.AIVoiceCommandClick);
        clickEvents.add(YiEvent.MovDetectClick);
        clickEvents.add(YiEvent.HumanDetectClick);
        clickEvents.add(YiEvent.AICloudsSearchClick);
        clickEvents.add(YiEvent.SmartTourClick);
        clickEvents.add(YiEvent.MovTrackClick);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alertDeleteText:
                showDeleteDialog();
                break;
            case R.id.alertReadText:
                onReadClick();
                break;
            case R.id.tvCancel:
                hideAlertEdit();
                break;
            case R.id.tvAllChoose:
                allChosen = !allChosen;
                updateEditState();
                break;
            case R.id.llSubtitle:
                startActivity(new Intent(getContext(), UserSecurityIndexActivity.class));
                StatisticHelper.onEvent(getActivity(), YiEvent.AIScoreClick);
                break;
            case R.id.tvTitle:
            // Both the title and the shrink button expand the header again; the alpha is zeroed at
            // once instead of waiting for the fade during the scroll.
            case R.id.ivShrink:
                shrinkView.setAlpha(0);
                stickyNavLayout.scrollToTop();
                StatisticHelper.onEvent(getActivity(), YiEvent.AIUseListClick);
                break;
        }
    }

    /**
     * A negative count is treated as zero. Three of five selected shows the count label with read
     * and delete enabled; five of five switches to the all-chosen texts. Zero of zero never counts
     * as all chosen, because currentNum must be above zero.
     */
    @Override
    public void selectedData(int currentNum, int totalNum) {
        if (currentNum < 0) {
            currentNum = 0;
        }
        String midString = getString(R.string.album_choose);
        if (currentNum > 0) {
            midString = String.format(getString(R.string.alert_choosed_item), currentNum);
        }
        readView.setEnabled(currentNum > 0);
        deleteView.setEnabled(currentNum > 0);
        if (currentNum > 0 && currentNum == totalNum) {
            middleView.setText(R.string.alert_choosed_all);
            allChooseView.setText(R.string.alert_no_choose);
            allChosen = true;
        } else {
            if (allChosen) {
                allChosen = false;
                allChooseView.setText(R.string.alert_all_choose);
            }
            middleView.setText(midString);
        }
    }

    @Override
    public void setAlertAllChooseEnable(boolean isAllChoose) {

    }

    @Override
    public void selectClick() {
        tipPending = true;
        if (!scrollInitialized) {
            scrollDistance = topView.getMeasuredHeight() - toolbar.getMeasuredHeight();
            stickyNavLayout.setTopViewHeight(scrollDistance);
        }
        stickyNavLayout.scrollBy(0, scrollDistance);
    }

    @Override
    public void showAlertEdit() {
        // Collapses the header before swapping in the edit title, relying on scrollDistance
        // already being set by a scroll or selectClick.
        stickyNavLayout.scrollBy(0, scrollDistance);
        allChooseView.setEnabled(true);
        titleLayout.setVisibility(View.GONE);
        subtitleLayout.setVisibility(View.GONE);
        editTitleLayout.setVisibility(View.VISIBLE);
        // The read/delete bar is pinned to the bottom of mainContainer with RelativeLayout
        // parameters.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainContainer.addView(deleteLayout, layoutParams);
        messageFragment.setEdit(true);
    }

    @Override
    public void hideAlertEdit() {
        allChosen = false;
        middleView.setText(R.string.album_choose);
        allChooseView.setText(R.string.alert_all_choose);
        allChooseView.setEnabled(false);
        readView.setEnabled(false);
        deleteView.setEnabled(false);
        editTitleLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        subtitleLayout.setVisibility(View.VISIBLE);
        mainContainer.removeView(deleteLayout);
        messageFragment.setEdit(false);
    }

    @Override
    public void childFragmentShowEditButton() {

    }

    /**
     * Does nothing before onViewCreated has created the message fragment.
     */
    public void refreshMessages() {
        if (messageFragment != null) {
            messageFragment.initMessage();
        }
    }

    /**
     * Edit mode is read from the edit title's visibility; before the views are bound it reports
     * false.
     */
    public boolean isEditing() {
        return editTitleLayout != null ? editTitleLayout.getVisibility() == View.VISIBLE : false;
    }
}
