/*
 * Lists the users a camera has been shared with and lets the owner revoke each share. The single
 * userList backs the adapter. requestData refills it from the server on every resume and on
 * pull-to-refresh, and a confirmed delete removes one entry after the server agrees. On
 * navigation-icon or back exit, finishActivity stores the remaining count as "user_count" in the
 * result. DeviceShareManagerActivity reads that count to update its label.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.ShareUserInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.http.HttpClientV4;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.dorvania.yicamera.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceShareInvitedActivity extends SimpleBarRootActivity implements BaseRecyclerAdapter.OnItemClickListener,
        RefreshLayout.OnRefreshListener {


    private BaseRecyclerAdapter adapter;
    /**
     * Backing list read by the adapter; requestData replaces its contents and a successful revoke
     * removes one entry, each followed by notifyDataSetChanged.
     */
    private List<ShareUserInfo> userList = new ArrayList<>();

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Looked up from the "uid" extra; its UID is what requestData sends to fetch the invitee list.
     */
    private DeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.devshare_invited_title));
        setContentView(R.layout.activity_device_share_invited);
        String uid = getIntent().getStringExtra("uid");
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findView(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new BaseRecyclerAdapter(R.layout.item_invited_list) {
            @Override
            public void onBindViewData(AntsViewHolder holder, final int position) {
                // The position is captured at bind time; the delete button passes it to
                // deleteUser, which reads the list at that index when tapped.
                final ShareUserInfo userInfo = userList.get(position);
                holder.getTextView(R.id.tvNickname).setText(userInfo.nickName);
                ImageLoader.getInstance().displayImage(userInfo.avatar, holder.getImageView(R.id.ivAvatar));
                String date = String.format(getString(R.string.devshare_invited_date), userInfo.sharedTime);
                holder.getTextView(R.id.tvDesc).setText(date);
                // The listener is replaced on every bind, so after a data change each button
                // carries its row's current position.
                holder.getButton(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteUser(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return userList.size();
            }
        };
        adapter.setItemClickListener(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including when returning from another screen; onRefresh reloads
        // without opening this loading indicator.
        showLoading();
        requestData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onRefresh() {
        requestData();
    }


    @Override
    public void onNavigationIconClick(View v) {
        // The result has to be set before the superclass closes the screen, which is why
        // finishActivity runs first here and in onBackPressed.
        finishActivity();
        super.onNavigationIconClick(v);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    private void deleteUser(final int position) {
        final ShareUserInfo inviteeInfo = userList.get(position);
        SimpleDialogFragment.newInstance()
                .setMessage(getString(R.string.devshare_invited_delete_prompt))
                .setLeftButtonText(getString(R.string.devshare_invited_delete_cancel))
                .setRightButtonText(getString(R.string.devshare_invited_delete_ok))
                .cancelable(true)
                .setDialogClickListener(new SimpleDialogClickListener() {
                    // The left button is labeled "cancel" and the right one "ok", and the deletion
                    // runs from the right button.
                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                    }

                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                        showLoading();
                        // The entry was taken when the prompt opened, so a refresh of the list
                        // while the dialog is open does not change which user is revoked.
                        User user = UserManager.getInstance().getUser();
                        HttpClientV4 httpClient = new HttpClientV4(user.getUserToken(), user.getUserTokenSecret());
                        String userid = user.getUserAccount();
                        // The camera uid is read again from the launching intent rather than from
                        // deviceInfo.
                        String uid = getIntent().getStringExtra("uid");
                        httpClient.cancelDeviceShareByOwner(userid, uid, inviteeInfo.userID, new YiJsonHttpResponseHandler() {
                            @Override
                            public void onYiSuccess(int statusCode, JSONObject response) {
                                if (response.optInt("code", -1) == 20000) {
                                    // The list shrinks locally without a refetch, so a later
                                    // "user_count" already reflects the revoke: three invitees and
                                    // one revoke return 2.
                                    userList.remove(inviteeInfo);
                                    refreshLayout.updateRefreshTime();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Any code other than 20000 leaves the list unchanged and
                                    // shows the failure message.
                                    showFailure();
                                }
                                dismissLoading();
                            }

                            @Override
                            public void onYiFailure(int statusCode, String errorResponse) {
                                dismissLoading();
                                showFailure();
                            }
                        });
                    }
                })
                .show(getSupportFragmentManager());
    }


    private void requestData() {
        User user = UserManager.getInstance().getUser();
        HttpClientV4 httpClient = new HttpClientV4(user.getUserToken(), user.getUserTokenSecret());
        String userid = user.getUserAccount();
        httpClient.getDeviceInviteeList(userid, deviceInfo.UID, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                if (response.optInt("code", -1) == 20000) {
                    // Cleared before parsing so the list holds only this reply's users. If a
                    // JSONException stops the loop, entries parsed before the bad element stay in
                    // the list.
                    userList.clear();
                    JSONArray ja = response.optJSONArray("data");
                    try {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            ShareUserInfo shareUser = new ShareUserInfo();
                            // optString turns missing fields into empty strings, so a row can
                            // appear with an empty nickname or avatar address.
                            shareUser.userID = jo.optString("userid");
                            shareUser.avatar = jo.optString("image");
                            shareUser.nickName = jo.optString("nickname");
                            shareUser.sharedTime = jo.optString("sharedtime");
                            userList.add(shareUser);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showFailure();
                }
                dismissLoading();
                // Stops the pull-to-refresh state and stamps the refresh time on every success
                // reply, and the failure callback does the same.
                refreshLayout.setRefreshing(false);
                refreshLayout.updateRefreshTime();
            }

            @Override
            public void onYiFailure(int statusCode, String errorResponse) {
                dismissLoading();
                showFailure();
                refreshLayout.setRefreshing(false);
                refreshLayout.updateRefreshTime();
            }
        });

    }


    private void showFailure() {
        getHelper().showMessage(getString(R.string.devshare_invited_delete_fail));
    }

    /**
     * Only stores the current list size as the result; the caller closes the screen afterwards.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("user_count", userList.size());
        setResult(RESULT_OK, intent);
    }


}
