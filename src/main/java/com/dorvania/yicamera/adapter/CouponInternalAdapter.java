/*
 * Binds a list of UserCouponInfo to rows of two kinds: an entry whose skuGroupId is -1 is the "do
 * not use a coupon" row, which shows only its choice marker, and every other entry fills a
 * recycled coupon row through CouponViewHolder. A coupon row shows the amount, scope and service
 * subtype, greys out when the coupon is expired, used or unavailable, shows the choice marker only
 * in edit mode for available coupons, and shows an invalid-reason label for unavailable ones. The
 * list is kept by reference and never copied.
 */
package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.dorvania.yicamera.util.TimeUtils;

import java.util.List;

public class CouponInternalAdapter extends BaseAdapter {

    private List<UserCouponInfo> mList;
    /**
     * Stays false when the two-argument constructor is used, so that constructor never shows
     * choice markers on coupon rows.
     */
    private boolean isEdit;
    private Context context;

    public CouponInternalAdapter(Context mContext, boolean isEdit, List<UserCouponInfo> list) {
        mList = list;
        this.isEdit = isEdit;
        context = mContext;
    }

    public CouponInternalAdapter(Context mContext, List<UserCouponInfo> list) {
        mList = list;
        context = mContext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, 0 and 1, or the list would recycle
        // rows across the two layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        UserCouponInfo couponInfo = mList.get(position);
        int type = 0;
        if (couponInfo.skuGroupId == -1) {//不使用优惠券
            type = 1;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCouponInfo info = mList.get(position);
        if (this.getItemViewType(position) == 1) {{
            // The "no coupon" row is inflated fresh on every call and convertView is ignored, so
            // its views are never reused.
            View view = LayoutInflater.from(context).inflate(R.layout.item_coupon_no_use, null);
            final ImageView couponChooseImage = (ImageView) view.findViewById(R.id.couponChooseImage);
            couponChooseImage.setSelected(info.isSelect);
            return view;
        }}
        CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_internal_list, null);
            holder.symbolView = (TextView) convertView.findViewById(R.id.cashSymbol);
            holder.amountView = (TextView) convertView.findViewById(R.id.cashAmount);
            holder.subtypeView = (TextView) convertView.findViewById(R.id.cloudServiceSubtype);
            holder.promptView = (TextView) convertView.findViewById(R.id.cloudServicePrompt);
            holder.timeView = (TextView) convertView.findViewById(R.id.cloudCouponTime);
            holder.useScopeView = (TextView) convertView.findViewById(R.id.cloudCouponUseScope);
            holder.backgroundView = (ImageView) convertView.findViewById(R.id.couponBg);
            holder.chooseImage = (ImageView) convertView.findViewById(R.id.couponChooseImage);
            holder.invalidReasonView = (TextView) convertView.findViewById(R.id.tvCouponInvalidReason);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        // couponType 0 applies to all cloud services, so there is no record-time prompt.
        // symbolView is shown again in this branch, since a recycled row may have hidden it for
        // type 7.
        if (info.couponType == 0) {//全部云服务
            holder.promptView.setVisibility(View.INVISIBLE);
            holder.symbolView.setVisibility(View.VISIBLE);
            holder.useScopeView.setText(R.string.coupon_use_scope_all);
            holder.subtypeView.setText(R.string.coupon_general_package);
            // Plain discounts are printed with two decimals, so 5.0 shows as "5.00" next to the
            // currency symbol.
            holder.amountView.setText(String.format("%.2f", info.couponDiscount));
        } else {//指定云服务
            holder.promptView.setVisibility(View.VISIBLE);
            // The prompt reads the product subtype followed by a localized suffix, wrapped in
            // parentheses.
            String payment_order_record_time_type = info.cloudProductSubtype + context.getString(R.string.cloud_payment_order_record_time_type);
            holder.promptView.setVisibility(View.VISIBLE);
            holder.promptView.setText("(" + payment_order_record_time_type + ")");
            holder.useScopeView.setText(R.string.coupon_use_scope);
            holder.subtypeView.setText(CloudOrderRepository.getServiceSubtypeName(context, info.cloudProductSubtype));
            if (info.couponType == 7) {
                holder.symbolView.setVisibility(View.GONE);
                // Type 7 coupons hide the currency symbol and pass the discount, truncated to an
                // int, to the coupon_cash_purchase format: 9.8 becomes 9.
                holder.amountView.setText(String.format(context.getString(R.string.coupon_cash_purchase), (int) info.couponDiscount));
            } else {
                holder.symbolView.setVisibility(View.VISIBLE);
                holder.amountView.setText(String.format("%.2f", info.couponDiscount));
            }
        }
        //如果已过期、已使用或不可用，设置灰色背景
        if (info.isExpired || info.isUsed || !info.isAvailable) {
            holder.backgroundView.setSelected(true);
            holder.promptView.setTextColor(context.getResources().getColor(R.color.activity_title_bar_text_color70));
            holder.subtypeView.setTextColor(context.getResources().getColor(R.color.activity_title_bar_text_color70));

        } else {
            holder.backgroundView.setSelected(false);
            holder.promptView.setTextColor(context.getResources().getColor(R.color.activity_title_bar_text_color));
            holder.subtypeView.setTextColor(context.getResources().getColor(R.color.activity_title_bar_text_color));
        }
        holder.timeView.setText(TimeUtils.formatDateRange(info.createTime, info.expiredTime));
        // The selected state is set even when the marker is hidden, so it is already correct when
        // edit mode shows it.
        holder.chooseImage.setSelected(info.isSelect);

        //如果为编辑状态 而且是可用的，那么显示可以编辑
        if (isEdit && info.isAvailable) {
            holder.chooseImage.setVisibility(View.VISIBLE);
        } else {
            holder.chooseImage.setVisibility(View.GONE);
        }

        if (!info.isAvailable) {
            holder.invalidReasonView.setVisibility(View.VISIBLE);
        } else {
            holder.invalidReasonView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable if the list changes.
        return position;
    }

    public class CouponViewHolder {
        public TextView symbolView;
        public TextView amountView;
        public TextView subtypeView;
        public TextView promptView;
        public TextView timeView;
        public TextView useScopeView;
        public ImageView backgroundView;
        public ImageView chooseImage;
        public TextView invalidReasonView;
    }
}
