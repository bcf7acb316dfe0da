package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.livePGC.LivePGCFinishedActivity;
import com.dorvania.yicamera.activity.livePGC.LivePGCLivingListActivity;
import com.dorvania.yicamera.activity.livePGC.LivePGCPlayerActivity;
import com.dorvania.yicamera.activity.livePGC.LivePGCSelectChannelActivity;
import com.dorvania.yicamera.activity.livePGC.LivePGCSettingActivity;
import com.dorvania.yicamera.activity.livePGC.LivePGCSquareActivity;
import com.dorvania.yicamera.activity.login.UserIconSelectActivity;
import com.dorvania.yicamera.bean.LivePGCVideoInfo;
import com.dorvania.yicamera.db.AdsManager;
import com.dorvania.yicamera.view.CheckBoxLayout;
import com.dorvania.yicamera.view.EdittextLayout;
import com.dorvania.yicamera.view.LabelLayout;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import server.ApiServer;
import server.LiveShowApi;

/**
 * Live broadcasts: the square lists the shows, a show opens in the player, where comments and likes
 * go to the server; a camera goes live from the settings, which the server keeps as a show; its
 * author ends it and the finished screen tells how it went.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LiveBroadcastTest {

    private static final String UID = "TNPUSAQ-717171-LIVE";
    private static final String ACCOUNT = "caster@example.com";

    /** The list row (its view under the list) that shows this text, or null. */
    private static View row(AppHost host, String text) {
        View view = find(host.current().getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof ListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /**
     * The stream the player plays (the address its video view was given), once the host's media
     * player shows its first frame: the video view tells its info listener, as Android's does.
     */
    private static String firstFrameShown(Activity player) throws Exception {
        VideoView video = player.findViewById(R.id.videoView);
        Field listener = VideoView.class.getDeclaredField("mOnInfoListener");
        listener.setAccessible(true);
        ((MediaPlayer.OnInfoListener) listener.get(video)).onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return shadowOf(video).getVideoPath();
    }

    /** The orientation the screen's manifest entry asks for, which Android applies as it opens it (Robolectric does not). */
    private static void manifestOrientation(Activity screen) throws Exception {
        screen.setRequestedOrientation(screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0).screenOrientation);
    }

    /** A picture the user has in the phone's gallery (the media store); its address there. */
    private static Uri galleryPicture() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "porch.jpg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** The popup window the shown screen put up last. */
    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window == null || !window.isShowing() ? null : window.getContentView();
    }

    @Test
    public void showsAreWatchedAndACameraGoesLive() throws Exception {
        LiveShowApi live = AppTestRunner.server().liveShows;
        live.addChannel("pets", "Pets");
        live.addChannel("home", "Home");
        live.addShow("Mia", "Kittens at play", "LIVING", "pets", true);
        live.addShow("Tom", "Garden at night", "STOPPED", "home", false);
        ShareSDK.setAnswer("SinaWeibo", new PlatformDb("5001", "porch_weibo", "", "weibo-token-5001", "", 86400));
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Caster123", AppHost.camera(UID, "Porch"));

        // The square, where the app's "yihomecn://live" links lead: each show with its state.
        AdsManager.startActivity(host.current(), AdsManager.URI_LIVE);
        host.await(() -> host.current() instanceof LivePGCSquareActivity
                && row(host, "Kittens at play") != null && row(host, "Garden at night") != null, 10000);
        assertNotNull(find(row(host, "Kittens at play"), host.current().getString(R.string.live_pgc_living)));
        assertNotNull(find(row(host, "Garden at night"), host.current().getString(R.string.live_pgc_replay)));

        // "More" lists only what is live now.
        row(host, host.current().getString(R.string.live_pgc_more_living)).performClick();
        host.await(() -> host.current() instanceof LivePGCLivingListActivity && row(host, "Kittens at play") != null, 10000);
        assertTrue(row(host, "Garden at night") == null);

        // A show opens in the player: its author and audience; a comment and a like reach the server.
        row(host, "Kittens at play").performClick();
        host.await(() -> host.current() instanceof LivePGCPlayerActivity && host.visibleTexts().contains("Mia"), 10000);
        Activity player = host.current();
        manifestOrientation(player);
        ApiServer.Json kittens = live.show("Kittens at play");
        assertEquals(kittens.get("url"), firstFrameShown(player));
        assertTrue(player.findViewById(R.id.tvContentSend).isEnabled());
        assertEquals(player.getString(R.string.live_pgc_audience_many, 1),
                ((TextView) player.findViewById(R.id.tvCurrentAudience)).getText().toString());
        ((EditText) player.findViewById(R.id.edtContent)).setText("So cute!");
        player.findViewById(R.id.tvContentSend).performClick();
        int kittensId = (Integer) kittens.get("showId");
        host.await(() -> live.comments(kittensId).contains("So cute!") && row(host, "So cute!") != null, 10000);
        ((CheckBox) player.findViewById(R.id.cbCrossScreenLikePortrait)).setChecked(true);
        host.await(() -> "1".contentEquals(((CheckBox) player.findViewById(R.id.cbCrossScreenLikePortrait)).getText()), 10000);
        assertEquals(1, kittens.get("favorCount"));
        // A viewer who leaves is gone from the audience; the show goes on.
        player.findViewById(R.id.ibQuitPortrait).performClick();
        host.await(() -> host.current() instanceof LivePGCLivingListActivity, 10000);
        assertEquals("LIVING", kittens.get("state"));

        // A show about to start: as its countdown ends the player fetches the show again, and each
        // comment still shows once.
        kittens.put("state", "PREVUE");
        LivePGCVideoInfo soon = new LivePGCVideoInfo();
        soon.showId = kittensId;
        soon.state = "PREVUE";
        soon.videoPlayUrl = (String) kittens.get("url");
        soon.startedTime = new java.util.Date().getTime() / 1000 + 3;
        host.current().startActivity(new Intent(host.current(), LivePGCPlayerActivity.class).putExtra("LIVE_VIDEO_INFO", soon));
        host.await(() -> host.current() instanceof LivePGCPlayerActivity, 10000);
        manifestOrientation(host.current());
        host.runUntil(() -> false, 8000);
        assertNotNull(row(host, "So cute!"));
        RecyclerView comments = host.current().findViewById(com.syvolin.alertui.R.id.recyclerView);
        assertEquals(1, comments.getAdapter().getItemCount());
        host.current().findViewById(R.id.ibQuitPortrait).performClick();
        host.await(() -> host.current() instanceof LivePGCLivingListActivity, 10000);
        kittens.put("state", "LIVING");

        // The camera goes live from its settings (which nothing in the app opens: started as Android
        // starts a screen of the manifest), after the terms are agreed.
        Intent settings = new Intent(host.current(), LivePGCSettingActivity.class).putExtra("uid", UID);
        host.current().startActivity(settings);
        host.await(() -> host.current() instanceof LivePGCSettingActivity, 10000);
        Activity setting = host.current();
        setting.onWindowFocusChanged(true);
        host.await(() -> popup() != null && popup().findViewById(R.id.agreementAgree) != null, 5000);
        View terms = popup();
        assertFalse(terms.findViewById(R.id.agreementAgree).isEnabled());
        for (int id : new int[]{R.id.cbStrangerWatch, R.id.cbContentHealth, R.id.cbAgreeAgreement}) {
            ((CheckBoxLayout) terms.findViewById(id)).getRightIcon().performClick();
        }
        assertTrue(terms.findViewById(R.id.agreementAgree).isEnabled());
        terms.findViewById(R.id.agreementAgree).performClick();

        // Nothing starts without a title.
        setting.findViewById(R.id.tvComplete).performClick();
        host.await(() -> setting.getString(R.string.live_pgc_toast_input_title).equals(
                ShadowToast.getTextOfLatestToast()), 5000);
        ((EdittextLayout) setting.findViewById(R.id.edtLiveTitle)).getEdittext().setText("Porch at dusk");

        setting.findViewById(R.id.llChooseLiveChannel).performClick();
        host.await(() -> host.current() instanceof LivePGCSelectChannelActivity && row(host, "Home") != null, 10000);
        ListView channels = host.current().findViewById(R.id.listView);
        View home = row(host, "Home");
        channels.performItemClick(home, channels.getPositionForView(home), 0);
        host.await(() -> host.current() == setting, 10000);
        assertEquals("Home", ((LabelLayout) setting.findViewById(R.id.llChooseLiveChannel)).getTitleView().getText().toString());

        setting.findViewById(R.id.llWeiboAuthorize).performClick();
        host.await(() -> "porch_weibo".contentEquals(((LabelLayout) setting.findViewById(R.id.llWeiboAuthorize)).getTitleView().getText()), 5000);

        // The cover: a picture from the gallery, cropped.
        setting.findViewById(R.id.tvAddPGCLiveBg).performClick();
        popup().findViewById(R.id.btnMobileAlbumForm).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        host.await(() -> host.current() instanceof UserIconSelectActivity, 10000);
        host.current().findViewById(R.id.btnUserIconSelectUse).performClick();
        host.await(() -> host.current() == setting, 10000);

        setting.findViewById(R.id.tvComplete).performClick();
        host.await(() -> host.current() instanceof LivePGCPlayerActivity, 20000);
        ApiServer.Json porch = live.show("Porch at dusk");
        assertEquals("home", porch.get("channel"));
        assertEquals("LIVING", porch.get("state"));
        assertEquals("1", porch.get("makeReplay"));
        assertEquals(UID, porch.get("deviceUid"));
        assertEquals(1, CameraV2.reported(UID, "pgc_live").getAsInt());
        ApiServer.Json weibo = live.weiboLive(String.valueOf(porch.get("liveId")));
        assertEquals(setting.getString(R.string.publish_live_title) + "Porch at dusk", weibo.get("title"));
        assertEquals(porch.get("cover"), weibo.get("image"));

        // Leaving the live ends it: the camera stops, the Weibo live closes, and the finished screen
        // tells how it went.
        host.current().findViewById(R.id.ibQuitPortrait).performClick();
        host.await(() -> host.current() instanceof LivePGCFinishedActivity, 20000);
        assertEquals("STOPPED", porch.get("state"));
        assertEquals("1", weibo.get("status"));
        assertEquals(0, CameraV2.reported(UID, "pgc_live").getAsInt());
        assertTrue(host.visibleTexts().contains("Porch at dusk"));
        assertEquals("1", ((TextView) host.current().findViewById(R.id.tvTotalViewerCnt)).getText().toString());
        assertTrue(host.current().findViewById(R.id.rlMakeReplay).isShown());

        // The replay opens in the player.
        host.current().findViewById(R.id.tvTabToPlayback).performClick();
        host.await(() -> host.current() instanceof LivePGCPlayerActivity
                && host.visibleTexts().contains(host.current().getString(R.string.live_pgc_state_replay)), 10000);
    }
}
