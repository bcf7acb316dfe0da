/*
 * Reads the firmware address, version, expected MD5 and device id from the extras, then downloads
 * on a worker thread with OkHttp while hashing the bytes. Progress and the result are posted back
 * to the UI thread. tvAction acts as one button with three states: cancel while running, retry
 * after a failure (marked by its tag) and done after success. The volatile cancelled flag, set by
 * that button or by onDestroy, makes the worker stop reading and drop the file.
 */
package com.dorvania.yicamera.activity.ap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a new firmware for a hotspot (AP) camera before the user connects to it: the file is
 * kept under the camera's firmware folder, named by its version, where the hotspot flow finds it
 * (FileUtils2.getApFirmwareVersion), and its MD5 is stored under the version for the install to
 * check. A download whose MD5 differs from the expected one is deleted.
 */
public class ApDownloadFirmwareActivity extends SimpleBarRootActivity {
    private static final String TAG = "ApDownloadFirmwareActivity";

    private String downloadPath;
    private String newVersion;
    private String md5Code;
    private String did;

    private ProgressBar pbDownload;
    private TextView tvState;
    private TextView tvAction;
    /**
     * Written on the UI thread and read by the worker thread, so it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * Read and written only on the UI thread.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_download_firmware);
        setTitle(R.string.ap_firmware_title);
        downloadPath = getIntent().getStringExtra("INTENT_DOWNLOAD_PATH");
        newVersion = getIntent().getStringExtra("INTENT_NEW_VERSION");
        md5Code = getIntent().getStringExtra("INTENT_MD5_CODE");
        did = getIntent().getStringExtra("did");
        ((TextView) findView(R.id.tvFirmwareDevice)).setText(getIntent().getStringExtra("name"));
        ((TextView) findView(R.id.tvFirmwareVersion)).setText(newVersion);
        pbDownload = findView(R.id.pbFirmwareDownload);
        tvState = findView(R.id.tvFirmwareState);
        tvAction = findView(R.id.tvFirmwareAction);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: done first, then the retry tag (set only by onDownloadFailed,
                // cleared by startDownload), and otherwise a download is running and is cancelled.
                if (finished) {
                    finish();
                } else if (tvAction.getTag() != null) {
                    startDownload();
                } else {
                    cancelled = true;
                    finish();
                }
            }
        });
        startDownload();
    }

    private void startDownload() {
        // Clearing the tag puts the button back into cancel mode.
        tvAction.setTag(null);
        tvAction.setText(R.string.cancel);
        tvState.setText(R.string.ap_firmware_downloading);
        pbDownload.setProgress(0);
        // did must have more than 5 characters because characters 3 and 4 choose the folder. A
        // failure here shows the retry state without starting a thread.
        if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(did) || did.length() <= 5) {
            onDownloadFailed();
            return;
        }
        // The folder comes from did.substring(3, 5), so "ABCDEFG" gives "DE". The file is named by
        // the version, so downloading the same version again overwrites it.
        final String target = FileUtils2.buildCacheFilePath(this, did.substring(3, 5), newVersion);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(target);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the screen is closing, the result is not shown.
                        if (isFinishing()) {
                            return;
                        }
                        if (ok) {
                            onDownloaded();
                        } else {
                            onDownloadFailed();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private boolean download(String target) {
        File file = new File(target);
        try {
            // execute() blocks, which is why download runs on the worker thread. Each download
            // builds its own client.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(downloadPath).build()).execute();
            ResponseBody body = response.body();
            // On a non-success code or a missing body, the response is closed to free the
            // connection. The file has not been created yet.
            if (!response.isSuccessful() || body == null) {
                response.close();
                return false;
            }
            // This is -1 when the server sends no length. Progress then stays at 0 until
            // onDownloaded sets 100.
            long total = body.contentLength();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked after each read, so a cancel stops within one 8 KiB
                    // chunk. The cancelled check below then deletes the partial file.
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Uses long math, so large files cannot overflow. For example, 5000000 of
                        // 20000000 bytes gives 25.
                        final int progress = (int) (done * 100 / total);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbDownload.setProgress(progress);
                            }
                        });
                    }
                }
            }
            String md5 = toHex(digest.digest());
            // An empty expected MD5 skips the comparison. Case is ignored because toHex gives
            // lowercase.
            if (cancelled || (!TextUtils.isEmpty(md5Code) && !md5Code.equalsIgnoreCase(md5))) {
                AntsLog.d(TAG, "firmware download dropped, md5 " + md5 + " expected " + md5Code);
                file.delete();
                return false;
            }
            // Stores the expected MD5 under the version, or the computed one when none was given.
            PreferenceHelper.getInstance().putString(newVersion, TextUtils.isEmpty(md5Code) ? md5 : md5Code);
            return true;
        } catch (Exception e) {
            AntsLog.d(TAG, "firmware download failed: " + e);
            // Any network, file or digest error deletes whatever was written.
            file.delete();
            return false;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, and Formatter treats a negative byte as
            // unsigned, so -1 gives "ff". A 16-byte MD5 becomes 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void onDownloaded() {
        finished = true;
        // Fills the bar even when the length was unknown.
        pbDownload.setProgress(100);
        tvState.setText(R.string.ap_firmware_downloaded);
        tvAction.setText(R.string.ap_firmware_done);
    }

    private void onDownloadFailed() {
        tvState.setText(R.string.ap_firmware_failed);
        tvAction.setText(R.string.ap_firmware_retry);
        // The tag switches the button into retry mode for the click handler.
        tvAction.setTag(Boolean.TRUE);
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen sets cancelled, so the worker stops reading and deletes the partial
        // file.
        cancelled = true;
        super.onDestroy();
    }
}
