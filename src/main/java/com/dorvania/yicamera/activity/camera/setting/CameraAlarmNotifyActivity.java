/*
 * Screen for a camera's alarm notification settings, started with the device uid and its current
 * is_person and is_video values as extras. The person switch sends an alarm mode straight to the
 * camera through its command helper. The video switch is only kept locally and handed back as the
 * activity result on leaving. The app push and Weixin push switches are read and written through
 * HttpClientV4. Their handlers put the switch back when a write fails. Turning Weixin push on
 * while unbound fetches a QR code and sends a JumpToBizProfile request. When the user comes back,
 * onResume waits five seconds and reads the Weixin status again.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.http.HttpClientV4;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class CameraAlarmNotifyActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {

    private static final String TAG = "CameraAlarmNotifyActivity";

    /**
     * Created when the activity field is initialised, with the activity as context; onCreate
     * registers it before any sendReq can run.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this,
            "YOUR_WECHAT_APP_ID", true);
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;

    private zjSwitch swPerson, swVideo, swAppNotify, swWeixin;
    private LabelLayout llWeixinPublic;

    /**
     * Kept to 0 or 1 by the check in onCreate and by onSwitchChanged.
     */
    private int isPerson = 0;
    /**
     * Always "0" or "1" after onCreate; on leaving it is compared with the original extra to
     * decide whether a result is returned.
     */
    private String isVideo = "1";
    /**
     * Set only from the getWeixinPush response; decides whether switching Weixin on starts the
     * binding dialog or just enables push.
     */
    private boolean isBindWeixin;
    private String uid, userid;
    /**
     * Becomes true only after sendReq succeeds in jumpToWeixin, and is consumed once in onResume.
     */
    private boolean toWeixin;

    /**
     * Each request passes its own code to both showLoading and dismissLoading, so the two calls of
     * one request carry the same code.
     */
    private static final int BIND_WEIXIN_CODE = 1;
    private static final int GET_WEIXIN_PUSH_CODE = 2;//获取微信推送
    private static final int GET_APP_PUSH_CODE = 3;
    private static final int SET_WEIXIN_PUSH_CODE = 4;//设置微信推送
    private static final int SET_APP_PUSH_CODE = 5;
    private HttpClientV4 httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_notify);
        setTitle(R.string.camera_setting_alarm_setting);

        api.registerApp("YOUR_WECHAT_APP_ID");

        //获取变量
        isPerson = getIntent().getIntExtra("is_person", 0);
        // Any value other than 0 or 1 falls back to 0; for example an extra of 2 becomes 0.
        if (isPerson != 0 && isPerson != 1)
            isPerson = 0;
        isVideo = getIntent().getStringExtra("is_video");

        // A missing extra gives null, which matches neither literal, so it becomes "1"; so does
        // any other string such as "2".
        if (!("0".equals(isVideo)) && !("1".equals(isVideo)))
            isVideo = "1";
        uid = getIntent().getStringExtra("uid");
        // mDevice is null when the uid is unknown, and mAntsCamera then stays unset; initView
        // hides the person row in that case.
        mDevice = DevicesManager.getInstance().findDeviceByUID(uid);
        if (mDevice != null) {
            mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
            // The connection is started here; setAlarmMode later goes through this same camera's
            // command helper.
            mAntsCamera.connect();
        }

        User user = UserManager.getInstance().getUser();
        // One client built from the user's token pair serves all four push requests and the QR
        // code request.
        httpClient = new HttpClientV4(user.getUserToken(), user.getUserTokenSecret());

        userid = UserManager.getInstance().getUser().getUserAccount();
        initView();
        // Runs after initView because the response handlers write to the switches that initView
        // looks up.
        requestDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //微信页面返回时
        if (toWeixin) {
            // Cleared first so the delayed status check runs only once per return from Weixin.
            toWeixin = false;
            //延迟5s调用接口
            showLoading();
            // After 5000 ms the status is read again; the untagged loading shown above is
            // dismissed here, while getWeixinPush manages its own tagged one.
            doInUI(new Runnable() {
                @Override
                public void run() {
                    getWeixinPush();
                    dismissLoading();
                }
            }, 5000L);

        }

    }

    private void initView() {
        LabelLayout llAlarmPerson = (LabelLayout) findView(R.id.llAlarmPerson);
        llAlarmPerson.setOnClickListener(this);
        swPerson = (zjSwitch) llAlarmPerson.getIndicatorView();
        swPerson.setOnSwitchChangedListener(this);
        // The person and video switches start from the extras; the app and Weixin switches get
        // their state later from the server responses.
        swPerson.setChecked(isPerson == 1);
        LabelLayout llAlarmVideo = (LabelLayout) findView(R.id.llAlarmVideo);
        llAlarmVideo.setOnClickListener(this);
        swVideo = (zjSwitch) llAlarmVideo.getIndicatorView();
        swVideo.setOnSwitchChangedListener(this);
        swVideo.setChecked("1".equals(isVideo));

        LabelLayout llAPPNotify = (LabelLayout) findView(R.id.llAPPNotify);
        llAPPNotify.setOnClickListener(this);
        swAppNotify = (zjSwitch) llAPPNotify.getIndicatorView();
        swAppNotify.setOnSwitchChangedListener(this);

        LabelLayout llWeixin = (LabelLayout) findView(R.id.llWeixin);
        llWeixin.setOnClickListener(this);
        swWeixin = (zjSwitch) llWeixin.getIndicatorView();
        swWeixin.setOnSwitchChangedListener(this);

        llWeixinPublic = (LabelLayout) findView(R.id.llWeixinPublic);
        llWeixinPublic.setOnClickListener(this);

        // The push section is shown only when AppConfig.IsChina() is true; requestDate uses the
        // same check, so push requests are made only in that case.
        if (AppConfig.IsChina()) {
            findView(R.id.llAlarmNotifyLayout).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llAlarmNotifyLayout).setVisibility(View.GONE);
        }

        //只针对Htwo1,需要改成通用的
        if (mDevice != null && "yunyi.camera.htwo1".equals(mDevice.model)) {
            llAlarmPerson.setVisibility(View.VISIBLE);
        } else {
            llAlarmPerson.setVisibility(View.GONE);
        }



    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llAlarmPerson:
                // A tap on a row goes through the same path as touching the switch, with the state
                // inverted; for example a checked switch is sent false.
                onSwitchChanged(swPerson, swPerson.isChecked() ? false : true);
                break;
            case R.id.llAlarmVideo:
                onSwitchChanged(swVideo, swVideo.isChecked() ? false : true);
                break;
            case R.id.llAPPNotify:
                onSwitchChanged(swAppNotify, swAppNotify.isChecked() ? false : true);
                break;
            case R.id.llWeixin:
                onSwitchChanged(swWeixin, swWeixin.isChecked() ? false : true);
                break;
            case R.id.llWeixinPublic:
                // Opens the Weixin public account page for the same device uid.
                Intent intent = new Intent(this, CameraAlarmWeixinPublicActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onSwitchChanged(zjSwitch obj, boolean status) {
        //修改哪个值
        if (obj == swPerson) {
            // The camera gets 1 or 0 as the alarm mode; the result is only logged, and the switch
            // is not reverted on error.
            isPerson = status ? 1 : 0;
            mAntsCamera.getCommandHelper().setAlarmMode(status ? 1 : 0, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                    AntsLog.d(TAG, "setAlarmMode onResult, alarmMode:" + (data != null ? data.v2_alarm_mode : "null"));
                }

                @Override
                public void onError(int errorCode) {
                    AntsLog.d(TAG, "setAlarmMode onError" + errorCode);
                }
            });
        } else if (obj == swVideo) {
            // Not sent anywhere here; it goes back to the caller through onNavigationIconClick.
            isVideo = status ? "1" : "0";
        } else if (obj == swAppNotify) {
            setAppPush(status);
        } else if (obj == swWeixin) {
            // Unbound and turning on opens the binding dialog. The switch is still shown as
            // checked below, and the dialog's cancel or a failed jump unchecks it again.
            if (!isBindWeixin && status) {
                showOpenWeixinPush();
            } else {
                //开启或关闭微信推送
                if (status)
                    setWeixinPush(true);
                else
                    showCloseWeixinPush();
            }
        }
        // The switch shows the requested state right away; the asynchronous handlers and dialogs
        // put it back when the change does not go through.
        obj.setChecked(status);
    }

    @Override
    public void onNavigationIconClick(View v) {
        // A result is set only when isVideo differs from the original extra. For example, an extra
        // of "1" that is now "0" returns is_video "0" along with is_weixin. A missing extra never
        // equals isVideo, so a result is always set in that case.
        String preIsVideo = getIntent().getStringExtra("is_video");
        if (isVideo.equals(preIsVideo)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("is_video", isVideo);
            intent.putExtra("is_weixin", isBindWeixin ? "1" : "0");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the navigation icon, so the result is set either way.
        onNavigationIconClick(null);
    }

    private void requestDate() {
        // Both push reads are made only in the China configuration, the same one in which the push
        // section is visible.
        if (AppConfig.IsChina()) {
            getAppPush();
            getWeixinPush();
        }
    }


    //获取微信推送设置
    private void getWeixinPush() {
        showLoading(GET_WEIXIN_PUSH_CODE);
        httpClient.getWeixinStatus(userid, uid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                dismissLoading(GET_WEIXIN_PUSH_CODE);
                AntsLog.d("getWeixinStatus", "result:" + response);
                // Code 20000 counts as success, and push_flag defaults to 1 when absent; for
                // example data {"bind_openid":true} turns the switch on and shows the public
                // account row.
                int code = response.optInt("code");
                JSONObject data = response.optJSONObject("data");
                if (code == 20000 && data != null) {
                    int pushFlag = data.optInt("push_flag", 1);
                    isBindWeixin = data.optBoolean("bind_openid");
                    if (isBindWeixin) {
                        swWeixin.setChecked(pushFlag == 1);
                        llWeixinPublic.setVisibility(View.VISIBLE);
                    } else {
                        swWeixin.setChecked(false);
                        llWeixinPublic.setVisibility(View.GONE);
                    }
                } else {
                    //错误，判定为未绑定
                    swWeixin.setChecked(false);
                    llWeixinPublic.setVisibility(View.GONE);
                }
            }

            @Override
            public void onYiFailure(int statusCode, String response) {
                dismissLoading(GET_WEIXIN_PUSH_CODE);
                //错误，判定为未绑定
                swWeixin.setChecked(false);
                llWeixinPublic.setVisibility(View.GONE);
            }
        });
    }


    //设置微信推送
    private void setWeixinPush(final boolean status) {
        showLoading(SET_WEIXIN_PUSH_CODE);
        // The server receives "1" or "0". A non-20000 code or a failure flips the switch back to
        // !status; isBindWeixin is not touched.
        String s = status ? "1" : "0";
        httpClient.setWeixinStatus(userid, uid, s, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject resopnseJson) {
                dismissLoading(SET_WEIXIN_PUSH_CODE);
                AntsLog.d(TAG, "weixin set_weixin_push_success:" + resopnseJson);
                int code = resopnseJson.optInt("code");
                if (code != 20000)
                    swWeixin.setChecked(!status);
            }

            @Override
            public void onYiFailure(int statusCode, String response) {
                dismissLoading(SET_WEIXIN_PUSH_CODE);
                AntsLog.d(TAG, "weixin set_weixin_push_fail");
                swWeixin.setChecked(!status);
            }
        });
    }


    /**
     * Fetches a QR code string and passes it as extMsg of a JumpToBizProfile request. Only when
     * sendReq returns true does it set toWeixin and return early, keeping the switch checked.
     * Every other path, including a missing code field, unchecks the switch.
     */
    private void jumpToWeixin() {
        showLoading(BIND_WEIXIN_CODE);
        httpClient.getWechatQRcode(userid, uid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d(TAG, "weixin get_qrcode_success:" + response);
                if (response != null && response.has("code")) {
                    int code = response.optInt("code");
                    if (20000 == code) {
                        String qr = response.optString("qrCode");
                        JumpToBizProfile.Req jreq = new JumpToBizProfile.Req();
                        jreq.toUserName = "gh_000000000000";
                        jreq.profileType = 1;
                        jreq.extMsg = qr;
                        if (api.sendReq(jreq)) {
                            toWeixin = true;
                            return;
                        }
                    }
                }
                //异常
                swWeixin.setChecked(false);
            }

            @Override
            public void onYiFailure(int statusCode, String response) {
                //异常
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d(TAG, "weixin get_qrcode_fail");
                swWeixin.setChecked(false);
            }
        });

    }


    /**
     * The left button cancels and puts the switch back off; the right button starts the QR code
     * and jump flow.
     */
    private void showOpenWeixinPush() {
        getHelper().showDialog(R.string.weixin_alarm_open, R.string.my_return, R.string.go_config, new SimpleDialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                swWeixin.setChecked(false);
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                jumpToWeixin();
            }
        });
    }


    /**
     * 没有留存，点击ok就关闭，点击返回回退
     */
    private void showCloseWeixinPush() {
        getHelper().showDialog(R.string.weixin_alarm_close, R.string.my_return, R.string.ok_close, new SimpleDialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                swWeixin.setChecked(true);
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                setWeixinPush(false);
            }
        });
    }

    /**
     * Reads app_push_flag, defaulting to 1. Only a 20000 response with data and a flag other than
     * 1 leaves the switch off. Any other code, missing data or a failure turns it on; for example
     * {"app_push_flag":0} gives off.
     */
    private void getAppPush() {
        showLoading(GET_APP_PUSH_CODE);
        httpClient.getAppPush(userid, uid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject resopnseJson) {
                dismissLoading(GET_APP_PUSH_CODE);
                try {
                    AntsLog.d("weixin", "get_app_push_success:" + resopnseJson);
                    int code = resopnseJson.optInt("code");
                    JSONObject data = resopnseJson.optJSONObject("data");
                    if (code == 20000 && data != null) {
                        int app_push_flag = data.optInt("app_push_flag", 1);
                        swAppNotify.setChecked(app_push_flag == 1);
                    } else
                        swAppNotify.setChecked(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onYiFailure(int statusCod, String response) {
                dismissLoading(GET_APP_PUSH_CODE);
                AntsLog.d("weixin", "get_app_push_fail");
                swAppNotify.setChecked(true);
            }
        });
    }

    /**
     * A 20000 code returns early and keeps the new state. Any other code, or an exception while
     * reading the response, falls through to flip the switch back.
     */
    private void setAppPush(final boolean status) {
        showLoading(SET_APP_PUSH_CODE);
        String s = status ? "1" : "0";
        httpClient.setAppPush(userid, uid, s, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject resopnseJson) {
                dismissLoading(SET_APP_PUSH_CODE);
                try {
                    AntsLog.d("weixin", "set_app_push_success:" + resopnseJson);
                    int code = resopnseJson.optInt("code");
                    if (code == 20000)
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                swAppNotify.setChecked(!status);
            }

            @Override
            public void onYiFailure(int statusCode, String response) {
                dismissLoading(SET_APP_PUSH_CODE);
                AntsLog.d("weixin", "set_app_push_fail");
                swAppNotify.setChecked(!status);
            }
        });
    }

}
