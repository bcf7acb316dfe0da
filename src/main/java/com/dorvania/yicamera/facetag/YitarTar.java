/*
 * Packs a directory tree into a flat archive and unpacks it again. createTar writes one magic
 * block, then a 256-byte entry block for each directory or file in depth-first order, each file
 * block directly followed by the file's raw bytes with no padding, then one zeroed trailer block;
 * extractYitar reads that layout back through a three-state loop. Entry names are relative to the
 * parent of the packed directory, as kept in the static basePath and basePrefixLength, and all
 * writers share one static buffer, so calls must not overlap. extractPackage and extractAndRename
 * extract into a temporary sibling folder and rename its first visible entry to the target path.
 */
package com.dorvania.yicamera.facetag;

import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

class YitarTar {
    private static final String TAG = "YitarUtils";
    public static final String MAGIC = "YITAR";
    public static final String VERSION = "01";
    public static final int TYPE_DIR = 1;
    public static final int TYPE_FILE = 2;
    public static final int BLOCK_SIZE = 256;
    /**
     * Shared scratch block for every writer; each step zero-fills it first, so bytes from an
     * earlier entry never carry into the next one.
     */
    public static final byte buffer[] = new byte[BLOCK_SIZE];
    /**
     * Set by createTar; this many leading characters are cut from each absolute path to form the
     * stored entry name.
     */
    public static String basePath = "";
    public static int basePrefixLength = 0;

    /**
     * Decoded entry block: the trimmed name, the byte count (0 for directories) and the type
     * digit.
     */
    static class TarHeader {
        String name;
        int size;
        int type;
    }

    /**
     * Writes one directory entry with size "0"; paths longer than 100 characters get -1 because
     * the name field is 100 bytes wide.
     */
    private static int writeDirInfo(String dirname, FileOutputStream output) throws IOException {
        if (dirname == null || output == null) {
            System.out.println("dirname or output must not be null\n");
            return -1;
        }
        if (dirname.length() > 100) {
            System.out.println("dirpath should less than 100\n");
            return -1;
        }
        Log.d(TAG, String.format("write_dir_info_to_tar dirname :%s\n", dirname));
        Arrays.fill(buffer, (byte) 0);
        // entry block: version at 0, name at 2, size at 102, type at 110
        String head = VERSION;
        byte[] headArray = head.getBytes();
        System.arraycopy(headArray, 0, buffer, 0, headArray.length);

        // Example: with basePrefixLength 10, "/sdcard/a/faces" is stored as "faces".
        String tmpname = dirname.substring(basePrefixLength);
        byte[] nameArray = tmpname.getBytes();
        System.arraycopy(nameArray, 0, buffer, head.length(), nameArray.length);
        byte[] sizeArray = "0".getBytes();
        System.arraycopy(sizeArray, 0, buffer, head.length() + 100, sizeArray.length);
        byte[] typeArray = String.valueOf(TYPE_DIR).getBytes();
        System.arraycopy(typeArray, 0, buffer, head.length() + 108, typeArray.length);

        output.write(buffer, 0, BLOCK_SIZE);
        return 0;
    }

    /**
     * Writes the entry block for one file, then streams its bytes right after it in 256-byte
     * reads; extractYitar expects the next header exactly after the recorded size.
     */
    private static int writeFileToTar(String filename, FileOutputStream output) throws IOException {
        if (filename == null || output == null) {
            System.out.println("filename or output must not be null\n");
        }
        Log.d(TAG, String.format("write_file_info_to_tar filename :%s\n", filename));

        File file = new File(filename);
        if (!file.exists()) {
            System.out.println(String.format("read file %s failed \n", filename));
            return -1;
        }

        FileInputStream fileInputStream = new FileInputStream(file);
        // This value becomes the recorded size, which must equal the bytes copied below for the
        // reader to stay aligned.
        long filesize = fileInputStream.available();
        Arrays.fill(buffer, (byte) 0);
        String head = VERSION;
        byte[] headArray = head.getBytes();
        System.arraycopy(headArray, 0, buffer, 0, headArray.length);

        String tmpname = filename.substring(basePrefixLength);
        byte[] nameArray = tmpname.getBytes();
        System.arraycopy(nameArray, 0, buffer, head.length(), nameArray.length);
        // The decimal size fills the 8-byte field before the type byte, so up to eight digits fit.
        byte[] sizeArray = String.valueOf(filesize).getBytes();
        System.arraycopy(sizeArray, 0, buffer, head.length() + 100, sizeArray.length);
        byte[] typeArray = String.valueOf(TYPE_FILE).getBytes();
        System.arraycopy(typeArray, 0, buffer, head.length() + 108, typeArray.length);
        output.write(buffer, 0, BLOCK_SIZE);

        Arrays.fill(buffer, (byte) 0);
        int fileResult = 0;
        while ((fileResult = fileInputStream.read(buffer, 0, BLOCK_SIZE)) > 0) {
            Log.d(TAG, "read from file size " + fileResult);
            output.write(buffer, 0, fileResult);
        }
        fileInputStream.close();
        return 0;
    }


    /**
     * Writes the directory's own entry before recursing into its children, so on extraction each
     * folder exists before its contents; names starting with a dot are skipped, and a failed file
     * write returns -1 for this directory.
     */
    private static int writeDirToTar(String dir, FileOutputStream output) {
        if (dir == null || output == null) {
            System.out.println("dir or file must not be null\n");
            return -1;
        }
        File dirStream = new File(dir);
        if (!dirStream.exists()) {
            System.out.println(String.format("open dir %s failed \n", dir));
            return -1;
        }

        Log.d(TAG, String.format("write_dir_to_tar dir path is %s\n", dir));
        String list[] = dirStream.list();
        try {
            writeDirInfo(dir, output);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        Log.d(TAG, String.format("write_dir_to_tar dir name is %s\n", dir));
        for (String str : list) {
            if (str.startsWith(".")) {
                continue;
            }
            StringBuffer sb = new StringBuffer();
            sb.append(dir);
            sb.append("/").append(str);
            String filepath = sb.toString();
            Log.d(TAG, String.format("write_dir_to_tar find file path: %s\n", filepath));
            File file = new File(filepath);
            if (file.isDirectory()) {
                writeDirToTar(filepath, output);
            } else if (file.isFile()) {
                try {
                    writeFileToTar(filepath, output);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            } else {
                System.out.println("file type not support  \n");
            }
        }
        return 0;
    }

    /**
     * Extraction skips this zeroed block when no bytes follow it.
     */
    private static int writeTarTrailer(FileOutputStream output) throws IOException {
        Log.d(TAG, "write_tar_file_tailer\n");
        Arrays.fill(buffer, (byte) 0);
        output.write(buffer, 0, BLOCK_SIZE);
        return 0;
    }

    /**
     * The magic starts an otherwise zeroed block; extraction skips blocks until it finds this one.
     */
    private static int writeTarHeader(FileOutputStream output) throws IOException {
        Log.d(TAG, "write_tar_file_header\n");
        Arrays.fill(buffer, (byte) 0);
        byte[] headArray = MAGIC.getBytes();
        System.arraycopy(headArray, 0, buffer, 0, headArray.length);
        output.write(buffer, 0, BLOCK_SIZE);
        return 0;
    }

    /**
     * Returns 0 after writing the header, tree and trailer, and -1 when an argument is null or the
     * archive cannot be opened.
     */
    public static int createTar(String dir, String tar) throws IOException {
        if (dir == null) {
            System.out.println("file path must not be null\n");
            return -1;
        } else if (tar == null) {
            System.out.println("tar path must not be null\n");
            return -1;
        }

        // One trailing slash is dropped first. Example: "/sdcard/a/faces/" becomes
        // "/sdcard/a/faces", the last '/' is at index 9, basePath is "/sdcard/a/" with length 10,
        // so entries are named "faces" and "faces/...". With no '/' or only a leading one, the
        // whole path is kept as the name.
        int baseRet = dir.lastIndexOf('/');
        if (baseRet == dir.length() - 1) {
            dir = dir.substring(0, dir.length() - 1);
            baseRet = dir.lastIndexOf('/');
        }
        if (baseRet > 0) {
            basePath = dir.substring(0, baseRet + 1);
            basePrefixLength = basePath.length();
        } else {
            basePath = "";
            basePrefixLength = 0;
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(new File(tar));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println(String.format("open tar path %s failed \n", tar));
            return -1;
        }
        writeTarHeader(output);
        writeDirToTar(dir, output);
        writeTarTrailer(output);
        output.flush();
        output.close();
        return 0;
    }

    /**
     * Compares the first five bytes of a block with the magic.
     */
    private static boolean isYitarHeader(byte[] head) {
        String str = new String(head, 0, MAGIC.length());
        if (str.startsWith(MAGIC)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the fixed fields back from an entry block; trim removes the zero padding, a blank size
     * counts as 0, and any unparsable number returns null, which extractYitar counts as a parse
     * error.
     */
    private static TarHeader parseHeader(byte[] head) {
        try {
            TarHeader header = new TarHeader();
            header.name = (new String(head, 2, 100)).trim();
            System.out.println(header.name);
            String size = (new String(head, 102, 8)).trim();
            header.size = 0;
            if (!size.isEmpty()) {
                header.size = Integer.valueOf(size);
            }
            // Only the single byte at 110 is read, so type values are one digit.
            header.type = Integer.valueOf(new String(head, 110, 1));
            return header;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before the
     * prefix test. Example: root "/data/out" with entry "../x" gives "/data/x", which lacks
     * "/data/out/" and is refused. The appended separator stops a sibling such as "/data/outside"
     * from matching.
     */
    private static boolean isInsideRoot(String rootPath, File file) {
        try {
            String root = new File(rootPath + "/").getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return path.equals(root) || path.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A name resolving outside rootPath is skipped with only a message, and extraction carries on.
     */
    private static void createDir(String rootPath, String relPath) {
        File file = new File(rootPath + "/" + relPath);
        if (!isInsideRoot(rootPath, file)) {
            System.out.println("entry path is outside of folder: " + relPath);
            return;
        }
        file.mkdirs();
    }

    /**
     * Returns null for a name resolving outside rootPath, which makes extractYitar stop with -1;
     * otherwise it creates missing parent folders, so a file entry works without a directory
     * entry, and it overwrites any existing file.
     */
    private static FileOutputStream createOutputFile(String rootPath, String relPath) throws FileNotFoundException {
        StringBuffer sb = new StringBuffer();
        sb.append(rootPath);
        sb.append("/");
        sb.append(relPath);
        File file = new File(sb.toString());
        if (!isInsideRoot(rootPath, file)) {
            System.out.println("entry path is outside of folder: " + relPath);
            return null;
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return new FileOutputStream(file);
    }

    /**
     * Returns 0 once the input runs out, and -1 on null arguments, a missing archive, three failed
     * header parses or a refused file path; an archive without a magic block returns 0 with
     * nothing extracted.
     */
    public static int extractYitar(String tarpath, String folderpath) throws IOException {
        AntsLog.d("FaceTag_Log", "16-----extractYitar----tarpath = " + tarpath);

        AntsLog.d("FaceTag_Log", "17-----extractYitar----folderpath = " + folderpath);
        if (tarpath == null || folderpath == null) {
            System.out.println("tarpath or folderpath cannot be null");
            return -1;
        }
        File file = new File(tarpath);
        if (!file.exists()) {
            System.out.println("tar file doesn't exists");
            return -1;
        }

        byte[] data = new byte[BLOCK_SIZE];
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
        // How many bytes the next read must return; any shorter read, including end of input, ends
        // the loop.
        int fileReadLen = BLOCK_SIZE;
        int fileToReadSize = 0;
        int state = 1;  //1: 刚打开文件准备读;2: 读取正常, 3: 正在读取文件,
        FileOutputStream fileOutputStream = null;
        int max_try_count = 3;
        int try_count = 0;
        try {
            while (bufferedInputStream.read(data, 0, fileReadLen) == fileReadLen) {

                if (state == 1) {
                    // 准备开始读
                    if (isYitarHeader(data)) {
                        // 验证身份完成,创建跟文件夹
                        File folder = new File(folderpath);
                        // A plain file at folderpath is deleted and replaced by a folder.
                        if (!folder.exists()) {
                            folder.mkdirs();
                        } else {
                            if (!folder.isDirectory()) {
                                FileUtils2.delete(folder);
                                folder.mkdirs();
                            }
                        }
                        fileReadLen = BLOCK_SIZE;
                        state = 2;
                    } else {
                        continue;
                    }
                } else if (state == 2) {
                    // 正常读取头文件信息
                    if (bufferedInputStream.available() == 0) {
                        continue;
                    }
                    TarHeader header = parseHeader(data);
                    if (header != null) {
                        // 头文件解析完成
                        if (header.type == TYPE_DIR) {
                            createDir(folderpath, header.name);
                            continue;
                        } else if (header.type == TYPE_FILE) {
                            state = 3;
                            // Example: a 600-byte file is read as 256, 256 and 88 bytes before
                            // returning to state 2; a 0-byte file asks for a 0-length read, which
                            // succeeds, and the next pass closes the empty file.
                            if (BLOCK_SIZE > header.size) {
                                fileReadLen = header.size;
                            } else {
                                fileReadLen = BLOCK_SIZE;
                            }
                            fileToReadSize = header.size;

                            fileOutputStream = createOutputFile(folderpath, header.name);
                            if (fileOutputStream == null) {
                                System.out.println("cannot create file output stream for file " + header.name);
                                return -1;
                            }
                        }
                    } else {
                        // 出现解析错误,尝试继续往后读
                        try_count += 1;
                        if (try_count >= max_try_count) {
                            System.out.println("cannot parse file for 3 times ,quit process");
                            return -1;
                        } else {
                            System.out.println("cannot parse file, parse next BUFFER_LENGTH char");
                            continue;
                        }
                    }
                } else if (state == 3) {
                    // 文件接着读进行中
                    if (fileOutputStream == null) {
                        System.out.println("cannot write to file");
                        return -1;
                    }
                    // Only fileReadLen bytes belong to this file, since file data carries no
                    // padding.
                    fileOutputStream.write(data, 0, fileReadLen);
                    fileToReadSize -= fileReadLen;
                    if (fileToReadSize == 0) {
                        // 文件接着读完成
                        state = 2;
                        fileReadLen = BLOCK_SIZE;
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        fileOutputStream = null;
                    } else if (fileToReadSize > 0) {
                        // 文件读取进行中
                        state = 3;
                        if (fileToReadSize > BLOCK_SIZE) {
                            fileReadLen = BLOCK_SIZE;
                        } else {
                            fileReadLen = fileToReadSize;
                        }
                    } else {
                        System.out.println("file to read size is negtive, abort");
                        return -1;
                    }
                } else {
                    System.out.println("unknown state to read");
                }
            }
            Log.i(TAG, "extractYitar: succes");
            return 0;
        } finally {
            // Closes any output still open after an early return or exception.
            bufferedInputStream.close();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * Runs one extraction and one packing on fixed paths, printing any exception instead of
     * throwing it.
     */
    public static void runSample(String[] args) {
        try {
            String inputPath = "/Users/devuser/PlayAround/C/Project/writeCustomFile/faces.bin";
            String outputPath = "/Users/devuser/PlayAround/Java/Project/JavaTest";

            String inputPath2 = "/Users/devuser/PlayAround/Java/Project/JavaTest/faces";
            String outputPath2 = "/Users/devuser/PlayAround/Java/Project/JavaTest/faces1.bin";

            YitarTar.extractYitar(inputPath, outputPath);
            YitarTar.createTar(inputPath2, outputPath2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With mov true an existing destination is deleted and rebuilt; with mov false an existing
     * destination is accepted and nothing is extracted. Returns true only when extractAndRename
     * returns 0; empty paths, a missing archive or an exception give false.
     */
    public static boolean extractPackage(String prebuildPackagePathFromAssert, String savePathAfterExtracting, boolean mov) {

        if (TextUtils.isEmpty(prebuildPackagePathFromAssert) || TextUtils.isEmpty(savePathAfterExtracting)) {
            System.out.println("extractPackage: tarpath or dirpath is null");
            return false;
        }
        if (!new File(prebuildPackagePathFromAssert).exists()) {
            System.out.println("extractPackage: local tar file is not available");
            return false;
        }

        File determinationDir = new File(savePathAfterExtracting);

        if (mov) {
            if (determinationDir.exists()) {
                FileUtils2.delete(determinationDir);
            }
        } else {
            if (determinationDir.exists()) {
                // 已经存在，并且不需要移除,直接返回成功
                return true;
            }
        }

        int res = -1;
        try {
            res = YitarTar.extractAndRename(prebuildPackagePathFromAssert, savePathAfterExtracting);
        } catch (Exception e) {
            System.out.println("extractPackage: has exception :");
            e.printStackTrace();
            return false;
        }

        return res == 0;
    }

    /**
     * Extracts into a fresh UUID-named folder beside targetPath and renames its first visible
     * entry onto targetPath. Example: an archive packed from ".../faces" unpacks to "<tmp>/faces",
     * which is renamed to the target. The target is deleted up front, so a failed extraction
     * leaves it absent, and a failed rename leaves it as an empty folder; both return -1.
     */
    public static int extractAndRename(String tarpath, String targetPath) {
        File targetFile = new File(targetPath);
        String tempdir = targetFile.getParentFile().getAbsolutePath() + "/" + UUID.randomUUID().toString() + "/";
        AntsLog.d("FaceTag_Log", "13-----extractYiTarAndRenameTo----tempdir = " + tempdir);
        AntsLog.d("FaceTag_Log", "14-----extractYiTarAndRenameTo----tarpath = " + tarpath);

        AntsLog.d("FaceTag_Log", "15-----extractYiTarAndRenameTo----targetFile.getPath() = " + targetFile.getPath());
        File tempDirFile = new File(tempdir);
        FileUtils2.delete(targetFile);
        try {
            int result = YitarTar.extractYitar(tarpath, tempdir);
            AntsLog.d("FaceTag_Log", "19-----result----result = " + result);

            if (result == 0) {
                File[] child = tempDirFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // 过滤掉隐藏文件
                        return !file.getName().startsWith(".");
                    }
                });
                // 只取临时文件夹下的第一个条目
                if (child != null && child.length > 0 && child[0].renameTo(targetFile)) {
                    AntsLog.d("FaceTag_Log", "18-----delete----tempDirFile.getPath() = " + tempDirFile.getPath());
                    FileUtils2.delete(tempDirFile);
                    return 0;
                } else {
                    if (!targetFile.exists()) {
                        targetFile.mkdir();
                    }
                    Log.e("FaceTag_Log", "extractYiTarAndRenameTo: failed  targetPath +" + targetFile.exists());

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

}
