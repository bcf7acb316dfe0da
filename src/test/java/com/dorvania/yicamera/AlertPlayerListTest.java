package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity2;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.util.AppDateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The alert player with the list of alerts under it (`MessageAlertVideoPlayActivity2`, route
 * `/message/alert/video2` of the group `message`), opened on an alert the app keeps.
 */
@RunWith(AppTestRunner.class)
public class AlertPlayerListTest {

    private static final String UID = "TNPUSAQ-555555-PLAYB";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * The camera's two alerts, kept by the app's alert sync, open in the player on the newer one:
     * the list under it holds the day's header and both alerts, newest first, the open one marked;
     * the open alert is deleted after the app's confirmation, on the server too, and the player
     * closes.
     */
    @Test
    public void thePlayerListsTheDaysAlertsNewestFirstAndDeletesTheOpenOne() {
        long now = System.currentTimeMillis() / 1000 * 1000;
        long older = now - 120_000;
        long newer = now - 60_000;
        AppTestRunner.server().addAlert(UID, older, "older".getBytes());
        AppTestRunner.server().addAlert(UID, newer, "newer".getBytes());
        AppHost host = AppHost.launchSignedIn("player2@example.com", "Secret123", AppHost.camera(UID, "Porch"));
        String account = UserManager.getInstance().getUser().getUserAccount();
        host.await(() -> kept(account, now).size() == 2, 20000);
        Alert alert = kept(account, now).get(0);

        ARouter.getInstance().build("/message/alert/video2")
                .withString("uid", UID)
                .withParcelable("alertInfo", alert)
                .navigation();
        host.await(() -> host.current() instanceof MessageAlertVideoPlayActivity2, 20000);
        Activity player = host.current();

        String day = AppDateUtil.formatDisplayDate(player, AppDateUtil.getStartOfDay(newer));
        String newerText = AppDateUtil.formatTimeAmPm(newer);
        String olderText = AppDateUtil.formatTimeAmPm(older);
        host.await(() -> row(player, newerText) != null && row(player, olderText) != null, 20000);
        RecyclerView list = player.findViewById(R.id.alertRecyclerView);
        assertTrue(list.indexOfChild(row(player, day)) < list.indexOfChild(row(player, newerText)));
        assertTrue(list.indexOfChild(row(player, newerText)) < list.indexOfChild(row(player, olderText)));
        assertEquals(day, ((TextView) player.findViewById(R.id.albumTitle)).getText().toString());
        // The open alert's row is marked as playing.
        assertEquals(View.VISIBLE, row(player, newerText).findViewById(R.id.ivAlertImgBg).getVisibility());
        assertEquals(View.GONE, row(player, olderText).findViewById(R.id.ivAlertImgBg).getVisibility());

        player.findViewById(R.id.alertDelete).performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> !AppTestRunner.server().alertsApi.hasAlert(UID, newer) && player.isFinishing(), 20000);
        assertTrue(AppTestRunner.server().alertsApi.hasAlert(UID, older));
        assertFalse(host.current() instanceof MessageAlertVideoPlayActivity2);
    }

    /** The camera's alerts the app's store keeps, newest first. */
    private static List<Alert> kept(String account, long now) {
        return AlertRepo.Companion.loadAllAlertList(account, new String[]{UID}, 0, now + 1000);
    }

    /** The row of the player's alert list that shows this text, or null. */
    private static View row(Activity screen, String text) {
        View view = find(screen.findViewById(R.id.alertRecyclerView), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
