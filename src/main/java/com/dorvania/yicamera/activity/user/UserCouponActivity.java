/*
 * Lists the user's coupons on three ViewPager pages (unused, used and expired), whose tabs are
 * radio buttons kept in step with the pager in both directions. onCreate builds the pages and
 * tabs. loadCoupons then fetches the coupons from CloudOrderRepository, and distributeCoupons
 * splits them into three lists that are kept in fields and pushed to the page fragments. The
 * exchange menu item opens a code dialog; a valid code is queried, a redeemable coupon is shown in
 * a confirm dialog, and confirming exchanges it and reloads the lists.
 */
package com.dorvania.yicamera.activity.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseFragmentPagerAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.dorvania.yicamera.fragment.CouponFragment;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class UserCouponActivity extends SimpleBarRootActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioButton unusedRadio;
    private RadioGroup couponGroup;
    private ViewPager couponPager;

    /**
     * The adapter holds the pages in the order unused, used, expired, so their indexes are 0, 1
     * and 2, the same numbers passed to setCoupons.
     */
    private CouponFragment usedFragment;
    private CouponFragment unusedFragment;
    private CouponFragment expiredFragment;

    /**
     * Hold the last split so a tab change can hand a fragment its list again without a new fetch;
     * they stay empty until the first successful load.
     */
    private List<UserCouponInfo> usedCoupons = new ArrayList<>();
    private List<UserCouponInfo> unusedCoupons = new ArrayList<>();
    private List<UserCouponInfo> expiredCoupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_coupon);
        hideBaseLine(true);
        setTitle(R.string.user_coupons);
        couponGroup = (RadioGroup) findView(R.id.myCouponRG);
        couponPager = (ViewPager) findView(R.id.couponViewPager);
        usedFragment = new CouponFragment();
        unusedFragment = new CouponFragment();
        expiredFragment = new CouponFragment();
        Fragment[] fragments = new Fragment[]{unusedFragment, usedFragment, expiredFragment};
        couponPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The limit counts pages on each side of the current one, so 3 keeps all three fragments
        // alive, and each keeps the list it was given.
        couponPager.setOffscreenPageLimit(fragments.length);
        couponGroup.setOnCheckedChangeListener(this);
        // Pager-to-tab direction: page n checks child 2n of the group, e.g. page 2 checks child 4,
        // so the buttons are expected at even child indexes. The round trip with onCheckedChanged
        // stops because checking an already checked button fires no change.
        couponPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ((RadioButton) couponGroup.getChildAt(position * 2)).setChecked(true);
            }
        });
        unusedRadio = (RadioButton) findView(R.id.rbCouponUnused);
        RadioButton usedRadio = (RadioButton) findView(R.id.rbCouponUsed);
        RadioButton expiredRadio = (RadioButton) findView(R.id.rbCouponExpired);
        styleTab(unusedRadio);
        styleTab(usedRadio);
        styleTab(expiredRadio);
        // Checking this button fires onCheckedChanged at once, which shows page 0 and hands the
        // unused fragment the still-empty list before the load finishes.
        unusedRadio.setChecked(true);

        loadCoupons();
    }

    /**
     * A loading view stays up until the callback. On failure only the unused page is refreshed,
     * using the unused list held from an earlier load, which is empty on the first load.
     */
    private void loadCoupons() {
        showLoading();
        CloudOrderRepository.getUserCoupons(new CloudOrderRepository.ResultCallback<List<UserCouponInfo>>() {
            @Override
            public void onResult(boolean success, int responseCode, List<UserCouponInfo> userCouponInfoList) {
                dismissLoading();
                if (success) {
                    distributeCoupons(userCouponInfoList);
                } else {
                    unusedFragment.setCoupons(unusedCoupons, 0);
                }
            }
        });
    }

    private void styleTab(RadioButton radioButton) {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_cloud_tab);
        // Each tab's underline is a third of the screen wide and 3 dp tall converted to pixels,
        // e.g. 360 pixels wide on a 1080-pixel-wide screen.
        drawable.setBounds(0, 0, DensityUtil.screenWidth / 3, DensityUtil.dip2px(3.0F));
        radioButton.setCompoundDrawables(null, null, null, drawable);
    }

    @Override
    public void onMenuItemClick(View v) {
        switch (v.getId()) {
            case R.id.exchangeCoupon:
                showCodeInputDialog();
                break;
        }
    }

    /**
     * Reuses the exchange dialog layout with the detail block shown and the code field hidden;
     * couponCode is the trimmed 18-character code that was queried, and it is what gets exchanged.
     */
    private void showExchangeConfirm(UserCouponInfo couponInfo, final String couponCode) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_coupon, null);
        TextView title = (TextView) view.findViewById(R.id.couponExchangeTitle);
        final EditText couponCodeEdit = (EditText) view.findViewById(R.id.couponExchangeCode);
        LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.couponDetailLayout);
        TextView couponDetail = (TextView) view.findViewById(R.id.couponDetail);
        TextView validateTime = (TextView) view.findViewById(R.id.couponValidateTime);

        title.setText(R.string.coupon_exchange_dialog_confirm_title);
        detailLayout.setVisibility(View.VISIBLE);
        couponCodeEdit.setVisibility(View.GONE);

        // couponTime fills the name format, and the validity text is the range from createTime to
        // expiredTime.
        String couponName = String.format(getString(R.string.coupon_gift_cloud), couponInfo.couponTime);
        String dateStr = TimeUtils.formatDateRange(couponInfo.createTime, couponInfo.expiredTime);
        couponDetail.setText(String.format(getString(R.string.coupon_exchange_dialog_coupon_detail), couponName + ""));
        validateTime.setText(String.format(getString(R.string.coupon_exchange_dialog_coupon_validate_date), dateStr));
        getHelper().showCustomDialog(view,
                false, new DialogClickListener() {
                    @Override
                    public void onDialogLeftBtnClick(DialogView dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDialogRightBtnClick(DialogView dialog) {
                        // The dialog is dismissed before the exchange call. On success a toast
                        // shows, the lists reload, and the unused tab is checked, the tab where
                        // distributeCoupons puts coupons that are neither used nor expired.
                        dialog.dismiss();
                        showLoading();
                        CloudOrderRepository.exchangeCoupon(couponCode,
                                new CloudOrderRepository.ResultCallback<Boolean>() {
                                    @Override
                                    public void onResult(boolean success, int responseCode, Boolean object) {
                                        dismissLoading();
                                        if (success) {
                                            getHelper().showToast(R.string.coupon_exchange_activate_succeed);
                                            loadCoupons();
                                            unusedRadio.setChecked(true);
                                        } else {
                                            // Only code 20200 gets its own message; every other
                                            // failure code shares the generic failure toast.
                                            switch (responseCode) {
                                                // 兑换码不匹配
                                                case 20200:
                                                    getHelper().showToast(R.string.coupon_exchange_activate_unmatch);
                                                    break;
                                                default:
                                                    getHelper().showToast(R.string.coupon_exchange_activate_failed);
                                                    break;
                                            }
                                        }
                                    }
                                });
                    }
                });
    }


    /**
     * Each coupon goes to exactly one list, and used wins over expired: a coupon with both isUsed
     * and isExpired lands in used, and only one with neither flag is unused. An empty input gives
     * all three pages empty lists.
     */
    private void distributeCoupons(List<UserCouponInfo> couponInfoList) {
        List<UserCouponInfo> useds = new ArrayList<>();
        List<UserCouponInfo> unuseds = new ArrayList<>();
        List<UserCouponInfo> expireds = new ArrayList<>();
        for (UserCouponInfo couponInfo : couponInfoList) {
            if (couponInfo.isUsed) {
                useds.add(couponInfo);
            } else if (couponInfo.isExpired) {
                expireds.add(couponInfo);
            } else {
                unuseds.add(couponInfo);
            }
        }

        // The second argument matches each fragment's page position: used gets 1 and unused 0,
        // as in onCheckedChanged.
        usedFragment.setCoupons(useds, 1);
        unusedFragment.setCoupons(unuseds, 0);
        expiredFragment.setCoupons(expireds, 2);

        // The fields are replaced with the new lists rather than refilled, so onCheckedChanged
        // later re-sends the same lists the fragments just received.
        usedCoupons = useds;
        unusedCoupons = unuseds;
        expiredCoupons = expireds;
    }

    /**
     * First of the two dialogs: the code field is shown and the detail block hidden.
     */
    private void showCodeInputDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_coupon, null);
        final EditText couponCodeEdit = (EditText) view.findViewById(R.id.couponExchangeCode);
        LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.couponDetailLayout);
        couponCodeEdit.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        getHelper().showCustomDialog(view,
                false, new DialogClickListener() {
                    @Override
                    public void onDialogLeftBtnClick(DialogView dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDialogRightBtnClick(DialogView dialog) {
                        dialog.dismiss();
                        // Read after dismiss from the captured EditText. Trimming means spaces
                        // around the code do not count toward the 18, e.g. 18 characters plus a
                        // leading space still pass.
                        final String couponCode = couponCodeEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(couponCode)) {
                            getHelper().showToast(R.string.coupon_exchange_cannot_be_null);
                        } else if (couponCode.length() != 18) {
                            // 兑换码长度为18位
                            getHelper().showToast(R.string.coupon_exchange_invalid);
                        } else if (!TextUtils.isEmpty(couponCode)) {
                            showLoading();
                            // On a successful query only status -1 leads to the confirm dialog,
                            // and any status other than -1 or 3 is reported as already exchanged;
                            // a failed query is reported as an invalid code.
                            CloudOrderRepository.queryCoupon(couponCode,
                                    new CloudOrderRepository.ResultCallback<UserCouponInfo>() {
                                        @Override
                                        public void onResult(boolean success, int responseCode, UserCouponInfo object) {
                                            dismissLoading();
                                            if (success) {
                                                // -1: 未使用, 3: 已过期
                                                if (object.status == -1) {
                                                    showExchangeConfirm(object, couponCode);
                                                } else if (object.status == 3) {
                                                    getHelper().showToast(R.string.coupon_exchange_expired);
                                                } else {
                                                    getHelper().showToast(R.string.coupon_exchange_has_exchanged);
                                                }
                                            } else {
                                                getHelper().showToast(R.string.coupon_exchange_invalid);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Starts at 0, the unused page's index, which is why the unused case does not set it.
        int positon = 0;
        CouponFragment couponFragment;
        List<UserCouponInfo> couponInfoList;
        switch (checkedId) {
            case R.id.rbCouponUsed:
                positon = 1;
                couponPager.setCurrentItem(positon);
                couponFragment = usedFragment;
                couponInfoList = usedCoupons;
                break;
            case R.id.rbCouponUnused:
                couponPager.setCurrentItem(positon);
                couponFragment = unusedFragment;
                couponInfoList = unusedCoupons;
                break;
            case R.id.rbCouponExpired:
                positon = 2;
                couponPager.setCurrentItem(positon);
                couponFragment = expiredFragment;
                couponInfoList = expiredCoupons;
                break;
            default:
                return;
        }

        couponFragment.setCoupons(couponInfoList, positon);
    }
}
