/*
 * Builds the account tab of the main screen: it shows the user's avatar and name, the camera
 * count, a message red dot and a cloud-subscription expiry label, and sends each tapped row to
 * another screen or flow. onViewCreated binds the views, sets region-dependent visibility through
 * RegionConfig, draws the cached user data and starts the first server refresh. onResume repeats
 * those refreshes on later returns and uses UserGetInfoOnState to skip the duplicate right after
 * creation. Server replies arrive in callbacks that write into views, into the shared info field
 * and into CloudManager, whose stored subscription bean onClick reads later.
 */
package com.dorvania.yicamera.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.FaceManageActivity;
import com.dorvania.yicamera.activity.alexa.SmartIntegrationsActivity;
import com.dorvania.yicamera.activity.ap.ApConnectActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceSharePreviewActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareQRCodeScanActivity;
import com.dorvania.yicamera.activity.message.NotificationActivity;
import com.dorvania.yicamera.activity.user.AboutActivity;
import com.dorvania.yicamera.activity.user.ContactUsActivity;
import com.dorvania.yicamera.activity.user.FaqAndFeedbackActivity;
import com.dorvania.yicamera.activity.user.MyCustomerServiceActivity;
import com.dorvania.yicamera.activity.user.OptimizOrSuggestActivity;
import com.dorvania.yicamera.activity.user.UserDetailActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.EchoInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.util.AlexaLoginUtil;
import com.dorvania.yicamera.view.AttendView;
import com.dorvania.yicamera.view.LabelLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;
import com.syvolin.cloud.newCloud.activity.TaskActivity;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the single click listener for every tappable row in its layout; onClick dispatches on
 * the view id, so any new clickable view must be registered in onViewCreated and given a case
 * there.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "UserFragment";
    private LabelLayout llMessage2;
    private LinearLayout llAdvanced;

    private LabelLayout llShare;

    private TextView tv_red;
    private TextView tv_validate;
    private TextView tvCameraCount;
    private TextView tv_notice_new;
    private View tvCloudTip;

    /**
     * Values for UserGetInfoOnState; they are per-instance finals, not static constants, so they
     * can only be read through a fragment instance.
     */
    public final int STATE_VIEW_CREATE = 0;
    public final int STATE_RESUME = 1;

    /**
     * Starts at -1, before any view exists; onViewCreated sets it to STATE_VIEW_CREATE, and the
     * first visible onResume moves it to STATE_RESUME, so every later resume counts as a return to
     * the tab.
     */
    public int UserGetInfoOnState = -1;

    /**
     * Counts failed avatar loads across the whole life of this fragment instance; nothing shown
     * resets it.
     */
    private int retries = 0;
    private AttendView ll_attend;
    private LabelLayout llRecharge;
    /**
     * The permission requested with code 104 before the share QR scanner opens;
     * permissionRequestListener reacts to the same code.
     */
    private String[] permissionArrayScan = new String[]{Manifest.permission.CAMERA};

    /**
     * Inflates without a parent, so the root's own layout params from the XML are not applied
     * against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, null);
    }

    /**
     * On the first visible resume after onViewCreated the state is still STATE_VIEW_CREATE, so the
     * user and message refreshes are skipped because onViewCreated has just run them. From then on
     * every visible resume refetches both. The subscription query runs on every visible resume,
     * including the first. The echo-info reset and refetch outside China run even while the
     * fragment is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            AntsLog.d(TAG, "UserGetInfoOnState =" + UserGetInfoOnState);
            if (UserGetInfoOnState != STATE_VIEW_CREATE) {
                updateInfoServer();
                updateDeviceShareMsgCount();
            }
            requestnearlysevenday();
            UserGetInfoOnState = STATE_RESUME;
        }
        // The release is needed before getEchoInfo, which overwrites AlexaLoginUtil.codeChallenge
        // with the new skillId.
        if (!RegionConfig.isChinaCountry()) {//海外数据支持添加alexa
            AlexaLoginUtil.getInstance(getContext().getApplicationContext()).release();
            getEchoInfo();
        }

    }

    /**
     * Views are bound here, so fields such as tv_validate, tvCameraCount and llMessage2 stay null
     * until this has run; the public update methods rely on that order or guard against it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llMessage2 = (LabelLayout) findView(R.id.llMessage2);
        llMessage2.setOnClickListener(this);
        llAdvanced = ((LinearLayout) findView(R.id.llAdvanced));
        llAdvanced.setOnClickListener(this);
        llShare = (LabelLayout) findView(R.id.llShare);
        llShare.setOnClickListener(this);
        tv_red = findView(R.id.tv_red);
        // The red marker is shown whenever E911Manager reports no active service, and is hidden
        // otherwise.
        tv_red.setVisibility(E911Manager.instance.isInService() ? View.GONE : View.VISIBLE);
        tv_validate = findView(R.id.tv_validate);
        tv_notice_new = findView(R.id.tv_notice_new);
        findView(R.id.llFace).setOnClickListener(this);
        LabelLayout llContactUs = findView(R.id.llContact);
        // The contact row is only made visible and clickable on the EU or USA servers; elsewhere
        // it keeps the visibility set in the layout and gets no listener.
        boolean visible = RegionConfig.isEuServer() || RegionConfig.isUsaServer();
        if (visible) {
            llContactUs.setVisibility(View.VISIBLE);
            llContactUs.setOnClickListener(this);
        }
        // The face row shows only when DevicesManager knows a face-detect device, read once here;
        // it is not rechecked on resume.
        findView(R.id.llFace).setVisibility(DevicesManager.getInstance().hasFaceDetectDevice() ? View.VISIBLE : View.GONE);
        findView(R.id.llAbout2).setOnClickListener(this);
        findView(R.id.llFAQ2).setOnClickListener(this);
        findView(R.id.llOptimizOrSuggest).setOnClickListener(this);
        findView(R.id.llForum2).setOnClickListener(this);
        findView(R.id.llPhotoSave2).setOnClickListener(this);
        findView(R.id.llCoupons2).setOnClickListener(this);
        findView(R.id.llMyAward).setOnClickListener(this);
        findView(R.id.ivSetting).setOnClickListener(this);
        findView(R.id.ivAddShareCamera).setOnClickListener(this);
        findView(R.id.ivUserIcon).setOnClickListener(this);
        findView(R.id.llApMode).setOnClickListener(this);
        findView(R.id.llOrder).setOnClickListener(this);
        findView(R.id.flCouponOrder).setOnClickListener(this);
        findView(R.id.flCodeCharge).setOnClickListener(this);
        findView(R.id.llCloud).setOnClickListener(this);
        findView(R.id.llRecharge).setOnClickListener(this);
        findView(R.id.llAlexa).setOnClickListener(this);
        findView(R.id.llAlexaLink).setOnClickListener(this);
        findView(R.id.llCustomerService).setOnClickListener(this);

        // Region rules: the suggestion row appears only in China, while the link row and device
        // sharing appear only outside it.
        findView(R.id.llOptimizOrSuggest).setVisibility(RegionConfig.isChinaCountry() ? View.VISIBLE : View.GONE);
        findView(R.id.llAlexaLink).setVisibility(RegionConfig.isChinaCountry() ? View.GONE : View.VISIBLE);
        llShare.setVisibility(RegionConfig.isChinaCountry() ? View.GONE : View.VISIBLE);

        // Check-in, coupons, recharge, code exchange and the coupon order entry exist only for
        // China; ll_attend is assigned only on this branch, which is why refreshAttend checks it
        // for null.
        if (RegionConfig.isChinaCountry()) {
            ll_attend = findView(R.id.ll_attend);
            ll_attend.setVisibility(View.VISIBLE);
            ll_attend.loadAttendInfo(getScopeProvider());
            View llCoupons = findView(R.id.llCoupons);
            llCoupons.setVisibility(View.VISIBLE);
            llCoupons.setOnClickListener(this);
            findView(R.id.llRecharge).setVisibility(View.VISIBLE);
            findView(R.id.flCodeCharge).setVisibility(View.VISIBLE);
            findView(R.id.flCouponOrder).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llRecharge).setVisibility(View.GONE);
        }
        tvCloudTip = findView(R.id.tvCloudTip);
        tvCloudTip.setOnClickListener(this);
        // The cast assumes tvCloudTip sits directly in a LinearLayout and would throw
        // ClassCastException under any other parent; the height is fixed from a dimension
        // resource, not wrap_content.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvCloudTip.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.height_62dp);
        tvCloudTip.setLayoutParams(lp);
        tvCameraCount = (TextView) findView(R.id.tvCameraCount);
        updateCameraCount();

        // The cached user is drawn first so the header is filled at once; updateInfoServer may
        // redraw it once the fetch succeeds.
        refreshUserInfoLocal();

        // Setting the state before the refreshes lets the next onResume know they already ran.
        UserGetInfoOnState = STATE_VIEW_CREATE;
        updateInfoServer();
        updateDeviceShareMsgCount();
        StatisticHelper.reportYiEvent(getActivity(), YiEvent.PageMine);
    }

    /**
     * Reloads the check-in view from outside, for example after the user has checked in elsewhere;
     * it does nothing outside China or before onViewCreated has assigned ll_attend.
     */
    public void refreshAttend() {
        if (RegionConfig.isChinaCountry()) {
            if (ll_attend != null) {
                ll_attend.loadAttendInfo(getScopeProvider());
            }
        }

    }

    /**
     * Formats the number of visible devices into the label, e.g. three devices give the string
     * resource filled with 3. Any exception is only printed, including a null tvCameraCount before
     * the view exists or getString on a detached fragment.
     */
    public void updateCameraCount() {
        try {
            int count = DevicesManager.getInstance().getVisibleDevices().size();
            String msg = String.format(getString(R.string.user_camera_count_msg), count);
            tvCameraCount.setText(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows or hides the red dot on the message row from MainActivity's flag. It returns early
     * when detached or before views are bound, and it assumes the host is MainActivity, since the
     * cast would fail otherwise.
     */
    public void updateDeviceShareMsgCount() {
        if (getActivity() == null) {
            return;
        }
        if (llMessage2 == null)
            return;

        TextView tvMsgCount = null;
        if (llMessage2 != null) {
            tvMsgCount = (TextView) llMessage2.getDescriptionView();
        }
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (tvMsgCount != null) {
            // When set, the description view becomes an empty centred dot drawable rather than a
            // number. INVISIBLE, not GONE, keeps its space so the row layout does not shift.
            if (mainActivity.getUserNotifyRedPoint()) {
                tvMsgCount.setVisibility(View.VISIBLE);
                tvMsgCount.setGravity(Gravity.CENTER);
                tvMsgCount.setTextColor(getActivity().getResources().getColor(R.color.white));
                tvMsgCount.setBackgroundResource(R.drawable.ic_user_msg_red_point);
                tvMsgCount.setText("");
            } else {
                tvMsgCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only users whose type string equals "20" are refetched from the server; for others the
     * header shows only the locally cached data.
     */
    public void updateInfoServer() {
        if (UserManager.getInstance().getUser().getUserType().equals("20")) {
            refreshUserInfoServer();
        }
    }

    /**
     * Asks UserManager to fetch fresh user data and, on code 20000, redraws the header from the
     * updated cache. The redraw is skipped if the activity is gone or finishing, because findView
     * and Glide need a live host. Other codes and the Bundle callback are only logged.
     */
    private void refreshUserInfoServer() {
        UserManager.getInstance().fetchUserInfo(new ResultCallback<Boolean>() {
            @Override
            public void onResult(int errorCode, Boolean success) {
                if (errorCode == 20000) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    refreshUserInfoLocal();
                } else {
                    AntsLog.d(TAG, "refresh user info error:" + errorCode);
                }
            }

            @Override
            public void onResult(int resultCode, Bundle bundle) {
                AntsLog.d(TAG, "refresh user info error:" + resultCode);
            }

        });
    }

    /**
     * Loads the avatar with Glide only when the cached icon URI is non-empty; with an empty URI
     * the icon view keeps whatever drawable it already has. The name shown is the nickname or, if
     * that is empty, the mobile number.
     */
    private void refreshUserInfoLocal() {
        ImageView ivUserIcon = findView(R.id.ivUserIcon);
        User user = UserManager.getInstance().getUser();
        String uri = user.getUserIcon();
        if (!TextUtils.isEmpty(uri)) {

            final ImageView ivHead = findView(R.id.ivHead);

            Glide.with(this)
                    .asBitmap()
                    .load(new com.bumptech.glide.load.model.GlideUrl(uri))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        // Returning false in both listener methods lets Glide go on with its
                        // default handling, so the placeholder stays in place after a failure.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                            if (UserManager.getInstance().getUser().getUserType().equals("20")) {
                                // a failed avatar load refreshes the user info from the server, at most once
                                retries++;
                                // Clearing the icon before refetching means that, if the server
                                // sends no new icon, the next local redraw skips the Glide load
                                // entirely instead of retrying the same failing URI.
                                if (retries < 2) {
                                    UserManager.getInstance().getUser().setUserIcon("");
                                    refreshUserInfoServer();
                                }

                            }
                            return false;
                        }
                    })
                    .placeholder(R.drawable.ic_user_def)
                    .centerCrop()
                    .into(ivUserIcon);
        }

        TextView tvUserNickname = findView(R.id.tvUserNickname);
        String displayName = TextUtils.isEmpty(user.getUserNickName()) ? user.getUserMobile() : user.getUserNickName();
        tvUserNickname.setText(displayName);
    }


    /**
     * 6002 is the request code used when the avatar is tapped; a RESULT_OK from that screen
     * redraws the header from the cache, which the detail screen is expected to have updated. Any
     * other result leaves the view as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6002 && resultCode == Activity.RESULT_OK) {
            refreshUserInfoLocal();
        }
        AntsLog.e("===", "==requestCode=" + requestCode);
        AntsLog.e("===", "==resultCode=" + resultCode);
    }

    /**
     * Each case opens one screen or starts one flow; several also report an analytics event. Cases
     * that call getActivity() or mActivity assume the fragment is attached when the click arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCloudTip:
                StatisticHelper.reportEvent(getContext(), "cloudChannel_main", null);
                CloudManager.getInstance().openCloudPurchase("C5", null);
                break;
            // The settings icon and the avatar open the same detail screen; only the avatar passes
            // USER_NICKNAME and waits for a result under 6002.
            case R.id.ivSetting: {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.ivUserIcon: {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                intent.putExtra("USER_NICKNAME", true);
                startActivityForResult(intent, 6002);
            }
            break;
            // Opening the scanner goes through PermissionUtil with code 104; the scanner is
            // started from permissionRequestListener only once the camera permission is granted.
            case R.id.ivAddShareCamera:
                PermissionUtil.newInstance(getActivity()).requestPermissions(this, 104, permissionRequestListener, permissionArrayScan);
                break;
            case R.id.llAbout2:
                mActivity.toActivity(AboutActivity.class);
                break;
            // llFAQ shares this case, but it is never given this fragment as listener in
            // onViewCreated, so only llFAQ2 reaches here.
            case R.id.llFAQ2:
            case R.id.llFAQ:
                mActivity.toActivity(FaqAndFeedbackActivity.class);
                break;
            case R.id.llOptimizOrSuggest:
                StatisticHelper.reportEvent(getContext(), "yiiot_profile_support_click", null);
                Intent intent = new Intent(mActivity, OptimizOrSuggestActivity.class);
                intent.putExtra("feedback_question_id", "-1");
                startActivity(intent);
                break;
            // The red-dot flag on MainActivity is cleared before the notification list opens, so
            // the next updateDeviceShareMsgCount hides the dot.
            case R.id.llMessage2: {
                ((MainActivity) getActivity()).setUserNotifyRedPoint(false);
                Intent intentMessage = new Intent(getActivity(), NotificationActivity.class);
                getActivity().startActivity(intentMessage);
            }
            break;
            case R.id.llShare: {
                Intent intentShare = new Intent(mActivity, DeviceSharePreviewActivity.class);
                startActivity(intentShare);
            }
            break;
            case R.id.llPhotoSave2:
                startActivity(new Intent(mActivity, AlbumActivity.class));
                break;
            case R.id.llApMode:
                mActivity.toActivity(ApConnectActivity.class);
                break;

            case R.id.flCodeCharge:
                Intent mintent = new Intent(getContext(), ChinaPurchaseActivity.class);
                mintent.putExtra("path", "https://app.vendor.example/cnApph5/cloudBuy/cloudServeExchange");
                startActivity(mintent);

                StatisticHelper.reportEvent(getContext(), "cloud_service_exchange", null);
                break;
            // The order page's address is not fixed; goToCharge fetches it from the server first
            // and opens it only on success.
            case R.id.flCouponOrder:
                goToCharge();

                StatisticHelper.reportEvent(getContext(), "exchange_order_manager", null);
                break;
            case R.id.llOrder: {
                CloudManager.getInstance().openOrderList();
            }

            break;
            // The event is reported only while tv_validate is visible, which requestnearlysevenday
            // allows only for an unexpired term. Its name depends on the autoRenewal flag of the
            // bean that requestnearlysevenday stored; a missing bean picks the renew-page name.
            case R.id.llCloud:
                if (tv_validate.getVisibility() == View.VISIBLE) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Tip4", "success");
                    StatisticHelper.reportEvent(getActivity(), CloudManager.getInstance().getNearlySevenDayBean() != null && CloudManager.getInstance().getNearlySevenDayBean().getAutoRenewal() ? "cloudChannel_expire" : "cloudChannel_renewPage", map);
                }
                // Outside China the management screen opens directly, while in China CloudManager
                // chooses the cloud service page.
                if (!RegionConfig.isChinaCountry()) {
                    mActivity.toActivity(CloudManagementActivity.class);
                } else {
                    CloudManager.getInstance().openCloudService();
                }
                break;
            case R.id.llRecharge:
                Intent intent1 = new Intent(requireActivity(), ChinaPurchaseActivity.class);
                intent1.putExtra("path", AppUrls.bondedDeviceUrl);
                startActivity(intent1);
                break;
            case R.id.llForum2:
                WebViewActivity.launch(mActivity, "", "http://bbs.vendor.example/forum.php?mod=forumdisplay&fid=39");
                break;
            case R.id.llCoupons://卡券包
                Intent intent2 = new Intent(getContext(), TaskActivity.class);
                intent2.putExtra("path", "https://app.vendor.example/cnApph5/cardBag");
                startActivity(intent2);
                break;
            case R.id.llFace:
                Intent intentFace = new Intent(getActivity(), FaceManageActivity.class);
                startActivity(intentFace);
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.Yiiot_Profile_FaceDetection_Click);
                break;
            // Tapping the advanced row stores false under the user's account name in the helper
            // preferences and hides the "new" badge at once, then checks the E911 state before
            // opening its page.
            case R.id.llAdvanced://更多功能

                String userAccount = UserManager.getInstance().getUser().getUserAccount();
                getHelper().putBoolean(userAccount, false);
                tv_notice_new.setVisibility(View.GONE);
                checkE911();
                break;
            case R.id.llContact://联系客服
                startActivity(new Intent(getContext(), ContactUsActivity.class));
                break;
            case R.id.llCustomerService:
                startActivity(new Intent(getContext(), MyCustomerServiceActivity.class));
                break;
            case R.id.llAlexa://Alexa
                Intent intent2_cn = new Intent(getContext(), InternationalPurchaseActivity.class);
                // The log switch in ConfigStore picks between two page addresses; the value 1
                // selects the first.
                intent2_cn.putExtra("path", ConfigStore.getLogSwitch() == 1 ? "http://sh-test-h5.vendor.example/apph5/#/alexa" : "https://h5.vendor.example/apph5/#/alexa");
                startActivity(intent2_cn);
                break;
            // info is filled only by getEchoInfo; while its app URL is still empty, a tap starts a
            // new fetch instead of navigating, so the user must tap again once the reply has
            // arrived.
            case R.id.llAlexaLink://Alexa

                if (!TextUtils.isEmpty(info.getAppUrl())) {
                    Intent intentAlexa = new Intent(getContext(), SmartIntegrationsActivity.class);
                    intentAlexa.putExtra("info", info);
                    startActivity(intentAlexa);
                } else {
                    getEchoInfo();
                }

                break;
        }
    }

    /**
     * Shared between getEchoInfo, which writes it, and the llAlexaLink click, which reads it and
     * passes it whole as the "info" extra, so EchoInfo has to be storable in an Intent.
     */
    private EchoInfo info = new EchoInfo();
    private SimInfo simInfo = new SimInfo();

    /**
     * Queries the device-info endpoint and, when the reply code is 20000 with a data object,
     * copies appUrl, skillId and lwaUrl into info. AutoDispose ties the subscription to this
     * fragment's scope, so a reply arriving after that scope ends is dropped. Missing keys become
     * empty strings through optString.
     */
    private void getEchoInfo() {

        CloudApi.getDeviceInfo().as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<JSONObject>() {
            public void onEchoInfo(JSONObject jsonObject) {
                if (20000 == jsonObject.optInt("code")) {
                    JSONObject jsonObject3 = jsonObject.optJSONObject("data");
                    if (jsonObject3 != null) {
                        info.setAppUrl(jsonObject3.optString("appUrl"));
                        info.setSkillId(jsonObject3.optString("skillId"));
                        info.setLwaUrl(jsonObject3.optString("lwaUrl"));
                        // The skill id is also stored in the static AlexaLoginUtil.codeChallenge,
                        // where other code can read it without this fragment.
                        AlexaLoginUtil.codeChallenge = info.getSkillId();
                    }

                }

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                onEchoInfo(jsonObject);
            }
        });

    }


    private boolean isFaceBookLogin() {
        return TextUtils.equals(UserManager.getInstance().getUser().getUserType(), "9");
    }

    /**
     * Shows the loading indicator, waits for the E911 query on the main thread, then opens the
     * E911 page with no extra arguments. The page opens only when the query emits a value; with no
     * emission only the indicator is dismissed.
     */
    private void checkE911() {
        showLoading();
        // The loading indicator is dismissed once the query ends, whether by value, error or
        // empty result.
        E911Manager.instance.queryE911Info().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                })
                .as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<E911Info>() {
                    public void onE911Info(E911Info info) {
                        dismissLoading();
                        jumpE911();
                    }

                    @Override
                    public void onNext(E911Info info) {
                        onE911Info(info);
                    }
                });
    }

    /**
     * Assumes the host activity extends BaseActivity, since the cast would throw otherwise.
     */
    private void jumpE911() {
        E911Manager.instance.jumpE911Info((BaseActivity) getActivity(),
                null, null, 0);
    }


    /**
     * Handles only request code 104. On grant it opens the QR scanner unless the activity is gone,
     * finishing or destroyed, since the callback can arrive after the fragment has left the
     * screen. A denial does nothing.
     */
    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 104) {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), DeviceShareQRCodeScanActivity.class);
                getActivity().startActivity(intent);

            }
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {

        }
    };


    /**
     * Asks the server for the coupon order page with the current user's token and secret. On code
     * 20000 the string under data is the page path given to ChinaPurchaseActivity; an empty path
     * opens nothing. Both callbacks dismiss the loading indicator, so it closes whichever one
     * runs.
     */
    private void goToCharge() {
        showLoading();
        final CloudApiClient2 client = new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        client.queryDuibaOrderList(new JsonResponseHandler() {


            @Override
            public void onResult(int code, String response) {
                dismissLoading();
                AntsLog.i("TAG", "==response==" + response);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                dismissLoading();
                if (response == null || TextUtils.isEmpty(response.toString())) {
                    return;
                }
                AntsLog.i("TAG", "=response==$response");
                try {
                    int errorCode = response.optInt("code", 0);
                    if (errorCode == 20000) {
                        // getString throws when data is missing; the catch below only prints it,
                        // so nothing opens.
                        String path = response.getString("data");
                        if (!TextUtils.isEmpty(path)) {
                            Intent intent = new Intent(getContext(), ChinaPurchaseActivity.class);
                            intent.putExtra("path", path);
                            startActivity(intent);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fetches the cloud subscription summary, updates the expiry label and stores the result in
     * CloudManager for later reads such as the llCloud click. The raw string callback is left
     * empty, so only the JSON callback acts.
     */
    private void requestnearlysevenday() {
        new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret()).queryNearlySevenDay(new JsonResponseHandler() {


            @Override
            public void onResult(int code, String response) {

            }

            @Override
            public void onJsonResult(int code, JSONObject response) {

                try {
                    // getString turns a numeric code into its decimal text, so 20000 sent as a
                    // number still matches "20000". Any missing key or a null response is caught
                    // below, leaving the label and CloudManager unchanged.
                    String code_str = response.getString("code");
                    AntsLog.e("===", "=UserFragment=qq=" + response.toString());
                    if (TextUtils.equals("20000", code_str)) {
                        JSONObject data = response.getJSONObject("data");
                        int newUserFlag = data.optInt("newUserFlag");
                        String buttonTips = data.optString("buttonTips");
                        long addSevenEndTime = data.optLong("addSevenEndTime");
                        long endTime = data.optLong("endTime");
                        // The label is hidden first and only the unexpired branch shows it again,
                        // so a new user (newUserFlag 1), an expired term or a missing endTime,
                        // which optLong reads as 0, all leave it hidden.
                        tv_validate.setVisibility(View.INVISIBLE);
                        if (newUserFlag == 1) {

                        } else {
                            // An end time already in the past leaves tv_validate hidden; only an
                            // unexpired subscription makes it visible here.
                            if (endTime > System.currentTimeMillis()) {
                                tv_validate.setVisibility(View.VISIBLE);
                                // Under one full day left the label counts hours, rounded down.
                                // For example, 5.5 hours left gives 5; under one hour gives 0, and
                                // the label is hidden again.
                                if ((endTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000) == 0) {
                                    long hour = (endTime - System.currentTimeMillis()) / (60 * 60 * 1000);
                                    tv_validate.setText(String.format(getString(R.string.system_cloud_expire_hour), hour));
                                    if (hour <= 0)
                                        tv_validate.setVisibility(View.INVISIBLE);
                                } else {
                                    // Otherwise days are rounded up. For example, 36 hours left is
                                    // 1 day plus a remainder, so it shows 2; exactly 48 hours
                                    // leaves no remainder and shows 2.
                                    long day = (endTime - System.currentTimeMillis()) % (24 * 60 * 60 * 1000) == 0 ? (endTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000) : ((endTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)) + 1;
                                    tv_validate.setText(String.format(getString(R.string.system_cloud_expire_day), day));

                                }
                            }

                        }

                        // These fields are read with opt getters, so missing keys become empty
                        // strings, false or 0 rather than failing the whole parse.
                        String directBroadcastTips = data.optString("directBroadcastTips");
                        String indexTips = data.optString("indexTips");
                        String orderCode = data.optString("orderCode");
                        boolean autoRenewal = data.optBoolean("autoRenewal");
                        boolean isoverdue = data.optBoolean("isoverdue");
                        String cloudStorageTips = data.optString("cloudStorageTips");
                        long skuId = data.optLong("skuId");

                        // The constructor takes its values in a fixed positional order that
                        // differs from the order they were read above, so adding or moving a field
                        // has to follow its signature.
                        NearlysevendayBean nearlysevendayBean = new NearlysevendayBean(addSevenEndTime, directBroadcastTips, autoRenewal, indexTips, orderCode, isoverdue, endTime, cloudStorageTips, skuId, buttonTips, newUserFlag);
                        CloudManager.getInstance().setNearlySevenDay(nearlysevendayBean);
                    } else {
                        // Any non-20000 code clears the stored summary, so readers such as the
                        // llCloud click then see no bean and pick the renew-page event.
                        CloudManager.getInstance().resetNearlySevenDay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }
}
