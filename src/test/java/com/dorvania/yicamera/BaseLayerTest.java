package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bus.event.InvitationHandledEvent;
import com.dorvania.yicamera.util.HmacSigner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.LogoutEvent;
import com.syvolin.base.http.Response;
import com.syvolin.base.http.RetrofitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

import server.ApiServer;

/** The base layer under the running app: its signed HTTP calls and their codes, its stores, its event bus. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BaseLayerTest {

    /** Each test starts signed out, whatever an earlier test of the class left in the app's statics. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** The invitation card of the list that names this camera, or null. */
    private static View inviteCard(View view, String deviceName) {
        if (view instanceof TextView && view.getId() == R.id.tvDeviceName
                && deviceName.equals(((TextView) view).getText().toString())
                && ((View) view.getParent()).findViewById(R.id.tvAccept) != null) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View card = inviteCard(((ViewGroup) view).getChildAt(i), deviceName);
                if (card != null) {
                    return card;
                }
            }
        }
        return null;
    }

    private static View inviteCard(AppHost host, String deviceName) {
        return inviteCard(host.current().getWindow().getDecorView(), deviceName);
    }

    /** The message dialog the shown screen shows, or null. */
    private static Dialog messageDialog(AppHost host) {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvDialogMessage) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps the card's Accept; returns the message of the dialog that answers it, and closes it with its button. */
    private static String acceptAndReadFailure(AppHost host, String deviceName) {
        inviteCard(host, deviceName).findViewById(R.id.tvAccept).performClick();
        assertTrue(host.runUntil(() -> messageDialog(host) != null, 15000));
        Dialog dialog = messageDialog(host);
        String message = ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString();
        dialog.findViewById(R.id.btnDialogRight).performClick();
        assertTrue(host.runUntil(() -> messageDialog(host) == null, 5000));
        return message;
    }

    /**
     * Share invitations in the camera list: the signed calls' refusal codes (camera already listed,
     * invitation expired) show the app's messages; an accepted one posts its event on the RxBus and
     * its camera joins the list.
     */
    @Test
    public void invitationCodesShowTheAppsMessagesAndAnAcceptedCameraJoinsTheList() {
        ApiServer server = AppTestRunner.server();
        server.addAccount("owner@example.com", HmacSigner.getInstance().sign("Owner123"));
        server.addDevice("owner@example.com", AppHost.camera("TNPUSAQ-666666-ABCDE", "Garden"));
        server.addDevice("owner@example.com", AppHost.camera("TNPUSAQ-777777-ABCDE", "Porch"));
        server.addDevice("owner@example.com", AppHost.camera("TNPUSAQ-888888-ABCDE", "Front door"));
        server.inviteToShare("owner@example.com", "TNPUSAQ-888888-ABCDE", "guest@example.com", 3600);
        server.inviteToShare("owner@example.com", "TNPUSAQ-777777-ABCDE", "guest@example.com", 0);
        server.inviteToShare("owner@example.com", "TNPUSAQ-666666-ABCDE", "guest@example.com", 3600);
        AtomicInteger handled = new AtomicInteger();
        RxBus.getInstance().toObservable(InvitationHandledEvent.class).subscribe(e -> handled.incrementAndGet());

        AppHost host = AppHost.launchSignedIn("guest@example.com", "Secret123", AppHost.camera("TNPUSAQ-888888-ABCDE", "Front door"));
        assertTrue(host.runUntil(() -> inviteCard(host, "Garden") != null && inviteCard(host, "Porch") != null
                && inviteCard(host, "Front door") != null, 15000));

        assertEquals(host.current().getString(R.string.devshare_accept_device_existed), acceptAndReadFailure(host, "Front door"));
        assertEquals(host.current().getString(R.string.device_share_expired), acceptAndReadFailure(host, "Porch"));
        assertEquals(0, handled.get());

        inviteCard(host, "Garden").findViewById(R.id.tvAccept).performClick();
        assertTrue(host.runUntil(() -> handled.get() == 1, 15000));
        assertEquals(host.current().getString(R.string.device_share_msg_accepted), ShadowToast.getTextOfLatestToast());
        AppHost.pullDown(host.current().findViewById(R.id.recyclerRefresh));
        assertTrue(host.runUntil(() -> inviteCard(host, "Garden") == null && host.visibleTexts().contains("Garden"), 15000));
    }

    /**
     * A restart (screens closed, memory gone): the signed-in user kept in the preferences opens the
     * main screen at once, and the splash reads the cameras back from the app's SQLite database.
     */
    @Test
    public void signedInUserAndSavedCamerasOutliveARestart() {
        AppHost first = AppHost.launchSignedIn("restart@example.com", "Secret123", AppHost.camera("TNPUSAQ-555555-ABCDE", "Hallway"));
        assertTrue(first.runUntil(() -> first.visibleTexts().contains("Hallway"), 15000));
        while (first.current() != null) {
            first.back();
        }
        UserManager.getInstance().setUser(null);
        AntsApplication.myDeviceList.clear();

        AppHost second = AppHost.launch();
        assertTrue(second.current() instanceof MainActivity);
        assertEquals(1, AntsApplication.myDeviceList.size());
        assertEquals("Hallway", AntsApplication.myDeviceList.get(0).nickName);
        assertTrue(second.runUntil(() -> second.visibleTexts().contains("Hallway"), 15000));
    }

    /**
     * The OkHttp/Retrofit side: an answer with an error code comes out as the code's APIException,
     * and the expired-token code also posts the sign-out event, which signs the user out onto the
     * sign-in screen with its message.
     */
    @Test
    public void retrofitErrorCodeBecomesAnApiExceptionAndAnExpiredTokenPostsLogout() throws InterruptedException {
        AppHost host = AppHost.launchSignedIn("expired@example.com", "Secret123");
        AtomicInteger logoutType = new AtomicInteger();
        RxBus.getInstance().toObservable(LogoutEvent.class).subscribe(e -> logoutType.set(e.type));
        List<Throwable> errors = new ArrayList<>();
        Response<String> expired = new Gson().fromJson("{\"code\":20202,\"msg\":\"token expired\"}",
                new TypeToken<Response<String>>() { }.getType());
        Observable.just(expired).compose(RetrofitUtil.<String>responseTransformer()).subscribe(d -> { }, errors::add);
        for (int i = 0; i < 250 && (errors.isEmpty() || logoutType.get() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(20202, ((RetrofitUtil.APIException) errors.get(0)).code);
        assertEquals(2, logoutType.get());
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformActivity && messageDialog(host) != null, 10000));
        assertEquals(host.current().getString(R.string.user_login_in_account_logout_msg),
                ((TextView) messageDialog(host).findViewById(R.id.tvDialogMessage)).getText().toString());
        assertFalse(UserManager.getInstance().getUser().isLogin());
    }

    /**
     * The RxBus from the running app: an invitation declined or accepted on its card posts its
     * event, and the list reloads from the server without a pull: the declined card goes, the
     * accepted camera takes its card's place.
     */
    @Test
    public void handledInvitationsMakeTheListReloadOnItsOwn() {
        ApiServer server = AppTestRunner.server();
        server.addAccount("lender@example.com", HmacSigner.getInstance().sign("Lender123"));
        server.addDevice("lender@example.com", AppHost.camera("TNPUSAQ-161616-ABCDE", "Shed"));
        server.addDevice("lender@example.com", AppHost.camera("TNPUSAQ-171717-ABCDE", "Barn"));
        server.inviteToShare("lender@example.com", "TNPUSAQ-161616-ABCDE", "borrower@example.com", 3600);
        server.inviteToShare("lender@example.com", "TNPUSAQ-171717-ABCDE", "borrower@example.com", 3600);
        AppHost host = AppHost.launchSignedIn("borrower@example.com", "Secret123");
        assertTrue(host.runUntil(() -> inviteCard(host, "Shed") != null && inviteCard(host, "Barn") != null, 15000));

        inviteCard(host, "Barn").findViewById(R.id.tvDecline).performClick();
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("Barn"), 15000));
        inviteCard(host, "Shed").findViewById(R.id.tvAccept).performClick();
        assertTrue(host.runUntil(() -> inviteCard(host, "Shed") == null && host.visibleTexts().contains("Shed"), 15000));
    }
}
