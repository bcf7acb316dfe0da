/*
 * Connects the player module to the app's cameras, storage and server by handing each call to an
 * app component. Recording goes through the shared MP4Recorder, which writes frames only while it
 * is encoding. A recording moves through setRecordListener, startRecord, frame writes and
 * stopRecord, then saveRecord, finishRecord or discardRecord. discardRecord must come before
 * finishRecord, because finishRecord clears the file name that discardRecord reads. Connections
 * use AntsCameraManagerProxy and DevicesManager, alerts come from AlertRepo, and voices come from
 * the Room voice table, each delivered on the main thread. The only state kept here is the map of
 * loss values per camera uid.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.VoiceListConsumer;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.bean.CloudDisplay;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.bean.ScoreEntry;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.TrafficManager;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.GalleryDbManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.transcode.Transcoding;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceInfo;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.yiplayer.CameraInterface;
import com.syvolin.yiplayer.PlayerStatus;
import com.syvolin.yiplayer.VoiceInfo;
import com.syvolin.yiplayer.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.syvolin.yiplayer.alert.AlertCallback;
import com.syvolin.yiplayer.alert.AlertResultListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The app's side of the player module's CameraInterface: cameras come from the device list and
 * AntsCameraManagerProxy, TNP connect information from DevicesManager and the preferences, and
 * recorded clips are transcoded by Transcoding with their state kept in the gallery database;
 * alerts come from AlertRepo and the user's voices from the app's voice table.
 */
public class PlayerCameraInterfaceImpl implements CameraInterface {
    /** Loss last reported per camera uid: [in, out]. */
    private final Map<String, byte[]> losses = new HashMap<>();
    /** The code verifyPincode answers for a PIN that is not the device's. */
    private static final int PINCODE_WRONG = -1;

    @Override
    public P2PDevice getP2PDevice(IDeviceInfo device) {
        // The player's devices are the app's cameras: each connects with its own P2P parameters.
        return ((DeviceInfo) device).toP2PDevice();
    }

    @Override
    public AntsCamera getAntsCamera(P2PDevice device) {
        return AntsCameraManagerProxy.openCamera(device);
    }

    /** The TNP server and key kept per camera, as the players read them. */
    @Override
    public void clearTnpCache(String uid) {
        PreferenceHelper.getInstance().remove("TNP_SEV_PREFIX_" + uid);
        PreferenceHelper.getInstance().remove("TNP_KEY_PREFIX_" + uid);
    }

    /** Sets the TNP library up again, away from the caller's thread. */
    @Override
    public void setTnpNeedInit(boolean needInit) {
        // false does nothing. true runs initTnp(true) on a new thread named "InitTnp", so the
        // caller does not wait; prepareCamera instead runs initTnp(false) on the caller's thread.
        if (needInit) {
            new Thread(() -> DevicesManager.initTnp(true), "InitTnp").start();
        }
    }

    @Override
    public void refreshTnpConnectInfo(AntsCamera camera, String uid, ResponseCallback<String> callback) {
        // refreshTnpInfo also ends up here. bindTnpDevice gets false as its third argument.
        DevicesManager.getInstance().bindTnpDevice(uid, camera, false, callback);
    }

    @Override
    public void saveP2pType(Context context, String uid, String p2pType, int mode) {
        AntsCameraManagerProxy.updateP2pInfo(context, uid, p2pType, mode);
    }

    @Override
    public void setTranscodeMode(int mode, String filePath) {
        // Makes the same DAO call as updateTranscodeState, so a mode and a state land in the same
        // place. The file path identifies the video row.
        GalleryDbManager.getInstance().getVideoInfoDao().updateTranscodeState(filePath, mode);
    }

    @Override
    public void transcode(String filePath) {
        Transcoding.getInstance().startService(filePath);
    }

    @Override
    public void updateTranscodeState(int state, String filePath) {
        GalleryDbManager.getInstance().getVideoInfoDao().updateTranscodeState(filePath, state);
    }

    /** No title is set for the live view here: an empty CloudDisplay, which shows nothing. */
    @Override
    public void getCloudDisplay(BaseObserver observer) {
        observer.onNext(new CloudDisplay());
    }

    @Override
    public void loadSnapshot(Context context, ImageView imageView, IDeviceInfo device) {
        String path = device.getLastDeviceSnapPath();
        boolean hasSnapshot = !TextUtils.isEmpty(path) && new File(path).exists();
        ImageLoader2.loadWithPlaceholder(context, hasSnapshot ? "file://" + path : R.drawable.img_camera_blur_pic_def,
                imageView, R.drawable.img_camera_blur_pic_def);
    }

    /** A wrong PIN is told apart from a right one by the answer's code, as the PIN screen reads it. */
    @Override
    public void verifyPincode(IDeviceInfo device, String pincode, ResponseCallback<JSONObject> callback) {
        // Only a DeviceInfo can pick the client through isH18OrM20Mi. Any other device gets
        // getClient(false).
        HttpClientFactory.getClient(device instanceof DeviceInfo && ((DeviceInfo) device).isH18OrM20Mi())
                .checkDeviceBound(UserManager.getInstance().getUser().getUserAccount(),
                device.getDid(), pincode, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int code, Boolean match) {
                        // A null match counts as wrong, like false.
                        boolean right = Boolean.TRUE.equals(match);
                        // The PIN is stored on the device only when it matched, and only when the
                        // device is a DeviceInfo.
                        if (right && device instanceof DeviceInfo) {
                            ((DeviceInfo) device).pinCode = pincode;
                        }
                        JSONObject answer = new JSONObject();
                        try {
                            // A right PIN answers {"code":20000}, and a wrong one answers
                            // {"code":-1}.
                            answer.put("code", right ? 20000 : PINCODE_WRONG);
                        } catch (JSONException e) {
                            callback.onError(code, e.getMessage());
                            return;
                        }
                        callback.onSuccess(answer);
                    }

                    @Override
                    public void onResult(int code, Bundle result) {
                        // The Bundle form of the answer always reports an error with an empty
                        // message.
                        callback.onError(code, "");
                    }
                });
    }

    @Override
    public void setDeviceOnline(IDeviceInfo device, boolean online) {
        // Only a DeviceInfo records the state; any other device is left unchanged.
        if (device instanceof DeviceInfo) {
            ((DeviceInfo) device).online = online;
        }
    }

    @Override
    public void setRecordListener(AlertResultListener listener) {
        // A null listener clears the recorder's listener. Otherwise recorder errors go to
        // onAlertError and recorder info goes to onAlertResult, each with the file path.
        MP4Recorder.getInstance().setRecordListener(listener == null ? null : new MP4Recorder.RecordListener() {
            @Override
            public void onError(int errorType, String filePath) {
                listener.onAlertError(errorType, filePath);
            }

            @Override
            public void onInfo(int infoType, String filePath) {
                listener.onAlertResult(infoType, filePath);
            }
        });
    }

    @Override
    public void startRecord(boolean live, String firmwareVersion, int frameRate, DeviceInfo2 device) {
        // Each recording gets a new ".mp4" path from FileUtils2. The device must be the app's
        // DeviceInfo, or the cast fails.
        MP4Recorder.getInstance().startRecord(FileUtils2.newUserMediaFilePath(".mp4"), live, firmwareVersion, frameRate, (DeviceInfo) device);
    }

    @Override
    public void stopRecord() {
        MP4Recorder.getInstance().stopVideo();
    }

    @Override
    public boolean isRecording() {
        return MP4Recorder.getInstance().isEncoding();
    }

    @Override
    public String getRecordFilePath() {
        return MP4Recorder.getInstance().getFilename();
    }

    @Override
    public void writeVideoFrame(AVFrame frame, DeviceInfo2 device) {
        // Frames that arrive while the recorder is not encoding are dropped. The same rule holds
        // in onVideoFrame.
        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeVideoFrame(frame);
        }
    }

    @Override
    public void writeAudioFrame(AVFrame frame, DeviceInfo2 device) {
        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeAudioFrame(frame);
        }
    }

    @Override
    public void saveRecord(String filePath, AlertCallback callback) {
        AlbumUtil.getInstance().addVideoToAlbum(filePath, callback);
    }

    @Override
    public void finishRecord() {
        // Clears the recorder's file name. A discardRecord after this would pass null to
        // deleteTrashFile.
        MP4Recorder.getInstance().setFileName(null);
    }

    @Override
    public void discardRecord() {
        // Deletes the file of the current recording by the name the recorder still holds.
        MP4Recorder.getInstance().deleteTrashFile(MP4Recorder.getInstance().getFilename());
    }

    @Override
    public void release() {
        // Only detaches the listener; a recording in progress is not stopped.
        MP4Recorder.getInstance().setRecordListener(null);
    }

    @Override
    public void requestXp2pInfo(DeviceInfo2 device, ResponseCallback<String> callback) {
        String xp2pInfo = device.getXp2pInfo();
        // A null or empty value reports error -1 with the uid in the message.
        if (TextUtils.isEmpty(xp2pInfo)) {
            callback.onError(-1, "no xp2p info for " + device.getUid());
        } else {
            callback.onSuccess(xp2pInfo);
        }
    }

    @Override
    public void prepareCamera(String uid) {
        // Ignores the uid and sets up TNP on the caller's thread.
        DevicesManager.initTnp(false);
    }

    @Override
    public void handleMaxSession(String uid) {
        AntsCameraManagerProxy.closeEarliestCamera(uid);
    }

    @Override
    public void refreshTnpInfo(AntsCamera camera, String uid, ResponseCallback<String> callback) {
        refreshTnpConnectInfo(camera, uid, callback);
    }

    @Override
    public void refreshP2PInfo(boolean save) {
        // false does nothing. true saves the P2P information using the application as context.
        if (save) {
            AntsCameraManagerProxy.saveP2pInfo(com.dorvania.yicamera.AntsApplication.getAntsApplication());
        }
    }

    @Override
    public void setDeviceUtc(IDeviceInfo device, boolean utc) {
        // Looks the device up again by uid and changes the stored DeviceInfo, not the object
        // passed in. An unknown uid is ignored.
        DeviceInfo info = DevicesManager.getInstance().getDeviceByUid(device.getUid());
        if (info != null) {
            info.isUtc = utc;
        }
    }

    /** Kept as the day's traffic entry of the camera. */
    @Override
    public void reportTraffic(double traffic, String uid) {
        // One entry per report: reportTraffic(1.5, "abc") saves title "abc", score 1.5, count 1
        // and the current time.
        ScoreEntry entry = new ScoreEntry();
        entry.title = uid;
        entry.score = traffic;
        entry.timestamp = System.currentTimeMillis();
        entry.count = 1;
        TrafficManager.getInstance().saveTraffic(entry);
    }

    /** The cameras reached here report no separate IoT version. */
    @Override
    public void queryIotVersion(IDeviceInfo device, String firmwareVersion, ResponseCallback<String> callback) {
        // Always answers error -1, whatever the device.
        callback.onError(-1, "no IoT version");
    }

    @Override
    public void checkDeviceUpdate(IDeviceInfo device, DeviceUpdateInfo updateInfo, final ResponseCallback<DeviceUpdateInfo> callback) {
        // The stored DeviceInfo supplies model, DID, product id and UID. A uid not in the device
        // list gives error -1.
        DeviceInfo info = DevicesManager.getInstance().getDeviceByUid(device.getUid());
        if (info == null) {
            callback.onError(-1, "unknown camera");
            return;
        }
        // isM20Mi picks the client. The branches and current version come from updateInfo, not
        // from the stored device.
        HttpClientFactory.getClient(info.isM20Mi()).checkDeviceUpdate(info.model, info.showDid, info.productId,
                updateInfo.firmwareBranch, updateInfo.regionBranch, info.UID, updateInfo.currentVersion,
                new ResultCallback<DeviceUpdateInfo>() {
                    @Override
                    public void onResult(int code, Bundle bundle) {
                        callback.onError(code, "check update failed");
                    }

                    @Override
                    public void onResult(int code, DeviceUpdateInfo result) {
                        // Success needs both code 20000 and a non-null result. Anything else
                        // reports the code with the same message.
                        if (code == 20000 && result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(code, "check update failed");
                        }
                    }
                });
    }

    @Override
    public String getDeviceVersionInfo(IDeviceInfo device, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
        // Without a device info answer, it falls back to the firmware version the device already
        // holds.
        return info == null ? device.getFirmwareVersion() : info.version;
    }

    /** Frames are wanted while a clip is being recorded. */
    @Override
    public boolean needFrameNotice() {
        // True only while the recorder is encoding, so frame callbacks are asked for exactly when
        // onVideoFrame and onAudioFrame would write them.
        return MP4Recorder.getInstance().isEncoding();
    }

    @Override
    public void onVideoFrame(AVFrame frame, IDeviceInfo device) {
        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeVideoFrame(frame);
        }
    }

    @Override
    public void onAudioFrame(AVFrame frame, IDeviceInfo device) {
        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeAudioFrame(frame);
        }
    }

    @Override
    public void setInLoss(byte loss, IDeviceInfo device) {
        // Index 0 holds the inbound loss. After setInLoss(5) and setOutLoss(2) for one camera, its
        // array holds {5, 2}.
        lossOf(device)[0] = loss;
    }

    @Override
    public void setOutLoss(byte loss, IDeviceInfo device) {
        lossOf(device)[1] = loss;
    }

    /**
     * Synchronized, so two first calls for one uid share a single array. A new uid starts with {0,
     * 0}.
     */
    private synchronized byte[] lossOf(IDeviceInfo device) {
        byte[] loss = losses.get(device.getUid());
        if (loss == null) {
            loss = new byte[2];
            losses.put(device.getUid(), loss);
        }
        return loss;
    }

    /** The app keeps no state for a muted player. */
    @Override
    public void onMute() {
    }

    /** The alerts of the camera as the app's alert list keeps them, synced with the server first. */
    @Override
    public void fetchAlerts(String userName, String uid, long startTime, long endTime,
                            com.syvolin.cloud.newCloud.util.ResultCallback<List<PlayerStatus>> callback) {
        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(uid);
        // A camera in the device list is queried by its DID; otherwise the uid itself is used.
        // Results are copied into an ArrayList on the main thread, and any error calls onDone
        // instead of onResult.
        AlertRepo.Companion.loadAlertListByDevice(userName, device == null ? uid : device.DID, startTime, endTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(alerts -> callback.onResult(new ArrayList<PlayerStatus>(alerts)), throwable -> callback.onDone());
    }

    /** The alert as the server has it now; the same alert when it is not found again. */
    @Override
    public void downloadAlert(String userName, PlayerStatus alert, com.syvolin.cloud.newCloud.util.ResultCallback<PlayerStatus> callback) {
        // The alert must be an Alert, or the cast fails. The lookup runs on an io thread and the
        // answer is delivered on the main thread; an error calls only onDone.
        AlertRepo.Companion.updateAlertFromServer((Alert) alert)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, throwable -> callback.onDone());
    }

    @Override
    public void updateAlert(PlayerStatus alert) {
        // The alert must be an Alert, or the cast fails before AlertRepo is called.
        AlertRepo.Companion.updateAlerts((Alert) alert);
    }

    /** A shared camera gets its TNP connect information from the server, as the device list does. */
    @Override
    public void prepareSharedDevice(String uid) {
        // A uid not in the device list is ignored.
        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(uid);
        if (device != null) {
            DevicesManager.getInstance().fetchTnpInfo(device);
        }
    }

    /**
     * The server keeps the view password encrypted with the camera uid; an empty one stands for the
     * camera's fixed password.
     */
    @Override
    public void getViewPassword(DeviceInfo2 device, ResponseCallback<String> callback) {
        User user = UserManager.getInstance().getUser();
        String uid = device.getUid();
        new AccountApi(user.getUserToken(), user.getUserTokenSecret()).resetPassword(uid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                JSONObject data = response.optJSONObject("data");
                // A code other than 20000, or a missing "data" object, reports an error with the
                // server's "msg".
                if (code != 20000 || data == null) {
                    callback.onError(code, response.optString("msg"));
                    return;
                }
                String password = data.optString("password");
                // The first 16 characters of the uid are the key. A uid shorter than 16 characters
                // throws StringIndexOutOfBoundsException here, and the callback is never called.
                password = TextUtils.isEmpty(password) ? CameraUtil.getFixedPassword(uid)
                        : CameraUtil.decrypt(uid.substring(0, 16), password);
                // Stored in DevicesManager before the callback runs, so code that reacts to the
                // callback already finds the password there.
                DevicesManager.getInstance().setViewPassword(uid, password);
                callback.onSuccess(password);
            }

            @Override
            public void onYiFailure(int statusCode, String response) {
                // Passes on the HTTP status and the raw body.
                callback.onError(statusCode, response);
            }
        });
    }

    /** The user's recorded voices, as the app's voice table keeps them. */
    @Override
    public void getVoiceList(com.syvolin.cloud.newCloud.util.ResultCallback<List<VoiceInfo>> callback) {
        // Queries the current user's voices on an io thread and delivers them through
        // VoiceListConsumer on the main thread. An error calls only onDone.
        AppDataBase.getInstance(com.dorvania.yicamera.AntsApplication.getAntsApplication()).voiceDAO()
                .findByUserId(UserManager.getInstance().getUser().getUserAccount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VoiceListConsumer(callback), throwable -> callback.onDone());
    }
}
