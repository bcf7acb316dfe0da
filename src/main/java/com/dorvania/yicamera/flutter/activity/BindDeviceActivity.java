/*
 * Hosts the Flutter bind-device page in a fragment and serves its native channel, which turns a
 * bind key and Wi-Fi credentials into an audio file that is played repeatedly. onCreate passes the
 * Wi-Fi name, the password and an optional model to the page. getBindKeySuccess renders the three
 * values through PcmUtil into a cached WAV, loads it into the class-wide SoundPool and sets the
 * repeat interval from the file size. openSound then plays it on the handler up to three times,
 * and stopSound ends it. onDestroy releases the pool, deletes the file and drops the channel
 * handler.
 */
package com.dorvania.yicamera.flutter.activity;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.flutter.fragment.BindDeviceFragment;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.PcmUtil;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.idlefish.flutterboost.d;
import com.syvolin.base.ui.BaseActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class BindDeviceActivity extends BaseActivity {
    /**
     * Created along with the activity, so it posts to the looper of the thread that builds the
     * activity; playRunnable re-posts itself here.
     */
    private final Handler handler = new Handler();
    private String path;
    private BindDeviceFragment mBindDeviceFragment;

    /**
     * Stream id of the latest wifi-config play, which stopSound uses; it stays -1 until a play
     * happens.
     */
    private int playId = -1;
    private int playCount = 3;
    /**
     * Milliseconds between repeats; the 13 s default holds until getBindKeySuccess recomputes it
     * from the file size.
     */
    private long playInterval = 13 * 1000;

    /**
     * Static, so the pool and its id map are shared by every instance until releaseSound nulls
     * both; onCreate builds them only when they are absent.
     */
    protected static SoundPool soundPool;
    /**
     * Maps a resource id, used only as a key, to the sample id that SoundPool.load returned; a
     * missing key reads as 0.
     */
    private static SparseIntArray soundArr;

    @Override
    public void onBackPressed() {
        if (mBindDeviceFragment != null) {
            mBindDeviceFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flutter_fragment);

        initMethodChannel();
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
            soundArr = new SparseIntArray();
            soundArr.append(R.raw.voice_wait_scan_barcode, soundPool.load(this, R.raw.voice_wait_scan_barcode, 1));
        }
        PcmUtil.getInstance().loadNativeLibrary();
        path = FileUtils2.buildCacheFilePath(this, "pcm", "sample.wav");

        String wifiName = getIntent().getStringExtra("wifiName");
        String wifiPassword = getIntent().getStringExtra("wifiPassword");
        String bindDeviceModel = getIntent().getStringExtra("bindDeviceModel");
        Map<String, Object> params = new HashMap<>();
        params.put("wifiName", wifiName);
        params.put("wifiPassword", wifiPassword);
        // The model is put only when it is non-empty, while the name and password are put even if
        // null.
        if (!TextUtils.isEmpty(bindDeviceModel)) {
            params.put("bindDeviceModel", bindDeviceModel);
        }
        FlutterBoostFragment.CachedEngineFragmentBuilder builder = new FlutterBoostFragment.CachedEngineFragmentBuilder(BindDeviceFragment.class).a("bind_device").urlParams(params);
        mBindDeviceFragment = (BindDeviceFragment) builder.build();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mBindDeviceFragment).commit();
    }

    private void initMethodChannel() {
        // Registered under the channel name that onDestroy later clears by the same name.
        MethodChannel methodChannel = new MethodChannel(d.a().d().b(), "bind_device_native_channel");
        methodChannel.setMethodCallHandler((methodCall, result) -> {
            String method = methodCall.method;
            switch (method) {
                case "getBindKeySuccess":
                    String bindKey = (String) methodCall.argument("bindkey");
                    String wifiName = (String) methodCall.argument("wifiName");
                    String wifiPassword = (String) methodCall.argument("wifiPassword");
                    playSound(R.raw.voice_wait_scan_barcode);
                    // bindKey, wifiName and wifiPassword must be non-null, since genPcmData calls
                    // getBytes on each.
                    String pcmData = genPcmData(bindKey, wifiName, wifiPassword);
                    int dataLength = pcmData.getBytes(Charset.defaultCharset()).length;
                    PcmUtil.getInstance().genPcmData(path, pcmData, dataLength, null);
                    // Integer-divides the file size by 32768, then multiplies by 1000 and adds
                    // 2000 ms; a 100000-byte file gives 3 * 1000 + 2000 = 5000 ms between plays.
                    playInterval = getFileLength(new File(path), 32768) * 1000 + 2000;
                    // Stored under the camera_wifi_config key, replacing any earlier sample id for
                    // that key; the load is asynchronous and the listener does nothing.
                    addSound(R.string.camera_wifi_config, path, (soundPool, sampleId, status) -> {

                    });

                    Map<String, Object> map = new HashMap<>();
                    map.put("Status", "Success");
                    result.success(map);
                    break;
                case "openSound":
                    // Each "openSound" resets the count to three plays; a repeat that is still
                    // pending is dropped first, so only one chain runs.
                    playCount = 3;
                    handler.removeCallbacks(playRunnable);
                    handler.post(playRunnable);
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("Status", "Success");
                    result.success(map1);
                    break;
                case "stopSound":
                    // Stops the stream of the latest play, then cancels the pending repeat so no
                    // further plays start.
                    stopSound(playId);
                    handler.removeCallbacks(playRunnable);
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("Status", "Success");
                    result.success(map2);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        });
    }

    /**
     * Joins the three values with newlines, so k, net and pw become k, net and pw on three lines;
     * each value is first re-decoded from its default-charset bytes.
     */
    private String genPcmData(String bindkey, String wifiId, String wifiPass) {
        return new String(bindkey.getBytes(Charset.defaultCharset()))
                + '\n' + new String(wifiId.getBytes(Charset.defaultCharset()))
                + '\n' + new String(wifiPass.getBytes(Charset.defaultCharset()));
    }

    /**
     * Returns the number of whole 32768-byte blocks in the file, or 0 for a null file; a file that
     * does not exist has length 0 and also gives 0.
     */
    private long getFileLength(File file, long bufferLength) {
        return file != null ? (file.length() / bufferLength) : 0;
    }

    /**
     * With playCount at 3, runs one to three each play at 0.7 volume and re-post after
     * playInterval; the fourth run finds 0, only decrements to -1, and ends the chain.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (playCount > 0) {
                playId = playSound(R.string.camera_wifi_config, 0.7f);
                handler.postDelayed(this, playInterval);
            }
            playCount--;
        }
    };

    /**
     * Queues an asynchronous load and stores its sample id under id; the listener is set on the
     * whole pool, and nothing happens once the pool is released.
     */
    protected static void addSound(int id, String path, SoundPool.OnLoadCompleteListener listener) {
        if (soundArr != null && soundPool != null) {
            soundArr.append(id, soundPool.load(path, 1));
            soundPool.setOnLoadCompleteListener(listener);
        }
    }

    /**
     * Plays once (loop 0) at normal rate with equal left and right volume and returns the stream
     * id, or -1 after release; an unregistered id passes sample id 0.
     */
    protected static int playSound(int id, float value) {
        if (soundArr != null && soundPool != null) {
            return soundPool.play(soundArr.get(id), value, value, 0, 0, 1);
        } else {
            return -1;
        }
    }

    protected static void playSound(int id) {
        playSound(id, 1);
    }

    /**
     * Clears both statics so that the next onCreate builds a fresh pool and reloads the wait
     * prompt.
     */
    protected static void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
            soundArr.clear();
            soundArr = null;
            soundPool = null;
        }
    }

    protected static void stopSound(int id) {
        if (soundArr != null && soundPool != null) {
            soundPool.stop(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the pool is static, this also releases it for any other instance that is still
        // alive.
        releaseSound();
        FileUtils2.delete(new File(path));
        // Removes the pending playRunnable so that no play runs against the released pool.
        handler.removeCallbacksAndMessages(null);
        new MethodChannel(d.a().d().b(), "bind_device_native_channel").setMethodCallHandler(null);
    }
}
