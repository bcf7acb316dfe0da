/*
 * Lists the user's awards and lets each one be acted on. onResume calls loadAwards, which asks
 * ActivityHelper.queryAwards for the awards, replaces the contents of the shared awards list and
 * refreshes the adapter. The anonymous adapter built in onCreate reads the same list to choose an
 * icon, description and action label for each award, and shows a single placeholder row while the
 * list is empty. onItemClick reads that list too and, depending on the award type, opens a web
 * page, copies a service code and opens the cloud service, or opens the coupon screen.
 */
package com.dorvania.yicamera.activity.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.ActivityHelper;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.gson.AwardsAllocateResult;
import com.dorvania.yicamera.util.TimeUtils;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class UserAwardsActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {

    private ItemClickAdapter adapter;
    /**
     * Shared by the adapter and onItemClick; it stays empty until the first successful query, and
     * the screen shows the placeholder row meanwhile.
     */
    private List<AwardsAllocateResult> awards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.user_awards);
        setContentView(R.layout.activity_user_awards);

        RecyclerView recyclerView = (RecyclerView) findView(com.syvolin.alertui.R.id.recyclerView);
        adapter = new ItemClickAdapter(R.layout.item_user_awards) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                // Guards against binding the placeholder row, whose position 0 has no award behind
                // it when the list is empty.
                if (awards == null || awards.isEmpty() || position > (awards.size() - 1)) {
                    return;
                }

                AwardsAllocateResult award = awards.get(position);

                String actionText = "";
                StringBuilder desBuilder = new StringBuilder();
                int imgResId = R.drawable.ic_user_award_gift;
                // Type 2 with sub-type 2 is a service-code card and sub-type 4 a coupon; any other
                // sub-type keeps the gift icon, an empty description and no action label.
                if (award.awardType == 2) {
                    if (award.awardSubType == 2) {
                        imgResId = R.drawable.ic_user_cloud_storage_card;
                        actionText = getString(R.string.user_awards_action_service_code);
                        desBuilder.append(String.format(getString(R.string.user_award_des_service_code), award.awardReferId));
                        desBuilder.append("\n");
                        // expireTime is in seconds and is scaled to milliseconds for formatting;
                        // for example 90 becomes 90000.
                        desBuilder.append(String.format(getString(R.string.user_award_des_service_deadline), TimeUtils.formatDate(award.expireTime * 1000L)));
                    } else if (award.awardSubType == 4) {
                        imgResId = R.drawable.ic_user_coupon;
                        actionText = getString(R.string.user_awards_action_see_now);
                        String couponText = getString(R.string.user_awards_des_coupon);
                        desBuilder.append(couponText);
                    }
                } else if (award.awardType == 1) {
                    if (TextUtils.isEmpty(award.deliveryMobile)) {
                        desBuilder.append(getString(R.string.user_awards_des_delivery_info_empty));
                        actionText = getString(R.string.user_awards_action_fill_in);
                    } else {
                        desBuilder.append(String.format(getString(R.string.user_awards_des_delivery_info), award.deliveryName, award.deliveryMobile, award.deliveryAddress));
                    }
                    // This runs after the delivery branch, so an expired award shows the finished
                    // label even when delivery details are missing, replacing the fill-in label.
                    if ((award.expireTime * 1000L) < System.currentTimeMillis()) {
                        actionText = getString(R.string.user_awards_action_activity_finished);
                    }
                }

                // An empty action text hides the action view entirely rather than leaving a blank
                // label.
                if (TextUtils.isEmpty(actionText)) {
                    holder.getTextView(R.id.tvAction).setVisibility(View.GONE);
                } else {
                    holder.getTextView(R.id.tvAction).setVisibility(View.VISIBLE);
                }

                holder.getTextView(R.id.tvAwardName).setText(award.awardName);
                holder.getTextView(R.id.tvDes).setText(desBuilder.toString());
                holder.getTextView(R.id.tvAction).setText(actionText);
                holder.getImageView(R.id.ivAwardImg).setImageResource(imgResId);
            }

            @Override
            public int getItemCount() {
                // Returns 1 when there are no awards so the placeholder row appears;
                // getItemViewType marks that row as type 1 and real rows as type 2.
                return (awards == null || awards.isEmpty()) ? 1 : awards.size();
            }

            @Override
            public int getItemViewType(int position) {
                return (awards == null || awards.isEmpty()) ? 1 : 2;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                // Type 1 inflates the empty-view layout; every other type falls back to the
                // adapter's own holder built from item_user_awards.
                if (viewType == 1) {
                    View emptyView = LayoutInflater.from(UserAwardsActivity.this).inflate(R.layout.item_empty_view, parent, false);
                    holder = new ViewHolder(emptyView);
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        StatisticHelper.reportMyAwardsPage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, so the list is reloaded after coming back from the web
        // page or the coupon screen.
        loadAwards();
    }

    private void loadAwards() {
        ActivityHelper.queryAwards(new ActivityHelper.Callback<List<AwardsAllocateResult>>() {
            @Override
            public void onResult(boolean success, int code, List<AwardsAllocateResult> allocateResults) {
                // On failure the previous contents and display stay as they were.
                if (success) {
                    AntsLog.d("UserAwardsActivity", " awards.size: " + allocateResults.size());
                    awards.clear();
                    awards.addAll(allocateResults);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks on the placeholder row are ignored, so awards.get is only reached when the list
        // has entries.
        if (adapter.getItemViewType(position) == 1) {
            return;
        }

        AwardsAllocateResult award = awards.get(position);
        AntsLog.d("UserAwardsActivity", "award: " + award.toString());

        if (award.awardType == 1) {
            // 礼品类型
            if (TextUtils.isEmpty(award.deliveryMobile)) {
                // Only a gift award with no delivery mobile opens the page, passing the award id
                // and the allocation id; a gift that already has delivery details does nothing on
                // click.
                String url = "https://www.camera-vendor.example/test/lottery/award.html?awardId=" + award.awardId + "&actResultId=" + award.id;
                WebViewActivity.launch(this, "", url);
            }
        } else if (award.awardType == 2) {
            // 云类型
            if (award.awardSubType == 2) {
                // 服务码类型
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The success toast, the cloud service launch and the report still happen when no
                // clipboard service is returned.
                if (cm != null) {
                    ClipData clipData = ClipData.newPlainText("servicecode", award.awardReferId);
                    cm.setPrimaryClip(clipData);
                }
                getHelper().showToast(getString(R.string.user_awards_copy_success));
                CloudManager.getInstance().openCloudService();
                StatisticHelper.reportMyAwardsServiceCodeClick(this);
            } else {
                // 优惠券类型
                StatisticHelper.reportMyAwardsCouponClick(this);
                // Every type 2 sub-type other than 2 lands here, not only the sub-type 4 that
                // bindItem shows as a coupon.
                toActivity(UserCouponActivity.class);
            }
        }
    }
}
