/*
 * Lets the user choose how to share the camera whose "uid" came in the launch intent: by QR code,
 * by account, or by inviting one of up to five friends fetched from DeviceShareManager. onCreate
 * wires the two entry rows and then loads the friend list. The list's callback builds a
 * RecyclerView with a title row followed by friend rows. Each route first opens a
 * SharePermissionDialog seeded with the uid. Its confirm callback either puts the chosen access
 * right into the next activity's intent or passes it to sendDeviceShareMessage, whose result code
 * decides which toast or dialog appears.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.deviceshare.DeviceShareSearchUserInfo;
import com.dorvania.yicamera.bean.deviceshare.ShareInvitationLink;
import com.dorvania.yicamera.bean.deviceshare.ShareUserInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.dialog.SharePermissionDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvolin.log.AntsLog;

import java.util.HashMap;
import java.util.List;

public class DeviceShareWaySelectActivity extends SimpleBarRootActivity {
    private static final String TAG = "DeviceShareWaySelectActivity";
    /**
     * The launch intent itself, kept so both share routes can retarget it with setClass and reuse
     * it; its "uid" extra and any other extras travel on to the next screen alongside
     * "access_right".
     */
    private Intent intent;
    private DeviceInfo mDevice;
    private RecyclerView recyclerView;
    String uid;
    /**
     * Read only after a successful invite, where true closes this screen.
     */
    boolean fromBind;
    LinearLayout llInviteWithQRCode,llShareToYiUser;
    private LinearLayoutManager mLayoutManager;
    private BaseRecyclerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        setContentView(R.layout.activity_device_share_way_select);
        setTitle(R.string.camera_share_device_way_select);

        intent = getIntent();
        uid = intent.getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);

        // initView must run before the friend request because the request's callback uses
        // recyclerView, which initView looks up.
        initView();
        getDeviceShareFriendsFromServer();
    }
    private void deviceShareExisting4AccountDialog() {
        getHelper().showDialog(R.string.camera_share_device_to_yi_account_share_existing, false, null);
    }
    private void getDeviceShareFriendsFromServer() {
        // The loading indicator is dismissed in the callback on both outcomes; a failure only
        // shows a toast and leaves the list without an adapter.
        showLoading();
        DeviceShareManager.getInstance().getDeviceShareFriends(new DeviceShareManager.DeviceShareCallback<List<ShareUserInfo>>() {
            @Override
            public void onResult(boolean success, int resultCode, List<ShareUserInfo> friends) {
                dismissLoading();
                if (success) {
                    initRecyclerView(friends);
                } else {
                    getHelper().showToast(R.string.camera_get_data_fail_from_server);
                }
            }
        });

    }

    private void initRecyclerView(List<ShareUserInfo> friends) {
        // With no friends no adapter is attached, so neither the title row nor any friend row
        // appears.
        if (friends == null || friends.size() == 0){
            return;
        }

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        recyclerView.setLayoutManager(mLayoutManager);
        // Position 0 is the title row, and positions 1..n map to friends.get(position - 1).
        adapter = new BaseRecyclerAdapter(R.layout.item_device_share_friends) {
            @Override
            public int getItemCount() {
                // 最多展示5个推荐好友
                if (friends.size() < 5) {
                    // Adds one for the title row; e.g. 3 friends give 4 items (positions 0–3),
                    // while 8 friends are capped at 6 items, so only friends 0–4 show.
                    return friends.size() + 1;
                }else {
                    return 6;
                }
            }

            @Override
            public int getItemViewType(int position) {
                // View type 0 selects the title layout and 1 the friend layout, matched in
                // onCreateViewHolder below.
                if (position == 0) {
                    return 0;
                }else {
                    return 1;
                }
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                // The title row at position 0 has no data to bind.
                if (position != 0) {
                    String userNickName = friends.get(position - 1).getNickName();
                    String userId = friends.get(position - 1).getUserId();
                    String userIconUrl = friends.get(position - 1).getImageUrl();
                    AntsLog.d(TAG, "" + friends.get(position - 1));
                    holder.getTextView(R.id.tvUserNickName).setText(userNickName);
                    holder.getTextView(R.id.tvUserId).setText(userId);
                    setUserIcon(holder.getImageView(R.id.ivUserIcon), userIconUrl);
                    // A snapshot of this friend's fields, captured by the invite button's click
                    // listener so the later send uses the row it was bound for.
                    final DeviceShareSearchUserInfo info = new DeviceShareSearchUserInfo();
                    info.setImageUrl(userIconUrl);
                    info.setUserId(userId);
                    info.setNickName(userNickName);
                    holder.getButton(R.id.btnOneKeyInvite).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same permission dialog as the two entry rows, but its confirm
                            // sends the invite directly instead of opening another screen.
                            final SharePermissionDialog dialog = new SharePermissionDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("uid",uid);
                            dialog.setArguments(bundle);
                            dialog.setConfirmListener(new SharePermissionDialog.ConfirmListener() {
                                @Override
                                public void confirm(String name) {
                                    sendDeviceShareMessage(name, info, uid);
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            dialog.show(getSupportFragmentManager(), "TAG");

                        }
                    });
                    // Marks the last friend row only when the whole list fits: with 3 friends
                    // position 3 matches and with 5 position 5 matches, but with 8 friends the
                    // highest bound position is 5, so no row gets the line.
                    if (position == friends.size()){
                        holder.getView(R.id.bottom_line).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 0){
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_share_friends_title, parent, false);
                    return new AntsViewHolder(view);
                }else if (viewType == 1){
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_share_friends, parent, false);
                    return new AntsViewHolder(view);
                }
                // Any other view type falls back to the base adapter's handling.
                return super.onCreateViewHolder(parent, viewType);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    private void initView(){
        llInviteWithQRCode = findView(R.id.llInviteWithQRCode);
        llShareToYiUser = findView(R.id.llShareToYiUser);
        recyclerView = findView(com.syvolin.babycam.R.id.recyclerView);
        // Both rows route to this activity's onClick override, which switches on the view id.
        llInviteWithQRCode.setOnClickListener(this);
        llShareToYiUser.setOnClickListener(this);
    }

    private void sendDeviceShareMessage(String mName, final DeviceShareSearchUserInfo info, final String uid) {
        showLoading();
        // Passes the chosen access-right name, the device uid, two nulls, the constant 2 and the
        // friend's user id; the callback turns the result code into user feedback.
        DeviceShareManager.getInstance().sendDeviceShareMessage(mName, uid, null, null, 2, info.getUserId(), new DeviceShareManager.DeviceShareCallback<ShareInvitationLink>() {
            @Override
            public void onResult(boolean success, int resultCode, ShareInvitationLink mLink) {
                dismissLoading();
                // Success shows a toast. Among failures, 41412 opens a dialog, 41413 and 41402
                // each show their own toast, and any other code shows the generic failure toast.
                if (success) {
                    getHelper().showToast(R.string.camera_share_device_success);
                    if (fromBind){
                        finish();
                    }
                } else if (41412 == resultCode) {
                    // 已经接受
                    deviceShareExisting4AccountDialog();
                } else if (41413 == resultCode) {
                    getHelper().showToast(R.string.camera_share_device_msg_exist);

                } else {
                    if (resultCode == 41402) {
                        getHelper().showToast(R.string.devshare_accept_max_count_exceed);
                    } else {
                        getHelper().showToast(R.string.camera_share_device_fail);
                    }
                }
            }
        });

    }

    private void setUserIcon(ImageView ivUserIcon, String userIconUrl) {
        // A null or empty URL skips loading entirely, so the view keeps whatever image the layout
        // or a recycled row already holds.
        if (!TextUtils.isEmpty(userIconUrl)) {
            // Decodes as a Bitmap, shows ic_user_def while loading, and center-crops the result
            // into the view.
            Glide.with(this).asBitmap()
                    .load(userIconUrl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false from both listener methods keeps Glide's own
                            // handling, so a loaded bitmap is still set on the view and a failure
                            // takes Glide's default path.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.ic_user_def)
                    .centerCrop()
                    .into(ivUserIcon);
        }
    }
    @Override
    public void onClick(View v) {
        // The base class sees the click first; only the two entry rows are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llInviteWithQRCode:
                // The dialog gets the device uid in its arguments; the name passed to confirm
                // becomes the "access_right" extra.
                final SharePermissionDialog dialog = new SharePermissionDialog();
                Bundle bundle = new Bundle();
                bundle.putString("uid",uid);
                dialog.setArguments(bundle);
                dialog.setConfirmListener(new SharePermissionDialog.ConfirmListener() {
                    @Override
                    public void confirm(String name) {
                        // Starts the QR-code screen before dismissing the dialog. The dismissal
                        // allows state loss, and any exception it throws is only printed, so the
                        // navigation and the report already made are not affected.
                        intent.setClass(DeviceShareWaySelectActivity.this, DeviceShareQRCodeActivityGen.class);
                        intent.putExtra("access_right", name);
                        startActivity(intent);

                        HashMap<String, String> params = new HashMap<>();
                        // Both routes report the same event name and are told apart by the
                        // parameter key.
                        params.put("YiPage_DeviceShare_QRCodeShare_Click", "success");
                        StatisticHelper.reportEvent(DeviceShareWaySelectActivity.this, "YiPage_DeviceShare_Click", params);

                        try {
                            dialog.dismissAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show(getSupportFragmentManager(), "TAG");

                // 分享给二维码 入口
                break;
            case R.id.llShareToYiUser:
                final SharePermissionDialog dialog2 = new SharePermissionDialog();
                Bundle bundle2 = new Bundle();
                bundle2.putString("uid",uid);
                dialog2.setArguments(bundle2);
                dialog2.setConfirmListener(new SharePermissionDialog.ConfirmListener() {
                    @Override
                    public void confirm(String name) {
                        try {
                            // Here the dialog is dismissed before the account-sharing screen
                            // starts, the reverse of the QR route.
                            dialog2.dismissAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent.setClass(DeviceShareWaySelectActivity.this, DeviceShare2YiAccountActivity.class);
                        intent.putExtra("access_right", name);
                        startActivity(intent);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("YiPage_DeviceShare_AccountShare_Click", "success");
                        StatisticHelper.reportEvent(DeviceShareWaySelectActivity.this, "YiPage_DeviceShare_Click", params);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog2.show(getSupportFragmentManager(), "TAG");
                // 分享给注册用户入口
                break;
            default:
                break;
        }
    }
}
