/*
 * Collects the settings for a public camera live broadcast on Sina Weibo (title, channel, cover
 * image, replay option and Weibo account), then runs the start-up sequence. An agreement popup
 * comes first. A camera capture or gallery pick goes to a crop screen, and the cropped image
 * becomes the cover. Preview or Complete validates the form, fetches an upload URL, PUTs the cover
 * as JPEG, then sends the camera a live-state command. The camera's answers and three chained
 * LiveApi calls meet in the liveState field, which a 2-second poll reads to open the player,
 * publish the Weibo post, or return to MainActivity.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.UserIconSelectActivity;
import com.dorvania.yicamera.base.OauthByShareSDKManager;
import com.dorvania.yicamera.base.LiveApi;
import com.dorvania.yicamera.base.ShareManager;
import com.dorvania.yicamera.bean.LivePGCReplayInfo;
import com.dorvania.yicamera.bean.LivePGCVideoInfo;
import com.dorvania.yicamera.bean.AuthorizeInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.params.CacheItem;
import com.dorvania.yicamera.http.params.LiveUpdateParam;
import com.dorvania.yicamera.http.params.VideoParam;
import com.dorvania.yicamera.listener.ShareAuthListener;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.ImageSaver;
import com.dorvania.yicamera.util.FilePathUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.view.CheckBoxLayout;
import com.dorvania.yicamera.view.EdittextLayout;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

/**
 * Acts as the click listener for every view and popup button it registers, and as the checkbox
 * listener for the three agreement boxes and the replay box.
 */
public class LivePGCSettingActivity extends SimpleBarRootActivity implements CheckBoxLayout.OnCheckedChangeListener {

    /**
     * Both handlers are created with the activity on the main thread, so retryCheckRunnable and
     * pollStateRunnable run there and can touch views and fields directly.
     */
    private Handler retryHandler = new Handler();
    private Handler pollHandler = new Handler();
    /**
     * Target file of the camera capture. It is saved in onSaveInstanceState and restored in
     * onCreate because the 7001 result carries no image and must find this path even if the
     * activity was recreated while the camera app was open.
     */
    private String cameraIconPath;
    /**
     * Path returned by the crop screen. While it is empty, uploadCoverImage finds no such file and
     * uploads the bundled default background instead.
     */
    private String croppedIconPath = "";


    private ImageView addBackgroundView;
    private ImageView iconView;
    private TextView previewView;
    private TextView completeView;
    private TextView channelTitleView;

    private LabelLayout weiboLayout;
    private TextView weiboDescView;
    private EditText titleEdit;
    private PopupWindow userIconPopup;
    private CheckBoxLayout strangerWatchBox;
    private CheckBoxLayout contentHealthBox;
    private CheckBoxLayout agreementBox;
    private CheckBoxLayout playbackBox;
    private Button agreeButton;
    private PopupWindow agreementPopup;

    private AntsCamera camera;
    /**
     * True for Preview, false for Complete. It decides whether the player opens on top of this
     * screen or the Weibo post is published first and this screen is finished.
     */
    private boolean previewMode;
    private String uid;
    /**
     * Set the first time the agreement popup is shown and never cleared, so repeated focus changes
     * show it only once per activity instance.
     */
    private boolean agreementShown;
    /**
     * These three flags mirror the agreement checkboxes, and the agree button is enabled only
     * while all three are true.
     */
    private boolean strangerChecked;
    private boolean contentHealthChecked;
    private boolean agreementChecked;
    /**
     * Set by onActivityResult and the Weibo bind flow. validateAndStart refuses to start until
     * each one is true.
     */
    private boolean backgroundChosen;
    private boolean channelChosen;
    private boolean weiboBound;

    /**
     * Holds the Weibo token that checkPgcLiveState requires and sends as the stream id. It stays
     * null until an already authorized account is found or a new one is bound.
     */
    private AuthorizeInfo weiboUser;
    private String selectedChannelName;
    private String selectedChannelCode;
    /**
     * Both are set by fetchUploadUrl. uploadUrl is where the cover is PUT. liveKey is the cover's
     * download address, later sent as session id, as videoInfo.coverUrl and as the Weibo update's
     * type.
     */
    private String uploadUrl;
    private String liveKey;

    //0 : idle  1 : living 2 : failed
    private int liveState;

    /**
     * Filled step by step by the server callbacks in checkPgcLiveState, then handed to the player
     * and to the Weibo update and close requests.
     */
    final LivePGCVideoInfo videoInfo = new LivePGCVideoInfo();
    /**
     * Last row picked in the channel screen, sent back to it on the next visit; -1 until a channel
     * has been chosen.
     */
    private int lastChannelPos = -1;


    /**
     * Re-queries the camera with state 3, reusing the preview flag stored by the request already
     * in progress.
     */
    private Runnable retryCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkPgcLiveState(camera, 3, previewMode);
        }
    };

    /**
     * Polls liveState every 2 seconds once the camera has answered 5. Example: the camera answers
     * 5 at 0 s and postLiveStreamInfo succeeds at 3 s. The runs at 0 s and 2 s see 0 and re-post;
     * the run at 4 s sees 1 and proceeds.
     */
    private Runnable pollStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (liveState == 1) {
                dismissLoading(9999);
                if (previewMode) {
                    openLivePlayer(videoInfo);
                } else {
                    // Complete mode publishes the Weibo post first; startWeiboLive opens the
                    // player once the update call returns.
                    startWeiboLive();
                }
            } else if (liveState == 2) {
                dismissLoading(9999);
                getHelper().showToast(getString(R.string.live_pgc_start_failed));
                // If MainActivity is already in the task, CLEAR_TOP finishes the activities above
                // it, this one included, so the user lands back on the main screen.
                Intent intent = new Intent(LivePGCSettingActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // liveState 0 means the server chain has neither succeeded nor failed yet, so the
                // poll tries again.
                pollHandler.postDelayed(pollStateRunnable, 2000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraIconPath = savedInstanceState.getString("cameraIconPath");
        }
        setContentView(R.layout.activity_live_pgc_setting);
        setTitle(R.string.live_pgc_setting_title);
        // Makes sure the capture directory exists; the photo path built in onClick uses the same
        // subdirectory name.
        File outDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/.ants/home/user_icon_camera/");
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        uid = getIntent().getStringExtra("uid");
        // The uid extra must name a known device. The camera is connected here and again before
        // every state command.
        camera = AntsCameraManage.getAntsCamera(DevicesManager.getInstance().getDeviceByUid(uid).toP2PDevice());
        camera.connect();
        ShareManager.getInstance().setContext(this);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraIconPath", cameraIconPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        retryHandler.removeCallbacks(retryCheckRunnable);
        if (pollHandler != null) {
            pollHandler.removeCallbacks(pollStateRunnable);
        }
    }

    private void initViews() {
        addBackgroundView = findView(R.id.tvAddPGCLiveBg);
        iconView = findView(R.id.ivPrivateLiveIcon);
        previewView = findView(R.id.tvPreview);
        completeView = findView(R.id.tvComplete);
        LabelLayout chooseChannelLayout = findView(R.id.llChooseLiveChannel);
        channelTitleView = chooseChannelLayout.getTitleView();
        EdittextLayout titleLayout = findView(R.id.edtLiveTitle);
        playbackBox = findView(R.id.llPlayback);
        // Replay starts selected, so makeReplay is sent as "1" unless the user turns it off.
        playbackBox.setSelected(true);

        iconView.setOnClickListener(this);
        addBackgroundView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        completeView.setOnClickListener(this);
        chooseChannelLayout.setOnClickListener(this);
        playbackBox.setCheckBoxListener(this);

        titleEdit = titleLayout.getEdittext();
        // Caps the live title at 24 characters; validateAndStart also rejects a title that is
        // blank after trimming.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});

        playbackBox.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        weiboLayout = findView(R.id.llWeiboAuthorize);
        weiboDescView = (TextView) weiboLayout.getDescriptionView();
        weiboLayout.setOnClickListener(this);
        // A previously authorized account counts as bound. If its nickname is empty the labels are
        // left as laid out, so the description never shows the unbind text and a tap on the row
        // starts authorization instead of offering to unbind.
        if (ShareSDK.getPlatform(this, SinaWeibo.NAME).isValid()) {
            AntsLog.w("LivePGCSettingActivity", " has been authorized");
            weiboUser = AuthorizeInfo.fromPlatformDb(ShareSDK.getPlatform(this, SinaWeibo.NAME).getDb());
            if (!TextUtils.isEmpty(weiboUser.nickname)) {
                weiboLayout.getTitleView().setText(weiboUser.nickname);
                weiboDescView.setText(R.string.live_pgc_weibo_unbind);
            }
            weiboBound = true;
        } else {
            weiboBound = false;
            weiboLayout.getTitleView().setText(R.string.live_pgc_weibo_bind_label);
            weiboDescView.setText(R.string.live_pgc_weibo_bind);
        }

        //去除LabelLayout内部左右icon以及各个layout的padding
        chooseChannelLayout.getIconView().setPadding(0,0,0,0);
        weiboLayout.getIconView().setPadding(0,0,0,0);
        playbackBox.getLeftIcon().setPadding(0,0,0,0);
        playbackBox.getRightIcon().setPadding(DensityUtil.dp2px(10.0F),0,0,0);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window regains focus, for example after returning from the camera or
        // crop screen; showAgreementPopup guards against a second showing. Showing it here rather
        // than in onCreate waits until the decor view is attached, which showAtLocation needs.
        if (hasFocus) {
            showAgreementPopup();
        }
    }

    private void openLivePlayer(LivePGCVideoInfo info) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(LivePGCSettingActivity.this, LivePGCPlayerActivity.class);
        intent.putExtra("LIVE_PGC_VIDEO_FROM", 0);
        bundle.putParcelable("LIVE_VIDEO_INFO", info);
        intent.putExtras(bundle);
        startActivity(intent);

        // In preview the settings screen stays underneath so the user can come back and press
        // Complete; after a real start it is finished.
        if (!previewMode) {
            finish();
        }
    }

    /**
     * Sends a live-state command to the camera and acts on its numeric answer. onUploadResult, the
     * empty-URL path and the retry dialog call it with state 1; retryCheckRunnable calls it with
     * state 3. The preview argument is copied into the field so that later retries and the poll
     * use the same mode.
     */
    private void checkPgcLiveState(AntsCamera camera, final int state, final boolean preview) {
        previewMode = preview;
        // Without a Weibo token none of the server calls can be made, so all loading indicators
        // are dropped and the user is asked to bind an account.
        if (weiboUser == null || TextUtils.isEmpty(weiboUser.token)) {
            dismissAllLoading();
            getHelper().showToast(getString(R.string.live_pgc_bind_weibo_msg));
            return;
        }

        // Connects again before each command rather than relying on the connection made in
        // onCreate.
        camera.connect();
        camera.getCommandHelper().checkPGCLiveState(state,
                new CameraCommandHelper.OnCommandResponse() {
                    @Override
                    public void onResult(Object response) {
                        handleResult((Integer) response);
                    }

                    @Override
                    public void onError(int code) {
                        dismissLoading();
                        AntsLog.d("LivePGCSettingActivity", "error");
                        showOpenError();
                    }

                    // Maps the camera's answer to the next step. 1 starts the server-side setup
                    // and keeps querying. 2 and 6 end in the error dialog. 3 and 4 query again in
                    // 2 s. 5 hands over to the liveState poll. Any other value schedules nothing
                    // further.
                    private void handleResult(Integer result) {
                        AntsLog.d("LivePGCSettingActivity", "result : " + result);
                        if (result == 1) {
                            // The retry is scheduled before the server calls, so the camera keeps
                            // being queried with state 3 while the calls below run. Its later
                            // answers, not this branch, decide when polling starts.
                            retryHandler.postDelayed(retryCheckRunnable, 2000);
                            // The title is read at the moment the camera answers and is captured
                            // by the nested callbacks for videoInfo.name.
                            final String title = titleEdit.getText().toString().trim();
                            VideoParam startRequest = new VideoParam();
                            // The Weibo token doubles as the stream id, and the description is the
                            // publish prefix followed by the title.
                            startRequest.setStreamId(weiboUser.token);
                            startRequest.setDescription(getString(R.string.publish_live_title) + title);
                            startRequest.setSessionId(liveKey);
                            //starts weibo live
                            LiveApi.startLiveStreamFromWeibo(startRequest, new LiveApi.Callback<LivePGCVideoInfo>() {
                                @Override
                                public void onResult(boolean success, int errorCode, LivePGCVideoInfo extra) {
                                    if (success) {
                                        // The lookup request reuses the token as key and the new
                                        // live id as value, with size 1, to obtain the push
                                        // stream.
                                        CacheItem streamRequest = new CacheItem();
                                        streamRequest.setKey(weiboUser.token);
                                        streamRequest.setValue(extra.liveId);
                                        streamRequest.setSize(1);
                                        // The start response's liveUrl is kept in a local because
                                        // the inner callback's own extra parameter shadows this
                                        // response.
                                        final String rtmpUrl = extra.liveUrl;
                                        //gets push streaming url
                                        LiveApi.getLiveStreamInfoFromWeibo(streamRequest, new LiveApi.Callback<LivePGCVideoInfo>() {
                                            @Override
                                            public void onResult(boolean success, int errorCode, LivePGCVideoInfo extra) {
                                                if (success) {
                                                    AntsLog.d("LivePGCSettingActivity", "getLiveStreamInfoFromWeibo id:" + extra.liveId
                                                            + " url: " + extra.rtmpPushUrl);
                                                    // Merges both responses. liveId and rtmpPushUrl come
                                                    // from the stream lookup, liveUrl from the start
                                                    // call, and the uid, title, channel code and cover
                                                    // from this screen.
                                                    videoInfo.liveId = extra.liveId;
                                                    videoInfo.liveUrl = rtmpUrl;
                                                    videoInfo.deviceUid = uid;
                                                    videoInfo.name = title;
                                                    videoInfo.channel = selectedChannelCode;
                                                    videoInfo.rtmpPushUrl = extra.rtmpPushUrl;
                                                    // PREVIEW or LIVING follows the button that was
                                                    // pressed; makeReplay is "1" while the replay box is
                                                    // selected, else "0".
                                                    videoInfo.state = preview ? "PREVIEW" : "LIVING";
                                                    videoInfo.makeReplay = playbackBox.isSelected() ? "1" : "0";
                                                    videoInfo.coverUrl = liveKey;
                                                    AntsLog.d("LivePGCSettingActivity", "before postLiveStreamInfoToSyvolin :" + videoInfo.toString());
                                                    LiveApi.postLiveStreamInfo(videoInfo, new LiveApi.Callback<LivePGCVideoInfo>() {
                                                        @Override
                                                        public void onResult(boolean success, int errorCode, LivePGCVideoInfo extra2) {
                                                            if (success) {
                                                                AntsLog.d("LivePGCSettingActivity", "postLiveStreamInfoToSyvolin success: " + errorCode);
                                                                // Copies the play, website, replay, show and
                                                                // per-quality URLs; showId is what closeWeiboLive
                                                                // later uses to fetch replay info.
                                                                videoInfo.videoPlayUrl = extra2.videoPlayUrl;
                                                                videoInfo.videoWebsiteUrl = extra2.videoWebsiteUrl;
                                                                videoInfo.replayId = extra2.replayId;
                                                                videoInfo.showId = extra2.showId;
                                                                videoInfo.sdUrl = extra2.sdUrl;
                                                                videoInfo.hdUrl = extra2.hdUrl;
                                                                videoInfo.fhdUrl = extra2.fhdUrl;
                                                                videoInfo.historyUrl = extra2.historyUrl;
                                                                // liveState is set to 1 only after videoInfo has
                                                                // been filled, so the poll never opens the player
                                                                // with a half-filled object.
                                                                liveState = 1;
                                                            } else {
                                                                // Every failure in this chain hides the loading
                                                                // indicator, appends the error code to its toast and
                                                                // sets liveState to 2, which makes the poll send the
                                                                // user back to the main screen.
                                                                dismissLoading(9999);
                                                                liveState = 2;
                                                                getHelper().showToast(getString(R.string.live_start_live_yi_fail) + errorCode);
                                                                AntsLog.d("LivePGCSettingActivity", "postLiveStreamInfoToSyvolin failed: " + errorCode);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    dismissLoading(9999);
                                                    liveState = 2;
                                                    getHelper().showToast(getString(R.string.live_start_weibo_get_stream_fail) + errorCode);
                                                    AntsLog.d("LivePGCSettingActivity", "getLiveStreamInfoFromWeibo failed: " + errorCode);
                                                }
                                            }
                                        });
                                    } else {
                                        dismissLoading(9999);
                                        liveState = 2;
                                        getHelper().showToast(getString(R.string.live_start_live_weibo_fail) + errorCode);
                                        AntsLog.d("LivePGCSettingActivity", "startLiveStreamFromWeibo failed: " + errorCode);
                                    }
                                }
                            });
                        } else if (result == 2 || result == 6) {
                            dismissLoading();
                            showOpenError();
                        } else if (result == 3 || result == 4) {
                            // 3 and 4 are treated as "not ready yet" and re-queried with state 3.
                            retryHandler.postDelayed(retryCheckRunnable, 2000);
                        } else if (result == 5) {
                            dismissLoading();
                            // A delay of 0 runs the first poll on the next pass of the main loop
                            // instead of synchronously inside this callback.
                            pollHandler.postDelayed(pollStateRunnable, 0);
                        }
                    }
                });
    }

    /**
     * Uploads the cover bitmap, then continues the start with state command 1. It continues either
     * directly when there is no URL, or through onUploadResult after the upload thread finishes.
     */
    private void uploadCoverImage(String uploadUrl, String imagePath) {
        // A null or empty URL means fetchUploadUrl failed; the upload is skipped and the start
        // goes on without a new cover.
        if (TextUtils.isEmpty(uploadUrl)) {
            checkPgcLiveState(camera, 1, previewMode);
            AntsLog.w("LivePGCSettingActivity", "Path cannot be null ! ");
            return;
        }
        FileInputStream fis = null;
        try {
            File file = new File(imagePath);
            Bitmap bitmap;
            // Without the cropped file, the bundled default background is sent instead.
            if (file.exists()) {
                fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_pgc_bg_default);
            }

            // The cropped file is removed once decoded, and only the in-memory bitmap is uploaded.
            // A second start from this screen therefore finds no file and sends the default
            // background unless a new image is cropped.
            file.delete();
            final Bitmap finalBitmap = bitmap;
            // JPEG encoding and the blocking HTTP PUT run on a background thread; onPostExecute
            // brings the status code back to the main thread.
            new AsyncTask<Void,Void,Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    try {
                        HttpClient client = new DefaultHttpClient();
                        HttpPut put = new HttpPut(uploadUrl);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // At quality 100 the whole encoded image is held in memory as the request
                        // body.
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] data = baos.toByteArray();
                        put.setEntity(new ByteArrayEntity(data));
                        HttpResponse response = client.execute(put);
                        // Returns the HTTP status, or -1 after any exception, which onUploadResult
                        // handles like any other non-200 code.
                        return response.getStatusLine().getStatusCode();
                    } catch (Exception e) {
                        AntsLog.d("LivePGCSettingActivity", "Exception : " + e.toString());
                        e.printStackTrace();
                    }
                    return -1;
                }

                @Override
                protected void onPostExecute(Integer aVoid) {
                    onUploadResult(aVoid);
                }
            }.execute();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AntsLog.d("LivePGCSettingActivity", "FileNotFoundException : " + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Continues the start whatever the outcome; only a status other than 200, -1 included, adds a
     * toast.
     */
    private void onUploadResult(Integer resultCode) {
        AntsLog.d("LivePGCSettingActivity", "onPostExecute : " + resultCode);
        if (resultCode == 200) {
            checkPgcLiveState(camera, 1, previewMode);
        } else {
            //update image failed, continue process
            checkPgcLiveState(camera, 1, previewMode);
            getHelper().showToastRes(R.string.live_update_image_fail);
        }
    }

    /**
     * Checks title, channel, Weibo binding and cover in that order, and stops at the first one
     * missing with its own toast. If all pass, it shows the loading indicator keyed 9999, which
     * the poll and the failure paths dismiss, and begins the URL, upload and camera sequence.
     */
    private void validateAndStart() {
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            getHelper().showToast(getString(R.string.live_pgc_toast_input_title));
            return;
        }
        if (!channelChosen) {
            getHelper().showToast(getString(R.string.live_pgc_toast_choose_channel));
            return;
        }
        if (!weiboBound) {
            getHelper().showToast(getString(R.string.live_pgc_toast_bind_weibo));
            return;
        }
        if (!backgroundChosen) {
            getHelper().showToastRes(R.string.live_pgc_toast_choose_bg);
            return;
        }
        showLoading(9999);
        fetchUploadUrl();
    }

    /**
     * Example: with the stranger and health boxes checked but not the agreement box, enable is
     * false and the agree button stays disabled.
     */
    private void updateSubmitState() {
        boolean enable = strangerChecked && contentHealthChecked && agreementChecked;
        agreeButton.setEnabled(enable);
    }

    /**
     * Resolves the image URI to a file path for the crop screen and asks for a 375 by 267 crop
     * saved as cropped.jpg, answered under request 6005. If no path can be resolved, nothing is
     * started.
     */
    private void startIconCrop(Uri imageUri) {
        Intent intentIconSelect = new Intent(this, UserIconSelectActivity.class);
        String imagePath = FilePathUtil.getPath(this, imageUri);
        AntsLog.d("LivePGCSettingActivity", "Image=" + imageUri + " path=" + imagePath);

        if (!TextUtils.isEmpty(imagePath)) {
            intentIconSelect.putExtra("UserIconFullPath", imagePath);
            intentIconSelect.putExtra("LIVE_CROPPED_IMAGE_WIDTH", 375);
            intentIconSelect.putExtra("LIVE_CROPPED_IMAGE_HEIGHT", 267);
            intentIconSelect.putExtra("LIVE_CROPPED_IMAGE_NAME", "cropped.jpg");
            startActivityForResult(intentIconSelect, 6005);
        }
    }

    private void showAgreementPopup() {
        if (agreementShown) {
            return;
        }
        agreementShown = true;
        if (agreementPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_live_agreement, null);
            // The three boxes report to onCheckedChanged, which re-evaluates the agree button
            // after each change.
            strangerWatchBox = (CheckBoxLayout) view.findViewById(R.id.cbStrangerWatch);
            contentHealthBox = (CheckBoxLayout) view.findViewById(R.id.cbContentHealth);
            agreementBox = (CheckBoxLayout) view.findViewById(R.id.cbAgreeAgreement);
            agreementBox.setCheckBoxListener(this);
            contentHealthBox.setCheckBoxListener(this);
            strangerWatchBox.setCheckBoxListener(this);
            agreeButton = (Button) view.findViewById(R.id.agreementAgree);
            agreeButton.setOnClickListener(this);
            agreementBox.getSubTitle().setText(R.string.live_agreement_agree_subtitle);
            // LinkMovementMethod makes the links in the subtitle text clickable.
            agreementBox.getSubTitle().setMovementMethod(LinkMovementMethod.getInstance());
            // All three flags start false, so the agree button begins disabled.
            updateSubmitState();
            view.findViewById(R.id.agreementDisagree).setOnClickListener(this);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Built once at full-screen size, covering the form until agree or disagree dismisses
            // it.
            agreementPopup = new PopupWindow(view, width, height);
        }
        agreementPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Dims the activity to 60% while the photo-source sheet is open; the dismiss listener restores
     * full alpha however the sheet closes.
     */
    private void showIconPopup() {
        getHelper().setWindowAlpha(0.6f, true);
        if (userIconPopup == null) {
            View contentView = getLayoutInflater().inflate(R.layout.pop_setup_user_icon, null);
            // Built once and reused on later taps; the final true makes the popup focusable.
            userIconPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            userIconPopup.setOutsideTouchable(true);
            // Setting a background drawable is what lets setOutsideTouchable dismiss the popup on
            // a tap outside it.
            userIconPopup.setBackgroundDrawable(new BitmapDrawable());
            userIconPopup.setAnimationStyle(R.style.popAlarmAnimation);
            userIconPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            userIconPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getHelper().setWindowAlpha(1.0f, false);
                }
            });
            contentView.findViewById(R.id.btnPhotograph).setOnClickListener(this);
            contentView.findViewById(R.id.btnMobileAlbumForm).setOnClickListener(this);
            contentView.findViewById(R.id.btnCancel).setOnClickListener(this);
            // Taps on the sheet's root area also close it.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userIconPopup.dismiss();
                }
            });
        }
        userIconPopup.setFocusable(true);
        userIconPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreementDisagree:
                // Declining the agreement leaves the screen altogether.
                agreementPopup.dismiss();
                finish();
                break;
            case R.id.agreementAgree:
                agreementPopup.dismiss();
                break;

            case R.id.ivPrivateLiveIcon:
            case R.id.tvAddPGCLiveBg:
                showIconPopup();
                break;
            case R.id.btnPhotograph:
                userIconPopup.dismiss();
                // Any earlier file at this path is deleted first, so the file present after a 7001
                // result is the new capture.
                cameraIconPath = ImageSaver.getFilePath(this, "/.ants/home/user_icon_camera/", "private_live_Icon.jpg");
                File imageFile = new File(cameraIconPath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                // The camera app writes the full-size photo to this URI; the 7001 result is then
                // resolved from cameraIconPath.
                Uri cameraImageUri = FileUriUtils.getUri(getBaseContext(), imageFile);
                Intent intentPhotograph = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentPhotograph.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                intentPhotograph.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intentPhotograph, 7001);
                break;
            case R.id.btnMobileAlbumForm:
                userIconPopup.dismiss();
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                innerIntent.setType("image/*");
                startActivityForResult(innerIntent, 7002);
                break;
            case R.id.btnCancel:
                userIconPopup.dismiss();
                break;

            case R.id.llWeiboAuthorize:
                // Bound state is read from the description text. If it shows the unbind string,
                // the tap offers to unbind; otherwise it starts Weibo authorization.
                if (weiboDescView.getText().toString().equals(getString(R.string.live_pgc_weibo_unbind))) {
                    getHelper().showDialog(R.string.live_pgc_weibo_unbind_dialog, R.string.cancel, R.string.sure, new DialogClickListener() {
                        @Override
                        public void onDialogLeftBtnClick(DialogView dialogView) {

                        }

                        @Override
                        public void onDialogRightBtnClick(DialogView dialogView) {
                            // Unbinding removes the account, resets the labels and clears
                            // weiboBound, so validateAndStart asks for binding again.
                            OauthByShareSDKManager.removeWeiboAccount(LivePGCSettingActivity.this);
                            weiboDescView.setText(R.string.live_pgc_weibo_bind);
                            weiboLayout.getTitleView().setText(R.string.live_pgc_weibo_bind_label);
                            weiboBound = false;
                        }
                    });
                } else {
                    ShareManager.authorize(this, ShareManager.ShareChooser.SinaWeibo, new ShareAuthListener() {
                        @Override
                        public void onAuthorizeSuccess(PlatformDb db, final AuthorizeInfo user) {
                            weiboUser = user;
                            weiboBound = true;
                            // The authorization callback may arrive off the main thread, so only
                            // the view updates are posted back to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    weiboDescView.setText(R.string.live_pgc_weibo_unbind);
                                    weiboLayout.getTitleView().setText(user.nickname);
                                }
                            });
                        }

                        @Override
                        public void onAuthorizeFailed(PlatformDb db, Throwable throwable) {
                            AntsLog.d("LivePGCSettingActivity", "onAuthorizeFailed");
                            weiboUser = null;
                            weiboBound = false;
                            // A failed or refused authorization closes the settings screen.
                            finish();
                        }
                    });
                }
                break;

            case R.id.llChooseLiveChannel:
                Intent intent = new Intent(this, LivePGCSelectChannelActivity.class);
                // Sends the previous pick, -1 on the first visit, and waits for the result under
                // request 7003.
                intent.putExtra("LIVE_VIDEO_CHOOSE_CHANNEL_LAST_SELECTED_POS", lastChannelPos);
                startActivityForResult(intent, 7003);
                break;

            case R.id.tvPreview:
                AntsLog.d("LivePGCSettingActivity", "tvPreview");
                // The flag is set before validation so that checkPgcLiveState, the retries and the
                // poll all know which button started the sequence.
                previewMode = true;
                validateAndStart();
                break;
            case R.id.tvComplete:
                AntsLog.d("LivePGCSettingActivity", "tvComplete");
                previewMode = false;
                validateAndStart();
                break;
        }
    }

    /**
     * Authorizes Weibo again to get a current token, then updates the live post with stop "0", the
     * title and the formatted message. It opens the player whether or not the update succeeded.
     */
    private void startWeiboLive() {
        // Fills the publish template with the living label and the title.
        String message = String.format(getString(R.string.publish_message), getString(R.string.live_pgc_living), videoInfo.name);

        ShareManager.authorize(this, ShareManager.ShareChooser.SinaWeibo, new ShareAuthListener() {
            @Override
            public void onAuthorizeSuccess(PlatformDb db, AuthorizeInfo user) {
                LiveUpdateParam request = new LiveUpdateParam();
                request.setAccessToken(user.token);
                request.setId(videoInfo.liveId);
                request.setStop("0");
                request.setTitle(getString(R.string.publish_live_title) + videoInfo.name);
                // The type field carries videoInfo.coverUrl, which holds the cover download
                // address stored as liveKey.
                request.setType(videoInfo.coverUrl);
                request.setUrl(message);

                LiveApi.updateWeiboLive(request, new LiveApi.Callback<String>() {
                    @Override
                    public void onResult(boolean success, int errorCode, String extra) {
                        AntsLog.w("LivePGCSettingActivity", "updateWeiboLive weiboLive id :" + extra + " success:\u3000" + success);
                        openLivePlayer(videoInfo);
                    }
                });
            }

            @Override
            public void onAuthorizeFailed(PlatformDb db, Throwable throwable) {

            }
        });
    }

    /**
     * Used when the user cancels the error dialog after the server chain has reached liveState 1.
     * It stops the Weibo post with stop "1", asks for replay info by showId and only logs it, and
     * finishes the activity on every path, success or failure.
     */
    private void closeWeiboLive() {
        ShareManager.authorize(this, ShareManager.ShareChooser.SinaWeibo, new ShareAuthListener() {
            @Override
            public void onAuthorizeSuccess(PlatformDb db, AuthorizeInfo user) {
                LiveUpdateParam request = new LiveUpdateParam();
                request.setAccessToken(user.token);
                request.setId(videoInfo.liveId);
                request.setStop("1");
                LiveApi.updateWeiboLive(request, new LiveApi.Callback<String>() {
                    @Override
                    public void onResult(boolean success, final int errorCode, final String extra) {
                        if (success) {
                            AntsLog.w("LivePGCSettingActivity", " sina weibo live has been closed ... weiboLive id : " + extra);
                            LiveApi.getReplayInfo(videoInfo.showId, new LiveApi.Callback<LivePGCReplayInfo>() {
                                @Override
                                public void onResult(boolean success, int errorCode, LivePGCReplayInfo extra) {
                                    if (success) {
                                        AntsLog.w("LivePGCSettingActivity", " LivePGCReplayInfo : " + extra);
                                    } else {
                                        AntsLog.w("LivePGCSettingActivity", " failed to close, error code: " + errorCode);
                                    }
                                    dismissLoading();
                                    finish();
                                }
                            });
                        } else {
                            AntsLog.w("LivePGCSettingActivity", " failed to close sina weibo live... error code: " + errorCode);
                            dismissLoading();
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onAuthorizeFailed(PlatformDb db, Throwable throwable) {
                AntsLog.w("LivePGCSettingActivity", " onAuthorizeFailed : " + throwable.getMessage());
                dismissLoading();
                finish();
            }
        });
    }

    /**
     * Cancel either stops a Weibo live that was already set up or simply leaves; Try again
     * re-sends state 1 to the camera in the same mode.
     */
    private void showOpenError() {
        getHelper().showDialog(R.string.live_open_error, R.string.live_open_cancel, R.string.live_open_again,
                new DialogClickListener() {
                    @Override
                    public void onDialogLeftBtnClick(DialogView dialogView) {
                        if (liveState == 1){
                            showLoading();
                            closeWeiboLive();
                        }else {
                            finish();
                        }
                    }

                    @Override
                    public void onDialogRightBtnClick(DialogView dialogView) {
                        showLoading();
                        checkPgcLiveState(camera, 1, previewMode);
                    }
                });
    }

    /**
     * First server step of a start: the response's coverUrl is the PUT target and coverDownloadUrl
     * becomes liveKey. On failure it still continues with a null URL, so the live can start
     * without a new cover.
     */
    private void fetchUploadUrl() {
        LiveApi.getUploadUrl(new LiveApi.Callback<LivePGCVideoInfo>() {
            @Override
            public void onResult(boolean success, int errorCode, LivePGCVideoInfo extra) {
                if (success) {
                    uploadUrl = extra.coverUrl;
                    liveKey = extra.coverDownloadUrl;
                    uploadCoverImage(uploadUrl, croppedIconPath);
                } else {
                    uploadCoverImage(null, croppedIconPath);
                    getHelper().showToastRes(R.string.live_get_upload_url_fail);
                }
            }
        });
    }

    /**
     * The replay box is read later through isSelected, so its changes are ignored here; the other
     * three boxes update their flags and then the agree button.
     */
    @Override
    public void onCheckedChanged(CheckBoxLayout cbl, boolean checked) {
        if (cbl == playbackBox){
            return;
        } else if (cbl == agreementBox) {
            agreementChecked = checked;
        } else if (cbl == contentHealthBox) {
            contentHealthChecked = checked;
        } else if (cbl == strangerWatchBox) {
            strangerChecked = checked;
        }
        updateSubmitState();
    }

    /**
     * Request codes: 7001 (camera photo) and 7002 (gallery pick) both lead to the crop screen,
     * 6005 is the crop result and 7003 the channel choice. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri cameraImageUri, chooseImageUri;
        if (requestCode == 7001 && resultCode == RESULT_OK) {
            // Uses cameraIconPath, restored if needed, since the capture intent returns no data of
            // its own.
            File imageFile = new File(cameraIconPath);
            cameraImageUri = FileUriUtils.getUri(getBaseContext(), imageFile);
            startIconCrop(cameraImageUri);
        } else if (requestCode == 7002 && resultCode == RESULT_OK) {
            chooseImageUri = data.getData();
            startIconCrop(chooseImageUri);
        } else if (requestCode == 6005 && resultCode == RESULT_OK) {
            // A successful crop is what satisfies the cover check in validateAndStart, and the
            // cropped image becomes the preview in the icon view.
            backgroundChosen = true;
            croppedIconPath = data.getStringExtra("CroppedUserIconPath");
            Bitmap croppedBitmap = BitmapUtil.decodeSampledFile(croppedIconPath);
            AntsLog.d("LivePGCSettingActivity", "cropImage=" + croppedIconPath);
            iconView.setImageBitmap(croppedBitmap);
        } else if (requestCode == 7003 && resultCode == RESULT_OK) {
            // The name is shown, the code is later sent as videoInfo.channel, and the position is
            // kept for the next visit to the channel screen.
            channelChosen = true;
            selectedChannelName = data.getStringExtra("LIVE_VIDEO_CHOOSE_CHANNEL_NAME");
            selectedChannelCode = data.getStringExtra("LIVE_VIDEO_CHOOSE_CHANNEL_CODE");
            lastChannelPos = data.getIntExtra("LIVE_VIDEO_CHOOSE_CHANNEL_LAST_SELECTED_POS", -1);
            channelTitleView.setText(selectedChannelName);
        }
    }

}
