package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syvolin.cloud.newCloud.activity.ChargeCodeConfirmActivity;
import com.syvolin.cloud.newCloud.activity.ChargeCodeSnActivity;

import com.dorvania.yicamera.flutter.activity.FlutterChargeCodeConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * A charge card given by its serial number (ChargeCodeSnActivity, which no screen of the app
 * opens): the server replacement looks the card up, and the screen tells why a card can't be used;
 * a usable card, confirmed on the native confirmation, is activated and the camera gets its plan.
 */
@RunWith(AppTestRunner.class)
public class ChargeCodeTest {

    /** Opens the card screen for the serial number and waits until it has closed again. */
    private static void chargeBySerial(AppHost host, Activity main, String sn) {
        main.startActivity(new Intent(main, ChargeCodeSnActivity.class).putExtra("CARD_SN", sn));
        host.await(() -> host.current() instanceof ChargeCodeSnActivity, 15000);
        host.await(() -> host.current() == main, 15000);
    }

    @Test
    public void aCardsSerialNumberIsCheckedByTheServer() {
        AppTestRunner.server().cloudApi.addChargeCard("SN0000000001", "CARD00000000000001", 30, true);
        AppTestRunner.server().cloudApi.addChargeCard("SN0000000002", "CARD00000000000002", 30, false);
        AppHost host = AppHost.launchSignedIn("card@example.com", "Secret123", AppHost.camera("TNPUSAQ-161616-ABCDE", "Hall"));
        Activity main = host.current();

        chargeBySerial(host, main, "SN0000000099");
        assertEquals(main.getString(R.string.cloud_card_input_sub_invalid_none), ShadowToast.getTextOfLatestToast());

        chargeBySerial(host, main, "SN0000000001");
        assertEquals(main.getString(R.string.cloud_card_input_sub_invalid_outdate), ShadowToast.getTextOfLatestToast());

        // A card that can be used goes on to the confirmation page (route /system/charge_code_confirm): no message.
        ShadowToast.reset();
        main.startActivity(new Intent(main, ChargeCodeSnActivity.class).putExtra("CARD_SN", "SN0000000002"));
        host.await(() -> host.current() instanceof FlutterChargeCodeConfirmActivity, 15000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(AppTestRunner.server().cloudApi.cardAsked("CARD00000000000002"));

        // The other flavors start the native confirmation with the same card (and the camera, as
        // the manual entry screen hands it); its confirm activates the card and the camera gets the plan.
        Activity flutter = host.current();
        flutter.startActivity(new Intent().setClassName(flutter, "com.syvolin.cloud.newCloud.activity.ChargeCodeConfirmActivity")
                .putExtra("uid", "TNPUSAQ-161616-ABCDE")
                .putExtra("cschargeinfo", flutter.getIntent().getSerializableExtra("cschargeinfo")));
        host.await(() -> host.current() instanceof ChargeCodeConfirmActivity
                && host.current().findViewById(R.id.tvConfirm).getVisibility() == View.VISIBLE, 15000);
        Activity confirm = host.current();
        long before = System.currentTimeMillis();
        confirm.findViewById(R.id.tvConfirm).performClick();
        // The yihome flavor names no native management screen: the confirmation closes.
        host.await(confirm::isFinishing, 15000);
        assertEquals(main.getString(R.string.cloud_hint_activateSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestRunner.server().cloudApi.cardUsed("CARD00000000000002"));
        long end = AppTestRunner.server().cloudApi.planEnd("card@example.com", "TNPUSAQ-161616-ABCDE");
        assertTrue(end >= before + 30 * 24 * 3600 * 1000L && end <= System.currentTimeMillis() + 30 * 24 * 3600 * 1000L);
    }
}
