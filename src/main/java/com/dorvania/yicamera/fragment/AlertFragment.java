/*
 * Shows an alert screen with up to three pages (messages, panoramas and time-lapse videos) in a
 * ViewPager, keeping only the pages whose device kind DevicesManager reports. The radio group, the
 * pager and alertPageType are kept in step: checking a button moves the pager, and swiping a page
 * checks the matching button. alertPageType then decides which child fragment receives select-all,
 * read, delete and edit-mode calls. Child fragments report selection counts and list state back
 * through the ChildFragmentCallback methods. Edit mode swaps the title bar and attaches a
 * read/delete bar to the host activity's mainRelative layout. onCreateView must run before
 * initAlert or the edit methods, because they use the views and adapter it creates.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.cloud.AlertTutorialActivity;
import com.dorvania.yicamera.adapter.BaseFragmentPagerAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.ScrollableViewPager;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, BaseMessageFragment.ChildFragmentCallback {
    private static final String TAG = "AlertFragment";
    /**
     * These are logical page types, not pager indexes. When a device kind is absent its page is
     * dropped, so getPositionInFragments maps a type to an index.
     */
    public static final int ALERT_PAGE_MESSAGE = 0;
    public static final int ALERT_PAGE_PANORAMA = 1;
    public static final int ALERT_PAGE_TIMELAPSED = 2;
    /**
     * Defaults to ALERT_PAGE_MESSAGE. setAlertPageType can set it before the view exists to choose
     * the starting page.
     */
    private int alertPageType;

    private ScrollableViewPager alertViewPager;

    private ImageView imageEdit, mBackImageView;
    private View titleLayoutShow,titleLayoutEdit;
    private RadioButton alertPanoramic, alertMessage, alertTimelapsed;
    private RadioGroup alertRadioGroup;
    private ViewGroup mainRelative;
    private View alertDeleteView;
    private TextView alertTitle, alertAllChoose, alertDeleteText, alertReadText;
    /**
     * The select-all click flips this flag, and selectedData clears it when the selected count
     * falls below the total.
     */
    private boolean isAllChosen;
    private boolean isShowBack;
    private BaseFragmentPagerAdapter adapter;

    private MessageFragment messageFragment;
    private PanoramicFragment panoramicFragment;
    private TimelapsedFragment timelapsedFragment;

    /**
     * Applies isAllChosen to the title and select-all labels, and enables read and delete only
     * when everything is chosen. It then forwards the choice to the child fragment for the current
     * page type.
     */
    private void alertAllChoose() {
        if (isAllChosen) {
            alertAllChoose.setText(R.string.alert_no_choose);
            alertTitle.setText(R.string.alert_choosed_all);
        } else {
            alertAllChoose.setText(R.string.alert_all_choose);
            alertTitle.setText(R.string.album_choose);
        }
        alertReadText.setEnabled(isAllChosen);
        alertDeleteText.setEnabled(isAllChosen);
        if (alertPageType == ALERT_PAGE_PANORAMA) {
            panoramicFragment.messageAllChoose(isAllChosen);
        } else if (alertPageType == ALERT_PAGE_TIMELAPSED) {
            timelapsedFragment.messageAllChoose(isAllChosen);
        } else {
            messageFragment.messageAllChoose(isAllChosen);
        }
    }

    /**
     * When only the message page exists, its button is styled as a plain title (18sp, fixed
     * color); otherwise it uses the 15sp tab color state list. It returns early without a context
     * because ContextCompat needs one.
     */
    private void checkFragment() {
        if(getContext() == null) {
            return;
        }
        if(getFragments().length == 1 && getFragments()[0] instanceof MessageFragment) {
            alertMessage.setTextSize(18);
            alertMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.activity_title_bar_text_color));
        } else {
            alertMessage.setTextSize(15);
            alertMessage.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.main_tab_text_color));
        }
    }


    /**
     * Picks the confirm title from the pager index rather than the page type, because indexes
     * shift when pages are dropped. Example: with only a time-lapse device the pages are [message,
     * time-lapse], so index 1 gets the time-lapse title.
     */
    private void deleteData() {
        String deleteTitle = getString(R.string.alert_delete_message);
        if (alertViewPager.getCurrentItem() == 1) {
            if (DevicesManager.getInstance().hasPanoramaDevice()) {
                deleteTitle = getString(R.string.alert_delete_panoramic);
            } else if (DevicesManager.getInstance().hasLapseVideoDevice()) {
                deleteTitle = getString(R.string.alert_delete_timelapsed);
            }
        } else if (alertViewPager.getCurrentItem() == 2) {
            deleteTitle = getString(R.string.alert_delete_timelapsed);
        }
        getHelper().showConfirmDialog(deleteTitle, new DialogButtonListener() {
            @Override
            public void onConfirm(SimpleDialogFragment dialog) {
                if (alertPageType == ALERT_PAGE_PANORAMA) {
                    panoramicFragment.deleteMessage();
                } else if (alertPageType == ALERT_PAGE_TIMELAPSED) {
                    timelapsedFragment.deleteMessage();
                } else {
                    messageFragment.deleteMessage();
                }
                // Resets the selection count to zero, which restores the default title and
                // disables read and delete.
                selectedData(0, 0);
            }

            @Override
            public void onCancel(SimpleDialogFragment dialog) {
            }
        });
    }


    /**
     * Builds the page list fresh on each call from current device state. Message always comes
     * first, then panorama, then time-lapse, each added only when its device is present, so the
     * list holds one to three pages.
     */
    private Fragment[] getFragments() {
        List<Fragment> list = new ArrayList<>();
        list.add(messageFragment);
        if (DevicesManager.getInstance().hasPanoramaDevice()) {
            list.add(panoramicFragment);
        }
        if (DevicesManager.getInstance().hasLapseVideoDevice()) {
            list.add(timelapsedFragment);
        }
        Fragment[] result = new Fragment[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Maps a logical page type to a pager index. With three pages, types 1 and 2 map to
     * themselves. With two pages, any non-message type maps to 1. With one page, every type maps
     * to 0. Example: no panorama device but a time-lapse device gives [message, time-lapse], so
     * type 2 maps to 1.
     */
    private int getPositionInFragments(int position) {
        Fragment[] fragments = getFragments();
        if (fragments.length == 3) {
            if (position == 2) {
                return 2;
            } else if (position == 1) {
                return 1;
            }
        } else if (fragments.length == 2) {
            if (position == ALERT_PAGE_MESSAGE) {
                return ALERT_PAGE_MESSAGE;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Maps a pager index back to its radio button for onPageSelected. With two pages, index 1 is
     * the panorama button if a panorama device exists, otherwise the time-lapse button. Every
     * other case returns the message button.
     */
    private RadioButton getRadioButtonInGroup(int position) {
        Fragment[] fragments = getFragments();
        if (fragments.length == 3) {
            if (position == 2) {
                return alertTimelapsed;
            } else if (position == 1) {
                return alertPanoramic;
            }
        } else if (fragments.length == 2) {
            if (position == 1) {
                if (DevicesManager.getInstance().hasPanoramaDevice()) {
                    return alertPanoramic;
                }
                return alertTimelapsed;
            }
        }
        return alertMessage;
    }

    /**
     * Only records the page type; nothing else is notified.
     */
    private void notifyPanoramaChanged(int type) {
        alertPageType = type;
    }

    /**
     * Marks the selection read in the current child fragment, then leaves edit mode.
     */
    private void readerAlert() {
        if (alertPageType == ALERT_PAGE_PANORAMA) {
            panoramicFragment.readMessage();
        } else if (alertPageType == ALERT_PAGE_TIMELAPSED) {
            timelapsedFragment.readMessage();
        } else {
            messageFragment.readMessage();
        }
        hideAlertEdit();
    }

    /**
     * check() triggers onCheckedChanged, which moves the pager and sets alertPageType, so the
     * group listener must already be registered.
     */
    private void selectPageToShow() {
        AntsLog.d(TAG, "selectPageToShow " + alertPageType);
        if (alertPageType == ALERT_PAGE_PANORAMA) {
            alertRadioGroup.check(R.id.alertPanoramic);
            panoramicFragment.setShowPrompt(true);
        } else if (alertPageType == ALERT_PAGE_TIMELAPSED) {
            alertRadioGroup.check(R.id.alertTimelapsed);
        } else {
            alertRadioGroup.check(R.id.alertMessage);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space the edit icon takes in the title bar.
     */
    private void showEditButton(boolean show) {
        if (show) {
            imageEdit.setVisibility(View.VISIBLE);
        } else {
            imageEdit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the buttons for absent device kinds so that the visible buttons match the pages from
     * getFragments.
     */
    private void showSuitableRadioButton() {
        if (DevicesManager.getInstance().hasPanoramaDevice()) {
            if (alertPanoramic != null){
                alertPanoramic.setVisibility(View.VISIBLE);
            }
        } else {
            if (alertPanoramic != null){
                alertPanoramic.setVisibility(View.GONE);
            }
        }
        if (DevicesManager.getInstance().hasLapseVideoDevice()) {
            if (alertTimelapsed != null){
                alertTimelapsed.setVisibility(View.VISIBLE);
            }
        } else {
            if (alertTimelapsed != null){
                alertTimelapsed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The message page is recognised by pager index 0, the others by alertPageType plus device
     * presence. If no branch matches, the edit button's visibility is left as it was.
     */
    @Override
    public void childFragmentShowEditButton() {
        AntsLog.d(TAG, " childFragmentShowEditButton "+ alertPageType);
        if (alertViewPager.getCurrentItem() == ALERT_PAGE_MESSAGE) {
            AntsLog.d(TAG, " childFragmentShowEditButton 111");
            showEditButton(messageFragment.alertList.size() > 0);
        } else if (DevicesManager.getInstance().hasPanoramaDevice() && alertPageType == ALERT_PAGE_PANORAMA) {
            AntsLog.d(TAG, " childFragmentShowEditButton 22");
            showEditButton(panoramicFragment.alertList.size() > 0);
        } else if (DevicesManager.getInstance().hasLapseVideoDevice() && alertPageType == ALERT_PAGE_TIMELAPSED) {
            AntsLog.d(TAG, " childFragmentShowEditButton 333");
            showEditButton(timelapsedFragment.alertList.size() > 0);
        }
    }

    @Override
    public void selectClick() {

    }

    /**
     * length is the selected count and currentLength the total; a negative count is clamped to 0.
     * Example: 3 of 3 gives the "all chosen" title and sets isAllChosen. 2 of 3 shows the
     * formatted count and clears the flag. 0 of 0 takes the else branch, because the all-chosen
     * case needs length above 0.
     */
    @Override
    public void selectedData(int length, int currentLength) {
        if (length < 0) {
            length = 0;
        }
        String title = getString(R.string.album_choose);
        if (length > 0) {
            title = String.format(getString(R.string.alert_choosed_item), length);
        }

        alertReadText.setEnabled(length > 0);
        alertDeleteText.setEnabled(length > 0);
        if (length > 0 && length == currentLength) {
            alertTitle.setText(R.string.alert_choosed_all);
            alertAllChoose.setText(R.string.alert_no_choose);
            isAllChosen = true;
        } else {
            if (isAllChosen) {
                isAllChosen = false;
                alertAllChoose.setText(R.string.alert_all_choose);
            }
            alertTitle.setText(title);
        }
    }

    @Override
    public void setAlertAllChooseEnable(boolean enable) {
        alertAllChoose.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivEdit:
                showAlertEdit();
                break;
            case R.id.alertAllChoose:
                // The flag is toggled first because alertAllChoose reads it.
                isAllChosen = !isAllChosen;
                alertAllChoose();
                break;
            case R.id.alertReadText: //阅读
                readerAlert();
                break;
            case R.id.alertDeleteText: //删除
                deleteData();
                break;
            case R.id.ivNavigation:
                getActivity().finish();
                break;
            case R.id.ivCancel:
                hideAlertEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the page list after the device set may have changed. It then checks the button for
     * alertPageType if that device kind exists, and falls back to the message button otherwise.
     */
    public void initAlert() {
        showSuitableRadioButton();
        adapter.updateFragments(getFragments());
        adapter.notifyDataSetChanged();
        if (DevicesManager.getInstance().hasPanoramaDevice() && alertPageType == ALERT_PAGE_PANORAMA) {
            panoramicFragment.initMessage();
            if (alertPanoramic != null) {
                alertPanoramic.setChecked(true);
                panoramicFragment.setShowPrompt(true);
            }
        } else if (DevicesManager.getInstance().hasLapseVideoDevice() && alertPageType == ALERT_PAGE_TIMELAPSED) {
            if (alertTimelapsed != null){
                alertTimelapsed.setChecked(true);
            }
        } else {
            alertMessage.setChecked(true);
        }
        checkFragment();
    }

    /**
     * The flag is only read in onCreateView, so calling this after the view exists does not change
     * the back button.
     */
    public void isShowBackBtn(boolean isShow) {
        this.isShowBack = isShow;
    }

    /**
     * Moves the pager to the mapped index, refreshes the edit button from that child's list, and
     * records the page type. Selecting the panorama or time-lapse page also reports a statistics
     * event.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        HashMap<String, String> args = new HashMap<String, String>();
        if (checkedId == R.id.alertMessage) {
            alertViewPager.setCurrentItem(getPositionInFragments(0));
            if (messageFragment.alertList != null){
                showEditButton(messageFragment.alertList.size() > 0);
            }
            notifyPanoramaChanged(ALERT_PAGE_MESSAGE);
        } else if (checkedId == R.id.alertPanoramic) {
            alertViewPager.setCurrentItem(getPositionInFragments(1));
            if (panoramicFragment != null){
                if (panoramicFragment.alertList != null){
                    showEditButton(panoramicFragment.alertList.size() > 0);
                }
                panoramicFragment.setShowPrompt(true);
            }
            StatisticHelper.reportPanoramaListEntry(getActivity(), StatisticHelper.EntryPanoramaEvent.FROM_ALERT);
            notifyPanoramaChanged(ALERT_PAGE_PANORAMA);
        } else if (checkedId == R.id.alertTimelapsed) {
            alertViewPager.setCurrentItem(getPositionInFragments(2));
            if (timelapsedFragment != null && timelapsedFragment.alertList != null) {
                showEditButton(timelapsedFragment.alertList.size() > 0);
            }
            notifyPanoramaChanged(ALERT_PAGE_TIMELAPSED);
            args.put("YiPage_Timeslapse_click", "success");
            StatisticHelper.reportEvent(getContext(), "YiPage_MessageList_click", args);
        }
        AntsLog.d(TAG, " onCheckedChanged  "+ alertPageType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout parameters from XML are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_alert, null);

        // New child fragments are created with this fragment as their callback on each view
        // creation; getFragments below needs them to exist.
        messageFragment = new MessageFragment();
        messageFragment.setChildFragmentCallback(this);
        panoramicFragment = new PanoramicFragment();
        panoramicFragment.setChildFragmentCallback(this);
        timelapsedFragment = new TimelapsedFragment();
        timelapsedFragment.setChildFragmentCallback(this);

        alertPanoramic = (RadioButton) view.findViewById(R.id.alertPanoramic);
        alertMessage = (RadioButton) view.findViewById(R.id.alertMessage);
        alertTimelapsed = (RadioButton) view.findViewById(R.id.alertTimelapsed);

        view.findViewById(R.id.ivQuestionMore).setOnClickListener(v->{
           startActivity(new Intent(getContext(), AlertTutorialActivity.class));
           HashMap<String, String> args = new HashMap<>();
           args.put("Tip2", "success");
           StatisticHelper.reportEvent(getContext(), "cloudChannel_alerts_info", args);
        });

        alertMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean state) {
                alertRadioGroup.check(alertMessage.getId());
                alertViewPager.setCurrentItem(getPositionInFragments(ALERT_PAGE_MESSAGE));
                if (messageFragment.alertList != null) {
                    showEditButton(messageFragment.alertList.size() > 0);
                }
                notifyPanoramaChanged(ALERT_PAGE_MESSAGE);
            }
        });

        // Tapping this area selects the message page.
        view.findViewById(R.id.flAlert).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertRadioGroup.check(R.id.alertMessage);
                alertMessage.setChecked(true);
            }
        });

        // The adapter starts from the current device state; initAlert later replaces its page
        // list.
        adapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), getFragments());
        checkFragment();
        // mainRelative is looked up in the host activity, not in this view; showAlertEdit attaches
        // the delete bar there.
        mainRelative = (ViewGroup) mActivity.findViewById(R.id.mainRelative);
        showSuitableRadioButton();
        // The read/delete bar is inflated on its own and attached only in edit mode; its two
        // buttons are looked up inside it.
        alertDeleteView = LayoutInflater.from(getActivity()).inflate(R.layout.message_delete, null);
        alertTitle = (TextView) view.findViewById(R.id.alertTitle);
        alertAllChoose = (TextView) view.findViewById(R.id.alertAllChoose);
        imageEdit = (ImageView) view.findViewById(R.id.ivEdit);
        titleLayoutShow = view.findViewById(com.syvolin.babycam.R.id.titleLayoutShow);
        titleLayoutEdit = view.findViewById(com.syvolin.babycam.R.id.titleLayoutEdit);
        alertDeleteText = (TextView) alertDeleteView.findViewById(R.id.alertDeleteText);
        alertReadText = (TextView) alertDeleteView.findViewById(R.id.alertReadText);
        alertRadioGroup = (RadioGroup) view.findViewById(R.id.alertRadioGroup);
        alertRadioGroup.setOnCheckedChangeListener(this);
        alertViewPager = view.findViewById(R.id.alertViewPager);
        alertViewPager.setAdapter(adapter);
        // A swipe checks the matching button, and onCheckedChanged then updates alertPageType. The
        // id comparison skips a check that would change nothing.
        alertViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                AntsLog.d(TAG, " onPageSelected position: " + position);
                RadioButton button = getRadioButtonInGroup(position);
                if (alertRadioGroup.getCheckedRadioButtonId() != button.getId()) {
                    alertRadioGroup.check(button.getId());
                }
            }
        });
        // Runs after the adapter and group listener are set, so the resulting check() can move the
        // pager.
        selectPageToShow();
        // Read and delete stay disabled until something is selected.
        alertReadText.setEnabled(false);
        alertDeleteText.setEnabled(false);
        imageEdit.setOnClickListener(this);
        alertReadText.setOnClickListener(this);
        alertDeleteText.setOnClickListener(this);
        alertDeleteView.setOnTouchListener(this);
        alertAllChoose.setOnClickListener(this);
        mBackImageView = (ImageView) view.findViewById(R.id.ivNavigation);
        mBackImageView.setOnClickListener(this);
        mBackImageView.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.ivCancel).setOnClickListener(this);
        return view;
    }

    // Consumes touches on the delete bar so they don't reach the views beneath it
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * True while the edit title bar is visible, meaning edit mode is on; false before the view is
     * created.
     */
    public boolean getDelete() {
        if (titleLayoutEdit != null) {
            return titleLayoutEdit.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Resets the selection state and labels, restores the normal title, detaches the delete bar,
     * turns off edit mode in the current child, and re-enables swiping.
     */
    @Override
    public void hideAlertEdit() {
        isAllChosen = false;
        alertTitle.setText(R.string.album_choose);
        alertAllChoose.setText(R.string.alert_all_choose);
        imageEdit.setEnabled(true);
        alertAllChoose.setEnabled(false);
        alertReadText.setEnabled(false);
        alertDeleteText.setEnabled(false);
        titleLayoutShow.setVisibility(View.VISIBLE);
        titleLayoutEdit.setVisibility(View.GONE);
        mainRelative.removeView(alertDeleteView);
        if (alertPageType == ALERT_PAGE_PANORAMA) {
            panoramicFragment.setEdit(false);
        } else if (alertPageType == ALERT_PAGE_TIMELAPSED) {
            timelapsedFragment.setEdit(false);
        } else {
            messageFragment.setEdit(false);
        }
        alertViewPager.setScrollable(true);
        setAlertAllChooseEnable(true);
    }

    @Override
    public void showAlertEdit() {
        imageEdit.setEnabled(false);
        alertAllChoose.setEnabled(true);
        titleLayoutShow.setVisibility(View.GONE);
        titleLayoutEdit.setVisibility(View.VISIBLE);
        // Slides the edit title to translationY 0 over 500 ms with a strong deceleration.
        titleLayoutEdit.animate().setStartDelay(0).translationY(0).setInterpolator(new DecelerateInterpolator(3.0f)).setDuration(500).start();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        try {
            // A view can have only one parent, and addView throws if the bar is still attached
            // elsewhere, so it is detached first.
            if (alertDeleteView.getParent() != null) {
                ViewGroup parent = (ViewGroup) alertDeleteView.getParent();
                parent.removeView(alertDeleteView);
            }
        } catch (Exception e) {

        }
        // The bar is added full width and aligned to the bottom of mainRelative.
        mainRelative.addView(alertDeleteView, lp);
        if (alertPageType == ALERT_PAGE_PANORAMA) {
            panoramicFragment.setEdit(true);
        } else if (alertPageType == ALERT_PAGE_TIMELAPSED) {
            timelapsedFragment.setEdit(true);
        } else {
            messageFragment.setEdit(true);
        }
        // Swiping is disabled so the selection stays on one page while editing.
        alertViewPager.setScrollable(false);
    }

    /**
     * Stores the type. Only for time-lapse, with its device present and the button already
     * created, is the button checked here. Other types take effect through selectPageToShow or
     * initAlert.
     */
    public void setAlertPageType(int alertPageType) {
        this.alertPageType = alertPageType;

        if (DevicesManager.getInstance().hasLapseVideoDevice() && alertPageType == ALERT_PAGE_TIMELAPSED) {
            if (alertTimelapsed != null){
                alertTimelapsed.setChecked(true);
            }
        }
    }
}
