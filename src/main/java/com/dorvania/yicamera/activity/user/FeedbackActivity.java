/*
 * Collects a user's feedback, writes it with device details and optionally recent in-app log lines
 * into a text file, and uploads that file to a URL that the server hands out. A click runs
 * sendFeedback, which builds the file through writeFeedbackAndLog and then either asks for the
 * upload URL at once or first runs MergeFileTask to append tails of two older log files.
 * getUploadLogUrl gets the URL and passes it to uploadFile, which sends the whole file with an
 * HTTP PUT. The loading indicator is shown before these steps, and each success or failure branch
 * dismisses it. The bIsMergeFileTaskFinished flag makes sure only one merge runs at a time.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.BaseApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.LogBuffer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.log.AntsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import org.json.JSONObject;

public class FeedbackActivity extends SimpleBarRootActivity implements
		TextWatcher {
	private static final String TAG = "FeedbackActivity";
	private EditText edtUser;
	private EditText edtContent;
	private CheckBox syncSysLog;
	private Button btnOk;
	/**
	 * Carriage return and line feed bytes, written as the line break between every entry in the
	 * generated files.
	 */
	byte[] lineChange = { 0xD, 0xA };
	private User user;
	private MergeFileTask mergeFileAsyncTask;
	/**
	 * True while no merge is running; set true in onCreate and again in onMergeResult, and set
	 * false just before a merge starts.
	 */
	private boolean bIsMergeFileTaskFinished;
	private String mUrl;
	private String userContact;

	/**
	 * Runs the file merge on a background thread, then hands the result to onMergeResult on the
	 * main thread, where it is safe to touch the UI.
	 */
	private class MergeFileTask extends AsyncTask<Void, Void, File> {
		private File sourceFile;
		private File avapisLogFile;
		private File iotcapiLogFile;
		private String mergedFilePath;

		public MergeFileTask(File src, File avapisLogFile,
				File iotcapiLogFile, String mergedFilePath) {
			sourceFile = src;
			this.avapisLogFile = avapisLogFile;
			this.iotcapiLogFile = iotcapiLogFile;
			this.mergedFilePath = mergedFilePath;
		}

		/**
		 * Writes the feedback file first, then at most about CONTRAL_FILE_SIZE bytes from the end
		 * of each old log that exists, into a new file at mergedFilePath. It returns null on any
		 * exception, so the caller treats null as failure.
		 */
		public File mergeFiles(Void... params) {
			FileInputStream fis = null;
			FileOutputStream fileOutputStream = null;
			try {
				boolean bAvapisLogFileExist = false;
				boolean bIotcapiLogFileExist = false;

				fis = new FileInputStream(sourceFile);
				if (avapisLogFile.exists()) {
					bAvapisLogFileExist = true;
					// These streams are fields of the outer activity, not locals, and the finally
					// block below closes them.
					oldAvapisLogFileInputStream = new FileInputStream(
							avapisLogFile);
				}
				if (iotcapiLogFile.exists()) {
					bIotcapiLogFileExist = true;
					oldIotcapiLogFileInputStream = new FileInputStream(
							iotcapiLogFile);
				}

				File mergefile = new File(mergedFilePath);
				// This replaces any earlier merged file, so the feedback text comes first and the
				// log tails follow it.
				fileOutputStream = new FileOutputStream(mergefile, false);
				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = fis.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}

				// Append the tail of the old AVAPIs log
				if (bAvapisLogFileExist) {
					// Only the tail is kept: a 1,200,000-byte log skips 700,000 bytes, leaving the
					// last 500,000 to copy.
					if (avapisLogFile.length() > CONTRAL_FILE_SIZE) {
						// Skip
						oldAvapisLogFileInputStream.skip(avapisLogFile
								.length()
								- CONTRAL_FILE_SIZE);
					}
					int totalBytesRead = 0;
					while ((bytesRead = oldAvapisLogFileInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, bytesRead);
						totalBytesRead += bytesRead;
						// The check runs after each write, so the copied amount can go past the
						// cap by less than one 1024-byte buffer.
						if (totalBytesRead > CONTRAL_FILE_SIZE) {
							break;
						}
					}
					// Four line breaks separate the AVAPIs tail from the IOTCAPI tail that
					// follows.
					fileOutputStream.write(lineChange);
					fileOutputStream.write(lineChange);
					fileOutputStream.write(lineChange);
					fileOutputStream.write(lineChange);
				}

				// Append the tail of the old IOTCAPI log
				if (bIotcapiLogFileExist) {
					if (iotcapiLogFile.length() > CONTRAL_FILE_SIZE) {
						// Skip
						oldIotcapiLogFileInputStream.skip(iotcapiLogFile
								.length()
								- CONTRAL_FILE_SIZE);
					}
					int totalBytesRead = 0;
					while ((bytesRead = oldIotcapiLogFileInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, bytesRead);
						totalBytesRead += bytesRead;
						if (totalBytesRead > CONTRAL_FILE_SIZE) {
							break;
						}
					}
				}

				fileOutputStream.flush();
				return mergefile;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOutputStream != null)
						fileOutputStream.close();
					if (fis != null)
						fis.close();
					if (oldAvapisLogFileInputStream != null)
						oldAvapisLogFileInputStream.close();
					if (oldIotcapiLogFileInputStream != null)
						oldIotcapiLogFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread. On success it moves on to the upload-URL request, which keeps
		 * the loading indicator up. On failure it closes the indicator and shows an error. Either
		 * way it marks the task finished, so the next click can start a new merge.
		 */
		public void onMergeResult(File mergeFile) {
			if (mergeFile != null) {
				AntsLog.d(TAG, "merge file is success!");
				getUploadLogUrl(mergeFile);
			} else {
				AntsLog.d(TAG, "merge file is failed!");
				dismissLoading();
				getHelper().showMessage(R.string.feedback_upload_failure);
			}

			bIsMergeFileTaskFinished = true;
		}

		@Override
		public File doInBackground(Void... params) {
			return mergeFiles(params);
		}

		@Override
		public void onPostExecute(File mergeFile) {
			onMergeResult(mergeFile);
		}
	}

	/**
	 * Joins the version name and code with a space, so name 3.1 and code 42 give "3.1 42". Any
	 * lookup failure gives an empty string.
	 */
	private String getAppVersionInfo(Context context) {
		String versioninfo;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versioninfo = pi.versionName + " " + pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			versioninfo = "";
		}
		return versioninfo;
	}

	/**
	 * Uses the external cache directory when one is available and falls back to internal cache, so
	 * the feedback files always have a writable place.
	 */
	private String getRootFilePath() {
		if (getExternalCacheDir() != null) {
			return getExternalCacheDir().getAbsolutePath();
		} else {
			return getCacheDir().getAbsolutePath();
		}
	}

	/**
	 * Largest number of bytes taken from the end of each old log during a merge.
	 */
	private static final long CONTRAL_FILE_SIZE = 500000;
	private FileInputStream oldAvapisLogFileInputStream;
	private FileInputStream oldIotcapiLogFileInputStream;

	private void getUploadLogUrl(final File file) {
		BaseApiClient apiClient = new BaseApiClient(user.getUserToken(),
				user.getUserTokenSecret());
		String uidTemp = Long.toString(System.currentTimeMillis());
		if (isAlphaDigitUnderline(userContact))
			uidTemp = userContact;
		apiClient.uploadLog(user.getUserAccount(), "android_"
				+ uidTemp, new JsonResponseHandler() {
			@Override
			public void onResult(int resultCode,String content) {
				// This callback is treated as the failure path, so the indicator is closed and no
				// upload happens.
				AntsLog.d(TAG, "can't get upload url.");
				dismissLoading();
				getHelper().showMessage(R.string.feedback_upload_failure);
			}
			@Override
			public void onJsonResult(int resultCode, JSONObject response) {
				// optString yields an empty string when the key is missing, and that value is
				// still passed on to uploadFile.
				mUrl = response.optString("uploadUrl");
				AntsLog.d(TAG, "uploadUrl:" + mUrl);
				uploadFile(mUrl, file);
			}
		});
	}

	private boolean isAlphaDigitUnderline(String account) {
		String encodeUserAccount = account;
		// The pattern is anchored at both ends, so find succeeds only when the whole string is
		// letters, digits or underscores; an empty string fails because of the +.
		Pattern p = Pattern.compile("^[a-zA-Z0-9_]+$");
		Matcher m = p.matcher(encodeUserAccount);
		if (m.find()) {
			return true;
		}
		return false;
	}

	private void sendFeedback() {
		userContact = edtUser.getText().toString().trim();
		String userAdvice = edtContent.getText().toString().trim();
		// Contact and advice are required only when the log checkbox is off. With logs attached,
		// empty fields are allowed and are later written as "no input".
		if (!syncSysLog.isChecked() ) {
			if (userContact.equals("")) {
				getHelper().showMessage(R.string.feedback_require_contact);
				return;
			}
			if (userAdvice.equals("")) {
				getHelper().showMessage(R.string.feedback_require_advice);
				return;
			}
		}
		File file;
		try {
			file = writeFeedbackAndLog(userContact, userAdvice,
					syncSysLog.isChecked());
			// When the log switch is on, the old AVAPIs/IOTCAPI logs are merged into the upload
			boolean bSendToLogServer = false;
			// A log switch of 0 uploads the feedback file directly; any other value merges in the
			// old log tails first.
			if (ConfigStore.getLogSwitch() == 0) {
				bSendToLogServer = false;
			} else {
				bSendToLogServer = true;
			}
			
			if (bSendToLogServer) {
				// The merged file keeps the source file's name but sits in the cache root rather
				// than its log subfolder, so it never overwrites its own input.
				final String mergeFilePath =  getRootFilePath() + File.separator + file.getName();
				final File avapisLogFilePath = new File(FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication()) + "/yunyi/yicamera/log//AVAPIs_log.txt");
				final File iotcapiLogFilePath = new File(FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication()) + "/yunyi/yicamera/log//IOTCAPI_log.txt.0");
				
				// A click while a merge is still running does nothing, so two tasks never write
				// the same merged file.
				if(bIsMergeFileTaskFinished){	
					// show progress dialog before request server
					showLoading();
					bIsMergeFileTaskFinished = false;		
					mergeFileAsyncTask = new MergeFileTask(file,avapisLogFilePath,iotcapiLogFilePath,mergeFilePath);
					mergeFileAsyncTask.execute();
				}
			}else{
				showLoading();
				getUploadLogUrl(file);
			}
		} catch (Exception e) {
			dismissLoading();
			e.printStackTrace();
			getHelper().showMessage(R.string.feedback_upload_failure);
		}
	}

	/**
	 * Reads the whole file into memory and PUTs it to the given URL. On success it shows a dialog
	 * whose OK button closes the activity, but only if the activity is not already finishing.
	 */
	private void uploadFile(String url, File uploadFile) {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.put(FeedbackActivity.this, url, new ByteArrayEntity(
					getByte(uploadFile)),null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
					AntsLog.d(TAG, "upload success！");

					dismissLoading();
					if (!isFinishing()) {
						getHelper().showDialog(R.string.feedback_upload_success,
								R.string.ok, new DialogButtonListener() {
									@Override
									public void onNegativeClick(SimpleDialogFragment fragment) {
									}

									@Override
									public void onPositiveClick(SimpleDialogFragment fragment) {
										finish();
									}
								});
					}
				}

				@Override
				public void onFailure(int statusCode,
						cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
						Throwable error) {
					AntsLog.d(TAG, "upload fail！");
					dismissLoading();
					getHelper().showMessage(R.string.feedback_upload_failure);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
			getHelper().showMessage(R.string.feedback_upload_failure);
		}
	}

	/**
	 * Builds the text file that gets uploaded. It overwrites any earlier file of the same name,
	 * because FileOutputStream truncates by default.
	 */
	private File writeFeedbackAndLog(String userContact, String userAdvice,
			boolean syncSysLog) throws IOException {
		File saveLogDir = new File(getRootFilePath() + "/log");
		if (!saveLogDir.exists()) {
			saveLogDir.mkdirs();
		}
		// The name is built before empty fields are swapped for "no input", so an empty contact
		// for account "u1" yields "_u1.txt".
		File fileDir = new File(saveLogDir, userContact + "_"
				+ user.getUserAccount() + ".txt");
		FileOutputStream fileOutputStream = new FileOutputStream(fileDir);
		if (userContact.equals(""))
			userContact = "no input";
		if (userAdvice.equals(""))
			userAdvice = "no input";

		String logContent[] = null;

		// China-region builds add a UserID line and, below, the UIDs of the visible devices; other
		// regions write only model, version, contact and advice.
		if (RegionConfig.isChinaCountry()) {
			logContent = new String[5];
			logContent[0] = "ProductModel: " + android.os.Build.MODEL;
			logContent[1] = "AppVersionInfo: "
					+ getAppVersionInfo(this);
			logContent[2] = "UserID: "
					+ user.getUserAccount();
			logContent[3] = "Contact: " + userContact;
			logContent[4] = "Advice: " + userAdvice;
		} else {
			logContent = new String[4];
			logContent[0] = "ProductModel: " + android.os.Build.MODEL;
			logContent[1] = "AppVersionInfo: "
					+ getAppVersionInfo(this);
			
			logContent[2] = "Contact: " + userContact;
			logContent[3] = "Advice: " + userAdvice;
		}
		for (String string : logContent) {
			fileOutputStream.write(string.getBytes());
			fileOutputStream.write(lineChange);
			fileOutputStream.write(lineChange);
		}
		if(RegionConfig.isChinaCountry()) {
			fileOutputStream.write("Devices Id:".getBytes());
			fileOutputStream.write(lineChange);
			for (DeviceInfo deviceInfo2 : DevicesManager.getInstance().getVisibleDevices()) {
				fileOutputStream.write(deviceInfo2.UID.getBytes());
				fileOutputStream.write(lineChange);
			}
			fileOutputStream.write(lineChange);
			fileOutputStream.write(lineChange);
		}

		if (syncSysLog) {
			int head = LogBuffer.position;
			boolean bFull = LogBuffer.isFull;

			// The log buffer is circular: once full, the oldest lines start at head
			if (!bFull) {
				for (int index = 0; index < head; index++) {
					fileOutputStream.write(LogBuffer.lines[index].getBytes());
					fileOutputStream.write(lineChange);
				}
			} else {
				for (int index = head; index < 2000; index++) {
					fileOutputStream.write(LogBuffer.lines[index].getBytes());
					fileOutputStream.write(lineChange);
				}
				for (int index = 0; index < head; index++) {
					fileOutputStream.write(LogBuffer.lines[index].getBytes());
					fileOutputStream.write(lineChange);
				}
			}
		}

		// Trailing blank lines keep this content apart from any log tail that a merge appends.
		fileOutputStream.write(lineChange);
		fileOutputStream.write(lineChange);
		fileOutputStream.write(lineChange);
		fileOutputStream.write(lineChange);

		fileOutputStream.flush();
		fileOutputStream.close();
		return fileDir;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Enable the OK button only when both fields are filled
		if (!edtUser.getText().toString().isEmpty()
				&& !edtContent.getText().toString().isEmpty())
			btnOk.setEnabled(true);
		else
			btnOk.setEnabled(false);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_feedback);
		setTitle(R.string.feebback_title);

		edtUser = (EditText) findView(R.id.edtUser);
		edtContent = (EditText) findView(R.id.edtContent);
		edtUser.addTextChangedListener(this);
		edtContent.addTextChangedListener(this);
		syncSysLog = (CheckBox) findView(R.id.syncSysLog);
		// Logs are attached by default, which also lifts the requirement that both fields be
		// filled before sending.
		syncSysLog.setChecked(true);
		btnOk = (Button) findView(R.id.btnOk);
		btnOk.setOnClickListener(this);

		user = UserManager.getInstance().getUser();
		// Starts in-app log capture for the life of this screen; onDestroy stops it.
		LogBuffer.getInstance().start();
		bIsMergeFileTaskFinished = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogBuffer.getInstance().stop();
	}

	/**
	 * Returns the file's full contents, or null when f is null. The loop keeps reading until count
	 * bytes arrive or the stream ends, because a single read may return fewer bytes than asked.
	 */
	public byte[] getByte(File f) throws Exception {

		byte[] content = null;

		if (f != null) {

			InputStream in = new FileInputStream(f);

			int count = (int) f.length(); // 得到二进制数组的长度

			ByteArrayOutputStream output = new ByteArrayOutputStream(count);

			if (count > Integer.MAX_VALUE) { // 判断大文件

				System.out.println("this file is max ");

				return null;

			}

			byte[] buffer = new byte[count];

			int n = 0;

			while (n < count) {

				int rn = in.read(buffer, n, count - n);

				if (rn < 0) {

					break;

				}

				n += rn;

				output.write(buffer, n - rn, rn); // 写入数组

			}

			content = output.toByteArray();

			output.close();

			in.close();

		}

		return content;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		sendFeedback();
	}

}
