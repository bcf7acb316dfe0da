/*
 * Shows a summary list with up to three rows (device share invitations, account logins and camera
 * state alerts), builds each row from local storage, and opens that source's detail screen when a
 * row is tapped. A refresh starts three requests: share invitations and state messages once each,
 * and login records page by page. Each callback sets its own slot in requestSync, and
 * handleRequestSync rebuilds the rows through initData once all three slots are set. mListsBack
 * holds one reusable ActionItem per source at a fixed index, and mListsShow holds the ones that
 * currently have content, in the same order. A launch intent carrying a pushed share or login
 * message is forwarded straight to the matching detail screen.
 */
package com.dorvania.yicamera.activity.message;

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
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareMessageActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.NotificationManager2;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AccountRecord;
import com.dorvania.yicamera.bean.ActionItem;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.LoginDevice;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.deviceshare.DeviceMessagePushInfo;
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

public class NotificationActivity extends SimpleBarRootActivity implements BaseRecyclerAdapter.OnItemClickListener {

    private static final String TAG = "NotificationActivity";
    /**
     * Indexes into mListsBack and requestSync; addItem creates exactly three items, so these
     * indexes are valid from the start.
     */
    private static final int LIST_SIZE = 3;
    private static final int LIST_ITEM_MSG_SHARE = 0;
    private static final int LIST_ITEM_MSG_LOGIN = 1;
    private static final int LIST_ITEM_MSG_STATE = 2;
    private Intent mIntent;
    /**
     * initData updates these items in place, and mListsShow holds references to the same objects,
     * so a flag changed through either list is seen in both.
     */
    private List<ActionItem> mListsBack = new ArrayList<>();
    private List<ActionItem> mListsShow = new ArrayList<>();
    /**
     * Collects login records across pages of one refresh until a short page arrives; the whole
     * batch is then stored and the list is cleared.
     */
    private List<LoginDevice> mFetchLoginInfos = new ArrayList<>();
    private LoginDevice mLoginInfo;

    private RecyclerView recyclerView;
    private AlertPullToRefresh refreshLayout;
    private BaseRecyclerAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Page size for login paging: page n asks for the range n*15 to (n+1)*15.
     */
    private static final int rowCount = 15;
    /**
     * Query window in seconds: the end is now and the start is a fixed span earlier. requestData
     * moves start_time up to the newest stored login time once one exists, so later refreshes ask
     * only for newer records.
     */
    private long end_time = System.currentTimeMillis() / 1000;
    private long start_time = end_time - 7948800;
    private static final long DURATION_3MONTH = 7948800000L;
    /**
     * Reset to 0 by requestData and raised by one for each full login page.
     */
    private int pageNum = 0;
    /**
     * One flag per source, indexed by the LIST_ITEM constants; 1 means that source has reported in
     * the current refresh.
     */
    private int[] requestSync = new int[LIST_SIZE];
    /**
     * True when no row has content; onBindViewData then skips binding, because the single visible
     * item is the empty-state layout.
     */
    private boolean isNoMessageViewShow = true;
    /**
     * Read once when the activity is constructed; every login query and lookup uses this account.
     */
    private User user = UserManager.getInstance().getUser();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notification_notice);
        setContentView(R.layout.activity_notification);
        // addItem must run before initData, because initData reads mListsBack by index and would
        // throw on an empty list.
        addItem();
        initData();
        initView();

        mIntent = getIntent();
        // The same intent, extras included, is redirected to the detail screen for the pushed
        // type; any other type leaves the user on this screen.
        if (mIntent != null && mIntent.getSerializableExtra("DEVICE_PUSH_MESSAGE") != null) {
            DeviceMessagePushInfo info = (DeviceMessagePushInfo) mIntent.getSerializableExtra("DEVICE_PUSH_MESSAGE");
            if (info.getType().equals("share")) {
                mIntent.setClass(NotificationActivity.this, DeviceShareMessageActivity.class);
                startActivity(mIntent);
            } else if (info.getType().equals("login")) {
                mIntent.setClass(NotificationActivity.this, DeviceLoginMessageActivity.class);
                startActivity(mIntent);
            }
        }

        // Runs even after forwarding, so the summary behind the detail screen is refreshed when
        // the user comes back.
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the rows from storage on every return, so read state changed in a detail screen
        // shows up. It also runs right after onCreate, before any request has finished.
        initData();
        adapter.notifyDataSetChanged();
        refreshLayout.onHeaderRefreshComplete();
    }

    private void addItem() {
        // One item per source, created with its own index as the constructor argument.
        for (int i = 0; i < 3; i++) {
            mListsBack.add(new ActionItem(i));
        }
    }

    /**
     * Keeps only stored invitations whose read is 0, sorts them with InvitationTimeComparator and
     * returns the first. Returns null when none are unread.
     */
    private InvitationInfoInvitee getLastInvitationInfo() {
        List<InvitationInfoInvitee> invitationInfoList = DeviceShareDbManager.getInstance().getAllMessages();

        List<InvitationInfoInvitee> unviewedInvitation = new ArrayList<>();
        for (int index = 0; index < invitationInfoList.size(); index++) {
            if (invitationInfoList.get(index).read == 0) {
                unviewedInvitation.add(invitationInfoList.get(index));
            }
        }

        if (!unviewedInvitation.isEmpty()) {
            Collections.sort(unviewedInvitation, new InvitationInfoInvitee.InvitationTimeComparator());
            return unviewedInvitation.get(0);
        } else {
            return null;
        }
    }

    /**
     * Runs only once all three sources have reported; each callback sets its own requestSync slot
     * to 1 and requestData resets all three to 0, so a refresh finishes after the last of the share,
     * login and state requests, in any order.
     */
    private synchronized void  handleRequestSync() {
        // Each slot is set to 1 before this method is called, so the first two callbacks return
        // without doing anything and the third one does the work.
        if (requestSync[0] == 1 && requestSync[1] == 1 && requestSync[2] == 1) {
            initData();

            if (mListsShow.size() != 0) {
                // This flag is set again here because onCreateViewHolder also writes it, and the
                // last view created decides whether onBindViewData binds.
                isNoMessageViewShow = false;

                // Child 0 is removed only if it exists; with no rows, every child is removed
                // instead.
                if (recyclerView != null && recyclerView.getChildAt(0) != null) {
                    recyclerView.removeViewAt(0);
                }
            } else {
                isNoMessageViewShow = true;

                if (recyclerView != null) {
                    recyclerView.removeAllViews();
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (refreshLayout != null) {
                // Re-enables header loading and ends the pull-to-refresh state once the last
                // source has reported.
                refreshLayout.setIsHeaderLoad(true);
                refreshLayout.onHeaderRefreshComplete();
            }
        }
    }

    /**
     * Rebuilds mListsShow from local storage in the fixed order share, login, state, and adds a
     * row only when that source has something to show.
     */
    private void initData() {
        // Cleared first so that repeated calls from onResume and handleRequestSync never add
        // duplicate rows.
        mListsShow.clear();

        //获取最新一条提醒内容
        InvitationInfoInvitee invitationInfo = getLastInvitationInfo();
        //dev share
        mListsBack.get(LIST_ITEM_MSG_SHARE).title = getString(R.string.camera_share_device_message_share_title);
        // One Calendar, reused by the login branch to split a login time into month, day, hour and
        // minute.
        Calendar calendar = Calendar.getInstance();
        // An unread invitation gives a highlighted row with the enabled icon. createdTime is in
        // seconds, and multiplying by 1000L turns it into a long millisecond value for the
        // today/yesterday label.
        if (invitationInfo != null) {
            mListsBack.get(LIST_ITEM_MSG_SHARE).checked = true;
            mListsBack.get(LIST_ITEM_MSG_SHARE).type = R.drawable.device_share_msg_enable;
            mListsBack.get(LIST_ITEM_MSG_SHARE).subtitle = String.format(getString(R.string.camera_share_device_message_accept), invitationInfo.nickname);
            mListsBack.get(LIST_ITEM_MSG_SHARE).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), invitationInfo.createdTime * 1000L);
            mListsShow.add(mListsBack.get(LIST_ITEM_MSG_SHARE));
        } else {
            // With nothing unread, the row is reset to grey with the disabled icon, and it is
            // shown only if any invitation is stored at all.
            mListsBack.get(LIST_ITEM_MSG_SHARE).subtitle = "";
            List<InvitationInfoInvitee> invitationInfoInvitees = DeviceShareDbManager.getInstance().getAllMessages();
            mListsBack.get(LIST_ITEM_MSG_SHARE).type = R.drawable.device_share_msg_disable;
            mListsBack.get(LIST_ITEM_MSG_SHARE).checked = false;

            if (invitationInfoInvitees.size() != 0) {
                // Describes the last element that getAllMessages returns, so storage order decides
                // which invitation is named.
                mListsBack.get(LIST_ITEM_MSG_SHARE).subtitle = String.format(getString(R.string.camera_share_device_message_accept),
                        invitationInfoInvitees.get(invitationInfoInvitees.size() - 1).nickname);
                mListsBack.get(LIST_ITEM_MSG_SHARE).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), invitationInfoInvitees.get(invitationInfoInvitees.size() - 1).createdTime * 1000L);
                mListsShow.add(mListsBack.get(LIST_ITEM_MSG_SHARE));
            }
        }

        LoginDevice item = MessageDbManager.getInstance().getLoginDao().getLatest(user.getUserAccount());
        //user login
        mListsBack.get(LIST_ITEM_MSG_LOGIN).title = getString(R.string.notification_loginNotice);
        if (item != null) {
            // The row is highlighted only when the record's count is 0.
            if (item.count == 0) {
                mListsBack.get(LIST_ITEM_MSG_LOGIN).checked = true;
            } else {
                mListsBack.get(LIST_ITEM_MSG_LOGIN).checked = false;
            }
            mListsBack.get(LIST_ITEM_MSG_LOGIN).type = R.drawable.device_login_msg_enable;

            calendar.setTime(new Date(item.loginTime * 1000L));
            // Calendar.MONTH counts from zero, so a value of 2 is shown as 3.
            int monthValue = calendar.get(Calendar.MONTH) + 1;
            int dayValue = calendar.get(Calendar.DATE);
            int minuteValue = calendar.get(Calendar.MINUTE);
            String minute;
            // Minutes are padded to two digits: 5 becomes "05" and 42 stays "42". The hour is not
            // padded, so the time shows as 9:05.
            if (minuteValue < 10) {
                minute = "0" + minuteValue;
            } else {
                minute = ""+minuteValue;
            }
            String devName = item.devName;
            String loginDevName = "";
            String loginDevType = "";
            // If either the device name or its type is empty, the unknown-device text is used and
            // the type label stays empty. Otherwise the name reads as name(type), with a mobile or
            // PC label.
            if (TextUtils.isEmpty(devName) || TextUtils.isEmpty(item.devType)) {
                loginDevName = getString(R.string.camera_device_message_unknown_dev);
            } else {
                loginDevName = devName + "(" + item.devType + ")";
                loginDevType = getString(item.mobile ? R.string.camera_device_message_mobile :
                        R.string.camera_device_message_pc);
            }
            // Format arguments, in order: month, day, H:mm, device text, type label.
            String subTitle = String.format(getString(R.string.camera_device_message_login_content),
                    "" + monthValue, "" + dayValue, calendar.get(Calendar.HOUR_OF_DAY) + ":" + minute,
                    loginDevName, loginDevType);
            mListsBack.get(LIST_ITEM_MSG_LOGIN).subtitle = subTitle;
            mListsBack.get(LIST_ITEM_MSG_LOGIN).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today),
                    getString(R.string.album_yesterday), item.loginTime * 1000L);
            mListsShow.add(mListsBack.get(LIST_ITEM_MSG_LOGIN));
        } else {
            // No stored login for this account: the row is reset to grey with the disabled icon.
            mListsBack.get(LIST_ITEM_MSG_LOGIN).subtitle = "";
            mListsBack.get(LIST_ITEM_MSG_LOGIN).checked = false;
            mListsBack.get(LIST_ITEM_MSG_LOGIN).type = R.drawable.device_login_msg_disable;
            mLoginInfo = MessageDbManager.getInstance().getLoginDao().getLatest(user.getUserAccount());
            if (mLoginInfo != null) {
                calendar.setTime(new Date(mLoginInfo.loginTime * 1000L));

                int monthValue1 = calendar.get(Calendar.MONTH) + 1;
                int dayValue1 = calendar.get(Calendar.DATE);
                int minuteValue1 = calendar.get(Calendar.MINUTE);
                String minute1;
                if (minuteValue1 < 10) {
                    minute1 = "0" + minuteValue1;
                } else {
                    minute1 = ""+minuteValue1;
                }
                String devName1 = mLoginInfo.devName;
                String loginDevName1 = "";
                String loginDevType1 = "";
                if (TextUtils.isEmpty(devName1) || TextUtils.isEmpty(mLoginInfo.devType)) {
                    loginDevName1 = getString(R.string.camera_device_message_unknown_dev);
                } else {
                    loginDevName1 = devName1 + "(" + mLoginInfo.devType + ")";
                    loginDevType1 = getString(mLoginInfo.mobile ? R.string.camera_device_message_mobile :
                            R.string.camera_device_message_pc);
                }
                String subTitle1 = String.format(getString(R.string.camera_device_message_login_content),
                        "" + monthValue1, "" + dayValue1, calendar.get(Calendar.HOUR_OF_DAY) + ":" + minute1,
                        loginDevName1, loginDevType1);
                mListsBack.get(LIST_ITEM_MSG_LOGIN).subtitle = subTitle1;
                mListsBack.get(LIST_ITEM_MSG_LOGIN).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today),
                        getString(R.string.album_yesterday), mLoginInfo.loginTime * 1000L);
                mListsShow.add(mListsBack.get(LIST_ITEM_MSG_LOGIN));
            }
        }

        //camera state
        AccountRecord accountRecord = DeviceStateManager.getLatestMessage();
        // The state row always uses the enabled icon; unlike the other two rows, its highlight
        // comes from hasUnread rather than from the record itself.
        mListsBack.get(LIST_ITEM_MSG_STATE).title = getString(R.string.system_deviceRemind);
        mListsBack.get(LIST_ITEM_MSG_STATE).type = R.drawable.device_state_msg_enable;
        if (accountRecord != null) {
            mListsBack.get(LIST_ITEM_MSG_STATE).checked = DeviceStateManager.hasUnread();
            DeviceInfo devInfo = DevicesManager.getInstance().getDeviceByUid(accountRecord.deviceId);
            String strMessage = "";
            // Subtitle text is produced only for status 1. The device nickname is used, or a
            // generic cameras word when the device id is not found. Any other status leaves the
            // subtitle empty.
            if (accountRecord.status == 1) {
                strMessage = getString(R.string.camera_lowbattery_notice_hint, devInfo==null ? getString(R.string.yiiot_word_cameras): devInfo.nickName, accountRecord.name);
            }
            // The device id is carried on the item as extra.
            mListsBack.get(LIST_ITEM_MSG_STATE).extra = accountRecord.deviceId;
            mListsBack.get(LIST_ITEM_MSG_STATE).subtitle = strMessage;
            // timestamp is passed without the *1000 scaling used for the share and login times.
            mListsBack.get(LIST_ITEM_MSG_STATE).url = AppDateUtil.pickRelativeDayLabel(getString(R.string.album_today),
                    getString(R.string.album_yesterday), accountRecord.timestamp);
            mListsShow.add(mListsBack.get(LIST_ITEM_MSG_STATE));
        }

        // Stays true only when none of the three sources produced a row.
        if (mListsShow.size() != 0) {
            isNoMessageViewShow = false;
        } else {
            isNoMessageViewShow = true;
        }
    }

    /**
     * A pull on the header runs a full three-source refresh.
     */
    private class HeaderRefreshHandler implements AlertPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(AlertPullToRefresh view) {
            requestData();
        }
    }

    private class HeaderTextUpdater implements AlertPullToRefresh.OnHeaderUpdateTextListener {

        @Override
        public void onHeaderUpdateText() {
            refreshLayout.setmHeaderTextId(R.string.alert_refresh_update_header_text);
        }
    }


    private void initView() {
        refreshLayout = (AlertPullToRefresh) findView(R.id.refreshNotificationLayout);
        recyclerView = (RecyclerView) findView(com.syvolin.babycam.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(NotificationActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setPermitToRefreshNoChildView(true);
        refreshLayout.setOnHeaderRefreshListener(new HeaderRefreshHandler());
        refreshLayout.setonHeaderUpdateTextListener(new HeaderTextUpdater());

        adapter = new BaseRecyclerAdapter(R.layout.item_device_message_main) {

            @Override
            public int getItemCount() {
                // Never returns zero: an empty summary still shows one item, the empty-state view.
                if (mListsShow.size() != 0) {
                    return mListsShow.size();
                } else {
                    return 1;
                }
            }

            @Override
            public void onBindViewData(BaseRecyclerAdapter.AntsViewHolder vh, int position) {

                // Nothing is bound when there are no rows or the flag is set, because the visible
                // view is then the empty-state layout.
                if (mListsShow.size() != 0) {
                    if (vh != null) {
                        if (isNoMessageViewShow) {
                            return;
                        }

                        ImageView ivLeft = vh.getImageView(R.id.ivLeft);
                        TextView tvTitle = vh.getTextView(R.id.tvTitle);
                        TextView tvSubTitle = vh.getTextView(R.id.tvSubTitle);
                        TextView tvDate = vh.getTextView(R.id.tvDate);
                        // The bottom divider is hidden on the first row when more than one row
                        // exists, and shown on every other row so recycled holders are reset.
                        if (position == 0 && mListsShow.size() != 1) {
                            vh.getView(R.id.lineBottomDeviceMsg).setVisibility(View.INVISIBLE);
                        } else {
                            vh.getView(R.id.lineBottomDeviceMsg).setVisibility(View.VISIBLE);
                        }
                        if (ivLeft != null) {
                            ivLeft.setBackgroundResource(mListsShow.get(position).type);
                        }
                        if (tvTitle != null) {
                            tvTitle.setText(mListsShow.get(position).title);
                        }
                        if (tvSubTitle != null) {
                            tvSubTitle.setText(mListsShow.get(position).subtitle);
                        }
                        if (tvDate != null) {
                            tvDate.setText(mListsShow.get(position).url);
                        }
                        // Highlighted rows get black title and date with an accent-coloured
                        // subtitle; other rows are drawn entirely in 50% black.
                        if (mListsShow.get(position).checked) {
                            if (tvTitle != null) {
                                tvTitle.setTextColor(getResources().getColor(R.color.black));
                            }
                            if (tvSubTitle != null) {
                                tvSubTitle.setTextColor(getResources().getColor(R.color.color_FF9238));
                            }
                            if (tvDate != null) {
                                tvDate.setTextColor(getResources().getColor(R.color.black));
                            }
                        } else {
                            if (tvTitle != null) {
                                tvTitle.setTextColor(getResources().getColor(R.color.black50));
                            }
                            if (tvSubTitle != null) {
                                tvSubTitle.setTextColor(getResources().getColor(R.color.black50));
                            }
                            if (tvDate != null) {
                                tvDate.setTextColor(getResources().getColor(R.color.black50));
                            }
                        }
                    }
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The layout is chosen from the row count at the moment the holder is created, and
                // the flag is updated to match.
                if (mListsShow.size() == 0) {
                    isNoMessageViewShow = true;
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notification_on_message, parent, false);
                    return new AntsViewHolder(view);
                } else {
                    isNoMessageViewShow = false;
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_message_main, parent, false);
                    return new AntsViewHolder(itemView);
                }
            }
        };

        // Row taps go to onItemClick with the adapter position.
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void requestData() {
        // All flags are cleared before any request starts, so this round completes only after all
        // three sources have reported again.
        requestSync[0] = 0;
        requestSync[1] = 0;
        requestSync[2] = 0;
        requestDeviceStateMessage();
        requestDeviceShareMessage();
        // These fields must be set before requestUserLoginMessage, which reads them: the window
        // ends now, paging restarts at page 0, and start_time moves to the newest stored login
        // time if it is positive, otherwise keeping its previous value.
        end_time = System.currentTimeMillis() / 1000;
        pageNum = 0;
        long mLoginMessageLastTime = MessageDbManager.getInstance().getLoginDao().getLatestLoginTime(user.getUserAccount());
        if (mLoginMessageLastTime > 0) {
            start_time = mLoginMessageLastTime;
        }
        requestUserLoginMessage();
    }

    private void requestDeviceShareMessage() {
        DeviceShareManager.getInstance().getInvitationsByInvitee(new DeviceShareManager.DeviceShareCallback<List<InvitationInfoInvitee>>() {
            @Override
            public void onResult(boolean success, int resultId, List<InvitationInfoInvitee> invitationInfoInvitees) {
                // Storage is updated only on success, but the slot is set either way, so a failed
                // share request does not hold back the refresh.
                if (success) {
                    updateDeviceShareMsgDB(invitationInfoInvitees);
                }
                requestSync[LIST_ITEM_MSG_SHARE] = 1;
                handleRequestSync();
            }
        });
    }

    private void requestDeviceStateMessage() {
        DeviceStateManager.syncMessages(new ResultCallback<List<AccountRecord>>() {
            @Override
            public void onFailure() {
                // Both outcomes set the slot and post handleRequestSync through runOnUiThread,
                // since it touches views.
                requestSync[LIST_ITEM_MSG_STATE] = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestSync();
                    }
                });
            }

            @Override
            public void onSuccess(List<AccountRecord> data) {
                requestSync[LIST_ITEM_MSG_STATE] = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestSync();
                    }
                });
            }
        });
    }

    private void requestUserLoginMessage() {
        // The offsets follow pageNum: page 0 asks for 0 to 15, and page 1 for 15 to 30.
        NotificationManager2.getInstance().getLoginInfos("",
                start_time, end_time, pageNum * rowCount, (pageNum + 1) * rowCount, new NotificationManager2.ResultCallback<List<LoginDevice>>() {
                    @Override
                    public void onResult(boolean success, int resultId, List<LoginDevice> data) {
                        if (success) {
                            if (!data.isEmpty()) {
                                mListsBack.get(LIST_ITEM_MSG_LOGIN).checked = true;
                            }
                            mFetchLoginInfos.addAll(data);
                            // A short page means the last page has been reached. All accumulated
                            // pages are saved together and the login slot is marked done. A full
                            // page triggers a request for the next one. pageNum is reset by
                            // requestData, so each refresh starts from the first page.
                            if (data.size() < rowCount) {
                                // With rowCount 15, pages of 15, 15 and 4 records make three
                                // requests and store all 34 records in one insertAll.
                                MessageDbManager.getInstance().getLoginDao().insertAll(mFetchLoginInfos);
                                mFetchLoginInfos.clear();
                                requestSync[LIST_ITEM_MSG_LOGIN] = 1;
                                handleRequestSync();
                            } else {
                                //继续分页加载
                                pageNum++;
                                // Recursion through the callback; pageNum is already raised, so
                                // the next call asks for the following range.
                                requestUserLoginMessage();
                            }
                        } else {
                            // On failure the login slot is still marked done, so one failed source
                            // cannot block the refresh.
                            refreshLayout.onHeaderRefreshComplete();
                            // Setting the slot is what lets handleRequestSync finish the refresh.
                            requestSync[LIST_ITEM_MSG_LOGIN] = 1;
                            handleRequestSync();
                        }
                    }
                });
    }

    /**
     * Merges the server's invitation list with the stored read flags, then replaces storage with
     * it. A null list leaves storage untouched.
     */
    private void updateDeviceShareMsgDB(List<InvitationInfoInvitee> invitationInfoInvitees) {
        if (invitationInfoInvitees != null) {
            List<InvitationInfoInvitee> dbInfos = DeviceShareDbManager.getInstance().getAllMessages();
            for (int i = 0; i < invitationInfoInvitees.size(); i++) {
                String messageId = invitationInfoInvitees.get(i).id;
                // Any invitation whose state is not 1 is marked read.
                if (invitationInfoInvitees.get(i).state != 1) {
                    invitationInfoInvitees.get(i).read = 1;
                }

                // An invitation with state 1 that is already stored keeps its stored read flag.
                // New ones keep the flag they arrived with. Example: stored a(read 0), server [a
                // state 1, b state 2] gives a read 0 and b read 1.
                for (int k = 0; k < dbInfos.size(); k++) {
                    if (messageId.equals(dbInfos.get(k).id)) {
                        if (invitationInfoInvitees.get(i).state == 1) {
                            invitationInfoInvitees.get(i).read = dbInfos.get(k).read;
                        }

                    }
                }
            }

            // Storage is cleared first, so stored invitations missing from the server list are
            // dropped. Only the server list, with merged flags, remains.
            DeviceShareDbManager.getInstance().clearAll();
            DeviceShareDbManager.getInstance().insertOrUpdateAll(invitationInfoInvitees);
        }
    }


    @Override
    public void onItemClick(View v, int position) {
        // Also catches position 0 of the empty-state item, which has no backing row.
        if (mListsShow == null || position >= mListsShow.size()) {
            AntsLog.e(TAG, "invalid position, return directly");
            return;
        }
        // The highlight is cleared on the shared item; initData recomputes it from storage when
        // onResume runs on return.
        mListsShow.get(position).checked = false;

        // Codes 0, 1 and 2 open the share, login and state detail screens respectively.
        if (mListsShow.size() != 0 && mListsShow.get(position).code == 0) {
            mIntent = new Intent(this, DeviceShareMessageActivity.class);
            startActivity(mIntent);
        } else if (mListsShow.size() != 0 && mListsShow.get(position).code == 1) {
            mIntent = new Intent(this, DeviceLoginMessageActivity.class);
            startActivity(mIntent);
        } else if (mListsShow.size() != 0 && mListsShow.get(position).code == 2) {
            mIntent = new Intent(this, DeviceStateMessageActivity.class);
            startActivity(mIntent);
        }
    }

}
