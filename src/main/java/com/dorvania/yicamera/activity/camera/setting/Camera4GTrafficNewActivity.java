/*
 * Shows the data plan of a 4G camera's SIM card, fetched once from onCreate for the uid passed in
 * the intent. get4GCardNewContent requests a SimInfo; on success, if it is a system card with a
 * pay URL, updateView fills the remaining-traffic ring, totals, service period, expiry, ICCID and
 * QR code. That call also sets simInfo and mIccId, which the copy, QR-download and recharge click
 * handlers read later. Failures end in a closing dialog, a toast, or the server's error text plus
 * a swap between the tip and progress panels. Two reminder switches are only saved to and restored
 * from preferences.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.v2.HttpClient;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.view.RoundProgressBar;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.math.BigDecimal;

/**
 * 新版本的4G流量页面
 */
public class Camera4GTrafficNewActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    private static final String TAG = "Camera4GTrafficNewActivity";
    private RoundProgressBar mRoundProgressBar;
    private TextView mTextProgress;
    private TextView mTotalTraffic;
    private TextView mAvailableTraffic;
    private TextView mServicePeriod;
    private TextView mExpireTime;
    private TextView mTvCharge;
    /**
     * Device uid taken from the intent extra "uid"; used both for the SIM request and, on
     * recharge, to look up the device's UID and nickname.
     */
    private String uid;
    private TextView mSimCardId;
    private TextView mTextCopy;
    private TextView mDownloadQr;
    /**
     * Last SimInfo returned by the server, possibly null; stays null until a successful response
     * arrives, and the QR-download and recharge handlers depend on it.
     */
    private SimInfo simInfo;
    private TextView mTv4GTip;
    private RelativeLayout rl4GTip;
    private RelativeLayout rl_pb;
    /**
     * ICCID copied to the clipboard; set only by updateView, so copying does nothing until a
     * successful load.
     */
    private String mIccId;
    private zjSwitch mTrafficSwitch;
    private LabelLayout mTrafficAlert;
    private zjSwitch mExpirationSwitch;
    private LabelLayout mExpirationReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_4g_traffic_new);

        setTitle(R.string.cameraSetting_4Gdata_check);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));

        rl4GTip = (RelativeLayout) findView(R.id.rl4GTip);
        rl_pb = (RelativeLayout) findView(R.id.rl_pb);

        mTv4GTip = (TextView) findView(R.id.tv4GTip);
        mTv4GTip.setOnClickListener(this);

        mRoundProgressBar = (RoundProgressBar) findView(R.id.rpb);
        mTextProgress = (TextView) findView(R.id.tv_progress);

        mTotalTraffic = (TextView) findView(R.id.tv_total_traffic);
        mAvailableTraffic = (TextView) findView(R.id.tv_available_traffic);
        mServicePeriod = (TextView) findView(R.id.tv_service_period);
        mExpireTime = (TextView) findView(R.id.tv_expire_time);
        mTvCharge = (TextView) findView(R.id.tvCharge);
        mTvCharge.setOnClickListener(this);
        // Placeholder "0" values shown until updateView replaces them with the server data.
        mServicePeriod.setText(String.format(getString(R.string.sim_service_period), "0"));
        mExpireTime.setText(String.format(getString(R.string.sim_expiry_date), "0"));

        mDownloadQr = (TextView) findView(R.id.download_qrcode);
        TextPaint textPaint = mDownloadQr.getPaint();
        textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mDownloadQr.setOnClickListener(this);

        mSimCardId = (TextView) findView(R.id.sim_card_number);
        mTextCopy = (TextView) findView(R.id.tvCopy);
        mTextCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTextCopy.setOnClickListener(this);

        mTrafficAlert = (LabelLayout) findView(R.id.traffic_alert);
        mTrafficSwitch = (zjSwitch) mTrafficAlert.getIndicatorView();
        mTrafficSwitch.setOnSwitchChangedListener(this);
        mTrafficAlert.setOnClickListener(this);

        findView(R.id.tvHistoryOrder).setOnClickListener(this);

        mExpirationReminder = (LabelLayout) findView(R.id.expiration_reminder);
        mExpirationSwitch = (zjSwitch) mExpirationReminder.getIndicatorView();
        mExpirationSwitch.setOnSwitchChangedListener(this);
        mExpirationReminder.setOnClickListener(this);

        // Both switches start from the stored booleans under the same keys that onSwitchChanged
        // writes.
        boolean trafficChecked = PreferenceHelper.getInstance().getBoolean("TRAFFIC_ALERT");
        boolean remindChecked = PreferenceHelper.getInstance().getBoolean("EXPIRATION_REMINDER");
        mTrafficSwitch.setChecked(trafficChecked);
        mExpirationSwitch.setChecked(remindChecked);


        uid = getIntent().getStringExtra("uid");

        // The SIM request starts right away; every other panel stays in its layout default until
        // the callback decides what to show.
        get4GCardNewContent(uid);
    }

    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
        // Identity comparison picks the preference key: the traffic switch writes TRAFFIC_ALERT
        // and the expiration switch writes EXPIRATION_REMINDER.
        if (switchView == mTrafficSwitch) {
            PreferenceHelper.getInstance().putBoolean("TRAFFIC_ALERT", isChecked);
        } else if (switchView == mExpirationSwitch) {
            PreferenceHelper.getInstance().putBoolean("EXPIRATION_REMINDER", isChecked);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the whole label row saves the opposite of the current state, then flips the
            // switch to match it.
            case R.id.traffic_alert:
                onSwitchChanged(mTrafficSwitch, !mTrafficSwitch.isChecked());
                mTrafficSwitch.setChecked(!mTrafficSwitch.isChecked());
                break;
            case R.id.expiration_reminder:
                onSwitchChanged(mExpirationSwitch, !mExpirationSwitch.isChecked());
                mExpirationSwitch.setChecked(!mExpirationSwitch.isChecked());
                break;
            case R.id.download_qrcode:
                downloadQrcode();
                break;
            case R.id.tvCopy:
                copyId();
                break;
            case R.id.tvCharge:
                try {
                    Intent intent_sim;
                    // Payment-page cards open the in-app purchase screen with a built query path;
                    // all other cards hand payUrl to any app that can view it through ACTION_VIEW.
                    // The catch keeps a failed launch or a failed lookup from crashing the screen.
                    if (simInfo.usePaymentPage()) {
                        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                        intent_sim = new Intent(this, ChinaPurchaseActivity.class);
                        // Example path:
                        // "<payUrl>?iccid=<iccid>&uid=<UID>&name=<nickName>&packageType=1". The
                        // name is URL-encoded; the other values are appended as they are.
                        intent_sim.putExtra("path", new StringBuilder(simInfo.payUrl).append("?iccid=").append(simInfo.iccid).append("&uid=").append(deviceInfo.UID).append("&name=").append(Uri.encode(deviceInfo.nickName)).append("&packageType=1").toString());
                    } else {
                        Uri uri = Uri.parse(simInfo.payUrl);
                        intent_sim = new Intent(Intent.ACTION_VIEW, uri);
                    }

                    startActivity(intent_sim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvHistoryOrder:
                CloudManager.getInstance().openHistoryOrder();
                break;
        }
    }

    /**
     * Turns a percentage into the ring progress and a label such as "75%". Values of zero or below
     * are clamped to 0 and draw the ring grey; the trailing "%" is shrunk to 8dp by the span.
     * Example: 75 gives "75%" with a blue ring at 75.
     */
    private void fillCloudProgress(long flowStatus) {
        StringBuilder sb = new StringBuilder();
        if (flowStatus > 1) {
            sb.append(((Long) flowStatus).intValue());
        } else if (flowStatus > 0) {
            sb.append(new BigDecimal(flowStatus).setScale(1, BigDecimal.ROUND_DOWN).longValue());
        } else {
            flowStatus = 0;
            sb.append("0");
        }
        sb.append("%");


        if (flowStatus == 0) {
            mRoundProgressBar.setCircleProgressColor(getResources().getColor(R.color.color_B6B6B6));
            mTextProgress.setTextColor(getResources().getColor(R.color.color_4286FE));
        } else {
            mRoundProgressBar.setCircleProgressColor(getResources().getColor(R.color.color_4286FE));
            mTextProgress.setTextColor(getResources().getColor(R.color.color_4286FE));
        }
        mRoundProgressBar.setProgress(flowStatus);

        SpannableString spannableString = new SpannableString(sb.toString());
        spannableString.setSpan(new AbsoluteSizeSpan(8, true), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextProgress.setText(spannableString);
    }

    /**
     * Empty or unset ICCID means no data has loaded, so the clipboard is left untouched and no
     * message appears.
     */
    private void copyId() {
        if (TextUtils.isEmpty(mIccId)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("iccid", this.mIccId);
        clipboard.setPrimaryClip(clip);
        getHelper().showMessage(R.string.cameraSetting_name_hint_copySuccess);

    }

    /**
     * Saves whatever bitmap the QR ImageView currently shows as "qrcode.jpg" in the user media
     * directory, then asks the album to scan it so it shows up in the gallery.
     */
    private void downloadQrcode() {
        String filePath = FileUtils2.getUserMediaDir() + "/";

        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ImageView imageView = (ImageView) findView(R.id.qrcode);

        // Saving needs both a drawn image and loaded SIM data; in any other case the QR image is
        // requested again from simInfo.qrcode when possible, so a later tap can succeed, and a
        // failure message is shown.
        if (imageView.getDrawable() != null && simInfo != null) {


            Bitmap btm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            String qrCodeLocalPath = filePath + "qrcode.jpg";
            boolean succ = BitmapUtil.saveBitmap(btm, qrCodeLocalPath,
                    Bitmap.CompressFormat.JPEG);

            if (succ) {
                AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), qrCodeLocalPath);
                getHelper().showMessage(R.string.save_success);
            } else {
                // A failed write also reloads the QR image before telling the user.
                ImageLoader2.load(this, simInfo.qrcode, (ImageView) findView(R.id.qrcode));
                getHelper().showMessage(R.string.system_saveFailed);
            }

        } else {
            if (simInfo != null) {
                ImageLoader2.load(this, simInfo.qrcode, (ImageView) findView(R.id.qrcode));
            }
            getHelper().showMessage(R.string.system_saveFailed);
        }
    }

    /**
     * 获取sim卡流量
     */
    private void get4GCardNewContent(final String uid) {

        showLoading();
        try {
            HttpClient
                    .getInstance(false)
                    .getSimInfo(UserManager.getInstance().getUser().getUserAccount(), uid, new HttpClientCallback<SimInfo>() {
                        @Override
                        public void onSuccess(int ret, SimInfo result) {
                            AntsLog.e(TAG, "get4GNewCardContent success " + ret);
                            dismissLoading();
                            simInfo = result;
                            // Details are shown only for a system card (isSystemCard == 1) with a
                            // non-empty pay URL; any other card, or a null result, gets the 4G tip
                            // and the progress area is hidden.
                            if (simInfo != null && simInfo.isSystemCard == 1 && !TextUtils.isEmpty(simInfo.payUrl)) {
                                updateView(simInfo);
                                rl_pb.setVisibility(View.VISIBLE);
                            } else {
                                rl4GTip.setVisibility(View.VISIBLE);
                                rl_pb.setVisibility(View.GONE);
                                mTv4GTip.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int ret, Bundle headers) {
                            // 50018 opens a dialog that closes the page on either button; 50033
                            // and 50035 only show the not-supported-recharge toast.
                            if (ret == 50018) {
                                showNotSupportTrafficTip();
                            } else if (ret == 50033 || ret == 50035) {
                                getHelper().showMessage(R.string.camera_4Gcard_notsupport_recharge);
                            } else {
                                // Any other code shows the server's error text from the
                                // "key_error_response" header, and only when that text exists are
                                // the panels changed.
                                if (headers != null && headers.containsKey("key_error_response") && !TextUtils.isEmpty(headers.getString("key_error_response"))) {
                                    getHelper().showMessageText(headers.getString("key_error_response"));

                                    // The progress area stays visible when the code is 20000,
                                    // unless the earlier simInfo is a non-system card
                                    // (isSystemCard == 0); otherwise the tip switches to the
                                    // not-supported-recharge text.
                                    if (ret == 20000 && (simInfo == null || !(ret == 20000 && simInfo.isSystemCard == 0))) {
                                        rl_pb.setVisibility(View.VISIBLE);
                                        mTv4GTip.setVisibility(View.GONE);
                                    } else {
                                        mTv4GTip.setVisibility(View.VISIBLE);
                                        mTv4GTip.setText(R.string.camera_4Gcard_notsupport_recharge);
                                        rl_pb.setVisibility(View.GONE);
                                    }
                                }
                            }
                            dismissLoading();
                            // The copy link is hidden on every failure, whichever branch ran
                            // above.
                            mTextCopy.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while building the request itself, such as reading the user
            // account, so the loading indicator does not stay up.
            dismissLoading();
            AntsLog.E(e.toString());
        }


    }

    private void showNotSupportTrafficTip() {
        getHelper().showConfirmDialog(R.string.camera_4g_sim_check, new DialogButtonListener() {
            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                finish();
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                finish();
            }
        });
    }

    private void updateView(SimInfo simInfo) {

        // Remaining share rounded to a whole percent, with a zero total treated as 0%. Example:
        // flowSize 1000, usedFlowSize 250 gives round(750 * 100.0 / 1000) = 75.
        long percent = simInfo.flowSize == 0 ? 0 : Math.round((simInfo.flowSize - simInfo.usedFlowSize) * 100.0 / simInfo.flowSize);
        fillCloudProgress(percent);
        mTotalTraffic.setText(getString(R.string.sim_flow_total) + getFlow2(simInfo.flowSize));
        if (simInfo.usePaymentPage()) {
            // A zero total on a payment-page card means unlimited data: the ring is forced full
            // and blue, and the label shows the unlimited text instead of a percentage.
            if (simInfo.flowSize == 0) {
                mTotalTraffic.setText(R.string.cameraSetting_4Gdevice_unlimited_mobiledata);
                mAvailableTraffic.setText(getString(R.string.camerasetting_4Gdata_check_available) + " : " + getString(R.string.cameraSetting_4Gdevice_unlimited_mobiledata1));
                mTextProgress.setText(R.string.cameraSetting_4Gdevice_unlimited_mobiledata1);
                mRoundProgressBar.setProgress(100);
                mRoundProgressBar.setCircleProgressColor(getResources().getColor(R.color.color_4286FE));
                mTextProgress.setTextColor(getResources().getColor(R.color.color_4286FE));
            } else {
                // The literal string "null" is treated like an empty meal name.
                if (!TextUtils.isEmpty(simInfo.mealName) && !"null".equals(simInfo.mealName)) {
                    mTotalTraffic.setText(simInfo.mealName);
                } else {
                    mTotalTraffic.setText("");
                }
                mAvailableTraffic.setText(getString(R.string.camerasetting_4Gdata_check_available) + " : " + getFlow2(simInfo.flowSize - simInfo.usedFlowSize));
            }
            mServicePeriod.setText(String.format(getString(R.string.sim_service_period), String.valueOf(simInfo.cycleForDays)));
        } else {
            mTotalTraffic.setText(getString(R.string.sim_flow_total) + getFlow2(simInfo.flowSize));
            mAvailableTraffic.setText(getString(R.string.camerasetting_4Gdata_check_available) + " : " + getFlow2(simInfo.flowSize - simInfo.usedFlowSize));
            // Service period in days is mealCycle times 30; for example, a mealCycle of 12 shows
            // "360".
            mServicePeriod.setText(String.format(getString(R.string.sim_service_period), String.valueOf((long) (simInfo.mealCycle * Long.valueOf(30)))));

        }

        // An endTime of 0 means no expiry date; the expiry shows "--" and the service-period text
        // set above is replaced.
        if (simInfo.endTime == 0) {
            mExpireTime.setText(String.format(getString(R.string.sim_expiry_date), "--"));
            mServicePeriod.setText(getString(R.string.sim_service_period_no));
        } else {
            // endTime is in seconds and is multiplied by 1000 for the formatter; slashes in the
            // formatted date become dots.
            mExpireTime.setText(String.format(getString(R.string.sim_expiry_date), AppDateUtil.formatDateDmyOrYmd(((long) simInfo.endTime) * 1000).replace("/", ".")));
        }

        mSimCardId.setText(getString(R.string.sim_card_number) + simInfo.iccid);
        mIccId = simInfo.iccid;
        mTextCopy.setVisibility(View.VISIBLE);
        // Image loading is skipped when the activity is finishing or destroyed, since this runs
        // from a network callback.
        if (!isFinishing() && !isDestroyed()) {

            ImageLoader2.load(this, simInfo.qrcode, (ImageView) findView(R.id.qrcode));
        }
        if (!TextUtils.isEmpty(simInfo.payUrl)) {
            mTvCharge.setVisibility(View.VISIBLE);
        }
        mTv4GTip.setVisibility(View.GONE);
        rl4GTip.setVisibility(View.GONE);
        findView(R.id.tvHistoryOrder).setVisibility(View.VISIBLE);
    }

    /**
     * Divides by 1024 until the next quotient would be zero or the unit reaches "G", keeping the
     * last non-zero quotient, with integer truncation. Input is taken as K. Example: 3145728 ->
     * 3072 (M) -> 3 (G) gives "3G". Zero or negative input returns "0G".
     */
    public String getFlow(final long flow) {
        long newflow = flow;
        long value = 0;
        String units[] = {"K", "M", "G"};// 计量单位
        int factor = 1024;// 进率
        int i = 0;// 指向单位数组的指针
        if (newflow > 0) {
            do {
                value = newflow;
                newflow /= factor;// 求商
                // 已到最大单位时不再进阶
                if (newflow <= 0 || i >= units.length - 1) {
                    break;
                }

/*
                 * 经过 i++ 可以进行单位的进阶了
                 */
                i++;

            } while (i < units.length);

/*
             * 返回流量信息value.i 注意数组的引用方式为 units[i] 下标从0开始的
             */
            return String.valueOf(value) + units[i];
        }
        else {
            return "0G";
        }

    }

    /**
     * Treats flow as kilobytes: at least 1024 * 1024 is shown in G with two decimals, and anything
     * smaller in MB with one decimal. Examples: 2097152 gives "2.00G" and 512000 gives "500.0MB";
     * a negative value gives a negative MB figure.
     */
    public String getFlow2(final long flow) {

        long aa = 1024 * 1024;
        long getValue = 0;
        if (flow / aa > 0) {
            getValue = flow;
            return String.format("%.2f", ((float) getValue / aa)) + "G";
        } else {
            getValue = flow;
            return String.format("%.1f", ((float) getValue / 1024)) + "MB";
        }
    }
}
