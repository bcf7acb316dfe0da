/*
 * Alert-specific behavior on top of BaseMessageFragment: paged loading through AlertManager,
 * selecting alerts, deleting the selection, and marking it read. Selection lives in two places,
 * each Alert's check state (1 checked, 0 not) and alertDeleteList. Only alerts in myAlertList,
 * those where isMine() is true, can be selected. Paging uses pages of 20 tracked by pageNum, and
 * the isPull*RefreshSuccess flags stop a new request while one is in flight.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.AlertDbManager;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.listener.DataCallback;
import com.dorvania.yicamera.listener.ResultCallback;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseMessageFragment extends BaseMessageFragment<Alert> {

    private static final String TAG = "MyBaseMessageFragment";

    @Override
    public void deleteMessage() {
        // With an empty selection nothing is sent and a message is shown instead.
        if (alertDeleteList.size() > 0) {
            mActivity.showLoading();
            User user = UserManager.getInstance().getUser();
            AlertManager.getInstance().uploadAlerts(user.getUserAccount(), alertDeleteList, new ResultCallback<Boolean>() {
                @Override
                public void onFailure() {
                    mActivity.dismissLoading();
                    getHelper().showMessage(R.string.delete_failed);
                }

                @Override
                public void onSuccess(Boolean result) {
                    mActivity.dismissLoading();
                    alertList.removeAll(alertDeleteList);
                    myAlertList.removeAll(alertDeleteList);
                    // When removal leaves no alerts, paging restarts at page 0 with a
                    // refresh-style footer load; otherwise the base class's showEmptyView runs.
                    // notifyDataSetChanged follows in both cases.
                    if (alertList.size() == 0) {
                        pageNum = 0;
                        pullFooterRefresh(true);
                    } else {
                        showEmptyView();
                    }
                    notifyDataSetChanged();
                    handleDeleteMessageSuccess();
                    getHelper().showMessage(R.string.delete_success);
                }
            });
        } else {
            getHelper().showMessage(R.string.alert_delete_no_message);
        }
    }

    @Override
    protected List<String> getAlertDays() {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(deviceUid)) {//如果当前的DID为空，也就是查询所有的消息记录
            list = getDeviceList();
        } else {//如果当前的DID不为空，也就是查询指定DID的消息记录
            list.add(deviceUid);
        }
        return AlertManager.getInstance().filterDids(list, categories);
    }

    @Override
    protected void getCameraDevice() {
        // Rebuilt from scratch each call, mapping DID to nickname. Devices without view
        // permission, or that support group live, are left out.
        deviceMap.clear();
        for (DeviceInfo deviceInfo : deviceList) {
            if (deviceInfo.hasViewPermission() && !deviceInfo.isSupportGroupLive()) {
                deviceMap.put(deviceInfo.DID, deviceInfo.nickName);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each time the fragment is created, AlertManager is asked to retire out-of-date alerts.
        AlertManager.getInstance().retireOutOfDate(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 刷新加载更多，获取更多信息并显示出来
     *
     */
    @Override
    protected void pullFooterRefresh(final boolean isRefresh) {
        AntsLog.d(TAG, "getFooterRefresh pageNum :" + pageNum
                + ", isPullFooterRefreshSuccess : " + isPullFooterRefreshSuccess);
        // Drops the call while a footer request is pending. The flag is set again only in the
        // onStart or onSuccess callbacks.
        if (!isPullFooterRefreshSuccess) {
            return;
        }
        isPullFooterRefreshSuccess = false;

        // The range covers 20 items from pageNum. For example, pageNum 2 requests offsets 40 to
        // 60.
        AlertManager.getInstance().getFooterRefresh(getHelper().getString("USER_NAME"),
                isRefresh, deviceUid, categories, startMillionSeconds,
                endMillionSeconds, (pageNum) * 20, (pageNum + 1) * 20,
                new DataCallback<List<Alert>>() {

                    @Override
                    public void onStart() {
                        // Re-enables loading and ends the footer animation without touching the
                        // list or pageNum.
                        isPullFooterRefreshSuccess = true;
                        AntsLog.d(TAG, "getFooterRefresh onFailure");
                        alertPullToRefresh.onFooterRefreshComplete();
                    }

                    @Override
                    public void onSuccess(List<Alert> result) {
                        isPullFooterRefreshSuccess = true;
                        AntsLog.d(TAG, "getFooterRefresh onSuccess, result:" + result.size());
                        alertPullToRefresh.onFooterRefreshComplete();
                        onSuccessUpdateView(result);
                        // Advanced only after the results are shown, so the next footer load asks
                        // for the following page.
                        pageNum++;
                    }

                    @Override
                    public void onFinish() {
                        AntsLog.d(TAG, "getFooterRefresh onUpdate");
                        // Restarts from page 0 with a non-refresh load. That call returns at once
                        // if the flag is still false.
                        pageNum = 0;
                        pullFooterRefresh(false);
                    }
                });
    }

    /**
     * 刷新最新的信息
     */
    @Override
    protected void pullHeaderRefresh() {
        AntsLog.d(TAG, "getHeaderRefresh isPullHeaderRefreshSuccess : " + isPullHeaderRefreshSuccess);
        if (!isPullHeaderRefreshSuccess) {
            return;
        }
        isPullHeaderRefreshSuccess = false;

        // Always requests the first 20 items, offsets 0 to 20, whatever pageNum is.
        AlertManager.getInstance().getHeaderRefresh(getHelper().getString("USER_NAME"), deviceUid,
                categories, startMillionSeconds, endMillionSeconds, 0, 20,
                new DataCallback<List<Alert>>() {
                    @Override
                    public void onStart() {
                        isPullHeaderRefreshSuccess = true;
                        AntsLog.d(TAG, "getHeaderRefresh onFailure");
                        alertPullToRefresh.onHeaderRefreshComplete();
                    }

                    @Override
                    public void onSuccess(List<Alert> result) {
                        AntsLog.d(TAG, "getHeaderRefresh onSuccess, result:" + result.size());
                        isPullHeaderRefreshSuccess = true;
                        alertPullToRefresh.onHeaderRefreshComplete();
                        onSuccessUpdateView(result);
                        // Setting pageNum to 1 makes the next footer load continue at offsets 20
                        // to 40.
                        pageNum = 1;
                    }

                    @Override
                    public void onFinish() {
                        AntsLog.d(TAG, "getHeaderRefresh onUpdate");
                        pageNum = 0;
                        pullFooterRefresh(false);
                    }
                });
    }

    /**
     * 将选中的消息标记为已读
     */
    @Override
    public void readMessage() {
        // Marks the selection as read and unchecked, then saves it to the database.
        for (Alert alert : alertDeleteList) {
            alert.setReadState(1);  // 设置消息是已读
            alert.setCheckState(0);
        }
        notifyDataSetChanged();
        // 记录消息以读条数
        StatisticHelper.reportReadedMessage(getActivity(), alertDeleteList.size());
        AlertDbManager.getInstance().addAlertInfoList(alertDeleteList);
        alertDeleteList.clear();
        getHelper().showMessage(R.string.alert_readed_success);
    }

    @Override
    protected void updateChooseList(Alert alert) {
        // Taps on other users' alerts are ignored. Toggling the check state and then adding or
        // removing keeps alertDeleteList in step with the checked alerts.
        if (!alert.isMine())
            return;

        if (alert.getCheckState() == 1) {
            alert.setCheckState(0);
        } else {
            alert.setCheckState(1);
        }
        if (alert.getCheckState() == 1) {
            alertDeleteList.add(alert);
        } else {
            alertDeleteList.remove(alert);
        }
    }

    @Override
    protected void updateChooseState(boolean isCheck) {
        // Cleared first so select-all adds no duplicates; with isCheck false the list ends empty.
        // Only own alerts are touched.
        alertDeleteList.clear();
        for(Alert alert : myAlertList) {
            alert.setCheckState(isCheck ? 1 : 0);
            if(alert.getCheckState() == 1)
                alertDeleteList.add(alert);
        }
    }
    @Override
    protected void updateViewWhenRequestDataSuccess(List<Alert> alerts) {
        // A null result is ignored. New alerts are appended to alertList, and own alerts are also
        // added to myAlertList so they can be selected.
        if (alerts != null) {
            alertList.addAll(alerts);
            for (Alert alert : alerts) {
                if (alert.isMine()) {
                    myAlertList.add(alert);
                }
            }
        }
    }
}
