package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvania.yicamera.activity.user.MessageWarningToneActivity;
import com.dorvania.yicamera.view.LabelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The message tone screen: it opens on the tone its caller hands it and hands back the one the user
 * chose, which the caller keeps and hands it again on reopening.
 */
@RunWith(AppTestRunner.class)
public class WarningToneTest {

    @Test
    public void theChosenToneIsHandedBackAndShownOnReopening() {
        AppHost host = AppHost.launch();
        Activity caller = host.current();

        Activity tone = open(host, caller, null);
        assertTrue(icon(tone, R.id.normalTone));
        assertFalse(icon(tone, R.id.yiTone));
        tone.findViewById(R.id.yiTone).performClick();
        assertTrue(icon(tone, R.id.yiTone));
        assertFalse(icon(tone, R.id.normalTone));
        tone.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(tone).getResultCode());
        String kept = shadowOf(tone).getResultIntent().getStringExtra("MESSAGE_WARNING_TONE_NAME");
        assertEquals(tone.getString(R.string.new_message_yi_tone_title), kept);
        host.await(() -> host.current() == caller, 5000);

        Activity reopened = open(host, caller, kept);
        assertTrue(icon(reopened, R.id.yiTone));
        assertFalse(icon(reopened, R.id.normalTone));
        reopened.findViewById(R.id.normalTone).performClick();
        reopened.onBackPressed();
        assertEquals(tone.getString(R.string.new_message_follow_system),
                shadowOf(reopened).getResultIntent().getStringExtra("MESSAGE_WARNING_TONE_NAME"));
        host.await(() -> host.current() == caller, 5000);

        // The normal tone handed back opens as the normal tone.
        Activity third = open(host, caller, tone.getString(R.string.new_message_follow_system));
        assertTrue(icon(third, R.id.normalTone));
        assertFalse(icon(third, R.id.yiTone));
    }

    /** The caller opens the tone screen for its result, handing it the tone kept (null: none yet). */
    private static Activity open(AppHost host, Activity caller, String kept) {
        Intent intent = new Intent(caller, MessageWarningToneActivity.class);
        if (kept != null) {
            intent.putExtra("MESSAGE_WARNING_TONE_NAME", kept);
        }
        caller.startActivityForResult(intent, 6007);
        host.await(() -> host.current() instanceof MessageWarningToneActivity, 5000);
        return host.current();
    }

    private static boolean icon(Activity screen, int row) {
        return ((LabelLayout) screen.findViewById(row)).getIconView().isSelected();
    }
}
