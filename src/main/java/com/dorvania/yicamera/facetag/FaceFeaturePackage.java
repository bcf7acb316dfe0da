/*
 * Manages one account's face feature package. It is either an encrypted archive downloaded from a
 * server, decrypted to a local package file and extracted into a tree of per-face folders, or a
 * tree built locally and packed back into an archive. The local package file and directory names
 * come from the cache directory, the current account and the md5, so changing md5 moves both
 * paths. Downloading and parsing fill FaceFeatureDao from the extracted tree. addFaceFeature and
 * removeFaceFeature edit the tree and the database together, and both need the directory to exist
 * first.
 */
package com.dorvania.yicamera.facetag;

import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.util.FileHashUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * FaceTag 特征文件包管理类
 * <p>
 * 如果特征包不存在时，使用远程字段从服务器下载，下载完毕后解压到本地文件夹
 *
 * @see FaceTagManager
 */
public class FaceFeaturePackage extends PostBody {

    private static final String TAG = "FaceFeaturePackage";

    /**
     * Serialized as "uid" and copied into every FaceFeature row this package inserts; the
     * constructors that take arguments reject an empty value.
     */
    @Expose
    @SerializedName("uid")
    private String uid;

    @Expose
    @SerializedName("faceurl")
    public String remoteFaceUrl = "";

    @Expose
    @SerializedName("facepwd")
    public String remoteFacePwd = "";

    @Expose
    @SerializedName("facemd5")
    public String faceMd5 = "";

    /**
     * Download location and password used by the public downloadAndExtractPackage; the password is
     * handed to FaceTagCipher to decrypt the downloaded stream.
     */
    @Expose
    @SerializedName("featureurl")
    public String remoteUrl;

    @Expose
    @SerializedName("featurepwd")
    public String remotePwd;

    /**
     * Package hash: it names the local package file and directory, it alone drives equals and
     * hashCode, and packUp replaces it with the hash of the new archive.
     */
    @Expose
    @SerializedName("featuremd5")
    public String md5;

    /**
     * 标识该特征包所属用户
     */
    public String userId;

    /**
     * 特征包中所有文件所在文件夹路径
     */
    private String localFeatureDirPath;

    /**
     * 临时文件夹路径
     */
    private String localFeatureTempDirPath;

    /**
     * 特征包路径
     */
    private String localFeaturePath;

    /**
     * 临时特征包路径
     */
    private String localFeatureTempPath;

    /**
     * Fixes the owning account, then derives both local paths from md5 and creates the directory
     * at once; an empty md5 makes the path generators throw IllegalArgumentException.
     */
    public FaceFeaturePackage(String md5, String uid) {
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("uid is null");
        }
        userId = UserManager.getInstance().getUser().getUserAccount();
        this.md5 = md5;
        this.uid = uid;
        generateLocalDirPath();
        generateLocalPath();
    }

    /**
     * Same as the two-argument constructor, but also sets the remote location and password that a
     * download needs.
     */
    public FaceFeaturePackage(String remoteUrl, String remotePwd, String md5, String uid) {
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("uid is null");
        }
        userId = UserManager.getInstance().getUser().getUserAccount();
        this.remoteUrl = remoteUrl;
        this.remotePwd = remotePwd;
        this.md5 = md5;
        this.uid = uid;
        generateLocalDirPath();
        generateLocalPath();
    }

    /**
     * Starts a package that will be built locally: the working directory is a per-account temp
     * folder, created here, and md5 stays null until packUp sets it.
     */
    public FaceFeaturePackage() {
        userId = UserManager.getInstance().getUser().getUserAccount();
        getTempLocalFeatureDirPath();
    }

    /**
     * 下载特征包到本地，并解压到文件夹下
     * <p>
     * 下载完成的特征包将保存到 featurePackPath 中
     * 解压缩后的所有文件将位于 targetExtractPath 下
     *
     * @param client Okhttp
     * @return 是否下载并解压成功
     */
    private boolean downloadAndExtractPackage(OkHttpClient client, String url, String pwd, String featurePackPath, String targetExtractPath) {
        AntsLog.d(TAG, "downloadAndExtractPackage: ");
        boolean res;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // The response is closed when the try block ends; a non-2xx status yields false without
        // writing any file, and any IO or cipher exception below also becomes false.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                res = false;
            } else {
                // The decrypted archive is written to featurePackPath first and only then
                // extracted; the extraction result becomes the method's result.
                FaceTagCipher.decryptStream(pwd, response.body().byteStream(), new FileOutputStream(new File(featurePackPath)));
                res = YitarTar.extractPackage(featurePackPath, targetExtractPath, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            res = false;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            res = false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            res = false;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            res = false;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            res = false;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            res = false;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    private void generateLocalDirPath() {
        generateLocalFeatueDirPath();
    }

    private void generateLocalFeatueDirPath() {
        if (TextUtils.isEmpty(md5)) {
            throw new IllegalArgumentException("md5 is empty");
        }
        // Example: with account u1 and md5 ab12 the directory is cacheDir +
        // "face_library_u1_ab12/"; mkdir creates only this last level, so cacheDir has to exist
        // already for it to be created.
        localFeatureDirPath = FaceTagManager.cacheDir + "face_library_" + userId + "_" + md5 + "/";
        File file = new File(localFeatureDirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        AntsLog.d("FaceTag_Log","11-------FaceFeaturePackage-------generateLocalFeatueDirPath ; localFeatureDirPath = "+localFeatureDirPath);
    }

    private void generateLocalFeaturePath() {
        if (TextUtils.isEmpty(md5)) {
            throw new IllegalArgumentException("md5 is empty");
        }
        // Uses the same base name as the directory but ends in the package suffix instead of a
        // slash, so the archive file and its extracted folder sit side by side.
        localFeaturePath = FaceTagManager.cacheDir + "face_library_" + userId + "_" + md5 + FaceTagManager.FEATURE_PACKAGE_SUFFIX;
        AntsLog.d("FaceTag_Log","10-------FaceFeaturePackage-------localFeaturePath = "+localFeaturePath);
    }

    private void generateLocalPath() {
        generateLocalFeaturePath();
    }

    private String getTempLocalFeatureDirPath() {
        if (TextUtils.isEmpty(localFeatureTempDirPath)) {
            localFeatureTempDirPath = FaceTagManager.cacheDir + "face_tag_" + userId + "_temp_dir/";
        }
        // Besides returning the temp folder, this also points localFeatureDirPath at it, which is
        // how the no-argument constructor lets addFaceFeature and packUp work on that folder.
        new File(localFeatureTempDirPath).mkdirs();
        localFeatureDirPath = localFeatureTempDirPath;
        return localFeatureTempDirPath;
    }

    private String getTempLocalFeaturePath() {
        if (TextUtils.isEmpty(localFeatureTempPath)) {
            // A single temp archive name in cacheDir, shared by all accounts rather than per
            // account; packUp removes the file after use.
            localFeatureTempPath = FaceTagManager.cacheDir + "temp" + FaceTagManager.FEATURE_PACKAGE_SUFFIX;
        }
        AntsLog.d("FaceTag_Log","12-------FaceFeaturePackage-------localFeatureTempPath = "+localFeatureTempPath);
        return localFeatureTempPath;
    }

    /**
     * 往包中添加人脸特征图片
     * <p>
     * 要求特征包文件夹已存在
     *
     * @param faceid      faceid
     * @param featurePath 指定的特征矩阵数据文件，以.dat为后缀
     * @param imagePath   指定的人脸图片文件
     * @param infoPath    特征对应图片的人脸信息
     * @param featureDao  数据库操作类，等于null的时候表示不添加到数据库
     */
    public void addFaceFeature(long faceid, String featurePath, String imagePath, String infoPath, FaceFeatureDao featureDao) {
        // The directory path was set by a constructor; if the folder is missing on disk this
        // throws IllegalStateException, while bad inputs below are only logged and skipped.
        if (!isLocalDirAvailable()) {
            throw new IllegalStateException("extract dir first");
        }
        if (TextUtils.isEmpty(featurePath)) {
            Log.e(TAG, "addFaceFeature: facefeaturepath cannot be empty");
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            Log.e(TAG, "addFaceFeature: faceImagePath cannot be empty");
            return;
        }
        if (TextUtils.isEmpty(infoPath)) {
            Log.e(TAG, "addFaceFeature: faceInfoPath cannot be empty");
            return;
        }
        File facefilePath = new File(featurePath);
        if (!facefilePath.exists()) {
            Log.e(TAG, "addFaceFeature: facefeature " + featurePath + " not exists");
            return;
        }
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            Log.e(TAG, "addFaceFeature: faceimage " + imagePath + " not exists");
            return;
        }
        File infofile = new File(infoPath);
        if (!infofile.exists()) {
            Log.e(TAG, "addFaceFeature: faceinfo " + infoPath + " not exists");
            return;
        }

        // Layout example: face id 42 and a feature md5 starting with a1b2c3 give
        // <dir>/42/a1b2c3/a1b2c3.dat, with a1b2c3.jpg and a1b2c3.info beside it; features whose
        // md5 share the same six leading characters share one folder.
        String fileMd5 = FileHashUtil.getFileMd5(facefilePath);
        String prefixMd5 = fileMd5.substring(0, 6);
        String keyDirStr = localFeatureDirPath + "/" + faceid + "/" + prefixMd5;
        String featureDatStr = keyDirStr + "/" + prefixMd5 + ".dat";
        File file = new File(keyDirStr);
        // If something that is not a directory occupies the path (it exists, or mkdirs failed), it
        // is deleted and the directory is created again.
        if ((file.exists() || !file.mkdirs()) && !file.isDirectory()) {
            FileUtils2.delete(file);
            file.mkdirs();
        }
        FileUtils2.copyFile(featurePath, featureDatStr);
        String jpgStr = featureDatStr.replace(".dat", ".jpg");
        FileUtils2.copyFile(imagePath, jpgStr);
        FileUtils2.copyFile(infoPath, jpgStr.replace(".jpg", ".info"));
        // With a dao, the row stores the full md5 and the six-character folder name, matching what
        // parseFaceFeature later rebuilds from disk.
        if (featureDao != null) {
            featureDao.insert(new FaceFeature(this.uid, faceid, fileMd5, prefixMd5, userId));
        }
    }

    /**
     * 删除本地的特征包
     */
    public void delete() {
        if (TextUtils.isEmpty(md5)) {
            return;
        }
        // Regenerating the paths also recreates the md5 directory through mkdir; the directory
        // deletion below then removes it again.
        generateLocalDirPath();
        generateLocalPath();
        File featureZip = new File(localFeaturePath);
        if (featureZip.exists()) {
            featureZip.delete();
        }
        File dir = new File(localFeatureDirPath);
        if (dir.exists()) {
            // FileUtils2.delete removes the directory together with its extracted content.
            FileUtils2.delete(dir);
        }
    }

    /**
     * 下载特征包到本地，并解压到文件夹下
     * <p>
     * 下载完成的特征包将保存到 localFeaturePath 中
     * 解压缩后的所有文件将位于 localFeatureDirPath 下
     *
     * @param client Okhttp
     * @return 是否下载并解压成功
     */
    public boolean downloadAndExtractPackage(OkHttpClient client) {
        AntsLog.d("FaceTag_Log","9-------FaceFeaturePackage-------downloadsAndExtractPackage: ");
        // Paths are rebuilt from the current md5 before downloading, so an empty md5 throws
        // IllegalArgumentException here rather than returning false.
        generateLocalPath();
        generateLocalDirPath();
        return downloadAndExtractPackage(client, remoteUrl, remotePwd, localFeaturePath, localFeatureDirPath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FaceFeaturePackage that = (FaceFeaturePackage) o;
        // Identity is the md5 alone; packUp replaces md5, so a package's hash changes after
        // packing and it should not sit in a hash-based collection across that call.
        return Objects.equals(md5, that.md5);
    }

    public String getLocalFeaturePath() {
        return localFeaturePath;
    }

    @Override
    public int hashCode() {
        return Objects.hash(md5);
    }

    /**
     * 判断特征包是否存在本地
     *
     * @return 是否存在并已下载成功
     */
    public boolean isLocalAvailable() {
        // Only the package file is checked, not the extracted directory; without an md5 there is
        // no path to check, so the answer is false.
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        if (TextUtils.isEmpty(localFeaturePath)) {
            generateLocalPath();
        }
        File file = new File(localFeaturePath);
        return file.exists();
    }

    /**
     * 判断特征包文件夹本地是否存在
     *
     * @return true or false
     */
    public boolean isLocalDirAvailable() {
        AntsLog.d(TAG, "localFeatureDirPath = " + localFeatureDirPath);
        if (TextUtils.isEmpty(localFeatureDirPath)) {
            generateLocalDirPath();
        }
        File file = new File(localFeatureDirPath);
        return file.exists();
    }

    /**
     * 打包文件
     *
     * @return 是否打包成功
     */
    public boolean packUp() {
        // Works with either the temp folder of the no-argument constructor or an existing md5
        // folder.
        if (TextUtils.isEmpty(localFeatureDirPath)) {
            Log.e(TAG, "packUp: localdirpath is empty");
            return false;
        }
        File localDir = new File(localFeatureDirPath);
        if (!localDir.exists() || !localDir.isDirectory()) {
            Log.e(TAG, "packUp: dir not exist");
            return false;
        }
        Log.d(TAG, "packUp: " + localFeatureDirPath);
        int tarRet = -1;
        try {
            // createTar returns 0 on success; any other value, or an exception, leaves md5 and
            // both paths unchanged and returns false.
            tarRet = YitarTar.createTar(localFeatureDirPath, getTempLocalFeaturePath());
            File tempTarFile = new File(getTempLocalFeaturePath());
            if (tarRet == 0) {
                // The new md5 comes from the archive bytes, so the package is renamed to match:
                // the temp archive moves to the md5-named file, and the working directory moves to
                // the md5-named directory.
                md5 = FileHashUtil.getFileMd5(tempTarFile);
                Log.d(TAG, "packUp: md5 = " + md5);
                generateLocalFeaturePath();
                tempTarFile.renameTo(new File(localFeaturePath));
                generateLocalFeatueDirPath();
                localDir.renameTo(new File(localFeatureDirPath));
                // The temp archive remains only if renameTo failed; it is removed so that the
                // shared temp name is free for the next packUp.
                if (tempTarFile.exists()) {
                    tempTarFile.delete();
                }
                return true;
            } else {
                Log.e(TAG, "packUp: make yitar failed");
                if (tempTarFile.exists()) {
                    tempTarFile.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "packUp: has exception : ");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解析特征文件到数据库
     * @param featureDao 数据库dao，不能为null
     * @return 是否解压成功
     */
    public boolean parseFaceFeature(FaceFeatureDao featureDao) {
        if (featureDao == null) {
            throw new IllegalArgumentException("facefeaturedao cannot be null");
        }
        Log.d(TAG, "parseFaceFeature: ");
        // All rows for this account (keyed by userId, not uid) are cleared before extraction, even
        // when extraction then fails.
        featureDao.deleteByUid(userId);
        AntsLog.d("FaceTag_Log","5-1-------------------localFeaturePath = "+localFeaturePath);
        AntsLog.d("FaceTag_Log","5-2-------------------localFeatureDirPath = "+localFeatureDirPath);
        // Expected layout is <dir>/<faceid>/<folder>/<name>.dat, as written by addFaceFeature;
        // names starting with a dot are skipped at the first two levels.
        if (YitarTar.extractPackage(localFeaturePath, localFeatureDirPath, false)) {
            for (String faceIdStr : new File(localFeatureDirPath).list()) {
                if (faceIdStr.startsWith(".")) {
                    continue;
                }
                try {
                    // A top-level name that is not a number throws NumberFormatException, which is
                    // caught below, so that entry is skipped and the loop goes on.
                    long faceId = Long.valueOf(faceIdStr);
                    String uid = this.uid;
                    File faceIdFIle = new File(localFeatureDirPath + "/" + faceIdStr);
                    for (File faceDirFile : faceIdFIle.listFiles()) {
                        if (faceDirFile.getName().startsWith(".")) {
                            continue;
                        }
                        String faceDirName = faceDirFile.getName();
                        for (File file : faceDirFile.listFiles()) {
                            if (file.getAbsolutePath().endsWith(".dat")) {
                                String featureMd5 = FileHashUtil.getFileMd5(file);
                                AntsLog.d("FaceTag_Log","5-3-------------------faceid = "+faceId);
                                AntsLog.d("FaceTag_Log","5-4-------------------featuremd5 = "+featureMd5);
                                // The folder name itself is stored as the short key, and the md5
                                // is recomputed from the extracted .dat file.
                                featureDao.insert(new FaceFeature(uid, faceId, featureMd5, faceDirName,userId));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parseFaceFeature: get face id failed ");
                    e.printStackTrace();
                }
            }
            // True means only that extraction succeeded; entries skipped by the catch do not
            // change it.
            return true;
        }
        Log.e(TAG, "parseFaceFeature: cannot extract dir file");
        return false;
    }

    /**
     * 从文件夹内移除人脸特征以及自动从数据库中移除相关数据
     *
     * @param faceid     faceid
     * @param featureDao 数据库dao
     */
    public void removeFaceFeature(long faceid, FaceFeatureDao featureDao) {
        if (!isLocalDirAvailable()) {
            throw new IllegalStateException("extract dir first");
        }
        // Removes every feature under that face id at once; a missing folder is only logged, and
        // the database rows are still deleted when a dao is given.
        String faceidStr = localFeatureDirPath + "/" + faceid;
        File faceidFile = new File(faceidStr);
        if (faceidFile.exists()) {
            FileUtils2.delete(faceidFile);
        } else {
            AntsLog.d(TAG, "removeFaceFeature: faceid not exists " + faceidFile.getAbsolutePath());
        }
        if (featureDao != null) {
            featureDao.deleteByUidAndFaceId(userId, faceid);
        }
    }

    /**
     * Only changes what the next download fetches; the local paths still follow md5.
     */
    public void updateFaceFeatureUrlAndPwd(String url, String pwd) {
        remoteUrl = url;
        remotePwd = pwd;
    }

    public void updateUid(String uid) {
        this.uid = uid;
    }

}
