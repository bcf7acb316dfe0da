/*
 * Shows one list of the user's coupons, passed in from outside through setCoupons together with a
 * type that picks the empty-state message. AppConfig.IsChina() decides which adapter class is
 * used, and a new adapter is built on every call. Tapping a coupon that is neither used nor
 * expired reports the click and opens the cloud purchase page.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.adapter.CouponAdapter;
import com.dorvania.yicamera.adapter.CouponInternalAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.dorvania.yicamera.bean.UserCouponInfo;

import java.util.List;

public class CouponFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private TextView emptyText;
    private ListView couponList;
    private CouponAdapter couponAdapter;
    private CouponInternalAdapter internalAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so root layout attributes that need a parent's layout
        // params are not applied.
        View view = inflater.inflate(R.layout.fragment_coupon, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = (TextView) findView(R.id.noCouponText);
        couponList = (ListView) findView(R.id.allCouponListView);
        couponList.setOnItemClickListener(this);
    }

    public void setCoupons(List<UserCouponInfo> list, int couponType) {
        // Calls made before onViewCreated are dropped, not queued, so the caller has to call again
        // once the view exists.
        if (couponList == null || emptyText == null) {
            return;
        }
        if (list == null || list.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            couponList.setVisibility(View.GONE);
            // Types 0, 1 and 2 pick the no-coupon, no-used and no-expired messages; any other type
            // leaves the previous text.
            if (couponType == 0) {
                emptyText.setText(R.string.coupon_no_coupon);
            } else if (couponType == 1) {
                emptyText.setText(R.string.coupon_no_used_coupon);
            } else if (couponType == 2) {
                emptyText.setText(R.string.coupon_no_expired_coupon);
            }
        } else {
            emptyText.setVisibility(View.GONE);
            couponList.setVisibility(View.VISIBLE);
        }
        // The adapter is rebuilt on every call, even for an empty or null list, which is handed to
        // the adapter as it is.
        if(AppConfig.IsChina()){
            internalAdapter = new CouponInternalAdapter(getActivity(), list);
            couponList.setAdapter(internalAdapter);
            internalAdapter.notifyDataSetChanged();
        }else{
            couponAdapter = new CouponAdapter(getActivity(), list);
            couponList.setAdapter(couponAdapter);
            couponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through whichever adapter is currently set, so it works for both adapter classes.
        UserCouponInfo couponInfo = (UserCouponInfo) couponList.getAdapter().getItem(position);
        if (couponInfo != null) {
            // Used or expired coupons ignore taps and report nothing.
            if (couponInfo.isUsed || couponInfo.isExpired) {
                return;
            }
            StatisticHelper.reportCouponCanUseClick(getActivity());
            CloudManager.getInstance().openCloudPurchase(null, null);
        }
    }
}
