/*
 * Drives a home-screen RecyclerView from RecyclerItem rows, each carrying an integer view type
 * from 0 to 11 and a data object. Each type is bound to its own card: setup guide, banners, list
 * and grid device cards, share invitations, hotspot entries, headers, a notice and a discover
 * entry. The owner supplies rows through setDeviceRecyclerItemList. Lookups go through getItemData
 * and getItemViewType. Device cards can host inline live players cached per UID, which
 * refreshPlayState, onPause and needPlayLive stop or move. Drag reordering swaps rows in onMove
 * and persists them in onMoved.
 */
package com.dorvania.yicamera.adapter;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.camera.setting.Camera4GTrafficNewActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareActivity;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.RecyclerItem;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.event.model.MessageTabEvent;
import com.dorvania.yicamera.braze.BrazeManager;
import com.dorvania.yicamera.bus.event.DeviceOrderChangedEvent;
import com.dorvania.yicamera.bus.event.InvitationHandledEvent;
import com.dorvania.yicamera.bus.event.SimInfoUpdatedEvent;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.db.AdsManager;
import com.dorvania.yicamera.db.DeviceShareDbManager;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.DeviceMenuDialogFragment;
import com.dorvania.yicamera.http.v2.HttpClient;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.notice.NoticeView;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.task.ImageDownloader;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.GlideUtils;
import com.dorvania.yicamera.util.ToastUtil;
import com.dorvania.yicamera.view.BannerView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.BaseObserver;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.view.ItemTouchCallBack;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.config.RoutePaths;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ad.DeviceUtils;
import com.syvolin.yiplayer.ad.LiveAdTitleUtil;
import com.syvolin.yiplayer.view.SinglePlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ItemTouchCallBack.OnItemMoveListener so an item-touch callback can report each drag
 * step through onMove and the end of a drag through onMoved.
 */
public class DeviceListAdapter extends BaseRecyclerAdapter implements ItemTouchCallBack.OnItemMoveListener {
    /**
     * Package-visible so FaceDetectClickListener can start activities through it; every binder
     * also uses it as the Context for resources, strings and intents.
     */
    MainActivity mMainActivity;
    private String TAG = "DeviceListAdapter";
    /**
     * When false, online device cards never offer the inline play button; read from ConfigStore in
     * the constructor and again on every setDeviceRecyclerItemList.
     */
    private boolean homepageLive = true;
    /**
     * Live players cached by device UID so a player outlives view recycling and is moved between
     * containers instead of rebuilt; generatePlayerLayout adds entries and this class removes
     * none.
     */
    private HashMap<String, SinglePlayerView> liveLayout = new HashMap<>();
    /**
     * Adapter-owned copy of the rows; onMove reorders it in place and every position-based lookup
     * reads it.
     */
    private List<RecyclerItem> deviceRecyclerItemList = new ArrayList<>();
    /**
     * Set by the owner while the list scrolls; needPlayLive then only re-parents an active player
     * without stopping and restarting its stream.
     */
    private boolean isScroll = false;
    /**
     * Tablets never get the inline play button, whatever homepageLive says.
     */
    private boolean isPad = false;

    /**
     * Hands item_camera_list to the base adapter; onCreateViewHolder defers to the base for any
     * type it has no branch for, such as the list device card type 2.
     */
    public DeviceListAdapter(MainActivity activity) {
        super(R.layout.item_camera_list);
        mMainActivity = activity;
        homepageLive = ConfigStore.isDefaultEnabled();
        isPad = DeviceUtils.isPad(mMainActivity);
    }

    /**
     * Counts every row, headers and cards alike, since all of them live in the same list.
     */
    @Override
    public int getItemCount() {
        return deviceRecyclerItemList.size();
    }

    /**
     * Returns the row's data, or null for a negative or too large position or an empty list; each
     * binder checks the result with instanceof before casting, so a row whose data has another
     * class returns early and binds nothing.
     */
    @Override
    public Object getItemData(int position) {
        try {
            if (position >= 0 && deviceRecyclerItemList != null && !deviceRecyclerItemList.isEmpty() && position < deviceRecyclerItemList.size()) {
                return deviceRecyclerItemList.get(position).getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the type stored on the RecyclerItem; an invalid position or a null item yields 0,
     * which binds as the setup guide card.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (position >= 0 && deviceRecyclerItemList != null && !deviceRecyclerItemList.isEmpty() &&
                    position < deviceRecyclerItemList.size() && deviceRecyclerItemList.get(position) != null) {
                return deviceRecyclerItemList.get(position).getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * For a GridLayoutManager, installs a span lookup: grid device cards (8) and grid invitation
     * cards (9) take one span and every other type takes two, so headers, banners and list cards
     * are twice as wide as a grid card.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isSingleLine = getItemViewType(position) == 9
                            || getItemViewType(position) == 8;
                    return isSingleLine ? 1 : 2;
                }
            });
        }
    }

    /**
     * Dispatches on the row type to its binder; 2 is the full list card and 8 its grid form, 4 and
     * 9 are the list and grid invitation cards, and a type outside 0 to 11 binds nothing.
     */
    @Override
    public void onBindViewData(AntsViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindEmptyView(holder, position);
                break;
            case 1:
                bindBannerView(holder, position);
                break;
            case 2:
                bindDeviceView(holder, position);
                break;
            case 3:
                bindCloudView(holder, position);
                break;
            case 4:
                bindInviteView(holder, position);
                break;
            case 5:
                bindSpotHeaderView(holder, position);
                break;
            case 6:
                bindSpotView(holder, position);
                break;
            case 7:
                bindDeviceHeaderView(holder, position);
                break;
            case 8:
                bindDeviceGridView(holder, position);
                break;
            case 9:
                bindInviteGridView(holder, position);
                break;
            case 10:
                bindNoticeView(holder, position);
                break;
            case 11:
                loadKamiDiscover(holder.itemView);
                break;
        }
    }

    /**
     * Inflates a layout per type; the banner types 1 and 3 share item_ad_card, type 10 builds a
     * NoticeView in code, and type 2 or any unknown type goes to the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_help, parent, false);
            return new AntsViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_card, parent, false);
            return new AntsViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_card, parent, false);
            return new AntsViewHolder(view);
        } else if (viewType == 4) {
            return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_invite, parent, false));
        } else if (viewType == 6) {
            return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_hotspot, parent, false));
        } else if (viewType == 5) {
            return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_hotspot_header, parent, false));
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_header, parent, false);
            AppLog.d(TAG, "header view " + view);
            return new AntsViewHolder(view);
        } else if (viewType == 9) {
            return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_invite_grid, parent, false));
        } else if (viewType == 8) {
            return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_list_grid, parent, false));
        } else if (viewType == 10) {
            // Built in code rather than inflated, which is what lets bindNoticeView cast itemView
            // to NoticeView.
            return new AntsViewHolder(new NoticeView(mMainActivity));
        } else if (viewType == 11) {
            return new AntsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kami_discover, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * 绑定引导页面View
     */
    private void bindEmptyView(final AntsViewHolder holder, final int position) {
        // Views here are null-checked because the guide layout may lack the video entry or the
        // hint; the video entry opens the binding demo page in WebViewActivity.
        View playVideObj = holder.getView(R.id.rlPlayVideo);
        if (null != playVideObj) {
            playVideObj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.launch(mMainActivity, mMainActivity.getString(R.string.binding_demo_video),
                            AppUrls.bindTeachingUrl);
                }
            });
        }
        // On the China server the demo video is shown at a 111:345 height-to-width ratio over the
        // screen width minus 20dp on both sides, and the hint gets a bundled bold font; on other
        // servers the video entry is hidden.
        if (RegionConfig.isChinaServer()) {
            if (null != playVideObj) {
                playVideObj.setVisibility(View.VISIBLE);
                // The cast applies to the product before the integer division. Example: a 1080 px
                // screen with 20dp = 60 px gives (1080 - 120) * 111 = 106560, divided by 345 gives
                // a height of 308 px.
                int videoHeight = (int) ((DensityUtil.getScreenWidth(mMainActivity) - mMainActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp) * 2) * 111) / 345;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
                playVideObj.setLayoutParams(layoutParams);
            }
            TextView tvBindHint = holder.getTextView(R.id.tvBindHint);
            if (null != tvBindHint) {
                Typeface typeFace = Typeface.createFromAsset(mMainActivity.getAssets(),
                        "fonts/alibaba_puhuiyi_bold.otf");
                tvBindHint.setTypeface(typeFace);
            }
        } else if (null != playVideObj) {
            playVideObj.setVisibility(View.GONE);
        }

        // The add-camera entry hands off to the activity's bind flow.
        View addCamera = holder.getView(R.id.llAddCamera);
        if (null != addCamera) {
            addCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.goToBindActivity();
                }
            });
        }
    }

    /**
     * Type 11 card: the discover image opens CloudManager's discover page; the inflated layout
     * must contain ivDiscover, otherwise findViewById returns null and the listener call throws.
     */
    private void loadKamiDiscover(View view) {
        view.findViewById(R.id.ivDiscover).setOnClickListener(v -> {
            CloudManager.getInstance().openDiscover();
        });
    }

    /**
     * 绑定轮播BANNER View
     */
    private void bindBannerView(final AntsViewHolder holder, final int position) {
        // Top banner card: the row data must be a BannerDetailInfo, whose top banner list becomes
        // the BannerView pages.
        if (null == getItemData(position) || !(getItemData(position) instanceof BannerDetailInfo)) {
            return;
        }
        final BannerDetailInfo bannerInfo = (BannerDetailInfo) getItemData(position);
        BannerView view = (BannerView) holder.getView(R.id.bannerView);
        // The banner spans the screen width minus 20dp on each side, with a height of 0.29 times
        // that width; a 960 px width gives 278.4, truncated to 278 px.
        int width = DensityUtil.getScreenWidth(mMainActivity) - mMainActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp) * 2;
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, (int) (width * 0.29));
        view.setLayoutParams(layoutParams);
        final List<BannerView.BannerInfo> bannerViews =
                AdsManager.getInstance().toBannerViews(bannerInfo.getTopBanner());
        view.setBannerInfoList(bannerViews);
        view.setOnPagerItemClickListener(new BannerView.OnPagerItemClickListener() {
            @Override
            public void onItemClick(View viewPager, int position, BannerView.BannerInfo info) {
                try {
                    if (null == bannerInfo || null == bannerInfo.getTopBanner() || bannerInfo.getTopBanner().size()
                            == 0) {
                        return;
                    }
                    // With more than one page the pager position is lowered by one before indexing
                    // getTopBanner; a single banner uses the position as is.
                    if (bannerViews.size() != 1) {
                        position--;
                    }

                    // The chosen entry is handled by AdsManager and the click reported as
                    // cloudChannel_bannerPromtion; the surrounding try block keeps a bad index or
                    // cast from ending the app.
                    AdsManager.handleBannerClick(mMainActivity,
                            (BannerDetailInfo.BannerDetailBean) bannerInfo.getTopBanner().get(position));
                    StatisticHelper.reportEvent(mMainActivity, "cloudChannel_bannerPromtion",
                            new HashMap<String, String>());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定云服务BANNER View
     */
    private void bindCloudView(final AntsViewHolder holder, final int position) {
        // Type 3 banner card with the same data check as bindBannerView but no resizing, so the
        // BannerView keeps its layout size.
        if (null == getItemData(position) || !(getItemData(position) instanceof BannerDetailInfo)) {
            return;
        }
        final BannerDetailInfo bannerInfo = (BannerDetailInfo) getItemData(position);
        BannerView view = (BannerView) holder.getView(R.id.bannerView);
        final List<BannerView.BannerInfo> bannerViews =
                AdsManager.getInstance().toBannerViews(bannerInfo.getTopBanner());
        view.setBannerInfoList(bannerViews);
        view.setOnPagerItemClickListener(new BannerView.OnPagerItemClickListener() {
            @Override
            public void onItemClick(View viewPager, int position, BannerView.BannerInfo info) {
                if (bannerViews.size() != 1) {
                    position--;
                }

                // Clicks do nothing when the bottom banner list is null or empty.
                if (null == bannerInfo || null == bannerInfo.getBottomBanner() || bannerInfo.getBottomBanner().size() == 0) {
                    return;
                }
                AdsManager.handleBannerClick(mMainActivity,
                        (BannerDetailInfo.BannerDetailBean) bannerInfo.getBottomBanner().get(position));
                StatisticHelper.reportEvent(mMainActivity, "cloudChannel_bannerPromtion",
                        new HashMap<String, String>());
            }
        });
    }

    /**
     * 绑定设备View
     */
    private void bindDeviceView(final AntsViewHolder holder, final int position) {
        // Binds the full list card for a DeviceInfo row; holders are recycled, so most branches
        // below set text and visibility for each outcome to avoid showing the previous card's
        // state.
        if (null == getItemData(position) || !(getItemData(position) instanceof DeviceInfo)) {
            return;
        }
        final DeviceInfo deviceInfo = (DeviceInfo) getItemData(position);
        holder.getTextView(R.id.tvCameraName).setText(deviceInfo.nickName);
        holder.getView(R.id.rlFaceContainer).setVisibility(View.GONE);
        holder.getTextView(R.id.tvCameraCloud).setText(R.string.system_tab_cloud1);
        holder.getTextView(R.id.tvCameraCloud).setVisibility(View.VISIBLE);

        // The cloud badge has three states: bound and in service (red-dot icon, expiry warning
        // when getWillExpireDays is positive), bound but out of service (plain icon,
        // coupon-expired line for under seven days after the end), and not bound (plain icon,
        // China-server ad title for devices not owned by others).
        DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.UID);
        if (deviceCloudInfo != null && deviceCloudInfo.hasBind()) {
            if (deviceCloudInfo != null && deviceCloudInfo.isInService()) {
                holder.getTextView(R.id.tvCameraCloud).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_cloud_red_dot, 0, 0);
                int willExpireDay = deviceCloudInfo.getWillExpireDays();
                if (willExpireDay > 0) {
                    holder.getTextView(R.id.tvCameraCloudMsg2).setText(mMainActivity.getString(R.string.cloud_service_expiring_tips, willExpireDay));
                    holder.getTextView(R.id.tvCameraCloudMsg2).setVisibility(View.VISIBLE);
                } else {
                    holder.getTextView(R.id.tvCameraCloudMsg2).setText("");
                    holder.getTextView(R.id.tvCameraCloudMsg2).setVisibility(View.INVISIBLE);
                }
            } else { // 追加显示优惠券到期时间
                holder.getTextView(R.id.tvCameraCloud).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_cloud, 0, 0);
                long endTime = deviceCloudInfo.getEndTime();
                long current = System.currentTimeMillis();
                // Whole days between the end time and now, with the sign dropped; the endTime <
                // current test then keeps only past end times. Example: an end 3.5 days ago gives
                // 3 and shows the coupon-expired line; 8 days ago gives 8 and hides it.
                int Into30DayNums = (int) (Math.abs(endTime - current) / (24 * 60 * 60 * 1000));
                if (Into30DayNums >= 0 && Into30DayNums < 7 && endTime < current) {
                    holder.getTextView(R.id.tvCameraCloudMsg2).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tvCameraCloudMsg2).setText(R.string.cloud_couponExpired);
                } else {
                    holder.getTextView(R.id.tvCameraCloudMsg2).setText("");
                    holder.getTextView(R.id.tvCameraCloudMsg2).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.getTextView(R.id.tvCameraCloud).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_cloud, 0, 0);
            if (RegionConfig.isChinaServer() && !deviceInfo.isOthers()) {
                if (null != LiveAdTitleUtil.getInstance().getAdTitle()) {
                    final String adTitle = LiveAdTitleUtil.getInstance().getAdTitle().getHome();
                    if (!TextUtils.isEmpty(adTitle)) {

                        holder.getTextView(R.id.tvCameraCloudMsg2).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.tvCameraCloudMsg2).setText(adTitle);
                    } else {
                        holder.getTextView(R.id.tvCameraCloudMsg2).setText("");
                        holder.getTextView(R.id.tvCameraCloudMsg2).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.getTextView(R.id.tvCameraCloudMsg2).setText("");
                holder.getTextView(R.id.tvCameraCloudMsg2).setVisibility(View.INVISIBLE);
            }
        }

        // shareType 1 marks a device shared to this user: the share controls are hidden and the
        // sharer's name from fromUser is shown.
        if (deviceInfo.shareType == 1) {
            holder.getView(R.id.ll_share).setVisibility(View.GONE);
            holder.getImageView(R.id.ivShare).setVisibility(View.GONE);
            holder.getTextView(R.id.tv_share).setVisibility(View.GONE);
            holder.getTextView(R.id.tvCameraSharedName).setText(
                    mMainActivity.getString(R.string.share_device_from, deviceInfo.fromUser));
            holder.getTextView(R.id.tvCameraSharedName).setVisibility(View.VISIBLE);
            holder.getView(R.id.rlOtherLayout).setVisibility(View.VISIBLE);
        } else {
            // For own devices, the share entry shows unless the device isH18OrM20Mi; H18 devices
            // keep the bottom bar without share, other H18-or-M20 devices hide the bar. Group-live
            // devices hide the share icon and label, and the label shows only in the China
            // country.
            if (!deviceInfo.isH18OrM20Mi()) {
                holder.getView(R.id.rlOtherLayout).setVisibility(View.VISIBLE);
                if (deviceInfo.isSupportGroupLive()) {
                    holder.getTextView(R.id.tv_share).setVisibility(View.GONE);
                    holder.getImageView(R.id.ivShare).setVisibility(View.GONE);
                } else {
                    holder.getTextView(R.id.tv_share).setVisibility(RegionConfig.isChinaCountry() ? View.VISIBLE : View.GONE);
                    holder.getImageView(R.id.ivShare).setVisibility(View.VISIBLE);
                }
                holder.getTextView(R.id.tvCameraSharedName).setVisibility(View.GONE);
                holder.getView(R.id.ll_share).setVisibility(View.VISIBLE);
            } else if (deviceInfo.isDeviceH18()) {
                holder.getView(R.id.rlOtherLayout).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_share).setVisibility(View.GONE);
                holder.getImageView(R.id.ivShare).setVisibility(View.GONE);
                holder.getTextView(R.id.tvCameraSharedName).setVisibility(View.GONE);
                holder.getTextView(R.id.tvCameraCloud).setVisibility(View.VISIBLE);
                holder.getView(R.id.ll_share).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.rlOtherLayout).setVisibility(View.GONE);
            }
            holder.getTextView(R.id.tvCameraSharedName).setVisibility(View.GONE);
        }
        AntsLog.d(TAG, "test onBindViewData:" + deviceInfo.model);
        // Group-live devices hide the message entry; otherwise its icon carries a red dot while
        // AlertRepo reports an unread alert for this UID.
        if (deviceInfo.isSupportGroupLive()) {
            holder.getTextView(R.id.tvCameraMsg).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.tvCameraMsg).setVisibility(View.VISIBLE);
            if (AlertRepo.Companion.hasUnreadAlert(deviceInfo.UID)) {
                holder.getTextView(R.id.tvCameraMsg).setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.ic_list_camera_msg_red_dot, 0, 0);
            } else {
                holder.getTextView(R.id.tvCameraMsg).setCompoundDrawablesWithIntrinsicBounds
                        (0, R.drawable.ic_list_camera_msg, 0, 0);
            }
        }

        // Blocked in AP mode; otherwise posts MessageTabEvent, stores this device's DID under
        // ALERT_MESSAGE_DEVICE_DID and only then switches to the message tab, so the stored DID is
        // in place when the tab opens.
        holder.getTextView(R.id.tvCameraMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mMainActivity) {
                    StatisticHelper.reportClickEvent(mMainActivity, StatisticHelper.ClickEvent.CAMERA_LIST_MESSAGE);
                    if (deviceInfo.isApMode) {
                        mMainActivity.getHelper().showToast(R.string.in_ap_mode);
                        return;
                    }
                    RxBus.getInstance().post(new MessageTabEvent());
                    PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", deviceInfo.DID);
                    mMainActivity.checkTab(R.id.rbMessageTab);
                    mMainActivity.showAlertMessageRedPoint();
                }
            }
        });
        // On the China server, own non-4G devices show a rights entry in place of settings, with a
        // red-dot icon when interestsGetState is 1; its click opens CloudManager's interests page
        // for the UID.
        if (RegionConfig.isChinaServer() && !deviceInfo.isOthers() && !deviceInfo.isSupport4G()) {
            Drawable img = mMainActivity.getResources().getDrawable(deviceInfo.interestsGetState == 1 ? R.drawable.icon_legal_right_red_dot : R.drawable.icon_legal_right);
            // setCompoundDrawables draws a drawable at its current bounds, so they are set to its
            // size first or it would not appear; the WithIntrinsicBounds variant used elsewhere
            // does this itself.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            holder.getTextView(R.id.tvCameraSetting).setCompoundDrawables(null, img, null, null);
            holder.getTextView(R.id.tvCameraSetting).setText(R.string.camera_list_note1);
            holder.getTextView(R.id.tvCameraSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudManager.getInstance().openInterestsPage(deviceInfo.getUid());
                    AntsLog.e("===", "=uid=" + deviceInfo.getUid());
                    StatisticHelper.reportEvent(mMainActivity, "YiPage_right_click", new HashMap<String, String>());
                }
            });
        } else {
            // Settings entry: blocked in AP mode, then opens CameraSharedSettingActivity for
            // shared devices (shareType 1), or CameraSettingActivity with is_need_pin_code true
            // for own devices, passing the UID either way.
            Drawable img = mMainActivity.getResources().getDrawable(R.drawable.ic_list_camera_setting);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            holder.getTextView(R.id.tvCameraSetting).setCompoundDrawables(null, img, null, null);
            holder.getTextView(R.id.tvCameraSetting).setText(R.string.system_settings);
            holder.getTextView(R.id.tvCameraSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticHelper.reportClickEvent(mMainActivity, StatisticHelper.ClickEvent.CAMERA_LIST_SETTING);
                    if (deviceInfo.isApMode) {
                        mMainActivity.getHelper().showToast(R.string.in_ap_mode);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("uid", deviceInfo.UID);
                    if (deviceInfo.shareType == 1) {
                        intent.setClass(mMainActivity, CameraSharedSettingActivity.class);
                    } else {
                        intent.putExtra("is_need_pin_code", true);
                        intent.setClass(mMainActivity, CameraSettingActivity.class);
                    }
                    mMainActivity.startActivity(intent);
                }
            });
        }

        // Cloud entry routing: AP mode shows a toast; 4G devices get an explanation dialog;
        // devices of others need view permission before the cloud page opens; own devices with a
        // bound, in-service plan open the cloud page.
        holder.getTextView(R.id.tvCameraCloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceInfo.isApMode) {
                    mMainActivity.getHelper().showToast(R.string.in_ap_mode);
                    return;
                }
                BrazeManager.Companion.getInstance().onEvent("Home_DeviceCloud", null);
                if (deviceInfo.isSupport4G()) {
                    mMainActivity.getHelper().showMessageDialog(R.string.camera_devicelist_4g_cloud, (DialogButtonListener) null);
                } else if (deviceInfo.isOthers()) {
                    if (!deviceInfo.hasViewPermission()) {
                        mMainActivity.getHelper().showMessageDialog(R.string.camera_devicelist_noauthority_cloud, (DialogButtonListener) null);
                    } else {
                        mMainActivity.setCloudDeviceInfo(deviceInfo);
                        mMainActivity.toCloud();
                    }
                } else {
                    // Cloud info is read again at click time rather than captured at bind time, so
                    // a plan that changed since the card was bound is seen.
                    DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.UID);
                    if (deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind()) {
                        mMainActivity.setCloudDeviceInfo(deviceInfo);
                        mMainActivity.toCloud();
                    } else {
                        StatisticHelper.reportEvent(mMainActivity, YiEvent.cloudChannel_deviceCard.getValue(),
                                new HashMap<String, String>());
                        // Without cloud service info the purchase page opens with source C2 for
                        // this UID, after an event that depends on isPurchasePageEnabled. With it,
                        // countries other than China route to RoutePaths.manage carrying the info
                        // as chooseOrder, and the China country opens CloudManager's management
                        // page.
                        if(CloudManager.getInstance().getCloudServiceInfo() == null) {
                            if (CloudManager.getInstance().isPurchasePageEnabled()) {
                                StatisticHelper.reportEvent(mMainActivity, "cloudPurchase_visit",
                                        new HashMap<String, String>());
                            } else {
                                StatisticHelper.reportEvent(mMainActivity, "YiPage_CloudList_click",
                                        new HashMap<String, String>());
                            }
                            CloudManager.getInstance().openCloudPurchase("C2",deviceInfo.getUid());
                        }else if (!RegionConfig.isChinaCountry()) {
                            ARouter.getInstance().build(RoutePaths.manage).withSerializable("chooseOrder", CloudManager.getInstance().getCloudServiceInfo()).navigation(mMainActivity);

                        } else {
                            CloudManager.getInstance().openCloudManagement();
                        }
                    }
                }
            }
        });

        // Opens DeviceShareActivity for the UID; the extra share statistic is sent only for a
        // device not shared yet (shareCount 0).
        holder.getView(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mMainActivity, DeviceShareActivity.class);
                intent.putExtra("uid", deviceInfo.UID);
                mMainActivity.startActivity(intent);
                StatisticHelper.reportClickEvent(mMainActivity, StatisticHelper.ClickEvent.CAMERA_LIST_SHARE);
                if (deviceInfo.shareCount == 0) {
                    StatisticHelper.reportShareClick(mMainActivity, StatisticHelper.ShareClickEvent.SHARE);
                }
            }
        });

        // pendingNewDeviceState holds the adapter position of a newly added device, or -1 for
        // none; it is reset before animating so the bounce plays on a single bind. The card slides
        // from one card height above into place over 1000 ms.
        if (DevicesManager.getInstance().pendingNewDeviceState != -1 && DevicesManager
                .getInstance().pendingNewDeviceState == position) {
            DevicesManager.getInstance().pendingNewDeviceState = -1;
            ObjectAnimator anim = ObjectAnimator.ofFloat(holder.itemView, "translationY", -holder.itemView.getMeasuredHeight(), 0);
            anim.setDuration(1000);
            anim.setInterpolator(new BounceInterpolator());
            anim.start();
        }
        // Devices with isSetPincode 1 show only the stored blurred snapshot, or the blurred
        // default when that file is missing; every other device loads the normal cover and has its
        // PIN state in preferences reset on each bind.
        if (deviceInfo.isSetPincode == 1) {
            String coverPath = deviceInfo.getLastBlurDeviceSnapPath();
            File coverFile = new File(coverPath);
            if (coverFile.exists()) {
                RequestOptions options = new RequestOptions();
                options.error(R.drawable.img_camera_blur_pic_def);
                options.placeholder(R.drawable.img_camera_blur_pic_def);
                options.centerCrop();
                GlideUtils.loadImage(mMainActivity, coverPath, holder.getImageView(R.id.ivCameraPic), options, null);
            } else {
                holder.getImageView(R.id.ivCameraPic).setImageResource(R.drawable.img_camera_blur_pic_def);
            }
        } else {
            loadCoverImage(deviceInfo, holder.getImageView(R.id.ivCameraPic));
            //清除pincode信息
            cleanCameraPinCode(deviceInfo.UID);
        }

        // Scrim: online with a PIN shows a light 0x19000000 overlay (alpha 25 of 255) with a lock,
        // enter-password text and no play button; online without a PIN hides it and may offer live
        // play; offline shows a darker 0x80000000 overlay (alpha 128) with the offline icon.
        if (deviceInfo.online) {
            if (deviceInfo.isSetPincode == 1) {
                holder.getView(R.id.viewOffline).setBackgroundColor(0x19000000);
                holder.getView(R.id.viewOffline).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.ivCameraState).setImageResource(R.drawable.img_camera_need_pin_lock);
                holder.getTextView(R.id.tvCameraStatusOffline).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tvCameraStatusOffline).setText(R.string.camera_splitscreen_enter_password);
                holder.getView(R.id.ivPlayLive).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.viewOffline).setVisibility(View.GONE);
                // Inline live playback is offered only when homepageLive is on and the device is
                // not a tablet.
                if (homepageLive && !isPad) {
                    needPlayLive(holder, deviceInfo);
                } else {
                    holder.getView(R.id.ivPlayLive).setVisibility(View.GONE);
                }
            }
        } else {
            holder.getView(R.id.ivPlayLive).setVisibility(View.GONE);
            holder.getView(R.id.viewOffline).setBackgroundColor(0x80000000);
            holder.getView(R.id.viewOffline).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.ivCameraState).setImageResource(R.drawable.off_line_icon);
            holder.getTextView(R.id.tvCameraStatusOffline).setVisibility(View.VISIBLE);
            // The offline text has no time for isH18OrM20Mi devices or when lastOnlineTime is -1;
            // otherwise it shows only the time for a moment at or after today's start, and date
            // plus time for anything earlier.
            if (deviceInfo.isH18OrM20Mi() || deviceInfo.lastOnlineTime == -1) {
                holder.getTextView(R.id.tvCameraStatusOffline).setText(R.string.camera_status_offline);
            } else {
                long offlineTime = deviceInfo.getOfflineTime();

                boolean today = offlineTime >= AppDateUtil.getTodayStartMillis();
                String offlineTimeStr = today ? AppDateUtil.formatTime(offlineTime) :
                        AppDateUtil.formatDateTime(offlineTime);
                // Each replace inserts a space before an am or pm marker, turning lower-case
                // markers into upper case.
                offlineTimeStr = offlineTimeStr.replace("pm", " PM").replace("am", " AM").replace("PM", " PM").replace
                        ("AM", " AM");
                holder.getTextView(R.id.tvCameraStatusOffline).setText(mMainActivity.getString(R.string.camera_offlineTime) + " " + offlineTimeStr);
            }
        }
        // Applied after the online block so AP mode overrides that overlay with the AP icon and
        // text whether online or not; the second setText replaces the first.
        if (deviceInfo.isApMode) {
            holder.getView(R.id.viewOffline).setBackgroundColor(0x80000000);
            holder.getView(R.id.viewOffline).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.ivCameraState).setImageResource(R.drawable.ic_ap);
            holder.getTextView(R.id.tvCameraStatusOffline).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tvCameraStatusOffline).setText(R.string.camera_status_offline);
            holder.getTextView(R.id.tvCameraStatusOffline).setText(R.string.in_ap_mode);
        }

        // 4G devices show the charge entry and 4G tag and hide the cloud container; others hide
        // both and show the cloud container only while RuntimeFlags.firstLaunchFlag is set.
        if (deviceInfo.isSupport4G()) {
            // Captured when the card is bound, so SIM info stored later by get4GCardNewContent
            // reaches this handler only after the card is bound again.
            final SimInfo simInfo = deviceInfo.getSimInfo();
            holder.getView(R.id.tvCharge).setOnClickListener(v -> {
                // With no SIM info, the China server fetches it first and then routes; other
                // servers only show a toast.
                if (simInfo == null) {
                    if (RegionConfig.isChinaServer()) {
                        get4GCardNewContent(deviceInfo);
                    } else {
                        ToastUtil.show(R.string.camera_4g_sim_check);
                    }
                    return;
                }
                // A system card with a pay URL opens ChinaPurchaseActivity with iccid, uid and
                // name appended to the URL, or an ACTION_VIEW intent when usePaymentPage is false;
                // a card with only an iccid opens the traffic query page; anything else opens
                // Camera4GTrafficNewActivity. get4GCardNewContent repeats these rules.
                if (simInfo != null && simInfo.isSystemCard == 1 && !TextUtils.isEmpty(simInfo.payUrl)) {
                    Intent intent;
                    if (simInfo.usePaymentPage()) {
                        intent = new Intent(mMainActivity, ChinaPurchaseActivity.class);
                        String path = new StringBuilder(simInfo.payUrl).append("?iccid=").append(simInfo.iccid).append("&uid=").append(deviceInfo.UID).append("&name=").append(deviceInfo.nickName).toString();
                        intent.putExtra("path", path);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(simInfo.payUrl));
                    }
                    mMainActivity.startActivity(intent);
                } else if (simInfo != null && !TextUtils.isEmpty(simInfo.iccid)) {
                    Intent intent = new Intent(mMainActivity, ChinaPurchaseActivity.class);
                    String path = new StringBuilder(AppUrls.trafficQueryUrl).append("?queryCode=").append(simInfo.iccid).append("&iccidSource=").append(simInfo.iccidSource).toString();
                    intent.putExtra("path", path);
                    mMainActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mMainActivity, Camera4GTrafficNewActivity.class);
                    intent.putExtra("uid", deviceInfo.getUid());
                    mMainActivity.startActivity(intent);
                }
            });
            holder.getView(R.id.tvCharge).setVisibility(View.VISIBLE);
            holder.getView(R.id.text_4g).setVisibility(View.VISIBLE);
            holder.getView(R.id.rlCloudContainer).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tvCharge).setVisibility(View.GONE);
            holder.getView(R.id.text_4g).setVisibility(View.GONE);
            if (RuntimeFlags.firstLaunchFlag) {
                holder.getView(R.id.rlCloudContainer).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.rlCloudContainer).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type 10 notice: needs NearlysevendayBean data and a NoticeView holder as created in
     * onCreateViewHolder; closing is passed to onNoticeClosed when a listener is set.
     */
    private void bindNoticeView(AntsViewHolder holder, final int position) {
        if (getItemData(position) == null ||
                !(getItemData(position) instanceof NearlysevendayBean) ||
                holder.itemView == null || !(holder.itemView instanceof NoticeView)) {
            return;
        }
        NoticeView noticeView = (NoticeView) holder.itemView;
        final NearlysevendayBean data = (NearlysevendayBean) getItemData(position);
        noticeView.setData(data);
        noticeView.setCloseNoticeListener(new NoticeView.NoticeCloseListener() {
            @Override
            public void onClose() {
                if (null != mOnDeviceListener) {
                    mOnDeviceListener.onNoticeClosed();
                }
            }
        });
    }

    /**
     * Fetches SIM info for the UID under the current user's account while a loading indicator
     * shows, dismissed in both callbacks. Failure falls back to Camera4GTrafficNewActivity;
     * success stores the info on the DeviceInfo, posts SimInfoUpdatedEvent and routes as the
     * charge click does.
     */
    private void get4GCardNewContent(final DeviceInfo deviceInfo) {
        mMainActivity.showLoading();
        HttpClient.getInstance(false).getSimInfo(UserManager.getInstance().getUser().getUserAccount(),
                deviceInfo.UID, new HttpClientCallback<SimInfo>() {
                    @Override
                    public void onFailure(int i, Bundle bundle) {
                        mMainActivity.dismissLoading();
                        Intent intent = new Intent(mMainActivity, Camera4GTrafficNewActivity.class);
                        intent.putExtra("uid", deviceInfo.getUid());
                        mMainActivity.startActivity(intent);
                    }

                    @Override
                    public void onSuccess(int i, SimInfo simInfo) {
                        mMainActivity.dismissLoading();
                        AntsLog.E("get4GNewCardContent success " + i);
                        deviceInfo.setSimInfo(simInfo);
                        RxBus.getInstance().post(new SimInfoUpdatedEvent());
                        if (simInfo != null && simInfo.isSystemCard == 1 && !TextUtils.isEmpty(simInfo.payUrl)) {
                            Intent intent;
                            if (simInfo.usePaymentPage()) {
                                intent = new Intent(mMainActivity, ChinaPurchaseActivity.class);
                                String path = new StringBuilder(simInfo.payUrl).append("?iccid=").append(simInfo.iccid).append("&uid=").append(deviceInfo.UID).append("&name=").append(deviceInfo.nickName).toString();
                                intent.putExtra("path", path);
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(simInfo.payUrl));
                            }
                            mMainActivity.startActivity(intent);
                        } else if (simInfo != null && !TextUtils.isEmpty(simInfo.iccid)) {
                            Intent intent = new Intent(mMainActivity, ChinaPurchaseActivity.class);
                            String path = new StringBuilder(AppUrls.trafficQueryUrl).append("?queryCode=").append(simInfo.iccid).append("&iccidSource=").append(simInfo.iccidSource).toString();
                            intent.putExtra("path", path);
                            mMainActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mMainActivity, Camera4GTrafficNewActivity.class);
                            intent.putExtra("uid", deviceInfo.getUid());
                            mMainActivity.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Device section header: shows DevicesManager's online ratio, a fold or expand arrow by
     * isDeviceExpanded, and a layout toggle whose icon follows isGridMode and whose click goes to
     * onViewChooseClick. Reads the list directly, so the position must be valid.
     */
    private void bindDeviceHeaderView(final AntsViewHolder holder, final int position) {
        RecyclerItem item = deviceRecyclerItemList.get(position);
        AppLog.d(TAG, "header  type = " + item.headerType + " position = " + position);
        AppLog.d(TAG, "item view " + holder.itemView);
        holder.getTextView(R.id.tvCount).setText(DevicesManager.getInstance().getOnlineRatio());
        if (item.isDeviceExpanded()) {
            holder.getTextView(R.id.tvCameraName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_fold, 0, 0, 0);
        } else {
            holder.getTextView(R.id.tvCameraName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_expand, 0, 0,
                    0);
        }
        holder.getImageView(R.id.ivView_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnDeviceListener) {
                    mOnDeviceListener.onViewChooseClick(v);
                }
            }
        });
        if (item.isGridMode()) {
            holder.getImageView(R.id.ivView_choose).setImageResource(R.drawable.ic_view_line);
        } else {
            holder.getImageView(R.id.ivView_choose).setImageResource(R.drawable.ic_view_gird);
        }
    }

    /**
     * Sized before the data check, so even a row without DeviceInfo gets the grid size. Width is
     * half of the screen width minus 18dp and 6dp on both sides, height keeps 120:163. Example:
     * 1080 px, 18dp = 54 px, 6dp = 18 px gives (1080 - 108 - 36) / 2 = 468 by 468 * 120 / 163 =
     * 344 px.
     */
    private void bindDeviceGridView(final AntsViewHolder holder, final int position) {
        int margin18dp = mMainActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_18dp);
        int margin6dp = mMainActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_6dp);
        ViewGroup.LayoutParams layoutParams = holder.getView(R.id.cvGridCamera).getLayoutParams();
        layoutParams.width = (DensityUtil.screenWidth - margin18dp * 2 - margin6dp * 2) / 2;
        layoutParams.height = layoutParams.width * 120 / 163;
        holder.getView(R.id.cvGridCamera).setLayoutParams(layoutParams);

        if (null == getItemData(position) || !(getItemData(position) instanceof DeviceInfo)) {
            return;
        }
        final DeviceInfo deviceInfo = (DeviceInfo) getItemData(position);
        holder.getTextView(R.id.tvCameraName).setText(deviceInfo.nickName);

        //获取CloudInfo对象
        DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.UID);
        //判断是否有IconRedPoint
        boolean hasIconRedPoint = false;
        // Marks the menu icon selected when a bound in-service plan ends within 0 to 6 whole days
        // or AlertRepo has unread alerts. Example: an end 5.5 days ahead gives 5 and sets the
        // flag; 7.2 days gives 7 and does not.
        if (deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind()) {
            int into30 = (int) ((deviceCloudInfo.getEndTime() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
            if (into30 >= 0 && into30 < 7) {
                hasIconRedPoint = true;
            }
        }
        if (hasIconRedPoint || AlertRepo.Companion.hasUnreadAlert(deviceInfo.UID)) {
            holder.getView(R.id.ivMenu).setSelected(true);
        } else {
            holder.getView(R.id.ivMenu).setSelected(false);
        }

        if(deviceInfo.shareType == 1) {
            holder.getTextView(R.id.tvCameraSharedName).setText(
                    mMainActivity.getString(R.string.share_device_from, deviceInfo.fromUser));
            holder.getTextView(R.id.tvCameraSharedName).setVisibility(View.VISIBLE);
        }else {
            holder.getTextView(R.id.tvCameraSharedName).setVisibility(View.GONE);
        }

        // The grid card puts the other actions behind a DeviceMenuDialogFragment, given the UID
        // and the SIM info as read at click time, keyed by SimInfo's simple class name.
        holder.getView(R.id.ivMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimInfo simInfo = deviceInfo.getSimInfo();
                DeviceMenuDialogFragment dialog = new DeviceMenuDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", deviceInfo.getUid());
                bundle.putSerializable(SimInfo.class.getSimpleName(), simInfo);
                dialog.setArguments(bundle);
                dialog.show(mMainActivity);
            }
        });
        // Same cover and PIN-reset rules as the list card.
        if (deviceInfo.isSetPincode == 1) {
            String coverPath = deviceInfo.getLastBlurDeviceSnapPath();
            File coverFile = new File(coverPath);
            if (coverFile.exists()) {
                RequestOptions options = new RequestOptions();
                options.error(R.drawable.img_camera_blur_pic_def);
                options.placeholder(R.drawable.img_camera_blur_pic_def);
                options.centerCrop();
                GlideUtils.loadImage(mMainActivity, coverPath, holder.getImageView(R.id.ivCameraPic), options, null);
            } else {
                holder.getImageView(R.id.ivCameraPic).setImageResource(R.drawable.img_camera_blur_pic_def);
            }
        } else {
            loadCoverImage(deviceInfo, holder.getImageView(R.id.ivCameraPic));
            //清除pincode信息
            cleanCameraPinCode(deviceInfo.UID);
        }

        // Same overlay rules as the list card, without status text or a play button; AP mode again
        // overrides afterwards.
        if (deviceInfo.online) {
            if (deviceInfo.isSetPincode == 1) {
                holder.getView(R.id.viewOffline).setBackgroundColor(0x19000000);
                holder.getView(R.id.viewOffline).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.ivCameraState).setImageResource(R.drawable.img_camera_need_pin_lock);
            } else {
                holder.getView(R.id.viewOffline).setVisibility(View.GONE);
            }
        } else {
            holder.getView(R.id.viewOffline).setBackgroundColor(0x80000000);
            holder.getView(R.id.viewOffline).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.ivCameraState).setImageResource(R.drawable.off_line_icon);

        }
        if (deviceInfo.isApMode) {
            holder.getView(R.id.viewOffline).setBackgroundColor(0x80000000);
            holder.getView(R.id.viewOffline).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.ivCameraState).setImageResource(R.drawable.ic_ap);
        }
        // Hidden first and shown again only for 4G devices, so a recycled holder does not keep the
        // tag.
        holder.getView(R.id.text_4g).setVisibility(View.GONE);
        if(deviceInfo.isSupport4G()){
            deviceInfo.getSimInfo();
            holder.getView(R.id.text_4g).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the card's player container, then reuses the cached player for the UID or creates,
     * configures and caches a new one; a reused player is released and initialised again before
     * live starts. It is detached from any earlier parent first, since a View has only one parent
     * and addView throws otherwise.
     */
    private FrameLayout generatePlayerLayout(ViewGroup container, final DeviceInfo deviceInfo) {
        container.removeAllViews();
        SinglePlayerView playerView = liveLayout.get(deviceInfo.getUid());
        if (playerView == null) {
            playerView = new SinglePlayerView(mMainActivity);
            playerView.setOnAudioListener(new SinglePlayerView.PlayerActionListener() {
                @Override
                public void onFullScreenClick(DeviceInfo2 baseInfo, boolean isAudioOn) {
                    // needAudioControl is true when no cached player exists for that UID or it is
                    // inactive; the call needs mOnDeviceListener to have been set.
                    if (baseInfo != null) {
                        boolean needAudioControl = !(liveLayout.get(baseInfo.getUid()) != null && liveLayout.get(baseInfo.getUid()).isCameraActive());
                        mOnDeviceListener.onAudioChanged((DeviceInfo) baseInfo, isAudioOn, needAudioControl);
                    }
                }

                @Override
                public void onListenClick(SinglePlayerView view, boolean ison) {
                    // Turning listening on stops it on every other cached player, and turning it
                    // off stops it on all of them, this one included, so at most one player
                    // listens.
                    if (liveLayout != null) {
                        for (SinglePlayerView player : liveLayout.values()) {
                            if (player != view || !ison) {
                                player.stopListening();
                            }
                        }
                    }
                }
            });
            // setUpCamera runs once per UID, at creation; later calls take the releaseView and
            // initPlayer path.
            playerView.setUpCamera(deviceInfo.getUid());
            liveLayout.put(deviceInfo.getUid(), playerView);
        } else {
            playerView.releaseView();
            playerView.initPlayer();
        }
        playerView.startLive();
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        container.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.MATCH_PARENT));
        return playerView;
    }

    /**
     * Sends the accept or decline for the invitation id, dismissing the loading indicator on any
     * result. Success toasts, writes status 2 on accept or 4 on decline to DeviceShareDbManager
     * and posts InvitationHandledEvent. An accept failure maps known codes to a message and
     * failure statistic shown in a dialog, unknown codes to a generic message; a decline failure
     * only toasts.
     */
    private void acceptInvitation(final InvitationInfoInvitee data, final boolean accept) {
        mMainActivity.showLoading();
        DeviceShareManager.getInstance().acceptDeviceShareInvitation(data.id, accept, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean success, int resultCode, Boolean result) {
                mMainActivity.dismissLoading();
                if (success) {
                    if (accept) {
                        mMainActivity.getHelper().showToast(R.string.device_share_msg_accepted);
                        DeviceShareDbManager.getInstance().updateMessageAccept(data.id, Integer.valueOf(2));
                    } else {
                        mMainActivity.getHelper().showToast(R.string.device_share_msg_denied);
                        DeviceShareDbManager.getInstance().updateMessageAccept(data.id, Integer.valueOf(4));
                    }
                    RxBus.getInstance().post(new InvitationHandledEvent());
                    AntsLog.d(TAG, " acceptDeviceShareAccount success");
                } else {
                    if (accept) {
                        String msg = null;
                        switch (resultCode) {
                            case 41401:
                                msg = mMainActivity.getString(R.string.device_share_expired);
                                StatisticHelper.reportShareFailure(mMainActivity, StatisticHelper.ShareDeviceEvent.TOKEN_EXPIRED);
                                break;
                            case 41402:
                                msg = mMainActivity.getString(R.string.devshare_accept_max_count_exceed);
                                StatisticHelper.reportShareFailure(mMainActivity, StatisticHelper.ShareDeviceEvent.EXCEED_MAX_COUNT);
                                break;
                            case 41403:
                                msg = mMainActivity.getString(R.string.devshare_accept_device_existed);
                                StatisticHelper.reportShareFailure(mMainActivity, StatisticHelper.ShareDeviceEvent.DEVICE_EXISTED);
                                break;
                            case 41404:
                                msg = mMainActivity.getString(R.string.device_share_code_invalid);
                                StatisticHelper.reportShareFailure(mMainActivity, StatisticHelper.ShareDeviceEvent.QRCODE_INVALID);
                                break;
                            case 41409:
                                msg = mMainActivity.getString(R.string.devshare_accept_shared_to_self);
                                StatisticHelper.reportShareFailure(mMainActivity, StatisticHelper.ShareDeviceEvent.SHARED_TO_SELF);
                                break;
                            default:
                                msg = mMainActivity.getString(R.string.device_share_msg_accept_failed);
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            showFailure(msg);
                        }
                    } else {
                        mMainActivity.getHelper().showToast(R.string.device_share_msg_denied_failed);
                    }
                    AntsLog.d(TAG, " acceptDeviceShareAccount failed");
                }
            }
        });
    }

    /**
     * Grid invitation card, sized like a grid device card but only after the data check; the title
     * uses the inviter's nickname, or shareBy when the nickname is empty, and both buttons go to
     * acceptInvitation.
     */
    private void bindInviteGridView(AntsViewHolder holder, int position) {
        if (null == getItemData(position) || !(getItemData(position) instanceof InvitationInfoInvitee)) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = holder.getView(R.id.cvGridCamera).getLayoutParams();
        int margin18dp = mMainActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_18dp);
        int margin6dp = mMainActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_6dp);
        layoutParams.width = (DensityUtil.screenWidth - margin18dp * 2 - margin6dp * 2) / 2;
        layoutParams.height = layoutParams.width * 120 / 163;
        holder.getView(R.id.cvGridCamera).setLayoutParams(layoutParams);
        final InvitationInfoInvitee data = (InvitationInfoInvitee) getItemData(position);
        String inviterName = TextUtils.isEmpty(data.nickname) ? data.shareBy : data.nickname;
        holder.getTextView(R.id.tvShareTitle).setText(mMainActivity.getString(R.string.share_deviceInvitation, inviterName));
        holder.getTextView(R.id.tvDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvitation(data, false);
            }
        });
        holder.getTextView(R.id.tvAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvitation(data, true);
            }
        });
    }

    /**
     * List invitation card: the title is prefixed with the inviter's name only on the China
     * server.
     */
    private void bindInviteView(AntsViewHolder holder, int position) {
        if (null == getItemData(position) || !(getItemData(position) instanceof InvitationInfoInvitee)) {
            return;
        }
        final InvitationInfoInvitee data = (InvitationInfoInvitee) getItemData(position);
        holder.getTextView(com.syvolin.babycam.R.id.tvDeviceName).setText(data.deviceName);
        if (RegionConfig.isChinaServer()) {
            String inviterName = TextUtils.isEmpty(data.nickname) ? data.shareBy : data.nickname;
            holder.getTextView(R.id.tvShareTitle).setText(
                    inviterName + mMainActivity.getString(R.string.share_hint_inviting2));
        } else {
            holder.getTextView(R.id.tvShareTitle).setText(R.string.share_hint_inviting2);
        }
        holder.getTextView(R.id.tvDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvitation(data, false);
            }
        });
        holder.getTextView(R.id.tvAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvitation(data, true);
            }
        });
    }

    /**
     * Hotspot card: shows the SSID when apSsid is set, an upgrade line when showDid is longer than
     * five characters and update info has a new version, and the last snapshot as cover; delete
     * goes to onDeviceDelete.
     */
    private void bindSpotView(AntsViewHolder holder, int position) {
        if (null == getItemData(position) || !(getItemData(position) instanceof DeviceInfo)) {
            return;
        }
        final DeviceInfo deviceInfo = (DeviceInfo) getItemData(position);
        final TextView tvSsid = holder.getTextView(R.id.tvSsid);

        if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.apSsid)) {
            tvSsid.setText("SSID:" + deviceInfo.apSsid);
            tvSsid.setVisibility(View.VISIBLE);
        } else {
            tvSsid.setVisibility(View.GONE);
        }

        TextView tvNewVersion = holder.getTextView(R.id.tvNewVersion);
        // Cleared first so a recycled card shows no old version when no update applies.
        tvNewVersion.setText("");
        if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.showDid) && deviceInfo.showDid.length() > 5) {
            deviceInfo.showDid.substring(3, 5);
            DeviceUpdateInfo info = deviceInfo.getDeviceUpdateInfo();
            if (null != info && !TextUtils.isEmpty(info.newVersion)) {
                tvNewVersion.setText(String.format(mMainActivity.getString(R.string.camera_ap_upgrade_title),
                        "：" + info.newVersion));
            }
        }

        holder.getImageView(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnDeviceListener) {
                    mOnDeviceListener.onDeviceDelete(deviceInfo);
                }
            }
        });
        String coverPath = deviceInfo.getLastDeviceSnapPath();
        File coverFile = new File(coverPath);
        if (coverFile.exists()) {
            new RequestOptions();
            // Decoded at half size and kept out of both Glide caches, so a snapshot rewritten at
            // the same path is read again on each bind.
            RequestOptions options = RequestOptions.sizeMultiplierOf(0.5f).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .placeholder(R.drawable.img_camera_pic_def).centerCrop();
            GlideUtils.loadImage(mMainActivity, coverPath, holder.getImageView(R.id.ivCover), options, null);
        } else {
            holder.getImageView(R.id.ivCover).setImageResource(R.drawable.img_camera_pic_def);
        }
    }

    /**
     * Resets this device's PIN state in preferences, keyed by name plus UID: the fingerprint is
     * removed when present, and freeze start and try count return to their defaults -1 and 1 only
     * when either differs, so a device already at defaults causes no writes.
     */
    private void cleanCameraPinCode(String uid) {
        int totalTryTimes = PreferenceHelper.getInstance().getInt("freeze_try_times" + uid, 1);
        long time = PreferenceHelper.getInstance().getLong("freeze_time_start" + uid, -1L);
        String fingerPrint = PreferenceHelper.getInstance().getString("PINCODE_FINGERPRINT" + uid);
        if (!TextUtils.isEmpty(fingerPrint)) {
            PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + uid);
        }
        if (time >= 0 || totalTryTimes > 1) {
            PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
            PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);

        }
    }

    /**
     * Hotspot section header: only the arrow follows isSpotExpanded; reads the list directly, so
     * the position must be valid.
     */
    private void bindSpotHeaderView(AntsViewHolder holder, int position) {
        if (deviceRecyclerItemList.get(position).isSpotExpanded()) {
            holder.getTextView(R.id.tvHotName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_fold, 0, 0, 0);
        } else {
            holder.getTextView(R.id.tvHotName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_expand, 0, 0,
                    0);
        }
    }

    /**
     * Cover fallback order: the snapshot file from showLastDeviceSnapPath; else the first local
     * alert for this UID between Alert.AlertStatus.getMinTimestamp() and now, from its local image
     * or downloaded; else the default picture.
     */
    public void loadCoverImage(DeviceInfo deviceInfo, ImageView imageView) {
        //优先显示最新截图的图片
        String strLastDeviceSnapPath = deviceInfo.showLastDeviceSnapPath();
        AntsLog.d(TAG, "---- strLastDeviceSnapPath = " + strLastDeviceSnapPath);
        File coverFile = new File(strLastDeviceSnapPath);
        if (coverFile.exists()) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.img_camera_pic_def);
            options.dontAnimate();
            options.centerCrop();
            GlideUtils.loadImage(mMainActivity, strLastDeviceSnapPath, imageView, options, null);
        } else {
            //没有截图，显示部分alert截图
            List<Alert> alertList = AlertRepo.Companion.loadFromLocal2(UserManager.getInstance().getUser()
                    .getUserAccount(), new String[]{deviceInfo.getUid()}, Alert.AlertStatus.getMinTimestamp(), System.currentTimeMillis(), Alert.Companion.getDefaultAlertType());
            if (null != alertList && alertList.size() > 0) {
                Alert alert = alertList.get(0);
                String path = alert.getLocalImagePath(mMainActivity);
                // An empty or missing local path sends the alert to loadAlertImageFromServer.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    loadAlertImageFromServer(null, alert, imageView);
                } else {
                    RequestOptions options = new RequestOptions();
                    options.dontAnimate();
                    options.placeholder(R.drawable.img_camera_pic_def);
                    GlideUtils.loadImage(mMainActivity, path, imageView, options, null);
                }
            } else {

                GlideUtils.loadResource(mMainActivity, Integer.valueOf(R.drawable.img_camera_pic_def), imageView);
            }
        }
    }

    /**
     * Downloads an alert image into the alert's local path through ImageDownloader, with the
     * default picture shown meanwhile. A recording alert is first refreshed from the server and
     * handled on the main thread; others download directly. When getWifiInfo returns null, no
     * download starts.
     */
    private void loadAlertImageFromServer(String imagePath, final Alert currentAlert,
                                          final ImageView imageView) {
        Pair<String, String> imageInfo = currentAlert.getWifiInfo();
        if (imageInfo != null) {
            final String url = imageInfo.first;
            final String headers = imageInfo.second;
            final String saveDir = currentAlert.getLocalImagePath(mMainActivity);
            if (currentAlert.isRecording()) {
                Log.d("AlertViewHolder", " update alert: + " + currentAlert.getAlertId());
                AlertRepo.Companion.updateAlertFromServer(currentAlert)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver() {

                            // Gets the refreshed alert from onNext; URL and headers come from the
                            // refreshed alert while the save path and download key still come from
                            // currentAlert.
                            public void onAlertUpdated(Alert alert) {
                                if (null != alert) {
                                    Pair<String, String> imageInfo = alert.getWifiInfo();
                                    if (null != imageInfo && null != imageView) {
                                        String url = imageInfo.first;
                                        String headers = imageInfo.second;
                                        String saveDir = currentAlert.getLocalImagePath(mMainActivity);
                                        new ImageDownloader(currentAlert.getDownloadKey()).loadImageWithPlaceholder(mMainActivity, url, headers, saveDir, imageView,
                                                alert, R.drawable.img_camera_pic_def,
                                                new ImageDownloader.ImageCallback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onFailure() {

                                                    }
                                                });
                                    }

                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                // Casts each emitted item to Alert, so updateAlertFromServer must
                                // emit Alert objects.
                                onAlertUpdated((Alert) o);
                            }
                        });
            } else {
                new ImageDownloader(currentAlert.getDownloadKey()).loadImageWithPlaceholder(mMainActivity, url, headers, saveDir, imageView,
                        currentAlert, R.drawable.img_camera_pic_def,
                        new ImageDownloader.ImageCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        }
    }

    /**
     * With no cached player or an inactive one, the card shows the play button, which builds the
     * player on click. An active player is moved into this card's container: when not scrolling it
     * is stopped, its surface reset and live restarted; while scrolling it is only re-parented so
     * the stream keeps running.
     */
    private void needPlayLive(final AntsViewHolder holder, final DeviceInfo deviceInfo) {
        SinglePlayerView playerView = liveLayout.get(deviceInfo.getUid());
        if (playerView == null || !playerView.isCameraActive()) {
            holder.getView(R.id.ivPlayLive).setVisibility(View.VISIBLE);
            holder.getView(R.id.ivPlayLive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generatePlayerLayout((FrameLayout) holder.getView(R.id.spPlayer), deviceInfo);
                }
            });
        } else {
            if (!isScroll) {
                playerView.stopLive();
            }
            if (playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeAllViews();
            }
            if (!isScroll) {
                playerView.resetPlayerSurface();
                playerView.initPlayer();
                playerView.startLive();
            }
            ((FrameLayout) holder.getView(R.id.spPlayer)).addView(playerView);
        }
    }

    /**
     * Called by the owner on scroll state changes; needPlayLive reads it on the next bind.
     */
    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    /**
     * Stops and detaches active players of device rows outside the inclusive range first to end;
     * with first 2 and end 4, rows 0, 1 and 5 onward are stopped while players in rows 2 to 4 keep
     * running. Rows that are not devices are skipped.
     */
    public void refreshPlayState(int first, int end) {
        if (deviceRecyclerItemList != null) {
            for (int index = 0; index < deviceRecyclerItemList.size(); index++) {
                if (index < first || index > end) {
                    Object object = deviceRecyclerItemList.get(index).getData();
                    if (object != null && object instanceof DeviceInfo) {
                        SinglePlayerView playerView = liveLayout.get(((DeviceInfo) object).getUid());
                        if (playerView != null && playerView.isCameraActive()) {
                            playerView.stopLive();
                            if (playerView.getParent() != null) {
                                ((ViewGroup) playerView.getParent()).removeAllViews();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops listening and live on every active cached player and detaches every player from its
     * container. If any was active it rebinds all rows, so those cards, now inactive, show the
     * play button again through needPlayLive.
     */
    public void onPause() {
        if (liveLayout != null) {
            boolean needNotify = false;
            for (SinglePlayerView playerView : liveLayout.values()) {
                if (!needNotify && playerView.isCameraActive()) {
                    needNotify = true;
                }
                if (playerView.isCameraActive()) {
                    playerView.stopListening();
                    playerView.stopLive();
                }
                if (playerView.getParent() != null) {
                    ((ViewGroup) playerView.getParent()).removeAllViews();
                }
            }
            if (needNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves one item by adjacent swaps so the items between shift by one, matching
     * notifyItemMoved. Example: from 1 to 3 swaps 1 with 2, then 2 with 3, so the item ends at 3
     * and the old items 2 and 3 move to 1 and 2. Negative positions are ignored.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && toPosition >= 0) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(deviceRecyclerItemList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(deviceRecyclerItemList, i, i - 1);
                }
            }

            notifyItemMoved(fromPosition, toPosition);
        }

    }

    /**
     * After a drag, writes each device row's order into stickPosition on DevicesManager's own
     * DeviceInfo for the UID, starting at 2: the first known device gets 2, the next 3. Devices
     * DevicesManager does not know use no number. The sorted visible devices are then saved and
     * DeviceOrderChangedEvent posted.
     */
    @Override
    public void onMoved() {
        int position = 1;
        for (RecyclerItem item : deviceRecyclerItemList) {
            if (item.getData() != null && item.getData() instanceof DeviceInfo) {
                DeviceInfo deviceInfo = (DeviceInfo) item.getData();
                DeviceInfo real = DevicesManager.getInstance().getDeviceByUid(deviceInfo.getUid());
                if (real != null) {
                    real.stickPosition = ++position;
                }
            }
        }
        List<DeviceInfo> deviceInfos = DevicesManager.getInstance().getSortedVisibleDevices();
        DevicesDbManager.getInstance().saveAll(deviceInfos);
        RxBus.getInstance().post(new DeviceOrderChangedEvent());
    }

    /**
     * Listener used by the header toggle, notice close, hotspot delete and the player audio
     * callback; the audio callback calls it without a null check.
     */
    public void setOnDeviceListener(OnDeviceListener listener) {
        this.mOnDeviceListener = listener;
    }

    /**
     * Single-button dialog with an OK button; both callbacks are empty, so it only shows the
     * message.
     */
    private void showFailure(final String msg) {
        mMainActivity.getHelper().showSingleButtonDialog(msg, R.string.ok, new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment dialog) {
            }

            @Override
            public void onRightClick(SimpleDialogFragment dialog) {
            }
        });
    }

    /**
     * Replaces the rows with a copy of the given list, so later changes to the caller's list do
     * not reach the adapter, and re-reads homepageLive; nothing is notified here, so the caller
     * must refresh the view.
     */
    public void setDeviceRecyclerItemList(List<RecyclerItem> deviceRecyclerItemList) {
        homepageLive = ConfigStore.isDefaultEnabled();
        this.deviceRecyclerItemList.clear();
        this.deviceRecyclerItemList.addAll(deviceRecyclerItemList);
    }


    /**
     * Callbacks the adapter sends to its owner; mOnDeviceListener is public, so it can also be set
     * directly.
     */
    public interface OnDeviceListener {
        void onViewChooseClick(View v);

        void onDeviceDelete(DeviceInfo deviceInfo);

        void onAudioChanged(DeviceInfo mVoiceUID, boolean isAudioOpen, boolean needAudioControl);

        void onNoticeClosed();
    }

    public OnDeviceListener mOnDeviceListener = null;
}
