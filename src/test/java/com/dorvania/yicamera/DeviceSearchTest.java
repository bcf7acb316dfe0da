package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.camera.SearchDeviceActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device search (SearchDeviceActivity, which nothing in this version opens: started from its
 * manifest entry once signed in): the account's cameras found by name, the search history, and the
 * found camera opened.
 */
@RunWith(AppTestRunner.class)
public class DeviceSearchTest {

    private static SearchDeviceActivity open(AppHost host) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), SearchDeviceActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof SearchDeviceActivity, 5000);
        return (SearchDeviceActivity) host.current();
    }

    /** The names on the result cards, once the list is laid out. */
    private static List<String> found(AppHost host) {
        RecyclerView list = host.current().findViewById(R.id.device_recyclerview);
        host.step();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCameraName)).getText().toString());
        }
        return names;
    }

    /**
     * A part of a name in any case finds the cameras holding it; none found shows the message;
     * Enter keeps the search, which the next search screen offers; the found camera opens its live
     * view; clearing the history leaves the empty picture; a camera shared with the user offers no
     * sharing, and its settings are the shared camera's.
     */
    @Test
    public void findsTheCamerasByNameKeepsTheSearchesAndOpensTheFoundCamera() {
        AppHost host = AppHost.launchSignedIn("search@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-717171-ABCDE", "Garage Camera"), AppHost.camera("TNPUSAQ-727272-ABCDE", "Living Room"),
                AppHost.camera("TNPUSAQ-737373-ABCDE", "Garden"), AppHost.camera("TNPUSAQ-747474-ABCDE", "Porch").put("category", 1));

        SearchDeviceActivity search = open(host);
        assertTrue(search.findViewById(R.id.search_nohistory).isShown());
        EditText input = search.findViewById(R.id.devices_search);
        input.setText("GAR");
        assertEquals(Arrays.asList("Garage Camera", "Garden"), found(host));
        input.setText("kitchen");
        assertTrue(search.findViewById(R.id.search_nodevice).isShown());
        assertFalse(search.findViewById(R.id.device_recyclerview).isShown());

        input.setText("living ");
        input.requestFocus();
        // Robolectric's activity answers getCurrentFocus from what it is told, not from its window.
        shadowOf(search).setCurrentFocus(input);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("Living Room"), found(host));
        RecyclerView list = search.findViewById(R.id.device_recyclerview);
        list.getChildAt(0).performClick();
        host.await(() -> host.current() instanceof CameraPlayerActivity, 10000);
        assertEquals(CameraPlayerActivity.class, host.current().getClass());
        assertEquals("TNPUSAQ-727272-ABCDE", host.current().getIntent().getStringExtra("uid"));
        host.back();
        host.back();

        SearchDeviceActivity again = open(host);
        ViewGroup history = again.findViewById(R.id.search_history);
        assertEquals(1, history.getChildCount());
        assertEquals("living", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        assertEquals("living", ((EditText) again.findViewById(R.id.devices_search)).getText().toString());
        assertEquals(Arrays.asList("Living Room"), found(host));

        ((EditText) again.findViewById(R.id.devices_search)).setText("");
        again.findViewById(R.id.search_history_clear).performClick();
        host.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight).performClick();
        host.step();
        assertEquals(0, history.getChildCount());
        assertTrue(again.findViewById(R.id.search_nohistory).isShown());

        ((EditText) again.findViewById(R.id.devices_search)).setText("porch");
        assertEquals(Arrays.asList("Porch"), found(host));
        View porch = ((RecyclerView) again.findViewById(R.id.device_recyclerview)).getChildAt(0);
        assertFalse(porch.findViewById(R.id.ll_share).isShown());
        porch.findViewById(R.id.tvCameraSetting).performClick();
        host.await(() -> host.current() instanceof CameraSharedSettingActivity, 10000);
        assertEquals("TNPUSAQ-747474-ABCDE", host.current().getIntent().getStringExtra("uid"));
    }
}
