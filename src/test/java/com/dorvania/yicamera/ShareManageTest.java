package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.share.DeviceShare2YiAccountActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareDetailActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareWaySelectActivity;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ShareApi;

/** The owner's shares of a camera, as the server holds them, and taking one back. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ShareManageTest {

    private static final String UID = "TNPUSAQ-535353-SHARE";
    private static final String OWNER = "keeper@example.com";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** The list row (its view under the list) that shows this text, or null. */
    private static View row(AppHost host, String text) {
        View view = find(host.current().getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The camera's share screen lists the two accounts that have it, with the rights each was given;
     * stopping one share takes the camera from that account's list and from the screen, and the
     * other keeps it; sharing again with the account that has it gets the app's "already shared"
     * dialog and no invitation.
     */
    @Test
    public void sharesAreListedAndOneIsTakenBack() {
        ShareApi shares = AppTestRunner.server().shareApi;
        for (String guest : new String[]{"anna@example.com", "ben@example.com"}) {
            AppTestRunner.server().addAccount(guest, HmacSigner.getInstance().sign("Guest123"));
        }
        AppHost host = AppHost.launchSignedIn(OWNER, "Owner123", AppHost.camera(UID, "Hall"));
        shares.shareAccepted(OWNER, UID, "anna@example.com", "2");
        shares.shareAccepted(OWNER, UID, "ben@example.com", "0");
        host.await(() -> row(host, "Hall") != null, 15000);
        row(host, "Hall").findViewById(R.id.ll_share).performClick();
        host.await(() -> host.current() instanceof DeviceShareActivity
                && host.visibleTexts().contains("anna@example.com") && host.visibleTexts().contains("ben@example.com"), 10000);
        View anna = row(host, "anna@example.com");
        assertTrue(anna.findViewById(R.id.device_share_right_view).isShown());
        assertFalse(row(host, "ben@example.com").findViewById(R.id.device_share_right_view).isShown());

        anna.performClick();
        host.await(() -> host.current() instanceof DeviceShareDetailActivity, 5000);
        host.current().findViewById(R.id.btnDeviceShareCancel).performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> !shares.hasCamera("anna@example.com", UID), 10000);
        host.await(() -> host.current() instanceof DeviceShareActivity
                && !host.visibleTexts().contains("anna@example.com") && host.visibleTexts().contains("ben@example.com"), 10000);
        assertTrue(shares.hasCamera("ben@example.com", UID));

        // Sharing again with an account that has the camera is refused with the app's dialog.
        host.current().findViewById(R.id.llShareDevice).performClick();
        host.await(() -> host.current() instanceof DeviceShareWaySelectActivity, 5000);
        host.current().findViewById(R.id.llShareToYiUser).performClick();
        host.await(() -> host.dialogView(R.id.btnDeviceShare) != null, 5000);
        host.dialogView(R.id.btnDeviceShare).performClick();
        host.await(() -> host.current() instanceof DeviceShare2YiAccountActivity, 5000);
        ((TextView) host.current().findViewById(R.id.actvShareAccount)).setText("ben@example.com");
        host.current().findViewById(R.id.btnShare).performClick();
        host.await(() -> host.dialogView(R.id.btnOk) != null, 10000);
        host.dialogView(R.id.btnOk).performClick();
        host.await(() -> host.dialogView(R.id.tvDialogMessage) != null && host.current().getString(
                R.string.camera_share_device_to_yi_account_share_existing).equals(
                ((TextView) host.dialogView(R.id.tvDialogMessage)).getText().toString()), 10000);
        assertTrue(shares.openInvitations(OWNER, "ben@example.com").isEmpty());
    }

    /** A share given the control right (bit 3 of its rights) shows that right in the camera's share list. */
    @Test
    public void controlRightIsListed() {
        String uid = "TNPUSAQ-535354-SHARE";
        String owner = "holder@example.com";
        AppTestRunner.server().addAccount("cara@example.com", HmacSigner.getInstance().sign("Guest123"));
        AppHost host = AppHost.launchSignedIn(owner, "Owner123", AppHost.camera(uid, "Porch"));
        AppTestRunner.server().shareApi.shareAccepted(owner, uid, "cara@example.com", "10");
        host.await(() -> row(host, "Porch") != null, 15000);
        row(host, "Porch").findViewById(R.id.ll_share).performClick();
        host.await(() -> host.current() instanceof DeviceShareActivity && host.visibleTexts().contains("cara@example.com"), 10000);
        assertTrue(row(host, "cara@example.com").findViewById(R.id.device_share_right_control).isShown());
    }

    /** A share whose rights came with no value opens its detail with every right switched off. */
    @Test
    public void shareWithNoRightsOpensItsDetail() {
        String uid = "TNPUSAQ-535355-SHARE";
        String owner = "plain@example.com";
        AppTestRunner.server().addAccount("dora@example.com", HmacSigner.getInstance().sign("Guest123"));
        AppHost host = AppHost.launchSignedIn(owner, "Owner123", AppHost.camera(uid, "Attic"));
        AppTestRunner.server().shareApi.shareAccepted(owner, uid, "dora@example.com", "");
        host.await(() -> row(host, "Attic") != null, 15000);
        row(host, "Attic").findViewById(R.id.ll_share).performClick();
        host.await(() -> host.current() instanceof DeviceShareActivity && host.visibleTexts().contains("dora@example.com"), 10000);
        row(host, "dora@example.com").performClick();
        host.await(() -> host.current() instanceof DeviceShareDetailActivity, 5000);
        LabelLayout video = host.current().findViewById(R.id.llPermissionVideo);
        assertFalse(((zjSwitch) video.getIndicatorView()).isChecked());
    }
}
