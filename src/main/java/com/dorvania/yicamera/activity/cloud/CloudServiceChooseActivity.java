/*
 * Lets the user pick a cloud storage plan for one camera (uid from the launching intent), apply a
 * coupon, and either start a paid order or redeem a service code. Plans load once in onCreate into
 * storageInfoList, a list of groups where each inner list holds the duration options of one
 * record-time group; two horizontal lists show the groups and the options of the chosen group. The
 * two selection indexes, the selected coupon and the start time are shared fields, and each change
 * of them ends in notifyPlanAdapterDatasChanged, which computes the displayed price through
 * getPlanPrice. Cloud end time and coupons are fetched again on every onResume, so returning from
 * other screens refreshes the start date and the coupon row.
 */
package com.dorvania.yicamera.activity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.user.UserCouponActivity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.CloudInfo;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.CloudServiceCode;
import com.dorvania.yicamera.bean.CloudStatusInfo;
import com.dorvania.yicamera.bean.CloudStorageInfo;
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.dorvania.yicamera.device.DeviceManager;
import com.dorvania.yicamera.network.callback.ResponseCallback;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CloudServiceChooseActivity extends SimpleBarRootActivity {
    private Button mBuyNowBtn;
    private TextView mServiceTimeTv;
    private TextView mPriceTv;
    private TextView mPriceReducedTv;
    private RelativeLayout mMyCoupon;
    private TextView couponInfo;

    /**
     * Lists the duration options of the group at mChooseRecordtime; its rows and item count are
     * read straight from storageInfoList.
     */
    private ItemClickAdapter mServiceTimeAdapter;
    /**
     * Lists the record-time groups, one row per inner list of storageInfoList.
     */
    private ItemClickAdapter mRecordtimeAdapter;
    private String mUid;
    /**
     * Outer index is the record-time group (mChooseRecordtime), inner index is the duration option
     * inside it (mChooseServiceTime).
     */
    private List<List<CloudStorageInfo>> storageInfoList;
    private int mChooseRecordtime = 0;
    private int mChooseServiceTime = 0;
    private ArrayList<UserCouponInfo> mUserCouponList = new ArrayList<>();
    private UserCouponInfo mSelectedCoupon;
    private long mServiceCodeTime;
    private long mCloudStartTime;
    /**
     * Holds, for each productSubtype, the one-month plan found by getSubscriptionCloudPlan; it is
     * the monthly reference for the "saved" amount.
     */
    private Map<Integer, CloudStorageInfo> storagePlanMap = new HashMap<>();
    /**
     * Set as a side effect of every getPlanPrice call, so it always holds the saving of the last
     * priced selection; submitCloudPackage copies it into the order.
     */
    private String mSaveMoney = "";
    /**
     * Kept between the two steps of the service-code dialog: set when the code is queried, then
     * sent again when the code is redeemed.
     */
    private String mServiceCodePassword;

    /**
     * Returns the payable price and the saved amount as two-decimal strings, or null without a
     * plan. The saving is measured against the plan's duration times a monthly rate. Example:
     * price 100, discount 20, 12 months, no month plan, so the rate is 120 / 12 = 10 and the
     * saving is 12 * 10 - 100 = 20. A 15 coupon that matches gives 85 and 35. A 150 coupon exceeds
     * the price, so the price becomes 0.01 and the saving 120 - 0.01 = 119.99.
     */
    private Pair<String, String> getPlanPrice(CloudStorageInfo currentPlanBean, CloudStorageInfo monthPlanBean, UserCouponInfo userCouponBean) {
        if (currentPlanBean == null) {
            return null;
        }

        double roughMonthPrice = 0.00;

        // Without a one-month plan for this subtype, the monthly rate is the plan's own
        // undiscounted price spread over its months; a plan with serviceTime 0 would divide by
        // zero here.
        if (monthPlanBean == null) {
            double couponNewPrice = currentPlanBean.productPrice + currentPlanBean.discountPrice;
            double mProductMonth = (currentPlanBean.serviceTime);
            roughMonthPrice = couponNewPrice / mProductMonth;
        } else {
            roughMonthPrice = monthPlanBean.productPrice + monthPlanBean.discountPrice;
        }

        double newPrice = currentPlanBean.productPrice;
        double discountMoney = currentPlanBean.serviceTime * roughMonthPrice - currentPlanBean.productPrice;
        // A coupon counts only when its type is 0, or when its service time and product subtype
        // both equal this plan's; notifyPlanAdapterDatasChanged repeats the same test for the
        // coupon label.
        if (userCouponBean != null && (userCouponBean.couponType == 0 || (userCouponBean.cloudServiceTime == currentPlanBean.serviceTime
                && userCouponBean.cloudProductSubtype == currentPlanBean.productSubtype))) {
            if (userCouponBean.couponType == 7) {
                //可兑换套餐
                newPrice = userCouponBean.couponDiscount;
                discountMoney = currentPlanBean.serviceTime * roughMonthPrice - userCouponBean.couponDiscount;
            } else {
                // A coupon worth more than the plan is clamped to the minimum payable 0.01 instead
                // of making the price zero or negative.
                if (CameraUtil.compareDouble(userCouponBean.couponDiscount, currentPlanBean.productPrice) > 0) {
                    newPrice = 0.01;
                    discountMoney = currentPlanBean.serviceTime * roughMonthPrice - newPrice;
                } else {
                    newPrice -= userCouponBean.couponDiscount;
                    discountMoney += userCouponBean.couponDiscount;
                }
            }
        }
        // The floor is applied again here, so any computed price at or below 0.01 is shown as
        // "0.01".
        String priceStr = "0.01";
        if (CameraUtil.compareDouble(newPrice, 0.01) > 0) {
            priceStr = String.format(Locale.getDefault(), "%.2f", newPrice);
        }
        // An empty saving string tells notifyPlanAdapterDatasChanged to hide the saved-amount
        // text.
        String discountMoneyStr = "";
        if (CameraUtil.compareDouble(discountMoney, 0.00) > 0) {
            discountMoneyStr = String.format(Locale.getDefault(), "%.2f", discountMoney);
        }

        mSaveMoney = discountMoneyStr;

        AntsLog.d("CloudServiceChooseActivity", " orderPriceStr: " + priceStr + " saveMoneyStr: " + discountMoneyStr);
        return new Pair<>(priceStr, discountMoneyStr);
    }

    /**
     * Formats an amount with at most two decimals and no trailing zeros by working in hundredths:
     * 12.5 rounds to 1250, giving "12.5"; 12.05 gives 1205 and "12.05"; 12.0 gives "12". The
     * tenths digit is always written when there are any hundredths, so 0.05 gives "0.05".
     */
    private String formatPrice(double price) {
        double currencyPrice = price * 100;
        AntsLog.d("CloudServiceChooseActivity", " price: " + price + "  round: " + Math.round(currencyPrice));
        long rounded = Math.round(currencyPrice);
        long yuan = rounded / 100;
        long fen = rounded % 100;
        long jiao = fen / 10;
        long ofen = fen % 10;
        StringBuilder priceStringBuilder = new StringBuilder();
        priceStringBuilder.append(yuan);
        if (fen != 0) {
            priceStringBuilder.append(".").append(jiao);
            if (ofen != 0) {
                priceStringBuilder.append(ofen);
            }
        }
        return priceStringBuilder.toString();
    }

    /**
     * Formats the service start date for the option at index of the current group, counting from
     * mCloudStartTime. Before plans load it falls back to a serviceTime of 1.
     */
    private String formatStartTime(int index) {
        int serviceTimeType = 1;
        if (storageInfoList != null && storageInfoList.size() > mChooseRecordtime) {
            serviceTimeType = storageInfoList.get(mChooseRecordtime).get(index).serviceTime;
        }
        return TimeUtils.formatServiceDate(serviceTimeType, mCloudStartTime, true);
    }

    /**
     * Builds both horizontal lists. Their adapters read storageInfoList and the two selection
     * indexes directly, so a change is shown only after notifyDataSetChanged.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        LinearLayoutManager timeLayoutManager = new LinearLayoutManager(this);
        timeLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        RecyclerView serviceTimeRecycler = (RecyclerView) findView(R.id.serviceTimeRecycler);
        RecyclerView recordTimeRecycler = (RecyclerView) findView(R.id.recordTimeRecycler);
        serviceTimeRecycler.setLayoutManager(linearLayoutManager);
        recordTimeRecycler.setLayoutManager(timeLayoutManager);
        mServiceTimeAdapter = new ItemClickAdapter(R.layout.item_service_time) {
            @Override
            public void bindItem(ViewHolder holder, final int position) {
                CloudStorageInfo cloudBasePlanBean = storageInfoList.get(mChooseRecordtime).get(position);
                String cloudPrice = formatPrice(cloudBasePlanBean.productPrice);
                String serviceTimeStr = CloudOrderRepository.getMonthUnitText(CloudServiceChooseActivity.this, cloudBasePlanBean.serviceTime);
                // Row text is currency symbol, sale price and the month unit for the plan's
                // duration, for example a symbol, "99" and a duration text for 12.
                holder.getTextView(R.id.tvProductPrice).setText(CloudOrderRepository.getCurrencySymbol() + cloudPrice + serviceTimeStr);

                // The undiscounted price is the sale price plus the discount amount; it is shown
                // struck through only for discounted plans.
                double originalPriceNum = cloudBasePlanBean.productPrice + cloudBasePlanBean.discountPrice;
                String originalPrice = formatPrice(originalPriceNum);
                String monthCloudPriceStr = CloudOrderRepository.getCurrencySymbol() + formatPrice(cloudBasePlanBean.getComparePrice());
                holder.getTextView(R.id.tvComparePrice).setText(String.format(getString(R.string.cloud_compare_price_unit_month) ,monthCloudPriceStr));

                TextView mCloudPriceDiscountTv = holder.getTextView(R.id.discountText);
                TextView mCloudOrderPriceTv = holder.getTextView(R.id.tvCloudOriginalPrice);
                if (cloudBasePlanBean.isDiscount) {
                    mCloudPriceDiscountTv.setVisibility(View.VISIBLE);
                    mCloudPriceDiscountTv.setText(String.format(getString(R.string.cloud_order_price_discount_rate), formatPrice(cloudBasePlanBean.getDiscountRate())));
                    mCloudOrderPriceTv.setVisibility(View.VISIBLE);
                    // The strike-through flag is added to the existing paint flags. The
                    // strike-through is never cleared for rows that are not discounted; those rows
                    // simply hide the view.
                    mCloudOrderPriceTv.getPaint().setFlags(mCloudOrderPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mCloudOrderPriceTv.setText(CloudOrderRepository.getCurrencySymbol() + originalPrice);
                } else {
                    mCloudPriceDiscountTv.setVisibility(View.GONE);
                    mCloudOrderPriceTv.setVisibility(View.GONE);
                }
                LinearLayout llServiceContainer = (LinearLayout) holder.getView(R.id.cloudServiceLayout);
                // Selected state is set on every bind, both ways, because recycled rows keep the
                // state of the item they last showed.
                if (mChooseServiceTime == position) {
                    llServiceContainer.setSelected(true);
                } else {
                    llServiceContainer.setSelected(false);
                }
            }

            @Override
            public int getItemCount() {
                return storageInfoList.get(mChooseRecordtime).size();
            }
        };
        mRecordtimeAdapter = new ItemClickAdapter(R.layout.item_record_time) {
            @Override
            public void bindItem(ViewHolder holder, final int position) {
                // Each group is labelled with the productSubtype of its first plan, so every group
                // must hold at least one plan.
                CloudStorageInfo cloudBasePlanBean = storageInfoList.get(position).get(0);
                TextView textView = holder.getTextView(R.id.recordTimeText);
                textView.setText(String.valueOf(cloudBasePlanBean.productSubtype));
                ViewGroup viewGroup = (ViewGroup) holder.getView(R.id.recordTimeLayout);
                if (mChooseRecordtime == position) {
                    viewGroup.setSelected(true);
                } else {
                    viewGroup.setSelected(false);
                }
            }

            @Override
            public int getItemCount() {
                return storageInfoList.size();
            }
        };
        serviceTimeRecycler.setAdapter(mServiceTimeAdapter);
        recordTimeRecycler.setAdapter(mRecordtimeAdapter);
        mServiceTimeAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A coupon may be bound to one duration and subtype, so picking a different option
                // drops it; tapping the already chosen option keeps it.
                if (position != mChooseServiceTime) {
                    mSelectedCoupon = null;
                }
                mChooseServiceTime = position;
                mServiceTimeAdapter.notifyDataSetChanged();
                // The start date text depends on the chosen option's duration, so it is rebuilt
                // before the price.
                mServiceTimeTv.setText(getString(R.string.cloud_service_choos_start_time) + formatStartTime(mChooseServiceTime));
                notifyPlanAdapterDatasChanged();
            }
        });

        mRecordtimeAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Switching record-time group resets mChooseServiceTime to the first option,
                // because the new group may have fewer options.
                if (position != mChooseRecordtime) {
                    mSelectedCoupon = null;
                    mChooseServiceTime = 0;
                }
                mChooseRecordtime = position;
                mRecordtimeAdapter.notifyDataSetChanged();
                // The duration list is refreshed too, because its rows and count come from the
                // newly chosen group.
                mServiceTimeAdapter.notifyDataSetChanged();
                notifyPlanAdapterDatasChanged();
            }
        });
    }

    /**
     * For each group, stores the first plan with a one-month duration under its productSubtype. A
     * later group with the same subtype replaces an earlier entry, and a group without a one-month
     * plan adds nothing, so getPlanPrice then derives the rate from the plan itself.
     */
    private void getSubscriptionCloudPlan(List<List<CloudStorageInfo>> multiplePlanList) {
        if (multiplePlanList == null || multiplePlanList.isEmpty() || multiplePlanList.get(0) == null) {
            return;
        }
        for (int i = 0; i < multiplePlanList.size(); i++) {
            List<CloudStorageInfo> planList = multiplePlanList.get(i);
            for (CloudStorageInfo info : planList) {
                if (info.serviceTime == 1) {
                    storagePlanMap.put(info.productSubtype, info);
                    break;
                }
            }
        }
    }

    /**
     * Asks the server to switch video backup on or off for this camera; a failure only shows a
     * toast, and the device's cloud info is reloaded in both cases.
     */
    private void updateCloudBinding(boolean isBind) {
        CloudOrderRepository.setBackupCloudEnabled(mUid, isBind, new CloudOrderRepository.ResultCallback<Void>() {
            @Override
            public void onResult(boolean success, int resultCode, Void v) {
                if (!success) {
                    getHelper().showMessage(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt_toast);
                }
                DeviceManager.getInstance().refreshCloudInfo(mUid);
            }
        });
    }

    /**
     * Prices the current selection with the current coupon and updates the coupon label, price and
     * saved-amount views. Any exception, such as an index left over from another group, is printed
     * and the views keep their old values.
     */
    private void notifyPlanAdapterDatasChanged() {
        if (storageInfoList == null || storageInfoList.isEmpty()) {
            return;
        }
        try {
            // The month plan is looked up by the current plan's subtype, so a missing entry is
            // passed on as null and handled inside getPlanPrice.
            CloudStorageInfo currentPlanBean = storageInfoList.get(mChooseRecordtime).get(mChooseServiceTime);
            CloudStorageInfo monthPlanBean = storagePlanMap.get(currentPlanBean.productSubtype);
            Pair<String, String> pricePair = getPlanPrice(currentPlanBean, monthPlanBean, mSelectedCoupon);
            if (pricePair == null) {
                return;
            }
            if (mSelectedCoupon != null && (mSelectedCoupon.couponType == 0 || (mSelectedCoupon.cloudServiceTime == currentPlanBean.serviceTime && mSelectedCoupon.cloudProductSubtype == currentPlanBean.productSubtype))) {
                couponInfo.setText(R.string.cloud_coupon_selected);
            } else {
                couponInfo.setText(R.string.cloud_coupon_available);
            }
            mPriceTv.setText(CloudOrderRepository.getCurrencySymbol() + pricePair.first);
            if (!TextUtils.isEmpty(pricePair.second)) {
                mPriceReducedTv.setText(Html.fromHtml(String.format(getString(R.string.cloud_order_price_saved), CloudOrderRepository.getCurrencySymbol() + pricePair.second)));
                mPriceReducedTv.setVisibility(View.VISIBLE);
            } else {
                mPriceReducedTv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads all plans for the current region; only a successful, non-empty result fills
     * storageInfoList, builds the month map, enables buying and shows the product and price areas.
     * On failure nothing else changes apart from hiding the loading view.
     */
    private void getSubscriptionCloudPlanDatas() {
        showLoading();
        CloudOrderRepository.queryProductList("", "", CloudOrderRepository.getRegion(), new CloudOrderRepository.ResultCallback<List<List<CloudStorageInfo>>>() {
            @Override
            public void onResult(boolean success, int resultCode, List<List<CloudStorageInfo>> multiplePlanList) {
                dismissLoading();
                if (success && !multiplePlanList.isEmpty()) {
                    storageInfoList = multiplePlanList;
                    getSubscriptionCloudPlan(storageInfoList);
                    mServiceTimeAdapter.notifyDataSetChanged();
                    mRecordtimeAdapter.notifyDataSetChanged();
                    mBuyNowBtn.setEnabled(true);
                    findView(R.id.llCloudProductContainer).setVisibility(View.VISIBLE);
                    findView(R.id.llBottomPriceContainer).setVisibility(View.VISIBLE);
                    notifyPlanAdapterDatasChanged();
                }
            }
        });
    }

    /**
     * Reads the camera's current cloud subscription. When it ends in the future, new service
     * starts at that end; otherwise mCloudStartTime keeps its previous value, which starts at 0
     * and may have been set by a redeemed service code.
     */
    private void getCloudInfo() {
        CloudOrderRepository.queryCloudInfo(mUid, new CloudOrderRepository.ResultCallback<CloudInfo>() {
            @Override
            public void onResult(boolean success, int resultCode, CloudInfo cloudInfo) {
                if (success) {
                    //套餐未过期，从套餐过期时间开始算，否则从现在开始算
                    if (cloudInfo.endTime > System.currentTimeMillis()) {
                        mCloudStartTime = cloudInfo.endTime;
                    }
                    mServiceTimeTv.setText(getString(R.string.cloud_service_choos_start_time) + formatStartTime(mChooseServiceTime));
                }
            }
        });
    }

    /**
     * Rebuilds the coupon list from the server, keeping only coupons that are available and
     * unused, and hides the coupon row when none remain. The selected coupon is not checked
     * against the new list.
     */
    private void getUserCoupons() {
        CloudOrderRepository.getUserCoupons(new CloudOrderRepository.ResultCallback<List<UserCouponInfo>>() {
            @Override
            public void onResult(boolean success, int resultCode, List<UserCouponInfo> listCouponInfo) {
                if (success) {
                    mUserCouponList.clear();
                    for (UserCouponInfo couponInfo : listCouponInfo) {
                        // 筛选优惠券（去除不可用 和 已兑换的优惠券）
                        if (couponInfo.isAvailable && !couponInfo.isUsed) {
                            mUserCouponList.add(couponInfo);
                        }
                    }
                    if (mUserCouponList == null || mUserCouponList.isEmpty()) {
                        mMyCoupon.setVisibility(View.GONE);
                    } else {
                        mMyCoupon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Creates an order for the selected plan with the selected coupon code, or an empty code
     * without one. Both selection indexes must point at a loaded plan, since the lookup here is
     * not guarded.
     */
    private void submitCloudPackage() {
        CloudStorageInfo cloudStorageInfo = storageInfoList.get(mChooseRecordtime).get(mChooseServiceTime);
        StatisticHelper.reportBuyCloudPayNow(this, cloudStorageInfo.productSubtype, cloudStorageInfo.serviceTime);
        // enterTime is inherited; the time-to-purchase event is sent only when it was recorded.
        if(enterTime > 0) {
            StatisticHelper.reportBuyCloudPayNowTime(this, System.currentTimeMillis() - enterTime);
        }
        showLoading();
        String couponCode = mSelectedCoupon == null ? "" : mSelectedCoupon.CouponCode;
        CloudOrderRepository.createOrder(mUid, String.valueOf(cloudStorageInfo.productId),
                CloudOrderRepository.getRegion(), "", "", couponCode, new CloudOrderRepository.ResultCallback<Map<String, Object>>() {
                    @Override
                    public void onResult(boolean success, int resultCode, Map<String, Object> data) {
                        dismissLoading();
                        if (success) {
                            // The order screen gets the server's order code and total fee, while
                            // period, type, name and dates come from the local plan; the end date
                            // counts the plan's duration from mCloudStartTime.
                            CloudOrderInfo orderInfo = new CloudOrderInfo();
                            orderInfo.uid = mUid;
                            orderInfo.orderNo = (String) data.get("orderCode");
                            orderInfo.servicePeriod = cloudStorageInfo.serviceTime;
                            orderInfo.serviceType = cloudStorageInfo.productSubtype;
                            orderInfo.productName = cloudStorageInfo.productName;
                            orderInfo.totalFee = (String) data.get("totalfee");
                            // The server fee is parsed from its string form, so a non-numeric
                            // "totalfee" would throw inside the callback.
                            orderInfo.price = Double.parseDouble(orderInfo.totalFee);
                            orderInfo.startTime = mCloudStartTime;
                            orderInfo.endTime = TimeUtils.serviceEnd(cloudStorageInfo.serviceTime, mCloudStartTime, true);
                            orderInfo.savedPrice = mSaveMoney;
                            Intent intent = new Intent(CloudServiceChooseActivity.this, CloudPaymentOrderActivity.class);
                            intent.putExtra("chooseOrder", orderInfo);
                            startActivity(intent);

                            if(mSelectedCoupon != null) {
                                StatisticHelper.reportCloudBuyCouponInfo(CloudServiceChooseActivity.this, mSelectedCoupon.couponType, cloudStorageInfo.serviceTime, cloudStorageInfo.productSubtype);
                            }
                        } else {
                            // Result 51010 offers a dialog whose right button opens the order list
                            // with "cloudOrderIsSuccess" false; 51020 shows a message; other
                            // failures show nothing.
                            if (resultCode == 51010) {
                                getHelper().showConfirmDialog(R.string.cloud_order_not_pay_prompt, R.string.ok, new DialogClickListener() {
                                    @Override
                                    public void onDialogLeftBtnClick(DialogView dialogView) {

                                    }

                                    @Override
                                    public void onDialogRightBtnClick(DialogView dialogView) {
                                        Intent intent = new Intent(CloudServiceChooseActivity.this, CloudMyOrderActivity.class);
                                        intent.putExtra("cloudOrderIsSuccess", false);
                                        startActivity(intent);
                                    }
                                });
                            } else if (resultCode == 51020) {
                                getHelper().showMessage(R.string.cloud_mi_home_invalid);
                            }
                        }
                        // Runs after both success and failure, so every order attempt resets the
                        // screen to the first group, first option and no coupon.
                        clearSelected();
                    }
                });
    }

    /**
     * Resets both selections and the coupon, then redraws both lists and the price in that order,
     * so the price uses the reset indexes.
     */
    private void clearSelected() {
        mSelectedCoupon = null;
        mChooseRecordtime = 0;
        mChooseServiceTime = 0;
        mRecordtimeAdapter.notifyDataSetChanged();
        mServiceTimeAdapter.notifyDataSetChanged();
        notifyPlanAdapterDatasChanged();
    }

    /**
     * Runs a two-step dialog. The visibility of the password field is the step marker: while it is
     * visible the right button queries the entered code; once a valid code hides it and shows the
     * details, the same button redeems that code.
     */
    private void showServiceCodeDialog() {
        StatisticHelper.onServiceCodeClick(this);
        final View rootView = getLayoutInflater().inflate(R.layout.dialog_service_code, null);
        final EditText servicePasswordET = (EditText) rootView.findViewById(R.id.serviceCodeEditPassword);
        final View contentLayout = rootView.findViewById(R.id.serviceCodeLayout);
        getHelper().showCustomDialog(rootView, false, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialogView) {
                dialogView.dismiss();
            }

            @Override
            public void onDialogRightBtnClick(final DialogView dialogView) {
                if (servicePasswordET.getVisibility() == View.VISIBLE) {
                    mServiceCodePassword = servicePasswordET.getText().toString().trim();
                    // Spaces are trimmed first, so a code of only spaces is rejected here without
                    // a request.
                    if (TextUtils.isEmpty(mServiceCodePassword)) {
                        getHelper().showMessage(R.string.cloud_service_choose_service_code_password_empty);
                        return;
                    }
                    showLoading();
                    CloudOrderRepository.queryServiceCode(mUid, mServiceCodePassword, new CloudOrderRepository.ResultCallback<CloudServiceCode>() {
                        @Override
                        public void onResult(boolean success, int resultCode, CloudServiceCode data) {
                            dismissLoading();
                            // Result 51018 is checked before the success flag, so it gets its own
                            // message even when the call otherwise failed.
                            if (resultCode == 51018) {
                                getHelper().showMessage(R.string.cloud_service_choose_password_invalid);
                                return;
                            }
                            if (!success || data == null) {
                                getHelper().showMessage(R.string.cloud_service_choose_service_code_fail);
                            } else {
                                // An expired or already used code (status 1) stops here and the
                                // dialog stays on the password step.
                                if (data.expireTime < System.currentTimeMillis()) {
                                    getHelper().showMessage(R.string.cloud_service_choose_service_code_expired);
                                    return;
                                }
                                if (data.status == 1) {
                                    getHelper().showMessage(R.string.cloud_service_choose_service_code_used);
                                    return;
                                }
                                // The code's end time is kept so that, after redemption, new paid
                                // service is dated from it.
                                mServiceCodeTime = data.endTime;
                                String serviceCodeStr = CloudOrderRepository.getServiceCodeDescription(CloudServiceChooseActivity.this, data.productType, data.productDuration, data.productOption);
                                String serviceTimeStr = TimeUtils.formatCodeRange(data.startTime, data.endTime);
                                servicePasswordET.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                TextView serviceCodeTitle = (TextView) rootView.findViewById(R.id.serviceCodeTitle);
                                TextView serviceCodeType = (TextView) rootView.findViewById(R.id.serviceCodeTypeText);
                                TextView serviceCodeTime = (TextView) rootView.findViewById(R.id.serviceCodeTimeText);
                                serviceCodeTitle.setText(R.string.cloud_service_choose_service_code_use);
                                serviceCodeType.setText(getString(R.string.cloud_service_choose_service_code_content) + serviceCodeStr);
                                serviceCodeTime.setText(getString(R.string.cloud_payment_order_service_date) + serviceTimeStr);
                            }
                        }
                    });
                } else {
                    showLoading();
                    // Redeems the code by creating an order with an empty product id, order type
                    // "9" and the stored password.
                    CloudOrderRepository.createOrder(mUid, "", CloudOrderRepository.getRegion(), "9", mServiceCodePassword, "", new CloudOrderRepository.ResultCallback<Map<String, Object>>() {
                        @Override
                        public void onResult(boolean success, int resultCode, Map<String, Object> data) {
                            dismissLoading();
                            if (success) {
                                dialogView.dismiss();
                                // After redemption the start date moves to the code's end, the
                                // device's cloud info is reloaded, and the backup state is checked
                                // for a conflict.
                                mCloudStartTime = mServiceCodeTime;
                                mServiceTimeTv.setText(getString(R.string.cloud_service_choos_start_time) + formatStartTime(mChooseServiceTime));
                                DeviceManager.getInstance().refreshCloudInfo(mUid);
                                checkCloudStatus();
                                getHelper().showMessage(R.string.cloud_service_choose_service_code_success);
                            } else {
                                if (resultCode == 51010) {
                                    dialogView.dismiss();
                                    getHelper().showConfirmDialog(R.string.cloud_order_not_pay_prompt, R.string.ok, new DialogClickListener() {
                                        @Override
                                        public void onDialogLeftBtnClick(DialogView dialogView) {

                                        }

                                        @Override
                                        public void onDialogRightBtnClick(DialogView dialogView) {
                                            Intent intent = new Intent(CloudServiceChooseActivity.this, CloudMyOrderActivity.class);
                                            intent.putExtra("cloudOrderIsSuccess", false);
                                            startActivity(intent);
                                        }
                                    });
                                } else if (resultCode == 51020) {
                                    getHelper().showMessage(R.string.cloud_mi_home_invalid);
                                } else {
                                    getHelper().showMessage(R.string.cloud_service_choose_service_code_fail);
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Reuses this activity's own intent with a new target class, so its extras, such as "uid", go
     * along with the chosen plan's duration and subtype, the coupon list and the current coupon.
     * The result comes back to onActivityResult under request 4010.
     */
    private void openCouponListPage() {
        if (storageInfoList == null || storageInfoList.isEmpty()) {
            return;
        }
        Intent intent = getIntent();
        intent.setClass(this, UserCouponActivity.class);
        CloudStorageInfo cloudStorageInfo = storageInfoList.get(mChooseRecordtime).get(mChooseServiceTime);
        intent.putExtra("chooseServiceTime", cloudStorageInfo.serviceTime);
        intent.putExtra("chooseProductSubtype", cloudStorageInfo.productSubtype);
        intent.putExtra("couponList", mUserCouponList);
        intent.putExtra("cloudCouponCode", mSelectedCoupon);
        startActivityForResult(intent, 4010);
    }

    /**
     * Takes the coupon picked on the coupon screen, which may be null when none was chosen, and
     * reprices.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4010 && resultCode == Activity.RESULT_OK) {
            mSelectedCoupon = (UserCouponInfo) data.getSerializableExtra("cloudCouponCode");
            // This label is set at once, but notifyPlanAdapterDatasChanged replaces it using the
            // plan match rule, so a coupon for another plan ends up shown as only available.
            if (mSelectedCoupon != null) {
                couponInfo.setText(R.string.cloud_coupon_selected);
            } else {
                couponInfo.setText(R.string.cloud_coupon_available);
            }

            AntsLog.d("CloudServiceChooseActivity", " mSelectedCoupon: " + mSelectedCoupon);
            notifyPlanAdapterDatasChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.buyNow://立即购买
                submitCloudPackage();
                break;
            case R.id.cloudServiceAgreement://服务协议
                WebViewActivity.launch(CloudServiceChooseActivity.this, getString(R.string.cloud_service_choose_service_instruction_agreement),
                        "http://www.camera-maker.example/home/cloudprotocol.html");
                break;
            case R.id.serviceCodeChannelBtn://服务码通道
                showServiceCodeDialog();
                break;
            case R.id.rlMyCouponContainer:
                openCouponListPage();
                break;
            case R.id.llCloudIconContainer:
                StatisticHelper.reportClickCloudIntroduce(CloudServiceChooseActivity.this);
                // The introduction page takes the app language as a query value; when RegionConfig
                // reports a non-China server, a fixed international page is used.
                String url = "http://www.camera-maker.example/home/mobile/cloud.html?lang=" + AppConfig.AppLanguage;

                if (!RegionConfig.isChinaServer()) {
                    url = "https://www.camera-intl.example/CloudApp";
                }
                Intent webIntent = new Intent(this, CloudInternationalWebActivity.class);
                webIntent.putExtra("path", url);
                webIntent.putExtra("INTENT_FROM", 1);
                startActivity(webIntent);
                break;
            default:
                break;
        }
    }

    /**
     * initRecyclerView must run before getSubscriptionCloudPlanDatas, because the plan callback
     * notifies both adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_choose);
        setTitle(R.string.cloud_service_choose_title);
        addTextMenu(R.id.my_order, R.string.cloud_service_order, 17);
        mBuyNowBtn = (Button) findView(R.id.buyNow);
        mServiceTimeTv = (TextView) findView(R.id.cloudServiceTime);
        mPriceTv = (TextView) findView(R.id.tvCloudPrice);
        mPriceReducedTv = (TextView) findView(R.id.tvCloudPriceReduced);
        mMyCoupon = (RelativeLayout) findView(R.id.rlMyCouponContainer);
        mMyCoupon.setOnClickListener(this);
        couponInfo = (TextView) findView(R.id.tvCloudCouponInfo);
        initRecyclerView();
        mUid = getIntent().getStringExtra("uid");
        AntsLog.d("CloudServiceChooseActivity", " mUid: " + mUid);
        mBuyNowBtn.setOnClickListener(this);
        findView(R.id.cloudServiceAgreement).setOnClickListener(this);
        findView(R.id.serviceCodeChannelBtn).setOnClickListener(this);
        findView(R.id.llCloudIconContainer).setOnClickListener(this);
        getSubscriptionCloudPlanDatas();
    }


    @Override
    public void onMenuItemClick(View selectedMenuItem) {
        super.onMenuItemClick(selectedMenuItem);
        if (selectedMenuItem.getId() == R.id.my_order) {
            toActivity(CloudMyOrderActivity.class);
        }
    }

    /**
     * Runs on first display and on every return, so the start date and coupon list follow
     * purchases or redemptions made on other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCloudInfo();
        getUserCoupons();
    }

    /**
     * Checks the backup service after a code is redeemed: a failed query or a backup in state 1
     * leads to the conflict prompt, and a null result, a missing backup or any other state leads
     * to onCloudReady.
     */
    private void checkCloudStatus() {
        showLoading(1);
        DeviceManager.getInstance().queryCloudStatus(mUid, new ResponseCallback<CloudStatusInfo>() {
            @Override
            public void onFailure(int cloudStatus, Bundle result) {
                dismissLoading(1);
                AntsLog.d("CloudServiceChooseActivity", "onFailure");
                showConflictPrompt();
            }

            @Override
            public void onSuccess(int status, CloudStatusInfo data) {
                dismissLoading(1);
                if (data == null || data.backupService == null || data.backupService.state != 1) {
                    onCloudReady();
                } else {
                    showConflictPrompt();
                }
            }
        });
    }

    /**
     * Turns backup off before asking the user, so the binding change is sent whether or not the
     * dialog is confirmed.
     */
    private void showConflictPrompt() {
        updateCloudBinding(false);
        getHelper().showConfirmDialog(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt2, R.string.ok, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialogView) {
            }

            @Override
            public void onDialogRightBtnClick(DialogView dialogView) {
                onCloudReady();
            }
        });
    }

    private void onCloudReady() {
    }

    /**
     * pageDuration is inherited from the base class and is reported every time the page stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        StatisticHelper.reportPageDuration(this, pageDuration);
    }
}
