package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.activity.camera.setting.BabyCamAlarmSetting;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.RespiratorySettingActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.DateTimePickerView;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.CameraV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.BabyApi;

/** A baby camera's alarm settings and breathing monitor settings. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BabySettingsTest {
    private static final String ACCOUNT = "alarms@example.com";
    private static final String UID = "TNPCHNA-535353-ABCDE";

    private static String description(Activity screen, int row) {
        return ((TextView) ((LabelLayout) screen.findViewById(row)).getDescriptionView()).getText().toString();
    }

    private static boolean switchOn(Activity screen, int row) {
        return ((zjSwitch) ((LabelLayout) screen.findViewById(row)).getIndicatorView()).isChecked();
    }

    /**
     * The camera's alarm settings (a camera whose free cloud rights were taken) add the baby's
     * alerts: crying detection is set on the camera; the room alerts are switched on and the high
     * temperature raised on the wheel, which the server keeps when the screen is left. The breathing
     * monitor's settings (which no screen of the app opens; started here from the alarm settings,
     * as Android would start them) switch the monitor on and set its alarm, kept by the server.
     */
    @Test
    public void alarmAndBreathingSettingsAreKept() {
        RegionConfig.setCountryAndServer("CN", "CHN");
        ApiServer.Json camera = BabyControllerTest.babyCamera(UID, "Bedroom").put("interestsGetState", 1);
        AppHost host = AppHost.launchSignedIn(ACCOUNT, "Secret123", camera);
        BabyApi baby = AppTestRunner.server().babyApi;
        host.await(() -> host.current().findViewById(R.id.tvCameraSetting) != null, 15000);
        View row = host.current().findViewById(R.id.tvCameraSetting);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.await(() -> host.current().findViewById(R.id.ivCameraSetting) != null, 15000);
        host.current().findViewById(R.id.ivCameraSetting).performClick();
        host.await(() -> host.current() instanceof CameraSettingActivity, 15000);
        host.current().findViewById(R.id.llAlarmSetting).performClick();
        host.await(() -> host.current() instanceof BabyCamAlarmSetting
                && "26°C".equals(description(host.current(), R.id.tempHighThrehold)), 15000);
        Activity alarms = host.current();
        assertEquals("40%", description(alarms, R.id.humidLowThrehold));
        assertFalse(switchOn(alarms, R.id.lltemphumid));

        alarms.findViewById(R.id.llBabyDeviceCry).performClick();
        host.await(() -> CameraV2.reported(UID, "baby_crying_mode") != null
                && CameraV2.reported(UID, "baby_crying_mode").getAsInt() == 2, 15000);

        alarms.findViewById(R.id.lltemphumid).performClick();
        assertTrue(switchOn(alarms, R.id.lltemphumid));
        alarms.findViewById(R.id.tempHighThrehold).performClick();
        // The wheel runs from the low alert (18) to the highest value allowed (35).
        android.app.Dialog wheel = ShadowDialog.getLatestDialog();
        NumberPicker picker = wheel.findViewById(com.syvolin.babycam.R.id.wheelPicker);
        assertEquals("26.0°C", picker.getDisplayedValues()[picker.getValue()]);
        picker.setValue(10);
        wheel.findViewById(com.syvolin.babycam.R.id.confirm).performClick();
        assertEquals("28°C", description(alarms, R.id.tempHighThrehold));

        // Leaving the alarm settings for the breathing monitor's sends the changes.
        alarms.startActivity(new Intent(alarms, RespiratorySettingActivity.class).putExtra("uid", UID));
        host.await(() -> Integer.valueOf(28).equals(baby.camConfig(UID).get("moreTemperatureThreshold")), 15000);
        assertEquals(1, baby.camConfig(UID).get("temperatureHumidityState"));
        host.await(() -> host.current() instanceof RespiratorySettingActivity
                && !description(host.current(), R.id.llRespiratoryAlarm).isEmpty(), 15000);
        Activity breathing = host.current();
        assertFalse(switchOn(breathing, R.id.llRespiratoryOff));
        ((LabelLayout) breathing.findViewById(R.id.llRespiratoryOff)).getIndicatorView().performClick();
        host.await(() -> Integer.valueOf(1).equals(baby.camConfig(UID).get("respirationMonitor")), 15000);
        // The alarm: the wheel of scores, 20 chosen.
        breathing.findViewById(R.id.llRespiratoryAlarm).performClick();
        host.await(() -> host.dialogView(R.id.tvRight) != null, 5000);
        DateTimePickerView wheel2 = (DateTimePickerView) host.dialogView(R.id.tvRight).getParent().getParent();
        wheel2.getWheelViews().get(0).setCurrentItem(2);
        host.dialogView(R.id.tvRight).performClick();
        host.await(() -> Integer.valueOf(20).equals(baby.camConfig(UID).get("alarmValue")), 15000);
        assertEquals("20", description(breathing, R.id.llRespiratoryAlarm));
        assertTrue(Integer.valueOf(1).equals(baby.camConfig(UID).get("respirationMonitor")));
    }
}
