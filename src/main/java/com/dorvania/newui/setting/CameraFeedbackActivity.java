/*
 * Collects a contact and a feedback text and writes them, with the account, each device UID and
 * optionally the in-memory logcat buffer, to a timestamped text file, which it then uploads.
 * Logcat capture is stopped in onCreate and started again in onDestroy, so it stays paused while
 * this screen is open. The send button builds the file. Next, getUploadLogUrl asks the server for
 * an upload URL using the user's token pair, and uploadFile posts the file there as a multipart
 * form. The progress dialog shown before the first request is dismissed on each failure and on
 * final success, which also closes the screen.
 */
package com.dorvania.newui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.http.HttpClientV3;
import com.dorvania.log.LogcatHelper;
import com.dorvania.manager.UserManager;
import com.dorvania.yicamera.util.DateUtil;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.log.AntsLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class CameraFeedbackActivity extends BaseTitleBarActivity implements
		View.OnClickListener {

	private static final String TAG = "CameraFeedbackActivity";
	private EditText userContactEV, feedbackContentEV;
	private Button sentInfo;
	private MyProgressBar mProgressBar;
	private User user;
	private CheckBox syncLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		setTitle(R.string.feedback);
		setUpLeftBackButton();
		ScreenUtil.makeStatusBarTransparent(this, false);
		initView();
		initData();
		initClickEvent();
		LogcatHelper.getInstance().stop();
	}

	private void initView() {

		userContactEV = (EditText) findViewById(R.id.edt_user);
		feedbackContentEV = (EditText) findViewById(R.id.edt_content);
		syncLog = (CheckBox) findViewById(R.id.sync_sys_log);
		// Log upload starts checked, which also lifts the requirement that contact and advice be
		// filled in.
		syncLog.setChecked(true);
		sentInfo = (Button) findViewById(R.id.btn_ok);
	}

	private void initData() {
		mProgressBar = new MyProgressBar(this);
		user = UserManager.getInstance().getUser();
	}

	private void initClickEvent() {
		sentInfo.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogcatHelper.getInstance().start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.btn_ok:
		final String userContact = userContactEV.getText().toString().trim();
		final String feedbackContent = feedbackContentEV.getText().toString()
				.trim();
        // Contact and advice are required only when the log box is unchecked; with it checked,
        // both may be empty and are written as 'no input'.
        if(!syncLog.isChecked()){
		if (userContact.equals("")) {
			Toast.makeText(this, R.string.feedback_require_contact,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (feedbackContent.equals("")) {
			Toast.makeText(this, R.string.feedback_require_advice,
					Toast.LENGTH_LONG).show();
			return;
		}}
		// Any error while writing the file, or while starting the URL request, shows the failure
		// toast; if the write fails, the progress dialog has not been shown yet.
		try {
			final File file = writeFeedbackAndLog(userContact, feedbackContent,
					syncLog.isChecked());
			getUploadLogUrl(file);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.feedback_upload_failure,
					Toast.LENGTH_LONG).show();
		}
		break;
		
		}

	}

	private File writeFeedbackAndLog(String userContact,
			String feedbackContent, boolean isLogUpload)
			throws IOException, FileNotFoundException {
		// A CR LF pair: each header entry is followed by two, and each UID and each log line by
		// one.
		byte[] lineChange = { 0x0d, 0x0a };
		// Named from the current time and placed in the log folder under the external cache, or
		// under the internal cache when there is no external one.
		final File mFile = new File(getRootFileDirectory(),
				DateUtil.formatToNormalStyleV2(System.currentTimeMillis())
						+ ".txt");
		FileOutputStream out = new FileOutputStream(mFile);
		try {

		userContact = userContact.equals("") ? "no input" : userContact;
		feedbackContent = feedbackContent.equals("") ? "no input"
				: feedbackContent;

		// Three header entries, in the order account, contact, advice.
		final String[] fileHear = {
				"User: " + user.getUserAccount(),
				"Contact: " + userContact,
				"Advice: "

				+ feedbackContent };
		for (String str : fileHear) {
			out.write(str.getBytes());
			out.write(lineChange);
			out.write(lineChange);
		}

		out.write(("Devices Id:").getBytes());
		out.write(lineChange);
		// Reads the application-wide device list directly; an empty list leaves only the label.
		for (DeviceInfo device : AntsApplication.myDeviceList) {
			out.write(device.UID.getBytes());
			out.write(lineChange);
		}

		out.write(lineChange);
		out.write(lineChange);

		if (isLogUpload) {

			// LogInfo is read as a ring of 1000 lines, with Index as the slot after the newest
			// line. If that slot already holds text, the ring has wrapped, so the oldest lines run
			// from index to 999 and then from 0 to index-1; otherwise only 0 to index-1 exist. For
			// example, with Index 3 and a full ring, the order is 3 to 999, then 0, 1, 2.
			int index = LogcatHelper.Index;

			if (LogcatHelper.LogInfo[index] != null
					&& !LogcatHelper.LogInfo[index].equals("")) {
				// 执行到这里说明缓存数组 LogInfo[index]里面的数据已经有内容了 已经循环一次 先写
				// index到1000.注意，如果在读取时正好调取的LogcatHelper 把index改变，则会出现部分数据唱重的现象，
				// 或者某部分数据没有的现象，这种时候的数据虽然不完整，但是不影响大部分log，而且避免了操作同步所带来的传参，读取速度降低等问题
				for (int i = index; i < 1000; i++) {
					out.write(LogcatHelper.LogInfo[i].getBytes());
					out.write(lineChange);
				}
				// 接下来读取0到index
				for (int i = 0; i < index; i++) {
					out.write(LogcatHelper.LogInfo[i].getBytes());
					out.write(lineChange);
				}
			} else {
				// 执行到这里说明缓存数组LogInfo[index]里面的数据空的，后面没有数据只有前面有,
				for (int i = 0; i < index; i++) {
					out.write(LogcatHelper.LogInfo[i].getBytes());
					out.write(lineChange);
				}
			}
		}
		out.flush();
		} finally {
		// Closed in finally so the stream is released even when a write throws.
		out.close();
		}
		return mFile;
	}

	private void getUploadLogUrl(final File file) {
		mProgressBar.show();
		// Authenticates with the user's token and secret; the uploadUrl field of the response is
		// passed to uploadFile.
		HttpClientV3 httpClient = new HttpClientV3(user.getUserToken(),
				user.getUserTokenSecret());
		httpClient.getUploadLogUrl(user.getUserAccount(),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, e, errorResponse);
						AntsLog.d(TAG, "can't get upload url.");
						mProgressBar.dismiss();
						Toast.makeText(CameraFeedbackActivity.this,
								R.string.feedback_upload_failure,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						String mUrl = response.optString("uploadUrl");
						AntsLog.d(TAG, "uploadUrl:" + mUrl);
						uploadFile(mUrl, file);
					}
				});
	}

	private void uploadFile(String mUrl, final File file) {
		AntsLog.d(TAG, "upload file name:" + file.getAbsolutePath());
		try {
			RequestParams params = new RequestParams();
			// The form key joins the account name and the file name with an underscore, and the
			// file itself goes in the file part.
			params.put("key", user.getUserAccount() + "_" + file.getName());
			params.put("file", file);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(mUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					AntsLog.d(TAG, "upload fail！");
					mProgressBar.dismiss();
					Toast.makeText(CameraFeedbackActivity.this,
							R.string.feedback_upload_failure, Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					AntsLog.d(TAG, "upload success！"
							+ new String(responseBody) + "::::" + statusCode);
					mProgressBar.dismiss();
					Toast.makeText(CameraFeedbackActivity.this,
							R.string.feedback_upload_success, Toast.LENGTH_LONG)
							.show();
					// The screen closes only after a successful upload; on failure it stays open
					// so the user can send again.
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			mProgressBar.dismiss();
			Toast.makeText(this, R.string.feedback_upload_failure,
					Toast.LENGTH_LONG).show();
		}

	}

	private File getRootFileDirectory() {
		String rootPath;
		// Falls back to the internal cache when no external cache directory is available; the log
		// subfolder is created on first use.
		if (getExternalCacheDir() != null) {
			rootPath = getExternalCacheDir().getAbsolutePath();
		} else {
			rootPath = getCacheDir().getAbsolutePath();
		}

		File log = new File(rootPath + "/log");
		if (!log.exists()) {
			log.mkdirs();
		}
		return log;
	}

}
