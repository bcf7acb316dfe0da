package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syvolin.cloud.newCloud.activity.ChargeCodeSnActivity;

import com.dorvania.yicamera.flutter.activity.FlutterChargeCodeConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * A charge card given by its serial number (ChargeCodeSnActivity, which no screen of the app
 * opens): the server replacement looks the card up, and the screen tells why a card can't be used.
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
    }
}
