package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.activity.user.UserSecurityLearnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The security score's explanation (`UserSecurityLearnActivity`), as Android starts it from its
 * manifest entry: the newest of the scores the server holds for the account, its change from the
 * day before, its grade, and each part's description.
 */
@RunWith(AppTestRunner.class)
public class UserSecurityScoreTest {

    private static String text(AppHost host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private static void open(AppHost host) {
        host.current().startActivity(new Intent(host.current(), UserSecurityLearnActivity.class));
        host.await(() -> host.current() instanceof UserSecurityLearnActivity && !host.current().isFinishing(), 5000);
    }

    @Test
    public void newestScoreItsChangeAndGrade() {
        AppHost host = AppHost.launchSignedIn("score@example.com", "Secret123");
        AppTestRunner.server().userCenterApi.addScore("score@example.com", "20261210", 80.4, 70, 80, 60, 90, 85);
        AppTestRunner.server().userCenterApi.addScore("score@example.com", "20261211", 88.9, 90, 85, 75, 95, 92);
        open(host);
        host.await(() -> "88".equals(text(host, R.id.tvScore)), 10000);
        assertEquals("8", text(host, R.id.tvChangeScore));
        assertEquals(host.current().getString(R.string.user_security_score_evaluate_very_safe), text(host, R.id.tvScoreEvaluate));
        assertEquals(host.current().getString(R.string.user_security_smart_description), text(host, R.id.tvDes));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.ivArrowSmart).getVisibility());

        host.current().findViewById(R.id.rbSecurityServiceTab).performClick();
        assertEquals(host.current().getString(R.string.user_security_service_description), text(host, R.id.tvDes));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.ivArrowService).getVisibility());
        assertEquals(View.INVISIBLE, host.current().findViewById(R.id.ivArrowSmart).getVisibility());
        host.back();

        // A worse day: the score falls by the difference cut toward zero, and the grade is a risk.
        AppTestRunner.server().userCenterApi.addScore("score@example.com", "20261212", 75.0, 60, 70, 50, 80, 70);
        open(host);
        host.await(() -> "75".equals(text(host, R.id.tvScore)), 10000);
        assertEquals("13", text(host, R.id.tvChangeScore));
        assertEquals(host.current().getString(R.string.user_security_score_evaluate_large_risk), text(host, R.id.tvScoreEvaluate));
    }
}
