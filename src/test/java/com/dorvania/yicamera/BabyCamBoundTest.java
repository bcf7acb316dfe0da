package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dorvania.yicamera.activity.camera.setting.BabyCamBindedSuccessActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.cloud.CloudBabyOnekeyOpenActivity;
import com.dorvania.yicamera.flutter.activity.ChinaCloudMyActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.idlefish.flutterboost.FlutterBoost;
import com.syvolin.babycam.BabyInfoEditActivity;
import com.syvolin.babycam.BabyServiceIntroductionActivity;
import com.syvolin.babycam.R;
import com.syvolin.babycam.diary.BabyDiaryActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.BabyApi;

/**
 * A baby camera just bound: the screen after binding takes its baby, and the free cloud plan that
 * came with it is offered by the baby diary's tip and the baby service's introduction.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BabyCamBoundTest {
    private static final String ACCOUNT = "newcot@example.com";
    private static final String UID = "TNPCHNA-545454-ABCDE";
    private static final long DAY = 86400000L;

    /**
     * The bound screen (which no add-camera flow of this version opens; started from its manifest
     * entry as Android would) opens the baby form for the camera: the baby saved there is bound to
     * it on the server. The camera's My cloud page learns of its free plan; the diary then shows
     * the "activate" tip, whose "learn more" opens the service's introduction, and its "activate"
     * the one-tap activation page.
     */
    private static boolean tipShown(AppHost host) {
        View learn = host.current().findViewById(R.id.tvLearn);
        return host.current() instanceof BabyDiaryActivity && learn != null && learn.isShown();
    }

    @Test
    public void boundCameraTakesItsBabyAndOffersItsFreePlan() {
        RegionConfig.setCountryAndServer("CN", "CHN");
        BabyApi baby = AppTestRunner.server().babyApi;
        long now = System.currentTimeMillis();
        // The camera has a cloud plan (My cloud opens only for one), and a free one still to activate.
        AppTestRunner.server().cloudApi.setCameraPlan(ACCOUNT, UID, now - DAY, now + 20 * DAY);
        baby.setFreeCloud(UID, now + 10 * DAY);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", BabyControllerTest.babyCamera(UID, "Cot"));
        host.await(() -> host.current().findViewById(com.dorvania.yicamera.R.id.tvCameraSetting) != null, 15000);
        Activity main = host.current();
        main.startActivity(new Intent(main, BabyCamBindedSuccessActivity.class).putExtra("uid", UID));
        host.await(() -> host.current() instanceof BabyCamBindedSuccessActivity, 10000);
        host.current().findViewById(com.dorvania.yicamera.R.id.next).performClick();
        host.await(() -> host.current() instanceof BabyInfoEditActivity
                && host.current().findViewById(R.id.etNick) != null, 15000);
        ((EditText) host.current().findViewById(R.id.etNick)).setText("Ada");
        host.current().findViewById(R.id.tvSave).performClick();
        host.await(() -> host.current().findViewById(R.id.tvNext) != null
                && host.current().findViewById(R.id.tvNext).isShown() && host.current().findViewById(R.id.tvNext).isEnabled(), 15000);
        host.current().findViewById(R.id.tvNext).performClick();
        host.await(() -> baby.babyOf(UID) > 0 && host.current() == main, 15000);
        assertEquals(baby.babyId(ACCOUNT, "Ada"), baby.babyOf(UID));

        // My cloud of the camera (its settings' cloud row): the page asks the app for its free plan.
        BabyControllerTest.openCamera(host, "Cot");
        host.current().findViewById(com.dorvania.yicamera.R.id.ivCameraSetting).performClick();
        host.await(() -> host.current() instanceof CameraSettingActivity, 15000);
        LabelLayout cloudRow = host.current().findViewById(com.dorvania.yicamera.R.id.myCloud);
        String using = host.current().getString(com.dorvania.yicamera.R.string.cloud_order_service_using);
        host.await(() -> using.contentEquals(((android.widget.TextView) cloudRow.getDescriptionView()).getText()), 15000);
        cloudRow.getDescriptionView().performClick();
        host.await(() -> host.current() instanceof ChinaCloudMyActivity, 15000);
        FlutterBoost.instance().d().callFromFlutter("flutter_native_channel",
                new MethodCall("getCloudFreeInfo", Collections.singletonMap("uid", UID)), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
        host.await(() -> CloudManager.getInstance().getFreeCloudInfo(UID) != null, 15000);
        assertTrue(CloudManager.getInstance().getFreeCloudInfo(UID).shouldActive());
        host.back();
        host.back();

        // The diary's tip: activate the free plan; its "learn more" is the service's introduction.
        // The diary's first page takes the service status the app has kept, which the diary fetches
        // as it opens: on a first visit the tip may wait for the next one.
        for (int visit = 0; visit < 2 && !tipShown(host); visit++) {
            if (host.current() instanceof BabyDiaryActivity) {
                host.back();
            }
            host.await(() -> host.current().findViewById(R.id.diaryPanel) != null, 10000);
            host.current().findViewById(R.id.diaryPanel).performClick();
            host.await(() -> host.current() instanceof BabyDiaryActivity
                    && ((AdapterView<?>) host.current().findViewById(R.id.rvBabyDiary)).getCount() > 0, 15000);
        }
        host.await(() -> tipShown(host), 15000);
        host.current().findViewById(R.id.tvLearn).performClick();
        host.await(() -> host.current() instanceof BabyServiceIntroductionActivity, 10000);
        host.current().findViewById(R.id.tvBuyBaby).performClick();
        host.await(() -> host.current() instanceof CloudBabyOnekeyOpenActivity, 10000);
        // The page offers the activation; it looks for the camera among DevicesManager's owned
        // cameras, which this version's DeviceInfo (deviceType 0) never is, so Open finds none.
        assertTrue(host.visibleTexts().contains(host.current().getString(com.dorvania.yicamera.R.string.device_list_cloud_activate)));
    }
}
