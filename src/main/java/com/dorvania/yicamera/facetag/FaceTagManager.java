/*
 * Manages face tags for the signed-in account. It keeps an in-memory map of tags by face id
 * mirrored in a local database table, a shared list of index entries fetched from the server, and
 * per-account face feature packages that are downloaded, edited, repacked and uploaded. Creating
 * or appending a tag runs a chain of Singles: get a presigned upload url and password, encrypt and
 * PUT the image, post the tag, then refresh the index, with any failure turned into -1. Feature
 * package sync downloads the remote package only when its md5 differs from the cached one, removes
 * a face's feature, and uploads the encrypted package again. Registered listeners receive tag,
 * index and image changes, and getInstance must build the instance before any network call because
 * its constructor creates the API service and HTTP client.
 */
package com.dorvania.yicamera.facetag;

import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.soundfile.ApiResponse;
import com.dorvania.yicamera.soundfile.ServiceFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvolin.base.bean.DeviceInfo2;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Lazily built singleton whose constructor reads the current user and loads tags from the
 * database, so the first getInstance call needs a logged-in user and does blocking database work
 * on the calling thread.
 */
public class FaceTagManager {

    public static final String LOG_TAG = "FaceTag_Log";
    /**
     * Static but assigned only in the constructor, so both cache paths stay null until the first
     * instance exists.
     */
    public static String cacheDir;
    public static String facetagCacheDir;
    public static  String FEATURE_PACKAGE_SUFFIX = ".yitar";
    private static final String MANAGER_TAG = "FaceTagManager";
    public static final String KEY_FACE_DIRECTORY = "key_face_directory";
    public static final String KEY_FACE_IMAGE = "key_face_image";
    public static final String KEY_ALERT_ID = "key_alert_id";

    public static final String KEY_FACE_ID = "key_face_id";
    public static final String KEY_FACE_TAG = "key_face_tag";
    public static final String KEY_FACE_DELETE = "key_face_delete";
    public static final String KEY_SELECTED_FACE_ID = "key_selected_face_id";

    /**
     * Combined with userAccount to form the preference key that stores the md5 of the last feature
     * package downloaded and parsed for that account.
     */
    public static final String MD5_KEY_PREFIX = "facefeaturepackage_md5_" ;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile FaceTagManager instance;
    /**
     * Keyed by userAccount in every use in this class, including getFeaturePackage calls, even
     * though getFeaturePackage names its parameter uid; static, so it outlives a single instance.
     */
    private static HashMap<String, FaceFeaturePackage> featurePackages = new HashMap<>();
    /**
     * Copy-on-write so getFaceIdByImage and removeIndexEntry can iterate it while network threads
     * clear and refill it without a ConcurrentModificationException; each iteration sees a
     * snapshot.
     */
    private static List<FaceTagPayload> indexEntries = new CopyOnWriteArrayList<>();
    private OkHttpClient httpClient;
    /**
     * Plain list; each notify method walks it on the caller's thread, which for the reload path is
     * an RxJava io thread.
     */
    private List<FaceTagListener> listeners = new ArrayList<>();
    private String userAccount;
    /**
     * Face id to tag; the loops that scan values also lock on this map so a full replacement in
     * syncFaceTags is not seen half done.
     */
    private ConcurrentHashMap<Long, FaceTag> faceTagMap = new ConcurrentHashMap<>();
    private FaceTagApi api;
    private FaceFeatureDao featureDao;
    private FaceTagDao faceTagDao;
    private FaceAlertDao alertFaceTagRelationDao;
    /**
     * Written by updateFaceFeaturePackage and read when uploadFaceFeaturePackage builds its first
     * step, so an upload made without that call first uses whatever uid was stored last, or null.
     */
    private String currentUid;

    /**
     * Package-private so outside code goes through getInstance; the steps run in order, database
     * handles first, then cache folders, then tags from the database, and the API client last.
     */
    FaceTagManager() {
        featureDao = AppDataBase.Companion.getInstance().faceFeatureDAO();
        faceTagDao = AppDataBase.Companion.getInstance().faceTagDao();
        alertFaceTagRelationDao = AppDataBase.Companion.getInstance().alertFaceTagRelationDao();
        cacheDir = FileUtils2.getCacheRoot(AntsApplication.getInstance()) + "/face/";
        facetagCacheDir = FileUtils2.getCacheRoot(AntsApplication.getInstance()) + "/face/facetag/";
        userAccount = UserManager.getInstance().getUser().getUserAccount();
        AntsLog.d(LOG_TAG, "1-------------CACHE_DIR = " + cacheDir);
        AntsLog.d(LOG_TAG, "2-------------FACETAG_CACHE_DIR = " + facetagCacheDir);


        // mkdirs also creates missing parents, and the face-tag folder lies inside the face cache
        // folder, so the second check finds the parent already made.
        File f = new File(cacheDir);
        if (!f.exists()){
            f.mkdirs();
        }
        File faceTagcacheRoot = new File(facetagCacheDir);
        if (!faceTagcacheRoot.exists()){
            faceTagcacheRoot.mkdirs();
        }

        loadDeviceList();
        // Runs a blocking database read, so building the singleton on the main thread blocks it
        // until the read ends; a failed read leaves the map empty.
        loadFaceTagsFromDb();
        initApi();
    }


    /**
     * Writes an encrypted copy beside the source under the same name plus "_enc", measures it,
     * then starts an asynchronous PUT to the presigned url; the callback runs on an OkHttp thread,
     * and any failure before the request is queued is reported through callback.onFailure with a
     * null Call.
     */
    private void encryptAndUploadFile(String filePath,String featurePwd, String remoteUrl, final Callback callback) {

        try {
            FaceTagCipher.encryptFile(featurePwd, new FileInputStream(filePath), new FileOutputStream(filePath + "_enc"));
            final FileInputStream fileInputStream = new FileInputStream(filePath + "_enc");
            // On a freshly opened file stream available() gives the whole file size, which becomes
            // the fixed Content-Length; the int type limits this to files under 2 GiB.
            final int length = fileInputStream.available();
            fileInputStream.close();
            Log.d(MANAGER_TAG, "encryptAndUploadFile: " + filePath);

            // A fixed contentLength makes OkHttp send a Content-Length header instead of chunked
            // encoding, which a presigned PUT url generally needs.
            RequestBody fileBody = new RequestBody() {
                @Override
                public long contentLength() throws IOException {
                    return length;
                }

                @Override
                public MediaType contentType() {
                    // Returning null means the body adds no Content-Type header to the request.
                    return null;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Log.e(MANAGER_TAG,"------------------------------------writeTo-----------------------------------");

                    FileInputStream encryptedStream = null;
                    try {
                        // A new stream is opened on every writeTo call, so a repeated write sends
                        // the file again from the start. The outer stream is used only for the
                        // length and is closed once the length is read.
                        encryptedStream = new FileInputStream(filePath + "_enc");
                        Source source = Okio.source(encryptedStream);
                        Buffer buffer = new Buffer();
                        long readCount;
                        // Copies in reads of up to 10 KiB; Okio's read returns -1 at end of file,
                        // which ends the loop.
                        while ((readCount = source.read(buffer, 1024 * 10)) > 0) {
                            sink.write(buffer, readCount);
                        }

                        sink.flush();
                        sink.close();
                        source.close();
                        encryptedStream.close();
                        fileInputStream.close();
                    } catch (Exception e) {
                        Log.e(MANAGER_TAG, "encryptAndUploadFile: writeTo failed ");
                        e.printStackTrace();
                    } finally {
                        if (encryptedStream != null) {
                            encryptedStream.close();
                        }
                    }

                }
            };

            Request request = new Request.Builder()
                    .put(fileBody)
                    .url(remoteUrl)
                    .build();

            // enqueue returns at once; the result reaches the caller only through the callback,
            // which callers here use to complete their Rx emitters.
            httpClient.newCall(request).enqueue(callback);
            Log.e(MANAGER_TAG,"------------------------------------newCall(request)-----------------------------------");
        } catch (Exception e) {

            e.printStackTrace();
            Log.e(MANAGER_TAG, "encryptAndUploadFile: failed " + e.getMessage());
            // Turning setup errors into onFailure means callers that wait on the callback are
            // always completed, even when encryption or request building throws.
            callback.onFailure(null, new IOException(e));
        }
    }


    /**
     * Sends an already encrypted byte array as the PUT body with no media type; like the file
     * variant, it reports setup failures through the callback with a null Call.
     */
    private void uploadByteArray(byte[] byteArray,String remoteUrl, final Callback callback) {

        try {

            RequestBody fileBody = RequestBody.create(null,byteArray);
            Request request = new Request.Builder()
                    .put(fileBody)
                    .url(remoteUrl)
                    .build();

            httpClient.newCall(request).enqueue(callback);
        } catch (Exception e) {

            e.printStackTrace();
            Log.e(MANAGER_TAG, "uploadByteArray: failed " + e.getMessage());
            callback.onFailure(null, new IOException(e));
        }
    }

    /**
     * Double-checked locking: the unsynchronized read avoids the lock once the instance exists,
     * and the second check inside the lock stops two threads from each building one.
     */
    public static FaceTagManager getInstance() {
        if (instance == null) {
            synchronized (FaceTagManager.class) {
                if (instance == null) {
                    instance = new FaceTagManager();
                }
            }
        }
        return instance;
    }



    private synchronized void loadDeviceList() {
        List<DeviceInfo> deviceInfoList = DevicesManager.getInstance().getVisibleDevices();
        for (DeviceInfo deviceInfo : deviceInfoList) {
        }

    }



    /**
     * Uses equals to skip a listener that is already registered, so one added twice is notified
     * only once.
     */
    public void addListener(FaceTagListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    /**
     * Returns the database Single unchanged; the query runs only when the caller subscribes, on
     * whatever scheduler the caller picks.
     */
    public Single<List<Alert>> queryAlertsByFaceId(long faceId) {
        return alertFaceTagRelationDao.queryAlertsByFaceId(faceId);
    }


    /**
     * Adds the feature to the package kept under the current account, not a device uid, and passes
     * the feature DAO so the package can record it.
     */
    public void addFaceFeature(long faceId, String alertId, String directory, String featureMd5) {
        getFeaturePackage(userAccount).addFaceFeature(faceId, alertId, directory, featureMd5, featureDao );

    }

    /**
     * Same as addFaceFeature followed by packUp; the returned flag is packUp's result only.
     */
    public boolean addFaceFeatureAndPackUp(long faceId, String alertId, String directory, String featureMd5) {
        addFaceFeature(faceId, alertId, directory, featureMd5);
        return getFeaturePackage(userAccount).packUp();
    }

    /**
     * The packUp result is ignored here, so a failed repack goes unnoticed by the caller.
     */
    public void removeFaceFeature(long faceId) {

        FaceFeaturePackage faceFeaturePackage = getFeaturePackage(userAccount);
        faceFeaturePackage.removeFaceFeature(faceId, featureDao);
        faceFeaturePackage.packUp();
    }

    /**
     * Fetches all index entries for the account with an empty alert id and subscribes on the io
     * scheduler with no observeOn, so listeners are notified on an io thread; errors are only
     * logged.
     */
    public void reloadFaceIndexFromRemote() {

        api.getFaceTagsByAlert("", userAccount)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ApiResponse<JsonElement>>() {
                    @Override
                    public void accept(ApiResponse<JsonElement> jsonElementBaseResponse) throws Exception {
                        if (jsonElementBaseResponse.data != null) {
                            Log.d(LOG_TAG, "10-------------jsonElementBaseResponse = " + jsonElementBaseResponse.data.toString());
                            // This local list shadows the static field, which is why the next
                            // lines qualify the field with the class name.
                            List<FaceTagPayload> indexEntries = FaceTagPayload.parseFaceTags(jsonElementBaseResponse.data.toString());
                            // A null or empty parsed list leaves the stored index untouched, so a
                            // blank reply never wipes the entries already held.
                            if (indexEntries != null && indexEntries.size() > 0) {
                                FaceTagManager.indexEntries.clear();
                                FaceTagManager.indexEntries.addAll(indexEntries);
                            }
                            // Listeners get the parsed list itself, which may be empty or null
                            // even when the stored index was kept.
                            notifyIndexChanged(indexEntries);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(LOG_TAG, "10-------------jsonElementBaseResponse = " + throwable.getMessage());
                     }
                });
    }

    public void cacheAlert(Alert alert){FaceTagAlertPackageManager.getInstance().addAlert(alert);}

    public void cacheAlerts(List<Alert> alerts){
        FaceTagAlertPackageManager.getInstance().addAlerts(alerts);
    }

    /**
     * Clears alert cache, feature packages, index and tag map, then the two database tables; an
     * exception is only printed, so steps after the failing one are skipped.
     */
    public void clearAll() {
        try {
            clearAlerts();
            featurePackages.clear();
            indexEntries.clear();
            faceTagMap.clear();
            featureDao.deleteAll();
            faceTagDao.clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAlerts(List<Alert> alerts){FaceTagAlertPackageManager.getInstance().removeAlerts(alerts);}

    /**
     * The int argument is widened for the comparison with getFaceId; only the first matching entry
     * is removed, and removing while iterating is allowed by the copy-on-write list.
     */
    public void removeIndexEntry(int faceId) {
        for (FaceTagPayload faceTagEntry : indexEntries) {
            if (faceId == faceTagEntry.getFaceId()) {
                indexEntries.remove(faceTagEntry);
                break;
            }
        }
    }

    public void removeListener(FaceTagListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls each listener on the current thread; syncFaceTags calls this while it still holds the
     * faceTagMap lock.
     */
    public void notifyFaceTagsChanged(List<FaceTag> faceTags) {
        for (FaceTagListener l : listeners) {
            l.onFaceTags( faceTags);
        }
    }
    public void notifyIndexChanged(List<FaceTagPayload> indexEntries) {
        for (FaceTagListener l : listeners) {
            l.onFacePayloads(indexEntries);
        }
    }
    public void notifyFaceImages(List<FaceImage> faceImages) {
        for (FaceTagListener l : listeners) {
            l.onFaceImages(faceImages);
        }
    }


    /**
     * Exact, case-sensitive match over all tags; facename must not be null, since equals is called
     * on it.
     */
    public boolean hasFacename(String facename) {
        synchronized (faceTagMap) {
            for (FaceTag faceTag : faceTagMap.values()) {
                if (facename.equals(faceTag.facename)) {return true;}
            }
            return false;
        }
    }

    /**
     * A name counts as taken only if a different face id already uses it, so a tag can keep its
     * own name: renaming face 7 to "Ann" when only face 7 is "Ann" returns false, but returns true
     * if face 9 is "Ann".
     */
    public boolean isFacenameTakenByOther(FaceTag thisFaceTag, String facename) {
        synchronized (faceTagMap) {
            for (FaceTag faceTag : faceTagMap.values()) {
                if (facename.equals(faceTag.facename) && thisFaceTag.faceid != faceTag.faceid) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * -1 is the not-found value, matching the check in getFaceTag.
     */
    public long getFaceIdByMd5(String featureMd5) {

        FaceFeature faceFeature = findFeatureRecord(featureMd5);
        return faceFeature != null ? faceFeature.faceId : -1;
    }

    /**
     * Needs both the image's directory to equal the entry's face tag and its alert id to equal the
     * entry's alert id, with neither empty; the first such entry wins and -1 means no match.
     */
    public long getFaceIdByImage(FaceImage faceImage) {

            for (FaceTagPayload payload : indexEntries) {
                if (!TextUtils.isEmpty(faceImage.directory) && faceImage.directory.equals(payload.getFaceTag()) && !TextUtils.isEmpty(faceImage.alertId) && faceImage.alertId.equals(payload.getAlertId())) {
                    return payload.faceId;
                }
            }

        return -1;
    }

    /**
     * Tries three sources in turn: the index entry for this directory and alert, then the feature
     * record for the image's md5, then the face id the image already carries; if all give -1,
     * getFaceTag returns null.
     */
    public FaceTag findFaceTagByImage(FaceImage faceImage)
    {
        long faceId = getFaceIdByImage(faceImage);
        if (faceId == -1) {
            faceId = getFaceIdByMd5(faceImage.featureMd5);
        }
        if (faceId == -1) {
            faceId = faceImage.faceid;
        }

        return getFaceTag(faceId);
    }


    /**
     * Runs the DAO query synchronously on the calling thread and returns null when no record has
     * this md5.
     */
    public FaceFeature findFeatureRecord(String md5) {
        return featureDao.findByMd5(md5);
    }



    /**
     * Creates and caches an empty package the first time a key is asked for, so callers never get
     * null; synchronized on the manager so two threads cannot each create one.
     */
    public synchronized  FaceFeaturePackage getFeaturePackage(String uid) {
        FaceFeaturePackage faceFeaturePackage = featurePackages.get(uid);
        if (faceFeaturePackage == null) {
            faceFeaturePackage = new FaceFeaturePackage();
            featurePackages.put(uid, faceFeaturePackage);
        }
        return faceFeaturePackage;
    }



    public void clearAlerts() {
        FaceTagAlertPackageManager.getInstance().clear();
    }

    /**
     * Short-circuits the not-found value -1 from the lookup helpers, since no tag is ever stored
     * under it.
     */
    public FaceTag getFaceTag(long faceTagId) {
        if (faceTagId == -1) {return null;}
        synchronized (faceTagMap) {
            return faceTagMap.get(faceTagId);
        }
    }

    /**
     * blockingGet waits for the database read; if it throws, the empty list is returned before the
     * map is cleared, so the map keeps its old contents.
     */
    public List<FaceTag> loadFaceTagsFromDb() {
        try {
            List<FaceTag> faceTagList = faceTagDao.getAllFaceTags().blockingGet();
            AntsLog.d(LOG_TAG, "3-------------faceTagList.size() = " + faceTagList.size() );

            faceTagMap.clear();
            synchronized (faceTagMap) {
                for (FaceTag tag : faceTagList) {
                    faceTagMap.put(tag.faceid, tag);
                }
                return faceTagList;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Treats the given list as the full truth: the map and the database table are cleared and
     * refilled from it, and listeners get the same list.
     */
    public void syncFaceTags(List<FaceTag> faceTagList) {
        synchronized (faceTagMap) {
            Log.d(LOG_TAG, "7------------- sync FaceTag between local and remote : " + faceTagList.size());
            Log.d(LOG_TAG, "8------------- faceTagMap.keySet().size() : " + faceTagMap.keySet().size() );
                // An empty list is not ignored: it clears every local tag and notifies listeners
                // with an empty list.
                if (faceTagList.size() > 0) {
                    faceTagMap.clear();
                    faceTagDao.clearAll();
                    for (FaceTag f : faceTagList) {
                        faceTagMap.put(f.getFaceid(), f);
                        faceTagDao.insert(f);
                    }
                    notifyFaceTagsChanged(faceTagList);
                } else {
                    faceTagMap.clear();
                    faceTagDao.clearAll();
                    notifyFaceTagsChanged(new ArrayList<FaceTag>());
                }
        }
    }

    /**
     * Returns a copy, so later map changes do not show up in it and changes to it do not reach the
     * map.
     */
    public ArrayList<FaceTag> getAllFaceTags() {
        return new ArrayList<>(faceTagMap.values());
    }


    /**
     * Adds another image to an existing tag and resolves to 0 on success or -1 on any failure;
     * only the image path is checked up front.
     */
    public Single<Long> appendFaceTag(final String imgPath, final FaceTag faceTag) {

        if (TextUtils.isEmpty(imgPath) ) {
            Log.e(MANAGER_TAG, "appendFaceTag: img or name cannot be empty");
            return Single.just(-1l);
        }

        String uid = faceTag.uid;
        // Holds the presigned image url at index 0 and its encryption password at index 1; all
        // four steps are built now, but step 1 fills this array only when the chain runs, and step
        // 2 reads it later.
        final String[] urls = new String[2];

        // Requests an upload url of type 0, the type this class uses for face images, for the
        // tag's uid.
        Single<Long> fAppendStep1 = api.genPresignedUrl(uid, 0).map(new Function<ApiResponse<JsonElement>, Long>() {
            @Override
            public Long apply(ApiResponse<JsonElement> res) throws Exception {
                Log.e(MANAGER_TAG, "apply: getupload url ");
                if (!res.isSuccess()) {
                    throw new Exception("get face image url failed");
                }
                JsonObject resObj = res.data.getAsJsonObject();
                urls[0] = resObj.get("faceUrl").getAsString();
                urls[1] = resObj.get("facePwd").getAsString();
                faceTag.setFacepwd(urls[1]);
                faceTag.setFaceurl(urls[0]);
                faceTag.setLocalImage(imgPath);
                // Signs the tag with the user's token and token secret joined by "&", passing
                // these three field names, after the url, password and local image path are set on
                // it.
                faceTag.calcHmacWithoutArgs(userAccount, UserManager.getInstance().getUser().getToken() + "&" +
                        UserManager.getInstance().getUser().getTokenSecret(), "uid", "facename", "facealertswitch");
                return 0l;
            }
        });

        // Wraps the callback-based upload in a Single that succeeds only once the PUT returns; it
        // subscribes on io so file reading and encryption stay off the caller's thread.
        Single<Long> fAppendStep2 = Single.create(new SingleOnSubscribe<Long>() {
            @Override
            public void subscribe(final SingleEmitter<Long> emitter) throws Exception {
                Log.e(MANAGER_TAG, "subscribe: start upload image to cloud");

                if (!TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(urls[1])) {
                    // Opened outside the try, so a missing file throws out of subscribe, which
                    // Single.create turns into an error for the chain.
                    FileInputStream fileInputStream = new FileInputStream(new File(imgPath));
                    byte[] byteArray;
                    try {

                        byteArray = FaceTagCipher.encryptToBytes(urls[1], fileInputStream);
                        uploadByteArray(byteArray, urls[0], new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                emitter.onError(new Throwable("upload file failed:" + e.getMessage()));

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Log.i(MANAGER_TAG, "onResponse: " + response.body().string());
                                // Only status 200 counts as success; any other code, even another
                                // 2xx, fails the step.
                                if (response.code() == 200) {
                                    emitter.onSuccess(0l);
                                } else {
                                    emitter.onError(new Throwable("upload file error"));
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(new Throwable("encrypt error !!!"));
                    }
                } else {
                    emitter.onError(new Throwable("face upload url is null"));
                }
            }
        }).subscribeOn(Schedulers.io());

        Single<Long> fAppendStep3 = api.appendToGroup(faceTag).map(new Function<ApiResponse<JsonElement>, Long>() {
            @Override
            public Long apply(ApiResponse<JsonElement> o) throws Exception {
                Log.i(MANAGER_TAG, "apply: post face tag callback ");
                if (!o.isSuccess()) {
                    throw new Exception("post face tag failed");
                }
                return 0l;
            }
        });

        // Refreshes the stored index but, unlike reloadFaceIndexFromRemote, notifies no listeners;
        // a failure in this step still turns the whole append into -1.
        Single<Long> appendStep4 = api.getFaceTagsByAlert("", userAccount).map(new Function<ApiResponse<JsonElement>, Long>() {
            @Override
            public Long apply(ApiResponse<JsonElement> jsonElementBaseResponse) throws Exception {
                if (jsonElementBaseResponse.data != null) {
                    AntsLog.d(LOG_TAG, "10-------------jsonElementBaseResponse = " + jsonElementBaseResponse.data.toString());
                    List<FaceTagPayload> indexEntries = FaceTagPayload.parseFaceTags(jsonElementBaseResponse.data.toString());
                    if (indexEntries != null && indexEntries.size() > 0) {
                        FaceTagManager.indexEntries.clear();
                        FaceTagManager.indexEntries.addAll(indexEntries);
                    }
                }
                return 0l;
            }
        });
        Log.e(MANAGER_TAG, "appendFaceTag: return a concat flowerbale");
        // run the four steps one after another; any failure ends in -1
        return Single.concat(fAppendStep1, fAppendStep2, fAppendStep3,appendStep4)
                .lastOrError().onErrorReturn(new Function<Throwable, Long>() {
                    @Override
                    public Long apply(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        return -1L;
                    }
                });

    }


    /**
     * Creates a new tag and resolves to the id the server assigns, or -1 when the path or name is
     * empty or any step fails.
     */
    public Single<Long> createFaceTag(final String imgPath, final FaceTag faceTag) {
        String facename = faceTag.facename;
        if (TextUtils.isEmpty(imgPath) || TextUtils.isEmpty(facename)) {
            Log.e(MANAGER_TAG, "createFaceTag: img or name cannot be empty");
            return Single.just(-1l);
        }

        String uid = faceTag.uid;
        Log.d(MANAGER_TAG, "create face tag start");
        final String[] urls = new String[2];

        Single<Long> fCreateStep1 = api.genPresignedUrl(uid, 0).map(new Function<ApiResponse<JsonElement>, Long>() {
            @Override
            public Long apply(ApiResponse<JsonElement> res) throws Exception {
                Log.e(MANAGER_TAG, "apply: getupload url ");
                if (res != null) {
                    Log.e(MANAGER_TAG, "apply: getupload url  = " + res.toString());
                }
                // Guards against a null response before reading data, so a missing reply fails the
                // step instead of throwing a NullPointerException later.
                if (res == null || !res.isSuccess()) {
                    throw new Exception("get face image url failed");
                }
                JsonObject resObj = res.data.getAsJsonObject();
                urls[0] = resObj.get("faceUrl").getAsString();
                urls[1] = resObj.get("facePwd").getAsString();
                faceTag.setFacepwd(urls[1]);
                faceTag.setFaceurl(urls[0]);
                faceTag.setLocalImage(imgPath);
                // Signs with these two field names, a different set from the one used when
                // appending an image.
                faceTag.calcHmacWithoutArgs(userAccount, UserManager.getInstance().getUser().getToken() + "&" +
                        UserManager.getInstance().getUser().getTokenSecret(), "faceid", "id");
                return 0l;
            }
        });


        Single<Long> fCreateStep2 = Single.create(new SingleOnSubscribe<Long>() {
            @Override
            public void subscribe(final SingleEmitter<Long> emitter) throws Exception {
                Log.e(MANAGER_TAG, "subscribe: start upload image to cloud");

                if (!TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(urls[1])) {
                    FileInputStream fileInputStream = new FileInputStream(new File(imgPath));
                    byte[] byteArray;
                    try {

                        byteArray = FaceTagCipher.encryptToBytes(urls[1], fileInputStream);
                        uploadByteArray(byteArray, urls[0], new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                emitter.onError(new Throwable("upload file failed:" + e.getMessage()));

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Log.i(MANAGER_TAG, "onResponse: " + response.body().string());
                                if (response.code() == 200) {
                                    // Signs the tag again with another pair of field names once
                                    // the image upload returns 200, before step 3 posts the tag.
                                    faceTag.calcHmacWithoutArgs(userAccount, UserManager.getInstance().getUser().getToken() + "&" +
                                            UserManager.getInstance().getUser().getTokenSecret(), "facealertswitch", "faceid");
                                    emitter.onSuccess(0L);
                                } else {
                                    emitter.onError(new Throwable("upload file error"));
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(new Throwable("encrypt error !!!"));
                    }
                } else {
                    emitter.onError(new Throwable("face upload url is null"));
                }
            }
        }).subscribeOn(Schedulers.io());


        Single<Long> fCreateStep3 = api.createFaceTag(faceTag).map(new Function<ApiResponse<JsonElement>, Long>() {
            @Override
            public Long apply(ApiResponse<JsonElement> o) throws Exception {
                Log.i(MANAGER_TAG, "apply: post face tag callback ");
                if (!o.isSuccess()) {
                    throw new Exception("post face tag failed");
                }
                //put face tag into face tag map
                JsonObject jsonElement = o.data.getAsJsonObject();
                // The server's reply carries the new face id, which is copied into the tag and
                // then used as its key in the map, the database and the index.
                long faceid = jsonElement.get("faceid").getAsLong();
                faceTag.faceid = faceid;
                faceTagMap.put(faceid, faceTag);
                // store face tag into db
                faceTagDao.insert(faceTag);
                // Added locally so the new tag is in the index even if the refresh in step 4
                // returns an empty list and leaves the stored index as it is.
                indexEntries.add(FaceTagPayload.fromFaceTag(faceTag));
                return faceid;
            }
        });

        Single<Long> appendStep4 = api.getFaceTagsByAlert("", userAccount).map(new Function<ApiResponse<JsonElement>, Long>() {
            @Override
            public Long apply(ApiResponse<JsonElement> jsonElementBaseResponse) throws Exception {
                if (jsonElementBaseResponse.data != null) {
                    AntsLog.d(LOG_TAG, "10-------------jsonElementBaseResponse = " + jsonElementBaseResponse.data.toString());
                    List<FaceTagPayload> indexEntries = FaceTagPayload.parseFaceTags(jsonElementBaseResponse.data.toString());
                    if (indexEntries != null && indexEntries.size() > 0) {
                        FaceTagManager.indexEntries.clear();
                        FaceTagManager.indexEntries.addAll(indexEntries);
                    }
                }
                // Returns the id that step 3 set on the tag, so lastOrError gives the caller the
                // new face id.
                return faceTag.faceid;
            }
        });
        Log.e(MANAGER_TAG, "createFaceTag: return a concat flowerbale");
        // Each step starts only after the previous one succeeds, so step 2 sees the url and
        // password from step 1; any error becomes -1.
        return Single.concat(fCreateStep1, fCreateStep2, fCreateStep3, appendStep4)
                .lastOrError().onErrorReturn(new Function<Throwable, Long>() {
                    @Override
                    public Long apply(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        return -1L;
                    }
                });

    }

    /**
     * Updates the database and map before asking the server, so the local change stays even when
     * the server call fails; errors become an empty ApiResponse, and the result is that response's
     * isSuccess.
     */
    public Single<Boolean> updateFaceTag(final FaceTag faceTag) {

        faceTagDao.insert(faceTag);
        faceTagMap.put(faceTag.faceid, faceTag);
        faceTag.calcHmacWithoutArgs(userAccount, UserManager.getInstance().getUser().getToken() + "&" +
                UserManager.getInstance().getUser().getTokenSecret(), "facealertswitch", "alertid", "facetag");

        return api.updateFaceTag(faceTag).onErrorReturn(new Function<Throwable, ApiResponse<JsonElement>>() {
            @Override
            public ApiResponse<JsonElement> apply(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                return new ApiResponse<>();
            }
        }).map(new Function<ApiResponse<JsonElement>, Boolean>() {
            @Override
            public Boolean apply(ApiResponse<JsonElement> listApiResponse) throws Exception {
                return listApiResponse.isSuccess();
            }
        });
    }

    /**
     * Removes the tag locally, along with its index entry and image, before the server call; a
     * failed server call does not restore any of it, and the result is only the server's
     * isSuccess.
     */
    public Single<Boolean> deleteFaceTag(FaceTag faceTag) {
        removeIndexEntry((int) faceTag.faceid);
        faceTagDao.delete(faceTag);
        faceTagMap.remove(faceTag.faceid);

        faceTag.deleteFaceImage();


        return api.deleteFaceTag(faceTag).onErrorReturn(new Function<Throwable, ApiResponse<JsonElement>>() {
            @Override
            public ApiResponse<JsonElement> apply(Throwable throwable) throws Exception {
                return new ApiResponse<>();
            }
        }).map(new Function<ApiResponse<JsonElement>, Boolean>() {
            @Override
            public Boolean apply(ApiResponse<JsonElement> listApiResponse) throws Exception {
                return listApiResponse.isSuccess();
            }
        });
    }


    /**
     * Requires a package that is available locally and has an md5; otherwise it resolves to false
     * at once without any network call.
     */
    public Single<Boolean> uploadFaceFeaturePackage(final FaceFeaturePackage facePackage) {
        if (facePackage == null || !facePackage.isLocalAvailable() || TextUtils.isEmpty(facePackage.md5)) {
            Log.e(MANAGER_TAG, "updateFaceFeature: invalid facefaturepackage");
            return Single.just(false);
        }

        // 获取上传图片到oss的url
        Single<Boolean> appendStep1 = api.genPresignedUrl(currentUid, 1).map(new Function<ApiResponse<JsonElement>, Boolean>() {
            @Override
            public Boolean apply(ApiResponse<JsonElement> res) throws Exception {
                Log.e(MANAGER_TAG, "apply: getupload url ");
                if (!res.isSuccess()) {
                    throw new Exception("get face image url failed");
                }
                JsonObject resObj = res.data.getAsJsonObject();

                // Stores the feature url and password from the reply on the package, tags it with
                // currentUid, and signs it before the upload step reads those fields.
                facePackage.updateFaceFeatureUrlAndPwd(resObj.get("featureUrl").getAsString(), resObj.get("featurePwd").getAsString());
                facePackage.updateUid(currentUid);

                facePackage.calcHmac(userAccount, UserManager.getInstance().getUser().getToken() + "&" +
                        UserManager.getInstance().getUser().getTokenSecret());

                return true;
            }
        });
        // upload to cloud
        Single<Boolean> appendStep2 = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                Log.d(MANAGER_TAG, "subscribe: start upload package to cloud");

                // Read when this step is subscribed, which concatArray delays until step 1 has set
                // them.
                String remotePwd = facePackage.remotePwd;
                String remoteUrl = facePackage.remoteUrl;

                if (TextUtils.isEmpty(remoteUrl) || TextUtils.isEmpty(remotePwd)   ) {
                    emitter.onError(new Throwable("face upload url is null"));
                } else {
                    encryptAndUploadFile(facePackage.getLocalFeaturePath(), remotePwd, remoteUrl, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            emitter.onError(new Throwable("pacakge upload failed"));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Closing the body first does not affect code(), which comes from the
                            // status line OkHttp has already read.
                            response.close();
                            if (response.code() == 200) {
                                // The encrypted temporary copy is deleted only after a 200; on any
                                // other result it stays on disk beside the package.
                                File file = new File(facePackage.getLocalFeaturePath() + "_enc");
                                if (file.exists()) {
                                    file.delete();
                                }
                                emitter.onSuccess(true);
                            } else {
                                emitter.onError(new Throwable("package upload error code " + response.code()));
                            }
                        }
                    });

                }
            }
        }).subscribeOn(Schedulers.io());


        // Errors are mapped to an empty response, so this step ends in false rather than an error,
        // and that false becomes the overall result.
        Single<Boolean> appendStep3 = api.uploadFeaturePackage(facePackage).onErrorReturn(new Function<Throwable, ApiResponse<JsonElement>>() {
            @Override
            public ApiResponse<JsonElement> apply(Throwable throwable) throws Exception {
                return new ApiResponse<>();
            }
        }).map(new Function<ApiResponse<JsonElement>, Boolean>() {
            @Override
            public Boolean apply(ApiResponse<JsonElement> listApiResponse) throws Exception {
                Log.d(MANAGER_TAG, "subscribe: start update package url");
                Log.d(MANAGER_TAG, "subscribe: start update package url" + listApiResponse.toString());
                return listApiResponse.isSuccess();
            }
        });

        // Runs the steps in order and yields step 3's flag; an error in step 1 or 2 becomes false.
        return Single.concatArray(appendStep1, appendStep2, appendStep3)
                .lastOrError().onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        return false;
                    }
                });
    }


    /**
     * Downloads the remote package when its md5 changed, removes this face's feature and repacks,
     * then uploads the local package. The upload step is built only when it runs, so its
     * availability check and its currentUid are taken at that point.
     */
    public Single<Boolean> syncFaceTagPackage(final long faceid, final String uid) {
        AntsLog.d(LOG_TAG, "4-0-------------getFaceTagPackageAndFacePackage ： uid = " + uid);

        // Network errors become an empty response, so the map below returns false instead of
        // failing the chain.
        Single<Boolean> getFaceTagsPackage = api.getFaceTags(uid).onErrorReturn(new Function<Throwable, ApiResponse<JsonElement>>() {
            @Override
            public ApiResponse<JsonElement> apply(Throwable throwable) throws Exception {
                AntsLog.d(LOG_TAG, "4-0-------------getFaceTagPackageAndFacePackage ： Throwable = ");
                throwable.printStackTrace();
                AntsLog.d(LOG_TAG, "4-0-------------getFaceTagPackageAndFacePackage ： Throwable = ");
                return new ApiResponse<>();
            }
        }).map(new Function<ApiResponse<JsonElement>, Boolean>() {
            @Override
            public Boolean apply(ApiResponse<JsonElement> jsonElementBaseResponse) throws Exception {
                AntsLog.d(LOG_TAG, "4-1-------------getFaceTagPackageAndFacePackage ： uid = " + uid);
                if (jsonElementBaseResponse.isSuccess() && jsonElementBaseResponse.data != null
                        && jsonElementBaseResponse.data.getAsJsonObject() != null && jsonElementBaseResponse.data.getAsJsonObject().get("featureurl") != null) {
                    AntsLog.d(LOG_TAG, "4-2-------------getFaceTagPackageAndFacePackage ： featuremd5 = " + jsonElementBaseResponse.data.getAsJsonObject().get("featuremd5"));
                    String featureurl = jsonElementBaseResponse.data.getAsJsonObject().get("featureurl").getAsString();
                    String featurepwd = jsonElementBaseResponse.data.getAsJsonObject().get("featurepwd").getAsString();
                    String featuremd5 = jsonElementBaseResponse.data.getAsJsonObject().get("featuremd5").getAsString();
                    FaceFeaturePackage featurePackage = new FaceFeaturePackage(featureurl, featurepwd, featuremd5, uid);

                    // The cached package is looked up by account, not by the uid passed in, and
                    // compared by md5: with cached md5 "a" and remote "b" the package is
                    // downloaded again, while equal md5s skip the download and return true.
                    FaceFeaturePackage preFeaturePackage = featurePackages.get(userAccount);

                    if (preFeaturePackage == null || !preFeaturePackage.md5.equals(featuremd5) ) {
                        Log.d(MANAGER_TAG, "4-4-------------getFaceTagPackageAndFacePackage: pacakge downloading and parsing for uid " + uid);

                        if(preFeaturePackage != null){
                            // The old package's local data is deleted before the new download
                            // starts.
                            preFeaturePackage.delete();
                        }
                        // The && means the feature data is parsed only after a successful download
                        // and extraction.
                        boolean ret = featurePackage.downloadAndExtractPackage(httpClient) && featurePackage.parseFaceFeature(featureDao);
                        // The new md5 is saved and the package is cached only after a good
                        // download, so a failed download leaves no new md5 recorded.
                        if (ret) {
                            PreferenceHelper.getInstance().putString(MD5_KEY_PREFIX + userAccount,featuremd5);
                            featurePackages.put(userAccount, featurePackage);
                        }
                        return ret;
                    } else {

                        Log.d(MANAGER_TAG, "4-3-------------getFaceTagPackageAndFacePackage: pacakge downloaded and parsed for uid " + uid);
                        return true;

                    }

                }

                return false;
            }
        });

        Single<Boolean> removeAllDeletedFaceTag = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Removes the face from the account's package and repacks it, ignoring whether the
                // repack worked.
                removeFaceFeature(faceid);
                emitter.onSuccess(true);
            }
        });

        // Deferred so that updateFaceFeaturePackage, which sets currentUid and checks local
        // availability, runs only when this step is reached.
        Single<Boolean> uploadFeaturePackage = Single.defer(new Callable<SingleSource<Boolean>>() {
            @Override
            public SingleSource<Boolean> call() throws Exception {
                return updateFaceFeaturePackage(uid);
            }
        });

        // download remote package, drop the removed face, then upload the local package again
        return Single.concatArray(getFaceTagsPackage, removeAllDeletedFaceTag, uploadFeaturePackage).lastOrError().onErrorReturn(new Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                return false;
            }
        });
    }


    /**
     * Fire-and-forget form of the download step used by syncFaceTagPackage; it runs on io, and its
     * result and errors are only dropped or printed.
     */
    public void downloadFaceFeaturePackage(final String uid, final String localMd5) {
        AntsLog.d(LOG_TAG, "4-0-------------getFaceTagPackageAndFacePackage ： uid = " + uid);

        api.getFaceTags(uid).onErrorReturn(new Function<Throwable, ApiResponse<JsonElement>>() {
            @Override
            public ApiResponse<JsonElement> apply(Throwable throwable) throws Exception {
                AntsLog.d(LOG_TAG, "4-0-------------getFaceTagPackageAndFacePackage ： Throwable = ");
                throwable.printStackTrace();
                AntsLog.d(LOG_TAG, "4-0-------------getFaceTagPackageAndFacePackage ： Throwable = ");
                return new ApiResponse<>();
            }
        }).map(new Function<ApiResponse<JsonElement>, Boolean>() {
            @Override
            public Boolean apply(ApiResponse<JsonElement> jsonElementBaseResponse) throws Exception {
                AntsLog.d(LOG_TAG, "4-1-------------getFaceTagPackageAndFacePackage ： uid = " + uid);
                if (jsonElementBaseResponse.isSuccess() && jsonElementBaseResponse.data != null
                        && jsonElementBaseResponse.data.getAsJsonObject() != null && jsonElementBaseResponse.data.getAsJsonObject().get("featureurl") != null) {
                    AntsLog.d(LOG_TAG, "4-2-------------getFaceTagPackageAndFacePackage ： featuremd5 = " + jsonElementBaseResponse.data.getAsJsonObject().get("featuremd5"));
                    String featureurl = jsonElementBaseResponse.data.getAsJsonObject().get("featureurl").getAsString();
                    String featurepwd = jsonElementBaseResponse.data.getAsJsonObject().get("featurepwd").getAsString();
                    String featuremd5 = jsonElementBaseResponse.data.getAsJsonObject().get("featuremd5").getAsString();
                    FaceFeaturePackage featurePackage = new FaceFeaturePackage(featureurl, featurepwd, featuremd5, uid);

                    FaceFeaturePackage preFeaturePackage = featurePackages.get(userAccount);

                    // Same md5 rule as in syncFaceTagPackage: a download happens only when no
                    // package is cached for the account or its md5 differs from the remote one.
                    if (preFeaturePackage == null || !preFeaturePackage.md5.equals(featuremd5) ) {
                        Log.d(MANAGER_TAG, "4-4-------------getFaceTagPackageAndFacePackage: pacakge downloading and parsing for uid " + uid);

                        if(preFeaturePackage != null){
                            preFeaturePackage.delete();
                        }
                        boolean ret = featurePackage.downloadAndExtractPackage(httpClient) && featurePackage.parseFaceFeature(featureDao);
                        if (ret) {
                            PreferenceHelper.getInstance().putString(MD5_KEY_PREFIX + userAccount,featuremd5);
                            featurePackages.put(userAccount, featurePackage);
                        }
                        return ret;
                    } else {

                        Log.d(MANAGER_TAG, "4-3-------------getFaceTagPackageAndFacePackage: pacakge downloaded and parsed for uid " + uid);
                        return true;

                    }

                }

                return false;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Records uid for the upload step, then uploads the account's cached package if its local
     * files are available; otherwise it resolves to false.
     */
    public Single<Boolean> updateFaceFeaturePackage(String uid) {
        this.currentUid = uid;
        FaceFeaturePackage faceFeaturePackage = getFeaturePackage(userAccount);
        if (faceFeaturePackage.isLocalAvailable()) {
            return uploadFaceFeaturePackage(faceFeaturePackage);
        } else {
            Log.e(MANAGER_TAG, "updateFaceFeaturePackage: package is not available");
            return Single.just(false);
        }
    }

    /**
     * Lists the remote tags for uid on io and hands the list to syncFaceTags on the main thread,
     * so the database writes in syncFaceTags run there.
     */
    public void refreshFaceTagsFromRemote(final String uid) {

        AntsLog.d(LOG_TAG, "6-1-------------getAllFaceTagFromRemote: uid : " + uid );
        // A failed request becomes an empty response, so isSuccess() is false and the local
        // tags are kept as they are.
        api.listFaceTags(uid, userAccount).onErrorReturn(new Function<Throwable, ApiResponse<List<FaceTag>>>() {
            @Override
            public ApiResponse<List<FaceTag>> apply(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                return new ApiResponse<>();
            }
        }).map(new Function<ApiResponse<List<FaceTag>>, List<FaceTag>>() {
            @Override
            public List<FaceTag> apply(ApiResponse<List<FaceTag>> faceTagApiResponse) throws Exception {
                if (faceTagApiResponse.data != null) {
                    AntsLog.d(LOG_TAG, "6-------------getAllFaceTagFromRemote: size : " + faceTagApiResponse.data.size());
                } else {
                    AntsLog.d(LOG_TAG, "6-------------getAllFaceTagFromRemote: == null ");
                }


                // A successful reply with null data makes map return null, which RxJava rejects
                // with a NullPointerException, so it reaches the error consumer and local tags
                // stay as they are.
                if (faceTagApiResponse.isSuccess()) {
                    return faceTagApiResponse.data;
                }
                throw new Exception("list face tags failed");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FaceTag>>() {
                    @Override
                    public void accept(List<FaceTag> faceTags) throws Exception {
                        syncFaceTags(faceTags);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }



    /**
     * Builds the API service from ServiceFactory's shared client and a separate OkHttp client with
     * 10-second connect, write and read timeouts, used for presigned PUTs and package downloads.
     */
    public void initApi() {

        new ServiceFactory();
        api = ServiceFactory.apiClient.create(FaceTagApi.class);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }



    public String getFaceTagCacheDir() {
        return facetagCacheDir;
    }




    /**
     * Refreshes the account used as the key for feature packages and the md5 preference; tags and
     * packages loaded for the earlier account are not reloaded here.
     */
    public void reloadAccount() {
        userAccount = UserManager.getInstance().getUser().getUserAccount();

        List<DeviceInfo2> deviceInfoList = DevicesManager.getInstance().getAllVisibleDevices();
        if (deviceInfoList != null) {
            for (DeviceInfo2 deviceInfo : deviceInfoList) {
            }
        }


        Log.d(LOG_TAG, "-------------FaceTagManager  : deviceInfo = " + (true));
        Log.d(LOG_TAG, "-------------FaceTagManager  : " );
    }
}
