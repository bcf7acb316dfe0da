/*
 * Shows the device-share invitations sent to this user, grouped under date headers, and opens a
 * pending invitation when it is tapped. At creation the list comes from the local database. When
 * the activity is started with a push-message extra, the list is instead fetched from the server
 * on every resume, and a pull on the refresh header also fetches it. Server results get stored
 * read flags merged in, are written to the database, read back, and flattened by
 * inviteInfosAddDate into the shared field infoInvitees. The adapter draws rows straight from that
 * field and shows a placeholder row when it is empty; isNoMessageViewShow tracks the placeholder
 * and is updated by both onCreateViewHolder and requestData. Tapping a pending invitation marks it
 * read and opens DeviceShareResultActivity, and a successful result closes this screen.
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
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.db.DeviceShareDbManager;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.dorvania.yicamera.view.CircularImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvolin.log.AntsLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * initView registers the activity as the adapter's item click listener, so onItemClick receives
 * taps on every row, including date headers and the empty placeholder.
 */
public class DeviceShareMessageActivity extends SimpleBarRootActivity
        implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Request code for DeviceShareResultActivity; onActivityResult closes this screen only when
     * this code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE = 100;
    private static final String TAG = "DeviceShareMessageActivity";

    /**
     * Flat display list in which header rows have only dateTitle set and are followed by that
     * day's messages. Each load assigns a new list, and the adapter reads this field directly, so
     * it must be reassigned before notifyDataSetChanged.
     */
    private List<InvitationInfoInvitee> infoInvitees = new ArrayList<>();
    private BaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private AlertPullToRefresh refreshLayout;

    /**
     * Holds the view most recently inflated by onCreateViewHolder; it is wrapped in a new holder
     * and returned at once.
     */
    private View itemViewMessage;

    private int jumpFrom = 0;   //0-使用本地数据库数据； 1-推送跳转，需重新获取数据

    /**
     * True while the empty placeholder row is in use. onBindViewData binds nothing while it is
     * set.
     */
    private boolean isNoMessageViewShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.camera_share_device_message_share_title);
        setContentView(R.layout.activity_device_share_message);
        Intent intent = getIntent();
        if (intent != null) {
            // Only the presence of this extra is checked and its value is never read. When it is
            // present, onResume loads the list from the server instead of the database.
            Object inviteeShareDeviceMessage = intent.getSerializableExtra("DEVICE_PUSH_MESSAGE");
            if (inviteeShareDeviceMessage != null) {
                jumpFrom = 1;
            }
        }

        // initView reads jumpFrom, so it must run after the extra has been checked.
        initView();
    }

    private void initView() {

        // For a push launch the list stays empty here, so the placeholder shows until requestData
        // in onResume fills it.
        if (jumpFrom == 0) {
            infoInvitees = inviteInfosAddDate(DeviceShareDbManager.getInstance().getAllMessages());
        }

        refreshLayout = findView(R.id.refreshShareMessageLayout);

        recyclerView = findView(com.syvolin.babycam.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        //设置与内容适配的LayoutManager
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        //设置刷新监听
        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setPermitToRefreshNoChildView(true);
        // A pull runs requestData, whose callback closes the refresh header.
        refreshLayout.setOnHeaderRefreshListener(new HeaderRefreshHandler());
        refreshLayout.setonHeaderUpdateTextListener(new HeaderTextUpdater());
        adapter = new BaseRecyclerAdapter(R.layout.item_device_share_message) {

            @Override
            public int getItemCount() {
                // An empty list still reports one item, so the placeholder row built in
                // onCreateViewHolder is shown.
                if (infoInvitees.size() != 0) {
                    return infoInvitees.size();
                }
                return 1;
            }

            @Override
            public int getItemViewType(int position) {
                // A row with no dateTitle is a message (type 0) and a date header is type 1. The
                // placeholder row shown when the list is empty has its own type 2.
                if (infoInvitees.size() == 0) {
                    return 2;
                }
                if (TextUtils.isEmpty(infoInvitees.get(position).dateTitle)) {
                    return 0;
                }
                return 1;
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                // Binding is skipped for the placeholder and for any holder while
                // isNoMessageViewShow is still set.
                if (infoInvitees.size() != 0 && holder != null && (!isNoMessageViewShow)) {
                    if (getItemViewType(position) == 1) {
                        holder.getTextView(R.id.tvDate).setText(infoInvitees.get(position).dateTitle);
                    } else if (getItemViewType(position) == 0) {
                        InvitationInfoInvitee bean = infoInvitees.get(position);
                        Calendar calendar = Calendar.getInstance();
                        // bean.createdTime is in seconds, so it is scaled to milliseconds. The long
                        // literal keeps a large seconds value from overflowing int arithmetic.
                        calendar.setTime(new Date(bean.createdTime * 1000L));
                        // Day key of the form year*10000 + month*100 + day; for example, month 3
                        // day 5 of year Y gives Y*10000 + 305. Here it is only written to the log.
                        int mTime = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                        AntsLog.d(TAG, "mTime=" + mTime);

                        holder.getTextView(R.id.tvUserNickName).setText(bean.nickname);

                        //未读邀请消息，以不同颜色显示，以提醒用户
                        if (bean.read == 0) {
                            holder.getTextView(R.id.tvUserNickName).setTextColor(getResources().getColor(R.color.alert_time_unread));
                        } else {
                            holder.getTextView(R.id.tvUserNickName).setTextColor(getResources().getColor(R.color.black));
                        }

                        CircularImageView imageView = (CircularImageView) holder.getView(R.id.ivUserIcon);
                        // An empty icon URL skips the load, leaving the view's current image in
                        // place.
                        setUserIcon(imageView, bean.img);

                        if (bean.state == 2) {  //该邀请已经被接受时
                            holder.getTextView(R.id.tvResult).setText(getString(R.string.camera_device_message_share_accepted));
                            holder.getTextView(R.id.tvResult).setVisibility(View.VISIBLE);
                            holder.getImageView(R.id.ivIndicator).setVisibility(View.INVISIBLE);
                        } else if (bean.state == 3) {  //该邀请被取消分享时
                            holder.getTextView(R.id.tvResult).setText(getString(R.string.camera_device_message_share_canceled));
                            holder.getTextView(R.id.tvResult).setVisibility(View.VISIBLE);
                            holder.getImageView(R.id.ivIndicator).setVisibility(View.INVISIBLE);
                        } else if (bean.state == 4) {  //该邀请被拒绝接受时
                            holder.getTextView(R.id.tvResult).setText(getString(R.string.camera_device_message_share_refused));
                            holder.getTextView(R.id.tvResult).setVisibility(View.VISIBLE);
                            holder.getImageView(R.id.ivIndicator).setVisibility(View.INVISIBLE);
                        } else {
                            // Any other state, including 1, hides the result text and shows the
                            // indicator; state 1 is the only one onItemClick acts on.
                            holder.getTextView(R.id.tvResult).setVisibility(View.INVISIBLE);
                            holder.getImageView(R.id.ivIndicator).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
                // The layout is chosen from the list size at creation time, and the flag set here
                // controls later binding.
                if (infoInvitees.size() != 0) {
                    isNoMessageViewShow = false;
                    // With a non-empty list, viewType 0 is a message and any other type is a date
                    // header.
                    if (viewType == 0) {
                        itemViewMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_share_message, parent, false);
                    } else {
                        itemViewMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_general_date_title, parent, false);
                    }
                } else {
                    isNoMessageViewShow = true;
                    itemViewMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notification_on_message, parent, false);
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Replaces the placeholder icon's layout params so it sits 224dp, converted to
                    // pixels, below the top of the row.
                    lParams.setMargins(0, DensityUtil.dp2px(224.0F), 0, 0);
                    itemViewMessage.findViewById(R.id.ivNoMessage).setLayoutParams(lParams);
                }
                return new AntsViewHolder(itemViewMessage);
            }
        };
        adapter.setItemClickListener(this);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Turns stored messages into header and message rows. It starts at the last stored message and
     * walks back to index 0, so the display order is the reverse of getAllMessages. For example,
     * stored days D1, D1, D2 at indices 0 to 2 give [header D2, m2, header D1, m1, m0]. Null or
     * empty input returns an empty list.
     */
    private List<InvitationInfoInvitee> inviteInfosAddDate(List<InvitationInfoInvitee> allMessages) {
        List<InvitationInfoInvitee> inviteInfosList = new ArrayList<>();
        if (allMessages != null && !allMessages.isEmpty() && allMessages.size() != 0) {

            InvitationInfoInvitee loginInfo = allMessages.get(allMessages.size() - 1);
            InvitationInfoInvitee date = new InvitationInfoInvitee();

            Calendar calendar = Calendar.getInstance();
            // Today's day key, computed once and compared with each message's key to choose the
            // header label.
            int mCurrentTime = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTimeInMillis(loginInfo.createdTime * 1000L);
            int mTime = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
            AntsLog.d(TAG, "mTime=" + mTime + " mCurrentTime=" + mCurrentTime);
            // The difference of two day keys gives the today label only for 0 and the yesterday
            // label only for exactly 1; any other value uses the month/day string.
            int dayOffSet = mCurrentTime - mTime;
            if (dayOffSet == 0) {
                date.dateTitle = getString(R.string.album_today);
            } else if (dayOffSet == 1) {
                date.dateTitle = getString(R.string.album_yesterday);
            } else {
                // The month and day come from calendar, which still holds this message's time.
                date.dateTitle = String.format(getString(R.string.camera_device_message_share_data), "" + (calendar.get(Calendar.MONTH) + 1), "" + calendar.get(Calendar.DAY_OF_MONTH));
            }
            inviteInfosList.add(date);
            inviteInfosList.add(loginInfo);

            // A header is added whenever a message's day differs from that of the message added
            // just before it. Messages from the same day that are not next to each other therefore
            // get separate headers.
            for (int i = allMessages.size() - 2; i >= 0; i--) {
                InvitationInfoInvitee infoData = allMessages.get(i);
                calendar.setTimeInMillis(infoData.createdTime * 1000L);
                int dataMonth = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                // dataMonth holds a full day key, so messages are grouped by day rather than by
                // month.
                if (mTime == dataMonth) {
                    inviteInfosList.add(infoData);
                } else {
                    date = new InvitationInfoInvitee();
                    dayOffSet = mCurrentTime - dataMonth;

                    if (dayOffSet == 0) {
                        date.dateTitle = getString(R.string.album_today);
                    } else if (dayOffSet == 1) {
                        date.dateTitle = getString(R.string.album_yesterday);
                    } else {
                        // calendar was just set to infoData's time, so this header shows this
                        // message's month and day.
                        date.dateTitle = String.format(getString(R.string.camera_device_message_share_data), "" + (calendar.get(Calendar.MONTH) + 1), "" + calendar.get(Calendar.DAY_OF_MONTH));
                    }

                    inviteInfosList.add(date);
                    inviteInfosList.add(infoData);
                    // Later messages are now compared against this message's day.
                    mTime = dataMonth;
                }
            }

        }

        return inviteInfosList;
    }

    /**
     * Builds the same header and message layout in forward order, starting at index 0. Headers use
     * the MM.dd pattern in the default locale and time zone, with no today or yesterday labels; a
     * message on month 3 day 5 gets the header "03.05".
     */
    private List<InvitationInfoInvitee> loginInfosAddDateReversed(List<InvitationInfoInvitee> inviteInfoInvitees) {
        List<InvitationInfoInvitee> inviteInfosList = new ArrayList<>();
        if (inviteInfoInvitees != null && !inviteInfoInvitees.isEmpty() && inviteInfoInvitees.size() != 0) {

            SimpleDateFormat formatter = new SimpleDateFormat("MM.dd");

            InvitationInfoInvitee loginInfo = inviteInfoInvitees.get(0);
            InvitationInfoInvitee date = new InvitationInfoInvitee();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(loginInfo.createdTime * 1000L);
            int mTime = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
            AntsLog.d(TAG, "mTime=" + mTime);
            date.dateTitle = formatter.format(new Date(loginInfo.createdTime * 1000L));
            inviteInfosList.add(date);
            inviteInfosList.add(loginInfo);

            for (int i = 1; i < inviteInfoInvitees.size(); i++) {
                InvitationInfoInvitee infoData = inviteInfoInvitees.get(i);
                calendar.setTimeInMillis(infoData.createdTime * 1000L);
                int dataMonth = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                if (mTime == dataMonth) {
                    inviteInfosList.add(infoData);
                } else {
                    date = new InvitationInfoInvitee();
                    date.dateTitle = formatter.format(new Date(infoData.createdTime * 1000L));
                    inviteInfosList.add(date);
                    inviteInfosList.add(infoData);
                    mTime = dataMonth;
                }
            }

        }

        return inviteInfosList;

    }

    private void requestData() {
        // Asks DeviceShareManager for the invitations addressed to this user. The callback may
        // arrive after the screen has closed, so views are touched only while the activity is
        // alive. On failure the list stays as it was.
        DeviceShareManager.getInstance().getInvitationsByInvitee(new DeviceShareManager.DeviceShareCallback<List<InvitationInfoInvitee>>() {

            @Override
            public void onResult(boolean ret, int errorCode, List<InvitationInfoInvitee> data) {

                if (!isFinishing() && !isDestroyed()) {
                    if (ret) {
                        // The database must be rewritten before it is read back below, so the list
                        // shows the merged server data. This merge reads the stored messages to
                        // carry over read flags before the database is cleared and rewritten.
                        updateDeviceShareMsgDB(data);
                        //对分享列表数据处理
                        List<InvitationInfoInvitee> loginInfos = DeviceShareDbManager.getInstance().getAllMessages();
                        infoInvitees = inviteInfosAddDate(loginInfos);
                        //分享消息列表不为空，且之前分享列表为空时，移除无消息View
                        if (isNoMessageViewShow && loginInfos.size() != 0 && recyclerView.getChildAt(0) != null) {
                            isNoMessageViewShow = false;
                            recyclerView.removeViewAt(0);
                        }
                        //分享消息列表为空时，移除所有的View，包括日期标题和分享消息列表
                        if (loginInfos.size() == 0) {
                            // Removing every child and setting the flag lets the next layout build
                            // the placeholder holder for the one-item empty state.
                            mLinearLayoutManager.removeAllViews();
                            isNoMessageViewShow = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Runs on both success and failure, so the pull header does not stay open.
                    refreshLayout.onHeaderRefreshComplete();
                }
            }
        });
    }
    
    private void setUserIcon(ImageView ivHead, String urlStr) {
        // Loads only for a non-empty URL while the activity is alive, since Glide does not start a
        // load for a destroyed activity.
        if (!TextUtils.isEmpty(urlStr) && !isFinishing() && !isDestroyed()) {
            Glide.with(DeviceShareMessageActivity.this).asBitmap()
                    .load(urlStr)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false in both callbacks keeps Glide's default handling, so
                            // the bitmap or the placeholder is still set on ivHead.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.ic_user_def)
                    .centerCrop()
                    .into(ivHead);
        }
    }

    // 由远程服务器 和 本地数据库 Data同步更新
    private void updateDeviceShareMsgDB(List<InvitationInfoInvitee> infoInvitees) {

        // The parameter shadows the field of the same name, so the server list is what gets edited
        // and stored here. A null list leaves the database unchanged.
        if (infoInvitees != null) {
            List<InvitationInfoInvitee> localMessages = DeviceShareDbManager.getInstance().getAllMessages();
            for (int k = 0; k < infoInvitees.size(); k++) {

                int readFlag = 0;

                String messageId = infoInvitees.get(k).id;

                // 远程获取的邀请消息 status != 1 (1:未接受，2:已接受，3:被取消分享，4:拒绝分享) 时，直接标记为已读
                if (infoInvitees.get(k).state != 1) {
                    infoInvitees.get(k).read = 1;
                }

                // localMessages is the stored message list. Equals is called on the server
                // message's messageId, so a null id from the server would throw here.
                for (int j = 0; j < localMessages.size(); j++) {  // 同步远程和数据库数据

                    // 远程服务器的分享邀请消息和数据库的分享邀请消息可以通过 messageId 定位一致，以此为依据将数据库中的当前邀请消息read状态和远程服务器对应邀请信息同步
                    if (messageId.equals(localMessages.get(j).id) && (infoInvitees.get(k).state == 1)) {
                        // If several stored rows share this id, the last one wins. A pending
                        // invitation with no stored match keeps the read value sent by the server.
                        readFlag = localMessages.get(j).read;
                        infoInvitees.get(k).read = readFlag;
                    }
                }
            }

            // 更新数据库数据
            DeviceShareDbManager.getInstance().clearAll();
            // Because clearAll runs just before this, the database ends up holding exactly the
            // server list, and stored messages missing from the response are dropped.
            DeviceShareDbManager.getInstance().insertOrUpdateAll(infoInvitees);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        AntsLog.d(TAG, "R.id.tvDate=" + Integer.toHexString(R.id.tvDate) + " id=" + Integer.toHexString(id));
        // Taps on the date title view of a header row are ignored.
        if (R.id.tvDate == id) return;
        // The bounds check also skips the placeholder, because position 0 is past an empty list.
        // The dateTitle check skips header rows.
        if (position < infoInvitees.size() && TextUtils.isEmpty(infoInvitees.get(position).dateTitle)) {
            if (infoInvitees.get(position).state == 1) {   //Item未接受的邀请消息时，才进行跳转
                // The rebind this requests runs on a later layout pass, after read is set to 1
                // below, so the row is redrawn in the read colour.
                adapter.notifyDataSetChanged();
                InvitationInfoInvitee inviteeShareDeviceMessage = infoInvitees.get(position);    //获取被邀请人的设备邀请消息
                inviteeShareDeviceMessage.read = 1;
                // The read flag is also saved to the database, so the next requestData merge
                // carries it over for this pending invitation.
                DeviceShareDbManager.getInstance().updateMessageRead(inviteeShareDeviceMessage.id, inviteeShareDeviceMessage.read);
                Intent intent = new Intent(DeviceShareMessageActivity.this, DeviceShareResultActivity.class);
                intent.putExtra("DEVICE_SHARE_WAY", "DEVICE_SHARE_WAY_ACCOUNT");
                //与分享相关信息传递过去
                intent.putExtra("DEVICE_SHARE_MESSAGE_ID", inviteeShareDeviceMessage.id);
                intent.putExtra("DEVICE_SHARE_TOKEN", inviteeShareDeviceMessage.shareToken);
                intent.putExtra("DEVICE_SHARE_OWNER_NAME", inviteeShareDeviceMessage.nickname);
                // DeviceShareResultActivity receives the message id, share token and owner
                // nickname.
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result also closes this screen. Any other result returns to the list, which
        // onResume reloads from the server for push launches.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();    //结果返回成功后，本页面退出
        }
    }

    private class HeaderRefreshHandler implements AlertPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(AlertPullToRefresh view) {
            requestData();
        }
    }

    private class HeaderTextUpdater implements AlertPullToRefresh.OnHeaderUpdateTextListener {

        @Override
        public void onHeaderUpdateText() {
            // Sets the text resource that the refresh header shows while it is pulled.
            refreshLayout.setmHeaderTextId(R.string.alert_refresh_update_header_text);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each return from
        // DeviceShareResultActivity, but only for push launches. Database launches refresh only
        // when the user pulls.
        if (jumpFrom == 1) {
            requestData();
        }
    }
}
