package com.dorvania.yicamera;

import static com.dorvania.yicamera.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity2;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.fragment.NewAlertListFragment;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.base.view.calendar.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

/**
 * The by-camera alert list `NewAlertListFragment` (with its `AlertListAdapter` and day calendar).
 * No screen of the app shows it (its host, `NewAlertFragment`, is another version's message tab):
 * the test hosts it in the running main screen.
 */
@RunWith(AppTestRunner.class)
public class AlertByCameraListTest {

    private static final String PORCH = "TNPUSAQ-555555-BYCAM";
    private static final String GARDEN = "TNPUSAQ-666666-BYCAM";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * Today's alerts of the first camera show newest first with its name; all cameras together
     * show both cameras' alerts of the day, newest first; a day picked on the calendar shows that
     * day's alert, a day without alerts the app's empty state; a tap on an alert opens the alert
     * player on it.
     */
    @Test
    public void theListShowsEachCamerasAlertsByDayNewestFirstAndOpensOne() {
        long today = AppDateUtil.getTodayStartMillis();
        long now = AppHost.afterMidnight(181_000) / 1000 * 1000;
        // Times today that are surely before now, and an alert of yesterday.
        long porchOlder = now - 180_000;
        long gardenTime = porchOlder + 60_000;
        long porchNewer = porchOlder + 120_000;
        long yesterday = today - 3_600_000;
        AppTestRunner.server().addAlert(PORCH, porchOlder, "a".getBytes());
        AppTestRunner.server().addAlert(PORCH, porchNewer, "b".getBytes());
        AppTestRunner.server().addAlert(GARDEN, gardenTime, "c".getBytes());
        AppTestRunner.server().addAlert(PORCH, yesterday, "d".getBytes());
        AppHost host = AppHost.launchSignedIn("bycamera@example.com", "Secret123",
                AppHost.camera(PORCH, "Porch"), AppHost.camera(GARDEN, "Garden"));
        String account = UserManager.getInstance().getUser().getUserAccount();
        host.await(() -> AlertRepo.Companion.loadAllAlertList(account, new String[]{PORCH, GARDEN},
                0, now + 1000).size() == 4, 20000);

        Activity main = host.current();
        assertTrue(main instanceof MainActivity);
        NewAlertListFragment fragment = new NewAlertListFragment();
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        View view = fragment.requireView();
        String porchOlderText = AppDateUtil.formatTimeAmPm(porchOlder);
        String porchNewerText = AppDateUtil.formatTimeAmPm(porchNewer);
        String gardenText = AppDateUtil.formatTimeAmPm(gardenTime);

        // One camera, today.
        pickCamera(view, fragment, "Porch");
        host.await(() -> row(view, porchNewerText) != null && row(view, porchOlderText) != null, 20000);
        assertTrue(before(view, porchNewerText, porchOlderText));
        assertNull(row(view, gardenText));
        assertEquals("Porch", ((TextView) row(view, porchNewerText).findViewById(R.id.messageNickname)).getText().toString());
        assertEquals("2 alerts", text(view, R.id.tvMsgCount));

        // All cameras, from the list of cameras.
        pickCamera(view, fragment, main.getString(R.string.alert_type_allProducts));
        host.await(() -> row(view, gardenText) != null, 20000);
        assertTrue(before(view, porchNewerText, gardenText));
        assertTrue(before(view, gardenText, porchOlderText));
        assertEquals("Garden", ((TextView) row(view, gardenText).findViewById(R.id.messageNickname)).getText().toString());

        // Yesterday on the calendar: its one alert; two days before, the empty state.
        MaterialCalendarView calendar = view.findViewById(R.id.emuiCalendar);
        pickDay(view, calendar, yesterday);
        String yesterdayText = AppDateUtil.formatTimeAmPm(yesterday);
        host.await(() -> row(view, yesterdayText) != null && row(view, porchNewerText) == null, 20000);
        assertEquals("1 alert", text(view, R.id.tvMsgCount));
        pickDay(view, calendar, AppDateUtil.getStartOfDay(yesterday) - 1);
        host.await(() -> view.findViewById(R.id.alertNoCamera).getVisibility() == View.VISIBLE, 20000);
        assertEquals("No alerts on this day", text(view, R.id.alertNoCamera));
        assertEquals("No alerts", text(view, R.id.tvMsgCount));
        assertNull(row(view, yesterdayText));

        // Back to yesterday: a tap opens its alert in the alert player.
        pickDay(view, calendar, yesterday);
        host.await(() -> row(view, yesterdayText) != null, 20000);
        row(view, yesterdayText).performClick();
        host.await(() -> host.current() instanceof MessageAlertVideoPlayActivity2, 20000);
        Alert opened = host.current().getIntent().getParcelableExtra("alertInfo");
        assertNotNull(opened);
        assertEquals(yesterday, opened.getTime());
        assertEquals(PORCH, opened.getUid());
    }

    /** Picks the camera of this name (or all cameras) from the list of cameras. */
    private static void pickCamera(View view, NewAlertListFragment fragment, String name) {
        view.findViewById(R.id.cameraTypeText).performClick();
        ListView list = fragment.getCameraTypeList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Pair<?, ?>) list.getAdapter().getItem(i)).first)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the list of cameras");
    }

    /** Taps the day of this time on the calendar, showing the month first. */
    static void pickDay(View view, MaterialCalendarView calendar, long time) {
        if (calendar.getState() == MaterialCalendarView.STATE_WEEK) {
            view.findViewById(R.id.ivMonth).performClick();
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        String month = String.format("%tY-%<tm", day);
        while (!month.equals(((TextView) header.getChildAt(1)).getText().toString())) {
            header.getChildAt(0).performClick();
        }
        // The grid starts on the Sunday of the month's first week, which may show days of the month before.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        TextView cell = (TextView) ((ViewGroup) calendar.getChildAt(1))
                .getChildAt(first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cell.getText().toString());
        cell.performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether the row showing a comes before the row showing b. */
    private static boolean before(View view, String a, String b) {
        RecyclerView list = view.findViewById(R.id.cameraAlertList);
        return list.indexOfChild(row(view, a)) < list.indexOfChild(row(view, b));
    }

    /** The row of the alert list that shows this text, or null. */
    private static View row(View fragmentView, String text) {
        View found = find(fragmentView.findViewById(R.id.cameraAlertList), text);
        while (found != null && !(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        return found;
    }
}
