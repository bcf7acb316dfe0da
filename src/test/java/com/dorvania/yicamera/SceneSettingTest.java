package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.SceneSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * The home/away mode's cameras (SceneSettingActivity, which a Flutter page names but no code of
 * this version opens: started from its manifest entry once signed in).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp") // the list is sized to the screen less 380dp: a tall screen shows its rows
public class SceneSettingTest {

    private static void open(AppHost host) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), SceneSettingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof SceneSettingActivity, 5000);
    }

    /**
     * Only the user's own cameras are offered; the chosen one is saved on the server and is chosen
     * when the screen opens again; "select all" then saves both.
     */
    @Test
    public void chosenOwnCamerasAreSavedOnTheServer() {
        String hall = "TNPUSAQ-878787-ABCDE", porch = "TNPUSAQ-888888-ABCDE";
        AppHost host = AppHost.launchSignedIn("scene@example.com", "Secret123", AppHost.camera(hall, "Hall").put("online", true),
                AppHost.camera(porch, "Porch"), AppHost.camera("TNPUSAQ-898989-ABCDE", "Gift").put("category", 1));
        open(host);
        host.await(() -> host.visibleTexts().contains("Hall"), 5000);
        assertTrue(host.visibleTexts().contains("Porch"));
        assertFalse(host.visibleTexts().contains("Gift"));
        View selectAll = host.current().findViewById(R.id.tvSelect);
        assertFalse(selectAll.isSelected());

        View hallRow = AppHost.find(host.current().findViewById(R.id.recyclerView), "Hall");
        while (!(hallRow.getParent() instanceof RecyclerView)) {
            hallRow = (View) hallRow.getParent();
        }
        hallRow.performClick();
        host.current().findViewById(R.id.tvConfirm).performClick();
        host.await(() -> AppTestRunner.server().liveApi.sceneAlarmDevices("scene@example.com") != null, 10000);
        assertEquals(Collections.singletonList(hall), AppTestRunner.server().liveApi.sceneAlarmDevices("scene@example.com"));
        host.await(() -> !(host.current() instanceof SceneSettingActivity), 5000);

        open(host);
        assertFalse(host.current().findViewById(R.id.tvSelect).isSelected());
        host.current().findViewById(R.id.tvSelect).performClick();
        assertTrue(host.current().findViewById(R.id.tvSelect).isSelected());
        host.current().findViewById(R.id.tvConfirm).performClick();
        host.await(() -> AppTestRunner.server().liveApi.sceneAlarmDevices("scene@example.com").size() == 2, 10000);
        assertEquals(new HashSet<>(Arrays.asList(hall, porch)), new HashSet<>(AppTestRunner.server().liveApi.sceneAlarmDevices("scene@example.com")));
    }
}
