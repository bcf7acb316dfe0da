/*
 * Collects a feedback message, an optional contact, a feedback type, selected devices and up to
 * five picked images or videos, then submits them. Tapping the confirm button validates the text
 * and contact, then either hands the picked files to FeedbackUploadPhotoUtil or posts a
 * StringListHolder directly; the StringListHolder subscriber turns the holder into a CSV of upload
 * URLs and sends the request. A second path builds a text report from the form, the device list
 * and the in-memory LogBuffer. It appends the tails of two native log files on a background
 * AsyncTask, asks the server for an upload URL and PUTs the merged file there. Device selection
 * arrives as a DeviceListHolder event on RxBus, and both subscriptions are disposed with the
 * activity scope.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.dialog.OptimizCommitSucDialog;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.BaseApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.FeedbackUploadPhotoUtil;
import com.dorvania.yicamera.util.FilePathUtil;
import com.dorvania.yicamera.util.ClickFilter;
import com.dorvania.yicamera.util.LogBuffer;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.util.ToastUtil;
import com.dorvania.yicamera.util.GlideUtils;
import com.dorvania.yicamera.view.FeedbackSelectTypeView;
import com.dorvania.yicamera.event.DeviceListHolder;
import com.dorvania.yicamera.event.StringListHolder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class OptimizOrSuggestActivity extends SimpleBarRootActivity implements TextWatcher {

    private static final String TAG = "OptimizOrSuggestActivity";

    /**
     * Shows the selected devices' nicknames joined by commas; clicks on it are routed to this
     * activity's onClick.
     */
    private TextView tvDeviceSelect;
    private EditText edtUser, edtContent;
    private TextView tvRestrictedCharacters;
    private List<DeviceInfo> devices;
    /**
     * Comma-joined UIDs of the selected devices, sent with the feedback request; it is set to an
     * empty string when the device event carries no devices.
     */
    private String uids;
    private FeedbackSelectTypeView feedbackSelectTypeView;
    /**
     * Zero-based index of the chosen feedback type; it is sent to the server as this value plus
     * one.
     */
    private int feedbackSelectTypePosition;
    private RecyclerView rvFeedbackPhoto;
    /**
     * Local paths of picked media, in pick order; the adapter renders one tile per entry plus an
     * add tile.
     */
    private List<String> selectPhotos = new ArrayList<>();
    /**
     * Latest content text captured in onTextChanged and measured in afterTextChanged.
     */
    private CharSequence temp;
    private int editStart;//光标开始位置   
    private int editEnd;//光标结束位置    
    private final static int MAX_END = 200;//最大字数   

    /**
     * CSV produced from the most recent StringListHolder event, passed as the attachment URL list
     * of the feedback request.
     */
    private String uploadUrls;
    private String qid;
    /**
     * Trimmed contact text captured by sendAppLog and later used to name the uploaded log.
     */
    private String userContact;
    private User user;

    /************** Log文件 ********************/
    private MergeLogFilesTask mergeFileAsyncTask;
    /**
     * Gate that allows only one MergeLogFilesTask at a time; false while a merge is running, and
     * reset to true when the task posts its result.
     */
    private boolean bIsMergeFileTaskFinished;
    /**
     * Byte budget for each native log tail appended by MergeLogFilesTask.
     */
    private static final long CONTRAL_FILE_SIZE = 500000;
    /**
     * These two streams are activity fields but are opened and closed only inside
     * MergeLogFilesTask.mergeLogFiles.
     */
    private FileInputStream oldAvapisLogFileInputStream;
    private FileInputStream oldIotcapiLogFileInputStream;
    /************** Log文件 ********************/

    private Button btnOk;
    /**
     * Byte pair written after each report line and block in both the report file and the merged
     * file.
     */
    byte[] lineChange = {13, 10};
    private OptimizCommitSucDialog optimizCommitSucDialog = null;
    /**
     * Upload URL from the most recent log-upload request.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field visible above the keyboard without resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_user_optimizor_suggest);
        setTitle(R.string.profile_optimization_suggestion_title);
        // Question id forwarded unchanged to the feedback request; it is null when the launching
        // intent did not supply it.
        qid = getIntent().getStringExtra("feedback_question_id");
        edtUser = findView(R.id.edtUser);
        tvRestrictedCharacters = findView(R.id.tvRestrictedCharacters);
        edtUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Once the contact field holds a valid email or phone, the keyboard is shown again
            // after a 200 ms delay; an empty field skips validation.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!edtUser.getText().toString().isEmpty()) {

                    boolean isValidInput = ValidatorUtil.isValidEmail(edtUser.getText().toString()) || ValidatorUtil.isValidPhone(edtUser.getText().toString());
                    if (isValidInput) {
                        showInputKeyboard(true);
                    }
                }
            }
        });

        feedbackSelectTypeView = (FeedbackSelectTypeView) findView(R.id.rl_feedback_view);
        // Only records the selected index; nothing is sent until the confirm button is tapped.
        feedbackSelectTypeView.setItemClickListener(new FeedbackSelectTypeView.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                AntsLog.e("===", "=position:" + position);
                feedbackSelectTypePosition = position;
            }
        });


        edtContent = findView(R.id.edtContent);
        // The activity itself is the content watcher and enforces the 200-character limit.
        edtContent.addTextChangedListener(this);

        btnOk = findView(R.id.btnOk);
        btnOk.setOnClickListener(this);
        tvDeviceSelect = findView(R.id.tvDeviceSelect);
        tvDeviceSelect.setOnClickListener(this);
        rvFeedbackPhoto = findViewById(R.id.rvFeedbackPhoto);
        rvFeedbackPhoto.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The adapter reads selectPhotos directly, so every change to that list is followed by
        // notifyDataSetChanged.
        rvFeedbackPhoto.setAdapter(new FeedbackPhotoAdapter());
        user = UserManager.getInstance().getUser();
        // The buffer started here is stopped in onDestroy; writeFeedbackAndLog reads its lines.
        LogBuffer.getInstance().start();
        bIsMergeFileTaskFinished = true;
        // Builds two parallel comma lists from the event, nicknames for display and UIDs for the
        // request. For example, devices nicknamed A and B with UIDs u1 and u2 give "A,B" and
        // "u1,u2". The trailing comma is dropped with deleteCharAt, which is safe only because the
        // list is non-empty in that branch.
        RxBus.getInstance().toObservable(DeviceListHolder.class)
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<DeviceListHolder>() {
                    @Override
                    public void accept(DeviceListHolder deviceListHolder) throws Exception {
                        devices = deviceListHolder.getDevices();
                        if (devices != null && devices.size() > 0) {

                            StringBuilder uidsBuid = new StringBuilder("");
                            StringBuilder uidsUid = new StringBuilder("");
                            for (DeviceInfo bean : devices) {
                                uidsBuid.append(bean.nickName);
                                uidsBuid.append(",");
                                uidsUid.append(bean.getUid());
                                uidsUid.append(",");
                            }
                            uidsBuid.deleteCharAt(uidsBuid.length() - 1);
                            uidsUid.deleteCharAt(uidsUid.length() - 1);
                            uids = uidsUid.toString();
                            tvDeviceSelect.setText(uidsBuid);
                        } else {
                            uids = "";
                            tvDeviceSelect.setText("");
                        }
                    }
                });


        // Sole sender of the feedback request: any StringListHolder event, whether posted by the
        // confirm button or by another poster on RxBus, triggers sendFeedback2 with the holder's
        // CSV.
        RxBus.getInstance().toObservable(StringListHolder.class)
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<StringListHolder>() {
                    @Override
                    public void accept(StringListHolder stringListHolder) throws Exception {
                        uploadUrls = stringListHolder.toCsvString();
                        sendFeedback2();
                    }
                });
    }

    /**
     * Renders picked media followed by an add tile that launches the system content picker.
     */
    private class FeedbackPhotoAdapter extends BaseRecyclerAdapter {
        public FeedbackPhotoAdapter() {
            super(R.layout.layout_feedback_select_photo_item);
        }

        /**
         * Caps the grid at five tiles: below five picks there is one extra add tile, at five there
         * is none. For example, two picks give three items, and position 2 is the add tile.
         */
        @Override
        public int getItemCount() {
            return selectPhotos.size() < 5 ? selectPhotos.size() + 1 : 5;
        }

        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {
            // Positions at or beyond the pick count are the add tile; the hint text is shown only
            // while nothing has been picked.
            if (position >= selectPhotos.size()) {
                holder.getImageView(R.id.ivFeedbackImg).setVisibility(View.GONE);
                holder.getImageView(com.syvolin.cloud.R.id.ivClose).setVisibility(View.GONE);
                if (selectPhotos != null && selectPhotos.size() > 0) {
                    holder.getView(com.syvolin.babycam.R.id.tvTip).setVisibility(View.GONE);
                } else {
                    holder.getView(com.syvolin.babycam.R.id.tvTip).setVisibility(View.VISIBLE);

                }
                holder.getImageView(R.id.ivAdd).setVisibility(View.VISIBLE);

                holder.getImageView(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 6004 ties this picker to the branch in onActivityResult
                        // that appends the returned path; the MIME filter limits choices to video
                        // and images.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
                        startActivityForResult(intent, 6004);
                    }
                });
            } else {
                String photoPath = selectPhotos.get(position);
                holder.getImageView(R.id.ivFeedbackImg).setVisibility(View.VISIBLE);
                GlideUtils.loadPlain(OptimizOrSuggestActivity.this, photoPath, holder.getImageView(R.id.ivFeedbackImg));
                holder.getImageView(com.syvolin.cloud.R.id.ivClose).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.ivAdd).setVisibility(View.GONE);
                holder.getView(com.syvolin.babycam.R.id.tvTip).setVisibility(View.GONE);
                holder.getImageView(com.syvolin.cloud.R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the tile's entry by the position bound when this tile was
                        // created, then redraws the whole list.
                        selectPhotos.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Joins versionName and versionCode with a space; if the package lookup throws, it returns an
     * empty string.
     */
    private String getAppVersionInfo(Context context) {
        String appVersionName = "";
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            appVersionName = pkgInfo.versionName + " " + pkgInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * Prefers the external cache directory and falls back to internal cache when external storage
     * is unavailable; both the report and the merged file live under this root.
     */
    private String getRootFilePath() {
        if (getExternalCacheDir() != null) {
            return getExternalCacheDir().getAbsolutePath();
        } else {
            return getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Requests an upload URL for the merged log with the user's token pair, then PUTs the file to
     * it. The name is "android_" plus the contact when that contact is only letters, digits or
     * underscores, otherwise "android_" plus the current millisecond time. For example, "user_01"
     * gives "android_user_01", while an email address gives "android_" followed by the timestamp.
     */
    private void getUploadLogUrl(final File file) {
        BaseApiClient baseApiClient = new BaseApiClient(user.getUserToken(), user.getUserTokenSecret());
        String android_name;
        String newString = Long.toString(System.currentTimeMillis());
        if (isAlphaDigitUnderline(userContact)) {
            android_name = "android_" + userContact;
        } else {
            android_name = "android_" + newString;
        }

        baseApiClient.uploadLog(user.getUserAccount(), android_name, new JsonResponseHandler() {

            @Override
            public void onResult(int code, String data) {
                // Reached when the response carries no JSON object; no upload happens then.
                AntsLog.d(TAG, "can't get upload url.");
            }

            @Override
            public void onJsonResult(int code, JSONObject jsonObject) {
                // optString yields an empty string when the key is absent, and the PUT is still
                // attempted with it.
                mUrl = jsonObject.optString("uploadUrl");
                AntsLog.d(TAG, "uploadUrl:" + mUrl);
                uploadFile(mUrl, file);
            }

        });
    }

    /**
     * The ^ and $ anchors make find() match only when the entire string qualifies, and the +
     * rejects an empty string. For example, "abc_1" matches, while "a.b" and "" do not.
     */
    private boolean isAlphaDigitUnderline(String value) {
        String regex = "^[a-zA-Z0-9_]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the report including LogBuffer lines. When the log switch is on and no merge is
     * already running, it starts the background merge whose result is uploaded. Any exception,
     * including a failed report write, is printed and the upload is skipped.
     */
    private void sendAppLog() {
        userContact = edtUser.getText().toString().trim();
        String content = edtContent.getText().toString().trim();

        try {
            File file = writeFeedbackAndLog(userContact, content, true);
            Boolean debugOn = ConfigStore.getLogSwitch() != 0;
            if (debugOn) {
                // Native library logs under external storage; each is merged only if it exists.
                File oldAvapisLog = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yunyi/yicamera/log/" + "/AVAPIs_log.txt");
                File oldIotcapiLog = new File((Environment.getExternalStorageDirectory().getAbsolutePath() + "/yunyi/yicamera/log/" + "/IOTCAPI_log.txt.0"));
                // The merged copy keeps the report's file name but sits directly in the cache root
                // rather than in its log subfolder.
                String mergeFileName = getRootFilePath() + File.separator
                        + file.getName();

                // Clearing the flag before execute keeps a second call from starting another merge
                // until onMergeFinished sets it back.
                if (bIsMergeFileTaskFinished) {
                    bIsMergeFileTaskFinished = false;

                    mergeFileAsyncTask = new MergeLogFilesTask(file, oldAvapisLog, oldIotcapiLog, mergeFileName);
                    mergeFileAsyncTask.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the untrimmed content and contact text with the device UIDs, question id, attachment
     * CSV and type. The Bundle overload handles failure and the Void overload handles success;
     * both hide the loading indicator.
     */
    private void sendFeedback2() {
        String content = edtContent.getText().toString();
        String nick = edtUser.getText().toString();
        int askType = feedbackSelectTypePosition + 1;//反馈类型
        AntsLog.d(TAG, "uids" + uids + "qid:" + qid + "askType:" + askType + "uploadurl:" + uploadUrls);
        HttpClientFactory.getClient(false).resetDevice(content, nick, uids, qid, uploadUrls, String.valueOf(askType), new ResultCallback<Void>() {

            @Override
            public void onResult(int code, final Bundle data) {
                AntsLog.e("===", "==反馈失败=" + code);
                dismissLoading();
                getHelper().showMessage(R.string.feedback_upload_failure);
            }

            @Override
            public void onResult(int code, Void result) {
                AntsLog.e("===", "==反馈成功=" + code);
                dismissLoading();
                showCommitSucDialog();
            }
        });
    }

    private void showCommitSucDialog() {
        optimizCommitSucDialog = new OptimizCommitSucDialog();
        optimizCommitSucDialog.show(getSupportFragmentManager(), "TAG");

    }

    /**
     * Both branches defer the keyboard call by 200 ms on the UI thread; showing targets the
     * current focus, and hiding uses edtUser's window token.
     */
    private void showInputKeyboard(boolean show) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(getCurrentFocus(), 0);
                }
            }, 200);
        } else {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(edtUser.getWindowToken(), 0);
                }
            }, 200);

        }
    }

    /*
     *   上传输入错误提示
     */
    private void showInputPhoneOrEmailFormateTip() {
        // Builds a custom styled toast near the bottom of the screen telling the user to enter
        // valid contact info.
        TextView tv = new TextView(this);
        tv.setText(R.string.profile_faq_enter_contact_info);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp), getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp),
                getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp), getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp));
        tv.setBackgroundResource(R.drawable.bg_head_shake_prompt);
        Toast toast = new Toast(this);
        toast.setView(tv);
        toast.setGravity(Gravity.BOTTOM, 0, 440);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same styled toast, anchored near the top, shown when the content field is empty.
     */
    private void showNoInputTip() {
        TextView tv = new TextView(this);
        tv.setText(R.string.profile_optimization_suggestion_hint8);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp), getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp),
                getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp), getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp));
        tv.setBackgroundResource(R.drawable.bg_head_shake_prompt);
        Toast toast = new Toast(this);
        toast.setView(tv);
        toast.setGravity(Gravity.TOP, 0, 540);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reads the whole file into memory and PUTs it as the request body with no content type.
     * Exceptions from reading or starting the request are only printed.
     */
    private void uploadFile(String uploadUrl, File mFile) {
        try {
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            HttpEntity entity = new ByteArrayEntity(getByte(mFile));
            asyncHttpClient.put(this, uploadUrl, entity, null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            AntsLog.d(TAG, "upload success！");
                            // Logs success; the returned value of isFinishing() is discarded.
                            isFinishing();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            AntsLog.d(TAG, "upload fail！");
                            dismissLoading();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the file fully into a byte array, looping because a single read may return fewer bytes
     * than requested; the loop ends at a full buffer or end of stream. A null file returns null.
     */
    public byte[] getByte(File file) throws Exception {
        byte[] b = null;
        if (file != null) {
            InputStream fis = new FileInputStream(file);
            int fs = (int) file.length();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(fs);
            if (fs > Integer.MAX_VALUE) {
                System.out.println("this file is max ");
                return null;
            } else {
                b = new byte[fs];
                int n;
                int offset = 0;
                while (offset < b.length
                        && (n = fis.read(b, offset, b.length - offset)) >= 0) {
                    bos.write(b, offset, n);
                    offset += n;
                }
                b = bos.toByteArray();
                bos.close();
                fis.close();
            }
        }
        return b;
    }

    /**
     * Writes a fresh report to <cache root>/log/<contact>_<account>.txt, overwriting any earlier
     * one. The file name uses the contact before "no input" substitution, so an empty contact
     * gives "_<account>.txt". The report holds labelled fields, then in the China region the
     * visible device UIDs, then optionally the LogBuffer lines.
     */
    private File writeFeedbackAndLog(String userContact, String content, boolean bWriteCrash) throws IOException {
        File logDir = new File(getRootFilePath() + "/log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File file = new File(logDir, userContact + "_" + user.getUserAccount() + ".txt");
        FileOutputStream fileWritter = new FileOutputStream(file);
        String deviceModel = Build.MODEL;
        if (userContact.equals("")) {
            userContact = "no input";
        }
        if (content.equals("")) {
            content = "no input";
        }
        String[] strInfoArray = null;
        // Only the China region adds the account id line; elsewhere the report has one field
        // fewer.
        if (RegionConfig.isChinaCountry()) {
            strInfoArray = new String[]{"ProductModel: " + deviceModel, "AppVersionInfo: " + getAppVersionInfo(this), "UserID: " + user.getUserAccount(), "Contact: " + userContact, "Advice: " + content};
        } else {
            strInfoArray = new String[]{"ProductModel: " + deviceModel, "AppVersionInfo: " + getAppVersionInfo(this), "Contact: " + userContact, "Advice: " + content};
        }
        // Each field line is followed by the line break pair twice, leaving a blank line between
        // fields.
        for (String strInfo : strInfoArray) {
            fileWritter.write(strInfo.getBytes());
            fileWritter.write(lineChange);
            fileWritter.write(lineChange);
        }

        if (RegionConfig.isChinaCountry()) {
            String UIDHead = "Devices Id:";//列举全部顺序排列
            fileWritter.write(UIDHead.getBytes());
            fileWritter.write(lineChange);
            //列举全部UID
            List<DeviceInfo> deviceList = null;
            // Lists every visible device from DevicesManager, not just the devices picked on this
            // screen.
            deviceList = DevicesManager.getInstance().getVisibleDevices();
            for (DeviceInfo deviceinfo : deviceList) {
                fileWritter.write(deviceinfo.UID.getBytes());
                fileWritter.write(lineChange);
            }
            fileWritter.write(lineChange);
            fileWritter.write(lineChange);
        }

        if (bWriteCrash) {
            int sIndex = LogBuffer.position;
            if (!LogBuffer.isFull) {
                for (int i = 0; i < sIndex; i++) {
                    fileWritter.write(LogBuffer.lines[i].getBytes());
                    fileWritter.write(lineChange);
                }
            } else {
                for (int i = sIndex; i < 2000; i++) {
                    fileWritter.write(LogBuffer.lines[i].getBytes());
                    fileWritter.write(lineChange);
                }
                for (int i = 0; i < sIndex; i++) {
                    fileWritter.write(LogBuffer.lines[i].getBytes());
                    fileWritter.write(lineChange);
                }
            }
        }
        // Four break pairs mark the end of the report; the merge appends native logs after them.
        fileWritter.write(lineChange);
        fileWritter.write(lineChange);
        fileWritter.write(lineChange);
        fileWritter.write(lineChange);
        fileWritter.flush();
        fileWritter.close();
        return file;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Keeps the new text so afterTextChanged can measure it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        temp = s;
    }

    /**
     * Updates the counter as count/200 on every change. When the text exceeds MAX_END, it deletes
     * from one before the selection start to the selection end, resets the text and restores the
     * cursor. setText re-enters this watcher, which recounts the trimmed text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        editStart = edtContent.getSelectionStart();
        editEnd = edtContent.getSelectionEnd();
        tvRestrictedCharacters.setText(temp.length() + "/200");
        /** 得到光标开始和结束位置，超过最大数后记录刚超出的数字索引进行控制 */
        if (temp.length() > MAX_END) {
            ToastUtil.showToast("当前输入超过限制");
            s.delete(editStart - 1, editEnd);
            int tempSelection = editStart;
            edtContent.setText(s);
            edtContent.setSelection(tempSelection);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepts only results from the picker launched with 6004 that carry a content Uri;
        // FilePathUtil resolves that Uri to a local path, and an empty path is ignored.
        if (requestCode == 6004 && data != null && data.getData() != null) {
            String path = FilePathUtil.getPath(this, data.getData());
            if (!TextUtils.isEmpty(path)) {
                try {
                    AntsLog.e("===", "==path=" + path);
                    new File(path);
                    if (!TextUtils.isEmpty(path)) {
                        // Both branches append the path and refresh, so images, videos and any
                        // other returned files are all listed.
                        if (path.endsWith("png") || path.endsWith("jpg")) {
                            selectPhotos.add(path);
                            rvFeedbackPhoto.getAdapter().notifyDataSetChanged();
                        } else {
                            selectPhotos.add(path);
                            rvFeedbackPhoto.getAdapter().notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the confirm button only; the device selector click is passed to the base class
     * first. Rapid repeat clicks are dropped by ClickFilter.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnOk) {
            if (!ClickFilter.isValidClick()) {
                return;
            }
            // Content is required; the contact may be left empty, but if filled it must be a valid
            // email or phone.
            if (TextUtils.isEmpty(edtContent.getText().toString())) {
                showNoInputTip();
            } else {
                boolean isValidInput = ValidatorUtil.isValidEmail(edtUser.getText().toString())
                        || ValidatorUtil.isValidPhone(edtUser.getText().toString());
                if (edtUser.getText().toString().isEmpty() || isValidInput) {
                    // With picks, the upload utility receives the path list; without picks, a
                    // StringListHolder built with no arguments is posted so the same subscriber
                    // sends the feedback.
                    if (selectPhotos != null && selectPhotos.size() > 0) {
                        new FeedbackUploadPhotoUtil(getLifecycle()).startUpload(selectPhotos);
                    } else {
                        RxBus.getInstance().post(new StringListHolder());
                    }
                } else {
                    showInputPhoneOrEmailFormateTip();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the start call in onCreate.
        LogBuffer.getInstance().stop();
    }

    /**
     * Background task that copies the report to a new file in the cache root and appends the last
     * bytes of each existing native log. onPostExecute then starts the upload on the main thread
     * and reopens the merge gate.
     */
    private class MergeLogFilesTask extends AsyncTask<Void, Void, File> {
        private File sourceFile;
        private File avapisLogFile;
        private File iotcapiLogFile;
        private String mergedFilePath;

        public MergeLogFilesTask(File newFile, File oldAvapisLogFile, File oldIotcapiLogFile, String mergeFileName) {
            sourceFile = newFile;
            avapisLogFile = oldAvapisLogFile;
            iotcapiLogFile = oldIotcapiLogFile;
            mergedFilePath = mergeFileName;
        }

        /**
         * Runs on the worker thread. The report is copied in 1 KB chunks, then each existing
         * native log is tailed. Any exception returns null, which skips the upload. The finally
         * block closes every stream that was opened.
         */
        public File mergeLogFiles(Void... params) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(sourceFile);
                boolean bMergeAvapisLog = false;
                boolean bMergeIotcapiLog = false;
                if (avapisLogFile.exists()) {
                    oldAvapisLogFileInputStream = new FileInputStream(avapisLogFile);
                    bMergeAvapisLog = true;
                }
                if (iotcapiLogFile.exists()) {
                    oldIotcapiLogFileInputStream = new FileInputStream(iotcapiLogFile);
                    bMergeIotcapiLog = true;
                }
                int readNet = 0;
                File mergedFile = new File(mergedFilePath);
                // The merged file is overwritten, so an earlier file with this name in the root
                // cache directory is replaced. This path is the root directory, not the "/log"
                // directory where sourceFile was written, so the two paths never match.
                fos = new FileOutputStream(mergedFile, false);
                byte[] data = new byte[1024];
                while (true) {
                    readNet = fis.read(data);
                    if (-1 == readNet) {
                        break;
                    } else {
                        fos.write(data, 0, readNet);
                    }
                }
                // Skips to the last CONTRAL_FILE_SIZE bytes of a longer log. For example, an
                // 800000-byte log skips 300000 and copies the final 500000. The nTempSize check
                // also stops the copy once more than that budget has been written.
                if (bMergeAvapisLog) {
                    if (avapisLogFile.length() > CONTRAL_FILE_SIZE) {
                        oldAvapisLogFileInputStream.skip(avapisLogFile.length() - CONTRAL_FILE_SIZE);
                    }
                    int nTempSize = 0;
                    while (true) {
                        readNet = oldAvapisLogFileInputStream.read(data);
                        if (-1 == readNet) {
                            break;
                        } else {
                            fos.write(data, 0, readNet);
                            nTempSize += readNet;
                        }
                        if (nTempSize > CONTRAL_FILE_SIZE)
                            break;
                    }
                    // Four break pairs separate the first log tail from the second one.
                    fos.write(lineChange);
                    fos.write(lineChange);
                    fos.write(lineChange);
                    fos.write(lineChange);
                }
                // Same tailing as the first log, without the trailing break pairs.
                if (bMergeIotcapiLog) {
                    if (iotcapiLogFile.length() > CONTRAL_FILE_SIZE) {
                        oldIotcapiLogFileInputStream.skip(iotcapiLogFile.length() - CONTRAL_FILE_SIZE);
                    }
                    int nTempSize = 0;
                    while (true) {
                        readNet = oldIotcapiLogFileInputStream.read(data);
                        if (-1 == readNet) {
                            break;
                        } else {
                            fos.write(data, 0, readNet);
                            nTempSize += readNet;
                        }
                        if (nTempSize > CONTRAL_FILE_SIZE)
                            break;
                    }
                }


                fos.flush();
                return mergedFile;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (null != fos) {
                        fos.close();
                    }
                    if (null != fis) {
                        fis.close();
                    }
                    if (null != oldAvapisLogFileInputStream) {
                        oldAvapisLogFileInputStream.close();
                    }
                    if (null != oldIotcapiLogFileInputStream) {
                        oldIotcapiLogFileInputStream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public File doInBackground(Void... params) {
            return mergeLogFiles(params);
        }

        @Override
        public void onPostExecute(File mergedFile) {
            onMergeFinished(mergedFile);
        }

        /**
         * A null result means the merge failed, so the upload is skipped, but the gate is still
         * reopened so a later sendAppLog can retry.
         */
        public void onMergeFinished(File mergeFile) {
            if (mergeFile != null) {
                AntsLog.d(TAG, "merge file is success!");
                getUploadLogUrl(mergeFile);
            }
            bIsMergeFileTaskFinished = true;

        }
    }
}
