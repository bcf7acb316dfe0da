/*
 * Lists user coupons in two row styles chosen by skuGroupId: -1 gives a simple row with only a
 * selection marker, and any other value gives a full coupon card. Cards are recycled through an
 * ItemViewHolder kept in the view tag. They show a title with the coupon time, a validity range, a
 * scope text, a subtype and, for non-zero groups, an upload-mode prompt. Used or expired coupons
 * switch to the selected background and dimmer text colours. The selection marker mirrors isSelect
 * in both styles and appears on cards only when the adapter was built in edit mode.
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
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.dorvania.yicamera.util.AppDateUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private List<UserCouponInfo> mList;
    private Context context;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it false, which
     * hides the selection marker on cards.
     */
    private boolean isEdit;

    public CouponAdapter(Context context, List<UserCouponInfo> list) {
        this.mList = list;
        this.context = context;
    }

    public CouponAdapter(Context context, boolean isEdit, List<UserCouponInfo> list) {
        this.mList = list;
        this.isEdit = isEdit;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the simple row as type 1; every other value, including 0, gets the card type 0.
        if (mList.get(position).skuGroupId == -1)
            return 1;
        else
            return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, so ListView keeps a
        // separate recycle pool per type and a card is never handed a simple row as convertView.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCouponInfo couponInfo = mList.get(position);
        View view = null;
        if (getItemViewType(position) == 1) {
            // The simple row is inflated fresh on every call, and convertView is not reused for
            // it.
            view = LayoutInflater.from(context).inflate(R.layout.item_coupon_no_use, null);
            ImageView iv = (ImageView) view.findViewById(R.id.couponChooseImage);
            iv.setSelected(couponInfo.isSelect);
        } else {
            ItemViewHolder itemViewHolder;
            if (convertView == null) {
                itemViewHolder = new ItemViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_coupon_list, null);
                itemViewHolder.titleView = (TextView) view.findViewById(R.id.cloudServiceType);
                itemViewHolder.subtypeView = (TextView) view.findViewById(R.id.cloudServiceSubtype);
                itemViewHolder.promptView = (TextView) view.findViewById(R.id.cloudServicePrompt);
                itemViewHolder.timeView = (TextView) view.findViewById(R.id.cloudCouponTime);
                itemViewHolder.useScopeView = (TextView) view.findViewById(R.id.cloudCouponUseScope);
                itemViewHolder.bgImage = (ImageView) view.findViewById(R.id.couponBg);
                itemViewHolder.chooseImage = (ImageView) view.findViewById(R.id.couponChooseImage);
                view.setTag(itemViewHolder);
            } else {
                view = convertView;
                itemViewHolder = (ItemViewHolder) view.getTag();
            }
            // For group 0 the prompt is made INVISIBLE rather than GONE, so the card keeps its
            // space, and the generic scope and subtype texts are shown.
            if (couponInfo.skuGroupId == 0) {      //所有日期包
                itemViewHolder.promptView.setVisibility(View.INVISIBLE);
                itemViewHolder.useScopeView.setText(R.string.coupon_use_scope_all);
                itemViewHolder.subtypeView.setText(R.string.coupon_general_package);
            } else {
                // The prompt is the all-day or the vmd upload title in parentheses, chosen by
                // isSupportAllDay.
                StringBuilder sb = new StringBuilder("(");
                if (couponInfo.isSupportAllDay)
                    sb.append(context.getString(R.string.cloud_international_subscription_upload_all_day_title));
                else
                    sb.append(context.getString(R.string.cloud_international_subscription_upload_vmd_title));
                String prompt = sb.append(")").toString();
                itemViewHolder.promptView.setVisibility(View.VISIBLE);
                itemViewHolder.promptView.setText(prompt);
                itemViewHolder.useScopeView.setText(R.string.coupon_use_scope);
                // For example, a cloudProductSubtype of 30 is followed directly by the time-type
                // string, with no separator.
                itemViewHolder.subtypeView.setText(couponInfo.cloudProductSubtype + context.getString(R.string.cloud_payment_order_record_time_type));

            }
            // Either flag alone is enough for the dimmed style; both colours are reset in the else
            // branch so a recycled card never keeps the dimmed colours.
            if (couponInfo.isUsed || couponInfo.isExpired) {
                itemViewHolder.bgImage.setSelected(true);
                itemViewHolder.promptView.setTextColor(context.getResources().getColor(R.color.activity_title_bar_text_color70));
                itemViewHolder.subtypeView.setTextColor(context.getResources().getColor(R.color.activity_title_bar_text_color70));
            } else {
                itemViewHolder.bgImage.setSelected(false);
                itemViewHolder.promptView.setTextColor(context.getResources().getColor(R.color.activity_title_bar_text_color));
                itemViewHolder.subtypeView.setTextColor(context.getResources().getColor(R.color.activity_title_bar_text_color));
            }
            itemViewHolder.timeView.setText(AppDateUtil.formatDateRange(couponInfo.createTime, couponInfo.expiredTime));
            // couponTime fills the format placeholder of the gift string.
            itemViewHolder.titleView.setText(String.format(context.getString(R.string.coupon_gift_cloud), couponInfo.couponTime));
            itemViewHolder.chooseImage.setSelected(couponInfo.isSelect);
            if (isEdit)
                itemViewHolder.chooseImage.setVisibility(View.VISIBLE);
            else
                itemViewHolder.chooseImage.setVisibility(View.GONE);
        }
        return view;
    }

    public class ItemViewHolder {
        public TextView titleView;  //标题
        public TextView timeView;   //有效期
        public TextView useScopeView;   //支持使用范围
        public TextView subtypeView;     //子标题
        public TextView promptView;     //提示文字
        public ImageView bgImage;
        public ImageView chooseImage;
    }
}
