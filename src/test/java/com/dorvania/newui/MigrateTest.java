package com.dorvania.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorvania.yicamera.AppHost;
import com.dorvania.yicamera.AppTestRunner;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older move of an account onto a Xiaomi account, from its tip screen's manifest entry: the
 * Xiaomi sign-in (its SDK's stand-in, given an account), the profile, the server replacement's move,
 * then the app signs out so the user signs in with Xiaomi.
 */
@RunWith(AppTestRunner.class)
public class MigrateTest {

    @Test
    public void moveToXiaomiAccount() {
        AppHost host = AppHost.launchSignedIn("mover@example.com", "Secret123");
        host.current().startActivity(new Intent(host.current(), MigrateTipActivity.class));
        host.await(() -> host.current() instanceof MigrateTipActivity, 15000);
        host.current().findViewById(R.id.migrate_button).performClick();
        host.await(() -> host.current() instanceof MigrateAccountActivity, 15000);
        Activity migrate = host.current();

        XiaomiOAuthorize.setAnswer("mi-1001", "Ann");
        migrate.findViewById(R.id.xiaomi_login_layout).performClick();
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(migrate.getString(R.string.migrate_success),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(migrate::isFinishing, 15000);
        assertTrue(TextUtils.isEmpty(UserManager.getInstance().getUser().getUserAccount()));
    }
}
