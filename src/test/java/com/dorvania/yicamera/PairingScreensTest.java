package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.bingdevicesuccess.BingDeviceSuccessActivity;
import com.dorvania.yicamera.activity.cable.CableBindTutorialActivity;
import com.dorvania.yicamera.activity.cable.CableConnectActivity;
import com.dorvania.yicamera.activity.cable.CableNSDActivity;
import com.dorvania.yicamera.activity.camera.connection.ActivateCloudGuideActivity;
import com.dorvania.yicamera.activity.camera.connection.ActivateSucessActivity;
import com.dorvania.yicamera.activity.camera.connection.ChangeConnectionTypeActivity;
import com.dorvania.yicamera.activity.camera.connection.ChooseCameraTypeActivity;
import com.dorvania.yicamera.activity.camera.connection.ConnectionWifiActivity;
import com.dorvania.yicamera.activity.camera.connection.SearchCameraActivity;
import com.dorvania.yicamera.activity.camera.connection.OpenAiGuideActivity;
import com.dorvania.yicamera.activity.camera.connection.WaitConnectionActivity;
import com.dorvania.yicamera.activity.n10.NSDInfo;
import com.dorvania.yicamera.activity.n10.bind.GatewayConnectActivity;
import com.dorvania.yicamera.config.CameraConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.tutk.IOTC.CameraV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import server.ApiServer;
import server.PairingCamera;

/**
 * Screens of adding a camera that nothing in the running app opens, each started from its manifest
 * entry after the app's start: the bind result with its guides, the cable search and bind, the
 * gateway bind with no hub answering, the older choice of the camera type, and the older Wi-Fi
 * broadcast with its LAN search, finding no camera or one to bind.
 */
@RunWith(AppTestRunner.class)
public class PairingScreensTest {

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    private static void open(AppHost host, Class<? extends Activity> screen, Intent extras) {
        RuntimeEnvironment.getApplication().startActivity(extras.setClass(RuntimeEnvironment.getApplication(), screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> screen.isInstance(host.current()), 15000);
    }

    /**
     * The bind result of a voice-control camera shows its name from the list; a new name is kept
     * by the server with the use tag picked, then the AI guide and the cloud guide set the person
     * alarm and voice control on the camera.
     */
    @Test
    public void bindResultNamesTheCameraThenItsGuidesSetItUp() {
        String uid = "TNPUSAQ-515151-ABCDE";
        AppHost host = AppHost.launchSignedIn("bound@example.com", "Secret123",
                AppHost.camera(uid, "New camera").put("abilities", AppHost.abilities("voice_cmd")));
        open(host, BingDeviceSuccessActivity.class, new Intent().putExtra("uid", uid));
        Activity result = host.current();
        EditText name = result.findViewById(R.id.etCameraName);
        host.await(() -> "New camera".contentEquals(name.getText()), 15000);
        RecyclerView tags = result.findViewById(R.id.rc_user_select);
        host.await(() -> tags.getChildCount() == 6, 15000);

        name.setText("Garden");
        result.findViewById(R.id.resultTextView).performClick();
        host.await(() -> host.current() instanceof OpenAiGuideActivity, 15000);
        assertEquals("Garden", DevicesManager.getInstance().getDeviceByUid(uid).nickName);
        assertEquals("1/", AppTestRunner.server().accountDevicesApi.tagOf(uid));

        host.current().findViewById(R.id.btn_open).performClick();
        host.await(() -> host.current() instanceof ActivateCloudGuideActivity, 15000);
        host.current().findViewById(R.id.btn_close).performClick();
        host.await(() -> host.current() instanceof MainActivity
                && CameraV2.reported(uid, "v2_alarm_mode") != null && CameraV2.reported(uid, "v1_voice_ctrl") != null, 20000);
        assertEquals(1, CameraV2.reported(uid, "v2_alarm_mode").getAsInt());
        assertEquals(1, CameraV2.reported(uid, "v1_voice_ctrl").getAsInt());
    }

    /**
     * The cloud guide of a camera that comes with a free plan offers its activation; once the
     * server has activated it and the camera's plan is in service, the success screen opens.
     */
    @Test
    public void cloudGuideActivatesTheFreePlan() {
        String uid = "TNPUSAQ-535353-ABCDE";
        AppHost host = AppHost.launchSignedIn("free@example.com", "Secret123", AppHost.camera(uid, "Porch"));
        AppTestRunner.server().babyApi.setFreeCloud(uid, System.currentTimeMillis() + 86400000L);
        open(host, ActivateCloudGuideActivity.class, new Intent().putExtra("uid", uid));
        TextView openButton = host.current().findViewById(R.id.btn_open);
        String activate = host.current().getString(R.string.guide_activate);
        host.await(() -> activate.contentEquals(openButton.getText()), 15000);
        openButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight).performClick();
        host.await(() -> host.current() instanceof ActivateSucessActivity, 15000);
        assertTrue(AppTestRunner.server().babyApi.freeCloudActivated(uid));
    }

    /**
     * The cable tutorial's two pages lead to the LAN search, which lists the hub the network
     * answers with; binding it stops at the code's failure message, the hub's ID being hidden by a
     * key the app can't read.
     */
    @Test
    public void cableSearchFindsTheHubAndItsBindFails() throws Exception {
        AppHost host = AppHost.launchSignedIn("cable@example.com", "Secret123");
        open(host, CableBindTutorialActivity.class, new Intent());
        host.current().findViewById(R.id.btn_next).performClick();
        host.current().findViewById(R.id.btn_next).performClick();
        host.await(() -> host.current() instanceof CableNSDActivity, 15000);
        host.current().onWindowFocusChanged(true);
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        host.await(() -> !shadowOf(nsd).getDiscoveryListeners("_yigateway022._tcp").isEmpty(), 15000);

        NsdServiceInfo hub = new NsdServiceInfo();
        hub.setServiceName("01ABCDEFGHIJKLMN");
        hub.setServiceType("_yigateway022._tcp");
        shadowOf(nsd).getDiscoveryListeners("_yigateway022._tcp").get(0).onServiceFound(hub);
        host.await(() -> !shadowOf(nsd).getResolveListeners(hub).isEmpty(), 15000);
        hub.setHost(InetAddress.getLoopbackAddress());
        hub.setPort(6001);
        shadowOf(nsd).getResolveListeners(hub).get(0).onServiceResolved(hub);
        RecyclerView list = host.current().findViewById(com.syvolin.alertui.R.id.recyclerView);
        host.await(() -> list.getChildCount() == 1, 15000);

        list.getChildAt(0).performClick();
        host.current().findViewById(R.id.btn_next).performClick();
        host.await(() -> host.current() instanceof CableConnectActivity, 15000);
        host.current().onWindowFocusChanged(true);
        // The hub can't be reached at an address no one could read: the app's two-minute bind
        // timeout runs out (the main looper's clock moved on a second at a time).
        String failed = host.current().getString(R.string.binding_failed);
        host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return host.visibleTexts().contains(failed);
        }, 60000);
        // The failure offers the next step, the help screen, from which the bind is tried again.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.btn_next).getVisibility());
    }

    /**
     * The gateway bind screen, opened as the LAN search opens it for the hub picked, gets a bind
     * key from the server, but nothing answers at the hub's address: it shows the code's failure
     * message in place of the animation, and the next step, the help screen.
     */
    @Test
    public void gatewayBindWithNoHubAnsweringShowsTheFailure() throws Exception {
        AppHost host = AppHost.launchSignedIn("gateway@example.com", "Secret123");
        NSDInfo hub = new NSDInfo();
        hub.did = "A01ABCDEFGHIJKLM";
        hub.ip = "127.0.0.1";
        try (ServerSocket closed = new ServerSocket(0)) {
            hub.port = closed.getLocalPort();
        }
        open(host, GatewayConnectActivity.class, new Intent().putExtra(GatewayConnectActivity.NSD_INFO, hub));
        host.current().onWindowFocusChanged(true);
        String failed = host.current().getString(R.string.binding_failed);
        host.await(() -> host.visibleTexts().contains(failed), 20000);
        assertEquals(View.GONE, host.current().findViewById(R.id.llGif).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.btn_next).getVisibility());
    }

    /** The older choice of the camera type: a type picked goes on to resetting that camera. */
    @Test
    public void chosenCameraTypeGoesOnToTheReset() {
        AppHost host = AppHost.launchSignedIn("type@example.com", "Secret123");
        open(host, ChooseCameraTypeActivity.class, new Intent());
        host.current().findViewById(R.id.llChooseCameraTypeG6).performClick();
        host.await(() -> host.current() instanceof WaitConnectionActivity, 15000);
        assertEquals("yunyi.camera.y20", CameraConfig.cameraType);
    }

    /**
     * The older Wi-Fi pairing: the router step sends the Wi-Fi to the camera and, once the user
     * heard the camera join, the LAN search runs its countdown (the main looper's clock moved on
     * ten seconds at a time); no camera answers on this network, so it ends on the other connection ways.
     */
    @Test
    public void wifiBroadcastThenLanSearchFindingNoCameraOffersOtherWays() {
        AppHost host = AppHost.launchSignedIn("search@example.com", "Secret123");
        open(host, ConnectionWifiActivity.class, new Intent().putExtra("wifiName", "Home").putExtra("wifiPassword", "Secret12"));
        host.current().findViewById(R.id.btnWifiSuccess).performClick();
        host.await(() -> host.current() instanceof SearchCameraActivity, 15000);
        String searching = host.current().getString(R.string.search_camera);
        host.await(() -> host.visibleTexts().contains(searching), 15000);
        host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return host.current() instanceof ChangeConnectionTypeActivity;
        }, 60000);
    }

    /**
     * The LAN search finds a camera that joined the Wi-Fi and is on no account's list (the server
     * has it on line): the list shows it; its Bind asks the camera for its bind code, then binds it
     * by did to the account, and the search ends with its result.
     */
    @Test
    public void lanSearchFindsTheCameraAndBindsIt() throws Exception {
        String uid = "TNPUSAQ-525252-ABCDE";
        AppHost host = AppHost.launchSignedIn("lan@example.com", "Secret123");
        try (PairingCamera camera = PairingCamera.onLan(AppTestRunner.server(),
                new ApiServer.Json().put("uid", uid).put("did", "yunyi." + uid).put("name", "LAN camera").put("model", 55))) {
            open(host, ConnectionWifiActivity.class, new Intent().putExtra("wifiName", "Home").putExtra("wifiPassword", "Secret12"));
            host.current().findViewById(R.id.btnWifiSuccess).performClick();
            host.await(() -> host.current() instanceof SearchCameraActivity, 15000);
            Activity search = host.current();
            host.await(() -> search.findViewById(R.id.lvCamera) != null
                    && ((ListView) search.findViewById(R.id.lvCamera)).getChildCount() == 1, 15000);

            search.findViewById(R.id.btnBind).performClick();
            host.await(search::isFinishing, 15000);
            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            assertEquals("lan@example.com", AppTestRunner.server().accountDevicesApi.ownerOf(uid));
        }
    }
}
