/*
 * Fetches and parses the HLS playlist for a camera's cloud video. getCloudVideoInfo asks the cloud
 * service for a playlist URL and hands it to loadVideoInfo. That method downloads the playlist
 * into a cache file on a five-thread pool, then on the main thread passes it to parseM3u8, which
 * loads it into a CloudVideoParser kept per camera uid. Results come back through LoadCallback,
 * which getCloudVideoInfo turns into an Observable emitting one result map. Downloads and parses
 * share one CompositeDisposable and hold a lock on the class while running, so a new load cancels
 * the previous one's pending callbacks and only one download or parse runs at a time.
 */
package com.syvolin.cloud.newCloud.manager;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.SeekBarEvent;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.util.CloudVideoParser;
import com.dorvania.yicamera.util.FileUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class CloudVideoLoader {
    private String TAG = CloudVideoLoader.class.getSimpleName();

    /**
     * One parser per camera uid, created on first use and reused by later loads; this class only
     * adds entries, never removes them.
     */
    private Map<String, CloudVideoParser> parserCache = new HashMap<>();
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created once with the singleton. Download and parse work runs on these five threads, though
     * the class lock lets only one at a time do its work.
     */
    private Scheduler scheduler = Schedulers.from(Executors.newFixedThreadPool(5));
    private static CloudVideoLoader instance = null;

    private CloudVideoLoader() {
    }

    public synchronized static CloudVideoLoader getInstance() {
        if (instance == null)
            instance = new CloudVideoLoader();
        return instance;
    }

    public void fetchVideoInfo(final String uid, LoadCallback<CloudVideoParser> callback) {
    }

    /**
     * The camera's cloud video between startTime and endTime (seconds): its playlist is fetched
     * and parsed, and the result holds "date_index", "url", "parser" (the CloudVideoParser) and
     * "events" (the recorded stretches, in ms, for the seek bar). A partial stretch is merged into
     * the day loaded before; with speed adjusting, the playlist is read at the given speed.
     */
    public Observable<Map<String, Object>> getCloudVideoInfo(int speed, String uid, int dateIndex, long startTime,
                                                             long endTime, boolean isPartial, String pinCode,
                                                             boolean supportSpeed) {
        // A null pin code is sent as an empty string. The map is emitted only after both download
        // and parse succeed.
        return CloudEnv.getCloudService().getCloudVideo(uid, startTime, endTime, pinCode == null ? "" : pinCode)
                .flatMap(videoMap -> Observable.<Map<String, Object>>create(emitter -> {
                    String url = videoMap.get("url");
                    ServerInfo info = BaseApplication.getInstance().appComponent.getServerInfo();
                    // With no ServerInfo, the parser gets a null location.
                    ServerInfo.ServerLocation location = info == null ? null : info.getServerLocation();
                    // isPartial is passed as isIOTCLibrary and chooses the partial playlist file;
                    // supportSpeed and speed become trimDuration and durationLimit.
                    loadVideoInfo(uid, url, isPartial, supportSpeed, speed, location,
                            new LoadCallback<CloudVideoParser>() {
                                @Override
                                public void onSuccess(CloudVideoParser parser) {
                                    ArrayList<SeekBarEvent> events = new ArrayList<>();
                                    // Each seek range becomes a SeekBarEvent with the same start
                                    // and end; null ranges give an empty event list.
                                    if (parser.getSeekRanges() != null) {
                                        for (CloudVideoParser.SeekRange range : parser.getSeekRanges()) {
                                            SeekBarEvent event = new SeekBarEvent();
                                            event.setStartTime(range.startTime);
                                            event.setEndTime(range.endTime);
                                            events.add(event);
                                        }
                                    }
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("date_index", dateIndex);
                                    result.put("url", url);
                                    result.put("parser", parser);
                                    result.put("events", events);
                                    emitter.onNext(result);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onFailure(int errorCode) {
                                    // The callback's code is folded into the error message; this
                                    // class's own failure paths always pass 0.
                                    emitter.onError(new IllegalStateException("cloud video playlist failed: " + errorCode));
                                }
                            });
                }));
    }

    /**
     * Deletes everything inside the directory but keeps the directory itself. A plain file, a
     * missing directory or an empty one leaves nothing to do, since listFiles then returns null or
     * an empty array.
     */
    public static void clearDirectory(String directoryPath) {
        File dirFile = new File(directoryPath);
        if (dirFile.isFile())
            return;
        File[] file = dirFile.listFiles();
        if (file == null || file.length == 0)
            return;
        for (int i = 0; i < file.length; i++) {
            delete(file[i]);
        }
    }

    /**
     * Deletes depth first, removing a directory's children before the directory itself, because
     * File.delete fails on a directory that still has entries. Failed deletes are not reported.
     */
    public static void delete(File file) {
        if (file == null)
            return;
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    private CloudVideoParser getParser(String uid) {
        CloudVideoParser videoParser;
        // A uid mapped to null also gets a new parser, which replaces the null entry.
        if (parserCache.containsKey(uid) && parserCache.get(uid) != null)
            videoParser = parserCache.get(uid);
        else {
            videoParser = new CloudVideoParser();
            parserCache.put(uid, videoParser);
        }
        return videoParser;
    }

    /**
     * Parses a downloaded playlist file on the pool and reports to the callback on the main
     * thread; IO and parser errors become onFailure(0).
     */
    private void parseM3u8(final String uid,
                           final String path,
                           final boolean isIOTCLibrary,
                           final boolean trimDuration,
                           final int durationLimit,
                           final ServerInfo.ServerLocation serverLocation,
                           final LoadCallback<CloudVideoParser> callback) {
        disposables.add(Observable.create(new ObservableOnSubscribe<CloudVideoParser>() {
            @Override
            public void subscribe(ObservableEmitter<CloudVideoParser> emitter) throws Exception {
                // The class lock keeps this parse from overlapping a playlist download or another
                // parse, since downloads rewrite the cache files this reads.
                synchronized (CloudVideoLoader.class) {
                    AppLog.debugSafe("get cloud video info start parsing m3u8");
                    CloudVideoParser videoParser = getParser(uid);
                    try {
                        AppLog.debug("timing", "time1:" + System.currentTimeMillis());
                        videoParser.load(path, isIOTCLibrary, trimDuration, durationLimit, serverLocation);
                        AppLog.debug("timing", "time4:" + System.currentTimeMillis());

                        emitter.onNext(videoParser);
                    } catch (IOException | CloudVideoParser.ParserException e) {
                        e.printStackTrace();
                        // The original exception is printed and replaced, so the subscriber only
                        // learns that parsing failed.
                        emitter.onError(new RuntimeException());
                    }
                }
            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudVideoParser>() {
            @Override
            public void accept(CloudVideoParser childNewInfoModel) throws Exception {
                AppLog.debugSafe("get cloud video info start parse m3u8 success");
                callback.onSuccess(childNewInfoModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.errorSafe("get cloud video info start parse m3u8 fail");
                callback.onFailure(0);
            }
        }));
    }

    public void loadVideoInfo(final String uid,
                              final String url,
                              final boolean isIOTCLibrary,
                              final boolean trimDuration,
                              final int durationLimit,
                              final ServerInfo.ServerLocation serverLocation,
                              final LoadCallback<CloudVideoParser> callback) {
        // All playlists share one cache directory under the app cache root, which is created if
        // missing.
        final String dirPath = FileUtils2.getCacheRootDir(BaseApplication.getInstance()) + "/.ants/home/cloud_storage/";
        File dirFile = new File(dirPath);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            AppLog.debug(TAG, "Create directory fail");
            callback.onFailure(0);
        }

        AppLog.debugSafe("get cloud video info start download m3u8");
        // Earlier playlists are wiped before each download, so only the file being fetched now is
        // in the directory.
        clearDirectory(dirPath);
        // File names are keyed by uid; for example, uid abc gives abc_playlist.m3u8 or
        // abc_partialplaylist.m3u8.
        final String playlistPath = dirPath + uid + "_" + "playlist.m3u8";
        final String partialPlaylistPath = dirPath + uid + "_" + "partialplaylist.m3u8";
        // Disposing earlier work here means an unfinished download or parse from a previous call
        // will not reach its callback.
        disposables.clear();
        disposables.add(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                synchronized (CloudVideoLoader.class) {
                    FileOutputStream out = null;
                    InputStream ins = null;
                    HttpURLConnection urlConnection = null;
                    File f = null;
                    try {
                        urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        // The response code is requested first. For an HTTP error status,
                        // getInputStream then throws, which lands in the catch below.
                        urlConnection.getResponseCode();
                        ins = urlConnection.getInputStream();
                        f = new File(isIOTCLibrary ? partialPlaylistPath : playlistPath);
                        if (!f.exists())
                            f.createNewFile();
                        out = new FileOutputStream(f);
                        // The body is copied in 2048-byte chunks until read returns -1 at end of
                        // stream.
                        byte[] b = new byte[2048];
                        int length;
                        while ((length = ins.read(b)) != -1) {
                            out.write(b, 0, length);
                        }
                        out.flush();
                        emitter.onNext("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                        if (f != null && f.exists())
                            f.delete();
                    } finally {
                        if (out != null)
                            try {
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        if (ins != null)
                            try {
                                ins.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                AppLog.debugSafe("get cloud video info download m3u8 success ");
                // The same flag that picked the download file picks the file to parse and is
                // passed on to the parser.
                if (!isIOTCLibrary)
                    parseM3u8(uid, playlistPath, false, trimDuration, durationLimit, serverLocation, callback);
                else
                    parseM3u8(uid, partialPlaylistPath, true, trimDuration, durationLimit, serverLocation, callback);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.errorSafe("get cloud video info download m3u8 fail " + throwable.getMessage());
                callback.onFailure(0);
            }
        }));
    }

    /**
     * Results of the download and parse stages arrive on the Android main thread, and every
     * failure this class reports uses code 0.
     */
    public interface LoadCallback<T> {
        void onSuccess(T object);

        void onFailure(int errorCode);
    }
}
