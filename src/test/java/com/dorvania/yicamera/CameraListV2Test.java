package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.fragment.CameraListFragmentV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Another version's camera list (CameraListFragmentV2), which this version's main screen has no
 * tab for: the test shows it in the running main screen's page. It lists the account's cameras in
 * the list's order (online first, then by name), each with its online state and its cloud plan as
 * the server holds it, and a tap on an online camera opens its player.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp") // both cameras' cards in view
public class CameraListV2Test {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Each test starts signed out. */
    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** The device rows shown, top to bottom. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvCameraName) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvCameraName)).getText().toString();
    }

    @Test
    public void camerasInOrderWithTheirCloudPlanAndATapOpensThePlayer() {
        long now = System.currentTimeMillis();
        AppTestRunner.server().cloudApi.setCameraPlan("camlist@example.com", "TNPUSAQ-727272-ABCDE",
                now - DAY, now + 3 * DAY + DAY / 2);
        AppHost host = AppHost.launchSignedIn("camlist@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-717171-ABCDE", "Attic").put("online", true),
                AppHost.camera("TNPUSAQ-727272-ABCDE", "Yard").put("online", true));
        host.await(() -> host.current() instanceof MainActivity, 10000);
        CameraListFragmentV2 page = new CameraListFragmentV2();
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, page).commitNow();

        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        host.await(() -> rows(list).size() == 2, 15000);
        List<View> rows = rows(list);
        assertEquals("Attic", name(rows.get(0)));
        assertEquals("Yard", name(rows.get(1)));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.viewOffline).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.viewOffline).getVisibility());

        // The plan of Yard ends in three and a half days: its card counts the whole days left.
        String ending = host.current().getString(R.string.cloud_service_expiring_tips, 3);
        host.await(() -> ending.contentEquals(((TextView) rows(list).get(1).findViewById(R.id.tvCameraCloudMsg2)).getText()), 15000);
        assertTrue(((TextView) rows(list).get(0).findViewById(R.id.tvCameraCloudMsg2)).getText().length() == 0);

        rows(list).get(1).performClick();
        host.await(() -> host.current() instanceof CameraPlayerActivity, 15000);
        assertEquals("TNPUSAQ-727272-ABCDE", host.current().getIntent().getStringExtra("uid"));
    }

    /** A slight pull on the list, let go below a quarter of the search bar's height, hides the header again, its content in place. */
    @Test
    public void aSlightPullLetGoHidesTheHeaderAgain() {
        AppHost host = AppHost.launchSignedIn("campull@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-737373-ABCDE", "Porch").put("online", true));
        host.await(() -> host.current() instanceof MainActivity, 10000);
        CameraListFragmentV2 page = new CameraListFragmentV2();
        ((FragmentActivity) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, page).commitNow();
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        host.await(() -> rows(list).size() == 1, 15000);

        ViewGroup refresh = page.getView().findViewById(R.id.recyclerRefresh);
        View header = refresh.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 100, 110, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 100, 120, 0));
        assertTrue(((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin > -header.getLayoutParams().height);
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 100, 120, 0));
        assertEquals(-header.getLayoutParams().height, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
        // the header's content is not left shifted out of it for the next pull
        host.await(() -> {
            refresh.computeScroll();
            return header.getPaddingTop() == 0;
        }, 5000);
    }
}
