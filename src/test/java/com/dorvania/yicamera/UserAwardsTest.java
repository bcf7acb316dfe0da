/*
 * Opens the awards screen by explicit intent twice for the same signed-in account. The first open
 * comes before the test server holds any awards, and only the empty-view text is awaited. The
 * second comes after two awards are added, and checks the row order, the first row's name and
 * action text, and the coupon description. A tap on the second row must reach the coupon screen.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.user.UserAwardsActivity;
import com.dorvania.yicamera.activity.user.UserCouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The user's awards (`UserAwardsActivity`), as Android starts it from its manifest entry: the
 * empty state, then the awards the server holds, newest first, and a coupon award on to the coupons.
 */
@RunWith(AppTestRunner.class)
public class UserAwardsTest {

    /**
     * Waiting for the screen to be current and not finishing keeps later reads on the live
     * instance, not on one closed by the earlier back press.
     */
    private static Activity open(AppHost host) {
        host.current().startActivity(new Intent(host.current(), UserAwardsActivity.class));
        host.await(() -> host.current() instanceof UserAwardsActivity && !host.current().isFinishing(), 5000);
        return host.current();
    }

    @Test
    public void awardsAsTheServerHoldsThem() {
        AppHost host = AppHost.launchSignedIn("awards@example.com", "Secret123");
        Activity screen = open(host);
        host.await(() -> AppHost.find(screen.getWindow().getDecorView(), screen.getString(R.string.item_empty_view)) != null, 10000);
        host.back();

        // The two awards differ in name, code and the value before the shared last argument (1000,
        // then 2000); the later-added one is expected first.
        AppTestRunner.server().userCenterApi.addAward("awards@example.com", "Ten off", 2, 4, "C-1", 1000, 4102444800L);
        AppTestRunner.server().userCenterApi.addAward("awards@example.com", "Cloud month", 2, 2, "SC-1234", 2000, 4102444800L);
        Activity again = open(host);
        RecyclerView list = again.findViewById(R.id.recyclerView);
        // Item view type 2 at position 0 and a bound holder at position 1 mean both awards are
        // laid out, not the empty view.
        host.await(() -> list.getAdapter().getItemViewType(0) == 2 && list.findViewHolderForAdapterPosition(1) != null, 10000);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAwardName);
        assertEquals("Cloud month", first.getText().toString());
        assertEquals(again.getString(R.string.user_awards_action_service_code),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAction)).getText().toString());
        assertNotNull(AppHost.find(list, again.getString(R.string.user_awards_des_coupon)));

        // Position 1 is "Ten off", the award whose row leads to the coupon screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.await(() -> host.current() instanceof UserCouponActivity, 5000);
    }
}
