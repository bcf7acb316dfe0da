package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.cloud.CloudPaymentOrderActivity;
import com.dorvania.yicamera.activity.cloud.CloudServiceChooseActivity;
import com.dorvania.yicamera.base.CloudOrderRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The plan chooser (`CloudServiceChooseActivity`, which no screen opens: started from the manifest
 * with a camera's uid): the server's plans by record time and term with their prices; a service
 * code checked and used on the server replacement; the buy button's order paid on the payment
 * screen, which Alipay answers unpaid, and no second order while it is unpaid.
 */
@RunWith(AppTestRunner.class)
public class CloudServiceChooseTest {

    private static final String ACCOUNT = "chooser@example.com";
    private static final String UID = "CHS0000000000001";

    /** The row of that place in the list, as its adapter binds it. */
    private static View row(Activity screen, int list, int position) {
        RecyclerView recycler = screen.findViewById(list);
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types the password into the service code dialog and presses its right button. */
    private static void serviceCode(String password) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.serviceCodeEditPassword)).setText(password);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight).performClick();
    }

    @Test
    public void thePlansAreListedAServiceCodeIsUsedAndAPlanIsOrderedUnpaid() {
        AppTestRunner.server().cloudApi.addChargeCard("SN00000000000001", "PW0000000001", 30, false);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", AppHost.camera(UID, "Hall"));
        Activity main = host.current();
        main.startActivity(new Intent(main, CloudServiceChooseActivity.class).putExtra("uid", UID));
        host.await(() -> host.current() instanceof CloudServiceChooseActivity, 15000);
        Activity screen = host.current();

        // The server's one product: 7 days of recording for a month at 4.99.
        host.await(() -> screen.findViewById(R.id.llCloudProductContainer).getVisibility() == View.VISIBLE, 15000);
        RecyclerView recordTimes = screen.findViewById(R.id.recordTimeRecycler);
        RecyclerView terms = screen.findViewById(R.id.serviceTimeRecycler);
        assertEquals(1, recordTimes.getAdapter().getItemCount());
        assertEquals(1, terms.getAdapter().getItemCount());
        assertEquals("7", text(row(screen, R.id.recordTimeRecycler, 0), R.id.recordTimeText));
        String symbol = CloudOrderRepository.getCurrencySymbol();
        assertEquals(symbol + "4.99" + CloudOrderRepository.getMonthUnitText(screen, 1),
                text(row(screen, R.id.serviceTimeRecycler, 0), R.id.tvProductPrice));
        assertEquals(symbol + "4.99", text(screen, R.id.tvCloudPrice));
        assertTrue(screen.findViewById(R.id.buyNow).isEnabled());

        // A service code: an unknown password gets the app's message; the card's one is shown,
        // then used, and a second check finds it used.
        screen.findViewById(R.id.serviceCodeChannelBtn).performClick();
        serviceCode("PW9999999999");
        host.await(() -> screen.getString(R.string.cloud_service_choose_password_invalid).equals(ShadowToast.getTextOfLatestToast()), 15000);
        serviceCode("PW0000000001");
        host.await(() -> screen.getString(R.string.cloud_service_choose_service_code_use)
                .equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.serviceCodeTitle)), 15000);
        assertEquals(screen.getString(R.string.cloud_service_choose_service_code_content)
                        + CloudOrderRepository.getServiceCodeDescription(screen, 7, 1, 0),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.serviceCodeTypeText));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight).performClick();
        host.await(() -> screen.getString(R.string.cloud_service_choose_service_code_success).equals(ShadowToast.getTextOfLatestToast()), 15000);
        screen.findViewById(R.id.serviceCodeChannelBtn).performClick();
        serviceCode("PW0000000001");
        host.await(() -> screen.getString(R.string.cloud_service_choose_service_code_used).equals(ShadowToast.getTextOfLatestToast()), 15000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogLeft).performClick();

        // Buy: the server's order opens the payment screen for it; Alipay answers unpaid.
        screen.findViewById(R.id.buyNow).performClick();
        host.await(() -> host.current() instanceof CloudPaymentOrderActivity, 15000);
        Activity payment = host.current();
        Map<String, Boolean> orders = AppTestRunner.server().cloudApi.orders(ACCOUNT);
        assertEquals(1, orders.size());
        assertEquals(CloudOrderRepository.getRecordTime(payment, 7, 1), text(payment, R.id.paymentOrderRecordTime));
        assertTrue(text(payment, R.id.orderPaymentText).contains("4.99"));
        payment.findViewById(R.id.btnPayment).performClick();
        host.await(() -> payment.getString(R.string.cloud_order_pay_cancel).equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(Boolean.FALSE, AppTestRunner.server().cloudApi.orders(ACCOUNT).values().iterator().next());

        // Back on the chooser, the camera's unpaid order stops a second one.
        host.back();
        host.await(() -> host.current() == screen && screen.findViewById(R.id.buyNow).isEnabled(), 15000);
        screen.findViewById(R.id.buyNow).performClick();
        host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRight) != null
                && AppTestRunner.server().cloudApi.orders(ACCOUNT).size() == 1
                && AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        screen.getString(R.string.cloud_order_not_pay_prompt)) != null, 15000);
    }
}
