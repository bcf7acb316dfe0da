/*
 * Shows a non-cancellable dialog that lists gift-pack coupons under a title and message, and lets
 * the user either close it or claim the whole pack in one step. newInstance fills the public
 * fields and showDialog attaches the dialog. onViewCreated binds the views, and initViews then
 * builds a RecyclerView adapter that reads the coupons list on every bind. The close button
 * reports a declined confirmation and dismisses the dialog. The claim button reports an accepted
 * one and asks CloudOrderRepository to claim the pack; the coupon screen opens and the dialog
 * dismisses only when the callback reports success.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.user.UserCouponActivity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.gson.BonusCouponInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.ArrayList;
import java.util.List;

public class GiftPackDialogFragment extends DialogFragment implements View.OnClickListener {

    public String title;
    public String message;
    public List<BonusCouponInfo> coupons = new ArrayList<>();

    private TextView titleView;
    private RecyclerView couponList;
    private ImageView closeButton;
    private Button claimButton;
    private ItemClickAdapter adapter;


    /**
     * Copies the three values into the instance fields, which onViewCreated and initViews read
     * when the view is built, so they must be set before showDialog.
     */
    public static GiftPackDialogFragment newInstance(String title, String message, List<BonusCouponInfo> coupons) {
        GiftPackDialogFragment instance = new GiftPackDialogFragment();
        instance.title = title;
        instance.message = message;
        instance.coupons = coupons;
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no title bar, and setCancelable(false) keeps the back key and outside taps from
        // closing the dialog; only the close button or a successful claim dismisses it.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment has created the dialog by the time onCreateView runs, and clearing the
        // window background lets the inflated layout's own shape show through.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return inflater.inflate(R.layout.dialog_fragment_gift_pack, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tvGiftPackTitle);
        closeButton = view.findViewById(R.id.ivClose);
        claimButton = view.findViewById(R.id.btnOneKeyClaim);
        couponList = view.findViewById(R.id.couponRecyclerView);
        closeButton.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        // With zero or one coupon the list shrinks to wrap its content; with two or more it keeps
        // the height given in the layout.
        if (coupons.size() <= 1){
            ViewGroup.LayoutParams params = couponList.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            couponList.setLayoutParams(params);
            couponList.requestLayout();
        }
        initViews();
    }

    private void initViews(){
        // Title and message share one TextView, separated by a line break.
        titleView.setText(title + "\n" + message);
        adapter = new ItemClickAdapter(R.layout.item_gift_pack_coupon) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                if (coupons != null) {
                    BonusCouponInfo info = coupons.get(position);
                    if (info.couponType == 0) {
                        //通用优惠券
                        holder.getTextView(R.id.tvPrice).setText("￥" + String.format("%.2f", info.couponDiscount * 1f / 100f));
                        holder.getTextView(R.id.tvServiceDurationType).setText(R.string.coupon_general_package);
                        holder.getTextView(R.id.tvServiceTime).setText(R.string.coupon_use_scope_all);
                    } else {
                        if (info.couponType == 7) {
                            // Type 7 passes couponDiscount divided by 100 into the
                            // coupon_cash_purchase format string instead of the ￥ two-decimal form
                            // used by the other branches.
                            holder.getTextView(R.id.tvPrice).setText(String.format(getString(R.string.coupon_cash_purchase), info.couponDiscount / 100));
                        } else {
                            holder.getTextView(R.id.tvPrice).setText("￥" + String.format("%.2f", info.couponDiscount * 1f / 100f));
                        }
                        String serviceType = CloudManager.getServiceTimeText(getContext(), info.serviceTime);
                        serviceType += "(" + String.format(getString(R.string.cloud_payment_order_record_times_type), info.subtype) + ")";
                        holder.getTextView(R.id.tvServiceDurationType).setText(serviceType);
                        holder.getTextView(R.id.tvServiceTime).setText(R.string.coupon_use_scope);
                    }
                }
            }

            @Override
            public int getItemCount() {
                // A null list gives zero rows, so RecyclerView never calls bindItem in that case.
                return coupons == null ? 0 : coupons.size();
            }
        };
        couponList.setAdapter(adapter);
        couponList.setHasFixedSize(true);
        couponList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void showDialog(FragmentManager fm) {
        show(fm, "GiftPackDialogFragment");
    }

    @Override
    public void onClick(View view) {
        // Both buttons report to StatisticHelper before acting, with false for close and true for
        // claim.
        if (view.getId() == R.id.ivClose) {
            StatisticHelper.reportGiftPackConfirm(getActivity(), false);
            dismiss();
        } else if (view.getId() == R.id.btnOneKeyClaim) {
            StatisticHelper.reportGiftPackConfirm(getActivity(), true);
            claimCoupons();
        }
    }

    private void claimCoupons(){
        CloudOrderRepository.claimGiftPack(new CloudOrderRepository.ResultCallback<Boolean>() {
            @Override
            public void onResult(boolean success, int error, Boolean result) {
                // On failure, or when the fragment is no longer attached, nothing happens and the
                // dialog stays open, so the user can claim again or close it.
                if (success && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), UserCouponActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            }
        });
    }
}
