/*
 * Lets the user pick a cloud storage plan for a camera, see its price and savings, choose a free
 * trial or a coupon, redeem a service code, and then move on to payment. The product list is
 * fetched into a three-level grid (upload type, then record time, then service time), and three
 * selection indices into it drive the three RecyclerViews, the price footer and the product handed
 * to the payment screen. Separate requests check free-trial state, active devices on the uid,
 * existing subscriptions and coupons, each updating views in its callback. The title views of the
 * free-trial and coupon labels act as a choice read at checkout, and each write to them leaves at
 * most one selected.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.adapter.CouponAdapter;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.CloudStorageInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.dorvania.yicamera.bean.CloudServiceCode;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudInternationalChooseProductActivity extends CloudInternationalBuyBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Products grouped three levels deep: outer index is the upload type, the middle index is the
     * record time group (its entries share productSubtype), and the inner index is the service
     * length (serviceTime). Null until getProductList succeeds; every adapter and price method
     * indexes into it with the three selection fields below.
     */
    private List<List<List<CloudStorageInfo>>> mGroupProduct;

    private Button btnNext;
    private TextView tvCloudPrice;
    private TextView tvCloudPriceReduced;
    private ImageView serviceAgreementImage;

    /**
     * Current indices into mGroupProduct. They must always point at an existing entry, so a change
     * to an outer index is followed by re-picking the inner ones (see selectUploadType and
     * updateServiceSelection).
     */
    private int selectRecordTimePosition;
    private int selectUploadTypePosition;
    private int selectServiceTimePosition;
    /**
     * Service code typed in the dialog; kept after validation so the second confirm click can
     * create the order with it.
     */
    private String mCloudActivationPassword;

    private ItemClickAdapter recordTimeAdapter;
    private ItemClickAdapter serviceTimeAdapter;
    private ItemClickAdapter uploadTypeAdapter;

    private TextView tvFreeTrail;
    private TextView tvIsCouponUse;
    private TextView tvCouponDes;

    private PopupWindow couponPopupWindow;
    private PopupWindow freeUsePopupWindow;
    private PopupWindow payResultPopupWindow;

    /**
     * Device uid from the launching intent; an empty value skips the active-device check in
     * responseToNext.
     */
    private String uid = "";
    /**
     * Coupon length and code of the chosen coupon, passed to the payment screen; 0 and "" mean no
     * coupon and are restored whenever the product changes or the no-coupon entry is picked.
     */
    private int couponTime;
    private String couponCode = "";
    private CouponAdapter popAdapter;
    /**
     * Shared with the coupon adapter, so getAvailableCoupon refills this same list in place
     * instead of replacing it.
     */
    private List<UserCouponInfo> couponList;
    /**
     * Holds the value returned by the free-trial check; when true the trial label and its one-time
     * popup are shown.
     */
    private boolean isFreeUse;
    private boolean mIsPopShowed;

    /**
     * Wires every clickable view to this activity's onClick, builds the adapters, then starts the
     * free-trial and product requests. couponList is created before initViews and the views are
     * bound before the requests because both callbacks write to these fields and views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_choose_product);
        setTitle(R.string.cloud_international_service_type_title);

        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");

        btnNext = (Button) findView(R.id.btnNext);
        tvCloudPrice = (TextView) findView(R.id.tvCloudPrice);
        tvCloudPriceReduced = (TextView) findView(R.id.tvCloudPriceReduced);
        serviceAgreementImage = (ImageView) findView(R.id.serviceAgreementImage);
        serviceAgreementImage.setOnClickListener(this);
        serviceAgreementImage.setSelected(false);
        LabelLayout labelLayout = (LabelLayout) findView(R.id.freeTrailLabel);
        LabelLayout labelLayoutCoupon = (LabelLayout) findView(R.id.couponLabel);
        labelLayout.setOnClickListener(this);
        labelLayoutCoupon.setOnClickListener(this);
        tvFreeTrail = labelLayout.getTitleView();
        tvIsCouponUse = labelLayoutCoupon.getTitleView();

        tvCouponDes = (TextView) labelLayoutCoupon.getDescriptionView();
        TextView freeTrialDes = (TextView) labelLayout.getDescriptionView();
        // Giving the description view this id lets a tap on it reach the same onClick case as the
        // label itself.
        freeTrialDes.setId(R.id.freeTrail);
        freeTrialDes.setOnClickListener(this);

        TextView tvServiceAgreement = (TextView) findView(R.id.serviceAgreement);
        // Needed so any link spans in the agreement text respond to taps.
        tvServiceAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvServiceDescription = (TextView) findView(R.id.serviceDescriptionLink);
        tvServiceDescription.setOnClickListener(this);
        tvServiceDescription.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvServiceDescription.getPaint().setAntiAlias(true);
        btnNext.setOnClickListener(this);
        findView(R.id.llCloudIconContainer).setOnClickListener(this);
        findView(R.id.serviceCodeChannelBtn).setOnClickListener(this);
        TextView tvServicePriceTable = (TextView) findView(R.id.servicePriceTable);
        tvServicePriceTable.setOnClickListener(this);
        tvServicePriceTable.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvServicePriceTable.getPaint().setAntiAlias(true);
        couponList = new ArrayList<>();
        initViews();
        getBoughtList();
        getProductList();
    }

    /**
     * Puts the pay icon to the left of the text with a 10dp gap, using the drawable's own size.
     */
    private void applyPayIcon(TextView v) {
        v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cloud_pay, 0, 0, 0);
        v.setCompoundDrawablePadding(DensityUtil.dpToPx(10));
    }

    /**
     * Creates the three adapters over mGroupProduct and their click handlers. Record and service
     * times scroll horizontally, upload types vertically. The adapters read the selection fields
     * on each bind, so a selection change only needs the index updated and notifyDataSetChanged
     * called.
     */
    private void initViews() {
        LinearLayoutManager recordTimeLayoutManager = new LinearLayoutManager(this);
        recordTimeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager serviceTimeLayoutManager = new LinearLayoutManager(this);
        serviceTimeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView recordTimeRecycler = (RecyclerView) findView(R.id.recordTimeRecycler);
        RecyclerView serviceTimeRecycler = (RecyclerView) findView(R.id.serviceTimeRecycler);
        RecyclerView uploadTypeRecycler = (RecyclerView) findView(R.id.uploadTypeRecycler);
        recordTimeRecycler.setLayoutManager(recordTimeLayoutManager);
        serviceTimeRecycler.setLayoutManager(serviceTimeLayoutManager);

        uploadTypeRecycler.setLayoutManager(new LinearLayoutManager(this));

        // One item per record time group under the selected upload type; the label is the
        // productSubtype of the group's first entry, since all entries in a group share it.
        recordTimeAdapter = new ItemClickAdapter(R.layout.item_record_time_international) {

            @Override
            public void bindItem(ItemClickAdapter.ViewHolder holder, int position) {
                CloudStorageInfo info = mGroupProduct.get(selectUploadTypePosition).get(position).get(0);
                int day = info.productSubtype;
                holder.getTextView(R.id.recordTimeText).setText(String.valueOf(day));
                ViewGroup viewGroup = (ViewGroup) holder.getView(R.id.recordTimeLayout);
                if (selectRecordTimePosition == position) {
                    viewGroup.setSelected(true);
                } else {
                    viewGroup.setSelected(false);
                }
            }

            @Override
            public int getItemCount() {
                return mGroupProduct.get(selectUploadTypePosition).size();
            }
        };
        // One item per service length in the selected group, showing full price plus unit text and
        // a compare price from getComparePrice, e.g. symbol + "9.99" + unit text.
        serviceTimeAdapter = new ItemClickAdapter(R.layout.item_service_time_international) {

            @Override
            public void bindItem(ItemClickAdapter.ViewHolder holder, int position) {
                CloudStorageInfo info = mGroupProduct.get(selectUploadTypePosition).get(selectRecordTimePosition).get(position);
                double price = info.productPrice;

                String tvDetailPrice = formatPrice(price);
                String time = CloudOrderRepository.getMonthUnitText(CloudInternationalChooseProductActivity.this, info.serviceTime);
                holder.getTextView(R.id.tvProductPrice).setText(CloudOrderRepository.getCurrencySymbol() + tvDetailPrice + time);

                String monthPrice = CloudOrderRepository.getCurrencySymbol() + formatPrice(info.getComparePrice());
                holder.getTextView(R.id.tvComparePrice).setText(String.format(getString(R.string.cloud_compare_price_unit_month), monthPrice));

                LinearLayout layout = (LinearLayout) holder.getView(R.id.cloudServiceLayout);
                if (selectServiceTimePosition == position) {
                    layout.setSelected(true);
                } else {
                    layout.setSelected(false);
                }
            }

            @Override
            public int getItemCount() {
                return mGroupProduct.get(selectUploadTypePosition).get(selectRecordTimePosition).size();
            }
        };
        // One item per upload type. The first product of its first group decides which title and
        // subtitle pair is used, and its productSubtype fills the subtitle's format argument.
        uploadTypeAdapter = new ItemClickAdapter(R.layout.item_upload_type_international) {

            @Override
            public void bindItem(ItemClickAdapter.ViewHolder holder, int position) {
                CloudStorageInfo info = mGroupProduct.get(position).get(0).get(0);
                if (info.isSupportAllDay) {
                    holder.getTextView(R.id.serviceTypeTile).setText(R.string.cloud_international_subscription_upload_all_day_title);
                    holder.getTextView(R.id.serviceTypeSubtitle).setText(String.format(getString(R.string.cloud_international_subscription_upload_all_day_subtitle), info.productSubtype));
                } else {
                    holder.getTextView(R.id.serviceTypeTile).setText(R.string.cloud_international_subscription_upload_vmd_title);
                    holder.getTextView(R.id.serviceTypeSubtitle).setText(String.format(getString(R.string.cloud_international_subscription_upload_vmd_subtitle), info.productSubtype));
                }
                LinearLayout layout = (LinearLayout) holder.getView(R.id.uploadTypeLayout);
                if (selectUploadTypePosition == position) {
                    layout.setSelected(true);
                } else {
                    layout.setSelected(false);
                }
            }

            @Override
            public int getItemCount() {
                return mGroupProduct.size();
            }
        };
        recordTimeRecycler.setAdapter(recordTimeAdapter);
        serviceTimeRecycler.setAdapter(serviceTimeAdapter);
        uploadTypeRecycler.setAdapter(uploadTypeAdapter);

        // Coupons are filtered by record time and upload type, so changing either clears the
        // chosen coupon and unselects the coupon label.
        recordTimeAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectRecordTimePosition != position) {
                    tvCouponDes.setText("");
                    couponCode = "";
                    couponTime = 0;
                    tvIsCouponUse.setSelected(false);
                    // Runs before selectRecordTimePosition is updated, because it reads the old
                    // selection to find the serviceTime to keep.
                    updateServiceSelection(selectUploadTypePosition, position);
                    selectRecordTimePosition = position;
                    recordTimeAdapter.notifyDataSetChanged();
                    refreshPriceDisplay();
                }
            }
        });

        // The coupon filter does not look at serviceTime, so changing only the service length
        // keeps the chosen coupon.
        serviceTimeAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectServiceTimePosition != position) {
                    selectServiceTimePosition = position;
                    serviceTimeAdapter.notifyDataSetChanged();
                    refreshPriceDisplay();
                }

            }
        });

        uploadTypeAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectUploadTypePosition != position) {
                    tvCouponDes.setText("");
                    couponCode = "";
                    couponTime = 0;
                    tvIsCouponUse.setSelected(false);
                    // selectUploadType also re-picks record and service time so the indices stay
                    // valid in the new upload type.
                    selectUploadType(position);
                    refreshPriceDisplay();
                }
            }
        });
    }

    /**
     * Asks whether the uid may use a free trial. On success with a true answer the trial label is
     * shown and preselected over the coupon label; otherwise the label is hidden. On failure
     * nothing changes. showLoading(1) is paired with the dismissLoading(1) in the callback.
     */
    private void getBoughtList() {
        showLoading(1);
        CloudOrderRepository.checkFreeTrial(uid, new CloudOrderRepository.ResultCallback<Boolean>() {
            @Override
            public void onResult(boolean isSuccess, int resultCode, Boolean hasTried) {
                dismissLoading(1);
                if (isSuccess) {
                    isFreeUse = hasTried;
                    if (isFreeUse) {
                        applyPayIcon(tvFreeTrail);
                        applyPayIcon(tvIsCouponUse);
                        tvFreeTrail.setSelected(true);
                        tvIsCouponUse.setSelected(false);
                        findView(R.id.freeTrailLabel).setVisibility(View.VISIBLE);
                    } else {
                        findView(R.id.freeTrailLabel).setVisibility(View.GONE);
                    }
                    // Called on every successful result; showTrialPopup itself decides whether
                    // anything appears.
                    showTrialPopup();
                }
            }
        });
    }

    /**
     * Switches the upload type while keeping the user's record time if the new type offers the
     * same productSubtype, else falling back to its first group. Example: 7 selected, new type
     * offers 3, 7, 30, so record index becomes 1; if it offers only 3 and 30, index 0.
     */
    private void selectUploadType(int position) {
        if (selectUploadTypePosition != position) {
            boolean hasSameDay = false;
            // Read from the old selection; the indices are changed only after the search below.
            int day = mGroupProduct.get(selectUploadTypePosition).get(selectRecordTimePosition).get(0).productSubtype;

            for (int i = 0; i < mGroupProduct.get(position).size(); ++i) {
                if (day == mGroupProduct.get(position).get(i).get(0).productSubtype) {
                    updateServiceSelection(position, i);
                    selectRecordTimePosition = i;
                    hasSameDay = true;
                    break;
                }
            }

            // No matching group: take the first, and keep the service length through
            // updateServiceSelection the same way.
            if (!hasSameDay) {
                updateServiceSelection(position, 0);
                selectRecordTimePosition = 0;
            }

            // selectUploadTypePosition is written after the two updateServiceSelection calls,
            // which rely on it still naming the old type.
            recordTimeAdapter.notifyDataSetChanged();
            selectUploadTypePosition = position;
            uploadTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets selectServiceTimePosition in the target group to the entry whose serviceTime equals the
     * currently selected one, or to 0 when none matches. Example: 12 selected and target offers 1,
     * 6, 12, so index 2. The three selection fields must still describe the old choice when this
     * is called.
     */
    private void updateServiceSelection(int targetUploadType, int targetResolutionIndex) {
        int month = mGroupProduct.get(selectUploadTypePosition).get(selectRecordTimePosition).get(selectServiceTimePosition).serviceTime;
        boolean hasSameMonth = false;

        for (int i = 0; i < mGroupProduct.get(targetUploadType).get(targetResolutionIndex).size(); ++i) {
            if (month == mGroupProduct.get(targetUploadType).get(targetResolutionIndex).get(i).serviceTime) {
                selectServiceTimePosition = i;
                hasSameMonth = true;
                break;
            }
        }

        if (!hasSameMonth) {
            selectServiceTimePosition = 0;
        }
        serviceTimeAdapter.notifyDataSetChanged();
    }

    /**
     * Formats a price with at most two decimals and no trailing zeros. Example: 3.05 rounds to 305
     * cents, giving "3" + ".0" + "5" = "3.05"; 12.5 becomes 1250 and gives "12.5"; 10.0 gives
     * "10".
     */
    private String formatPrice(double price) {
        // Rounding to whole cents first keeps float error such as 9.989999 from showing up as a
        // third digit.
        long oneTimePriceLong = Math.round(price * 100);
        long tempInt = oneTimePriceLong / 100;
        long tempDec1 = (oneTimePriceLong % 100) / 10;
        long tempDec2 = (oneTimePriceLong % 100) % 10;
        StringBuilder sb = new StringBuilder();
        sb.append(tempInt);
        // The decimal part is added only when cents are non-zero, and the second digit only when
        // it is non-zero.
        if ((oneTimePriceLong % 100) != 0) {
            sb.append(".").append(tempDec1);
            if (tempDec2 != 0) {
                sb.append(tempDec2);
            }
        }
        return sb.toString();
    }

    /**
     * Fetches the product grid for the repository's region. On success it stores the grid, shows
     * the price footer, product area and next button, and rebinds all three lists; on failure only
     * the loader is dismissed.
     */
    private void getProductList() {
        showLoading();
        CloudOrderRepository.queryProducts("", "", CloudOrderRepository.getRegion(), new CloudOrderRepository.ResultCallback<List<List<List<CloudStorageInfo>>>>() {
            @Override
            public void onResult(boolean isSuccess, int resultCode, List<List<List<CloudStorageInfo>>> bean) {
                dismissLoading();
                if (isSuccess) {
                    // The selection indices are not reset here, so they start from their defaults
                    // of 0.
                    mGroupProduct = bean;
                    btnNext.setVisibility(View.VISIBLE);
                    // Runs before the rebinds; it only needs mGroupProduct and the current
                    // indices.
                    refreshPriceDisplay();
                    findView(R.id.llBottomPriceContainer).setVisibility(View.VISIBLE);
                    findView(R.id.cloudProductLayout).setVisibility(View.VISIBLE);
                    if (recordTimeAdapter != null) {
                        recordTimeAdapter.notifyDataSetChanged();
                    }
                    if (serviceTimeAdapter != null) {
                        serviceTimeAdapter.notifyDataSetChanged();
                    }
                    if (uploadTypeAdapter != null) {
                        uploadTypeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Shows a prompt with a tappable link to the service management screen when the account
     * already has an order with room for another device. Called from onResume so the prompt
     * reflects changes made on other screens.
     */
    private void getCloudSubscribed() {
        showLoading();
        CloudOrderRepository.queryOrders("", true, new CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>() {
            @Override
            public void onResult(boolean isSuccess, int resultCode, List<CloudOrderInfo> bean) {
                dismissLoading();
                if (isSuccess && !bean.isEmpty()) {
                    for (CloudOrderInfo info : bean) {
                        // first unexpired order (other than type 7) that still has free device slots
                        String[] deviceSN = TextUtils.isEmpty(info.deviceIds) ? new String[0] : info.deviceIds.split(",");
                        // endTime is compared with the current epoch milliseconds. Example:
                        // deviceLimit 3 and deviceIds "a,b" split to 2 entries, so the order
                        // qualifies; an empty deviceIds counts as 0.
                        if (info.endTime >= System.currentTimeMillis() && info.orderType != 7 && info.deviceLimit > deviceSN.length) {

                            String promptText = getString(R.string.cloud_subscription_product_subscribed_prompt);
                            String manageText = getString(R.string.cloud_my_device_manager);
                            SpannableStringBuilder span = new SpannableStringBuilder(promptText + manageText);
                            ClickableSpan clickable = new ClickableSpan() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(CloudInternationalChooseProductActivity.this,
                                            CloudManagementServiceManageActivity.class));
                                }
                            };
                            // The span covers only the management text appended after the prompt,
                            // so only that part opens the management screen.
                            span.setSpan(clickable, promptText.length(), promptText.length() + manageText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            TextView subscribedPromptText = (TextView) findView(R.id.subscribedPromptText);
                            subscribedPromptText.setText(span);
                            subscribedPromptText.setVisibility(View.VISIBLE);
                            // Without LinkMovementMethod a ClickableSpan in a TextView gets no
                            // taps.
                            subscribedPromptText.setMovementMethod(LinkMovementMethod.getInstance());
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the trial popup once per account: the preference key adds the account name, and the
     * flag is set as the popup is built. It appears only when isFreeUse is true and the flag is
     * still unset, and dims the background until it is dismissed.
     */
    private void showTrialPopup() {
        User user = UserManager.getInstance().getUser();
        boolean free = PreferenceHelper.getInstance().getBoolean("CLOUD_INTERNATIONAL_TRIAL_PROMPT" + user.getUserAccount(), false);
        if (isFreeUse && !free) {
            if (freeUsePopupWindow == null) {
                View view = (getLayoutInflater()).inflate(R.layout.pop_cloud_international_trial, null);
                view.findViewById(R.id.btnCloudTrial).setOnClickListener(this);
                freeUsePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                freeUsePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        getHelper().setBackgroundAlpha(1f, true);
                    }
                });
                // Written before the popup is shown, so it counts as seen even if showing fails.
                PreferenceHelper.getInstance().putBoolean("CLOUD_INTERNATIONAL_TRIAL_PROMPT" + user.getUserAccount(), true);
            }

            freeUsePopupWindow.setFocusable(true);
            freeUsePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            getHelper().setBackgroundAlpha(0.5f, true);
        }
    }

    /**
     * Centered popup offered after a service code order succeeds; its three buttons are handled in
     * onClick (close, later which also finishes, now which opens management and finishes). Built
     * once and reused, with the background dimmed while it is shown.
     */
    private void showChargeSuccess() {
        if (payResultPopupWindow == null) {
            View view = (getLayoutInflater()).inflate(R.layout.pop_cloud_charge_card_success, null);
            view.findViewById(R.id.closeManagerPopWindow).setOnClickListener(this);
            view.findViewById(R.id.managerLater).setOnClickListener(this);
            view.findViewById(R.id.managerNow).setOnClickListener(this);
            payResultPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            payResultPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getHelper().setBackgroundAlpha(1f, true);
                }
            });
        }
        payResultPopupWindow.setFocusable(true);
        payResultPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        getHelper().setBackgroundAlpha(0.5f, true);
    }

    /**
     * Toggles the coupon sheet at the bottom of the screen. The window and adapter are built on
     * first use; each time it opens, the coupon list is fetched again for the current product. On
     * dismiss the coupon label is selected in place of the trial label if a real coupon is marked.
     */
    private void showCouponPop() {
        if (couponPopupWindow == null) {
            View couponView = (getLayoutInflater()).inflate(R.layout.pop_use_coupon, null);
            couponView.findViewById(R.id.closePopWindow).setOnClickListener(this);
            popAdapter = new CouponAdapter(this, true, couponList);
            ListView lvPopCoupon = (ListView) couponView.findViewById(R.id.popCouponListView);
            lvPopCoupon.setOnItemClickListener(this);
            lvPopCoupon.setAdapter(popAdapter);

            couponPopupWindow = new PopupWindow(couponView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            couponPopupWindow.setAnimationStyle(R.style.popAlarmAnimation);
            couponPopupWindow.setOutsideTouchable(true);
            couponPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            couponPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            couponPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Entries with skuGroupId -1 mean no coupon, so choosing that entry leaves the
                    // labels as they were.
                    for (UserCouponInfo couponItem : couponList) {
                        if (couponItem.isSelect && couponItem.skuGroupId != -1) {
                            tvFreeTrail.setSelected(false);
                            tvIsCouponUse.setSelected(true);
                            break;
                        }
                    }
                    // 设置popupWindow消失后背景恢复原样
                    getHelper().setBackgroundAlpha(1.0f, false);
                }
            });

        }
        // A second tap on the coupon label while the sheet is open closes it instead.
        if (couponPopupWindow.isShowing()) {
            couponPopupWindow.dismiss();
        } else {
            // The request fills couponList asynchronously; the sheet opens at once and the adapter
            // redraws when the result arrives.
            getAvailableCoupon();
            // 设置popupWindow出现时背景变深
            getHelper().setBackgroundAlpha(0.5f, true);
            couponPopupWindow.setFocusable(true);
            couponPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Two-step dialog for a service code, using the code field's visibility as its state. First
     * confirm: check the code is non-empty and query it, and if it is neither expired nor used,
     * hide the field and show its type and service period. Second confirm: create an order with
     * the stored code. The left button only dismisses.
     */
    private void showServiceCodeDialog() {
        View contentView = (getLayoutInflater()).inflate(R.layout.dialog_service_code, null);
        final EditText mEtServiceCode = (EditText) contentView.findViewById(R.id.serviceCodeEditPassword);
        final View serviceCodeLayout = contentView.findViewById(R.id.serviceCodeLayout);
        getHelper().showViewDialog(contentView, false, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialogView) {
                dialogView.dismiss();
                if (mEtServiceCode.getVisibility() != View.VISIBLE) {
                }
            }

            @Override
            public void onDialogRightBtnClick(final DialogView dialogView) {
                // Field still visible means the code has not been validated yet.
                if (mEtServiceCode.getVisibility() == View.VISIBLE) {
                    mCloudActivationPassword = mEtServiceCode.getText().toString().trim();
                    if (TextUtils.isEmpty(mCloudActivationPassword)) {
                        getHelper().showToast(R.string.cloud_service_choose_service_code_password_empty);
                        return;
                    }
                    showLoading();
                    CloudOrderRepository.queryServiceCode("", mCloudActivationPassword, new CloudOrderRepository.ResultCallback<CloudServiceCode>() {
                        @Override
                        public void onResult(boolean isSuccess, int resultCode, CloudServiceCode serviceCode) {
                            dismissLoading();
                            // This result code is checked before isSuccess, so it always gets its
                            // own message.
                            if (resultCode == 51018) {
                                getHelper().showToast(R.string.cloud_service_choose_password_invalid);
                            } else if (isSuccess && serviceCode != null) {
                                // Expiry is checked before status, so an expired code reports
                                // expired even if it was also used.
                                if (serviceCode.expireTime < System.currentTimeMillis()) {
                                    getHelper().showToast(R.string.cloud_service_choose_service_code_expired);
                                } else if (serviceCode.status == 1) {
                                    getHelper().showToast(R.string.cloud_service_choose_service_code_used);
                                } else {
                                    String serviceCodeDescription = CloudOrderRepository.getServiceCodeDescription(CloudInternationalChooseProductActivity.this, serviceCode.productType, serviceCode.productDuration, serviceCode.productOption);
                                    String month = TimeUtils.formatServicePeriod(serviceCode.startTime, serviceCode.endTime);
                                    // Hiding the field switches the next right-button click to the
                                    // order branch below.
                                    mEtServiceCode.setVisibility(View.GONE);
                                    serviceCodeLayout.setVisibility(View.VISIBLE);
                                    TextView serviceCodeTitle = (TextView) contentView.findViewById(R.id.serviceCodeTitle);
                                    TextView tvServiceCodeType = (TextView) contentView.findViewById(R.id.serviceCodeTypeText);
                                    TextView tvServiceCodeTime = (TextView) contentView.findViewById(R.id.serviceCodeTimeText);
                                    serviceCodeTitle.setText(R.string.cloud_service_choose_service_code_use);
                                    tvServiceCodeType.setText(getString(R.string.cloud_service_choose_service_code_content) + serviceCodeDescription);
                                    tvServiceCodeTime.setText(getString(R.string.cloud_payment_order_service_date) + month);
                                }
                            } else {
                                getHelper().showToast(R.string.cloud_service_choose_service_code_fail);
                            }
                        }
                    });
                } else {
                    // Second step: the code validated in the first step is submitted as an order;
                    // only success closes the dialog and shows the result popup.
                    showLoading();
                    CloudOrderRepository.createOrder("", "", CloudOrderRepository.getRegion(), "9", mCloudActivationPassword, "", new CloudOrderRepository.ResultCallback<Map<String, Object>>() {
                        @Override
                        public void onResult(boolean isSuccess, int resultCode, Map<String, Object> bean) {
                            dismissLoading();
                            if (isSuccess) {
                                dialogView.dismiss();
                                showChargeSuccess();
                            } else {
                                getHelper().showToast(R.string.cloud_service_choose_service_code_fail);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the selected product's price and, when there is one, the saving against the group's
     * first entry as the standard rate, prorated to the selected length. Example: standard 4.99
     * for serviceTime 1 and selected 49.99 for 12 gives 4.99 / 1 * 12 = 59.88, a saving of 9.89.
     * When the first entry itself is selected the saving is 0 and the line is hidden.
     */
    private void refreshPriceDisplay() {
        CloudStorageInfo currMonthProduct = mGroupProduct.get(selectUploadTypePosition).get(selectRecordTimePosition).get(selectServiceTimePosition);

        //获取标准资费
        CloudStorageInfo standardMonthProduct = mGroupProduct.get(selectUploadTypePosition).get(selectRecordTimePosition).get(0);
        double standardMonthPrice = standardMonthProduct.productPrice / standardMonthProduct.serviceTime * currMonthProduct.serviceTime;
        double toReducedPrice = standardMonthPrice - currMonthProduct.productPrice;

        // Only a positive saving is shown; a selection costing more than the prorated standard
        // hides the line too.
        if (toReducedPrice > 0) {
            String toReducedPriceStr = CloudOrderRepository.getCurrencySymbol() + String.format("%.2f", toReducedPrice);
            String priceSavedText = String.format(getString(R.string.cloud_order_price_saved), toReducedPriceStr);
            tvCloudPriceReduced.setText(Html.fromHtml(priceSavedText));
            tvCloudPriceReduced.setVisibility(View.VISIBLE);
        } else {
            tvCloudPriceReduced.setVisibility(View.GONE);
        }
        tvCloudPrice.setText(CloudOrderRepository.getCurrencySymbol() + String.format("%.2f", currMonthProduct.productPrice));
    }

    /**
     * Rebuilds couponList for the selected product. A coupon stays when it is neither expired nor
     * used and is either couponType 0 or matches the product's all-day flag and productSubtype.
     * The list is cleared even when the request fails.
     */
    private void getAvailableCoupon() {
        showLoading();
        CloudOrderRepository.getUserCoupons(new CloudOrderRepository.ResultCallback<List<UserCouponInfo>>() {
            @Override
            public void onResult(boolean isSuccess, int resultCode, List<UserCouponInfo> bean) {
                dismissLoading();
                couponList.clear();
                if (isSuccess) {
                    CloudStorageInfo currMonthProduct = mGroupProduct.get(selectUploadTypePosition).get(selectRecordTimePosition).get(selectServiceTimePosition);
                    for (UserCouponInfo couponInfo : bean) {
                        // Reads the selection at callback time, so the filter follows whatever
                        // product is selected when the result arrives.
                        if (!couponInfo.isExpired && !couponInfo.isUsed && (0 == couponInfo.couponType || (couponInfo.isSupportAllDay == currMonthProduct.isSupportAllDay && couponInfo.cloudProductSubtype == currMonthProduct.productSubtype))) {
                            couponList.add(couponInfo);
                        }
                    }
                }
                // Appended last on success and failure alike, so the sheet always offers at least
                // this entry as its final row.
                UserCouponInfo userCouponInfo = new UserCouponInfo(-1);
                couponList.add(userCouponInfo);
                popAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles the next button after the agreement check. Without a uid it goes straight to
     * payment; with one it first asks which device is active on that uid. An empty answer
     * continues to payment, a non-empty one is shown in a message, and a failed request shows a
     * toast.
     */
    private void responseToNext() {
        if (!mIsPopShowed) {
            // 统计页面停留时间
            mIsPopShowed = true;
        }

        if (TextUtils.isEmpty(uid)) {
            goToSelectPayChannel();
        } else {
            showLoading();
            CloudOrderRepository.queryActiveDevice(uid, new CloudOrderRepository.ResultCallback<String>() {
                @Override
                public void onResult(boolean isSuccess, int code, String bean) {
                    dismissLoading();
                    if (isSuccess) {
                        if (TextUtils.isEmpty(bean)) {
                            goToSelectPayChannel();
                        } else {
                            String loadText = String.format(getString(R.string.cloud_international_subscription_device_active_prompt), bean);
                            getHelper().showMessageDialog(loadText, R.string.ok, null);
                        }
                    } else {
                        getHelper().showToast(R.string.request_load_fail);
                    }
                }
            });
        }
    }

    /**
     * Opens the payment screen with the selected product, the coupon values and the two label
     * states, which tell it whether the free trial or the coupon was chosen. The product is read
     * from the selection at tap time.
     */
    private void goToSelectPayChannel() {
        CloudStorageInfo productPack = mGroupProduct.get(selectUploadTypePosition).get(selectRecordTimePosition).get(selectServiceTimePosition);
        Intent intent = new Intent(getApplicationContext(), CloudInternationalChoosePaymentActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("cloudCouponTime", couponTime);
        intent.putExtra("cloudCouponCode", couponCode);
        intent.putExtra("is_free_use", tvFreeTrail.isSelected());
        intent.putExtra("is_coupon_use", tvIsCouponUse.isSelected());
        intent.putExtra("INTENT_PRODUCT_STORAGE", productPack);
        startActivityForResult(intent, 4006);
    }

    /**
     * Routes every click registered in this activity and its popups by view id. Each branch either
     * toggles a selection, opens a popup or dialog, opens a web page, or closes a popup, and some
     * of them finish this screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        String url;
        switch (v.getId()) {
            case R.id.btnNext:
                // The agreement image's selected state is the checkbox; nothing proceeds until it
                // is set.
                if (serviceAgreementImage.isSelected()) {
                    responseToNext();
                } else {
                    getHelper().showToast(R.string.cloud_international_servcer_not_agree_toast);
                }
                break;
            case R.id.serviceAgreementImage:
                serviceAgreementImage.setSelected(!serviceAgreementImage.isSelected());
                break;
            case R.id.serviceDescriptionLink:
                url = "https://api.camvendor.example/homecamera/cloud_service.html";
                WebViewActivity.launch(this, "", url);
                break;
            case R.id.llCloudIconContainer:
                // Server region picks the page: non-China servers get a fixed page, China servers
                // a page with the device language as a query parameter.
                String languageUrl = "http://www.homecam.example/home/mobile/cloud.html?lang=" + java.util.Locale.getDefault().getLanguage();
                if (!RegionConfig.isChinaServer()) {
                    url = "https://www.camvendor.example/CloudApp";
                } else {
                    url = languageUrl;
                }
                Intent intent = new Intent(this, CloudInternationalWebActivity.class);
                intent.putExtra("path", url);
                intent.putExtra("INTENT_FROM", 1);
                startActivity(intent);
                break;
            // Both the label and its description view land here, since the description was given
            // this id in onCreate.
            case R.id.freeTrail:
            case R.id.freeTrailLabel:

                // Choosing the trial unselects the coupon label; couponCode and couponTime are
                // left unchanged.
                tvFreeTrail.setSelected(true);
                tvIsCouponUse.setSelected(false);
                break;
            // Tapping the coupon label opens or closes the sheet; the label is selected only when
            // the sheet is dismissed with a real coupon marked.
            case R.id.couponLabel:
                showCouponPop();
                break;
            case R.id.closePopWindow:
                couponPopupWindow.dismiss();
                break;
            case R.id.btnCloudTrial:
                if (freeUsePopupWindow != null) {
                    freeUsePopupWindow.dismiss();
                }
                break;
            case R.id.closeManagerPopWindow:
                if (payResultPopupWindow != null) {
                    payResultPopupWindow.dismiss();
                }
                break;
            case R.id.managerLater:
                if (payResultPopupWindow != null) {
                    payResultPopupWindow.dismiss();
                }
                finish();
                break;
            case R.id.managerNow:
                if (payResultPopupWindow != null) {
                    payResultPopupWindow.dismiss();
                }
                // Opens service management and finishes, so going back from there skips this
                // screen.
                Intent intentDevice = new Intent(this, CloudManagementServiceManageActivity.class);
                startActivity(intentDevice);
                finish();
                break;
            case R.id.servicePriceTable:
                // The page depends on the pricing region.
                url = !RegionConfig.isEuServer() ? "https://api.camvendor.example/homecamera/cloud_price_plans.html" : "https://api.camvendor.example/homecamera/cloud_price_plans_euro.html";
                WebViewActivity.launch(this, "", url);
                break;
            default:
                break;
            // A case after default still matches by id, since Java switch order does not affect
            // which label is taken.
            case R.id.serviceCodeChannelBtn:
                showServiceCodeDialog();
                break;
        }
    }

    /**
     * Handles a tap in the coupon list. Only one coupon is marked at a time, and the tapped entry
     * sets couponCode, couponTime and the description; the -1 entry clears them. The sheet stays
     * open, and the label states change only when it is dismissed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every mark first so a previous choice cannot stay marked next to the new one.
        for (UserCouponInfo couponItem : couponList) {
            couponItem.isSelect = false;
        }
        // The list position indexes couponList directly because the adapter was built over this
        // same list.
        UserCouponInfo c = couponList.get(position);
        c.isSelect = true;
        // skuGroupId -1 marks the no-coupon entry added at the end of getAvailableCoupon.
        if (c.skuGroupId == -1) {
            couponCode = "";
            couponTime = 0;
            tvCouponDes.setText(R.string.coupon_not_use_coupons);
        } else {
            couponTime = c.couponTime;
            couponCode = c.CouponCode;
            tvCouponDes.setText(String.format(getString(R.string.coupon_gift_cloud), c.couponTime));
        }
        popAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Refreshes the subscription prompt each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCloudSubscribed();
    }

}
