package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShare2YiAccountActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareWaySelectActivity;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.EdittextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ShareApi;

/** Sharing a camera from its card to another account, which accepts it on its own list. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ShareTest {

    private static final String UID = "TNPUSAQ-525252-SHARE";
    private static final String OWNER = "owner@example.com";
    private static final String FRIEND = "friend@example.com";

    /** The list row (its view under the list) that shows this text, or null. */
    private static View row(AppHost host, String text) {
        View view = find(host.current().getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** From the camera's share screen to "share with an account", through the rights dialog. */
    private static void openAccountShare(AppHost host) {
        host.await(() -> host.current() instanceof DeviceShareActivity
                && host.current().findViewById(R.id.llShareDevice) != null, 10000);
        host.current().findViewById(R.id.llShareDevice).performClick();
        host.await(() -> host.current() instanceof DeviceShareWaySelectActivity, 5000);
        host.current().findViewById(R.id.llShareToYiUser).performClick();
        host.await(() -> host.dialogView(R.id.btnDeviceShare) != null, 5000);
        host.dialogView(R.id.btnDeviceShare).performClick();
        host.await(() -> host.current() instanceof DeviceShare2YiAccountActivity, 5000);
    }

    /**
     * The owner shares the camera by the other account's e-mail: an unknown account gets the app's
     * message and an empty field can't be sent; the server keeps the invitation, which the share
     * screen lists, and a second one while it is open is refused; the other account, signed in, accepts it and has the camera in its list.
     */
    @Test
    public void aCameraSharedByAccountIsAcceptedByThatAccount() {
        ShareApi shares = AppTestRunner.server().shareApi;
        AppTestRunner.server().addAccount(FRIEND, HmacSigner.getInstance().sign("Friend123"));
        AppHost host = AppHost.launchSignedIn(OWNER, "Owner123", AppHost.camera(UID, "Porch"));
        host.await(() -> row(host, "Porch") != null, 15000);
        row(host, "Porch").findViewById(R.id.ll_share).performClick();
        openAccountShare(host);
        TextView account = host.current().findViewById(R.id.actvShareAccount);
        View send = host.current().findViewById(R.id.btnShare);
        account.setText("  ");
        assertFalse(send.isEnabled());
        account.setText("nobody@example.com");
        send.performClick();
        host.await(() -> host.current().getString(R.string.camera_share_device_search_friend_error)
                .equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(shares.openInvitations(OWNER, "nobody@example.com").isEmpty());

        account.setText(FRIEND);
        send.performClick();
        host.await(() -> host.dialogView(R.id.btnOk) != null, 10000);
        assertEquals(FRIEND, ((TextView) host.dialogView(R.id.tvUserNickname)).getText().toString());
        host.dialogView(R.id.btnOk).performClick();
        host.await(() -> host.current() instanceof DeviceShareActivity && host.visibleTexts().contains(FRIEND), 10000);
        assertEquals(1, shares.openInvitations(OWNER, FRIEND).size());
        assertFalse(shares.hasCamera(FRIEND, UID));

        // A second invitation to the same account while the first is open is refused with the app's message.
        openAccountShare(host);
        ((TextView) host.current().findViewById(R.id.actvShareAccount)).setText(FRIEND);
        host.current().findViewById(R.id.btnShare).performClick();
        host.await(() -> host.dialogView(R.id.btnOk) != null, 10000);
        host.dialogView(R.id.btnOk).performClick();
        host.await(() -> host.current().getString(R.string.camera_share_device_msg_exist)
                .equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(1, shares.openInvitations(OWNER, FRIEND).size());

        while (host.current() != null) {
            host.back();
        }
        AppHost.signedOut();
        AppHost guest = AppHost.launch();
        ((EdittextLayout) guest.current().findViewById(R.id.etMobile)).getEdittext().setText(FRIEND);
        ((EdittextLayout) guest.current().findViewById(R.id.etPassword)).getEdittext().setText("Friend123");
        guest.current().findViewById(R.id.btnSignin).performClick();
        guest.await(() -> guest.current() instanceof MainActivity && row(guest, "Porch") != null
                && row(guest, "Porch").findViewById(R.id.tvAccept) != null, 20000);
        row(guest, "Porch").findViewById(R.id.tvAccept).performClick();
        guest.await(() -> shares.hasCamera(FRIEND, UID), 10000);
        AppHost.pullDown(guest.current().findViewById(R.id.recyclerRefresh));
        guest.await(() -> row(guest, "Porch") != null && row(guest, "Porch").findViewById(R.id.tvAccept) == null, 15000);
        assertTrue(shares.openInvitations(OWNER, FRIEND).isEmpty());
    }
}
