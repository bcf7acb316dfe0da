/*
 * Runs network checks through one shared controller that owns an intranet checker and an internet
 * checker, both reporting to the same NetCheck.ICheckCallback. Each static entry point builds a
 * callback, fetches the controller with get, creates a progress bar and starts one or both checks.
 * When a result arrives, an internet result is written to the DeviceInfo, to preferences and to
 * the device database. The outcome is then shown as a toast on success, or as an HTML dialog
 * linking to the FAQ on failure. Release stops both checks and drops the controller.
 */
package com.dorvania.check;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;

import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.base.IGetHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.newui.setting.FAQActivity;
import com.dorvania.util.IGotoFAQPage;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.util.ShowDialogCallback;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.AppUrls;

public class CheckNetCtrl {
    private static final String TAG = "CheckNetCtrl";

    /**
     * Receives only the pass or fail flag of a finished check, for callers of the static NetCheck
     * method.
     */
    public interface INetCheckCallback {
        void onEndCheck(boolean bIsOK);
    }

    private static CheckNetCtrl s_instance = null;
    private InternetCheck mInternetCheck = null;
    private IntranetCheck mIntranetCheck = null;

    private boolean isTerminate = false;

    public CheckNetCtrl(Context context, NetCheck.ICheckCallback callback) {
        mInternetCheck = new InternetCheck(context, callback);
        mIntranetCheck = new IntranetCheck(context, callback);
    }

    /**
     * The context is used only when the controller is first created; later calls keep the existing
     * checkers but install the new callback on both, so the most recent caller receives every
     * result.
     */
    public static CheckNetCtrl get(final Context context, NetCheck.ICheckCallback callback) {
        if (s_instance == null) {
            s_instance = new CheckNetCtrl(context, callback);
        }
        s_instance.setCallback(callback);
        return s_instance;
    }

    /**
     * Clearing the instance makes the next get build fresh checkers with that caller's context.
     */
    public static void Release() {
        if (s_instance != null) {
            s_instance.TerminateCheck();
            s_instance = null;
        }
    }

    private void setCallback(NetCheck.ICheckCallback callback) {
        mIntranetCheck.setCallback(callback);
        mInternetCheck.setCallback(callback);
    }

    /**
     * The callback records internet results on the device when one is given, shows the outcome
     * unless the check was terminated, and hides the progress bar in every case.
     */
    protected static CheckNetCtrl createNetCheck(final Activity activity, final DeviceInfo device, final IGotoFAQPage gotoFAQ) {
        CheckNetCtrl checkNet = CheckNetCtrl.get(activity,
                new NetCheck.ICheckCallback() {
                    @Override
                    public void endCheck(boolean bIsOK, String strPrompt, boolean isTerminated, boolean isInternetCheck, NetCheck check) {
                        if (isInternetCheck && device != null) {
                            device.isInternetConnectable = bIsOK;
                            // The key includes the device UID, so each device keeps its own last
                            // internet result, true or false.
                            PreferenceHelper.getInstance().putBoolean("NETCHECK_INTERNET_DEVICE_" + device.UID, bIsOK);
                            // 更新数据库,成功或者失败都要设置
                            DevicesManager.getInstance().updateMyDeviceInfo(device);
                        }
                        if (!isTerminated) {
                            showEndCheckInfomation(activity, bIsOK, gotoFAQ, strPrompt);
                        }
                        check.hideProgress();
                    }
                });

        return checkNet;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected static void showEndCheckInfomation(final Activity activity , final boolean bIsOK, final IGotoFAQPage gotoFAQ, String strPrompt) {
        // Activity.isDestroyed exists only from API 17, so older devices rely on the isFinishing
        // test alone; either state suppresses the toast or dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }
        if (activity.isFinishing()) {
            return;
        }
        if (bIsOK) {
            Toast.makeText(activity, strPrompt, Toast.LENGTH_LONG)
                    .show();
        } else {
            // The format string receives the check's prompt first and the FAQ link text second,
            // and the result is rendered as HTML.
            String strMsgFormat = activity.getString(R.string.checknet_error_msg_format);
            String msg = String.format(strMsgFormat, strPrompt, activity.getString(R.string.checknet_error_go_to_faq));
            // An activity that does not implement IGetHelper shows no failure message at all.
            if (activity instanceof IGetHelper) {
                ((IGetHelper) activity).getHelper().showDialog_CenterText(Html.fromHtml(msg), new ShowDialogCallback() {
                    @Override
                    public void callback(boolean sure) {
                        if (sure && !bIsOK) {
                            gotoFAQ.gotoFAQ(activity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs both checks at once; the intranet check owns the visible progress bar and the internet
     * check starts without one. An internet result hides the bar and reaches the caller only when
     * the intranet check is no longer running. An intranet result always hides the bar, shows a
     * message with an intranet FAQ link and reports to the caller, so onEndCheck can fire once per
     * finished check.
     */
    public static CheckNetCtrl NetCheck(final BaseActivity activity, final DeviceInfo device, final INetCheckCallback callback) {
        CheckNetCtrl checkNet = CheckNetCtrl.get(activity,
                new NetCheck.ICheckCallback() {
                    @Override
                    public void endCheck(boolean bIsOK, String strPrompt, boolean isTerminated, boolean isInternetCheck, NetCheck check) {
                        if (isInternetCheck) {
                            if (device != null) {
                                device.isInternetConnectable = bIsOK;
                                PreferenceHelper.getInstance().putBoolean("NETCHECK_INTERNET_DEVICE_" + device.UID, bIsOK);
                                // 更新数据库,成功或者失败都要设置
                                DevicesManager.getInstance().updateMyDeviceInfo(device);
                            }

                            // While the intranet check is still running, the internet result is
                            // stored but not reported, and the progress bar stays up for the
                            // intranet result to close.
                            if (!check.isInIntranetChecking()) {
                                check.hideProgress();
                                if (callback != null) {
                                    callback.onEndCheck(bIsOK);
                                }
                            }
                        } else {
                            check.hideProgress();
                            showEndCheckInfomation(activity, bIsOK, new IGotoFAQPage() {
                                @Override
                                public void gotoFAQ(Activity activity) {
                                    gotoIntranetFAQ(activity);
                                }
                            }, strPrompt);
                            if (callback != null) {
                                callback.onEndCheck(bIsOK);
                            }
                        }
                    }
                });



        MyProgressBar progress = new MyProgressBar(activity, activity.getString(R.string.checknet_progress_prompt));
        // device must be non-null here because its UID is read on the next line; InternetCheck
        // ignores a UID that is not 20 characters long, which leaves only the intranet result.
        checkNet.startCheckIntranet(progress);
        checkNet.startCheckInternet(null, device.UID);

        return checkNet;
    }

    protected boolean isInInternetChecking() {
        return mInternetCheck.isInInternetChecking();
    }

    protected boolean isInIntranetChecking() {
        return mIntranetCheck.isInIntranetChecking();
    }

    /**
     * Passing a null device makes the shared callback skip the device update.
     */
    public static CheckNetCtrl checkIntranet(final Activity activity){
        CheckNetCtrl checkNet = CheckNetCtrl.createNetCheck(activity, null, new IGotoFAQPage() {
            @Override
            public void gotoFAQ(Activity activity) {
                gotoIntranetFAQ(activity);
            }
        });

        MyProgressBar progress = new MyProgressBar(activity, activity.getString(R.string.checknet_progress_prompt));
        checkNet.startCheckIntranet(progress);

        return checkNet;
    }

    private void startCheckIntranet(MyProgressBar progress) {
        mIntranetCheck.startCheckIntranet(progress);
    }

    /**
     * device must be non-null because its UID is read; if the UID is not exactly 20 characters, or
     * an internet check is already running, nothing is shown and no callback fires.
     */
    public static CheckNetCtrl checkInternet(final Activity activity, final DeviceInfo device){
        CheckNetCtrl checkNet = CheckNetCtrl.createNetCheck(activity, device, new IGotoFAQPage() {
            @Override
            public void gotoFAQ(Activity activity) {
                gotoInternetFAQ(activity);
            }
        });
        MyProgressBar progress = new MyProgressBar(activity, activity.getString(R.string.checknet_progress_prompt));
        checkNet.startCheckInternet(progress, device.UID);
        return checkNet;
    }

    private void startCheckInternet(MyProgressBar progress, final String uID) {
        mInternetCheck.startCheckInternet(progress, uID);
    }

    /**
     * Opens the in-app FAQ page at the API host's /h5/faq path, titled with the FAQ menu string.
     */
    public static void gotoIntranetFAQ(Activity activity) {
        FAQActivity.launch(activity, activity.getString(R.string.menu_faq), AppUrls.getHost() + "/h5/faq");
    }

    public static void gotoInternetFAQ(Activity activity) {
        FAQActivity.launch(activity, activity.getString(R.string.menu_faq), AppUrls.getHost() + "/h5/faq");
    }

    public void TerminateCheck() {
        mInternetCheck.TerminateCheck();
        mIntranetCheck.TerminateCheck();
    }
}
