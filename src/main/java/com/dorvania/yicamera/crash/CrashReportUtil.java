/*
 * Sets up Bugly crash reporting: it builds a user strategy with a fixed channel and the installed
 * version name, starts the reporter with the app id, and then tags reports with the account of a
 * logged-in user.
 */
package com.dorvania.yicamera.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.constants.AppConstants;
import com.tencent.bugly.crashreport.CrashReport;
import com.syvolin.log.AntsLog;

public class CrashReportUtil {

    public static void initBugly(Context context, String countryCode) {
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel("china");
            // The version name is read from the installed package; if that lookup throws, the
            // reporter is never started and the exception is only printed.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strategy.setAppVersion(packageInfo.versionName);
            CrashReport.initCrashReport(context, AppConstants.BUGLY_APP_ID, false, strategy);
            AntsLog.e("CrashReportUtil", "init bugly finished");
            Log.e("CrashReportUtil", "init bugly finished");

            // The user id is set after the reporter is started, and only when a user exists and is
            // logged in; otherwise reports carry no account.
            User user = UserManager.getInstance().getUser();
            if (user != null && user.isLogin()) {
                CrashReport.setUserId(user.getUserAccount());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
