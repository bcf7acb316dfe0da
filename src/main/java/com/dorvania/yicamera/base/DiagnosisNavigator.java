/*
 * Holds diagnosis navigation settings in one shared instance and opens the matching screen when
 * jump is called. Callers set a diagnosis type, an optional H5 path and flags beforehand; jump
 * prefers the path, opening H5Activity with it, and otherwise maps the type to an activity. The
 * instance keeps its state between uses, so values set for one flow stay until overwritten or
 * reset.
 */
package com.dorvania.yicamera.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.camera.connection.BindDiagnosisActivity;
import com.dorvania.yicamera.activity.camera.connection.ProposalSolutionActivity;
import com.dorvania.yicamera.activity.camera.connection.ResetCameraActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.base.h5.H5Activity;

public class DiagnosisNavigator {
    public static final int TYPE_NONE = 1000;
    public static final int TYPE_RESET_CAMERA = 1001;
    public static final int TYPE_FAQ = 1002;
    public static final int TYPE_RESET_CAMERA_RETRY = 1003;
    public static final int TYPE_PROPOSAL = 1004;
    public static final int TYPE_BIND_DIAGNOSIS = 1005;
    public static final int TYPE_WIFI_BIND = 1006;

    private int diagnosisType;
    private String url = "yunyi.none";
    private String path = "";
    private boolean reportEnabled = false;
    private boolean wifiBindFlag = false;

    /**
     * Holder class: the instance is built when getInstance first loads this class, and class
     * initialization runs only once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final DiagnosisNavigator INSTANCE = new DiagnosisNavigator();
    }

    public static DiagnosisNavigator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DiagnosisNavigator() {

    }

    private void navigate(Activity activity) {
        // Types without a case, including TYPE_NONE and the initial value 0 before any set or
        // reset, open nothing.
        switch (diagnosisType) {
            case TYPE_FAQ:
                WebViewActivity.launch(activity, "", getFaqUrl());
                break;
            case TYPE_PROPOSAL:
                Intent intent = new Intent(activity, ProposalSolutionActivity.class);
                // The proposal screen receives its type as the string "1", not as an int extra.
                intent.putExtra("diagnosisType", String.valueOf(1));
                activity.startActivity(intent);
                break;
            // Both reset types share one branch and open the reset screen without extras.
            case TYPE_RESET_CAMERA_RETRY:
            case TYPE_RESET_CAMERA:
                activity.startActivity(new Intent(activity, ResetCameraActivity.class));
                break;
            case TYPE_WIFI_BIND:
                Intent wifiBindResetIntent = new Intent(activity, ResetCameraActivity.class);
                wifiBindResetIntent.putExtra("INTENT_WIFI_BIND", wifiBindFlag);
                activity.startActivity(wifiBindResetIntent);
                break;
            case TYPE_BIND_DIAGNOSIS:
                activity.startActivity(new Intent(activity, BindDiagnosisActivity.class));
                break;
            default:
                break;
        }
    }

    private String getFaqUrl() {
        // China servers get their own FAQ page; every other branch, including the fallback,
        // returns the same international page, so only the China check changes the result.
        if (RegionConfig.isChinaServer()) {
            return "http://www.vendor-cn.example/faq/qr_faq.html";
        } else if (RegionConfig.isTaiwanCountry()) {
            return "http://api.vendor-intl.example/faq/cantresearch.html";
        } else if (RegionConfig.isKoreaCountry()) {
            return "http://api.vendor-intl.example/faq/cantresearch.html";
        } else if (RegionConfig.isEuServer()) {
            return "http://api.vendor-intl.example/faq/cantresearch.html";
        } else if (RegionConfig.isSeaServer()) {
            return "http://api.vendor-intl.example/faq/cantresearch.html";
        } else {
            return "http://api.vendor-intl.example/faq/cantresearch.html";
        }
    }

    public void setDiagnosisType(int diagnosisType) {
        this.diagnosisType = diagnosisType;
    }

    public void jump(Activity activity) {
        // A non-empty path wins over diagnosisType: while path is set, the type is ignored
        // entirely.
        if (TextUtils.isEmpty(path)) {
            navigate(activity);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, H5Activity.class);
            intent.putExtra("path", path);
            activity.startActivity(intent);
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    /**
     * Restores url and the type only; path, reportEnabled and wifiBindFlag keep their values, so a
     * path set earlier still sends jump to the H5 page.
     */
    public void reset() {
        url = "yunyi.none";
        diagnosisType = TYPE_NONE;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setWifiBindFlag(boolean wifiBindFlag) {
        this.wifiBindFlag = wifiBindFlag;
    }
}
