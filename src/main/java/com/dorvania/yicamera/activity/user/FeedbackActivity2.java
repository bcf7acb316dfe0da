/*
 * Collects a feedback message, a contact, a chosen device set, a problem type and up to four photo
 * or video attachments, then submits them on two independent paths when the OK button is tapped.
 * One path writes a local text file with the feedback, device UIDs and the in-memory log ring. If
 * the log switch is on, a background task appends the tails of two SDK log files and the merged
 * file is PUT to an upload URL obtained from the server. The other path uploads the attachments,
 * or posts an empty StringListHolder when there are none. A StringListHolder arriving on RxBus
 * triggers sendFeedback2, which sends the feedback record and closes the screen on success.
 * LogBuffer is started in onCreate and stopped in onDestroy, and bIsMergeFileTaskFinished keeps
 * merges from overlapping.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.user.view.FeedbackSelectTypeView;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.event.DeviceListHolder;
import com.dorvania.yicamera.event.StringListHolder;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.FeedbackDeviceSelectDialogFragment;
import com.dorvania.yicamera.http.BaseApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.ClickFilter;
import com.dorvania.yicamera.util.FeedbackUploadPhotoUtil;
import com.dorvania.yicamera.util.FilePathUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.LogBuffer;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.glide.ImageLoader2;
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
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher for edtContent so the OK button tracks whether content is present, and
 * routes clicks on btnOk and tvDeviceSelect through its onClick override.
 */
public class FeedbackActivity2 extends SimpleBarRootActivity implements TextWatcher {

    private static final String TAG = "FeedbackActivity";

    /**
     * Byte cap on each SDK log tail. A longer log is skipped ahead to its last 500000 bytes, and
     * copying stops after the first 1024-byte buffer that pushes the count past the cap.
     */
    private static final long CONTRAL_FILE_SIZE = 500000;
    private EditText edtUser;
    private EditText edtContent;
    private Button btnOk;
    private TextView tvDeviceSelect;
    private TextView formatTip;
    private FeedbackSelectTypeView feedbackSelectTypeView;
    private MergeLogTask mergeFileAsyncTask;
    private User user;
    /**
     * CRLF pair written after entries and in runs as section separators in the feedback and merged
     * files.
     */
    byte[] lineChange = new byte[]{'\r', '\n'};
    private String userContact;
    /**
     * Opened by MergeLogTask in the background and closed in its finally block; a later merge
     * reassigns them.
     */
    private FileInputStream oldAvapisLogFileInputStream;
    private FileInputStream oldIotcapiLogFileInputStream;
    /**
     * Last list received in a DeviceListHolder; null until one arrives, and handed to the device
     * dialog as its starting selection.
     */
    private List<DeviceInfo> devices;
    private RecyclerView rvFeedbackPhoto;
    /**
     * Local paths of the chosen attachments, read directly by FeedbackPhotoAdapter and removed
     * from it by index.
     */
    private List<String> selectPhotos = new ArrayList<>();
    /**
     * Comma-joined UIDs of the selected devices, or "" after an empty selection; null if no
     * selection event has arrived.
     */
    private String uids;
    private String qid;
    /**
     * Zero-based index from the type selector; sendFeedback2 sends it plus one.
     */
    private int feedbackSelectTypePosition;
    /**
     * CSV of uploaded attachment addresses, set just before sendFeedback2 runs.
     */
    private String uploadUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback2);
        setTitle(R.string.feebback_title);
        // Question id from the launching intent; passed unchanged to the feedback request and may
        // be null.
        qid = getIntent().getStringExtra("feedback_question_id");
        edtUser = (EditText) findView(R.id.edtUser);
        // Prefills the contact with the account mobile number, or the account email when no mobile
        // is set.
        String mobile = UserManager.getInstance().getUser().getUserMobile();
        String email = "";
        if(TextUtils.isEmpty(mobile)){
            email = UserManager.getInstance().getUser().getUserEmail();
        }else{
            email = mobile;
        }
        edtUser.setText(email);
        edtUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only hides the format tip, once the field is empty or holds a valid phone or
                // email; showing it happens in onClick, so an invalid entry leaves the tip as it
                // was.
                if (edtUser.getText().toString().isEmpty()) {
                    formatTip.setVisibility(View.GONE);
                } else {
                    boolean correctFormat = ValidatorUtil.isValidPhone(edtUser.getText().toString()) || ValidatorUtil.isValidEmail(edtUser.getText().toString());
                    if(correctFormat){
                        formatTip.setVisibility(View.GONE);
                    }
                }
            }
        });
        feedbackSelectTypeView = (FeedbackSelectTypeView) findView(R.id.rl_feedback_view);
        feedbackSelectTypeView.setItemClickListener(new FeedbackSelectTypeView.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int position) {
                AntsLog.e("===", "=position:" + position);
                feedbackSelectTypePosition = position;
            }
        });
        edtContent = (EditText) findView(R.id.edtContent);
        // The activity's own afterTextChanged enables or disables btnOk from this field.
        edtContent.addTextChangedListener(this);
        btnOk = (Button) findView(R.id.btnOk);
        btnOk.setOnClickListener(this);
        tvDeviceSelect = (TextView) findView(R.id.tvDeviceSelect);
        tvDeviceSelect.setOnClickListener(this);
        formatTip = (TextView) findView(R.id.formatTip);
        rvFeedbackPhoto = findViewById(R.id.rvFeedbackPhoto);
        rvFeedbackPhoto.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter reads selectPhotos directly, so list changes only need notifyDataSetChanged.
        rvFeedbackPhoto.setAdapter(new FeedbackPhotoAdapter());
        user = UserManager.getInstance().getUser();
        // Starts recording log lines into the ring that writeFeedbackAndLog dumps; stopped in
        // onDestroy.
        LogBuffer.getInstance().start();
        // No merge is running yet, so the first submit may start one.
        bIsMergeFileTaskFinished = true;
        // Disposed with the activity's scope. Builds a display string and a UID string from the
        // chosen devices; for devices "A" (u1) and "B" (u2) it shows "A,B" and sets uids to
        // "u1,u2" once the trailing commas are deleted.
        RxBus.getInstance().toObservable(DeviceListHolder.class).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe((Consumer<DeviceListHolder>) m -> {
            devices = m.getDevices();

            // A null or empty list clears both the label and uids.
            if (devices != null && devices.size() > 0) {
                StringBuilder sb = new StringBuilder("");
                StringBuilder sbUids = new StringBuilder("");
                for (DeviceInfo info : devices) {
                    sb.append(info.nickName).append(",");
                    sbUids.append(info.getUid()).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sbUids.deleteCharAt(sbUids.length() - 1);
                uids = sbUids.toString();
                tvDeviceSelect.setText(sb);
            } else {
                uids = "";
                tvDeviceSelect.setText("");
            }
        });
        // Marks the end of the attachment stage: the holder's CSV becomes uploadUrls and the
        // feedback request is sent. Each event sends one request.
        RxBus.getInstance().toObservable(StringListHolder.class).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe((Consumer<StringListHolder>) m -> {
            uploadUrls = m.toCsvString();
            sendFeedback2();
        });
    }

    private void sendFeedback2() {
        String adviceContent = edtContent.getText().toString();
        String contact = edtUser.getText().toString();
        // Evaluated left to right as int addition and then string concatenation, so position 2
        // becomes "3".
        String version = 1+feedbackSelectTypePosition+"";
        // Sends content, contact, UIDs, question id, attachment CSV and the type value. The Void
        // overload is the success path, which closes the screen; the Bundle overload is the
        // failure path, which keeps it open for a retry.
        HttpClientFactory.getClient(false).resetDevice(adviceContent, contact, uids, qid, uploadUrls,version,new ResultCallback<Void>() {
            @Override
            public void onResult(int code, Void aVoid) {
                AntsLog.e("===", "==反馈成功="+code);
                dismissLoading();
                finish();
                getHelper().showToast(R.string.feedback_upload_success);
            }

            @Override
            public void onResult(int code, Bundle bundle) {
                AntsLog.e("===", "==反馈失败="+code);
                dismissLoading();
                getHelper().showToast(R.string.feedback_upload_failure);
            }
        });
    }

    /**
     * Prefers the external cache directory and falls back to internal cache when it is
     * unavailable; both the log directory and the merged file live under it.
     */
    private String getRootFilePath() {
        if (getExternalCacheDir() != null) {
            return getExternalCacheDir().getAbsolutePath();
        } else {
            return getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Returns versionName and versionCode separated by a space, for example "2.1 45", or "" if the
     * lookup throws.
     */
    private String getAppVersionInfo(Context context) {
        String verName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            verName = packInfo.versionName + " " + packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Reads a whole file into memory for the PUT body and returns null for a null file. The size
     * is taken from file.length() cast to int.
     */
    public byte[] getByte(File file) throws Exception {

        byte[] data = null;
        if (file != null) {
            InputStream input = new FileInputStream(file);
            int length = (int) file.length();
            ByteArrayOutputStream output = new ByteArrayOutputStream(length);

            if (length > Integer.MAX_VALUE) {
                System.out.println("this file is max ");
                return null;
            }
            byte[] buffer = new byte[length];
            int count = -1;
            int offset = 0;
            // Each read fills the buffer at the running offset and that chunk is copied to the
            // output; the loop ends when the stream reports end or the offset reaches the length.
            while ((count = input.read(buffer, offset, length - offset)) >= 0 && offset < length) {
                output.write(buffer, offset, count);
                offset += count;
            }

            data = output.toByteArray();

            output.close();

            input.close();

        }
        return data;
    }

    private void getUploadLogUrl(final File destFile) {

        BaseApiClient client = new BaseApiClient(user.getUserToken(), user.getUserTokenSecret());
        long time = System.currentTimeMillis();
        String tagTime = Long.toString(time);
        String account;
        if (isAlphaDigitUnderline(userContact)) {
            account = userContact;
        } else {
            account = tagTime;
        }
        client.uploadLog(user.getUserAccount(), "android_" + (account), new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject json) {
                // Kept in mUrl and used at once; the failure overload only logs, so no upload
                // happens without a URL.
                mUrl = json.optString("uploadUrl");
                AntsLog.d(TAG, "uploadUrl:" + mUrl);
                uploadFile(mUrl, destFile);
            }

            @Override
            public void onResult(int code, String reason) {
                AntsLog.d(TAG, "can't get upload url.");
            }
        });
    }

    /**
     * The pattern is anchored at both ends, so the whole string must be letters, digits or
     * underscores; an empty string fails because + needs at least one character.
     */
    private boolean isAlphaDigitUnderline(String input) {
        String regEx = "^[a-zA-Z0-9_]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the whole file as a raw byte entity with no content type. A read error in getByte is
     * caught below, so no request is made. Loading is dismissed here only on failure; on success
     * it is left to the feedback request callback.
     */
    private void uploadFile(String url, File destFile) {
        try {
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.put(FeedbackActivity2.this, url, new ByteArrayEntity(getByte(destFile)), null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    AntsLog.d(TAG, "upload success！");
                    if (isFinishing()) {
                        return;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    AntsLog.d(TAG, "upload fail！");
                    dismissLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the feedback text, device UIDs and, when auto is true, the log ring into
     * log/<contact>_<account>.txt, truncating any earlier file. The name is built before empty
     * fields are replaced, so an empty contact gives "_<account>.txt" while the body says "no
     * input".
     */
    private File writeFeedbackAndLog(String userContact, String userAdvice, boolean auto) throws IOException {
        File logDir = new File(getRootFilePath() + "/log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File logFile = new File(logDir, userContact + "_" + user.getUserAccount() + ".txt");

        FileOutputStream mFileOutputStream = new FileOutputStream(logFile);

        if (userContact.equals("")) {
            userContact = "no input";
        }
        if (userAdvice.equals("")) {
            userAdvice = "no input";
        }

        String[] userInfos;
        // The EU variant leaves out the user id here and also the device UID section below.
        if (!RegionConfig.isEuServer()) {
            userInfos = new String[]{
                    "ProductModel: " + Build.MODEL,
                    "AppVersionInfo: " + getAppVersionInfo(FeedbackActivity2.this),
                    "UserID: " + user.getUserAccount(),
                    "Contact: " + userContact,
                    "Advice: " + userAdvice,
            };
        } else {
            userInfos = new String[]{
                    "ProductModel: " + Build.MODEL,
                    "AppVersionInfo: " + getAppVersionInfo(FeedbackActivity2.this),
                    "Contact: " + userContact,
                    "Advice: " + userAdvice,
            };
        }
        // Each entry is followed by two CRLFs, so entries are separated by a blank line.
        for (String info : userInfos) {
            mFileOutputStream.write(info.getBytes());
            mFileOutputStream.write(lineChange);
            mFileOutputStream.write(lineChange);
        }

        // Lists every device known to DevicesManager, not only the ones picked in the dialog.
        if (!RegionConfig.isEuServer()) {
            mFileOutputStream.write("Devices Id:".getBytes());
            mFileOutputStream.write(lineChange);
            for (DeviceInfo d : DevicesManager.getInstance().getDeviceList()) {
                mFileOutputStream.write(d.UID.getBytes());
                mFileOutputStream.write(lineChange);
            }
            mFileOutputStream.write(lineChange);
            mFileOutputStream.write(lineChange);
        }
        if (auto) {
            // The log buffer is a ring of 2000 lines; once full, the oldest lines start at the head index
            int headIndex = LogBuffer.position;
            boolean full = LogBuffer.isFull;
            if (!full) {
                for (int i = 0; i < headIndex; i++) {
                    mFileOutputStream.write(LogBuffer.lines[i].getBytes());
                    mFileOutputStream.write(lineChange);
                }
            } else {
                for (int i = headIndex; i < 2000; i++) {
                    mFileOutputStream.write(LogBuffer.lines[i].getBytes());
                    mFileOutputStream.write(lineChange);
                }
                for (int i = 0; i < headIndex; i++) {
                    mFileOutputStream.write(LogBuffer.lines[i].getBytes());
                    mFileOutputStream.write(lineChange);
                }
            }
        }
        // Trailing CRLFs set this file apart from the SDK logs appended after it in the merge.
        mFileOutputStream.write(lineChange);
        mFileOutputStream.write(lineChange);
        mFileOutputStream.write(lineChange);
        mFileOutputStream.write(lineChange);

        mFileOutputStream.flush();
        mFileOutputStream.close();

        return logFile;
    }

    /**
     * Upload URL from the most recent successful request.
     */
    private String mUrl;
    /**
     * False while a MergeLogTask runs and reset in onMergeComplete; both are touched on the main
     * thread, since onPostExecute runs there.
     */
    private boolean bIsMergeFileTaskFinished;

    /**
     * Always writes the feedback file first. The merge and upload happen only when the configured
     * log switch is non-zero, and only if no earlier merge is still running; otherwise the file is
     * written and nothing more happens on this path.
     */
    private void sendAppLog() {
        userContact = edtUser.getText().toString().trim();
        String userAdvice = edtContent.getText().toString().trim();
        try {
            File userLogFile = writeFeedbackAndLog(userContact, userAdvice, true);
            boolean bSend = ConfigStore.getLogSwitch() == 0 ? false : true;
            if (!bSend) {
                return;
            }

            // Fixed SDK log locations on external storage; MergeLogTask skips whichever of them
            // does not exist.
            File avapisLogFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yunyi/yicamera/log/" + "/AVAPIs_log.txt");
            File iotcapiLogFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yunyi/yicamera/log/" + "/IOTCAPI_log.txt.0");
            // Same name as the feedback file but in the cache root instead of its log
            // subdirectory.
            String userLogFilePath = getRootFilePath() + File.separator + userLogFile.getName();

            if (bIsMergeFileTaskFinished) {
                bIsMergeFileTaskFinished = false;
                mergeFileAsyncTask = new MergeLogTask(userLogFile, avapisLogFile, iotcapiLogFile, userLogFilePath);
                mergeFileAsyncTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in the background and concatenates the feedback file with the tail of the AVAPIs log,
     * then four CRLFs, then the tail of the IOTCAPI log. It returns the new file, or null if any
     * step throws, and hands the result to onMergeComplete on the main thread.
     */
    private class MergeLogTask extends AsyncTask<Void, Void, File> {
        private File feedbackLogFile;
        private File avapisLogFile;
        private File iotcapiLogFile;
        private String outputPath;

        public MergeLogTask(File feedbackLog, File avapsLog, File iotcapiLog, String outputFile) {
            feedbackLogFile = feedbackLog;
            avapisLogFile = avapsLog;
            iotcapiLogFile = iotcapiLog;
            outputPath = outputFile;
        }

        @Override
        protected File doInBackground(Void... voids) {

            FileInputStream feedBackfin = null;
            boolean haveAvapsLogFile = false;
            boolean haveIotcapiLogFile = false;
            FileOutputStream fileOutputStream = null;
            try {
                feedBackfin = new FileInputStream(feedbackLogFile);
                if (avapisLogFile.exists()) {
                    oldAvapisLogFileInputStream = new FileInputStream(avapisLogFile);
                    haveAvapsLogFile = true;
                }
                if (iotcapiLogFile.exists()) {
                    oldIotcapiLogFileInputStream = new FileInputStream(iotcapiLogFile);
                    haveIotcapiLogFile = true;
                }

                File newFile = new File(outputPath);
                // The file is overwritten on each merge. It sits in the root cache dir, not in /log,
                // so it is separate from the feedback file. A later send with the same contact and
                // account replaces what is already there.
                fileOutputStream = new FileOutputStream(newFile, false);
                int byteread = 0;
                byte[] buffer = new byte[1024];
                // The feedback file is copied in full in 1024-byte chunks; only the SDK logs are
                // capped.
                while ((byteread = feedBackfin.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteread);
                }
                if (haveAvapsLogFile) {
                    // Only the last part of a large log is appended
                    if (avapisLogFile.length() > CONTRAL_FILE_SIZE) {
                        // Skips to the tail: a 800000-byte log skips 300000 bytes and copies the
                        // final 500000.
                        oldAvapisLogFileInputStream.skip(avapisLogFile.length() - CONTRAL_FILE_SIZE);
                    }
                    int total = 0;
                    while ((byteread = oldAvapisLogFileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteread);
                        total += byteread;
                        // After the skip, about the cap is left, so this break mostly guards a
                        // file that grew during the copy.
                        if (total > CONTRAL_FILE_SIZE) {
                            break;
                        }
                    }
                    // This separator is written only after the AVAPIs part, and only if that log
                    // existed.
                    fileOutputStream.write(lineChange);
                    fileOutputStream.write(lineChange);
                    fileOutputStream.write(lineChange);
                    fileOutputStream.write(lineChange);
                }
                if (haveIotcapiLogFile) {
                    if (iotcapiLogFile.length() > CONTRAL_FILE_SIZE) {
                        oldIotcapiLogFileInputStream.skip(iotcapiLogFile.length() - CONTRAL_FILE_SIZE);
                    }
                    int total = 0;
                    while ((byteread = oldIotcapiLogFileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteread);
                        total += byteread;
                        if (total > CONTRAL_FILE_SIZE) {
                            break;
                        }
                    }
                }
                fileOutputStream.flush();
                return newFile;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs before the return in the try block, so the returned file is already closed.
                try {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                    if (oldIotcapiLogFileInputStream != null)
                        oldIotcapiLogFileInputStream.close();
                    if (oldAvapisLogFileInputStream != null)
                        oldAvapisLogFileInputStream.close();
                    if (feedBackfin != null)
                        feedBackfin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception; onMergeComplete then skips the upload.
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            onMergeComplete(file);
        }

        /**
         * Only a successful merge goes on to fetch an upload URL. The flag is reset on both
         * outcomes, so a failed merge does not block the next submit.
         */
        public void onMergeComplete(File outputFile) {
            if (outputFile != null) {
                AntsLog.d(TAG, "merge file is success!");
                getUploadLogUrl(outputFile);
            }
            bIsMergeFileTaskFinished = true;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnOk:
                // ClickFilter drops taps it does not count as valid clicks, so a quick second tap
                // does not submit twice.
                if (!ClickFilter.isValidClick()) {
                    return;
                }
                // An empty contact is allowed; a non-empty one must be a valid phone or email.
                // Otherwise the tip is shown and nothing is sent or shown as loading.
                boolean formatOk = ValidatorUtil.isValidPhone(edtUser.getText().toString()) ||
                        ValidatorUtil.isValidEmail(edtUser.getText().toString());
                if (!edtUser.getText().toString().isEmpty() && !formatOk) {
                    formatTip.setVisibility(View.VISIBLE);
                    break;
                }
                formatTip.setVisibility(View.GONE);
                showLoading();
                // The log upload runs independently of the feedback request below; loading is
                // dismissed by the feedback callback or by a failed log PUT.
                sendAppLog();
                // With attachments, the upload utility takes over. Without them, an empty holder
                // is posted at once so the StringListHolder subscriber sends the feedback straight
                // away.
                if(selectPhotos != null && selectPhotos.size() > 0){
                    FeedbackUploadPhotoUtil uploadPhotoUtil = new FeedbackUploadPhotoUtil(getLifecycle());
                    uploadPhotoUtil.startUpload(selectPhotos);
                }else{
                    RxBus.getInstance().post(new StringListHolder());
                }

                break;
            case R.id.tvDeviceSelect:
                // Passes the current devices list, null until a DeviceListHolder has arrived, so
                // the dialog starts from the existing selection.
                FeedbackDeviceSelectDialogFragment fragment = new FeedbackDeviceSelectDialogFragment();
                fragment.setSelectDevice(devices);
                fragment.show(getSupportFragmentManager());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Not trimmed, so whitespace-only content still enables the button.
        if (edtContent.getText().toString().isEmpty()) {
            btnOk.setEnabled(false);
        } else {
            btnOk.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the start in onCreate so the ring stops recording once the screen is gone.
        LogBuffer.getInstance().stop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6004 is the request code used by the add cell's picker in FeedbackPhotoAdapter.
        switch (requestCode) {
            case 6004://图片选择
                if (data == null || data.getData() == null) {
                    return;
                }
                String path = FilePathUtil.getPath(this, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    try {
                        AntsLog.e("===", "==path=" + path);
                        long fileSize = FileUtils2.getFileSize(new File(path));
                        AntsLog.e("===", "==size=" + fileSize / (1024f * 1024));
                        if (!TextUtils.isEmpty(path)) {
                            // Only a path ending in png or jpg gets the 2 MiB image limit;
                            // anything else gets the 8 MiB video limit, so "a.jpeg" falls in the
                            // video branch.
                            if (!path.endsWith("png") && !path.endsWith("jpg")) {
                                //视频
                                if (fileSize < 8 * 1024 * 1024) {
                                    selectPhotos.add(path);
                                    rvFeedbackPhoto.getAdapter().notifyDataSetChanged();
                                } else {
                                    getHelper().showToastText("视频大小不能超过8M");
                                }
                            } else {
                                if (fileSize < 2 * 1024 * 1024) {
                                    selectPhotos.add(path);
                                    rvFeedbackPhoto.getAdapter().notifyDataSetChanged();
                                } else {
                                    getHelper().showToastText("图片大小不能超过2M");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Shows one cell per attachment plus an add cell while there are fewer than four. Two
     * attachments give three cells; four give four cells with no add cell, so no further picks can
     * be started here.
     */
    private class FeedbackPhotoAdapter extends BaseRecyclerAdapter {

        public FeedbackPhotoAdapter() {
            super(R.layout.layout_feedback_select_photo_item);
        }

        @Override
        public int getItemCount() {
            if (selectPhotos.size() < 4) {
                return selectPhotos.size() + 1;
            }
            return 4;

        }

        /**
         * A position past the last attachment is the add cell, which hides the preview and close
         * icon and shows only the add icon.
         */
        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {
            //非视频，非图片
            if (position >= selectPhotos.size()) {
                //删除
                holder.getImageView(R.id.ivFeedbackImg).setVisibility(View.GONE);
                holder.getImageView(com.syvolin.cloud.R.id.ivClose).setVisibility(View.GONE);
                //添加
                holder.getImageView(R.id.ivAdd).setVisibility(View.VISIBLE);
                // Opens the system content picker for any openable item, narrowed to video and
                // image MIME types; the result comes back in onActivityResult under 6004.
                holder.getImageView(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent albumIntent;
                            albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            albumIntent.setType("*/*");
                            albumIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});

                        startActivityForResult(albumIntent, 6004);
                    }
                });
            } else {
                String path = selectPhotos.get(position);
                //删除
                holder.getImageView(R.id.ivFeedbackImg).setVisibility(View.VISIBLE);
                ImageLoader2.load(FeedbackActivity2.this, path, holder.getImageView(R.id.ivFeedbackImg));
                holder.getImageView(com.syvolin.cloud.R.id.ivClose).setVisibility(View.VISIBLE);
                //添加
                holder.getImageView(R.id.ivAdd).setVisibility(View.GONE);
                // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                // every cell, so the captured positions are refreshed after each removal.
                holder.getImageView(com.syvolin.cloud.R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPhotos.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

        }
    }
}
