/*
 * Runs the barcode pairing step. It fetches a bind key from the server, then turns that key and
 * the Wi-Fi name and password into two things: a QR code shown at two sizes, and a PCM sound file
 * that is played aloud several times. getBindKey drives the flow, and its success callback writes
 * the sound file through PcmUtil, schedules playback on the shared handler and builds both bitmaps
 * through genBarcodeBitmap, genBarcode and getBase64. The same handler runs a timer that offers a
 * restart from the camera reset screen after five minutes in the foreground since the last resume.
 * Next proceeds only after a bind key has arrived and the user has marked the voice as heard, and
 * onDestroy releases the bitmaps, the sound file and all pending handler work.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.PcmUtil;
import com.dorvania.yicamera.util.ScreenBrightnessUtil;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.List;

public class GenerateAndScanBarcodeActivity extends CameraConnectionRootActivity implements View.OnClickListener {
    private static final String TAG = "GenerateAndScanBarcodeActivity";
    /**
     * mBarImageView holds the inset-sized code; mBarImageFullView holds the screen-wide one that
     * replaces the scroll content and title bar when tapped.
     */
    private ImageView mBarImageView, mBarImageFullView;
    /**
     * mBindKey starts from the intent extra but is overwritten with the server key before any code
     * or sound is generated.
     */
    private String mWifiName, mWifiPwd, mBindKey, mShowDid;
    /**
     * When true, the bind key is left out of the code, showDid is appended, back simply finishes,
     * and Next keeps this activity alive.
     */
    private boolean isSwitchWifi;
    /**
     * Set at the very start of onDestroy so a late server reply stops before playing sound or
     * building bitmaps.
     */
    private boolean isDestroyed;
    private Button nextBtn;
    private View tvVoice;
    private Bitmap bitmap;
    private Bitmap bitmapFull;
    /**
     * Time the inset code was first shown; stays zero until then, which lets the heard-nothing
     * handler skip the elapsed-time report.
     */
    private long createQRBitmapTime;
    /**
     * Forwarded to the next connection screen and, on the China server, picks which help page
     * heard-nothing opens.
     */
    private boolean is4G;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_and_scan_barcode);
        setTitle(R.string.pairting_step_bindingResults);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));
        // onResume overwrites this before the timer's first check, so the expiry window is
        // measured from the latest resume.
        startTime= System.currentTimeMillis();
        Intent intent = getIntent();
        mShowDid = intent.getStringExtra("show_did");
        mBindKey = intent.getStringExtra("bindkey");
        isSwitchWifi = intent.getBooleanExtra("switchWifi", false);
        is4G = intent.getBooleanExtra("", false);
        mWifiName = getIntent().getStringExtra("wifiName");
        mWifiPwd = getIntent().getStringExtra("wifiPassword");

        nextBtn = findViewById(R.id.next);
        nextBtn.setOnClickListener(this);
        // Enabled only by a successful getBindKey reply; the separate selected state, mirrored
        // from tv_voice, decides whether a tap moves on or shows a hint.
        nextBtn.setEnabled(false);
        nextBtn.setSelected(false);

        tvVoice = findViewById(R.id.tv_voice);
        tvVoice.setOnClickListener(this);
        nextBtn.setText(R.string.pairing_may_congratulations_button);

        mBarImageView = findViewById(R.id.barcode_image);
        // Placeholder image stays if code generation fails or the key never arrives.
        mBarImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.qr_code_err));
        mBarImageFullView = findViewById(R.id.barcode_image_full);

        mBarImageView.setOnClickListener(this);
        mBarImageFullView.setOnClickListener(this);
        TextView tip = (TextView) findView(R.id.tv_notice);
        // The notice is hidden for China and shown everywhere else.
        tip.setVisibility(RegionConfig.isChinaCountry() ? View.GONE : View.VISIBLE);

        TextView noVoice = (TextView) findView(R.id.heard_nothing);
        noVoice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        noVoice.setOnClickListener(this);

        // Must be loaded before the getBindKey success callback calls PcmUtil.genPcmData.
        PcmUtil.getInstance().loadNativeLibrary();
        // Cache WAV file that PcmUtil writes and SoundPool loads; it is deleted in onDestroy.
        path = FileUtils2.buildCacheFilePath(this, "pcm", "sample.wav");
        ImageView scanIv = (ImageView) findView(R.id.scan_iv);
        Glide.with(this).asDrawable().load(Integer.valueOf(R.drawable.bind_guide)).into(scanIv);

        // Starts the whole flow; everything after the key fetch happens in its callback.
        getBindKey(mWifiName, mWifiPwd);

        ScreenBrightnessUtil.setBrightness(this);
    }

    @Override
    protected void onDestroy() {
        // Flag set before teardown so the asynchronous key callback can see it.
        isDestroyed = true;
        super.onDestroy();
        // Both bitmaps are created and owned here, so they are recycled when the screen goes away.
        if (null != bitmap) {
            bitmap.recycle();
        }
        if (null != bitmapFull) {
            bitmapFull.recycle();
        }
        FileUtils2.delete(new File(path));

        // A null token removes every pending runnable: the expiry timer, playRunnable and the
        // delayed starter posted after the sound loads.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created with the activity, so it posts to the main thread's looper that all the runnables
     * below rely on.
     */
    private Handler handler = new Handler();
    /**
     * Stream id of the latest PCM playback, -1 before the first; Next passes it to stopSound.
     */
    private int playId = -1;
    /**
     * Checks every 10 s whether 300,000 ms have passed since startTime. Once they have, it shows
     * the retry dialog and does not reschedule itself, so the dialog appears at most once per
     * resume. Resumed at 0 s, the checks run at 10, 20 … 300 s, and the last one fires.
     */
    private Runnable timer = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() - startTime >= 5 * 60 * 1000) {
                //提示重试
                getHelper().showConfirmDialog(R.string.pairing_failed_barcodeInvaild, R.string.system_retry1, new DialogButtonListener() {
                    @Override
                    public void onLeftClick(SimpleDialogFragment dialog) {

                    }

                    @Override
                    public void onRightClick(SimpleDialogFragment dialog) {
                        // Retry leads to the reset screen and closes this one; the left button
                        // only dismisses the dialog.
                        toActivity(ResetCameraActivity.class);
                        finish();
                    }
                });
                // Reported alongside the dialog, whichever button the user later picks.
                StatisticHelper.reportBarcodeBindResult(GenerateAndScanBarcodeActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_BARCODE_EXPIRE);
            } else {
                handler.postDelayed(this, 10 * 1000);
            }
        }
    };

    /**
     * Allows exactly one silent automatic retry of the key fetch before the user sees an error
     * dialog.
     */
    private boolean getBindKeyExpired = false;
    private int playCount = 3;
    /**
     * Default gap between plays; the success callback replaces it with a value derived from the
     * WAV file size.
     */
    private long playInterval = 13 * 1000;
    private Runnable playRunnable=new Runnable() {
        @Override
        public void run() {
            // Trace: count 3, 2 and 1 each play and repost; at 0 nothing plays or reposts, so the
            // sound plays three times unless Next or onDestroy removes it first.
            if (playCount>0){
                playId = playSound(R.string.camera_wifi_config,0.7f);
                handler.postDelayed(this,playInterval);
            }
            playCount--;
        }
    };

    @Override
    public void onNavigationIconClick(View v) {
        // In switch-Wi-Fi mode the toolbar back icon just closes this screen.
        if (isSwitchWifi) {
            finish();
        } else {
            super.onNavigationIconClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        if (isSwitchWifi) {
            finish();
        } else if (mBarImageFullView.getVisibility() == View.VISIBLE) {
            mBarImageFullView.setVisibility(View.GONE);
            findView(R.id.scanQRCodeScroll).setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns Base64 of the UTF-8 bytes, optionally after mixing each character through the loop
     * below; null comes back only when UTF-8 encoding throws.
     */
    private String getBase64(String param, boolean needEncode) {
        String result = null;
        try {
            String xor = "";
            if (needEncode) {
                //对字符串 param 执行异或运算
                char[] charBuffer = new char[param.length()];
                for (int i = 0; i < charBuffer.length; i++) {
                    charBuffer[i] = 0x00;
                }

                // j runs alongside i and is taken modulo 70, so the mixing characters repeat every
                // 70 positions.
                for (int i = 0, j = 0; i < param.length(); ++i, j++) {
                    charBuffer[i] = (char) (param.charAt(i) ^ xor.charAt(j % 70));
                    // If a mixed character comes out as zero, the original character is kept, so
                    // the mix never writes a NUL.
                    if (charBuffer[i] == 0x00) {
                        charBuffer[i] = param.charAt(i);
                    }
                }
                result = String.valueOf(charBuffer);
                //base64编码
                result = new String(Base64.encode(result.getBytes("UTF-8")));
            } else {
                result = param;
                //base64编码
                result = new String(Base64.encode(result.getBytes("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Builds the QR text as '&'-separated segments: bind key segment, Base64 SSID, then the mixed
     * Base64 password. In switch-Wi-Fi mode the bind key is omitted and showDid goes at the end.
     * Returns null if either encoding failed.
     */
    private String genBarcode(boolean isSwitchWifi, String showDid) {
        StringBuilder stringBuilder = new StringBuilder();
        String wifiName = getBase64(mWifiName, false);
        String wifiPwd = getBase64(mWifiPwd, true);
        // A null segment would corrupt the payload, so the code gives up and genBarcodeBitmap
        // reports the failure.
        if (null != wifiName && null != wifiPwd) {
            if (isSwitchWifi) {
                stringBuilder.append("");
            } else {
                stringBuilder.append("");
                //bindkey
                stringBuilder.append(mBindKey);
            }

            //分隔符  &
            stringBuilder.append("&");
            stringBuilder.append("");
            //路由器ssid
            stringBuilder.append(wifiName);
            //分隔符  &
            stringBuilder.append("&");
            stringBuilder.append("");
            //路由器pwd
            stringBuilder.append(wifiPwd);

            if (isSwitchWifi) {
                stringBuilder.append("");
                stringBuilder.append(showDid);
            }
            AntsLog.E("qrcode string length = " + stringBuilder.length());
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Renders the text as a square black-and-white bitmap slightly narrower than barcodeWidth;
     * returns null after showFailure when the text is empty or encoding fails.
     */
    private Bitmap genBarcodeBitmap(boolean isSwitchWifi, String showDid, int barcodeWidth) {
        //生成二维码
        try {
            String content = genBarcode(isSwitchWifi, showDid);
            AntsLog.d(TAG, "Barcode length:" + (content == null ? 0 : content.length()));
            if (TextUtils.isEmpty(content)) {
                showFailure();
                return null;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A zero margin lets the code modules fill the matrix edge to edge.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, barcodeWidth, barcodeWidth, hints);
            //对于多余的空间，自己自行实现.
            int scaleWidth = (int) (0.999 * barcodeWidth);
            // Crops about 0.1% and centres the crop: width 1080 gives scaleWidth 1078 and offset
            // 2, dropping one pixel per side; width 900 gives 899 and offset 1, so offset/2 is 0
            // and only the last row and column are dropped.
            int offset = barcodeWidth - scaleWidth;
            int[] pixels = new int[scaleWidth * scaleWidth];
            for (int y = 0; y < scaleWidth; y++) {
                for (int x = 0; x < scaleWidth; x++) {
                    if (bitMatrix.get(x + offset / 2, y + offset / 2)) {
                        pixels[y * scaleWidth + x] = 0xff000000;
                    } else {
                        pixels[y * scaleWidth + x] = 0xffffffff;
                    }
                }
            }
            // RGB_565 is enough because only opaque black and white pixels are written.
            Bitmap qrcodeBitmap = Bitmap.createBitmap(scaleWidth, scaleWidth, Bitmap.Config.RGB_565);
            qrcodeBitmap.setPixels(pixels, 0, scaleWidth, 0, 0, scaleWidth, scaleWidth);
            AntsLog.d(TAG, "screen width:" + barcodeWidth + ", height:" + barcodeWidth + ", bitmap width:" + qrcodeBitmap.getWidth() + ", height:" + qrcodeBitmap.getHeight());
            return qrcodeBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            showFailure();
        }
        return null;
    }

    private static final String key = "";

    /**
     * Fetches a key for the logged-in account on a region-chosen client. Either callback shows
     * success or runs the shared failure policy: one silent retry, then a dialog whose Retry
     * clears the flag and Cancel finishes.
     */
    private void getBindKey(String wifiName, String wifiPassword) {
        showLoading(1);
        final String userAccount = UserManager.getInstance().getUser().getUserAccount();
        final boolean isChinaProductKey = "".equals(FirmwareUtil.productKey) || "".equals(FirmwareUtil.productKey);
        // Uses the China client only when both the product key check and the country check hold.
        HttpClientFactory.getClient(isChinaProductKey && RegionConfig.isChinaCountry()).getBindKey(userAccount, new ResultCallback<String>() {

            @Override
            public void onResult(int code, Bundle bundle) {
                // This callback is treated as a failure and follows the same retry policy as a bad
                // string reply.
                dismissLoading(1);
                if (!getBindKeyExpired) {
                    getBindKey(wifiName, wifiPassword);
                    getBindKeyExpired = true;
                } else {
                    getHelper().showChoiceDialog(R.string.use_barcode_bindkey_error_2, R.string.check_network, R.string.cancel, R.string.retry, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                            //退出
                            finish();
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            //重试
                            getBindKeyExpired = false;
                            getBindKey(mWifiName, mWifiPwd);
                        }
                    });
                    StatisticHelper.reportBarcodeBindResult(GenerateAndScanBarcodeActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                }
            }

            @Override
            public void onResult(int code, String result) {
                AntsLog.d(TAG, "~" + code + result);
                dismissLoading(1);
                // Success needs both code 20000 and a non-empty key; anything else counts as a
                // failure.
                if (code == 20000 && !TextUtils.isEmpty(result)) {
                    // The button is enabled and the key stored even if the activity was destroyed
                    // meanwhile; only the sound and bitmap work is skipped.
                    nextBtn.setEnabled(true);
                    mBindKey = result;
                    //read code aloud
                    if (isDestroyed) {
                        AntsLog.E("is destroyed, return");
                        return;
                    }
                    // The recorded instruction plays first; the generated PCM starts later from
                    // the load listener.
                    playSound(R.raw.voice_wait_scan_barcode);
                    Uri uri = Uri.parse("android.resource://" + getPackageName() + "");
                    // Diagnostic logging only; any exception is swallowed so it cannot stop
                    // pairing.
                    try {
                        File file1 = new File(uri.toString());
                        AntsLog.E("file = " + file1.getPath());
                        AntsLog.E("file length = " + file1.length());
                        AntsLog.E("play time = " + getFileLength(file1, 32 * 1024));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The sound encodes the key, SSID and password as newline-separated text, and
                    // its byte length in the default charset is handed to the native writer.
                    String dataToVoice = genPcmData();
                    byte[] data = dataToVoice.getBytes();
                    AntsLog.E("pcm data bytes = " + data.length);
                    int pcmLength = dataToVoice.getBytes(Charset.defaultCharset()).length;
                    AntsLog.E("pcm length = " + pcmLength);
                    //write to file
                    PcmUtil.getInstance().genPcmData(path, dataToVoice, pcmLength, null);
                    AntsLog.E("pcm data ready");
                    File file = new File(path);
                    AntsLog.E("file length = " + file.length());
                    // Interval from file size: a 98,304-byte file gives 98,304 / 32,768 = 3, then
                    // 3 × 1000 + 2000 = 5,000 ms between plays.
                    playInterval = getFileLength(file, 32*1024);
                    playInterval = playInterval * 1000 + 2 * 1000;
                    AntsLog.E("play time = " + playInterval);
                    // The file is registered under a string resource id used as a key. Once
                    // SoundPool has loaded it, playback starts 6 s later through playRunnable.
                    addSound(R.string.camera_wifi_config, path, new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.post(playRunnable);
                                }
                            },3 * 2000l);
                        }
                    });

                    int screenWidth = DensityUtil.getScreenWidth(GenerateAndScanBarcodeActivity.this);
                    // Falls back to 1080 px when the screen width reports zero, so the encoder
                    // never gets a zero size.
                    if (screenWidth == 0) {
                        screenWidth = 1080;
                    }
                    // The inset code is the screen width minus twice the 23dp margin: for example
                    // 1080 − 2 × 69 = 942 px at a 69 px margin.
                    bitmap = genBarcodeBitmap(isSwitchWifi, mShowDid, screenWidth - getResources().getDimensionPixelSize(R.dimen.layout_margin_23dp) * 2);
                    bitmapFull = genBarcodeBitmap(isSwitchWifi, mShowDid, screenWidth);
                    if (null != bitmap) {
                        // Timing starts only when the inset code really exists; otherwise the
                        // placeholder stays and no elapsed time is reported.
                        createQRBitmapTime = System.currentTimeMillis();
                        mBarImageView.setImageBitmap(bitmap);
                    }
                    if (null != bitmapFull) {
                        mBarImageFullView.setImageBitmap(bitmapFull);
                    }
                } else {
                    // Same policy as the other callback: retry once silently, then ask the user.
                    if (!getBindKeyExpired) {
                        getBindKey(wifiName, wifiPassword);
                        getBindKeyExpired = true;
                    } else {
                        getHelper().showChoiceDialog(R.string.use_barcode_bindkey_error_2, R.string.check_network, R.string.cancel, R.string.retry, new DialogButtonListener() {
                            @Override
                            public void onLeftClick(SimpleDialogFragment dialog) {
                                //退出
                                finish();
                            }

                            @Override
                            public void onRightClick(SimpleDialogFragment dialog) {
                                //重试
                                getBindKeyExpired = false;
                                getBindKey(mWifiName, mWifiPwd);
                            }
                        });
                        StatisticHelper.reportBarcodeBindResult(GenerateAndScanBarcodeActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                    }
                }
            }
        });
    }

    /**
     * Integer division of the file size by bufferSize drops the remainder: 100,000 / 32,768 gives
     * 3. A null file gives 0.
     */
    private long getFileLength(File file, long bufferSize) {
        return file != null ? file.length() / bufferSize : 0;
    }

    private String path;

    /**
     * Joins bind key, SSID and password with '\n' after round-tripping each through
     * default-charset bytes; the three values must be non-null by now.
     */
    private String genPcmData() {
        StringBuilder sb = new StringBuilder();
        String s1 = new String(mBindKey.getBytes(Charset.defaultCharset()));
        String s2 = new String(mWifiName.getBytes(Charset.defaultCharset()));
        String s3 = new String(mWifiPwd.getBytes(Charset.defaultCharset()));
        sb.append(s1).append("\n").append(s2).append("\n").append(s3);
        return sb.toString();
    }

    /**
     * Shows the bind-key error message and records a code-generation failure; it can run once per
     * bitmap size.
     */
    private void showFailure() {
        getHelper().showMessage(getResources().getString(R.string.use_barcode_bindkey_error));
        StatisticHelper.reportBarcodeBindResult(this, StatisticHelper.BarcodeBindEvent.FAIL_GENCODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Selected means the user confirmed hearing the voice; the China server gets its
                // own connection screen.
                if (nextBtn.isSelected()) {
                    Intent intent = new Intent(this, RegionConfig.isChinaServer() ? ConnectionForBarcodeChinaActivity.class : ConnectionForBarcodeActivity.class);
                    intent.putExtra("switchWifi", isSwitchWifi);
                    intent.putExtra("", is4G);
                    intent.putExtra("bindkey", mBindKey);
                    startActivity(intent);
                    // In switch-Wi-Fi mode this screen stays on the back stack; otherwise it is
                    // finished.
                    if (!isSwitchWifi) {
                        finish();
                    }
                    // Stops the current play and cancels further repeats so the sound does not
                    // continue behind the next screen.
                    stopSound(playId);
                    handler.removeCallbacks(playRunnable);
                    StatisticHelper.reportYiEvent(this, YiEvent.PageQRCodeGenerate_Next);
                } else {
                    // Not yet confirmed: a single-button, non-cancelable hint explains the voice
                    // step and does nothing else.
                    SimpleDialogFragment.newInstance().setMessage(getString(R.string.pairing_step_voiceHint1))
                            .setRightButtonTextColor(R.color.color_4286FE)
                            .setRightButtonText(getString(R.string.ok)).setSingleButton(true)
                            .cancelable(false)
                            .setDialogClickListener(new DialogButtonListener() {
                                @Override
                                public void onLeftClick(SimpleDialogFragment dialog) {

                                }

                                @Override
                                public void onRightClick(SimpleDialogFragment dialog) {

                                }
                            }).show(getSupportFragmentManager());
                }
                break;
            case R.id.tv_voice:
                // Toggles the confirmation and copies it to Next's selected state, which gates
                // leaving the screen.
                tvVoice.setSelected(!tvVoice.isSelected());
                nextBtn.setSelected(tvVoice.isSelected());
                break;
            case R.id.heard_nothing:
                // China server users get an in-app help page chosen by is4G; the others are sent
                // into the camera-scanning diagnosis path.
                if (RegionConfig.isChinaServer()) {
                    if (is4G) {
                        WebViewActivity.launch(this, "", "https://app.camera-vendor.example/cnApph5/bindGuide/4G/noVoice");
                    } else {
                        WebViewActivity.launch(this, "", "https://app.camera-vendor.example/cnApph5/bindGuide/Wifi/noVoice");
                    }
                } else {
                    // Reports how long after the code appeared the user gave up, but only once a
                    // code was shown.
                    if(createQRBitmapTime>0){
                        StatisticHelper.reportBindNotHeardTime(this,System.currentTimeMillis()-createQRBitmapTime);
                    }
                    StatisticHelper.reportYiEvent(this, YiEvent.PageQRCodeGenerate_NoVoicePrompt);
                    StatisticHelper.reportBarcodeBindResult(this, StatisticHelper.BarcodeBindEvent.FAIL_SCAN_CODE);
                    // Request code 103; everything after this runs in permissionRequestListener
                    // once the camera permission is granted.
                    PermissionUtil.newInstance(this).requestPermissions(this, 103, permissionRequestListener, permissionArray);
                }
                break;
            case R.id.barcode_image:
                // Full-screen mode needs the large bitmap; the resize event is reported even when
                // it is missing.
                if (null != bitmapFull) {
                    mBarImageFullView.setVisibility(View.VISIBLE);
                    findView(R.id.scanQRCodeScroll).setVisibility(View.GONE);
                    titleBar.setVisibility(View.GONE);
                }
                StatisticHelper.reportYiEvent(this, YiEvent.PageQRCodeGenerate_Resize);
                break;
            case R.id.barcode_image_full:
                mBarImageFullView.setVisibility(View.GONE);
                findView(R.id.scanQRCodeScroll).setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private String[] permissionArray = new String[]{Manifest.permission.CAMERA};
    /**
     * On grant, sets diagnosis type 1002 and either opens the QR scan activity with INTENT_FROM 3
     * or lets the navigator jump, depending on the navigator's URL; a denial does nothing.
     */
    private PermissionCallback permissionRequestListener = new PermissionCallback() {

        @Override
        public void onPermissionGranted(int requestCode) {
            DiagnosisNavigator diagnosisNavigator = DiagnosisNavigator.getInstance();
            diagnosisNavigator.setDiagnosisType(1002);
            if ("".equals(diagnosisNavigator.getUrl())) {
                Intent intent = new Intent(GenerateAndScanBarcodeActivity.this, AppVersionQRCodeScanActivity.class);
                intent.putExtra("INTENT_FROM", 3);
                startActivity(intent);
            } else {
                diagnosisNavigator.jump(GenerateAndScanBarcodeActivity.this);
            }
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the page duration and stops the expiry timer, so background time never counts
        // toward the five minutes.
        StatisticHelper.reportYiEventDurationWithMap(this, YiEvent.PageQRCodeGenerate, pageDuration, null);
        handler.removeCallbacks(timer);
    }

    private long startTime;

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the expiry window on every resume and schedules the first check 10 s out.
        startTime=System.currentTimeMillis();
        handler.postDelayed(timer, 10 * 1000);
    }
}
