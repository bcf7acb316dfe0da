/*
 * Activates a free cloud plan for one camera. The uid comes from the intent; when it is empty,
 * checkActive joins the uids of all owned cameras and asks the cloud service which of them
 * qualify, keeping the first that does. Pressing open queries that uid again and, only if it still
 * qualifies, calls activateFreeCloud, then shows a toast and closes. Cancel just closes the
 * screen.
 */
package com.dorvania.yicamera.activity.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.ToastUtil;
import com.syvolin.babycam.R;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.List;

public class CloudBabyOnekeyOpenActivity extends BaseActivity implements View.OnClickListener{

    private String uid;
    private List<DeviceInfo> deviceInfoList;
    private DeviceInfo deviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dorvania.yicamera.R.layout.activity_cloud_baby_onekey);
        initView();
    }

    private void initView(){
        uid = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(uid)){
            deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        }
        if (TextUtils.isEmpty(uid)){
            checkActive();
        }
        findView(R.id.tvCancel).setOnClickListener(this);
        findView(com.dorvania.yicamera.R.id.tvOpen).setOnClickListener(this);
    }
    
    private void checkActive(){
        deviceInfoList = DevicesManager.getInstance().getOwnedCameras();
        // Builds a comma-separated list; e.g. cameras A, B and C give "A,B,C,", and the trailing
        // comma is then removed to leave "A,B,C".
        StringBuffer stringBuffer = new StringBuffer();
        for (DeviceInfo info:deviceInfoList){
            stringBuffer.append(info.UID);
            stringBuffer.append(",");
        }
        // With no cameras the buffer is empty and lastIndexOf would return -1, so this guard keeps
        // deleteCharAt from throwing; the empty check below then skips the request.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
        }
        Log.i("TAG", "stringBuffer：" + stringBuffer);
        if (TextUtils.isEmpty(stringBuffer)){
            return;
        }
        CloudEnv.getCloudService().getActiveInfo(stringBuffer.toString()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<List<FreeCloudInfo>>(){
            @Override
            public void onNext(List<FreeCloudInfo> result){
            // Only the first qualifying device is kept; if none qualify, uid stays empty and the
            // open button does nothing.
            if (!result.isEmpty()){
                for (FreeCloudInfo info:result){
                    if (info.shouldActive()){
                        uid = info.getUid();
                        break;
                    }
                }
            }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvCancel:
                finish();
                break;
            case com.dorvania.yicamera.R.id.tvOpen:
                // Also covers taps made before the lookup in checkActive has returned.
                if (TextUtils.isEmpty(uid)){
                    return;
                }
                CloudManager.getInstance().queryFreeCloudInfo(uid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<FreeCloudInfo>(){
                    @Override
                    public void onNext(FreeCloudInfo result){
                        // Re-checks eligibility for the chosen uid, so activation is attempted
                        // only when the server still says the plan should be activated.
                        if (result != null && result.shouldActive()){
                            startActivateOrder();
                        }
                    }
                });

                break;
        }
    }

    // 首次激活
    private void startActivateOrder(){
        // Loading is dismissed in both onNext and onError; on error the base observer's handling
        // runs first and the screen stays open.
        showLoading();
        CloudManager.getInstance().activateFreeCloud(uid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<String>(){
            @Override
            public void onNext(String result){
                dismissLoading();
                    ToastUtil.show("激活成功");
                    finish();
            }

            @Override
            public void onError(Throwable result){
                super.onError(result);
                dismissLoading();
            }
        });
    }

}
