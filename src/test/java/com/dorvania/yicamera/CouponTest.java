package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.activity.user.UserCouponActivity;
import com.dorvania.yicamera.adapter.CouponInternalAdapter;
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/**
 * The user's coupons (`UserCouponActivity`, opened by no screen in this build) as the server
 * replacement holds them: sorted into unused, used and expired pages, the app's empty text on a
 * page with none; an unused coupon leads to the purchase page, a used one nowhere.
 */
@RunWith(AppTestRunner.class)
public class CouponTest {

    private static final String ACCOUNT = "coupons@example.com";
    private static final long DAY = 24L * 3600 * 1000;

    private static ListView page(Activity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.couponViewPager);
        View view = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
        return view == null ? null : (ListView) view.findViewById(R.id.allCouponListView);
    }

    private static int count(Activity screen, int position) {
        ListView list = page(screen, position);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }

    /** The code of the coupon of that row, whose row shows its valid dates. */
    private static String code(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        assertTrue(((TextView) view.findViewById(R.id.cloudCouponTime)).getText().length() > 0);
        return ((com.dorvania.yicamera.bean.UserCouponInfo) list.getAdapter().getItem(row)).CouponCode;
    }

    @Test
    public void theCouponsAreShownByState() {
        long now = System.currentTimeMillis();
        AppTestRunner.server().cloudApi.addCoupon(ACCOUNT, "CPN000000000000001", 30, now - DAY, now + 30 * DAY, false);
        AppTestRunner.server().cloudApi.addCoupon(ACCOUNT, "CPN000000000000002", 7, now - 10 * DAY, now + 20 * DAY, true);
        AppTestRunner.server().cloudApi.addCoupon("other@example.com", "CPN000000000000003", 90, now - DAY, now + DAY, false);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123");
        Activity main = host.current();
        main.startActivity(new Intent(main, UserCouponActivity.class));
        host.await(() -> host.current() instanceof UserCouponActivity, 15000);
        Activity screen = host.current();

        // Unused first, then used; the expired page shows that it has none. Each tab hands its page
        // the coupons loaded.
        host.await(() -> {
            for (int tab : new int[]{R.id.rbCouponUsed, R.id.rbCouponExpired, R.id.rbCouponUnused}) {
                ((android.widget.RadioButton) screen.findViewById(tab)).setChecked(true);
            }
            return count(screen, 0) == 1 && count(screen, 1) == 1 && count(screen, 2) == 0;
        }, 15000);
        assertEquals("CPN000000000000001", code(page(screen, 0), 0));
        assertEquals("CPN000000000000002", code(page(screen, 1), 0));
        TextView none = ((View) page(screen, 2).getParent()).findViewById(R.id.noCouponText);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(screen.getString(R.string.coupon_no_expired_coupon), none.getText().toString());

        // A row that showed a cash coupon (type 7, no currency symbol) and is shown again for a
        // coupon valid on all cloud services shows the symbol before its amount.
        UserCouponInfo cash = new UserCouponInfo();
        cash.couponType = 7;
        UserCouponInfo all = new UserCouponInfo();
        all.couponType = 0;
        ListAdapter rows = new CouponInternalAdapter(screen, Arrays.asList(cash, all));
        View row = rows.getView(0, null, page(screen, 0));
        assertEquals(View.GONE, row.findViewById(R.id.cashSymbol).getVisibility());
        assertEquals(View.VISIBLE, rows.getView(1, row, page(screen, 0)).findViewById(R.id.cashSymbol).getVisibility());

        // A used coupon goes nowhere; an unused one opens the cloud purchase page.
        ListView used = page(screen, 1);
        used.performItemClick(used.getAdapter().getView(0, null, used), 0, 0);
        host.runUntil(() -> host.current() != screen, 1000);
        assertTrue(host.current() == screen);
        ListView unused = page(screen, 0);
        unused.performItemClick(unused.getAdapter().getView(0, null, unused), 0, 0);
        host.await(() -> host.current() instanceof InternationalPurchaseActivity, 15000);
    }
}
