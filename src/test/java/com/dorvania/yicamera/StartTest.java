package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the launcher's splash, then, with no one signed in, the sign-in screen. Run alone, this
 * is the README's start command: it prints the screen and its texts and writes its picture.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void splashThenSignInScreen() throws Exception {
        AppHost host = AppHost.launch();
        File png = host.screenshot(new File("target/start-screen.png"));
        System.out.println("Screen: " + host.current().getClass().getName());
        System.out.println("Texts: " + host.visibleTexts());
        System.out.println("Picture: " + png.getAbsolutePath());
        assertEquals("com.dorvania.yicamera.activity.login.LoginPlatformActivity", host.current().getClass().getName());
        assertFalse(host.visibleTexts().isEmpty());
    }
}
