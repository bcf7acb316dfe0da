package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.ai.FunctionDesActivity;
import com.dorvania.yicamera.activity.user.UserSecurityIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.ApiServer;

/**
 * The security index (`UserSecurityIndexActivity`), as Android starts it from its manifest entry:
 * the newest score the server holds and the suggestions the screen computes from the account's
 * cameras (no cloud plan, detection and alert pushes off as the server keeps them, no PIN).
 * The two cameras are of one model, whose abilities the server lists once.
 */
@RunWith(AppTestRunner.class)
public class UserSecurityIndexTest {

    @Test
    public void suggestionsFromTheAccountsCameras() {
        AppHost host = AppHost.launchSignedIn("index@example.com", "Secret123",
                AppHost.camera("TNPUSAQ-171717-ABCDE", "Hall")
                        .put("abilities", AppHost.abilities("motion_detect"))
                        .put("push", new ApiServer.Json().put("pushflag", "0").put("uploadflag", "1")),
                AppHost.camera("TNPUSAQ-181818-ABCDE", "Porch").put("hasPincode", true)
                        .put("abilities", AppHost.abilities("motion_detect"))
                        .put("push", new ApiServer.Json().put("pushflag", "1").put("uploadflag", "0")));
        AppTestRunner.server().userCenterApi.addScore("index@example.com", "20261210", 70.0, 70, 80, 60, 90, 85);
        AppTestRunner.server().userCenterApi.addScore("index@example.com", "20261211", 88.9, 90, 85, 75, 95, 92);
        host.current().startActivity(new Intent(host.current(), UserSecurityIndexActivity.class));
        host.await(() -> host.current() instanceof UserSecurityIndexActivity, 5000);
        Activity screen = host.current();
        RecyclerView list = screen.findViewById(R.id.recyclerView);

        // The missing cloud plans first, then, once each camera's push query is answered, the one
        // whose pushes and alert videos the server keeps off, and the camera without a PIN.
        String[] rows = {
                screen.getString(R.string.user_security_index_item_suggest_enable_cloud, 2),
                screen.getString(R.string.user_security_index_item_suggest_not_open_detect, 1),
                screen.getString(R.string.user_security_index_item_suggest_not_open_video, 1),
                screen.getString(R.string.user_security_index_item_suggest_not_set_pincode, 1)};
        host.await(() -> list.getAdapter().getItemCount() == rows.length, 10000);
        for (int i = 0; i < rows.length; i++) {
            final int row = i;
            list.scrollToPosition(row);
            host.await(() -> list.findViewHolderForAdapterPosition(row) != null, 5000);
            assertEquals(rows[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvSuggest)).getText().toString());
        }
        assertEquals(screen.getString(R.string.user_security_index_evaluation) + "2026/12/11",
                ((TextView) screen.findViewById(R.id.tvEvaluation)).getText().toString());

        // The PIN suggestion opens the settings of the camera without one.
        list.scrollToPosition(3);
        host.await(() -> list.findViewHolderForAdapterPosition(3) != null, 5000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        host.await(() -> host.current() instanceof CameraSettingActivity, 5000);
        assertTrue("TNPUSAQ-171717-ABCDE".equals(host.current().getIntent().getStringExtra("uid")));
        host.current().finish();
        host.await(() -> host.current() == screen, 5000);

        // The cloud suggestion opens the AI functions' pages on their first page.
        list.scrollToPosition(0);
        host.await(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.await(() -> host.current() instanceof FunctionDesActivity, 5000);
        assertEquals(0, host.current().getIntent().getIntExtra("function_des_show_index", -1));
    }
}
