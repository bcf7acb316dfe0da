/*
 * Checks for a newer app build in two ways and shows the same custom update dialog for either one.
 * checkUMengAppUpgrade reads a minimum version from Umeng online config and lets the Umeng update
 * agent find, download and install the package. checkInternationAppAndUpgrade asks the app's own
 * backend for config, stores it in YiConfig, and outside China compares version codes and opens
 * the market page. In both, isNeedForceUpgrade marks a check in which a build below the required
 * code gets a dialog that cannot be cancelled and that finishes the activity; such checks also
 * show no result messages to the user.
 */
package com.dorvania.yicamera.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.config.ConfigJson;
import com.dorvania.yicamera.config.UpgradeJson;
import com.dorvania.yicamera.config.YiConfig;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.region.RegionConfig;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.syvolin.log.AntsLog;

import java.io.File;

import org.json.JSONObject;

public class AppUpgradeManager {

    /**
     * Runs a Umeng update check. When isNeedForceUpgrade is true it first decides whether the
     * installed build is below the "upgrade_code" online parameter, which makes the dialog
     * mandatory.
     */
    public static void checkUMengAppUpgrade(final BaseActivity mActivity, final boolean isNeedForceUpgrade) {
        final boolean isNeedForceUpdate;
        if (isNeedForceUpgrade) {
            OnlineConfigAgent.getInstance().updateOnlineConfig(mActivity);
            String update_codeStr = OnlineConfigAgent.getInstance().getConfigParams(mActivity, "upgrade_code");
            int update_code = -1;
            int curr_version_code = -1;
            try {
                update_code = Integer.valueOf(update_codeStr);
                curr_version_code = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
            } catch (Exception e) {
            }
            // A missing or non-numeric parameter, or a failed package lookup, leaves -1, and the
            // whole check is skipped, including the update call.
            if (update_code == -1 || curr_version_code == -1) {
                return;
            }
            // For example, installed code 40 and upgrade_code 42 give a forced update, while 42
            // against 42 does not.
            isNeedForceUpdate = (curr_version_code < update_code);
        } else {
            isNeedForceUpdate = false;
        }
        UmengUpdateAgent.setUpdateCheckConfig(false);
        // Auto popup is off so the agent's own dialog never appears; the listener below shows the
        // custom dialog instead. The style is reset to dialog on every call because the OK button
        // later switches it to notification.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateUIStyle(UpdateStatus.STYLE_DIALOG);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Loading is dismissed on every result, in both forced and normal checks.
                mActivity.dismissLoading();
                if (updateStatus == UpdateStatus.Yes) {
                    appUmengUpgrade(mActivity, updateInfo, isNeedForceUpdate);
                }

                // Status messages are shown only for a normal check. An available update is
                // already handled above.
                if (!isNeedForceUpgrade) {
                    switch (updateStatus) {
                        case UpdateStatus.No: // has no update
                            mActivity.getHelper().showMessage(R.string.none_update);
                            break;
                        case UpdateStatus.Timeout: // time out
                            mActivity.getHelper().showMessage(R.string.timeout);
                            break;
                        case UpdateStatus.NoneWifi: // none wifi
                            mActivity.getHelper().showMessage(R.string.no_wifi_onlywifi_update);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The listener must be set before this call, because the result is delivered only through
        // it.
        UmengUpdateAgent.update(mActivity);
    }

    /**
     * Shows the update log in the custom dialog. In forced mode it adds the force notice, relabels
     * cancel as exit, blocks dismissal, and makes both buttons finish the activity.
     */
    private static void appUmengUpgrade(final BaseActivity mActivity, final UpdateResponse updateInfo,
                                        final boolean isNeedForceUpdate) {
        View umengUpdaeteDialog = LayoutInflater.from(mActivity).inflate(R.layout.umeng_update_dialog, null);
        Button umeng_update_id_cancel = (Button) umengUpdaeteDialog.findViewById(R.id.umeng_update_id_cancel);
        Button umeng_update_id_ok = (Button) umengUpdaeteDialog.findViewById(R.id.umeng_update_id_ok);
        TextView umeng_update_content = (TextView) umengUpdaeteDialog.findViewById(R.id.umeng_update_content);
        String content = updateInfo.updateLog;
        final UpdateResponse u = updateInfo;
        final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.umengUpdateDialog).create();
        if (isNeedForceUpdate) {
            content = content + "\n\n" + mActivity.getString(R.string.UMForceUpdate);
            umeng_update_id_cancel.setText(R.string.UMExit);
            dialog.setCancelable(false);
        } else {
            // A normal dialog can still be closed with back, but not by touching outside it.
            dialog.setCanceledOnTouchOutside(false);
        }
        umeng_update_content.setText(content);
        dialog.setView(umengUpdaeteDialog, 0, 0, 0, 0);
        dialog.show();
        umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the agent to notification style so the download that follows is
                // reported there and not as a dialog.
                UmengUpdateAgent.setUpdateUIStyle(UpdateStatus.STYLE_NOTIFICATION);
                // An already downloaded package is installed directly; otherwise a download is
                // started.
                File file = UmengUpdateAgent.downloadedFile(mActivity, u);
                if (file == null) {
                    UmengUpdateAgent.startDownload(mActivity, u);
                } else {
                    UmengUpdateAgent.startInstall(mActivity, file);
                }
                if (isNeedForceUpdate) {
                    mActivity.finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        umeng_update_id_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNeedForceUpdate) {
                    mActivity.finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches app config from the backend, stores it in YiConfig, and outside China decides
     * between no prompt, an optional prompt or a forced prompt from the returned version codes.
     */
    public static void checkInternationAppAndUpgrade(final BaseActivity mActivity, final boolean isNeedForceUpgrade) {
        int curr_version_code = -1;
        String curr_version_name = "";
        try {
            curr_version_code = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
                    0).versionCode;
            curr_version_name = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // The check stops only when both the code and the name are unavailable, which is the case
        // when the package lookup throws.
        if (curr_version_code == -1 && TextUtils.isEmpty(curr_version_name)) {
            return;
        }
        final int curr_code = curr_version_code;
        // The server receives "1" for a dogfood build and "0" otherwise.
        String flag = AppConfig.IsDogfood ? "1":"0";
        HttpClient httpClient = new HttpClient();
        httpClient.getAppConfig(UserManager.getInstance().getUser().getUserAccount(), curr_version_name, flag,
                RegionConfig.getSelectedServer(), RegionConfig.resolveLocaleTag(), new YiJsonHttpResponseHandler() {
            @SuppressLint("NewApi")
            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                AntsLog.d("checkInternationAppAndUpgrade",""+response.toString());
                // In a forced check the loading indicator is not dismissed here, and no message is
                // shown on any path.
                if (!isNeedForceUpgrade) {
                    mActivity.dismissLoading();
                }
                int code = response.optInt("code", -1);
                JSONObject data = response.optJSONObject("data");
                // Only code 20000 with a data object counts as success. The config is stored for
                // every region, but the upgrade prompt runs only outside China.
                if (code == 20000 && data != null) {
                    ConfigJson config = new ConfigJson(data);
                    YiConfig.setConfig(config);
                    if (!RegionConfig.isChinaCountry()) {

                        UpgradeJson upgrate = config.upgrateJson;
                        if (upgrate != null && upgrate.isValid) {
                            // type 0 means no prompt, 1 an optional prompt and 2 a forced prompt.
                            // For example, installed 100 with latest 105 and force 102 gives 1,
                            // raised to 2 only when isNeedForceUpgrade is set.
                            int type = 0;
                            if (curr_code < upgrate.androidLatestVersionCode) {//决定是否弹窗
                                type = 1;
                            }
                            if (curr_code < upgrate.androidForceVersionCode && isNeedForceUpgrade) {
                                //决定是否强制更新。
                                type = 2;
                            }
                            if (type != 0) {
                                View umengUpdaeteDialog = LayoutInflater.from(mActivity)
                                        .inflate(R.layout.umeng_update_dialog, null);
                                Button umeng_update_id_cancel = (Button) umengUpdaeteDialog
                                        .findViewById(R.id.umeng_update_id_cancel);
                                Button umeng_update_id_ok = (Button) umengUpdaeteDialog
                                        .findViewById(R.id.umeng_update_id_ok);
                                TextView umeng_update_content = (TextView) umengUpdaeteDialog
                                        .findViewById(R.id.umeng_update_content);
                                // The dialog text is the server's latest-version message, with the
                                // force notice added for type 2.
                                String content = upgrate.androidLatestVersionMsg;
                                final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.umengUpdateDialog).create();
                                if (type == 2) {
                                    content = content + "\n\n" + mActivity.getString(R.string.UMForceUpdate);
                                    umeng_update_id_cancel.setText(R.string.UMExit);
                                    dialog.setCancelable(false);
                                } else {
                                    dialog.setCanceledOnTouchOutside(false);
                                }
                                umeng_update_content.setText(content);
                                dialog.setView(umengUpdaeteDialog, 0, 0, 0, 0);
                                dialog.show();
                                final int mType = type;
                                umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        //跳转到 google play
                                        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        mActivity.startActivity(it);
                                        // A forced update finishes the activity even after opening
                                        // the market page, so the app cannot be used on the old
                                        // build.
                                        if (mType == 2) {
                                            mActivity.finish();
                                        } else if (mType == 1) {
                                            dialog.dismiss();
                                        }

                                    }
                                });
                                umeng_update_id_cancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (mType == 2) {
                                            mActivity.finish();
                                        } else if (mType == 1) {
                                            dialog.dismiss();
                                        }

                                    }
                                });
                            } else if (!isNeedForceUpgrade) {
                                // Reached when the installed code is not below the latest one, so
                                // the build is current.
                                mActivity.getHelper().showMessage(R.string.none_update);//最新版本
                            }
                        } else if (!isNeedForceUpgrade) {
                            // A missing or invalid upgrade block is reported as a failed check.
                            mActivity.getHelper().showMessage(R.string.Upgrade_failed);//请求失败
                        }
                    }
                } else if (!isNeedForceUpgrade) {
                    mActivity.getHelper().showMessage(R.string.Upgrade_failed);//请求失败
                }
            }

            @Override
            public void onYiFailure(int statusCode, String response) {
                if (!isNeedForceUpgrade) {
                    mActivity.dismissLoading();
                    mActivity.getHelper().showMessage(R.string.Upgrade_failed);//请求失败
                }
            }
        });

    }

}
