package com.dorvania.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorvania.SnsBindActivity;
import com.dorvania.UmengAppListActivity;
import com.dorvania.fragment.VideoUploadFragment;
import com.dorvania.newui.login.RegsiterActivity;
import com.dorvania.newui.setting.SettingActivity;
import com.dorvania.newui.setting.UserInfoActivity;
import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.user.FeedbackActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.constants.AppUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screens of the older version that nothing in the app opens, started as Android starts them from
 * their manifest entries (the clip upload dialog from its own show), signed in: sign-up by e-mail on
 * the server replacement, linking a Weibo account, the recommended apps, the shop page, and the
 * account screen's linked accounts and sign-out, the older camera list, the try-out screen and the
 * older settings.
 */
@RunWith(AppTestRunner.class)
public class OlderScreensTest {

    private static Activity open(AppHost host, Class<? extends Activity> screen) {
        host.current().startActivity(new Intent(host.current(), screen));
        host.await(() -> screen.isInstance(host.current()), 15000);
        return host.current();
    }

    private static void fill(Activity screen, String email, String nickname, String password, String again) {
        ((EditText) screen.findViewById(R.id.reg_username)).setText(email);
        ((EditText) screen.findViewById(R.id.edtNickName)).setText(nickname);
        ((EditText) screen.findViewById(R.id.reg_password)).setText(password);
        ((EditText) screen.findViewById(R.id.reg_repassword)).setText(again);
        screen.findViewById(R.id.regButton).performClick();
    }

    @Test
    public void olderScreens() throws Exception {
        AppHost host = AppHost.launchSignedIn("older@example.com", "Secret123");

        // the clip upload dialog hands on the title and description typed
        List<String> typed = new ArrayList<>();
        VideoUploadFragment.show((FragmentActivity) host.current(), "Upload", new VideoUploadFragment.VideoUploadDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String title, String description) {
                typed.add(title + "/" + description);
            }
        });
        host.step();
        AlertDialog upload = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) upload.findViewById(R.id.edtUploadTitle)).setText("Door");
        ((EditText) upload.findViewById(R.id.edtUploadDescription)).setText("Morning");
        upload.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        assertEquals(Collections.singletonList("Door/Morning"), typed);

        // the form's own checks, then the server's answer: signed up, and the same e-mail again refused
        Activity signUp = open(host, RegsiterActivity.class);
        fill(signUp, "", "Ann", "secret1", "secret1");
        assertEquals(signUp.getString(R.string.account_null), ShadowToast.getTextOfLatestToast());
        fill(signUp, "ann.lee@example.com", "Ann", "secret1", "secret1");
        assertEquals(signUp.getString(R.string.email_cant_have_dont), ShadowToast.getTextOfLatestToast());
        fill(signUp, "ann@example.com", "Ann", "secret1", "secret2");
        assertEquals(signUp.getString(R.string.repasserr), ShadowToast.getTextOfLatestToast());
        fill(signUp, "ann@example.com", "Ann", "secret1", "secret1");
        host.await(() -> signUp.isFinishing(), 15000);
        assertEquals(signUp.getString(R.string.success_to_register), ShadowToast.getTextOfLatestToast());

        Activity again = open(host, RegsiterActivity.class);
        fill(again, "ann@example.com", "Ann", "secret1", "secret1");
        host.await(() -> again.getString(R.string.this_account_is_existed).equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue(!again.isFinishing());

        // linking a Weibo account through the sign-in SDK's answer, then unlinking it after the confirm
        ShareSDK.setAnswer(SinaWeibo.NAME, new PlatformDb("weibo-1", "Ann", "", "token", "", 3600));
        Activity sns = open(host, SnsBindActivity.class);
        Button sina = sns.findViewById(R.id.button_bindsinaweibo);
        assertEquals(sns.getString(R.string.bind), sina.getText().toString());
        sina.performClick();
        host.await(() -> sns.getString(R.string.cancel_bind).equals(sina.getText().toString()), 15000);
        assertEquals(sns.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        sina.performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 15000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> sns.getString(R.string.bind).equals(sina.getText().toString()), 15000);
        assertEquals(sns.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
        host.back();

        // the recommended apps: the ad SDK's stand-in has none, and the loading overlay goes
        Activity apps = open(host, UmengAppListActivity.class);
        View loading = apps.findViewById(R.id.ivProgress);
        host.await(() -> ((View) loading.getParent().getParent()).getVisibility() == View.GONE, 15000);
        assertEquals(0, ((ListView) apps.findViewById(R.id.list)).getCount());
        host.back();

        // the older camera list: the cameras the app loaded at its start (the splash fills
        // AntsApplication.myDeviceList from the database), a tap opening that camera's settings
        DeviceInfo hall = new DeviceInfo();
        hall.UID = "TESTCAMERA0000000077";
        hall.nickName = "Hall";
        AntsApplication.myDeviceList.add(hall);
        Activity cameras = open(host, CameraListActivity.class);
        ListView list = cameras.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hall", ((TextView) row.findViewById(R.id.tvCameraTitle)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent settings = shadowOf(cameras).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(hall.UID, settings.getStringExtra("uid"));
        AntsApplication.myDeviceList.remove(hall);
        host.back();

        // the try-out screen: its monitor 16:9 of the screen's width and a fifth more, the history bar under it
        Activity tryOut = open(host, TryActivity.class);
        int width = tryOut.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals((int) (width * 9 / 16 * 1.2f), tryOut.findViewById(R.id.viewStub).getLayoutParams().height);
        assertTrue(((ViewGroup) tryOut.findViewById(R.id.progressView)).getChildAt(0) instanceof CameraHistorySeekBar);
        host.back();

        // the older settings: the app's version; with no camera loaded no firmware to check; the
        // update check answers there is none; feedback opens the app's feedback screen
        Activity more = open(host, SettingActivity.class);
        String version = more.getPackageManager().getPackageInfo(more.getPackageName(), 0).versionName;
        assertEquals("V" + version, ((TextView) more.findViewById(R.id.tvAppVersion)).getText().toString());
        more.findViewById(R.id.rlCameraUpgrade).performClick();
        assertEquals(more.getString(R.string.you_dont_have_camera), ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.rlAppUpgrade).performClick();
        assertEquals(more.getString(R.string.none_update), ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.rlAppFeedback).performClick();
        host.await(() -> host.current() instanceof FeedbackActivity, 15000);
        host.back();
        host.back();

        // the account screen: a Twitter account linked through the sign-in SDK, then signing out
        ShareSDK.setAnswer(Twitter.NAME, new PlatformDb("twitter-1", "Ann", "", "token", "", 3600));
        Activity account = open(host, UserInfoActivity.class);
        TextView twitter = account.findViewById(R.id.tvTwitterBinding);
        assertEquals(account.getString(R.string.text_unbinding), twitter.getText().toString());
        account.findViewById(R.id.rlTwitterBinding).performClick();
        host.await(() -> account.getString(R.string.text_binded).equals(twitter.getText().toString()), 15000);
        account.findViewById(R.id.btnLogout).performClick();
        host.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(account::isFinishing, 15000);
        assertTrue(TextUtils.isEmpty(UserManager.getInstance().getUser().getUserAccount()));

        // the shop page comes from the server replacement
        Activity shop = open(host, BuyActivity.class);
        assertEquals(AppUrls.getHost() + "/h5/shop", shadowOf((WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
