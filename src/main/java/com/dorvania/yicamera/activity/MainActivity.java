package com.dorvania.yicamera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AppUpgradeManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.activity.camera.connection.ChoiceModeActivity;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.flutter.FlutterChannelHandler;
import com.dorvania.yicamera.fragment.DeviceListFragment;
import com.dorvania.yicamera.fragment.MessageFragment;
import com.dorvania.yicamera.fragment.UserFragment;
import com.dorvania.yicamera.receiver.MiMessageReceiver;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.room.AlertModuleDataBase;
import com.dorvania.yicamera.util.NewYearThemeHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.syvolin.alertmodel.AlertModuleManager;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.di.AppComponent;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.manager.CloudManager;

/**
 * The main screen: a bar of tabs (cameras, messages, cloud, me) over the tab's page. It asks for the
 * user's ad consent once it opens; MainConsentInfoListener handles the answer and keeps the consent form in
 * {@link #form}.
 */
public class MainActivity extends BaseMainActivity {
    private static final String TAG = "MainActivity";
    /** The ad publisher whose consent the app asks for. */
    private static final String AD_PUBLISHER_ID = "pub-0000000000000000";

    /** The consent form that MainConsentInfoListener builds, loads and shows. */
    ConsentForm form;
    /** The page of the camera tab: the user's cameras. */
    public DeviceListFragment mDeviceListFragment;
    /** The page of the message tab: the alerts of the user's cameras. */
    public MessageFragment mMessageFragment;
    /** The page of the "me" tab: the user's account and the app's other services. */
    public UserFragment mUserFragment;

    /** The camera whose cloud page the cloud tab opens with. */
    public DeviceInfo cloudDeviceInfo;

    private RadioGroup rgTab;
    private TextView tvCloudTips;
    private int currentTabId;
    private boolean userNotifyRedPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rgTab = findView(R.id.rgTab);
        tvCloudTips = findView(R.id.tvCloudTips);
        rgTab.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        UserManager.getInstance().registerPushToken(this);
        // The alert module works for the signed-in user (its HTTP client signs with the user's
        // keys): the app hands it the user, the cameras, the statistics, its push receiver and the
        // module's database.
        AppComponent app = BaseApplication.getInstance().appComponent;
        AlertModuleManager.Companion.init(app.getUserManager(), app.getDeviceManager(), app.getYiStatistic(),
                new MiMessageReceiver(), AlertModuleDataBase.getInstance(this), null);
        // Opened from an alert's push: the message tab opens that alert (MessageFragment).
        checkTab(MiMessageReceiver.getIsMiPush() && MiMessageReceiver.getAlertTime() > 0
                ? R.id.rbMessageTab : R.id.rbCameraTab);

        // The app's start check of the server's app config (kept for the splash and its downloads),
        // with a forced update where the config asks for one.
        AppUpgradeManager.checkInternationAppAndUpgrade(this, true);
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(
                new String[]{AD_PUBLISHER_ID}, new MainConsentInfoListener(this));
    }

    /** Shows the tab whose button has this id, as a tap on it does. */
    public void checkTab(int tabId) {
        if (rgTab.getCheckedRadioButtonId() == tabId) {
            showTab(tabId);
        } else {
            rgTab.check(tabId);
        }
    }

    /** Where the bar of tabs begins, from the window's top: the end of the tab's page. */
    public int getTabBottomY() {
        int[] location = new int[2];
        rgTab.getLocationInWindow(location);
        return location[1];
    }

    public boolean isDeviceTab() {
        return currentTabId == R.id.rbCameraTab;
    }

    /** The message tab's icon, with a dot while there are unread alerts. */
    public void showAlertMessageRedPoint() {
        NewYearThemeHelper.applyMessageTabStyle((RadioButton) findViewById(R.id.rbMessageTab));
    }

    /** The cloud tab's icon and tips, with a dot while the cloud notice has a tip. */
    public void updateCloudRedDot() {
        NearlysevendayBean notice = CloudManager.getInstance().getTabPointInfo();
        NewYearThemeHelper.applyCloudTabStyle((RadioButton) findViewById(R.id.rbCloudTab), tvCloudTips,
                notice == null ? null : notice.getIndexTips());
    }

    /** The floating operations picture shows while the camera list stands still, when it has one. */
    public void showOperationsImage(boolean show) {
        ImageView ivOperations = findView(R.id.ivOperations);
        ivOperations.setVisibility(show && ivOperations.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    public boolean getUserNotifyRedPoint() {
        return userNotifyRedPoint;
    }

    /** The "me" tab's icon, with a dot while the user has notices. */
    public void setUserNotifyRedPoint(boolean show) {
        userNotifyRedPoint = show;
        NewYearThemeHelper.applyMyTabStyle((RadioButton) findViewById(R.id.rbMyTab), show);
    }

    public void setCloudDeviceInfo(DeviceInfo deviceInfo) {
        cloudDeviceInfo = deviceInfo;
    }

    public void toCloud() {
        checkTab(R.id.rbCloudTab);
    }

    /** Starts adding a camera, as the add button of the camera list does. */
    public void goToBindActivity() {
        FirmwareUtil.debugEnabled = false;
        DiagnosisNavigator.getInstance().reset();
        if (RegionConfig.isChinaCountry()) {
            FlutterChannelHandler.openFlutterPage("select_bind_mode");
        } else {
            toActivity(ChoiceModeActivity.class);
        }
    }

    private void showTab(int tabId) {
        currentTabId = tabId;
        Fragment page = createTabPage(tabId);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, page).commitAllowingStateLoss();
        } else if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
        }
    }

    /** The page of each tab; null for a tab whose page is not in the app yet. */
    private Fragment createTabPage(int tabId) {
        if (tabId == R.id.rbCameraTab) {
            if (mDeviceListFragment == null) {
                mDeviceListFragment = new DeviceListFragment();
            }
            return mDeviceListFragment;
        }
        if (tabId == R.id.rbMessageTab) {
            if (mMessageFragment == null) {
                mMessageFragment = new MessageFragment();
            }
            return mMessageFragment;
        }
        if (tabId == R.id.rbMyTab) {
            if (mUserFragment == null) {
                mUserFragment = new UserFragment();
            }
            return mUserFragment;
        }
        return null;
    }
}
