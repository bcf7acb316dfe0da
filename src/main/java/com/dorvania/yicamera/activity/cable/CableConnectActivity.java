/*
 * Pairs a cabled gateway found by discovery with the signed-in account over a direct socket. After
 * the first window focus it requests a bind key from the HTTP API for the user account. It then
 * opens a socket to the ip and port in the NSDInfo extra and, once the socket opens, sends part of
 * the device id joined with that key. A four-byte reply of 1 moves on to
 * ConnectionForBarcodeActivity. Any other reply, a closed or failed socket, an HTTP error or the
 * two-minute timeout shows the failure view, whose next button opens CableConnectHelpActivity and
 * retries the bind when that screen returns RESULT_OK.
 */
package com.dorvania.yicamera.activity.cable;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.ConnectionForBarcodeActivity;
import com.dorvania.yicamera.activity.n10.NSDInfo;
import com.dorvania.yicamera.activity.socket.core.SessionCallback;
import com.dorvania.yicamera.activity.socket.core.SocketConnector;
import com.dorvania.yicamera.activity.socket.core.SocketMessage;
import com.dorvania.yicamera.activity.socket.core.SocketSession;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.BindInfo;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.tutk.IOTC.Packet;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

public class CableConnectActivity extends SimpleBarRootActivity implements Handler.Callback, View.OnClickListener, SessionCallback {
    private static final String TAG = CableConnectActivity.class.getSimpleName();

    private Button nextButton;
    private ImageView gifView;
    private View loadingView;
    private Drawable gifDrawable;
    private LinearLayout failLayout;
    private ImageView failIcon;
    private TextView failText;

    private Handler handler = new Handler(this);
    /**
     * Read from the "NSD_INFO" extra; its ip, port and did are used without a null check, so the
     * launcher has to supply it.
     */
    private NSDInfo nsdInfo;
    private SocketSession socketSession;
    /**
     * Created in the HTTP success callback just before the socket connect, so it is set whenever
     * onSessionOpened or onDataReceived reads it.
     */
    private BindInfo bindInfo;
    /**
     * Makes binding start on the first focus gain only, not each time the window is focused again.
     */
    private boolean firstFocus = true;

    /**
     * Posted two minutes after the connect starts; if no result comes first, it closes the session
     * and shows the failure view. Failure paths remove it, and onDestroy clears it on the success
     * path.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.d(TAG, "Device bind time out ");
            cancelSession();
            showBindFailed();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_gateway_connect);

        setTitle(R.string.binding_device);
        setBaseLineTitleBarColor(getResources().getColor(R.color.color_F8F7F6));
        needTransparent = true;


        nsdInfo = getIntent().getParcelableExtra("NSD_INFO");

        nextButton = (Button) findView(R.id.btn_next);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(this);
        loadingView = findView(R.id.llGif);
        gifView = (ImageView) findView(R.id.ivGif);
        failLayout = (LinearLayout) findView(R.id.llFail);
        failIcon = (ImageView) findView(R.id.ivFail);
        failText = (TextView) findView(R.id.tvFail);

        // The layout's loading image must hold an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) findView(R.id.ivGif)).getDrawable();
        animationDrawable.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        cancelSession();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Any reply code other than 1 lands here and gets the same failure view, after the socket is
     * released and the timeout is cancelled.
     */
    private void handleBindResult(int result) {
        cancelSession();
        handler.removeCallbacks(timeoutRunnable);
        showBindFailed();
    }


    /**
     * deviceId and bindKey are passed straight to SocketConnector; callers supply nsdInfo.ip and
     * nsdInfo.port.
     */
    private void startBinding(String deviceId, int bindKey) {
        String uid = UserManager.getInstance().getUser().getUserAccount();

        HttpClientFactory.getClient(false).getBindKey(uid, new ResultCallback<String>() {
            @Override
            public void onResult(int errorCode, Bundle bundle) {
                handler.removeCallbacks(timeoutRunnable);
                showBindFailed();
            }

            @Override
            public void onResult(int successCode, String result) {
                AntsLog.d(TAG, "successCode = " + successCode + " result = " + result);
                // Only code 20000 with a non-empty key counts as success; for example, 20000 with
                // an empty string still shows the failure view.
                if (successCode == 20000 && !TextUtils.isEmpty(result)) {
                    bindInfo = new BindInfo();
                    bindInfo.bindKey = result;
                    bindInfo.userAccount = uid;
                    SocketConnector config = new SocketConnector(deviceId, bindKey);
                    config.connect(CableConnectActivity.this);
                    // 120 * 1000 ms = 120000 ms, two minutes, counted from the connect attempt
                    // rather than from the HTTP request.
                    handler.postDelayed(timeoutRunnable, 120 * 1000);
                } else {
                    handler.removeCallbacks(timeoutRunnable);
                    showBindFailed();
                }
            }
        });
    }

    private void showBindFailed() {
        // Wrapped in runOnUiThread because it is called from HTTP and socket callbacks as well as
        // from the handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gifDrawable != null && gifDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) gifDrawable).stop();
                }
                loadingView.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.VISIBLE);
                String failure = getString(R.string.binding_failed);
                failText.setText(failure);
                failText.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showBindingProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                failIcon.setVisibility(View.GONE);
                failText.setVisibility(View.GONE);
                nextButton.setVisibility(View.INVISIBLE);
                gifDrawable = gifView.getDrawable();
                if (gifDrawable != null && gifDrawable instanceof AnimationDrawable && !((AnimationDrawable) gifDrawable).isRunning()) {
                    ((AnimationDrawable) gifDrawable).start();
                }
            }
        });
    }

    private void cancelSession() {
        if (socketSession != null) {
            socketSession.release();
            socketSession = null;
        }
    }


    @Override
    public void onSessionOpened(SocketSession session) {
        AntsLog.d(TAG, "onSessionOpened ");
        socketSession = session;
        String deviceId = nsdInfo.did;
        if (!TextUtils.isEmpty(deviceId)) {
            // 设备ID片段与绑定码拼成配对消息
            String msg = deviceId.substring(7, 14) + bindInfo.bindKey;
            AntsLog.d(TAG, "msg: " + msg);
            session.send(new SocketMessage(msg));
        }
    }

    @Override
    public void onDataSent(SocketSession session, SocketMessage lastMessage) {
        AntsLog.d(TAG, "onDataSent: " + lastMessage.text);
    }

    @Override
    public void onDataReceived(SocketSession session, byte[] buffer) {
        AntsLog.d(TAG, "onDataReceived " + buffer.length);
        // Replies of any other length are ignored, and the wait goes on.
        if (buffer.length == 4) {
            int result = Packet.byteArrayToInt(buffer, 0, false);
            AntsLog.d(TAG, "result code " + result);
            // A reply of 1 means success: the bind key goes on to the barcode step, and RESULT_OK
            // tells CableNSDActivity, which started this screen with code 2025, to finish as well.
            if (result == 1) {
                Intent intent = new Intent(CableConnectActivity.this, ConnectionForBarcodeActivity.class);
                intent.putExtra("bindkey", bindInfo.bindKey);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } else {
                handleBindResult(result);
            }
        }
    }

    @Override
    public void onSessionClosed(SocketSession session, Exception e) {
        AntsLog.d(TAG, "onSessionClosed: " + session.getPeer().ip);
        handler.removeCallbacks(timeoutRunnable);
        showBindFailed();
    }

    @Override
    public void onFailed(Exception e) {
        AntsLog.d(TAG, "socket onFailed: ");
        handler.removeCallbacks(timeoutRunnable);
        // The failure is routed through the handler as message 1, so it is handled on the
        // handler's thread; see handleMessage.
        Message.obtain(handler, 1).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // Only what == 1 is handled; returning false lets the Handler also run its own
            // handleMessage.
            case 1:
                showBindFailed();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2024 is the request code used for the help screen below; RESULT_OK from it restarts the
        // whole bind from the key request.
        if (requestCode == 2024 && resultCode == RESULT_OK) {
            showBindingProgress();
            startBinding(nsdInfo.ip, nsdInfo.port);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            startActivityForResult(new Intent(this, CableConnectHelpActivity.class), 2024);

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting here rather than in onCreate waits until the window is actually shown.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            showBindingProgress();
            startBinding(nsdInfo.ip, nsdInfo.port);
        }
    }

}
