/*
 * Pushes a firmware file stored on the phone to a camera over a raw socket and shows the progress
 * and the outcome. onCreate reads the device id and the latest firmware name, then queues
 * MSG_START; the handler resets the screen, starts a timed progress ticker and opens the socket.
 * Once the session opens, a JSON header with the file length and checksum is sent. The device's
 * ap_update_name reply triggers streaming the file, and its ap_trans_result reply ends in
 * MSG_FINISH or MSG_ERR. All screen changes go through mHandler, and isUploadDone plus the
 * progress bar's visibility decide what back navigation and the button do.
 */
package com.dorvania.yicamera.activity.ap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.socket.core.SessionCallback;
import com.dorvania.yicamera.activity.socket.core.SocketConnector;
import com.dorvania.yicamera.activity.socket.core.SocketMessage;
import com.dorvania.yicamera.activity.socket.core.SocketSession;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApUpdateFirmwareActivity extends SimpleBarRootActivity implements SessionCallback {
    private static final String TAG = "ApUpdateFirmwareActivity";

    /**
     * Header sent once the session opens. %d takes the file length in bytes and %s the checksum
     * read from preferences, so a 512000-byte file gives "length": "512000". The name sent is
     * always update.tar, whatever the local file is called.
     */
    private static final String REQ_FILE_SIZE_CHECK = "{\"operator\": \"ap_update_name\", \"name\": \"update.tar\", \"length\": \"%d\", \"md5\":\"%s\"}";

    /**
     * Milliseconds to wait for onSessionOpened before mSocketTimeoutRunnable reports MSG_ERR.
     */
    private static final int FIRMWARE_CONNECT_TIMEOUT = 3000;
    private static final int FIRMWARE_PORT_UPLOAD = 6000;
    private static final String FIRMWARE_IP_ADDRESS = "192.168.10.1";

    /**
     * Codes handled by mHandler, each switching the upload screen to a state; value 4 is not used.
     */
    public static final int MSG_ERR = 0;//下载出错
    public static final int MSG_CANCEL = 1;//取消下载
    public static final int MSG_FINISH = 2;//完成下载
    public static final int MSG_START = 3;//开始下载
    public static final int MSG_PROCESS_UPLOADING = 5;//文件上传中


    private SocketSession socketSession;

    private ImageView ivPic;
    private TextView tvUploadMsg;
    private TextView tvUploadVersion;
    private TextView tvUploadNote;
    private TextView tvUploadNoteTitle;
    private TextView tvProgress;
    private ProgressBar pbUpload;
    private Button btnNext;

    private boolean isUploading = false;
    /**
     * Set only by MSG_FINISH; makes back navigation return to MainActivity instead of just
     * finishing.
     */
    private boolean isUploadDone = false;
    /**
     * Percentage shown on screen, advanced only by progressRunnable and not by bytes sent; reset
     * to 0 on MSG_START, and shown as 100 only on MSG_FINISH.
     */
    private int progress = 0;

    /**
     * Runs only progressRunnable, so removeCallbacks on it cancels the ticker without touching
     * mHandler's queue.
     */
    private Handler mHandlerTime = new Handler();

    private String mDid;
    private String mNewVersion;

    /**
     * Created while the activity is built, so every view update queued here runs on that thread's
     * looper; the socket callbacks only send messages to it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CANCEL://取消下载
                    AntsLog.d(TAG, "MSG_CANCEL");
                    isUploading = false;
                    break;
                case MSG_FINISH://下载完成
                {
                    // Release the session and stop the ticker before redrawing, so no later tick
                    // overwrites the 100% set below.
                    stopSocketSession();
                    mHandlerTime.removeCallbacks(progressRunnable);
                    AntsLog.d(TAG, "MSG_FINISH");
                    isUploading = false;
                    isUploadDone = true;
                    ivPic.setBackgroundResource(R.drawable.ap_download_firmware_done);
                    tvUploadMsg.setText(getString(R.string.camera_ap_upgrade_download_fw_device_wait));
                    tvUploadNoteTitle.setVisibility(View.INVISIBLE);
                    tvUploadNote.setGravity(Gravity.CENTER);
                    tvUploadNote.setText(getString(R.string.camera_ap_upgrade_download_fw_device_wait_content));
                    pbUpload.setProgress(100);
                    tvProgress.setText(String.format(getString(R.string.camera_ap_upgrade_download_process), "：100%"));
                    tvProgress.setVisibility(View.INVISIBLE);
                    pbUpload.setVisibility(View.INVISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    // The button now carries a label other than the retry string, so onClick
                    // treats a tap as going to MainActivity.
                    btnNext.setText(getString(R.string.baby_service_device_management_popup_button1));
                }
                break;
                case MSG_START://开始下载
                    // post runs the first tick without delay; it sees the progress reset below and
                    // moves it from 0 to 1.
                    mHandlerTime.post(progressRunnable);
                    AntsLog.d(TAG, "MSG_START");
                    isUploading = true;
                    ivPic.setBackgroundResource(R.drawable.ap_download_firmware_img);
                    tvUploadMsg.setText(getString(R.string.camera_ap_upgrade_download_fw_device));
                    tvUploadNoteTitle.setVisibility(View.VISIBLE);
                    tvUploadNote.setGravity(Gravity.LEFT);
                    tvUploadNote.setText(getString(R.string.camera_ap_upgrade_note_content));
                    tvProgress.setVisibility(View.VISIBLE);
                    pbUpload.setVisibility(View.VISIBLE);
                    progress = 0;
                    pbUpload.setProgress(progress);
                    tvProgress.setText(String.format(getString(R.string.camera_ap_upgrade_download_process), "：" + progress + "%"));
                    btnNext.setVisibility(View.INVISIBLE);
                    // Connecting last means the timeout clock starts only after the screen has
                    // been reset.
                    connectSocket();
                    break;
                case MSG_PROCESS_UPLOADING:
                    isUploading = true;
                    AntsLog.d(TAG, "MSG_PROCESS_UPLOADING");
                    pbUpload.setProgress(progress);
                    tvProgress.setText(String.format(getString(R.string.camera_ap_upgrade_download_process), "：" + progress + "%"));
                    break;
                case MSG_ERR://下载出错
                {
                    stopSocketSession();
                    mHandlerTime.removeCallbacks(progressRunnable);
                    AntsLog.d(TAG, "MSG_ERR");
                    isUploading = false;
                    ivPic.setBackgroundResource(R.drawable.ap_download_firmware_fail);
                    tvUploadMsg.setText(getString(R.string.camera_ap_upgrade_download_fw_fail));
                    tvUploadNoteTitle.setVisibility(View.INVISIBLE);
                    tvUploadNote.setGravity(Gravity.CENTER);
                    tvUploadNote.setText(getString(R.string.camera_ap_upgrade_download_fw_fail_content));
                    tvProgress.setVisibility(View.INVISIBLE);
                    pbUpload.setVisibility(View.INVISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    // onClick compares against this exact label to decide that a tap restarts the
                    // upload.
                    btnNext.setText(getString(R.string.camera_splitscreen_load_failed_retry));
                }
                break;
            }
        }
    };

    /**
     * Adds 1 to progress every 600 ms until it reaches 99, then stops rescheduling itself. The
     * first tick is immediate, so 99 is reached after 98 delays (about 59 s), and the bar then
     * waits there until the device reports a result.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress < 99) {
                progress++;
                Message m = mHandler.obtainMessage();
                m.what = ApUpdateFirmwareActivity.MSG_PROCESS_UPLOADING;
                mHandler.sendMessage(m);
                mHandlerTime.postDelayed(progressRunnable, 600);
            }
        }
    };

    /**
     * Fires FIRMWARE_CONNECT_TIMEOUT ms after connectSocket unless onSessionOpened removes it
     * first, and ends on the same failure screen as a socket error.
     */
    private Runnable mSocketTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            //连接超时
            stopSocketSession();
            Message m = mHandler.obtainMessage();
            m.what = MSG_ERR;
            m.obj = "socket timeout";
            mHandler.sendMessage(m);
            AntsLog.E("socket timeout");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ap_update_firmware);
        setTitle(R.string.user_brush_update_firmware_title);
        hideBaseLine(true);
        setBackground(R.color.white);

        // Both flags start false for a fresh screen before MSG_START is queued.
        isUploading = false;
        isUploadDone = false;

        ivPic = (ImageView) findView(R.id.ivPic);
        tvUploadMsg = (TextView) findView(R.id.tvUploadMsg);
        tvUploadVersion = (TextView) findView(R.id.tvUploadVersion);
        tvUploadNoteTitle = (TextView) findView(R.id.tvUploadNoteTitle);
        tvUploadNote = (TextView) findView(R.id.tvUploadNote);
        tvProgress = (TextView) findView(R.id.tvProgress);
        pbUpload = (ProgressBar) findView(R.id.pbUpload);
        btnNext = (Button) findView(R.id.btnNext);
        btnNext.setOnClickListener(this);

        mDid = getIntent().getStringExtra("did");
        // The firmware name found for this device is shown to the user and is later used as the
        // preferences key for its checksum.
        mNewVersion = FileUtils2.getLatestFileName(this, mDid);
        tvUploadVersion.setText(getString(R.string.update_version) + "：" + mNewVersion);


        // Queued instead of handled inline, so the start runs on a later looper pass, after
        // onCreate returns.
        Message m = mHandler.obtainMessage();
        m.what = ApUpdateFirmwareActivity.MSG_START;
        mHandler.sendMessage(m);
    }

    private void connectSocket() {
        // Results come back through this activity's SessionCallback methods. Each attempt, retries
        // included, builds a new connector.
        SocketConnector socket = new SocketConnector(FIRMWARE_IP_ADDRESS, FIRMWARE_PORT_UPLOAD);
        socket.connect(this);
        mHandler.postDelayed(mSocketTimeoutRunnable, FIRMWARE_CONNECT_TIMEOUT);
    }

    private void stopSocketSession() {
        // The null check lets finish, error, failure, timeout and onDestroy all call this without
        // releasing a session twice.
        if (socketSession != null) {
            socketSession.release();
            socketSession = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the session, the ticker and the connect timeout, so none of them touch the views
        // after destruction.
        stopSocketSession();
        mHandlerTime.removeCallbacks(progressRunnable);
        mHandler.removeCallbacks(mSocketTimeoutRunnable);
        super.onDestroy();
    }


    private void exitUpdateDialog(final boolean isShowExitPage) {
        // Only the positive button acts, by finishing the activity; dismissing the dialog leaves
        // the upload running.
        getHelper().showConfirmDialog(R.string.camera_ap_upgrade_download_content, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialogFragment) {
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                finish();
            }
        });
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(ApUpdateFirmwareActivity.this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity in the back stack
        // and closes the screens above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                String strRetry = btnNext.getText().toString();
                // The button's visible text picks the action. The retry label (set by MSG_ERR)
                // restarts with MSG_START; any other label (set by MSG_FINISH) goes to
                // MainActivity.
                if (strRetry.equals(getString(R.string.camera_splitscreen_load_failed_retry))) {
                    Message m = mHandler.obtainMessage();
                    m.what = ApUpdateFirmwareActivity.MSG_START;
                    mHandler.sendMessage(m);
                } else {
                    gotoMainActivity();
                }
                break;
        }
    }

    @Override
    public void onNavigationIconClick(View view) {
        // A visible bar means an upload is under way, so leaving needs confirmation. After success
        // the user is sent to MainActivity; otherwise the screen just closes.
        if(pbUpload.getVisibility() == View.VISIBLE) {
            exitUpdateDialog(true);
        }else if(isUploadDone){
            gotoMainActivity();
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same three-way choice as the toolbar's back icon.
        if(pbUpload.getVisibility() == View.VISIBLE) {
            exitUpdateDialog(true);
        }else if(isUploadDone){
            gotoMainActivity();
        }else{
            finish();

        }
    }

    //------------Socket Callback Start-----------
    @Override
    public void onFailed(Exception e) {
        // Drop the session first, then show the failure screen through mHandler instead of
        // touching views here.
        stopSocketSession();
        Message m = mHandler.obtainMessage();
        m.what = MSG_ERR;
        m.obj = e.toString();
        mHandler.sendMessage(m);
        AntsLog.E(e.toString());
    }

    @Override
    public void onSessionOpened(SocketSession session) {
        // The connection came in time, so the pending timeout must not fire.
        mHandler.removeCallbacks(mSocketTimeoutRunnable);
        socketSession = session;
        String path = FileUtils2.getLatestFilePath(this, mDid);
        File f = new File(path);
        // Anything under 40 KiB (40960 bytes) is rejected as a firmware image and reported as
        // MSG_ERR with nothing sent. The open session is released when the handler processes
        // MSG_ERR.
        if (f.length() < 40 * 1024) {
            // 尺寸小于40K参数有误
            Message m = mHandler.obtainMessage();
            m.what = ApUpdateFirmwareActivity.MSG_ERR;
            mHandler.sendMessage(m);
            return;
        }

        // The checksum was stored under the version name and goes into the header as read.
        String md5 = PreferenceHelper.getInstance().getString(mNewVersion);
        String reqFileSizeCheck = String.format(REQ_FILE_SIZE_CHECK, f.length(), md5);

        AntsLog.e(TAG, "reqFileSizeCheck = " + reqFileSizeCheck);
        // Only the header goes out here. The file itself is sent when the device answers with
        // ap_update_name in onDataReceived.
        socketSession.send(new SocketMessage(reqFileSizeCheck));
    }

    @Override
    public void onSessionClosed(SocketSession session, Exception exception) {

    }

    @Override
    public void onDataReceived(SocketSession session, byte[] data) {
        // Each received block is parsed as one JSON object. Empty blocks are ignored, and a
        // JSONException, including one from a missing operator, just drops the block.
        if (data.length > 0) {
            try {
                String recvData = new String(data);
                AntsLog.e(TAG, "recvData = " + recvData);

                JSONObject jsonObject = new JSONObject(recvData);
                String operator = jsonObject.getString("operator");
                // optString gives an empty string when state is absent, which the ap_trans_result
                // branch treats as failure.
                String state = jsonObject.optString("state");
                if (operator.equals("ap_update_name")) {
                    String path = FileUtils2.getLatestFilePath(ApUpdateFirmwareActivity.this, mDid);
                    File updateFile = new File(path);
                    FileInputStream stream = null;
                    try {
                        int len = 0;
                        // Reads in 1 KiB blocks. A 3000-byte file goes out as three messages,
                        // after reads of 1024, 1024 and 952 bytes.
                        byte[] tmp = new byte[1024];
                        long sendSize = 0;
                        stream = new FileInputStream(updateFile);
                        while ((len = stream.read(tmp, 0, tmp.length)) > 0) {
                            byte[] send = new byte[1024];
                            System.arraycopy(tmp, 0, send, 0, len);

                            socketSession.send(new SocketMessage(send));
                            // sendSize counts the bytes read, so after the loop it equals the file
                            // length; it is only logged.
                            sendSize += len;
                        }

                        AntsLog.e(TAG, "sendSize = " + sendSize);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (operator.equals("ap_trans_result")) {
                    // Only the exact state OK counts as success. Any other value, including an
                    // empty one, shows the failure screen with a retry button.
                    if (state.equals("OK")) {
                        isUploading = false;
                        Message message = mHandler.obtainMessage();
                        message.what = ApUpdateFirmwareActivity.MSG_FINISH;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = ApUpdateFirmwareActivity.MSG_ERR;
                        mHandler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataSent(SocketSession session, SocketMessage message) {

    }
    //-------------------Socket Callback End-----------
}
