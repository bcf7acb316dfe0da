package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.babycam.BabyInfoEditActivity;
import com.syvolin.babycam.BabyServiceActivity;
import com.syvolin.babycam.R;
import com.syvolin.babycam.UserIconSelectActivity;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.BabyApi;

/**
 * The baby service page, which the baby service's web page opens through its bridge: the baby is
 * added there with a picture from the phone's album, and edited from its page.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BabyServiceTest {
    private static final String ACCOUNT = "service@example.com";

    /**
     * The camera list's "baby service" opens the service's page; its script's "babyDiary" opens
     * the baby service page, which, with no baby yet, asks for one: a girl named Noa with a picture
     * chosen in the album and cropped. The server keeps her and her picture; her page shows her
     * with no diary, report or voice yet; her details, opened from it, take a new name that the
     * server keeps, and delete her, confirmed, from the server and the app, which leaves the page.
     */
    @Test
    public void webPageOpensTheBabyServiceWhereTheBabyIsAddedEditedAndDeleted() throws Exception {
        RegionConfig.setCountryAndServer("CN", "CHN");
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", BabyControllerTest.babyCamera("TNPCHNA-525252-ABCDE", "Cot"));
        BabyApi baby = AppTestRunner.server().babyApi;
        host.await(() -> host.current().findViewById(com.dorvania.yicamera.R.id.tv_babyService) != null, 15000);
        host.current().findViewById(com.dorvania.yicamera.R.id.tv_babyService).performClick();
        host.await(() -> host.current() instanceof ChinaPurchaseActivity, 15000);
        Object bridge = shadowOf((WebView) host.current().findViewById(com.dorvania.yicamera.R.id.dWebview)).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "babyDiary", "{\"data\":null}");
        host.await(() -> host.current() instanceof BabyInfoEditActivity
                && host.current().findViewById(R.id.etNick) != null, 15000);

        // The picture: from the album (Android's picker answers with a picture; the phone's
        // storage is there), cropped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity form = host.current();
        form.findViewById(R.id.ivUserIcon).performClick();
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.btnMobileAlbumForm).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "noa.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.await(() -> host.current() instanceof UserIconSelectActivity, 10000);
        host.current().findViewById(R.id.btnUserIconSelectUse).performClick();
        host.await(() -> host.current() == form, 10000);

        ((EditText) form.findViewById(R.id.etNick)).setText("Noa");
        form.findViewById(R.id.rbFemale).performClick();
        form.findViewById(R.id.tvSave).performClick();
        host.await(() -> host.current() instanceof BabyServiceActivity && host.visibleTexts().contains("Noa"), 20000);
        long noa = baby.babyId(ACCOUNT, "Noa");
        ApiServer.Json saved = baby.baby(noa);
        assertEquals(1, saved.get("gender"));
        String avatar = String.valueOf(saved.get("headImg"));
        assertTrue(avatar, avatar.contains("/baby/files/avatar_"));
        // The diary and voice counts come in their own answers, after the baby's.
        host.await(() -> "0".equals(textOf(host, R.id.baby_diary_amount)) && "0".equals(textOf(host, R.id.baby_voice_amount)), 10000);

        // A new name, from the baby's page.
        host.current().findViewById(R.id.babyInfoPannel).performClick();
        host.await(() -> host.current() instanceof BabyInfoEditActivity
                && "Noa".equals(textOf(host, R.id.etNick)), 15000);
        host.current().findViewById(R.id.edit).performClick();
        ((EditText) host.current().findViewById(R.id.etNick)).setText("Nora");
        host.current().findViewById(R.id.tvSave).performClick();
        host.await(() -> host.current() instanceof BabyServiceActivity && host.visibleTexts().contains("Nora"), 15000);
        assertEquals("Nora", baby.baby(noa).get("name"));

        // Deleted from her details, once confirmed.
        host.current().findViewById(R.id.babyInfoPannel).performClick();
        host.await(() -> host.current() instanceof BabyInfoEditActivity
                && "Nora".equals(textOf(host, R.id.etNick)), 15000);
        host.current().findViewById(R.id.delete).performClick();
        host.await(() -> host.dialogView(com.dorvania.yicamera.R.id.btnDialogRight) != null, 10000);
        host.dialogView(com.dorvania.yicamera.R.id.btnDialogRight).performClick();
        host.await(() -> baby.baby(noa) == null && host.current() instanceof ChinaPurchaseActivity, 15000);
    }

    private static String textOf(AppHost host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
