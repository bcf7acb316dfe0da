/*
 * Runs the bottom panel of the P2P player: a two-page pager with a direction-control page and a
 * message page, switched by a radio group. The pager has scrolling turned off, so pages change
 * only through the tabs or through calls from the owner. onCreate reads the camera uid and PTZ
 * flag from the arguments and builds both child fragments, and onActivityCreated then hands them
 * to the pager, so it relies on onCreate having run first. For a non-PTZ camera the tabs are
 * hidden and the pager is held on the message page. The owning screen forwards device-connected
 * notices and time selections to the message page, switches message-only mode, and can cover the
 * panel with a mask.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseFragmentPagerAdapter;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.ScrollableViewPager;
import com.tutk.IOTC.AVIOCTRLDEFs;

public class P2PPlayerBottomFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    public static final int TAB_DIRECTION = 0;
    public static final int TAB_MESSAGE = 1;
    private ScrollableViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private String uid;
    private DeviceInfo deviceInfo;
    private DirectionCtrlFragment mDirectionCtrlFragment;
    private P2PMessageFragment mMessageFragment;

    private int mCurrentIndex;

    private RadioButton tab1Rb;
    private RadioButton tab2Rb;

    private View rootView;
    private View bottomMask;

    private boolean isPtz;

    /**
     * The PTZ flag is stored under the key "extra", and onCreate reads it back under that same key
     * with a default of false.
     */
    public static P2PPlayerBottomFragment newInstance(String uid, boolean isPtz) {
        P2PPlayerBottomFragment fragment = new P2PPlayerBottomFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBoolean("extra", isPtz);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * true shows the mask view and false removes it from layout; bottomMask is only set in
     * onActivityCreated, so this must not be called before then.
     */
    public void hide(boolean hide) {
        bottomMask.setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    /**
     * The response object is not read; the message page is only told that the device connected.
     */
    public void notifyDeviceConnected(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {
        mMessageFragment.notifyDeviceConnected();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPager = (ScrollableViewPager) findView(R.id.viewpager);
        tab1Rb = (RadioButton) findView(R.id.tab_1);
        tab2Rb = (RadioButton) findView(R.id.tab_2);

        // The adapter's page order sets the indexes: 0 is direction control and 1 is messages.
        // TAB_DIRECTION, TAB_MESSAGE and mCurrentIndex all use these values.
        BaseFragmentPagerAdapter pagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), mDirectionCtrlFragment, mMessageFragment);
        mViewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both page fragments attached while the other page is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setScrollable(false);
        bottomMask = findView(R.id.bottomMask);
        mRadioGroup = (RadioGroup) findView(R.id.content_rg);
        // The listener is registered before check(), so the check below already runs
        // onCheckedChanged and starts on page 0 with mCurrentIndex 0.
        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioGroup.check(R.id.tab_1);

        if (isPtz) {
            tab1Rb.setVisibility(View.VISIBLE);
            tab2Rb.setVisibility(View.VISIBLE);
        } else {
            tab1Rb.setVisibility(View.GONE);
            mRadioGroup.setVisibility(View.GONE);
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the two tabs leaves mCurrentIndex unchanged, so the pager just shows
        // the current page again.
        switch (checkedId) {
            case R.id.tab_1:
                mCurrentIndex = 0;
                break;
            case R.id.tab_2:
                mCurrentIndex = 1;
                break;
        }
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
            isPtz = getArguments().getBoolean("extra", false);
            // Both child pages are built even for a non-PTZ camera; the pager then simply never
            // shows page 0.
            mDirectionCtrlFragment = DirectionCtrlFragment.newInstance(uid, true);
            mMessageFragment = P2PMessageFragment.newInstance(uid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_p2p_player_bottom, container, false);
        return rootView;
    }

    public void onSelectMessageByTime(long time) {
        mMessageFragment.selectMessageByTime(time);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * For a PTZ camera, leaving message-only mode returns to the last tab picked, not always to
     * direction control; a non-PTZ camera stays on the message page with the tabs hidden.
     */
    public void setOnlyMessageMode(boolean isOnlyMessage) {
        if (isOnlyMessage || !isPtz) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(mCurrentIndex);
        }
        mRadioGroup.setVisibility(isOnlyMessage || !isPtz ? View.GONE : View.VISIBLE);
    }

}
