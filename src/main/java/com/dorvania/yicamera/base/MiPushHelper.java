/*
 * Manages push registration through MiPushClient for the logged-in user. registerPush starts the
 * SDK with extra delivery channels, in the main process only. registerUserAccount then reconciles
 * the SDK's aliases and user accounts so that only the current push account stays bound; aliases
 * are used only outside the USA, Israel and EU regions. reportRegistration checks that result and
 * posts the registration ID, account and app version to the backend. unregisterAll clears aliases
 * and accounts and unregisters the SDK. Every regional choice comes from RegionConfig.
 */
package com.dorvania.yicamera.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushConfiguration;
import com.syvolin.log.AntsLog;

import java.util.Iterator;
import java.util.List;

public class MiPushHelper {
    private static final String logTag = "MiPushHelper";
    /**
     * Keeps account names distinct per server region; for example, account "abc" on the US server
     * becomes "usa_abc".
     */
    private static final String usaPrefix = "usa_";
    private static final String euPrefix = "eu_";
    private static final String euAccountPrefix = "eu_";

    /**
     * Returns an empty string when the user is not logged in, which registerUserAccount treats as
     * nothing to register. The EU prefix is checked only when the US server is not selected.
     */
    public static String getPushAccount() {
        User user = UserManager.getInstance().getUser();
        if (!user.isLogin()) {
            return "";
        }

        String userAccount = user.getUserAccount();
        if(RegionConfig.isUsaServer()){
            userAccount = usaPrefix + userAccount;
        }else if (RegionConfig.isEuServer()){
            userAccount = euPrefix + userAccount;
        }

        return userAccount;
    }

    public static void registerPush(Context context) {
        String APP_ID = AntsApplication.XIAOMI_APPID;
        String APP_KEY = AntsApplication.XIAOMI_APP_KEY;
        // Turns on the four extra delivery channels named in the builder calls before
        // registration.
        PushConfiguration config = new PushConfiguration.PushConfigurationBuilder()
                .openHmsPush(true)
                .openFCMPush(true)
                .openFTOSPush(true)
                .openCOSPush(true).build();
        // Registration runs only in the main process, so the app's other processes do not register
        // the SDK again.
        if (MiPushHelper.isMainProcess(context)) {
            AntsLog.D("Register Mi Push");
            Logger.setPushLog(context);
            MiPushClient.registerPush(context, APP_ID, APP_KEY, config);
        }
    }

    /**
     * Leaves the SDK bound to exactly the current push account: aliases are reconciled first and
     * user accounts second, and each is set only if it is not already present.
     */
    public static void registerUserAccount(Context context) {
        String pushAccount = getPushAccount();
        // For a logged-out user the existing aliases and accounts are left untouched.
        if (TextUtils.isEmpty(pushAccount)) {
            return;
        }

        AntsLog.d(logTag, "registerMiPushUserAccount:" + pushAccount);

        Boolean isRegister = false;

        // These regions do not use aliases, so every existing alias is unset and none is set.
        if(RegionConfig.isUsaServer() || RegionConfig.isIsraelCountry()||RegionConfig.isEuServer()) {
            List<String> aliasList = MiPushClient.getAllAlias(context);
            AntsLog.d(logTag, "alias size:" + aliasList.size());
            if(aliasList != null && !aliasList.isEmpty()){
                for(String tmpAlias : aliasList){
                    AntsLog.d(logTag, "unsetAlias:" + tmpAlias);
                    MiPushClient.unsetAlias(context, tmpAlias, null);
                }
            }
        }else {
            // Elsewhere the alias must equal the push account. For example, aliases ["old", "b"]
            // with account "b" unset "old", keep "b" and skip setAlias.
            List<String> aliasList = MiPushClient.getAllAlias(context);
            AntsLog.d(logTag, "alias size:" + aliasList.size());
            if(aliasList != null && !aliasList.isEmpty()){
                for(String tmpAlias : aliasList){
                    if(!pushAccount.equals(tmpAlias)){
                        AntsLog.d(logTag, "unsetAlias:" + tmpAlias);
                        MiPushClient.unsetAlias(context, tmpAlias, null);
                    }else{
                        isRegister = true;
                    }
                }
            }

            if(!isRegister){
                AntsLog.d(logTag, "Register setAlias:" + pushAccount);
                MiPushClient.setAlias(context, pushAccount, null);
            }
        }

        // The flag is reset because the account pass that follows runs in every region and must
        // not inherit the alias result.
        isRegister = false;
        List<String> accountList = MiPushClient.getAllUserAccount(context);
        AntsLog.d(logTag, "account size:" + accountList.size());
        if(accountList != null && !accountList.isEmpty()){
            for(String account : accountList){
                if(!pushAccount.equals(account)){
                    AntsLog.d(logTag, "unsetAccount:" + account);
                    MiPushClient.unsetUserAccount(context, account, null);
                }else{
                    isRegister = true;
                }
            }
        }
        AntsLog.D("isRegisteredAccount: " + isRegister);
        if(!isRegister){
            AntsLog.d(logTag, "Register setAccount:" + pushAccount);
            MiPushClient.setUserAccount(context, pushAccount, null);
        }

        AntsLog.D("mi push userAccount:" + pushAccount + ", regid:" + MiPushClient.getRegId(context));
    }

    /**
     * Returns true only when exactly one user account is bound and the registration ID is
     * non-empty. The value is computed before the asynchronous report and does not depend on its
     * outcome.
     */
    public static boolean reportRegistration(Context context) {
        // The alias check is only logged, and only in regions that use aliases; it does not change
        // the return value.
        if(!RegionConfig.isUsaServer() && !RegionConfig.isIsraelCountry()&&!RegionConfig.isEuServer()) {
            List<String> aliasList = MiPushClient.getAllAlias(context);
            AntsLog.d(logTag, "check unsetAlias:" + ((aliasList != null && aliasList.size() == 1) ? "success" : "fail"));
        }

        List<String> accountList = MiPushClient.getAllUserAccount(context);
        // The non-short-circuit & always calls getRegId, but the boolean it yields is the same as
        // with &&.
        boolean isRegistered = (accountList != null && accountList.size() == 1) & !TextUtils.isEmpty(MiPushClient.getRegId(context));
        AntsLog.d(logTag, "check setAccount:" + isRegistered);
        try {
            // The status goes to the backend as "1" or "0", along with the registration ID, the
            // push account and the app's versionName; the callback only logs.
            HttpClientFactory.getClient(false).reportPushInfo("0", MiPushClient.getRegId(context), getPushAccount(), context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, isRegistered ? "1" : "0", new ResultCallback<Boolean>() {
                @Override
                public void onResult(int code, Boolean result) {
                    AntsLog.D("set xiaomi push result success " + "1");
                }

                @Override
                public void onResult(int code, Bundle extra) {
                    AntsLog.E("xiaomi register result set failed ");
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isRegistered;
    }

    /**
     * Clears aliases only in the regions that use them and clears user accounts in every region,
     * then unregisters the SDK last.
     */
    public static void unregisterAll(Context context) {
        AntsLog.d(logTag, "unregisterAllMiPushUserAccount.");
        if(!RegionConfig.isUsaServer() && !RegionConfig.isIsraelCountry() && !RegionConfig.isEuServer()) {
            List<String> aliasList = MiPushClient.getAllAlias(context);
            AntsLog.d(logTag, "alias size:" + aliasList.size());
            if (aliasList != null && !aliasList.isEmpty()) {
                for (String alias : aliasList) {
                    AntsLog.d(logTag, "unsetAlias:" + alias);
                    MiPushClient.unsetAlias(context, alias, null);
                }
            }
        }

        List<String> accountList = MiPushClient.getAllUserAccount(context);
        AntsLog.d(logTag, "account size:" + accountList.size());
        if(accountList != null && !accountList.isEmpty()){
            for(String account : accountList){
                AntsLog.d(logTag, "unsetUserAccount:" + account);
                MiPushClient.unsetUserAccount(context, account, null);
            }
        }

        AntsLog.d(logTag, "Unregister Mi Push");
        MiPushClient.unregisterPush(context);
    }

    /**
     * True only when an entry in the running process list has this pid and a process name equal to
     * the package name, which is the main process's default name. A null list gives false.
     */
    private static boolean isMainProcess(Context context) {
        List processList = ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        if(processList == null) {
            return false;
        } else {
            Iterator iterator = processList.iterator();

            ActivityManager.RunningAppProcessInfo info;
            do {
                if(!iterator.hasNext()) {
                    return false;
                }

                info = (ActivityManager.RunningAppProcessInfo)iterator.next();
            } while(info.pid != myPid || !mainProcessName.equals(info.processName));

            return true;
        }
    }
}
