package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.util.AppDateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The alert screen (`UserMessageActivity` with its `AlertFragment`, opened by its route
 * `/system/album/timelapsed` from the player's time-lapse tab), on its message page: the alerts of
 * the user's cameras, and their deletion.
 */
@RunWith(AppTestRunner.class)
public class AlertListTest {

    private static final String UID = "TNPUSAQ-555555-LISTA";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * The camera's two alerts show newest first; in edit mode the older one is picked and deleted
     * after the app's confirmation: the server no longer has it and the list drops it; deleting the
     * other leaves the app's empty page.
     */
    @Test
    public void theCamerasAlertsShowNewestFirstAndDeletedOnesGoFromServerAndList() {
        // Both today, in minutes of their own: the page lists today's.
        long now = AppHost.afterMidnight(125_000) / 1000 * 1000;
        long older = now - 120_000;
        long newer = now - 60_000;
        AppTestRunner.server().addAlert(UID, older, "older".getBytes());
        AppTestRunner.server().addAlert(UID, newer, "newer".getBytes());
        AppHost host = AppHost.launchSignedIn("alerts@example.com", "Secret123", AppHost.camera(UID, "Porch")
                .put("abilities", AppHost.abilities("lapse_video")));
        Activity screen = TimelapsePanoramaTest.openTimelapseAlbum(host, "Porch");
        screen.findViewById(R.id.alertMessage).performClick();
        String olderText = AppDateUtil.formatTimeAmPm(older);
        String newerText = AppDateUtil.formatTimeAmPm(newer);
        host.await(() -> row(screen, olderText) != null && row(screen, newerText) != null, 20000);
        RecyclerView list = (RecyclerView) row(screen, newerText).getParent();
        assertTrue(list.indexOfChild(row(screen, newerText)) < list.indexOfChild(row(screen, olderText)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivNavigation).getVisibility());

        screen.findViewById(R.id.ivEdit).performClick();
        host.step();
        row(screen, olderText).performClick();
        assertEquals(screen.getString(R.string.alert_choosed_item, 1),
                ((TextView) screen.findViewById(R.id.alertTitle)).getText().toString());
        screen.findViewById(R.id.alertDeleteText).performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> !AppTestRunner.server().alertsApi.hasAlert(UID, older) && row(screen, olderText) == null, 20000);
        assertTrue(AppTestRunner.server().alertsApi.hasAlert(UID, newer));
        assertTrue(row(screen, newerText) != null);

        screen.findViewById(R.id.ivEdit).performClick();
        host.step();
        row(screen, newerText).performClick();
        // The only alert left, chosen: the screen's "all chosen" state enables its delete.
        host.await(() -> screen.findViewById(R.id.alertDeleteText).isEnabled(), 5000);
        screen.findViewById(R.id.alertDeleteText).performClick();
        host.await(() -> host.dialogView(R.id.btnDialogRight) != null, 5000);
        host.dialogView(R.id.btnDialogRight).performClick();
        host.await(() -> !AppTestRunner.server().alertsApi.hasAlert(UID, newer)
                && find(screen.getWindow().getDecorView(), screen.getString(R.string.alert_no_message)) != null, 20000);
        assertNull(row(screen, newerText));
    }

    /** The list row whose time shows this text, or null. */
    private static View row(Activity screen, String when) {
        View view = find(screen.getWindow().getDecorView(), when);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
