/*
 * Welcome screen whose next button sends a free-flow request for the device uid taken from the
 * "uid" extra, then opens MainActivity. The request runs on the io scheduler and is tied to the
 * activity's scope provider through AutoDispose. Success, failure, back and the navigation icon
 * all lead to MainActivity.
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

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class CloudWelcome4GNewActivity extends SimpleBarRootActivity {
    private final String TAG = "CloudWelcomeNewActivity";
    private String uid;

    private void jumpTomain() {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes the
        // activities above it instead of stacking a new one; this screen then finishes.
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void sendFreeFlow() {
        CloudApi.putFreeFlow(uid)
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        // The response content is ignored; only completion matters.
                        jumpTomain();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request still continues to the main screen.
                        jumpTomain();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super handles back first, and jumpTomain then starts MainActivity and finishes.
        super.onBackPressed();
        jumpTomain();
    }

    @Override
    public void onNavigationIconClick(View v) {
        super.onNavigationIconClick(v);
        jumpTomain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_welcome_4g_new);

        uid = getIntent().getStringExtra("uid");

        findView(R.id.tv_next).setOnClickListener(v -> {
            sendFreeFlow();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
