package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorvania.yicamera.util.FileUtils2;
import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Clip composing: a Flutter page's "makePathListToVideo" call hands the app pictures it holds; the
 * app's slideshow maker builds the clips and the editor over the Aliyun stand-ins, and composing
 * stops at the renderer stand-in's error, which the app reports back as an empty video path.
 */
@RunWith(AppTestRunner.class)
public class ClipComposeTest {

    @Test
    public void picturesComposeToTheRenderersStop() throws Exception {
        AppHost host = AppHost.launchSignedIn("clip@example.com", "Secret123");
        StringBuilder paths = new StringBuilder("[");
        for (int i = 0; i < 2; i++) {
            File picture = new File(FileUtils2.getRootPath(host.current()), "slide" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.append(i == 0 ? "" : ",").append('"').append(picture.getPath()).append('"');
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("path_list", paths.append(']').toString());

        Object[] answer = new Object[1];
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                answer[0] = value;
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        };
        assertTrue(FlutterBoost.instance().d().callFromFlutter("flutter_native_channel",
                new MethodCall("makePathListToVideo", arguments), result));
        host.await(() -> answer[0] != null, 15000);
        assertEquals("", ((Map<?, ?>) answer[0]).get("video_path"));
    }
}
