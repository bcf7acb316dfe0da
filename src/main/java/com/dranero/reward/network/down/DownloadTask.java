/*
 * Background job that downloads one file over HttpURLConnection with resume support, reporting
 * through DownloadManager's listener and an optional Handler. doInBackground prepares the target
 * file and probes the URL with getLenConnection to learn the final address and size. It then
 * requests the remainder with a byte range and writes it from the current file length onward.
 * Failures are not thrown out but stored on the DownloadInfo. onPostExecute reads that field on
 * the main thread to choose between the finish and error callbacks, then removes the task from
 * DownloadManager.
 */
package com.dranero.reward.network.down;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dranero.reward.manager.ADManager;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.ShareUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件下载任务<br>
 * <ul>
 * <li>请求下载地址，最多跟随两次302重定向，得到真正的下载地址</li>
 * <li>获取文件的总大小</li>
 * <li>对比本地文件是否已下载完成</li>
 * <li>若未完成则从本地文件长度处继续读取</li>
 * <li>写入文件,并统计读写数据量</li>
 * <li>下载结束后通知下载完成或下载异常</li>
 * </ul>
 */

class DownloadTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "DownLoadTask";
    public static int time;
    private Context context;
    public DownloadInfo downLoadInfo;
    private Handler handler;

    public DownloadTask(DownloadInfo downLoadInfo, Context context) {
        this(downLoadInfo, context, null);
    }

    /**
     * The handler may be null, in which case no progress or result messages are sent. A null
     * DownloadInfo is rejected at once because every later step reads it.
     */
    public DownloadTask(DownloadInfo downLoadInfo, Context context, Handler handler) {
        this.handler = handler;
        if (downLoadInfo != null) {
            this.downLoadInfo = downLoadInfo;
            this.context = context;
        } else {
            throw new NullPointerException("downloadInfo cannot be null");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Void doInBackground(Void... voids) {
        BufferedInputStream bis = null;
        RandomAccessFile randomAccessFile = null;
        HttpURLConnection httpUrlConnection2 = null, httpUrlConnection = null;
        try {
            File saveFile = new File(downLoadInfo.getDestination(), downLoadInfo.getFileName());
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            } else if (ShareUtils.getLong(context, downLoadInfo.getFileName(), "sdkShareDownInfo") == saveFile.length()) {
                return null;
            }
            URL url1 = new URL(downLoadInfo.getUrl());
            String protocol = url1.getProtocol();
            String host = url1.getHost();
            int port = url1.getPort();
            String path = url1.getPath();
            String urlStr = downLoadInfo.getUrl();
            //防止乱码，特殊处理 url
            if (path.getBytes().length != path.length()) {
                String middlePath = URLEncoder.encode(path, "UTF-8");
                middlePath = middlePath.replaceAll("\\+", "%20");
                urlStr = protocol + "://" + host + (port == -1 ? "" : ":" + port) + "/" + middlePath;
            }
            long currentOffset = saveFile.length();
            httpUrlConnection = getLenConnection(urlStr);
            // Up to two 302 hops are followed by hand through the Location header. A missing
            // Location leaves the 302 response in place, which then fails the 200 check below.
            // HttpURLConnection follows same-protocol redirects itself by default, so a 302 seen
            // here is one it did not follow.
            if (httpUrlConnection.getResponseCode() == 302) {
                String locationStr = httpUrlConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(locationStr)) {
                    httpUrlConnection = getLenConnection(locationStr);
                    if (httpUrlConnection.getResponseCode() == 302) {
                        locationStr = httpUrlConnection.getHeaderField("Location");
                        if (!TextUtils.isEmpty(locationStr)) {
                            httpUrlConnection = getLenConnection(locationStr);
                        }
                    }
                } else {
                    EmarLogger.d(TAG, "第二次重定向地址未找到");
                }
            }
            if (httpUrlConnection.getResponseCode() == 200) {
                // The total is the larger of Content-Length and the expected resourceSize.
                // Content-Length is -1 when the server omits it, so with resourceSize 5000000 the
                // total becomes 5000000.
                if (httpUrlConnection.getContentLength() >= downLoadInfo.getResourceSize()) {
                    downLoadInfo.setTotalBytes(httpUrlConnection.getContentLength());
                } else {
                    downLoadInfo.setTotalBytes(downLoadInfo.getResourceSize());
                }
                ShareUtils.putLong(context, downLoadInfo.getFileName(), downLoadInfo.getTotalBytes(), "sdkShareDownInfo");
                // The URL the probe finally reached is reused for the data request, and the probe
                // is closed before a second connection opens.
                urlStr = httpUrlConnection.getURL().toString();
                httpUrlConnection.disconnect();
                if (downLoadInfo.getTotalBytes() > 0) {
                    // When the file is already as long as the total, no data request is made and
                    // the complete state is reported instead.
                    if (currentOffset != downLoadInfo.getTotalBytes()) {
                        randomAccessFile = new RandomAccessFile(saveFile, "rw");
                        httpUrlConnection2 = (HttpURLConnection) new URL(urlStr).openConnection();
                        httpUrlConnection2.setRequestMethod("GET");
                        httpUrlConnection2.setDoInput(true);
                        httpUrlConnection2.setConnectTimeout(1000 * 5);
                        httpUrlConnection2.setRequestProperty("Accept", "image/gif, image/jpeg, imagepeg, imagepeg, application/x-shockwave-flash, application/xaml+xml, applicationnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, applicationnd.ms-excel, applicationnd.ms-powerpoint, application/msword, */*");
                        httpUrlConnection2.setRequestProperty("Accept-Language", "zh-CN");
                        httpUrlConnection2.setRequestProperty("Referer", path);
                        httpUrlConnection2.setRequestProperty("Charset", "UTF-8");
                        httpUrlConnection2.setRequestProperty("User-Agent", ADManager.getInstance().getUserAgent());
                        httpUrlConnection2.setRequestProperty("Connection", "Keep-Alive");
                        // 断点续传：从本地已有长度处开始请求
                        httpUrlConnection2.setRequestProperty("RANGE", "bytes=" + currentOffset + "-");
                        InputStream inputStream = httpUrlConnection2.getInputStream();
                        bis = new BufferedInputStream(inputStream);
                        byte[] bytes = new byte[1024];
                        int length = 0;
                        // Writing starts at the old length so new bytes extend the partial file.
                        // With 300000 bytes on disk, the range requests bytes=300000- and the
                        // first write lands at position 300000.
                        randomAccessFile.seek(currentOffset);
                        downLoadInfo.setCurrentBytes(currentOffset);
                        downLoadInfo.setPercentage(currentOffset * 1.0 / downLoadInfo.getTotalBytes());
                        while ((length = bis.read(bytes)) != -1) {
                            randomAccessFile.write(bytes, 0, length);
                            currentOffset += length;
                            downLoadInfo.setCurrentBytes(currentOffset);
                            // Progress is a fraction of the total: 512000 of 1024000 bytes gives
                            // 0.5, and percent 50.
                            downLoadInfo.setPercentage(currentOffset * 1.0 / downLoadInfo.getTotalBytes());
                            DownloadManager.getInstance().getDownloadFileListener().notifyDownloading(downLoadInfo, (float) currentOffset / downLoadInfo.getTotalBytes());
                            if (handler != null) {
                                // Before each message 13, which carries the fraction as a string
                                // in obj, the stored percentage is clamped to 1 so receivers never
                                // see more than 1.0.
                                if (downLoadInfo.getPercentage() > 1) {
                                    downLoadInfo.setPercentage(1);
                                }
                                Message message = new Message();
                                message.obj = String.valueOf(downLoadInfo.getPercentage());
                                message.what = 13;
                                handler.sendMessage(message);
                            }
                        }
                    } else {
                        downLoadInfo.setCurrentBytes(currentOffset);
                        downLoadInfo.setPercentage(currentOffset * 1.0 / downLoadInfo.getTotalBytes());
                        DownloadManager.getInstance().getDownloadFileListener().notifyDownloading(downLoadInfo, (float) 1);
                        if (handler != null) {
                            if (downLoadInfo.getPercentage() > 1) {
                                downLoadInfo.setPercentage(1);
                            }
                            Message message = new Message();

                            // Message 12 carries no payload and means the file was already
                            // complete.
                            message.what = 12;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    // A total of 0 or less is recorded as an IOException and nothing is
                    // downloaded.
                    EmarLogger.d(TAG, "下载的文件总大小为0，出现错误");
                    downLoadInfo.setException(new IOException("下载的文件总大小为0"));
                }
            } else {
                EmarLogger.d(TAG, "获取文件大小的装备吗不是200，状态吗为：" + httpUrlConnection.getResponseCode());
                // Any other final status, including a 302 still unresolved after two hops, is
                // stored as an IOException naming the code.
                downLoadInfo.setException(new IOException("状态码为：" + httpUrlConnection.getResponseCode()));
            }

        } catch (MalformedURLException e) {
            // Exceptions are stored instead of thrown so the outcome is judged in onPostExecute. A
            // task cancelled through cancel gets onCancelled instead and reports nothing there.
            downLoadInfo.setException(e);
        } catch (Exception e2) {
            downLoadInfo.setException(e2);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            if (httpUrlConnection2 != null) {
                httpUrlConnection2.disconnect();
            }

        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        // Without a listener nothing is reported, but the task is still removed from the manager
        // below.
        if (DownloadManager.getInstance().getDownloadFileListener() != null) {
            // Handler codes are 10 after a success and 11 after a failure. The failure toast needs
            // a non-null context, while the listener is told in either case.
            if (downLoadInfo.getException() == null) {
                EmarLogger.d(TAG, "下载正常完成");
                DownloadManager.getInstance().getDownloadFileListener().notifyDownloadFinish(downLoadInfo);
                if (handler != null) {
                    Message message = new Message();

                    message.what = 10;
                    handler.sendMessage(message);
                }
            } else {
                if (context != null) {
                    if (handler != null) {
                        Message message = new Message();

                        message.what = 11;
                        handler.sendMessage(message);
                    }

                    Toast.makeText(context, downLoadInfo.getName() + " 下载异常", Toast.LENGTH_SHORT).show();
                }
                EmarLogger.d(TAG, "下载出现异常" + downLoadInfo.getException().toString());
                DownloadManager.getInstance().getDownloadFileListener().notifyDownloadError(downLoadInfo);
            }
        }
        // Removing itself frees one of DownloadManager's four slots; the map key is rebuilt from
        // the same id and file name.
        DownloadManager.getInstance().delDownTask(downLoadInfo);
        super.onPostExecute(result);
    }

    /**
     * Opens and connects a GET with the same headers as the data request, logs the response
     * headers and status, and returns the connection still open for the caller to read and
     * disconnect.
     */
    private static HttpURLConnection getLenConnection(String urlStr) throws IOException {
        URL url2 = new URL(urlStr);
        HttpURLConnection httpUrlConnection = (HttpURLConnection) url2.openConnection();
        httpUrlConnection.setConnectTimeout(1000 * 5);
        httpUrlConnection.setRequestMethod("GET");
        httpUrlConnection.setRequestProperty("Accept",
                "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml" +
                        ", application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, " +
                        "application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        httpUrlConnection.setRequestProperty("Accept-Language", "zh-CN");
        httpUrlConnection.setRequestProperty("Referer", urlStr);
        httpUrlConnection.setRequestProperty("Charset", "UTF-8");
        httpUrlConnection.setRequestProperty("User-Agent", ADManager.getInstance().getUserAgent());
        httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
        httpUrlConnection.connect();
        EmarLogger.d(TAG, "准备打印头信息");
        DownloadTask.printResponseHeader(httpUrlConnection);
        EmarLogger.d(TAG, "链接的状态吗为：" + httpUrlConnection.getResponseCode());
        return httpUrlConnection;
    }

    /**
     * 功能:打印http Response Header信息<br>
     */
    public static void printResponseHeader(HttpURLConnection httpUrlConnection) {
        Map<String, String> header = getHttpResponseHeader(httpUrlConnection);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // A header with a null key is printed as the bare value; HttpURLConnection reports the
            // status line that way at index 0.
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            EmarLogger.d(TAG, key + entry.getValue());
        }
    }

    /**
     * 功能:获取http响应头字段<br>
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        // Indexes are read until getHeaderField returns null past the last header. A repeated
        // header name keeps only its last value, in the position of its first.
        for (int i = 0; ; i++) {
            String mine = http.getHeaderField(i);
            if (mine == null) break;
            header.put(http.getHeaderFieldKey(i), mine);
        }
        return header;
    }

}
