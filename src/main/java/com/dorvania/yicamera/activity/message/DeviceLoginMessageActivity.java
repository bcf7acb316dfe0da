/*
 * Lists the current account's login notifications, grouped under day headings. A pull-down asks
 * the server for logins between the newest stored login time (or 92 days ago) and now, in pages of
 * rowCount (15), until a short page arrives. It then stores them locally and reloads the first 15
 * rows from the database. A pull-up reads the next 15 rows from the database only. Each load marks
 * its rows read and rebuilds the display list through loginInfosAddDate, which inserts header
 * entries that the adapter draws as date titles. An empty list is drawn as one vertically centred
 * placeholder row.
 */
package com.dorvania.yicamera.activity.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.NotificationManager2;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.LoginDevice;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.MessageDbManager;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 设备登录通知
 */

public class DeviceLoginMessageActivity extends SimpleBarRootActivity {
    private static final String TAG = "DeviceLoginMessageActivity";
    /**
     * Display list: source rows plus inserted day headers. It is rebuilt, never edited, whenever
     * mSourceLoginInfos changes.
     */
    private List<LoginDevice> mLoginInfos = new LinkedList<LoginDevice>();
    /**
     * Raw database rows without headers. Its size is the offset for the next pull-up page.
     */
    private List<LoginDevice> mSourceLoginInfos = new ArrayList<LoginDevice>();

    /**
     * Collects server pages across the recursive requests until a short page arrives; it is
     * emptied after the insert.
     */
    private List<LoginDevice> mFetchLoginInfos = new ArrayList<LoginDevice>();
    /**
     * Set in onCreateViewHolder depending on whether the list was empty at that moment;
     * onBindViewData skips binding while it is true.
     */
    private boolean isNoMessageViewShow = true;
    private long end_time = System.currentTimeMillis() / 1000;  //单位为秒
    /**
     * 92 days is 7,948,800 seconds before end_time. A pull-down replaces it with the newest stored
     * login time when there is one.
     */
    private long start_time = end_time - 92 * 24 * 60 * 60;    //单位为秒
    private static final long DURATION_3MONTH = 92 * 24 * 60 * 60 * 1000L;
    /**
     * Server page index. Page 2 requests rows 30 to 45; it resets to 0 when a short page ends the
     * sequence.
     */
    private int pageNum = 0;
    private User user = UserManager.getInstance().getUser();
    private AlertPullToRefresh recyclerRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private BaseRecyclerAdapter adapter;
    private View itemViewMessage;
    private static final int rowCount = 15;


    /**
     * Only the upper bound moves to now. start_time is raised to the newest stored login only when
     * that value is positive, so an empty table keeps the previous lower bound.
     */
    private void getNewLoginMessage() {
        end_time = System.currentTimeMillis() / 1000;
        long lastTime = MessageDbManager.getInstance().getLoginDao().getLatestLoginTime(user.getUserAccount());
        if (lastTime > 0) {
            start_time = lastTime;
        }
        requestUserLoginMessage();
    }

    private void getOldLoginMessage() {
        // With 15 rows already loaded, this passes 15 and 30 to queryLogins; the server is not
        // contacted.
        int curRow = mSourceLoginInfos.size();
        List<LoginDevice> loginDevices = MessageDbManager.getInstance().getLoginDao().
                queryLogins(user.getUserAccount(), curRow, curRow + rowCount);
        MessageDbManager.getInstance().getLoginDao().markAllReadList(loginDevices);
        mSourceLoginInfos.addAll(loginDevices);
        // Headers are regenerated over every loaded row, so a day spanning two pages still gets a
        // single heading.
        mLoginInfos = loginInfosAddDate(mSourceLoginInfos);
        recyclerRefresh.onFooterRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        recyclerRefresh = (AlertPullToRefresh) findView(R.id.recyclerRefresh);

//        设置上拉加载监听器
        recyclerRefresh.setOnFooterRefreshListener(new AlertPullToRefresh.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AlertPullToRefresh listView) {
                getOldLoginMessage();
            }
        });
        recyclerRefresh.setOnHeaderRefreshListener(new AlertPullToRefresh.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AlertPullToRefresh listView) {
                getNewLoginMessage();
            }
        });

        //获取RecyclerView对象
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        //获取LayoutManager
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        //创建适配器  设置适配器
        adapter = new BaseRecyclerAdapter(R.layout.item_device_login_message) {

            @Override
            public int getItemViewType(int position) {
                // Type 0 is a login row, meaning its note is empty. Header entries carry a note
                // and become type 1.
                if (mLoginInfos.size() != 0 && TextUtils.isEmpty(mLoginInfos.get(position).note)) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public int getItemCount() {
                // An empty list still reports one item, so the placeholder row has a slot.
                if (mLoginInfos.size() != 0) {
                    return mLoginInfos.size();
                } else {
                    return 1;
                }
            }

            //通过传入的参数 设置item上控件显示的内容
            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                // Nothing to fill in for the placeholder row.
                if (mLoginInfos.isEmpty() || isNoMessageViewShow) {
                    return;
                }
                if (getItemViewType(position) == 1) {
                    if (holder.getTextView(R.id.tvDate) != null) {
                        holder.getTextView(R.id.tvDate).setText(mLoginInfos.get(position).note);
                    }

                } else if (getItemViewType(position) == 0) {
                    LoginDevice mLoginInfo = mLoginInfos.get(position);
                    Calendar mCalendar = Calendar.getInstance();
                    // loginTime is in seconds; Date needs milliseconds.
                    mCalendar.setTime(new Date(mLoginInfo.loginTime * 1000L));
                    // yyyy mm dd
                    int mTime = mCalendar.get(Calendar.YEAR) * 10000 + (mCalendar.get(Calendar.MONTH) + 1) * 100 +
                            mCalendar.get(Calendar.DAY_OF_MONTH);
                    AntsLog.d(TAG, "mTime=" + mTime + " position=" + position);
                    int minuteInt = mCalendar.get(Calendar.MINUTE);
                    String minute;
                    // Minutes are zero-padded (5 becomes "05"); the hour is not.
                    if (minuteInt < 10) {
                        minute = "0" + minuteInt;
                    } else {
                        minute = "" + minuteInt;
                    }
                    String location;
                    String type;
                    String devName = mLoginInfo.devName;
                    String devType = mLoginInfo.devType;
                    AntsLog.d(TAG, "mLoginInfo.isMobile=" + mLoginInfo.mobile);
                    // If either the name or the type is missing, the generic unknown-device text
                    // is shown and the mobile/PC label is left empty.
                    if (TextUtils.isEmpty(devName) || TextUtils.isEmpty(devType)) {
                        location = getString(R.string.camera_device_message_unknown_dev);
                        type = "";
                    } else {
                        location = devName + "(" + devType + ")";
                        if (mLoginInfo.mobile) {
                            type = getString(R.string.camera_device_message_mobile);
                        } else {
                            type = getString(R.string.camera_device_message_pc);
                        }
                    }
                    // Format arguments in order: month, day, hour:minute, device text,
                    // mobile-or-PC label.
                    String loginMessage = String.format(getString(R.string.camera_device_message_login_content), "" + (mCalendar.get(Calendar.MONTH) + 1),
                            "" + mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR_OF_DAY) + ":" + minute, location, type);
                    holder.getTextView(R.id.tvMessage).setText(loginMessage);
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (mLoginInfos.size() != 0) {
                    isNoMessageViewShow = false;
                    if (viewType == 0) {
                        itemViewMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_login_message, parent, false);
                    } else if (viewType == 1) {
                        itemViewMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_general_date_title, parent, false);
                    }
                } else {
                    isNoMessageViewShow = true;
                    itemViewMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notification_on_message, parent, false);
                    // Centres the placeholder. measure(0, 0) gives the icon and text their natural
                    // heights before layout. With a list height of 1000, an icon of 200 and text
                    // of 50, topMargin = 500 - 100 - 50 = 350.
                    int listViewHeight = recyclerView.getHeight();
                    itemViewMessage.findViewById(R.id.ivNoMessage).measure(0, 0);
                    itemViewMessage.findViewById(R.id.tvNoMessage).measure(0, 0);
                    int ivNoMessageHeight = itemViewMessage.findViewById(R.id.ivNoMessage).getMeasuredHeight();
                    int tvNoMessageHeight = itemViewMessage.findViewById(R.id.tvNoMessage).getMeasuredHeight();
                    int topMargin = listViewHeight / 2 - ivNoMessageHeight / 2 - tvNoMessageHeight;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, topMargin, 0, 0);
                    itemViewMessage.findViewById(R.id.ivNoMessage).setLayoutParams(lp);
                }
                return new AntsViewHolder(itemViewMessage);
            }
        };
        //设置适配器
        recyclerView.setAdapter(adapter);
        // Both pull directions are enabled, and refreshing is allowed with no child views. The
        // header refresh starts only after the listeners and adapter are in place.
        recyclerRefresh.setIsHeaderLoad(true);
        recyclerRefresh.setIsFooterLoad(true);
        recyclerRefresh.setPermitToRefreshNoChildView(true);
        recyclerRefresh.setmHeaderTextId(R.string.alert_refresh_load);
        recyclerRefresh.setmFooterTextId(R.string.alert_refresh_load);
        recyclerRefresh.headerRefreshing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notification_loginNotice);
        setContentView(R.layout.activity_device_login_message);
        // Must follow setContentView, because initView looks up views from that layout.
        initView();
    }

    /**
     * 获取用户登录信息
     */
    private void requestUserLoginMessage() {
        // Requests rows pageNum*15 to (pageNum+1)*15 within the start_time..end_time window, both
        // in seconds.
        NotificationManager2.getInstance().getLoginInfos("", start_time, end_time, pageNum * rowCount, (pageNum + 1) * rowCount, new NotificationManager2.ResultCallback<List<LoginDevice>>() {
            @Override
            public void onResult(boolean success, int retcode, List<LoginDevice> loginDevices) {
                if (success) {
                    mFetchLoginInfos.addAll(loginDevices);
                    AntsLog.d("requestUserLoginMessage", "requestUserLoginMessage size:" + loginDevices.size());
                    // Fewer than 15 rows marks the last page. A full page instead recurses with
                    // the next page, so a total that is an exact multiple of 15 ends with one
                    // extra request that returns fewer rows.
                    if (loginDevices.size() < rowCount) {
                        pageNum = 0;
                        MessageDbManager.getInstance().getLoginDao().insertAll(mFetchLoginInfos);
                        mFetchLoginInfos.clear();
                        recyclerRefresh.onHeaderRefreshComplete();
                        // Reloading from the first row drops any older pages that pull-up had
                        // added, so the next pull-up starts again at offset 15.
                        mSourceLoginInfos = MessageDbManager.getInstance().getLoginDao().queryLogins(user.getUserAccount(),
                                0, rowCount);
                        MessageDbManager.getInstance().getLoginDao().markAllReadList(mSourceLoginInfos);
                        mLoginInfos = loginInfosAddDate(mSourceLoginInfos);
                        if (mLoginInfos.isEmpty()) {
                            recyclerRefresh.setIsFooterLoad(true);
                        } else if (isNoMessageViewShow) {
                            isNoMessageViewShow = false;
                            if (recyclerView != null && recyclerView.getChildAt(0) != null)
                                recyclerView.removeViewAt(0);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        pageNum++;
                        requestUserLoginMessage();
                    }
                } else {
                    // On failure only the spinner stops; pageNum and the collected rows in
                    // mFetchLoginInfos are kept as they are.
                    AntsLog.E("get login failed, code = " + retcode);
                    recyclerRefresh.onHeaderRefreshComplete();
                }
            }
        });
    }

    /**
     * 在登录信息列表中按日期插入日期标题项
     *
     * @param infos 登录信息列表
     */
    private List<LoginDevice> loginInfosAddDate(List<LoginDevice> infos) {
        // Expects infos ordered by login time so each day's rows are contiguous. Days compare as
        // yyyymmdd integers: a header is inserted whenever the day differs from the previous row's
        // day, labelled today, yesterday, or month/day. Rows a and b on day D1 and c on day D2
        // give [header D1, a, b, header D2, c].
        List<LoginDevice> mList = new LinkedList<LoginDevice>();
        if (null == infos || infos.isEmpty()) {
            return mList;
        }
        LoginDevice lastLoginInfo = infos.get(0);
        LoginDevice firstLoginInfo = new LoginDevice();

        Calendar calendar = Calendar.getInstance();
        // Today's date as yyyymmdd; it decides the today and yesterday labels.
        int compareDay = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 +
                calendar.get(Calendar.DAY_OF_MONTH);
        int loginTime;
        // 获取该信息的登录时间
        calendar.setTimeInMillis(lastLoginInfo.loginTime * 1000L);
        loginTime = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 +
                calendar.get(Calendar.DAY_OF_MONTH);
        int differ = compareDay - loginTime;
        if (differ == 0) {
            firstLoginInfo.note = getString(R.string.album_today);
        } else if (differ == 1) {
            firstLoginInfo.note = getString(R.string.album_yesterday);
        } else {
            firstLoginInfo.note = String.format(getString(R.string.camera_device_message_share_data),
                    "" + (calendar.get(Calendar.MONTH) + 1), "" + calendar.get(Calendar.DAY_OF_MONTH));
        }
        // The first header and first row are added before the loop, which therefore starts at
        // index 1.
        mList.add(0, firstLoginInfo);
        mList.add(1, lastLoginInfo);

        for (int i = 1; i < infos.size(); i++) {
            LoginDevice curLoginInfo = infos.get(i);

            calendar.setTimeInMillis(curLoginInfo.loginTime * 1000L);
            int curTime = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 +
                    calendar.get(Calendar.DAY_OF_MONTH);
            if (loginTime == curTime) {
                mList.add(curLoginInfo);
            } else {
                LoginDevice newLoginInfo = new LoginDevice();
                differ = compareDay - curTime;
                if (differ == 0) {
                    newLoginInfo.note = getString(R.string.album_today);
                } else if (differ == 1) {
                    newLoginInfo.note = getString(R.string.album_yesterday);
                } else {
                    newLoginInfo.note = String.format(getString(R.string.camera_device_message_share_data),
                            "" + (calendar.get(Calendar.MONTH) + 1), "" + calendar.get(Calendar.DAY_OF_MONTH));
                }
                mList.add(newLoginInfo);
                mList.add(curLoginInfo);
                // The new day becomes the reference for the following rows.
                loginTime = curTime;
            }
        }
        return mList;
    }
}
