/*
 * Checks the gift pack dialog end to end inside the running app. A dialog is built from three
 * hand-made coupons and shown over the signed-in main screen, and each row of its list is read by
 * binding it directly. The claim button is then clicked twice: first against a server with no gift
 * pack, then after the fake server is given one. The second claim must close the dialog and open
 * the user's coupon screen. That screen is polled until its unused list holds the two coupons the
 * pack granted.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.activity.user.UserCouponActivity;
import com.dorvania.yicamera.bean.gson.BonusCouponInfo;
import com.dorvania.yicamera.fragment.GiftPackDialogFragment;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/**
 * The gift pack dialog (shown by no screen of this build) over the running app: its coupons as
 * the dialog words them by type; a claim the server refuses keeps it open, a claim of the
 * operator's gift pack closes it on the user's coupons, which hold the pack's coupons.
 */
@RunWith(AppTestRunner.class)
public class GiftPackTest {

    private static final String ACCOUNT = "giftpack@example.com";

    /**
     * Fills only the four fields the dialog's rows read. The discount is in hundredths: 500 is
     * expected to show as "￥5.00".
     */
    private static BonusCouponInfo coupon(int type, int discount, int months, int subtype) {
        BonusCouponInfo info = new BonusCouponInfo();
        info.couponType = type;
        info.couponDiscount = discount;
        info.serviceTime = months;
        info.subtype = subtype;
        return info;
    }

    /** The texts of that row of the dialog's coupon list, as its adapter binds them. */
    private static String row(RecyclerView list, int position) {
        // Builds a fresh holder and binds it, rather than reading laid-out children, so any
        // position can be read whatever the list has drawn.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        View view = holder.itemView;
        return ((TextView) view.findViewById(R.id.tvPrice)).getText() + "|"
                + ((TextView) view.findViewById(R.id.tvServiceDurationType)).getText() + "|"
                + ((TextView) view.findViewById(R.id.tvServiceTime)).getText();
    }

    /**
     * Returns -1 while the first page's view or its list adapter does not exist yet, so a polling
     * caller keeps waiting instead of failing.
     */
    private static int unusedCoupons(Activity screen) {
        ((RadioButton) screen.findViewById(R.id.rbCouponUsed)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.rbCouponUnused)).setChecked(true);
        ViewPager pager = screen.findViewById(R.id.couponViewPager);
        View page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        ListAdapter adapter = page == null ? null : ((ListView) page.findViewById(R.id.allCouponListView)).getAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }

    @Test
    public void theGiftPackIsClaimed() {
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123");
        FragmentActivity main = (FragmentActivity) host.current();
        GiftPackDialogFragment dialog = GiftPackDialogFragment.newInstance("A gift", "for you", Arrays.asList(
                coupon(0, 500, 0, 0), coupon(7, 1999, 0, 0), coupon(1, 300, 12, 7)));
        dialog.showDialog(main.getSupportFragmentManager());
        // The dialog's views appear only after the fragment manager runs the show, so poll for the
        // claim button rather than reading them at once.
        host.await(() -> host.dialogView(R.id.btnOneKeyClaim) != null, 15000);

        assertEquals("A gift\nfor you", ((TextView) host.dialogView(R.id.tvGiftPackTitle)).getText().toString());
        RecyclerView list = (RecyclerView) host.dialogView(R.id.couponRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Type 0 with 500 reads as a plain price, the general package label and the all-scope
        // text.
        assertEquals("￥5.00|" + main.getString(R.string.coupon_general_package) + "|"
                + main.getString(R.string.coupon_use_scope_all), row(list, 0));
        // Type 7 with 1999 is expected as the cash-purchase text with 19, the whole units only,
        // and a zero-month duration.
        assertEquals(main.getString(R.string.coupon_cash_purchase, 19) + "|" + CloudManager.getServiceTimeText(main, 0)
                + "(" + main.getString(R.string.cloud_payment_order_record_times_type, 0) + ")|"
                + main.getString(R.string.coupon_use_scope), row(list, 1));
        assertEquals("￥3.00|" + CloudManager.getServiceTimeText(main, 12)
                + "(" + main.getString(R.string.cloud_payment_order_record_times_type, 7) + ")|"
                + main.getString(R.string.coupon_use_scope), row(list, 2));

        // No gift pack on the server: the claim is refused and the dialog stays.
        host.dialogView(R.id.btnOneKeyClaim).performClick();
        // runUntil gives false when the time runs out, so this passes only if no coupon screen
        // opens within 1.5 seconds.
        assertFalse(host.runUntil(() -> host.current() instanceof UserCouponActivity, 1500));
        assertTrue(dialog.getDialog().isShowing());

        // Only after the server has a gift pack may the same button succeed.
        AppTestRunner.server().ads.setGiftPack(30, 90);
        host.dialogView(R.id.btnOneKeyClaim).performClick();
        host.await(() -> host.current() instanceof UserCouponActivity, 15000);
        // The dialog must be gone from its fragment manager, not just hidden behind the new
        // screen.
        assertFalse(dialog.isAdded());
        Activity coupons = host.current();
        host.await(() -> unusedCoupons(coupons) == 2, 15000);
    }
}
