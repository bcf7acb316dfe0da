/*
 * Wraps the cloud account API calls for contacts, devices, ads, time-lapse records and file
 * uploads, each reporting through a callback. Each public call builds a CloudApiClient2 from the
 * current user's token and secret and passes the user account. Except in uploadFile, server code
 * 20000 means success and any other code gives -10002 with a null Bundle. The onResult path
 * differs per call: some pass -10002, some pass the raw responseCode, and several Boolean calls
 * pass false. uploadFile asks for a presigned URL, then uploadToUrl PUTs the file there with
 * progress updates and posts the upload outcome to the main thread.
 */
package com.dorvania.yicamera.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.TimelapsedPhotography;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.gson.AdsInfo;
import com.dorvania.yicamera.bean.gson.ContactInfo;
import com.dorvania.yicamera.bean.gson.UploadBean;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.log.AntsLog;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Yi 云服务器http请求管理类
 */
public class YiHttpManager {
    private static final String TAG = "YiHttpManager";

    /**
     * Fetches the contact list. Any transport failure, any non-20000 code, a missing "data"
     * object or a "data" object without "contacts" yields (-10002, null).
     */
    public static void getContacts( final ResultCallback<List<ContactInfo>> callback){
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.queryContacts(user.getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int responseCode, String error) {
                callback.onResult(-10002, (Bundle) null);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                JSONObject data = response.optJSONObject("data");
                if (code == 20000 && data != null && data.optJSONArray("contacts") != null) {
                    // The contacts array is turned back into a string and parsed by Gson into
                    // ContactInfo objects through an ArrayList type token.
                    List<ContactInfo> contactInfoList = new Gson().fromJson(data.optJSONArray("contacts").toString(), new TypeToken<ArrayList<ContactInfo>>() {
                    }.getType());
                     callback.onResult(code, contactInfoList);
                }else{
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    /**
     * Registers a time-lapse shoot of the camera on the server: its end time (oldPwd) and video
     * length (newPwd). On a transport failure the raw responseCode reaches the callback, not
     * -10002, so callers see two kinds of failure codes here.
     */
    public static void changePassword(String deviceUid, String oldPwd , String newPwd, final ResultCallback<Boolean> callback){
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.addMemoMotion(user.getUserAccount(), deviceUid, oldPwd,newPwd, new JsonResponseHandler() {
            @Override
            public void onResult(int responseCode, String error) {
                callback.onResult(responseCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }


    public static void setDeviceName(String deviceUid, String name,final ResultCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // The name goes to updateIpcState. The onResult path gives -10002 with false, but a
        // non-20000 code gives -10002 with a null Bundle, so callers must handle both result
        // shapes.
        cloudApiClient.updateIpcState(user.getUserAccount(), deviceUid, name, new JsonResponseHandler() {
            @Override
            public void onResult(int responseCode, String error) {
                callback.onResult(-10002, false);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    public static void deleteMemoMotions(String memoIds, final ResultCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // memoIds is passed to deleteMemoMotion as one string, exactly as given. The result
        // mapping is the same as in setDeviceName.
        cloudApiClient.deleteMemoMotion(user.getUserAccount(), memoIds, new JsonResponseHandler() {
            @Override
            public void onResult(int responseCode, String error) {
                callback.onResult(-10002, false);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    public static void unbindDevice(String deviceUid, final ResultCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // Unlike most calls here, the onResult path forwards the raw responseCode instead of
        // -10002.
        cloudApiClient.deleteDevice(user.getUserAccount(), "", deviceUid, new JsonResponseHandler()
        {
            @Override
            public void onResult(int responseCode, String error) {
                callback.onResult(responseCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    response.optString("data");
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });

    }


    public static void bindDevice(String dsn, String token, final ResultCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // dsn and token go to requestBindCode. Only code 20000 counts as success, and the onResult
        // path gives -10002 with false.
        cloudApiClient.requestBindCode(user.getUserAccount(), dsn, token, new JsonResponseHandler() {
            @Override
            public void onResult(int responseCode, String error) {
                callback.onResult(-10002, false);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                 if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    public static void getAds(final ResultCallback<List<AdsInfo>> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.queryNeutralAds(user.getUserAccount(), new JsonResponseHandler()
         {
            @Override
            public void onResult(int responseCode, String error) {
                // As in unbindDevice, the onResult path passes on the raw responseCode.
                callback.onResult(responseCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                List<AdsInfo>  tjItems = new ArrayList<>();
                if (code == 20000) {
                    // A missing "data" object or "ads" array throws a NullPointerException. The
                    // catch turns it into success with an empty list, and a bad entry partway
                    // through delivers the ads parsed before it, still with code 20000.
                    try {
                        JSONArray jsonArray = response.optJSONObject("data").optJSONArray("ads");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry is parsed on its own, so a failure at one index stops the
                            // loop there and keeps the earlier items.
                            AdsInfo adsInfo = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), AdsInfo.class);
                            tjItems.add(adsInfo);
                        }
                        callback.onResult(code, tjItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(code, tjItems);
                    }
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    public static void updateContact(ContactInfo contact, final ResultCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // The whole ContactInfo goes to updateContact. The onResult path gives false and a
        // non-20000 code gives a null Bundle, both with -10002.
        cloudApiClient.updateContact(user.getUserAccount(), contact, new JsonResponseHandler() {
            @Override
            public void onResult(int responseCode, String error) {
               callback.onResult(-10002, false);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }

    public static void addContact(ContactInfo contact , final ResultCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // addContact uses the same result mapping as updateContact.
        cloudApiClient.addContact(user.getUserAccount(), contact, new JsonResponseHandler() {
            @Override
            public void onResult(int responseCode, String error) {
                callback.onResult(-10002, false);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });
    }


    public static void deleteContact (ContactInfo contact,final  ResultCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // deleteContact also uses that mapping, sending the whole ContactInfo rather than only an
        // id.
        cloudApiClient.deleteContact(user.getUserAccount(), contact, new JsonResponseHandler() {
            @Override
            public void onResult(int responseCode, String error) {
                callback.onResult(-10002, false);
            }

            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    callback.onResult(code, true);
                } else {
                    callback.onResult(-10002, (Bundle) null);
                }
            }
        });

    }


    public static void uploadFile(String fileName, String fileType, UploadCallback<UploadBean> uploadCallback) {
        int index = fileName.lastIndexOf(".");
        // Rejects a name ending in '.', as in "a.", because it has an empty suffix. A name with no
        // dot, or with a dot only in a directory name, is rejected as well.
        if (index <= fileName.lastIndexOf(File.separatorChar) || index == fileName.length() - 1) {
            uploadCallback.onError(new Exception(" you must ensure the file suffix is correct"));
            return;
        }
        // ++index moves past the dot, so "/data/clip.mp4" yields "mp4", which is sent to the
        // server when asking for a presigned URL.
        String fileSuffix = fileName.substring(++index);
        if (TextUtils.isEmpty(fileSuffix)) {
            uploadCallback.onError(new Exception(" you must ensure the file suffix is correct"));
            return;
        }
        // Seconds since the epoch: 1234567890123 ms gives "1234567890". It is sent as the expires
        // value of the presign request.
        String expires =  String.valueOf(System.currentTimeMillis() / 1000);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.getPresignedUrl(user.getUserAccount(),fileSuffix,expires,new JsonResponseHandler() {
            @Override
            public void onJsonResult(int responseCode, JSONObject response) {
                AntsLog.d(TAG, " response: " + response);
                int code = response.optInt("code");
                if (code == 20000) {
                    // The whole response, not only "data", is parsed into UploadBean, and
                    // uploadToUrl reads its uploadUrl.
                    UploadBean uploadBean = new Gson().fromJson(response.toString(),UploadBean.class);
                    // The upload starts inside the presign callback, so the two steps always run
                    // in order, and a presign failure never reaches the PUT.
                    uploadToUrl(fileName, uploadBean, fileType,uploadCallback);
                } else {
                    uploadCallback.onError(new Exception("failed to apply for upload url"));
                }
            }

            @Override
            public void onResult(int responseCode, String error) {
                uploadCallback.onError(new Exception("failed to apply for upload url"));
            }
        });
    }

    private static void uploadToUrl(String fileName, final UploadBean uploadBean, String fileType, final UploadCallback<UploadBean> uploadCallback) {
        // The file is checked only here; ProgressRequestBody.writeTo opens it again when OkHttp
        // sends the body.
        File file = new File(fileName);
        if (!file.exists()) {
            uploadCallback.onError(new Exception("File not exists "));
            return;
        }
        // Results from OkHttp's worker threads are posted through this main-thread Handler, so the
        // upload's onError and onSuccess run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // MediaType.parse returns null for a malformed fileType, which leaves the body without a
        // content type.
        ProgressRequestBody requestBody = new ProgressRequestBody(file, MediaType.parse(fileType), uploadCallback);
        Request request = new Request.Builder()
                .put(requestBody)
                .url(uploadBean.uploadUrl)
                .build();

        // A new client is built for each upload with a 10 second connect timeout; the other
        // timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new LoggerInterceptor(TAG, true))
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once, and onFailure or onResponse runs later on an OkHttp thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadCallback != null) {
                            uploadCallback.onError(e);
                        }
                    }
                });
            }

            // Only a 2xx status is reported as success; any other status is reported as an
            // error. The response body is neither read nor closed here.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status is read on the OkHttp thread and captured in finals, so the posted
                // Runnable never touches the Response.
                final boolean successful = response.isSuccessful();
                final int httpCode = response.code();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadCallback != null) {
                            if (successful) {
                                uploadCallback.onSuccess(uploadBean);
                            } else {
                                uploadCallback.onError(new Exception("upload failed, http code " + httpCode));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Streams a file as a request body in chunks and reports percent progress to a weakly held
     * UploadCallback, posting each update to the main thread.
     */
    static class ProgressRequestBody extends RequestBody {
        private static final int BUFFER_SIZE = 8192;

        private File file;
        private MediaType mediaType;
        /**
         * Once nothing else holds the callback strongly, progress updates are dropped without
         * notice.
         */
        private WeakReference<UploadCallback> listenerRef;

        public ProgressRequestBody(File file, MediaType mediaType, UploadCallback uploadCallback) {
            this.file = file;
            this.mediaType = mediaType;
            listenerRef = new WeakReference<>(uploadCallback);
        }

        @Override
        public long contentLength() throws IOException {
            // The file length is read on each call, and writeTo uses it as the 100 percent mark.
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A zero-length file returns -1 on the first read, so the loop body, including its
            // division, never runs.
            final long totalBytesRead = contentLength();

            long totalWriteBytes = 0;
            Source source = Okio.source(file);
            Buffer buffer = new Buffer();
            final Handler handler = new Handler(Looper.getMainLooper());

            // The file Source opened above is closed once the loop ends.
            try {
                // If each read returns up to BUFFER_SIZE bytes, a 20000-byte file goes out as
                // 8192, 8192 and 3616 bytes, and integer division gives progress 40, 81 and 100.
                for (long readCount; (readCount = source.read(buffer, BUFFER_SIZE)) != -1; ) {
                    sink.write(buffer, readCount);
                    totalWriteBytes += readCount;

                    // progress is reported from the bytes written up to and including this chunk
                    final int progress = (int) (100 * totalWriteBytes / totalBytesRead);

                    AntsLog.d(TAG, " progress: " + progress);
                    // One Runnable is posted per chunk, so a large file queues many progress
                    // updates on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listenerRef.get() != null) {
                                listenerRef.get().onProgress(progress);
                            }
                        }
                    });
                }
            } finally {
                source.close();
            }
        }
    }

    /**
     * onProgress receives 0 to 100 from ProgressRequestBody. onError receives every failure from
     * the suffix check to the HTTP status. onSuccess receives the UploadBean from the presign
     * step, not anything from the PUT response.
     */
    public interface UploadCallback<T> {
        void onProgress(int progress);
        void onError(Exception e);
        void onSuccess(T data);
    }

    /**
     * Each numeric query parameter is sent as its decimal string. A missing "data" array on code
     * 20000 yields an empty list.
     */
    public static void getTimelapsePhotos(String dsn,long timeDate, long totalPage,String fileType, int beginNumber , int pageSize  , final ResultCallback<List<TimelapsedPhotography>> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient.queryMemoMotions(user.getUserAccount(), dsn, String.valueOf(timeDate), String.valueOf(totalPage),fileType
                , String.valueOf(beginNumber), String.valueOf(pageSize), new JsonResponseHandler() {

                    @Override
                    public void onResult(int responseCode, String error) {
                        // The onResult path gives the same -10002 and null Bundle as a non-20000
                        // code, so callers cannot tell the two apart.
                        callback.onResult(-10002, (Bundle) null);
                    }

                    @Override
                    public void onJsonResult(int responseCode, JSONObject response) {
                        AntsLog.d(TAG, " response: " + response);
                        int code = response.optInt("code");
                        if (code == 20000) {
                            List<TimelapsedPhotography> timelapsedPhotographyList = new ArrayList<>();
                            JSONArray data = response.optJSONArray("data");
                            for (int i = 0 ; data != null && i < data.length(); i++) {
                                // Elements are converted in index order, so the list keeps the
                                // server's order.
                                TimelapsedPhotography t = TimelapsedPhotography.fromJson(data.optJSONObject(i));
                                timelapsedPhotographyList.add(t);
                            }
                            callback.onResult(code, timelapsedPhotographyList);
                        } else {
                            callback.onResult(-10002, (Bundle) null);
                        }
                    }
                });
    }



}
