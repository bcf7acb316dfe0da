package com.dorvania.yicamera.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.fragment.DeviceListFragment;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;

/**
 * The main screen: a bar of tabs (cameras, messages, cloud, me) over the tab's page. It asks for the
 * user's ad consent once it opens; MainActivity$8 handles the answer and keeps the consent form in
 * {@link #form}.
 */
public class MainActivity extends BaseMainActivity {
    private static final String TAG = "MainActivity";
    /** The ad publisher whose consent the app asks for. */
    private static final String AD_PUBLISHER_ID = "pub-0000000000000000";

    /** The consent form that MainActivity$8 builds, loads and shows. */
    ConsentForm form;
    /** The page of the camera tab: the user's cameras. */
    public DeviceListFragment mDeviceListFragment;

    private RadioGroup rgTab;
    private int currentTabId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rgTab = findView(R.id.rgTab);
        rgTab.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        checkTab(R.id.rbCameraTab);

        ConsentInformation.getInstance(this).requestConsentInfoUpdate(
                new String[]{AD_PUBLISHER_ID}, new MainActivity$8(this));
    }

    /** Shows the tab whose button has this id, as a tap on it does. */
    public void checkTab(int tabId) {
        if (rgTab.getCheckedRadioButtonId() == tabId) {
            showTab(tabId);
        } else {
            rgTab.check(tabId);
        }
    }

    public boolean isDeviceTab() {
        return currentTabId == R.id.rbCameraTab;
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
        return null;
    }
}
