/*
 * Runs a local bind handshake with a gateway found on the network. On the first window focus it
 * shows a connecting animation, asks the HTTP client for a bind key for the current user account,
 * then opens a socket to the discovered host and port. When the session opens it sends a slice of
 * the device id plus the bind key, and a 4-byte reply decides the outcome: success opens a barcode
 * connection screen and posts a bind-success event. An HTTP failure, socket error, session close,
 * non-1 reply or the 120-second timer each show the failure view, whose button leads to a help
 * screen; an OK result from that screen restarts the whole sequence.
 */
package com.dorvania.yicamera.activity.n10.bind;

import android.app.Activity;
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
import com.dorvania.yicamera.activity.camera.connection.ConnectionForBarcodeChinaActivity;
import com.dorvania.yicamera.activity.n10.NSDInfo;
import com.dorvania.yicamera.activity.socket.core.SocketConnector;
import com.dorvania.yicamera.activity.socket.core.SocketMessage;
import com.dorvania.yicamera.activity.socket.core.SocketSession;
import com.dorvania.yicamera.activity.socket.core.SessionCallback;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceItem;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.region.RegionConfig;
import com.tutk.IOTC.Packet;
import com.syvolin.base.event.BindSuccessEvent;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

public class GatewayConnectActivity extends SimpleBarRootActivity implements Handler.Callback, View.OnClickListener, SessionCallback {
    private static final String TAG = GatewayConnectActivity.class.getSimpleName();
    public final static String NSD_INFO = "NSD_INFO";
    private static final int MSG_TYPE_SOCKET_FAILED = 1;
    /**
     * Time in milliseconds (120 s) the bind may take after the socket connect starts before the
     * timeout runnable reports failure.
     */
    private static final int DEVICE_BIND_TIMEOUT = 120000;
    private NSDInfo mServiceInfo;
    private View llGif;
    private ImageView ivGif;
    private LinearLayout llFail;
    private ImageView ivFail;
    private TextView tvFail;
    private Drawable mDrawable;
    private Button btnNext;
    private Handler mHandler = new Handler(this);
    /**
     * Posted in startSocket only after a bind key arrives, so a slow HTTP call is not counted. The
     * failure handlers remove it so it does not fire again after an earlier error.
     */
    private Runnable mSocketTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.d(TAG, "Device bind time out ");
            stopSocketSession();
            connectFail();
        }
    };
    /**
     * Makes onWindowFocusChanged start the bind only on the first focus gain, not each time the
     * window regains focus, for example when returning from the help screen.
     */
    private boolean isFirst = true;
    /**
     * Filled in startSocket's success callback with the bind key in name and the account in url.
     * onSessionOpened and onDataReceived read name, which is safe because the socket is only
     * connected after it is set.
     */
    private DeviceItem bindStatus;
    /**
     * Set in onSessionOpened and cleared by stopSocketSession.
     */
    private SocketSession socketSession;

    /**
     * onFailed routes socket failures here through MSG_TYPE_SOCKET_FAILED. Returning false lets
     * Handler also call its own handleMessage, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_TYPE_SOCKET_FAILED) {
            connectFail();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2026 matches the help screen started in onClick. On OK the full sequence repeats:
        // UI reset, new bind key and new socket.
        if (requestCode == 2026 && resultCode == Activity.RESULT_OK) {
            startConnect();
            startSocket(mServiceInfo.ip, mServiceInfo.port);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // btnNext is only made visible by connectFail, so this path exists only after a
                // failure.
                startActivityForResult(new Intent(this, GatewayConnectHelpActivity.class), 2026);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_connect);
        setTitle(R.string.binding_device);
        needTransparent = true;
        // The ip, port and did of this NSDInfo are used later without null checks, so the caller
        // must supply NSD_INFO.
        mServiceInfo = getIntent().getParcelableExtra(NSD_INFO);
        btnNext = (Button) findView(R.id.btn_next);
        btnNext.setVisibility(View.INVISIBLE);
        btnNext.setOnClickListener(this);
        llGif = findView(R.id.llGif);
        ivGif = (ImageView) findView(R.id.ivGif);
        llFail = (LinearLayout) findView(R.id.llFail);
        ivFail = (ImageView) findView(R.id.ivFail);
        tvFail = (TextView) findView(R.id.tvFail);
        // Starts the animation at once. startConnect restarts it if connectFail has stopped it.
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) findView(R.id.ivGif)).getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onDataReceived(SocketSession session, byte[] data) {
        AntsLog.d(TAG, "onDataReceived " + data.length);
        // The device answers with a 4-byte result code; 1 means success
        if (data.length == 4) {
            // Replies of any other length are ignored, which leaves the session close or the
            // timeout to end the attempt.
            int code = Packet.byteArrayToInt(data, 0, false);
            AntsLog.d(TAG, "result code " + code);
            if (code == 1) {
                Intent intent;
                // The region chooses which barcode screen opens. The bind key and the apDirect
                // flag are passed on to it.
                if (RegionConfig.isChinaServer()) {
                    intent = new Intent(this, ConnectionForBarcodeChinaActivity.class);
                } else {
                    intent = new Intent(this, ConnectionForBarcodeActivity.class);
                }
                intent.putExtra("bindkey", bindStatus.name);
                intent.putExtra("apDirect", true);
                startActivity(intent);
                // Sets RESULT_OK and posts the event before finishing. onDestroy then clears the
                // pending timeout and releases the session.
                setResult(Activity.RESULT_OK);
                RxBus.getInstance().post(new BindSuccessEvent());
                finish();
            } else {
                processError(code);
            }
        }
    }


    @Override
    public void onDataSent(SocketSession session, SocketMessage socketMessage) {
        AntsLog.d(TAG, "onDataSent: " + socketMessage.text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        stopSocketSession();
    }

    @Override
    public void onFailed(Exception e) {
        AntsLog.d(TAG, "socket onFailed: ");
        mHandler.removeCallbacks(mSocketTimeoutRunnable);
        // Cancels the timeout before queuing the failure so the failure view is not shown twice.
        Message.obtain(mHandler, MSG_TYPE_SOCKET_FAILED).sendToTarget();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSessionClosed(SocketSession session, Exception e) {
        AntsLog.d(TAG, "onSessionClosed: " + session.getPeer().ip);
        // Any close, whatever its cause, shows the failure view. This method does not release
        // socketSession itself; that happens in stopSocketSession.
        mHandler.removeCallbacks(mSocketTimeoutRunnable);
        connectFail();
    }

    @Override
    public void onSessionOpened(SocketSession session) {
        AntsLog.d(TAG, "onSessionOpened ");
        socketSession = session;
        String strDid = mServiceInfo.did;
        // If did is empty nothing is sent, so only a close or the timeout ends the wait.
        if (!TextUtils.isEmpty(strDid)) {
            // Part of the device id followed by the bind key
            String msg = strDid.substring(7, 14) + bindStatus.name;
            AntsLog.d(TAG, "msg: " + msg);
            session.send(new SocketMessage(msg));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isFirst) {
            isFirst = false;
            startConnect();
            startSocket(mServiceInfo.ip, mServiceInfo.port);
        }
    }

    /**
     * Posts to the UI thread so socket and HTTP callbacks can call it. Repeated calls from several
     * failure sources just reapply the same state. The animation is stopped only if startConnect
     * has cached mDrawable.
     */
    private void connectFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDrawable != null && mDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) mDrawable).stop();
                }
                llGif.setVisibility(View.GONE);
                llFail.setVisibility(View.VISIBLE);
                ivFail.setVisibility(View.VISIBLE);
                tvFail.setText(getString(R.string.binding_failed));
                tvFail.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
            }
        });
    }

    private void processError(int code) {
        // Releases the session first, then cancels the timeout and shows the failure view.
        stopSocketSession();
        mHandler.removeCallbacks(mSocketTimeoutRunnable);
        connectFail();
    }

    /**
     * Resets to the connecting state. INVISIBLE rather than GONE keeps btnNext's layout space.
     */
    private void startConnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llGif.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
                ivFail.setVisibility(View.GONE);
                tvFail.setVisibility(View.GONE);
                btnNext.setVisibility(View.INVISIBLE);
                // Cached so connectFail can stop the same animation.
                mDrawable = ivGif.getDrawable();
                if (mDrawable != null && mDrawable instanceof AnimationDrawable) {
                    if (!((AnimationDrawable) mDrawable).isRunning()) {
                        ((AnimationDrawable) mDrawable).start();
                    }
                }
            }
        });
    }

    private void startSocket(String host, int port) {
        // The account is both sent to getBindKey and stored in bindStatus.url.
        final String accessKey = UserManager.getInstance().getUser().getUserAccount();
        HttpClientFactory.getClient(false).getBindKey(accessKey, new ResultCallback<String>() {
            @Override
            public void onResult(int successCode, Bundle data) {
                // The Bundle overload of the callback is treated as a failure.
                mHandler.removeCallbacks(mSocketTimeoutRunnable);
                connectFail();
            }

            @Override
            public void onResult(int successCode, String result) {
                AntsLog.d(TAG, "successCode = " + successCode + " result = " + result);
                // Only code 20000 with a non-empty key counts as success. That path connects the
                // socket with this activity as the SessionCallback and arms the timeout.
                if (successCode == 20000 && !TextUtils.isEmpty(result)) {
                    bindStatus = new DeviceItem();
                    bindStatus.name = result;
                    bindStatus.url = accessKey;
                    SocketConnector connector = new SocketConnector(host, port);
                    connector.connect(GatewayConnectActivity.this);
                    mHandler.postDelayed(mSocketTimeoutRunnable, DEVICE_BIND_TIMEOUT);
                } else {
                    mHandler.removeCallbacks(mSocketTimeoutRunnable);
                    connectFail();
                }
            }
        });
    }

    /**
     * Null-safe, and clears the field so the timeout, processError and onDestroy release a session
     * at most once.
     */
    private void stopSocketSession() {
        if (socketSession != null) {
            socketSession.release();
            socketSession = null;
        }
    }
}
