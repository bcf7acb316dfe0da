/*
 * Shows a short message summary with up to three rows: share invitations, login notices and device
 * state messages. Each row is built from local databases. mListsBack holds one fixed ActionItem
 * per kind, indexed by the LIST_ITEM constants. mListsShow holds only the slots that have content,
 * in share, login, state order. requestData starts a sync round against three remote sources, and
 * each callback sets its flag in requestSync. When all three have reported, handleRequestSync
 * rebuilds the rows and refreshes the adapter and the pull-to-refresh header. When no row has
 * content, the adapter shows a single placeholder row.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.share.DeviceShareMessageActivity;
import com.dorvania.yicamera.activity.message.DeviceLoginMessageActivity;
import com.dorvania.yicamera.activity.message.DeviceStateMessageActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.NotificationManager2;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.ActionItem;
import com.dorvania.yicamera.bean.AccountRecord;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.LoginDevice;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.db.DeviceShareDbManager;
import com.dorvania.yicamera.db.DeviceStateManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.MessageDbManager;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves as the adapter's click listener, so tapping a row opens the detail screen that matches
 * that row's code.
 */
public class NewNotifyListFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener {
    private static final String TAG = "NewNotifyListFragment";


    /**
     * Slot indices into mListsBack. addItem passes each index to the ActionItem constructor, and
     * onItemClick compares a row's code against these same values.
     */
    private static final int LIST_ITEM_MSG_SHARE = 0;
    private static final int LIST_ITEM_MSG_LOGIN = 1;
    private static final int LIST_ITEM_MSG_STATE = 2;


    /**
     * Page size for login requests. A page with fewer results than this is taken as the last one.
     */
    private static final int rowCount = 15;

    //时间长度，三个月
    private static final long DURATION_3MONTH = 7948800000L;
    //大小
    private static final int LIST_SIZE = 3;
    /**
     * Holds the stored login record that the fallback branch of initData looks up.
     */
    private LoginDevice mLoginInfo;
    private Intent mIntent;


    /**
     * Items are created once and reused across refreshes; only their fields are rewritten.
     */
    private List<ActionItem> mListsBack = new ArrayList<ActionItem>();//备份
    /**
     * Holds references to the mListsBack items, so clearing checked on a shown row also changes
     * its backing slot.
     */
    private List<ActionItem> mListsShow = new ArrayList<ActionItem>();

    private BaseRecyclerAdapter adapter;
    private AlertPullToRefresh refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Collects login records across the pages of one fetch. They are written to the database in
     * one insertAll when the last page arrives, then cleared.
     */
    private List<LoginDevice> mFetchLoginInfos = new ArrayList<LoginDevice>();
    /**
     * Both bounds are in seconds; requestData moves end_time to the time of each refresh.
     */
    private long end_time = System.currentTimeMillis() / 1000;
    /**
     * Starts three months before end_time, with the millisecond duration divided by 1000 to get
     * seconds. requestData moves it to the newest stored login time when there is one.
     */
    private long start_time = end_time - DURATION_3MONTH / 1000;
    /**
     * Zero-based page index for requestUserLoginMessage, reset at the start of each round.
     */
    private int pageNum = 0;



    /**
     * Completion flags, one per source: index 0 is share, 1 is login and 2 is device state. A
     * value of 0 means pending and 1 means reported.
     */
    private  int[] requestSync = new int[LIST_SIZE];
    /**
     * True while the placeholder row is in use. onBindViewData skips binding while it is set.
     */
    private boolean isNoMessageViewShow = true;

    /**
     * Its account keys every login query in initData and requestData, so it must be non-null by
     * the time those run.
     */
    private User user;

    public NewNotifyListFragment() {
        user = UserManager.getInstance().getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout params from the XML are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_notify_list_new, null);
        return view;
    }

    /**
     * Must run before initData, which indexes mListsBack by the LIST_ITEM constants. Running it
     * again would append three more items, while the constants would still address the first
     * three.
     */
    private void addItem() {
        for (int i = 0; i < LIST_SIZE; i++) {
            mListsBack.add(new ActionItem(i));
        }
    }

    /**
     * Rebuilds mListsShow from local data only. Any exception is printed
     * and swallowed, leaving the list as far as it was built.
     */
    private void initData() {
        try {
            // Rows are then appended in share, login, state order, so a row's position depends on
            // which earlier kinds have content. For example, with no share message the login row
            // sits at position 0.
            mListsShow.clear();

            //先显示分享消息
            InvitationInfoInvitee msg = getLastInvitationInfo();

            // Titles are set even for slots that end up left out of mListsShow.
            mListsBack.get(LIST_ITEM_MSG_SHARE).title = getString(R.string.camera_share_device_message_share_title);
            // One Calendar is reused to split login timestamps into month, day, hour and minute in
            // the default time zone.
            Calendar calendar = Calendar.getInstance();
            // An unread invitation exists, so the row is shown highlighted with the enable icon.
            if (msg != null) {
                mListsBack.get(LIST_ITEM_MSG_SHARE).checked = true;
                mListsBack.get(LIST_ITEM_MSG_SHARE).type = R.drawable.device_share_msg_enable;
                mListsBack.get(LIST_ITEM_MSG_SHARE).subtitle = String.format(getString(R.string.camera_share_device_message_accept), msg.nickname);
                // createdTime is in seconds, and multiplying by 1000 gives the milliseconds the
                // day label needs. The url field carries that label text, which the adapter puts
                // in tvDate.
                mListsBack.get(LIST_ITEM_MSG_SHARE).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), msg.createdTime * 1000L);
                mListsShow.add(mListsBack.get(LIST_ITEM_MSG_SHARE));
            } else {
                //显示撤回或无消息
                mListsBack.get(LIST_ITEM_MSG_SHARE).subtitle = "";
                // No unread invitation, so the code falls back to the last element of all stored
                // messages, shown greyed. If nothing is stored, the share row is omitted.
                List<InvitationInfoInvitee> undoMsg = DeviceShareDbManager.getInstance().getAllMessages();
                mListsBack.get(LIST_ITEM_MSG_SHARE).type = R.drawable.device_share_msg_disable;
                mListsBack.get(LIST_ITEM_MSG_SHARE).checked = false;
                if (undoMsg.size() != 0) {
                    mListsBack.get(LIST_ITEM_MSG_SHARE).subtitle =
                            String.format(getString(R.string.camera_share_device_message_accept), undoMsg.get(undoMsg.size() - 1).nickname);
                    mListsBack.get(LIST_ITEM_MSG_SHARE).url =
                            AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), undoMsg.get(undoMsg.size() - 1).createdTime * 1000L);
                    mListsShow.add(mListsBack.get(LIST_ITEM_MSG_SHARE));
                }
            }

            //登录消息
            LoginDevice loginInfo = MessageDbManager.getInstance().getLoginDao().getLatest(user.getUserAccount());
            mListsBack.get(LIST_ITEM_MSG_LOGIN).title = getString(R.string.notification_loginNotice);
            if (loginInfo != null) {
                // A count of 0 highlights the login row; any other count greys it.
                if (loginInfo.count == 0) {
                    mListsBack.get(LIST_ITEM_MSG_LOGIN).checked = true;
                } else {
                    mListsBack.get(LIST_ITEM_MSG_LOGIN).checked =false;
                }
                mListsBack.get(LIST_ITEM_MSG_LOGIN).type = R.drawable.device_login_msg_enable;
                // loginTime is in seconds.
                calendar.setTime(new Date(loginInfo.loginTime * 1000L));
                int min = calendar.get(Calendar.MINUTE);
                String mins;
                // Pads the minutes to two digits, so 9 hours and 5 minutes prints as 9:05. The
                // hour is not padded.
                if (min < 10) mins = "0" + min;
                else mins = "" + min;
                String nickName = loginInfo.devName;
                String devType = loginInfo.devType;
                String nameType;
                String mobile;
                // If either the name or the type is missing, the unknown-device label is used and
                // the mobile/PC part is left empty.
                if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(devType)) {
                    nameType = getString(R.string.camera_device_message_unknown_dev);
                    mobile = "";
                } else {
                    nameType = nickName + "(" + devType + ")";
                    if (loginInfo.mobile) {
                        mobile = getString(R.string.camera_device_message_mobile);
                    } else {
                        mobile = getString(R.string.camera_device_message_pc);
                    }
                }
                // Format arguments are the month (Calendar months start at 0, hence +1), the day,
                // hour:minute, name(type) and the mobile or PC label.
                String mContent3 = String.format(getString(R.string.camera_device_message_login_content),
                        (calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DAY_OF_MONTH) + "",
                        calendar.get(Calendar.HOUR_OF_DAY) + ":" + mins, nameType, mobile);
                mListsBack.get(LIST_ITEM_MSG_LOGIN).subtitle = mContent3;
                mListsBack.get(LIST_ITEM_MSG_LOGIN).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), loginInfo.loginTime * 1000L);
                mListsShow.add(mListsBack.get(LIST_ITEM_MSG_LOGIN));
            } else {
                // Without a login record the slot is reset to greyed. The same lookup is repeated
                // into mLoginInfo, and the row is added only if that lookup returns a record,
                // formatted as above.
                mListsBack.get(LIST_ITEM_MSG_LOGIN).subtitle = "";
                mListsBack.get(LIST_ITEM_MSG_LOGIN).checked = false;
                mListsBack.get(LIST_ITEM_MSG_LOGIN).type = R.drawable.device_login_msg_disable;
                mLoginInfo = MessageDbManager.getInstance().getLoginDao().getLatest(user.getUserAccount());
                if (mLoginInfo != null) {
                    calendar.setTime(new Date(mLoginInfo.loginTime * 1000L));
                    int min = calendar.get(Calendar.MINUTE);
                    String mins;
                    if (min < 10) mins = "0" + min;
                    else mins = "" + min;
                    String nickName = mLoginInfo.devName;
                    String devType = mLoginInfo.devType;
                    String nameType;
                    String mobile;
                    if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(devType)) {
                        nameType = getString(R.string.camera_device_message_unknown_dev);
                        mobile = "";
                    } else {
                        nameType = nickName + "(" + devType + ")";
                        if (mLoginInfo.mobile) {
                            mobile = getString(R.string.camera_device_message_mobile);
                        } else {
                            mobile = getString(R.string.camera_device_message_pc);
                        }
                    }
                    String mContent3 = String.format(getString(R.string.camera_device_message_login_content),
                            (calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DAY_OF_MONTH) + "",
                            calendar.get(Calendar.HOUR_OF_DAY) + ":" + mins, nameType, mobile);
                    mListsBack.get(LIST_ITEM_MSG_LOGIN).subtitle = mContent3;
                    mListsBack.get(LIST_ITEM_MSG_LOGIN).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), mLoginInfo.loginTime * 1000L);
                    mListsShow.add(mListsBack.get(LIST_ITEM_MSG_LOGIN));
                }

            }

            //设备消息
            AccountRecord accountRecord = DeviceStateManager.getLatestMessage();
            mListsBack.get(LIST_ITEM_MSG_STATE).title = getString(R.string.system_deviceRemind);
            mListsBack.get(LIST_ITEM_MSG_STATE).type = R.drawable.device_state_msg_enable;
            // checked comes from DeviceStateManager.hasUnread() rather than from this record.
            if (accountRecord != null) {
                mListsBack.get(LIST_ITEM_MSG_STATE).checked = DeviceStateManager.hasUnread();
                DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(accountRecord.deviceId);
                // The subtitle stays empty for any status other than 1.
                String mContent1 = "";
                // status 1: low battery notice
                if (accountRecord.status == 1) {
                    // Falls back to a generic cameras label when the device is not in the local
                    // device list.
                    String deviceName = deviceInfo == null ? getString(R.string.yiiot_word_cameras) : deviceInfo.nickName;
                    mContent1 = getString(R.string.camera_lowbattery_notice_hint, deviceName, accountRecord.name);
                }
                // Stores the device id on the slot.
                mListsBack.get(LIST_ITEM_MSG_STATE).extra = accountRecord.deviceId;
                mListsBack.get(LIST_ITEM_MSG_STATE).subtitle = mContent1;
                // timestamp is passed as it is, without the multiplication by 1000 used for the
                // other two kinds.
                mListsBack.get(LIST_ITEM_MSG_STATE).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), accountRecord.timestamp);
                mListsShow.add(mListsBack.get(LIST_ITEM_MSG_STATE));

            }
            // Keeps the placeholder flag in line with whether any row was built.
            if (mListsShow.size() != 0) {
                isNoMessageViewShow = false;
            } else {
                isNoMessageViewShow = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps only stored invitations with read == 0, sorts them with InvitationTimeComparator and
     * returns the first one. Returns null when none is unread.
     */
    private InvitationInfoInvitee getLastInvitationInfo() {
        List<InvitationInfoInvitee> list = DeviceShareDbManager.getInstance().getAllMessages();
        List<InvitationInfoInvitee> undoList = new ArrayList<InvitationInfoInvitee>();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).read == 0) {
                undoList.add(list.get(i));

            }
        }
        if (!undoList.isEmpty()) {
            Collections.sort(undoList, new InvitationInfoInvitee.InvitationTimeComparator());
            InvitationInfoInvitee msg = undoList.get(0);
            return msg;
        }
        return null;
    }

    private void initView(View view) {

        refreshLayout = (AlertPullToRefresh) view.findViewById(R.id.refreshNotificationLayout);
        // The RecyclerView id comes from a different package's R class than the other ids here.
        recyclerView = (RecyclerView) view.findViewById(com.syvolin.babycam.R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Enables header loading and lets a pull refresh start even when the list has no child
        // views.
        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setPermitToRefreshNoChildView(true);
        // A header pull starts a new sync round through requestData.
        refreshLayout.setOnHeaderRefreshListener(new PullRefreshListener());
        refreshLayout.setonHeaderUpdateTextListener(new UpdateHeaderTextListener());

        // The adapter reads mListsShow directly on every call, so changes to the list show only
        // after notifyDataSetChanged.
        adapter = new BaseRecyclerAdapter(R.layout.item_device_message_main) {
            @Override
            public int getItemCount() {

                // With no rows it reports one item, so the placeholder layout appears.
                if (mListsShow.size() != 0) {
                    return mListsShow.size();
                } else {
                    return 1;
                }

            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                // There is nothing to bind for the placeholder row, which shows its inflated
                // layout as is.
                if (mListsShow.size() != 0) {

                } else {
                    return;
                }

                if (holder == null) {
                    return;
                }
                if (isNoMessageViewShow) {
                    return;
                }

                ImageView iconImageView = holder.getImageView(R.id.ivLeft);
                TextView msgContentView = holder.getTextView(R.id.tvTitle);
                TextView msgSubContentView = holder.getTextView(R.id.tvSubTitle);
                TextView msgTimeView = holder.getTextView(R.id.tvDate);
                // The divider is visible by default. On the first row it is hidden when there are
                // two or more rows; a single row keeps it.
                holder.getView(R.id.lineBottomDeviceMsg).setVisibility(View.VISIBLE);
                if (position == 0) {
                    //全部的时候 只有一个的时候 整个布局都需要显示
                    if (mListsShow.size() != 1) {
                        holder.getView(R.id.lineBottomDeviceMsg).setVisibility(View.INVISIBLE);
                    }

                }

                if (iconImageView != null) {
                    // The type field holds a drawable resource id, set in initData.
                    iconImageView.setBackgroundResource(mListsShow.get(position).type);
                }

                if (msgContentView != null) {
                    msgContentView.setText(mListsShow.get(position).title);
                }
                if (msgSubContentView != null) {
                    msgSubContentView.setText(mListsShow.get(position).subtitle);
                }
                if (msgTimeView != null) {
                    msgTimeView.setText(mListsShow.get(position).url);
                }

                // Checked rows use a black title and time with an orange subtitle. Unchecked rows
                // use the black50 colour for all three.
                if (mListsShow.get(position).checked) {
                    if (msgContentView != null) {
                        msgContentView.setTextColor(getResources().getColor(R.color.black));
                    }
                    if (msgSubContentView != null) {
                        msgSubContentView.setTextColor(getResources().getColor(R.color.color_FF9238));
                    }
                    if (msgTimeView != null) {
                        msgTimeView.setTextColor(getResources().getColor(R.color.black));
                    }
                } else {
                    if (msgContentView != null) {
                        msgContentView.setTextColor(getResources().getColor(R.color.black50));
                    }
                    if (msgSubContentView != null) {
                        msgSubContentView.setTextColor(getResources().getColor(R.color.black50));
                    }
                    if (msgTimeView != null) {
                        msgTimeView.setTextColor(getResources().getColor(R.color.black50));
                    }

                }

            }

            @Override
            public int getItemViewType(int position) {
                // The layout id doubles as the view type, so switching between placeholder and
                // list makes onCreateViewHolder inflate the matching layout.
                return mListsShow.size() == 0 ? R.layout.activity_notification_on_message : R.layout.item_device_message_main;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The layout is chosen by the row's view type, and isNoMessageViewShow is updated
                // to match.
                if (viewType == R.layout.activity_notification_on_message) {
                    isNoMessageViewShow = true;
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notification_on_message, parent, false);

                    return new AntsViewHolder(itemView);
                } else {
                    isNoMessageViewShow = false;
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_message_main, parent, false);
                    return new AntsViewHolder(itemView);
                }


            }
        };

        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);


    }

    /**
     * The share callback calls this directly, while the state callback posts it to the UI thread.
     * synchronized makes the flag check and the rebuild run one at a time.
     */
    private synchronized void handleRequestSync() {
        // Refresh only after all three sources report; each callback sets its own flag to 1, and
        // requestData resets them to 0 when a new round starts.
        if (requestSync[0] == 1 && requestSync[1] == 1 && requestSync[2] == 1) {
            // Rebuilds from the databases, which the sync callbacks have just updated.
            initData();
            if (mListsShow.size() != 0) {
                isNoMessageViewShow = false;
                // With rows to show, the first attached child view is removed before
                // notifyDataSetChanged.
                if(recyclerView!=null&&recyclerView.getChildAt(0)!=null) {
                    recyclerView.removeViewAt(0);
                }
            } else {
                isNoMessageViewShow = true;
                if(recyclerView!=null) {
                    // With no rows, all attached child views are removed before the placeholder is
                    // bound again.
                    recyclerView.removeAllViews();
                }
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // Re-enables header loading and ends the pull-to-refresh animation.
            if (refreshLayout != null) {
                refreshLayout.setIsHeaderLoad(true);
                refreshLayout.onHeaderRefreshComplete();
            }

        }
    }

    /**
     * Starts one sync round: the state and share requests, then the paged login fetch.
     */
    private void requestData() {
        // Flags must be cleared before any request starts. Clearing them afterwards could
        // overwrite a callback that has already reported.
        requestSync[0] = 0;
        requestSync[1] = 0;
        requestSync[2] = 0;
        requestDeviceStateMessage();
        requestDeviceShareMessage();
        // The login window ends at the current time in seconds.
        end_time = System.currentTimeMillis() / 1000;
        pageNum = 0;
        mFetchLoginInfos.clear();
        // If stored login records exist, the window starts at the latest one's time; otherwise the
        // previous start_time is kept.
        long lastLoginTime = MessageDbManager.getInstance().getLoginDao().getLatestLoginTime(user.getUserAccount());
        if (lastLoginTime > 0) {
            start_time = lastLoginTime;
        }
        // Runs last because it reads start_time, end_time and pageNum, which are set just above.
        requestUserLoginMessage();
    }


    private void requestDeviceStateMessage() {
        DeviceStateManager.syncMessages(new ResultCallback<List<AccountRecord>>() {
            @Override
            public void onSuccess(final List<AccountRecord> messages) {
                // Both outcomes mark the state source done. The messages are not read here;
                // initData later asks DeviceStateManager for the latest one.
                requestSync[2] = 1;
                // When the fragment is detached, handleRequestSync is not run for this callback.
                if (getActivity() != null)

                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleRequestSync();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                requestSync[2] = 1;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleRequestSync();
                        }
                    });
                }
            }
        });
    }

    private void requestDeviceShareMessage() {
        DeviceShareManager.getInstance().getInvitationsByInvitee(new DeviceShareManager.DeviceShareCallback<List<InvitationInfoInvitee>>() {
            @Override
            public void onResult(boolean isSuccess, int errCode, List<InvitationInfoInvitee> data) {
                // On failure the stored invitations are left unchanged, but the share source is
                // still marked done.
                if (isSuccess) {
                    updateDeviceShareMsgDB(data);
                }
                requestSync[0] = 1;
                handleRequestSync();
            }
        });
    }

    private void requestUserLoginMessage() {
        // Requests offsets pageNum*rowCount to (pageNum+1)*rowCount, so page 0 asks for 0 to 15
        // and page 1 for 15 to 30, all within the start_time to end_time window.
        NotificationManager2.getInstance().getLoginInfos("", start_time, end_time, pageNum * rowCount, (pageNum + 1) * rowCount, new NotificationManager2.ResultCallback<List<LoginDevice>>() {
            @Override
            public void onResult(boolean success, int resultCode, List<LoginDevice> result) {
                if (success) {
                    // Any non-empty page highlights the login slot. initData later sets checked
                    // again from the stored latest record's count.
                    if (!result.isEmpty()) {
                        mListsBack.get(LIST_ITEM_MSG_LOGIN).checked = true;
                    }
                    mFetchLoginInfos.addAll(result);
                    // A short page ends the fetch. For example, 15 records then 7 means two pages,
                    // and all 22 are inserted together.
                    if (result.size() < rowCount) {
                        MessageDbManager.getInstance().getLoginDao().insertAll(mFetchLoginInfos);
                        mFetchLoginInfos.clear();
                        // The login flag is set once the last page arrives, or on failure.
                        requestSync[1] = 1;
                        handleRequestSync();
                    } else {
                        // A full page means the next page is fetched recursively with the same
                        // window.
                        pageNum++;
                        requestUserLoginMessage();
                    }
                } else {
                    // On failure the header animation stops here, and the login source is marked
                    // done so the round can still finish.
                    refreshLayout.onHeaderRefreshComplete();
                    requestSync[1] = 1;
                    handleRequestSync();
                }
            }
        });
    }

    /**
     * Merges server invitations with the local read state, then replaces the whole stored table. A
     * null list leaves the database untouched.
     */
    private void updateDeviceShareMsgDB(List<InvitationInfoInvitee> data) {
        if (data != null) {
            List<InvitationInfoInvitee> oldData = DeviceShareDbManager.getInstance().getAllMessages();

            for (int i = 0; i < data.size(); i++) {
                String keyNew = data.get(i).id;
                //设置消息状态,此处仅仅是通知你的消息撤回，所以撤销消息被标记为已读。
                if (data.get(i).state != 1) {
                    data.get(i).read = 1;
                }
                // Matches on id against every stored message.
                for (int j = 0; j < oldData.size(); j++) {
                    // keep the locally stored read state of a matching message
                    String keyDB = oldData.get(j).id;
                    if (keyNew.equals(keyDB)) {
                        // Only active messages (state 1) take the stored read flag; other states
                        // keep the read = 1 set above. Ids that are not stored keep the read value
                        // they arrived with.
                        if (data.get(i).state == 1) {
                            data.get(i).read = oldData.get(j).read;
                        }
                    }
                }
            }
            // Clearing first drops any stored message that is absent from the server list.
            DeviceShareDbManager.getInstance().clearAll();
            DeviceShareDbManager.getInstance().insertOrUpdateAll(data);
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // While mListsShow is empty, the placeholder sits at position 0, so this check rejects
        // taps on it.
        if (mListsShow != null && position < mListsShow.size()) {
        } else {
            AntsLog.e(TAG, "invalid position, return directly");
            return;
        }
        // Clears the highlight in memory only; the next initData recomputes it from the databases.
        mListsShow.get(position).checked = false;
        // The target screen is chosen by the row's code, not its position, because positions shift
        // when a kind has no content.
        if (mListsShow.size() != 0 && mListsShow.get(position).code == LIST_ITEM_MSG_SHARE) {
            //share
            mIntent = new Intent(getActivity(), DeviceShareMessageActivity.class);
            startActivity(mIntent);
        } else if (mListsShow.size() != 0 && mListsShow.get(position).code == LIST_ITEM_MSG_LOGIN) {
            //login
            mIntent = new Intent(getActivity(), DeviceLoginMessageActivity.class);
            startActivity(mIntent);
        } else if (mListsShow.size() != 0 && mListsShow.get(position).code == LIST_ITEM_MSG_STATE) {
            //device state
            mIntent = new Intent(getActivity(), DeviceStateMessageActivity.class);
            startActivity(mIntent);

        }
    }



    private class UpdateHeaderTextListener implements AlertPullToRefresh.OnHeaderUpdateTextListener {

        @Override
        public void onHeaderUpdateText() {
            // Sets the header text resource the refresh view shows while updating.
            refreshLayout.setmHeaderTextId(R.string.alert_refresh_update_header_text);
        }
    }


    private class PullRefreshListener implements AlertPullToRefresh.OnHeaderRefreshListener {
        @Override
        public void onHeaderRefresh(AlertPullToRefresh view) {
            requestData();
        }
    }


    /**
     * Rebuilds from local data each time the fragment resumes, for example on returning from a
     * detail screen, without a network round. adapter and refreshLayout are already set, since
     * onViewCreated runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        adapter.notifyDataSetChanged();
        refreshLayout.onHeaderRefreshComplete();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addItem();
        initData();
        initView(view);
        requestData();
    }
}
