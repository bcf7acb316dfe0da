package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.flutter.activity.BindDeviceActivity;
import com.dorvania.yicamera.flutter.activity.ChinaCloudMyActivity;
import com.dorvania.yicamera.flutter.fragment.ChinaCloudMyFragment;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.LabelLayout;
import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Flutter pages on the China server: the page containers open where the app opens them, and each
 * call a page makes on its channel (through the engine stand-in) reaches the app's handler, which
 * answers from the app's own data.
 */
@RunWith(AppTestRunner.class)
public class FlutterPagesTest {
    private static final long DAY = 24L * 3600 * 1000;

    /** What the Flutter side of a page gets back from one call. */
    static final class Answer implements MethodChannel.Result {
        Object value;
        boolean answered;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }

    private static Answer call(AppHost host, String channel, String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        assertTrue(FlutterBoost.instance().d().callFromFlutter(channel, new MethodCall(method, arguments), answer));
        host.await(() -> answer.answered, 15000);
        return answer;
    }

    @Test
    public void pagesOpenAndTheirCallsReachTheApp() throws ReflectiveOperationException {
        String uid = "TNPCHNA-181818-ABCDE";
        long now = System.currentTimeMillis();
        AppTestRunner.server().cloudApi.setCameraPlan("13800000001", uid, now - DAY, now + 10 * DAY);
        RegionConfig.setCountryAndServer("CN", "CHN");
        AppHost host = AppHost.launchSignedIn("13800000001", "Secret123", AppHost.camera(uid, "Hall"));

        // The camera's cloud row (its settings, from the player) opens My cloud of the China
        // server: the "cloud_my" page of the camera.
        host.await(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000);
        View row = host.current().findViewById(R.id.tvCameraSetting);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.await(() -> host.current().findViewById(R.id.ivCameraSetting) != null, 15000);
        host.current().findViewById(R.id.ivCameraSetting).performClick();
        host.await(() -> host.current() instanceof CameraSettingActivity, 15000);
        Activity settings = host.current();
        String using = settings.getString(R.string.cloud_order_service_using);
        LabelLayout cloudRow = settings.findViewById(R.id.myCloud);
        host.await(() -> using.contentEquals(((android.widget.TextView) cloudRow.getDescriptionView()).getText()), 15000);
        cloudRow.getDescriptionView().performClick();
        host.await(() -> host.current() instanceof ChinaCloudMyActivity, 15000);
        ChinaCloudMyFragment page = (ChinaCloudMyFragment) ((ChinaCloudMyActivity) host.current())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("cloud_my", page.getArguments().getString("url"));

        // The page asks the app about the camera's plan and the user.
        Map<String, Object> camera = new HashMap<>();
        camera.put("uid", uid);
        CloudManager.getInstance().resetNearlySevenDay();
        assertEquals(20000, ((Map<?, ?>) call(host, "flutter_native_channel", "queryDeviceCloudInfo", camera).value).get("code"));
        assertTrue(CloudManager.getInstance().getDeviceCloudInfo(uid).isInService());
        User user = new Gson().fromJson(String.valueOf(((Map<?, ?>) call(host, "flutter_native_channel", "getUser", null).value).get("user")), User.class);
        assertTrue(user.getUserToken().length() > 0);
        assertEquals(UserManager.getInstance().getUser().getUserToken(), user.getUserToken());
        assertEquals("CHN", ((Map<?, ?>) call(host, "flutter_native_channel", "getAppLocationServer", null).value).get("appLocationServer"));
        // A counted event with a small value, which Dart sends as an Integer.
        Map<String, Object> event = new HashMap<>();
        event.put("id", "cloud_my_click");
        event.put("json", "{}");
        event.put("value", 3);
        assertEquals("Success", ((Map<?, ?>) call(host, "flutter_native_channel", "onCalculateEvent", event).value).get("Status"));
        host.back();
        host.back();
        host.back();

        // The bind page hands the app the bind key and the Wi-Fi: the app plays its "wait and scan"
        // prompt, writes the sound the camera listens for and plays it on the page's word.
        Activity main = host.current();
        main.startActivity(new Intent(main, BindDeviceActivity.class).putExtra("wifiName", "Home").putExtra("wifiPassword", "pass1234"));
        host.await(() -> host.current() instanceof BindDeviceActivity, 15000);
        Map<String, Object> bind = new HashMap<>();
        bind.put("bindkey", "BK123456");
        bind.put("wifiName", "Home");
        bind.put("wifiPassword", "pass1234");
        assertEquals("Success", ((Map<?, ?>) call(host, "bind_device_native_channel", "getBindKeySuccess", bind).value).get("Status"));
        Field pool = BindDeviceActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(((ShadowSoundPool) Shadow.extract(pool.get(null))).wasResourcePlayed(R.raw.voice_wait_scan_barcode));
        assertTrue(new File(FileUtils2.buildCacheFilePath(host.current(), "pcm", "sample.wav")).length() > 0);
        assertEquals("Success", ((Map<?, ?>) call(host, "bind_device_native_channel", "openSound", null).value).get("Status"));
        assertTrue(call(host, "bind_device_native_channel", "noSuchMethod", null).notImplemented);
    }
}
