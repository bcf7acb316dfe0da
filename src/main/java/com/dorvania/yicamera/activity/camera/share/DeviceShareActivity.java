/*
 * Shows who a device (looked up by the intent's "uid" extra) is shared with and which share
 * invitations are still pending, and lets the user start a new share, open an accepted share's
 * details or delete a pending invitation. onCreate finishes at once if the device is unknown;
 * otherwise initData builds a single adapter whose rows are computed from the accepted and pending
 * lists. Every resume and every pull-to-refresh calls requestData, which sends two independent
 * requests whose callbacks replace those lists and redraw the list. Deleting an invitation calls
 * requestData again, and onDestroy reports how long the screen was open.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.deviceshare.DeviceShareDetail;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInviter;
import com.dorvania.yicamera.bean.deviceshare.ShareFlags;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.region.AdAnimationConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.syvolin.base.view.RecyclerViewDivider;
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh;
import com.bumptech.glide.Glide;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceShareActivity extends SimpleBarRootActivity implements BaseRecyclerAdapter.OnItemClickListener, RecyclerViewPullToRefresh.OnHeaderRefreshListener {
    public static final String TAG = "DeviceShareActivity";
    /**
     * Row kinds returned by the adapter's getItemViewType; onCreateViewHolder picks a layout for
     * each of them except accepted rows, which are left to the base adapter.
     */
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_EMPTY = 2;
    public static final int VIEW_TYPE_ACCEPTED_LIST = 3;
    public static final int VIEW_TYPE_UNACCEPTED_LIST_HEADER = 4;
    public static final int VIEW_TYPE_UNACCEPTED_LIST = 5;
    /**
     * Device uid from the launching intent; it keys the device lookup and both share requests.
     */
    private String uid;
    private DeviceInfo deviceInfo;
    private RecyclerViewPullToRefresh recyclerRefresh;
    private RecyclerView recyclerView;
    /**
     * Every invitation returned for this device, replaced as a whole by each successful response;
     * unAcceptedRecords is derived from it by filterUnacceptedRecord.
     */
    private List<InvitationInfoInviter> invitationRecords = new ArrayList<>();
    /**
     * Users who accepted the share, replaced by each successful details response; when non-empty
     * they occupy rows 1 to size.
     */
    private List<DeviceShareDetail> acceptedInfos = new ArrayList<>();
    private List<InvitationInfoInviter> unAcceptedRecords = new ArrayList<>();
    private BaseRecyclerAdapter adapter;
    /**
     * Set before the device check so that onDestroy can compute the open time even when the screen
     * finishes straight away.
     */
    private Date startDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.device_share_title_share));
        hideBaseLine(true);
        setContentView(R.layout.activity_device_share);
        uid = getIntent().getStringExtra("uid");
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        startDate = new Date();
        // An unknown uid ends the screen before initData runs, so the list, adapter and refresh
        // view are not set up.
        if (deviceInfo == null) {
            getHelper().showToast(R.string.device_not_exist);
            finish();
            return;
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Milliseconds from onCreate to destruction.
        long time = new Date().getTime() - startDate.getTime();
        StatisticHelper.reportShareDeviceTime(getApplication(), time);
    }

    private void initData() {
        recyclerRefresh = findView(R.id.deviceShareRecyclerRefresh);
        recyclerRefresh.setOnHeaderRefreshListener(this);
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Row layout: row 0 is always the header. With no accepted users, row 1 is the empty
        // placeholder, row 2 the pending-section header and rows 3 and up the pending invitations.
        // Otherwise rows 1..m are accepted users, row m+1 the pending header and the rest pending
        // invitations. For example, 2 accepted and 3 pending give rows 1-2 accepted, row 3 pending
        // header and rows 4-6 pending.
        adapter = new BaseRecyclerAdapter(R.layout.item_device_share_list_accepted) {
            @Override
            public int getItemViewType(int position) {
                if (position == 0)
                    return VIEW_TYPE_HEADER;
                if (acceptedInfos.size() == 0) {
                    if (position == 1)
                        return VIEW_TYPE_EMPTY;
                    if (position == 2)
                        return VIEW_TYPE_UNACCEPTED_LIST_HEADER;
                    return VIEW_TYPE_UNACCEPTED_LIST;
                } else {
                    if (position <= acceptedInfos.size())
                        return VIEW_TYPE_ACCEPTED_LIST;
                    if (position == acceptedInfos.size() + 1)
                        return VIEW_TYPE_UNACCEPTED_LIST_HEADER;
                    return VIEW_TYPE_UNACCEPTED_LIST;
                }
            }

            // Counts rows to match getItemViewType: the pending header is added only when there is
            // at least one pending invitation.
            @Override
            public int getItemCount() {
                // the header row is always present
                int count = 1;
                // No accepted users always adds the empty row; for example 0 accepted and 3
                // pending give 1 + 1 + (3 + 1) = 6 rows, and 0 pending gives just 2.
                if (acceptedInfos.size() == 0) {
                    count++;
                    if (unAcceptedRecords.size() != 0) {
                        count += unAcceptedRecords.size() + 1;
                    }
                } else {
                    // With accepted users there is no empty row; 2 accepted and 3 pending give 1 +
                    // 2 + (3 + 1) = 7 rows.
                    if (unAcceptedRecords.size() == 0) {
                        count += acceptedInfos.size();
                    } else {
                        count += acceptedInfos.size();
                        count += unAcceptedRecords.size() + 1;
                    }

                }
                return count;
            }

            // Fills only accepted and pending rows; header, empty and pending-header rows are left
            // as inflated.
            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                if (getItemViewType(position) == VIEW_TYPE_ACCEPTED_LIST) {
                    // Row 1 is the first accepted user, hence position - 1.
                    final DeviceShareDetail acceptedInfo = acceptedInfos.get(position - 1);
                    holder.getTextView(R.id.tvNickname).setText(acceptedInfo.nickname);
                    // Glide is not started for a destroyed activity, so the avatar load is skipped
                    // once the screen is gone.
                    if (!isDestroyed()) {
                        Glide.with(DeviceShareActivity.this).asBitmap().load(acceptedInfo.avatarUrl).placeholder(R.drawable.ic_user_def).centerCrop().into(holder.getImageView(R.id.ivAvatar));
                    }
                    // Server times are seconds and are multiplied by 1000L to get long
                    // milliseconds for the formatter. A user with a non-zero visit count gets the
                    // count and last visit time instead of the invite date.
                    String invitationStateTxt = String.format(getString(R.string.devshare_invited_date), AppDateUtil.formatDate(acceptedInfo.inviteTime * 1000L));
                    if (acceptedInfo.visitCount != 0) {
                        String acceptedAt = AppDateUtil.formatDate(acceptedInfo.lastVisitTime * 1000L);
                        invitationStateTxt = String.format(getString(R.string.device_share_state_visited), acceptedInfo.visitCount, acceptedAt);
                    }
                    holder.getTextView(R.id.tvInvitationState).setText(invitationStateTxt);
                    // rights is parsed as a decimal integer and split into bit flags. An empty
                    // value gives no flags; another non-numeric value throws NumberFormatException
                    // while the row is being bound.
                    // The p2p right is always shown, and bits 1, 3 and 2 control the history,
                    // control and event labels.
                    ShareFlags shareFlags = ShareFlags.fromBits(TextUtils.isEmpty(acceptedInfo.rights) ? 0 : Integer.parseInt(acceptedInfo.rights));
                    holder.getTextView(R.id.device_share_right_p2p).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.device_share_right_p2p).setText(R.string.device_share_right_p2p);
                    if (shareFlags.bit1 == 1) {
                        holder.getTextView(R.id.device_share_right_view).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.device_share_right_view).setText(R.string.device_share_right_history);
                    } else
                        holder.getTextView(R.id.device_share_right_view).setVisibility(View.GONE);
                    if (shareFlags.bit3 == 1) {
                        holder.getTextView(R.id.device_share_right_control).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.device_share_right_control).setText(R.string.device_share_right_control);
                    } else
                        holder.getTextView(R.id.device_share_right_control).setVisibility(View.GONE);
                    if (shareFlags.bit2 == 1) {
                        holder.getTextView(R.id.device_share_right_event).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.device_share_right_event).setText(R.string.device_share_right_reveive_msg);
                    } else
                        holder.getTextView(R.id.device_share_right_event).setVisibility(View.GONE);

                } else if (getItemViewType(position) == VIEW_TYPE_UNACCEPTED_LIST) {
                    final InvitationInfoInviter invitation;
                    // Pending rows start at position 3 when there are no accepted users; otherwise
                    // index = position - m - 2, so with 2 accepted, position 4 maps to index 0.
                    if (acceptedInfos.size() == 0)
                        invitation = unAcceptedRecords.get(position - 3);
                    else
                        invitation = unAcceptedRecords.get(position - acceptedInfos.size() - 2);
                    holder.getTextView(R.id.tvNickname).setText(invitation.nickName);
                    if (!isDestroyed()) {
                        Glide.with(DeviceShareActivity.this).asBitmap().load(invitation.imageUrl).placeholder(R.drawable.ic_user_def).centerCrop().into(holder.getImageView(R.id.ivAvatar));
                    }
                    // The invite date is the default text. State 1 shows waiting with date and
                    // time, 4 shows denied and 5 shows expired with the creation time; any other
                    // state keeps the default.
                    String invitationStateTxt = String.format(getString(R.string.devshare_invited_date), AppDateUtil.formatDate(invitation.createdTime * 1000L));
                    if (invitation.state == 1) {
                        invitationStateTxt = String.format(getString(R.string.device_share_state_waiting_accept), AppDateUtil.formatDateTime(invitation.createdTime * 1000L));
                    } else if (invitation.state == 4) {
                        invitationStateTxt = getString(R.string.device_share_state_denied);
                    } else if (invitation.state == 5) {
                        invitationStateTxt = String.format(getString(R.string.device_share_state_expired), AppDateUtil.formatDateTime(invitation.createdTime * 1000L));
                    }
                    holder.getTextView(R.id.tvInvitationState).setText(invitationStateTxt);
                }
            }

            // Empty and pending-header rows fall through every branch and get no binding.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                    AntsViewHolder antsHolder = (AntsViewHolder) holder;
                    // The header's share button leads to the choice of sharing method.
                    antsHolder.getView(R.id.llShareDevice).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpDeviceShareChooseType();
                        }
                    });
                    antsHolder.getTextView(R.id.tvCameraName).setText(String.format(getString(R.string.device_shared_to), deviceInfo.nickName));
                } else if (getItemViewType(position) == VIEW_TYPE_ACCEPTED_LIST) {
                    super.onBindViewHolder(holder, position);
                } else if (getItemViewType(position) == VIEW_TYPE_UNACCEPTED_LIST) {
                    AntsViewHolder antsHolder = (AntsViewHolder) holder;
                    // On a pending row only the delete button responds. It goes through
                    // onItemClick with the adapter position captured at bind time, which the later
                    // notifyDataSetChanged calls rebind.
                    antsHolder.getView(R.id.ibDeviceShareInvitationDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(recyclerView.getChildAt(position), position);
                        }
                    });
                    onBindViewData(antsHolder, position);
                }
            }

            // Accepted rows are not matched here and go to the base adapter, which was constructed
            // with the accepted-row layout.
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == VIEW_TYPE_EMPTY) {
                    View view = LayoutInflater.from(DeviceShareActivity.this).inflate(R.layout.item_device_share_empty, parent, false);
                    return new AntsViewHolder(view);
                }
                if (viewType == VIEW_TYPE_HEADER) {
                    View view = LayoutInflater.from(DeviceShareActivity.this).inflate(R.layout.item_device_share_header, parent, false);
                    return new AntsViewHolder(view);
                }
                if (viewType == VIEW_TYPE_UNACCEPTED_LIST_HEADER) {
                    View view = LayoutInflater.from(DeviceShareActivity.this).inflate(R.layout.item_device_share_list_unaccepted_header, parent, false);
                    return new AntsViewHolder(view);
                }
                if (viewType == VIEW_TYPE_UNACCEPTED_LIST) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_share_list_unaccepted, parent, false);
                    return new AntsViewHolder(view);
                }
                return super.onCreateViewHolder(parent, viewType);
            }
        };
        adapter.setItemClickListener(this);
        recyclerView.addItemDecoration(new RecyclerViewDivider(getResources().getColor(R.color.line_color)));
        recyclerView.setAdapter(adapter);

        // The pull-to-refresh header gets the animation picture only when a config exists, has not
        // expired and has a non-empty picture path.
        AdAnimationConfig adConfig = ConfigStore.loadAdAnimation();
        String adResoucePath = ConfigStore.getAdAnimationPic();
        if (adConfig != null && !adConfig.isExpired() && !TextUtils.isEmpty(adResoucePath)) {
            recyclerRefresh.setHeaderImageBackground(adResoucePath);
        }
    }

    /**
     * Retargets this activity's own intent rather than a new one, so all its extras, including
     * "uid", reach the way-selection screen.
     */
    private void jumpDeviceShareChooseType() {
        Intent intent = getIntent();
        intent.setClass(DeviceShareActivity.this, DeviceShareWaySelectActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reloading on every resume also refreshes the lists after returning from the sharing or
     * detail screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }


    /**
     * Same path as onResume; the refresh header is finished by the no-network branch or by each
     * request callback.
     */
    @Override
    public void onHeaderRefresh(RecyclerViewPullToRefresh view) {
        AntsLog.d(TAG, "onHeaderRefresh");
        requestData();
    }

    /**
     * Pending invitations are those of type 2 whose state is not 2. The list is rebuilt from
     * scratch on each call.
     */
    private void filterUnacceptedRecord() {
        unAcceptedRecords.clear();
        for (InvitationInfoInviter inviter : invitationRecords) {
            if (inviter.state == 2)
                continue;
            if (inviter.type == 2) {
                unAcceptedRecords.add(inviter);
            }
        }
    }

    private void requestData() {
        // With no network, the message is shown and nothing is requested, and any pull-to-refresh
        // header that was started is finished here.
        if (!getHelper().isNetworkAvailable()) {
            getHelper().showMessage(R.string.camera_not_network);
            recyclerRefresh.finishHeaderRefresh();
            return;
        }
        // The two requests run independently and either may finish first. Each callback updates
        // only its own list, redraws and ends the refresh header, so the view can briefly show one
        // updated list with the other still old.
        showLoading();
        DeviceShareManager.getInstance().getInvitationsByInviter(uid, new DeviceShareManager.DeviceShareCallback<List<InvitationInfoInviter>>() {
            @Override
            public void onResult(boolean isOK, int resultCode, List<InvitationInfoInviter> result) {
                dismissLoading();
                // A failed or null result keeps the previous lists, but the list is still redrawn
                // and the refresh header stopped.
                if (isOK && result != null) {
                    invitationRecords = result;
                    filterUnacceptedRecord();
                }
                adapter.notifyDataSetChanged();
                recyclerRefresh.finishHeaderRefresh();
            }
        });
        DeviceShareManager.getInstance().getDeviceShareDetails(uid, new DeviceShareManager.DeviceShareCallback<List<DeviceShareDetail>>() {
            @Override
            public void onResult(boolean isOK, int resultCode, List<DeviceShareDetail> result) {
                dismissLoading();
                if (isOK && result != null) {
                    acceptedInfos = result;
                }
                adapter.notifyDataSetChanged();
                recyclerRefresh.finishHeaderRefresh();
            }
        });
    }

    private void redoDeviceShareInvitation(String invitationUid) {
        Intent intent = new Intent(DeviceShareActivity.this, DeviceShare2YiAccountActivity.class);
        intent.putExtra("uid", invitationUid);
        startActivity(intent);
    }

    /**
     * Deletes the invitation by id. Success reloads both lists through requestData; failure is
     * only logged. The loading indicator is dismissed in both cases.
     */
    private void removeDeviceShareInvitation(String invitationUid) {
        showLoading();
        DeviceShareManager.getInstance().removeDeviceShareInvitation(invitationUid, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean isOK, int resultCode, Boolean result) {
                dismissLoading();
                if (isOK) {
                    AntsLog.d(TAG, " remove invitation successfully");
                    requestData();

                } else AntsLog.d(TAG, " remove invitation failed");
            }
        });
    }

    private void cancelDeviceShareInvitation(String invitationUid) {
        showLoading();
        DeviceShareManager.getInstance().cancelDeviceShareInvitation(invitationUid, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean isOK, int resultCode, Boolean result) {
                dismissLoading();
                if (isOK) {
                    AntsLog.d(TAG, " cancel invitation successfully");
                    requestData();
                } else AntsLog.d(TAG, " cancel invitation failed");
            }
        });
    }

    /**
     * Maps a row position back to its list entry using the layout in getItemViewType; the three
     * checks cover accepted rows and the two pending layouts.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (acceptedInfos.size() != 0) {
            // Accepted rows 1..m open the share detail screen with the device uid and the chosen
            // share.
            if (position <= acceptedInfos.size()) {
                final DeviceShareDetail shareDetail = acceptedInfos.get(position - 1);
                Intent intent = new Intent(this, DeviceShareDetailActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("DEVICE_SHARE_INVITATION_INFO", shareDetail);
                startActivity(intent);
            }
        }
        // With no accepted users, pending invitations start after the header, empty row and
        // pending header, so position 3 is index 0.
        if (acceptedInfos.size() == 0 && unAcceptedRecords.size() != 0) {
            if (position > 2) {
                final InvitationInfoInviter invitation = unAcceptedRecords.get(position - 3);
                resolveOnItemClick(invitation);
            }
        }
        // After m accepted rows and the pending header, position m + 2 is index 0; with 2
        // accepted, position 5 gives index 1.
        if (acceptedInfos.size() != 0 && unAcceptedRecords.size() != 0) {
            if (position > acceptedInfos.size() + 1) {
                final InvitationInfoInviter invitation = unAcceptedRecords.get(position - acceptedInfos.size() - 2);
                resolveOnItemClick(invitation);
            }
        }
    }

    /**
     * unAcceptedRecords already excludes state 2, so every pending row shows the confirmation
     * dialog. Confirming removes the invitation by id and closes the dialog; cancelling only
     * closes it.
     */
    private void resolveOnItemClick(final InvitationInfoInviter invitation) {
        AntsLog.d(TAG, " resolveOnItemClick: " + invitation.nickName);
        if (invitation.state != 2) {
            getHelper().showDialog(R.string.device_share_state_cancel, R.string.cancel, R.string.ok, new DialogButtonListener() {
                @Override
                public void onNegativeClick(SimpleDialogFragment fragment) {
                    fragment.dismiss();
                }

                @Override
                public void onPositiveClick(SimpleDialogFragment fragment) {
                    removeDeviceShareInvitation(invitation.id);
                    fragment.dismiss();
                }
            });
        }
    }
}
