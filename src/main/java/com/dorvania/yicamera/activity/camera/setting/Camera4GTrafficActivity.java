/*
 * Displays the data plan of a 4G camera's SIM card and offers copying its ICCID, saving its QR
 * code and opening a top-up page. onCreate binds the views, restores two reminder switches from
 * PreferenceHelper and fetches the SIM data for the uid extra through get4GCardContent. A
 * successful result is kept in simInfo and rendered by updateView. updateView derives the
 * remaining-traffic percentage for fillCloudProgress and formats the total with getFlow. The QR,
 * copy and charge actions rely on the simInfo and mIccId set there. onSwitchChanged persists each
 * switch change under a fixed preference key, whether the switch or its row was tapped.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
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
import com.syvolin.log.AntsLog;

import java.io.File;
import java.math.BigDecimal;

public class Camera4GTrafficActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    private RoundProgressBar mRoundProgressBar;
    private TextView mTextProgress;
    private TextView mTotalTraffic;
    private TextView mServicePeriod;
    private TextView mExpireTime;
    private TextView mDownloadQr;
    private TextView mSimCardId;
    private TextView mTextCopy;
    /**
     * Null until the fetch succeeds; downloadQrcode and the charge click both read it.
     */
    private SimInfo simInfo;
    private LabelLayout mTrafficAlert;
    private LabelLayout mExpirationReminder;
    private zjSwitch mTrafficSwitch;
    private zjSwitch mExpirationSwitch;
    /**
     * Set only in updateView, so copyId does nothing until the data has arrived.
     */
    private String mIccId;
    private TextView mTvCharge;
    /**
     * Device uid from the launching intent. It drives the fetch and the device lookup for the
     * purchase page.
     */
    private String uid;

    /**
     * Puts the ICCID on the clipboard as a plain-text clip labelled "iccid" and confirms with a
     * toast.
     */
    private void copyId() {
        if (TextUtils.isEmpty(mIccId))
            return;
        ClipboardManager cmbn = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("iccid", mIccId);
        cmbn.setPrimaryClip(clipData);
        getHelper().showToast(R.string.cameraSetting_name_hint_copySuccess);
    }

    /**
     * Saves the bitmap currently shown in the qrcode view as qrcode.jpg in the user media
     * directory, then passes the path to the album utility's media scan. If saving fails, or the
     * view has no image, or no data has loaded, the image is reloaded from simInfo.qrcode when
     * possible and a failure toast is shown. A later tap can then retry the save.
     */
    private void downloadQrcode() {
        String rootDir = FileUtils2.getUserMediaDir() + "/";
        File rootFile = new File(rootDir);
        if (!rootFile.exists()) {
            // Creates the directory tree when it is missing so the file can be written into it.
            rootFile.mkdirs();
        }
        ImageView imageView = (ImageView) findView(R.id.qrcode);
        if (imageView.getDrawable() != null && simInfo != null) {
            // Assumes the loaded drawable is a BitmapDrawable; any other drawable type would throw
            // ClassCastException here.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            String filePath = rootDir + "qrcode.jpg";
            if (BitmapUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG)) {
                AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), filePath);
                getHelper().showToast(R.string.save_success);
            } else {
                ImageLoader2.load(this, simInfo.qrcode, (ImageView) findView(R.id.qrcode));
                getHelper().showToast(R.string.system_saveFailed);
            }
        } else {
            if (simInfo != null) {
                ImageLoader2.load(this, simInfo.qrcode, (ImageView) findView(R.id.qrcode));
            }
            getHelper().showToast(R.string.system_saveFailed);
        }

    }

    /**
     * Renders an integer percentage on the ring and its label. Values above 1 are shown as they
     * are. 1 goes through the BigDecimal branch, which leaves it at 1. Zero or negative values, as
     * when used traffic exceeds the total, show "0%". At 10 or below, the ring and text use
     * color_FF910C; above that they use color_cloud_manage. Example: 75 gives "75%" in
     * color_cloud_manage, and -20 gives "0%" in color_FF910C.
     */
    private void fillCloudProgress(long percent) {
        StringBuilder stringBuilder = new StringBuilder();
        if (percent > 1) {
            Long percentInt = percent;
            stringBuilder.append(percentInt.intValue());
        } else if (percent > 0) {
            BigDecimal bigDecimal = new BigDecimal(percent).setScale(1, BigDecimal.ROUND_DOWN);
            percent = bigDecimal.longValue();
            stringBuilder.append(percent);
        } else {
            stringBuilder.append("0");
            percent = 0;
        }
        stringBuilder.append("%");
        if (percent <= 10) {
            mRoundProgressBar.setCircleProgressColor(getResources().getColor(R.color.color_FF910C));
            mTextProgress.setTextColor(getResources().getColor(R.color.color_FF910C));
        } else {
            mRoundProgressBar.setCircleProgressColor(getResources().getColor(R.color.color_cloud_manage));
            mTextProgress.setTextColor(getResources().getColor(R.color.color_cloud_manage));
        }
        mRoundProgressBar.setProgress(percent);
        SpannableString value = new SpannableString(stringBuilder.toString());
        // The span covers only the last character, which is the "%" appended above, and sets it to
        // 8dp.
        value.setSpan(new AbsoluteSizeSpan(8, true), value.length() - 1, value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextProgress.setText(value);
    }

    /**
     * Shows loading, then requests the SIM data for this uid through reportEvent under the current
     * user's account. The int-and-Bundle callback maps result codes to messages and hides the copy
     * link. The Object callback receives the SimInfo. Both dismiss the loading indicator.
     * Exceptions thrown while making the call dismiss the loading and are logged.
     */
    private void get4GCardContent(final String uid) {
        showLoading();
        try {
            HttpClientFactory.getClient(false).reportEvent(UserManager.getInstance().getUser().getUserAccount(), uid,
                    new ResultCallback() {
                        @Override
                        public void onResult(int i, Bundle bundle) {
                            // Code 50018 opens a dialog that finishes the activity whichever
                            // button is pressed.
                            if (i == 50018) {
                                showNotSupportTrafficTip();
                            } else if (i == 50033 || i == 50035) {
                                getHelper().showToast(R.string.camera_list_hint1);
                            } else {
                                if (bundle != null && bundle.containsKey("key_error_response")
                                        && !TextUtils.isEmpty(bundle.getString("key_error_response")))
                                    getHelper().showToast(bundle.getString("key_error_response"));
                            }
                            dismissLoading();
                            // Hides the copy link because no ICCID is available on this path.
                            mTextCopy.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResult(int i, Object resultBeana) {
                            AntsLog.E("get4GCardContent success " + i);
                            dismissLoading();
                            // The cast assumes the client delivers a SimInfo here. It is stored
                            // before updateView so the click actions can use it.
                            simInfo = (SimInfo) resultBeana;
                            updateView((SimInfo) resultBeana);
                        }
                    });
        } catch (Exception e) {
            dismissLoading();
            AntsLog.E(e.toString());
        }
    }

    /**
     * Both buttons close the activity, so the screen is not left open without data.
     */
    private void showNotSupportTrafficTip() {
        getHelper().showAlertDialog(R.string.camera_4g_sim_check, new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment fragment) {
                finish();
            }

            @Override
            public void onRightClick(SimpleDialogFragment fragment) {
                finish();
            }
        });
    }

    private void updateView(SimInfo simInfo) {
        long percent = 0;
        // Remaining traffic as an integer percentage, skipped when flowSize is 0 to avoid dividing
        // by zero. Example: flowSize 2048 and usedFlowSize 512 give 1536 * 100 / 2048 = 75.
        if(simInfo.flowSize!=0){
            percent =(simInfo.flowSize - simInfo.usedFlowSize) * 100 / simInfo.flowSize;
        }
        fillCloudProgress(percent);
        mTotalTraffic.setText(getString(R.string.sim_flow_total) + getFlow(simInfo.flowSize));

        // Payment-page plans replace the computed figures with the unlimited-data texts and a full
        // ring in color_FF910C, and hide tvLeft. This overrides what fillCloudProgress just set.
        if (simInfo.usePaymentPage()) {
            mTotalTraffic.setText(R.string.cameraSetting_4Gdevice_unlimited_mobiledata);
            mTextProgress.setText(R.string.cameraSetting_4Gdevice_unlimited_mobiledata1);
            mRoundProgressBar.setProgress(100.0F);
            mRoundProgressBar.setCircleProgressColor(getResources().getColor(R.color.color_FF910C));
            mTextProgress.setTextColor(getResources().getColor(R.color.color_FF910C));
            findView(R.id.tvLeft).setVisibility(View.GONE);
        } else {
            mTotalTraffic.setText(getString(R.string.sim_flow_total) + getFlow(simInfo.flowSize));
        }
        // The period is mealCycle times 30 in long arithmetic, so mealCycle 12 shows 360. The
        // expiry line formats endTime multiplied by 1000L.
        mServicePeriod.setText(String.format(getString(R.string.sim_service_period), String.valueOf(simInfo.mealCycle * 30L)));
        mExpireTime.setText(String.format(getString(R.string.sim_expiry_date), AppDateUtil.formatDateDmyOrYmd(simInfo.endTime * 1000L)));

        mSimCardId.setText(getString(R.string.sim_card_number) + simInfo.iccid);
        mIccId = simInfo.iccid;
        mTextCopy.setVisibility(View.VISIBLE);
        ImageLoader2.load(this, simInfo.qrcode, (ImageView) findView(R.id.qrcode));
        // The charge link is only ever made visible here; with an empty payUrl it keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(simInfo.payUrl)) {
            mTvCharge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales a size counted in K units by 1024 per step, stopping at G, with integer division that
     * drops fractions. Examples: 500 gives "500K", 1500 gives "1M", and 3145728 becomes 3072 and
     * then "3G". The loop never goes past G, so 2147483648 gives "2048G", and 0 gives "0K".
     */
    public String getFlow(long flow) {
        String[] unitArray = {"K", "M", "G"};
        int index = 0;
        long nextUnit = flow / 1024;
        while (nextUnit > 0 && index < unitArray.length - 1) {
            flow = nextUnit;
            index++;
            nextUnit = flow / 1024;
        }
        return String.valueOf(flow) + unitArray[index];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_qrcode:
                downloadQrcode();
                break;
            case R.id.tvCopy:
                copyId();
                break;
            case R.id.expiration_reminder:
                // A row tap first persists the opposite of the current switch state, then flips
                // the switch to match.
                onSwitchChanged(mExpirationSwitch, !mExpirationSwitch.isChecked());
                mExpirationSwitch.setChecked(!mExpirationSwitch.isChecked());
                break;
            case R.id.traffic_alert:
                onSwitchChanged(mTrafficSwitch, !mTrafficSwitch.isChecked());
                mTrafficSwitch.setChecked(!mTrafficSwitch.isChecked());
                break;
            case R.id.tvCharge:
                try {
                    Intent intent;
                    // simInfo is null if this is tapped before the data loads. The resulting
                    // exception, like a failed startActivity, is caught and only printed.
                    if (simInfo.usePaymentPage()) {
                        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                        intent = new Intent(Camera4GTrafficActivity.this, ChinaPurchaseActivity.class);
                        // Builds the in-app purchase path from the ICCID, device UID and nickname
                        // with URL-encoded values; deviceInfo may be null if the uid is unknown,
                        // which the catch also absorbs.
                        intent.putExtra("path", new StringBuilder(simInfo.payUrl).append("?iccid=").append(Uri.encode(simInfo.iccid))
                                .append("&uid=").append(Uri.encode(deviceInfo.UID)).append("&name=").append(Uri.encode(deviceInfo.nickName)).toString());
                    } else {
                        // Other plans open payUrl with ACTION_VIEW, so whichever app handles that
                        // URI shows it.
                        Uri uri = Uri.parse(simInfo.payUrl);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4g_traffic);
        setTitle(R.string.cameraSetting_4Gdata_check);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));
        mRoundProgressBar = (RoundProgressBar) findView(R.id.rpb);
        mTextProgress = (TextView) findView(R.id.tv_progress);
        mTotalTraffic = (TextView) findView(R.id.tv_total_traffic);
        mServicePeriod = (TextView) findView(R.id.tv_service_period);
        mExpireTime = (TextView) findView(R.id.tv_expire_time);
        mTvCharge = (TextView) findView(R.id.tvCharge);
        mTvCharge.setOnClickListener(this);
        // Placeholders of "0" stay until updateView fills in the real period and date.
        mServicePeriod.setText(String.format(getString(R.string.sim_service_period), "0"));
        mExpireTime.setText(String.format(getString(R.string.sim_expiry_date), "0"));
        mDownloadQr = (TextView) findView(R.id.download_qrcode);
        // setFlags replaces the paint's whole flag set with the underline flag.
        mDownloadQr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDownloadQr.setOnClickListener(this);
        mSimCardId = (TextView) findView(R.id.sim_card_number);
        mTextCopy = (TextView) findView(R.id.tvCopy);
        mTextCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTextCopy.setOnClickListener(this);
        mTrafficAlert = (LabelLayout) findView(R.id.traffic_alert);
        // The switch is the row's indicator view, and both the switch and the row report to this
        // activity.
        mTrafficSwitch = (zjSwitch) mTrafficAlert.getIndicatorView();
        mTrafficSwitch.setOnSwitchChangedListener(this);
        mTrafficAlert.setOnClickListener(this);
        mExpirationReminder = (LabelLayout) findView(R.id.expiration_reminder);
        mExpirationSwitch = (zjSwitch) mExpirationReminder.getIndicatorView();
        mExpirationSwitch.setOnSwitchChangedListener(this);
        mExpirationReminder.setOnClickListener(this);

        // The keys are fixed strings that do not include the uid.
        boolean trafficAlertStatus = PreferenceHelper.getInstance().getBoolean("TRAFFIC_ALERT");
        boolean expirationAlertStatus = PreferenceHelper.getInstance().getBoolean("EXPIRATION_REMINDER");
        mTrafficSwitch.setChecked(trafficAlertStatus);
        mExpirationSwitch.setChecked(expirationAlertStatus);

        // The uid is passed to the request as read, including when the extra is absent.
        uid = getIntent().getStringExtra("uid");
        get4GCardContent(uid);
    }

    @Override
    public void onSwitchChanged(zjSwitch view, boolean isChecked) {
        // Identity comparison picks the preference key; any other switch is ignored.
        if (view == mTrafficSwitch) {
            PreferenceHelper.getInstance().putBoolean("TRAFFIC_ALERT", isChecked);
        } else if (view == mExpirationSwitch) {
            PreferenceHelper.getInstance().putBoolean("EXPIRATION_REMINDER", isChecked);
        }
    }
}
