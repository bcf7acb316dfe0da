package com.dorvania.yicamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorvania.yicamera.activity.alexa.AlexaWebViewActivity;
import com.dorvania.yicamera.activity.alexa.AmazonAlexaActivity;
import com.dorvania.yicamera.bean.EchoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Linking the account with Alexa (AmazonAlexaActivity, which nothing in this version opens:
 * started from its manifest entry once signed in). No Alexa app is on the phone, so the link goes
 * through Amazon's sign-in page, a sign-in service that can't be had: the test plays it, sending
 * the page on to the link's redirect with a code.
 */
@RunWith(AppTestRunner.class)
public class AlexaTest {

    /**
     * Not linked, the screen offers to connect; Amazon's sign-in hands back a code, which enables
     * the skill on the server, and the screen shows it linked; opened later, a disconnect confirmed
     * unlinks it.
     */
    @Test
    public void signInCodeLinksTheAccountAndDisconnectUnlinksIt() {
        AppHost host = AppHost.launchSignedIn("alexa@example.com", "Secret123", AppHost.camera("TNPUSAQ-909090-ABCDE", "Den"));
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), AmazonAlexaActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof AmazonAlexaActivity, 5000);
        String connect = host.current().getString(R.string.connect_alexa);
        host.await(() -> host.current().findViewById(R.id.tv_connect).isShown() && host.visibleTexts().contains(connect), 10000);

        host.current().findViewById(R.id.tv_connect).performClick();
        host.await(() -> host.current() instanceof AlexaWebViewActivity, 10000);
        WebView page = AppHost.find(host.current().getWindow().getDecorView(), WebView.class);
        String lwa = shadowOf(page).getLastLoadedUrl();
        String state = lwa.substring(lwa.indexOf("state=") + "state=".length());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://camera.example/alexa/redirect?code=ANcode42&state=" + state);
        host.await(() -> host.current() instanceof AmazonAlexaActivity
                && host.current().findViewById(R.id.tv_connect_finish).isShown(), 15000);
        assertTrue(host.visibleTexts().contains(host.current().getString(R.string.alexa_is_connected)));
        host.current().findViewById(R.id.tv_connect_finish).performClick();
        host.step();

        EchoInfo info = new EchoInfo();
        info.setAppUrl("https://alexa.amazon.com/spa/skill-account-linking-consent");
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), AmazonAlexaActivity.class)
                .putExtra("INFO", info).putExtra("IS_CONNECT", true).putExtra("IS_LOGIN", false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.await(() -> host.current() instanceof AmazonAlexaActivity && host.current().findViewById(R.id.tv_disconnect).isShown(), 10000);
        host.current().findViewById(R.id.tv_disconnect).performClick();
        host.await(() -> host.dialogView(android.R.id.button1) != null, 5000);
        host.dialogView(android.R.id.button1).performClick();
        host.await(() -> host.current().findViewById(R.id.tv_connect).isShown(), 10000);
        assertFalse(host.current().findViewById(R.id.tv_disconnect).isShown());
    }
}
