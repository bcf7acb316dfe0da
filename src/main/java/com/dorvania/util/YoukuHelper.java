/*
 * Uploads a local video file to a remote service in slices and reports progress, errors and the
 * final page link to the caller, both through OnUploadedCallback and as coded messages on the
 * caller's uploadHandler. The steps run in a chain: hash the file, create an upload session,
 * resolve the upload server host, open the transfer, take a first slice task, then an UploadThread
 * posts slices while each accepted slice triggers a status check, and a finished status leads to a
 * single commit. Steps hand off through the private mHandler, so each network response decides
 * what runs next. The slice fields (task id, offset, length, transferred, finished) are shared
 * between network callbacks and the upload thread. stop() makes the handler cases, checkUpload,
 * commitUpload and the upload loop skip their work.
 */
package com.dorvania.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.bean.VideoUploadInfo;
import com.dorvania.bean.YoukuUploadCreateInfo;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.FileHashUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.zip.CRC32;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class YoukuHelper {
	/**
	 * Codes sent as msg.what to the caller's uploadHandler. Their values overlap with the
	 * protected MESSAGE_* codes, which only ever go to the internal mHandler, so the two sets must
	 * not be mixed.
	 */
	public static final int VIDEO_EXISTS = -999;
	public static final int VIDEO_UPLOAD_START = 0;
	public static final int VIDEO_UPLOAD_CHECK = 1;
	public static final int VIDEO_UPLOAD_CONTINUE = 2;
	public static final int VIDEO_UPLOAD_FAILED = -1;
	private static final String TAG = "YoukuHelper";
	/**
	 * Used only by UploadThread to count slices. A 120000-byte file gives ceil(120000 / 51200) =
	 * 3, but only whether the count is above zero matters; the slice sizes actually sent come from
	 * the server's length field.
	 */
	private static final int MAX_LEN = 51200;
	/**
	 * Built once when the class loads, so these URLs keep whatever host AppUrls.getHost() returned
	 * at that moment.
	 */
	private static final String CREATE_URL = AppUrls.getHost() + "/youku/v2/uploads/create.json";
	private static final String CATEGORY_URL = AppUrls.getHost() + "/youku/v2/schemas/video/category.json";
	private static final String SPEC_URL = AppUrls.getHost() + "/youku/v2/schemas/upload/spec.json";
	private static final String COMMIT_URL = AppUrls.getHost() + "/youku/v2/uploads/commit.json";
	private static final String GET_MY_VIDEO_URL = AppUrls.getHost() + "/youku/v2/videos/by_me.json";
	
	private Context context;
	/**
	 * Session token and URLs from the create response. It is null until creation succeeds, and
	 * every later step reads from it.
	 */
	private YoukuUploadCreateInfo mUploadCreateInfo;
	private Handler uploadHandler;
	/**
	 * Set by both createUpload methods and read later by splitByte and UploadThread.
	 */
	private File file;
	protected String mUploadIP;
	protected UploadThread mUploadThread;
	/**
	 * The current slice task as last reported by the server. doNewSlice and each successful
	 * uploadSlice response write it, and UploadThread and uploadSlice read it.
	 */
	protected int mSliceTaskId;
	protected int mOffset;
	protected int mLen;
	protected int mTransferred;
	protected boolean isFinished;
	private MyProgressBar progressBar;
	/**
	 * Volatile because UploadThread reads it in its loop condition while stop() writes it from
	 * another thread.
	 */
	private volatile boolean stop;
	/**
	 * Guards commitUpload so that it runs at most once, even when several status checks report
	 * completion.
	 */
	private boolean commited;
	private VideoUploadInfo videoUploadInfo;
	private OnUploadedCallback onUploadedCallback;

	/**
	 * Internal step codes, handled only by mHandler.
	 */
	protected static final int MESSAGE_START_UPLOAD = 1;
	protected static final int MESSAGE_CHECK_UPLOAD = 2;
	protected static final int VIDEO_UPLOAD_SUCCESS = 3;
	protected static final int MESSAGE_CONTINUE_UPLOAD = 4;

	public YoukuHelper(Context context, Handler uploadHandler, VideoUploadInfo videoUploadInfo) {
		this.context = context;
		this.uploadHandler = uploadHandler;
		this.videoUploadInfo = videoUploadInfo;
	}
	
	public void setOnFinishedCallback(OnUploadedCallback onFinishedCallback) {
		onUploadedCallback = onFinishedCallback;
	}

	/**
	 * A running UploadThread exits the next time its loop condition reads the flag. Requests
	 * already sent still complete and may fire their callbacks.
	 */
	public void stop() {
		stop = true;
		if (mUploadThread != null && mUploadThread.isAlive()) {
			mUploadThread.interrupt();
		}
	}

	/**
	 * Reports progress 0, hashes the file off the main thread, then continues with
	 * createUpload(String) back on the main thread. AsyncTask requires that this method be called
	 * on the main thread.
	 */
	public void createUpload() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (onUploadedCallback != null) {
					videoUploadInfo.setProgress(0);
					onUploadedCallback.onUploadProgressChange(videoUploadInfo);
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				file = new File(videoUploadInfo.getVideoPath());
				return FileHashUtil.getFileMd5(file);
			}

			@Override
			protected void onPostExecute(String MD5String) {
				createUpload(MD5String);
			}

		}.execute();
	}

	/**
	 * Asks the server to create an upload session, sending the file's name, size and MD5. It can
	 * be called directly when the MD5 is already known. A 201 response stores the session, starts
	 * the host lookup and reports progress 1.
	 */
	public void createUpload(String MD5String) {
		Log.i(TAG, "createUpload");
		file = new File(videoUploadInfo.getVideoPath());
		HttpClient client = new HttpClient();
		RequestParams params = new RequestParams();
		params.put("client_id", "YOUR_YOUKU_CLIENT_ID");
		params.put("access_token",
		        UserManager.getInstance().getYoukuToken().getAccess_token());
		params.put("title", videoUploadInfo.getTitle());
		params.put("tags", context.getString(R.string.yunyi_time_photo));
		params.put("category", "Original");
		params.put("description", videoUploadInfo.getDescription());
		params.put("file_name", file.getName());
		params.put("file_md5", MD5String);
		params.put("file_size", String.valueOf(file.length()));

		client.get(CREATE_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				Log.e(TAG, "createUpload start");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only 201 counts as created. Any other success status leaves the chain stopped,
				// with no callback.
				if (statusCode == 201) {
					Log.d(TAG, context.getString(R.string.create_upload_success));
					Message msg = mHandler.obtainMessage();
					msg.what = VIDEO_UPLOAD_SUCCESS;
					mHandler.sendMessage(msg);
					mUploadCreateInfo = new YoukuUploadCreateInfo();
					mUploadCreateInfo.setUpload_token(response
							.optString("upload_token"));
					mUploadCreateInfo.setInstant_upload_ok(response
							.optString("instant_upload_ok"));
					mUploadCreateInfo.setUpload_server_uri(response
							.optString("upload_server_uri"));

					// The size comes from the local file, not from the response, and is later sent
					// to doUpload.
					mUploadCreateInfo.setFile_size(String.valueOf(file.length()));
					
					// The DNS lookup runs on its own thread because Android forbids network calls
					// on the main thread. The runnable carries the chain on to
					// MESSAGE_START_UPLOAD.
					new Thread(decoderIPRunnable).start();
					
					if (onUploadedCallback != null) {
						videoUploadInfo.setProgress(1);
						onUploadedCallback.onUploadProgressChange(videoUploadInfo);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (errorResponse != null) {
					JSONObject error = errorResponse.optJSONObject("error");
					// Error code 120010111 takes the existing-video path: the caller gets
					// VIDEO_EXISTS and onUploadError with the video_exits text, and the generic
					// failure logging below is skipped.
					if (error != null
							&& error.optInt("code") == 120010111) {
						Log.i(TAG, context.getString(R.string.video_exits));
						Message msg = uploadHandler.obtainMessage();
						msg.what = VIDEO_EXISTS;
						uploadHandler.sendMessage(msg);
						
						if (onUploadedCallback != null) {
							videoUploadInfo.setError(true);
							videoUploadInfo.setErrorMsg(context.getString(R.string.video_exits));
							onUploadedCallback.onUploadError(videoUploadInfo);
						}
						return;
					}
				}
				Log.e(TAG, throwable.getMessage());
				Log.i(TAG, context.getString(R.string.upload_failed));
				
				if (onUploadedCallback != null) {
					videoUploadInfo.setError(true);
					onUploadedCallback.onUploadError(videoUploadInfo);
				}
			}
		});
	}

	/**
	 * Opens the transfer with the token, size, extension and slice length. A 201 response
	 * continues with doNewSlice, while an empty upload URL ends the chain without any callback.
	 */
	private void doUpload() {
		String uploadURL = mUploadCreateInfo.getUpload_url();
		if (!TextUtils.isEmpty(uploadURL)) {
			HttpClient client = new HttpClient();
			RequestParams params = new RequestParams();
			params.put("upload_token", mUploadCreateInfo.getUpload_token());
			params.put("file_size", mUploadCreateInfo.getFile_size());
			params.put("ext", "mp4");
			params.put("slice_length", "50");

			client.post(uploadURL, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (statusCode == 201) {
						doNewSlice();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, "doUpload");
					Log.e(TAG, throwable.getMessage());
					super.onFailure(statusCode, headers, throwable, errorResponse);
				
					if (onUploadedCallback != null) {
						videoUploadInfo.setError(true);
						onUploadedCallback.onUploadError(videoUploadInfo);
					}
				}
			});
		}
	}

	/**
	 * Requests the first slice task. The fields it sets seed the values UploadThread reads, which
	 * is why they are assigned before the thread starts.
	 */
	private void doNewSlice() {
		String newSliceURL = mUploadCreateInfo.getNew_slice_url();
		if (!TextUtils.isEmpty(newSliceURL)) {
			HttpClient client = new HttpClient();
			RequestParams params = new RequestParams();
			params.put("upload_token", mUploadCreateInfo.getUpload_token());

			client.get(newSliceURL, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (statusCode == 201) {
						mSliceTaskId = response.optInt("slice_task_id");
						mOffset = response.optInt("offset");
						mLen = response.optInt("length");
						mTransferred = response.optInt("transferred");
						isFinished = response.optBoolean("finished");

						mUploadThread = new UploadThread();
						mUploadThread.start();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, "checkUpload");
					Log.e(TAG, throwable.getMessage());
					super.onFailure(statusCode, headers, throwable, errorResponse);
				
					if (onUploadedCallback != null) {
						videoUploadInfo.setError(true);
						onUploadedCallback.onUploadError(videoUploadInfo);
					}
				}
			});
		}
	}
	
	/**
	 * Reads up to len bytes from offset. Copying through the stream makes the array exactly as
	 * long as the bytes read: offset 102400 and len 51200 on a 120000-byte file gives 17600 bytes.
	 * Any exception is printed and null is returned.
	 */
	private byte[] splitByte(File file, int offset, int len) {
		byte[] bs = null;
		RandomAccessFile raf = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			raf = new RandomAccessFile(file, "r");
			raf.seek(offset);
			byte[] buffer = new byte[len];
			int readSize = raf.read(buffer, 0, len);
			bos.write(buffer, 0, readSize);
			bs = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bs;
	}

	/**
	 * Runs on UploadThread and blocks. It sends the current slice as the raw request body, with
	 * the token, task id, offset, length, CRC32 and MD5 in the query string, then reads the
	 * server's next task. Only a response without an error object and with status 200 or 201
	 * advances the slice fields and asks for a status check. Every other outcome leaves the fields
	 * unchanged, so the loop resends the same slice.
	 */
	private void uploadSlice() {
		String uploadSliceURL = mUploadCreateInfo.getUpload_slice_url();
		if (!TextUtils.isEmpty(uploadSliceURL)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("upload_token", mUploadCreateInfo.getUpload_token());
			params.put("slice_task_id", String.valueOf(mSliceTaskId));
			params.put("offset", String.valueOf(mOffset));
			params.put("length", String.valueOf(mLen));

			byte[] bs = splitByte(file, mOffset, mLen);
			
			// Both checksums cover exactly the bytes written to the body.
			String crc = getCrc(bs);
			String md5 = FileHashUtil.md5Hex(bs);
			params.put("crc", crc);
			params.put("hash", md5);

			// Passing true makes the helper encode the parameter values into the URL.
			String uploadfile = AsyncHttpClient.getUrlWithQueryString(true, uploadSliceURL,
			        new RequestParams(params));
			try {
				URL postUrl = new URL(uploadfile);
				HttpURLConnection connection = (HttpURLConnection) postUrl
						.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestProperty("Content-Type",
						"application/octet-stream");
				connection.connect();
				OutputStream out = connection.getOutputStream();
				
				out.write(bs);
				out.flush();
				out.close(); 

				// get http response
				BufferedReader reader = new BufferedReader(
				        new InputStreamReader(connection.getInputStream(),
				                "UTF-8"));
				String line = "";
				StringBuffer sb = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				// parse the slice upload result
				int responseCode = 0;
				try {
					JSONObject jObj = new JSONObject(sb.toString());

					JSONObject errObject = jObj.optJSONObject("error");
					if (errObject == null) {
						// The status code is read only after the body has parsed and carries no
						// error object. For error statuses, HttpURLConnection.getInputStream
						// throws first, which lands in the IOException branch.
						responseCode = connection.getResponseCode();
						if (responseCode == 200 || responseCode == 201) {
							mSliceTaskId = jObj.optInt("slice_task_id");
							mOffset = jObj.optInt("offset");
							mLen = jObj.optInt("length");
							mTransferred = jObj.optInt("transferred");
							isFinished = jObj.optBoolean("finished");

							mHandler.sendEmptyMessage(MESSAGE_CHECK_UPLOAD);
						}
					} else {
						int errCode = errObject.optInt("code");
						// This code is only logged. Because the slice fields stay as they were,
						// the same slice is sent again.
						if (errCode == 120010225) {
							Log.d(TAG, "Hash check error");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reader.close();
				connection.disconnect();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				
				// This callback fires on UploadThread, not on the main thread.
				if (onUploadedCallback != null) {
					videoUploadInfo.setError(true);
					onUploadedCallback.onUploadError(videoUploadInfo);
				}
			}
		}
	};

	/**
	 * Polls the session status and picks the next step. Statuses 2 and 3 poll again after 100 ms,
	 * 4 sends MESSAGE_CONTINUE_UPLOAD, and 1 commits once if finished is set. Any other value ends
	 * this poll with nothing scheduled.
	 */
	private void checkUpload() {
		if (stop) {
			return;
		}

		String checkURL = mUploadCreateInfo.getCheck_url();
		if (!TextUtils.isEmpty(checkURL)) {
			HttpClient client = new HttpClient();
			RequestParams params = new RequestParams();
			params.put("upload_token", mUploadCreateInfo.getUpload_token());

			client.get(checkURL, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (statusCode == 200) {
						int status = response.optInt("status");
						String up_server_ip = response
								.optString("upload_server_ip");
						int percent = response.optInt("transferred_percent");
						int confirmed_percent = response
								.optInt("confirmed_percent");
						int empty_tasks = response.optInt("empty_tasks");
						isFinished = response.optBoolean("finished");
						Log.d(TAG, "transferred_percent=" + percent);
						Log.d(TAG, "confirmed_percent=" + confirmed_percent);
						
						// Requiring percent > 0 keeps a zero report from overwriting the progress
						// of 1 set at creation.
						if (onUploadedCallback != null && percent > 0) {
							videoUploadInfo.setProgress(percent);
							onUploadedCallback.onUploadProgressChange(videoUploadInfo);
						}
						
						switch (status) {
						case 2:
						case 3:
							mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_UPLOAD, 100);
							break;
						case 4:
							mHandler.sendEmptyMessage(MESSAGE_CONTINUE_UPLOAD);
							break;
						case 1:
							// Each accepted slice triggers its own check, so status 1 can arrive
							// more than once. The commited flag keeps the commit to one request.
							if (isFinished && !commited) {
								commited = true;
								commitUpload(up_server_ip);
							}
							break;
						}
						
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, "checkUpload");
					Log.e(TAG, throwable.getMessage());
				
					if (onUploadedCallback != null) {
						videoUploadInfo.setError(true);
						onUploadedCallback.onUploadError(videoUploadInfo);
					}
				}
			});
		}
	};

	/**
	 * Finalizes the session using the server IP from the status response. A 200 response builds
	 * the video page URL from video_id and reports completion with progress 100.
	 */
	private void commitUpload(String serverIP) {
		if (stop) {
			return;
		}

		HttpClient client = new HttpClient();
		RequestParams params = new RequestParams();
		params.put("access_token",
		        UserManager.getInstance().getYoukuToken().getAccess_token());
		params.put("client_id", "YOUR_YOUKU_CLIENT_ID");
		params.put("upload_token", mUploadCreateInfo.getUpload_token());
		params.put("upload_server_ip", serverIP);

		client.post(COMMIT_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200) {
					String videoId = response.optString("video_id");
					String youkuUrl = "http://v.youku.com/v_show/id_"+ videoId + ".html";
					Log.d(TAG, youkuUrl);
					
					if (onUploadedCallback != null) {
						videoUploadInfo.setFinished(true);
						videoUploadInfo.setYoukuUrl(youkuUrl);
						videoUploadInfo.setProgress(100);
						onUploadedCallback.onUploadFinished(videoUploadInfo, youkuUrl);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, "commitUpload");
				Log.e(TAG, throwable.getMessage());
				
				if (onUploadedCallback != null) {
					videoUploadInfo.setError(true);
					onUploadedCallback.onUploadError(videoUploadInfo);
				}
			}
		});
	}

	/**
	 * Loops until a response sets isFinished or stop() is called. An empty file gives sliceCount 0,
	 * so no slice is sent. When mLen is 0, the loop spins without uploading.
	 */
	private class UploadThread extends Thread {
		@Override
		public void run() {
			// The file length only decides whether the loop runs at all. Offsets and lengths come
			// from the server.
			long dataLen = file.length();
			Log.d("dataLen", String.valueOf(dataLen));
			int sliceCount = (int) Math.ceil(dataLen / (double) MAX_LEN);
			if (sliceCount > 0) {
				do {
					if (mLen > 0) {
						uploadSlice();
					}
				} while (!isFinished && !stop);
			}
		}
	};

	/**
	 * Created with the no-argument constructor in a field initializer, so it runs on the looper of
	 * the thread that constructs YoukuHelper. Each case first notifies uploadHandler and then
	 * acts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_START_UPLOAD:
				if (!stop) {
					Message uploadMsg = uploadHandler.obtainMessage();
					uploadMsg.what = VIDEO_UPLOAD_START;
					uploadHandler.sendMessage(uploadMsg);

					doUpload();
				}
				break;
			case MESSAGE_CHECK_UPLOAD:
				if (!stop) {
					Log.d(TAG, context.getString(R.string.goon_check));
					Message uploadMsg = uploadHandler.obtainMessage();
					uploadMsg.what = VIDEO_UPLOAD_CHECK;
					uploadHandler.sendMessage(uploadMsg);

					// Skips the check when a slice response has already reported the upload as
					// finished.
					if (!isFinished) {
						checkUpload();
					}
				}
				break;
			// This case only notifies the caller. UploadThread keeps looping on its own.
			case MESSAGE_CONTINUE_UPLOAD:
				if (!stop) {
					Log.d(TAG, "文件上传中，还有分片上传任务未分配");
					Message uploadMsg = uploadHandler.obtainMessage();
					uploadMsg.what = VIDEO_UPLOAD_CONTINUE;
					uploadHandler.sendMessage(uploadMsg);
				}
				break;
			}
		}
	};
	
	/**
	 * Long.toHexString gives lowercase hex without leading zeros, so a CRC value of 0x00ab12cd
	 * becomes "ab12cd".
	 */
	private String getCrc(byte[] b) {  
	     CRC32 crc32 = new CRC32();  
	     crc32.update(b);  
	     String crc = Long.toHexString(crc32.getValue());  
	     return crc;  
	}
	
	/**
	 * Resolves upload_server_uri to an address and stores it in the session before the upload
	 * starts. On UnknownHostException it only prints the error, so the chain stops and no callback
	 * fires.
	 */
	private Runnable decoderIPRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				InetAddress inetAddress = InetAddress.getByName(mUploadCreateInfo.getUpload_server_uri());
				mUploadIP = inetAddress.getHostAddress();
				mUploadCreateInfo.setUpload_ip(mUploadIP);
				mHandler.sendEmptyMessage(MESSAGE_START_UPLOAD);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	};
		
	/**
	 * onUploadError can arrive on UploadThread through uploadSlice's I/O failure path, so
	 * implementations should not assume they run on the main thread.
	 */
	public interface OnUploadedCallback {
		public void onUploadError(VideoUploadInfo videoUploadInfo);
		public void onUploadProgressChange(VideoUploadInfo videoUploadInfo);
		public void onUploadFinished(VideoUploadInfo videoUploadInfo, String youkuUrl);
	}
}
