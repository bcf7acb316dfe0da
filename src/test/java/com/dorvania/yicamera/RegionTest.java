package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginAreaSelectActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.view.EdittextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The region the app picks at its start, and the region screen of the sign-in screen it opens after a sign-out. */
@RunWith(AppTestRunner.class)
public class RegionTest {

    /**
     * The phone's country (en-US here) is the region: after a sign-out the international sign-in
     * screen names it; its region screen switches to China, whose sign-in screen then signs in.
     */
    @Test
    public void signInScreenAfterSignOutShowsAndSwitchesTheRegion() {
        AppHost host = AppHost.launchSignedIn("region@example.com", "Secret123");
        ResetPasswordTest.signOut(host);
        assertEquals("United States", ((TextView) host.current().findViewById(R.id.showCountryText)).getText().toString());

        host.current().findViewById(R.id.countryLayout).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginAreaSelectActivity
                && !((LoginAreaSelectActivity) host.current()).isLoading(), 15000));
        assertEquals("United States", ((TextView) host.current().findViewById(R.id.tvCurrentSelectArea)).getText().toString());
        host.current().findViewById(R.id.llAreaSelect).performClick();
        ListView list = host.current().findViewById(R.id.areaList);
        assertTrue(host.runUntil(() -> list.getCount() > 0, 5000));
        int china = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("China".equals(((LocaleInfo) list.getItemAtPosition(i)).english)) {
                china = i;
            }
        }
        list.performItemClick(null, china, china);
        host.current().findViewById(R.id.tvAreaSelectContinue).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginPlatformActivity, 15000));

        ((EdittextLayout) host.current().findViewById(R.id.etMobile)).getEdittext().setText("region@example.com");
        ((EdittextLayout) host.current().findViewById(R.id.etPassword)).getEdittext().setText("Secret123");
        host.current().findViewById(R.id.btnSignin).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity, 15000));
    }
}
