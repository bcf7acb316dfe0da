/*
 * Adapts the AntsCamera contract to a DalraBex session: connecting, starting, pausing and stopping
 * playback, talk-back audio, command queuing and device status are delegated to that session,
 * while several base hooks are left empty. The session is built once in the constructor from the
 * device record, and the camera registers itself with it. connect registers again because
 * doStopPlay and doUnRegister clear that registration. mCameraState and mIsPaused change together
 * in the play methods. seekTime, set by doSeekTo, feeds the playback URL parameters, and the URL
 * prefixes come from XP2P, with uid-keyed LAN variants for the ap path.
 */
package com.syvolin.camera.sdk;

import com.tencent.xnet.XP2P;
import com.dalrabex.DalraBex;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;

/**
 * Camera backed by a DalraBex session. Play state uses 1 for playing, 2 for paused and 3 for
 * stopped.
 */
public class AntsCameraTx extends AntsCamera {
    private static final String TAG = "AntsCameraTx";
    private DalraBex dalraBex;
    /**
     * Set only by pausePlay and cleared only by doResumePlayVideo, so a resume acts only after a
     * pause.
     */
    private boolean mIsPaused;
    /**
     * Stored by doSeekTo; the URL builders divide it by 1000 with integer division to produce
     * start_time.
     */
    private long seekTime;

    protected AntsCameraTx(P2PDevice device) {
        super(device);
        //增加对于ap模式的特殊对待
        if ("ap".equals(device.model)) {
            dalraBex = new DalraBex(device.uid, device.uid, device.xp2pInfo, device.model);
        } else {
            dalraBex = new DalraBex(device.productId, device.deviceName, device.xp2pInfo, device.model);
        }

        registerCameraListener();
    }

    @Override
    protected int doReceiveErrorState(ErrorState errorState) {
        // -3051 maps to -1008 and -3052 maps to -1009; any other state falls back to -1002.
        if (errorState.state == -3051) {
            return -1008;
        } else if (errorState.state == -3052) {
            return -1009;
        }
        return -1002;
    }

    @Override
    public int getSInfoMode() {
        return 0;
    }

    @Override
    public void setEncrypted(boolean isEncrypted) {

    }

    @Override
    public void connect() {
        // Registering again here is needed because doStopPlay and doUnRegister clear it, so a
        // reconnect after a stop would otherwise leave this camera unregistered with the session.
        registerCameraListener();
        if (dalraBex != null) {
            dalraBex.connect();
        }
    }

    @Override
    public boolean isConnected() {
        return dalraBex != null && dalraBex.isConnected();
    }

    @Override
    public void disconnect() {
        if (dalraBex != null) {
            dalraBex.stopSending();
            dalraBex.disconnect();
        }
    }

    @Override
    public void disconnect(CameraCommandHelper.OnCommandResponse<String> command) {
        if (dalraBex != null) {
            dalraBex.waitConnected(command);
        }
    }

    @Override
    public void disconnect(CameraCommandHelper.OnCommandResponse<String> command, boolean disconnect) {
        // The extra flag gates the wait; when it is false, only a debug line is logged.
        if (disconnect && dalraBex != null) {
            dalraBex.waitConnected(command);
        } else {
            AntsLog.d(TAG, "ignore disconnect");
        }
    }

    @Override
    protected void getOnlineStatus(P2PMessage p2PMessage) {

    }

    @Override
    protected void getNetworkInfo(P2PMessage message) {

    }

    @Override
    protected void doStartPlayVideo() {
        sendStartPlayCommand();
        mCameraState = 1;
    }

    @Override
    protected void doResumePlayVideo() {
        // Only a prior pausePlay makes this act; after a plain start the call returns early and no
        // second start command is sent.
        if (!mIsPaused) {
            return;
        }
        sendStartPlayCommand();
        mIsPaused = false;
        mCameraState = 1;
    }

    @Override
    protected void doStartListening() {
        if (dalraBex != null) {
            dalraBex.sendStartVideo();
        }
    }

    @Override
    protected void doStopListening() {
        if (dalraBex != null) {
            dalraBex.sendStopVideo();
        }
    }

    @Override
    protected void doGoLive() {
        if (dalraBex != null) {
            dalraBex.setAudioMuted(true);
        }
    }

    @Override
    protected void doSeekTo(long position) {
        // Live view mutes the session audio and a seek unmutes it; the position kept here becomes
        // start_time in the playback parameters.
        seekTime = position;
        if (dalraBex != null) {
            dalraBex.setAudioMuted(false);
        }
    }

    @Override
    public void startSpeaking(int audioType) {
        if (dalraBex != null) {
            dalraBex.startRecording2(audioType);
        }
    }

    @Override
    public void stopSpeaking() {
        if (dalraBex != null) {
            dalraBex.stopRecording();
        }
    }

    @Override
    public void pausePlay() {
        if (dalraBex != null) {
            dalraBex.onPause();
        }
        mIsPaused = true;
        mCameraState = 2;
    }


    @Override
    public void stopRecordPlay() {
        if (dalraBex != null) {
            dalraBex.onPause();
        }
    }

    @Override
    protected void doStopPlay() {
        // pausePlay is skipped when the state is already 2, so the session's onPause runs once.
        // Otherwise it also sets mIsPaused, which lets a later doResumePlayVideo send start again.
        if (mCameraState != 2) {
            pausePlay();
        }
        dalraBex.stopSending();
        dalraBex.clearRegisterListener();
        mCameraState = 3;
    }

    @Override
    protected void doUnRegister() {
        dalraBex.clearRegisterListener();
    }

    public void registerCameraListener() {
        dalraBex.setRegisterListener(this);
    }

    @Override
    public boolean removeAntsCameraListener(AntsCameraListener listener) {
        if (dalraBex != null) {
            // The session holds a single listener, so removing any listener clears the session's
            // listener before the base class drops the given one.
            dalraBex.setCameraListener((AntsCameraListener) null);
        }
        return super.removeAntsCameraListener(listener);
    }

    @Override
    public void setAntsCameraListener(AntsCameraListener listener) {
        super.setAntsCameraListener(listener);
        if (dalraBex != null) {
            dalraBex.setCameraListener(listener);
        }
    }

    @Override
    public Observable<Integer> getDeviceState() {
        return dalraBex.getDeviceStatus();
    }

    @Override
    public Observable<Integer> getDeviceStatus() {
        if (dalraBex != null) {
            return dalraBex.getDeviceStatus();
        } else {
            // Callers get null rather than an Observable when there is no session.
            return null;
        }
    }

    @Override
    public void startCmd() {
        if (dalraBex != null) {
            dalraBex.startSending();
        }
    }

    @Override
    public void stopCmd() {
        if (dalraBex != null) {
            dalraBex.stopSending();
        }
    }

    @Override
    public void updatePasswordOnly(String pwd) {
    }

    @Override
    public void updatePassword(String newPassword) {

    }

    @Override
    public void sendP2PMessage(P2PMessage message) {
        // The pending message is stored before it is queued, so a reply can be matched by resId.
        // It is stored even when dalraBex is null and nothing gets sent.
        if (message.needWaitResponse) {
            mP2PMessages.put(message.resId, message);
        }
        if (dalraBex != null) {
            dalraBex.enqueueMessage(message);
        }
    }

    @Override
    public void sendP2PMessage(P2PMessage message, String resId) {
        if (message.needWaitResponse) {
            // The map key is message.resId, while the resId argument goes only to enqueueCommand.
            mP2PMessages.put(message.resId, message);
        }
        if (dalraBex != null) {
            dalraBex.enqueueCommand(message, resId);
        }
    }

    @Override
    public void connectWithUpdateNonce() {

    }

    @Override
    public String getPlayParam(boolean isLive, int quality) {
        // With seekTime 125500, start_time is 125, and end_time is the current time in whole
        // seconds; live skips both. quality 1 selects high and any other value selects standard,
        // so live with quality 2 yields ipc.flv?action=live&channel=0&quality=standard.
        String action = isLive ? "live" : "playback&start_time=" + seekTime / 1000L
                + "&end_time=" + System.currentTimeMillis() / 1000L;
        return "ipc.flv?action=" + action + "&" + "channel=0&quality=" + ((quality == 1) ? "high" : "standard");
    }

    @Override
    public String getPlayPrefix() {
        // Reads productId and deviceName from p2pDevice, which updateXp2pInfo rewrites.
        return XP2P.delegateHttpFlv(p2pDevice.productId + "/" + p2pDevice.deviceName);
    }

    @Override
    public String getApPlayParam(boolean isLive, int quality) {
        String action = isLive ? "live" : "playback&start_time=" + seekTime / 1000L
                + "&end_time=" + System.currentTimeMillis() / 1000L;
        // Builds the same query as getPlayParam, then appends tcp transport, crypto off and the
        // LAN proxy port that XP2P reports for the uid.
        String params = "ipc.flv?action=" + action + "&channel=0&quality=" +
                ((quality == 1) ? "high" : "standard") +
                "&_protocol=tcp&_crypto=off&_port=" + XP2P.getLanProxyPort(p2pDevice.uid);
        return params;
    }

    @Override
    public String getApPlayPrefix() {
        return XP2P.getLanUrl(p2pDevice.uid);
    }

    @Override
    public void updateXp2pInfo(String productId, String deviceName, String xp2pInfo, boolean needUpdate) {
        // Updating the record first keeps getPlayPrefix in step with the session, which receives
        // the same values plus the needUpdate flag.
        if (p2pDevice != null) {
            p2pDevice.productId = productId;
            p2pDevice.deviceName = deviceName;
            p2pDevice.xp2pInfo = xp2pInfo;
        }
        if (dalraBex != null) {
            dalraBex.updateDevice(productId, deviceName, xp2pInfo, needUpdate);
        }
    }
}
