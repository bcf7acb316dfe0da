/*
 * Claims the free cloud-plan benefit for the camera in the intent's "uid" when the next button is
 * tapped, then returns to MainActivity. Success and failure of the request end the same way and
 * differ only in what they log. The back arrow and the back key also jump to the main screen
 * without waiting for the request.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class CloudFreeInterestsActivity extends SimpleBarRootActivity {

    private final String TAG = "CloudFreeInterestsActivity";
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_free_interests);
        hideTitleBar(true);
        uid = getIntent().getStringExtra("uid");

        findView(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                getCloudFreeInterests();
            }
        });
    }

    /**
     * 请求云套餐免费权益，完成后返回首页
     */
    private void getCloudFreeInterests() {
        // The request runs on the io scheduler and its result comes back on the main thread;
        // AutoDispose ties the subscription to this activity's scope.
        CloudApi.getFreeAlarmPushByMethod(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(
                        new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject jsonObject) throws Exception {
                                AntsLog.d(TAG, "-------------------------getCloudFreeInterests : jsonObject = " + jsonObject);
                                // The error path below runs the same two steps, so a failed claim
                                // still lets the user move on.
                                dismissLoading();
                                jumpTomain();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AntsLog.d(TAG, "-------------------------getCloudFreeInterests : throwable.getMessage() = " + throwable.getMessage());
                                dismissLoading();
                                jumpTomain();
                            }
                        }
                );

    }

    private void jumpTomain() {
        Intent intent = new Intent(CloudFreeInterestsActivity.this,MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity and
        // delivers the intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onNavigationIconClick(View v) {
        super.onNavigationIconClick(v);
        jumpTomain();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and jumpTomain still starts MainActivity, so the back key
        // behaves like the navigation arrow.
        super.onBackPressed();
        jumpTomain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
