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
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;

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

    /** Closes every screen, signs out, starts the app again and signs in with this account. */
    private static AppHost signInAgain(AppHost host, String account, String password) {
        while (host.current() != null) {
            host.back();
        }
        AppHost.signedOut();
        AppHost again = AppHost.launch();
        ((EdittextLayout) again.current().findViewById(R.id.etMobile)).getEdittext().setText(account);
        ((EdittextLayout) again.current().findViewById(R.id.etPassword)).getEdittext().setText(password);
        again.current().findViewById(R.id.btnSignin).performClick();
        return again;
    }

    /** From the camera's share screen to "share with an account", through the rights dialog (control turned off). */
    private static void openAccountShare(AppHost host) {
        host.await(() -> host.current() instanceof DeviceShareActivity
                && host.current().findViewById(R.id.llShareDevice) != null, 10000);
        host.current().findViewById(R.id.llShareDevice).performClick();
        host.await(() -> host.current() instanceof DeviceShareWaySelectActivity, 5000);
        host.current().findViewById(R.id.llShareToYiUser).performClick();
        host.await(() -> host.dialogView(R.id.btnDeviceShare) != null, 5000);
        ((zjSwitch) ((LabelLayout) host.dialogView(R.id.llPermissionControl)).getIndicatorView()).setChecked(false);
        host.dialogView(R.id.btnDeviceShare).performClick();
        host.await(() -> host.current() instanceof DeviceShare2YiAccountActivity, 5000);
    }

    /**
     * The owner shares the camera by the other account's e-mail: an unknown account gets the app's
     * message and an empty field can't be sent; the server keeps the invitation, which the share
     * screen lists, and a second one while it is open is refused; the other account, signed in, accepts it and has the camera in its list;
     * the owner's share screen then lists that account with the rights given, without the control right turned off.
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

        AppHost guest = signInAgain(host, FRIEND, "Friend123");
        guest.await(() -> guest.current() instanceof MainActivity && row(guest, "Porch") != null
                && row(guest, "Porch").findViewById(R.id.tvAccept) != null, 20000);
        row(guest, "Porch").findViewById(R.id.tvAccept).performClick();
        guest.await(() -> shares.hasCamera(FRIEND, UID), 10000);
        AppHost.pullDown(guest.current().findViewById(R.id.recyclerRefresh));
        guest.await(() -> row(guest, "Porch") != null && row(guest, "Porch").findViewById(R.id.tvAccept) == null, 15000);
        assertTrue(shares.openInvitations(OWNER, FRIEND).isEmpty());

        AppHost owner = signInAgain(guest, OWNER, "Owner123");
        owner.await(() -> owner.current() instanceof MainActivity && row(owner, "Porch") != null, 20000);
        row(owner, "Porch").findViewById(R.id.ll_share).performClick();
        owner.await(() -> owner.current() instanceof DeviceShareActivity && row(owner, FRIEND) != null, 10000);
        assertTrue(row(owner, FRIEND).findViewById(R.id.device_share_right_view).isShown());
        assertFalse(row(owner, FRIEND).findViewById(R.id.device_share_right_control).isShown());
    }
}
