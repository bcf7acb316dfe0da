/*
 * Runs a camera firmware update over TCP from a bound Android service, posting progress and errors
 * as Messages to a Handler the client sets. A query thread polls the device on port 3333 every six
 * seconds. The first time the device reports status 0, the query thread starts a message thread.
 * The message thread asks the device type, unzips the firmware package into an update folder in
 * the cache, picks the image for that type and sends its size and MD5 for checking. The upload
 * thread streams the chosen image to port 4444, reading firmwareInfo, which only a completed
 * message thread fills.
 */
package com.dorvania.yicamera.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.update.TcpUpdateInfoResp;
import com.dorvania.yicamera.bean.update.TcpUpdateCheckResp;
import com.dorvania.yicamera.bean.firmware.FirmwareInfo;
import com.dorvania.yicamera.bean.update.TcpUpdateProcessInfoResp;
import com.dorvania.yicamera.bean.update.TcpUpdateProcessResp;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.util.FileHashUtil;
import com.syvolin.log.AntsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateFirmwareTcpService extends Service {
    /**
     * Each worker thread is replaced, never restarted, by its start method; cancel only closes the
     * socket, sets a flag and interrupts, so an old thread may still be finishing.
     */
    private UploadThread uploadThread;
    private TcpMsgThread msgThread;
    private TcpQueryThread queryThread;
    /**
     * Receives every progress and error Message; all three threads call obtainMessage on it
     * directly, so it must be set before any of them starts.
     */
    private Handler handler;
    /**
     * Path of the firmware zip, loaded from ConfigStore in onBind; the message thread gets a copy
     * and clearUpdateFiles deletes the file it names.
     */
    private String filePath = "";
    /**
     * Set by the message thread before unzipping and read by clearUpdateFiles in the query thread;
     * it stays null until a message thread has reached that point.
     */
    private String extractDir;
    /**
     * Filled by unzipFirmware and read by the upload thread for the image path and its size.
     */
    private FirmwareInfo firmwareInfo; //固件升级

    /**
     * The camera's address on its restore hotspot, 192.168.0.1, unless the system property
     * "app.camera.address" names another.
     */
    private static String cameraAddress() {
        return System.getProperty("app.camera.address", "192.168.0.1");
    }

    /**
     * Used while cleaning up after another failure, so a second IOException is only logged and
     * never replaces the first error; null is ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the external cache directory when it is usable, otherwise the internal one. Every call
     * here passes two empty strings, so it returns the cache directory itself, e.g. .../cache, and
     * callers append "/update".
     */
    public String getTempPath(String str, String str2) {
        File cacheDir;
        // External storage counts as missing only when it is both unmounted and removable; an
        // unmounted non-removable store is caught by the null check instead.
        boolean noExternalStorage = !"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable();
        if (noExternalStorage || getExternalCacheDir() == null) {
            cacheDir = getCacheDir();
        } else {
            cacheDir = getExternalCacheDir();
        }
        String path = cacheDir.getAbsolutePath();
        // If only one part is empty the underscore is still added, e.g. ("a", "") gives ".../a_".
        if (!TextUtils.isEmpty(str) || !TextUtils.isEmpty(str2)) {
            path = path + "/" + str + "_" + str2;
        }
        return path;
    }
    /**
     * Cancels any running upload and starts a fresh UploadThread. If an old thread object exists,
     * a helper thread polls once a second until it has ended, so the new upload begins only after
     * the old one stops. An old thread that has already ended passes straight through.
     */
    public void startUpload() {
        stopUpload();
        if (uploadThread != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (uploadThread.isAlive()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    uploadThread = new UploadThread();
                    uploadThread.start();
                }
            }).start();
        } else {
            uploadThread = new UploadThread();
            uploadThread.start();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    /**
     * Maps a zip entry name to a file under basePath, creating each missing parent folder first.
     * basePath is joined by plain concatenation, so it must end with "/". For example,
     * "fw/sub/a.bin" under "/c/update/" creates "/c/update/fw/" and "/c/update/fw/sub/" and
     * returns "/c/update/fw/sub/a.bin". A name without "/" is joined directly, and a base of "."
     * means the working directory.
     */
    public File resolveFile(String basePath, String filePath) {
        File ret;
        String[] dirParts = filePath.split("/");

        if (dirParts.length > 1) {
            String savePath = basePath;
            for (int i = 0; i < dirParts.length - 1; i++) {
                savePath += dirParts[i] + "/";
                File filecheck = new File(savePath);
                if (!filecheck.exists()){
                    filecheck.mkdirs();
                    AntsLog.d("getRealFileName","create dir = "+savePath+"/"+dirParts[i]);
                }
            }
            ret = new File(savePath, dirParts[dirParts.length - 1]);
            AntsLog.d("upZipFile","2ret = " + ret);

        } else {
            if (basePath.equals(".")) {
                ret = new File(filePath);
            } else {
                ret = new File(basePath, filePath);
            }
        }
        return ret;
    }
    /**
     * Uses the same wait-then-replace pattern as startUpload. filePath is copied into the new
     * thread when it is created, after the wait, so a path reloaded by onBind in the meantime is
     * used.
     */
    public void startMsgThread() {
        stopMsgThread();
        if (msgThread != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (msgThread.isAlive()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    msgThread = new TcpMsgThread();
                    msgThread.setFilePath(filePath);
                    msgThread.start();
                }
            }).start();
        } else {
            msgThread = new TcpMsgThread();
            msgThread.setFilePath(filePath);
            msgThread.start();
        }
    }

    /**
     * Cancels the upload and message threads as well as any query, since a new query restarts the
     * whole flow and starts its own message thread on status 0.
     */
    public void startQuery() {
        stopUpload();
        stopMsgThread();
        stopQuery();
        if (queryThread != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (queryThread.isAlive()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    queryThread = new TcpQueryThread();
                    queryThread.start();
                }
            }).start();
        } else {
            queryThread = new TcpQueryThread();
            queryThread.start();
        }
    }

    /**
     * Only a live thread is cancelled; the field keeps the finished thread so the start methods
     * can test it.
     */
    public void stopUpload() {
        if (uploadThread != null && uploadThread.isAlive()) {
            uploadThread.cancel();
        }
    }

    public void stopQuery() {
        if (queryThread != null && queryThread.isAlive()) {
            queryThread.cancel();
        }
    }

    public void stopMsgThread() {
        if (msgThread != null && msgThread.isAlive()) {
            msgThread.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reloads the stored path on every bind; clearUpdateFiles sets it to empty, so a bind
        // after an update error finds no package.
        filePath = ConfigStore.getFirmwareUpdatePath();
        AntsLog.d("UpdateFirmwareTcpService", "onBind filePath=" + filePath);
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AntsLog.d("UpdateFirmwareTcpService", "onCreate");
    }

    @Override
    public void onDestroy() {
        // Cancels all three threads, closing their sockets, before the service goes away.
        stopUpload();
        stopMsgThread();
        stopQuery();
        super.onDestroy();
        AntsLog.d("UpdateFirmwareTcpService", "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AntsLog.d("UpdateFirmwareTcpService", "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Gives same-process clients the service itself so they can set the handler and call the start
     * and stop methods.
     */
    public class LocalBinder extends Binder {
        public UpdateFirmwareTcpService getService() {
            return UpdateFirmwareTcpService.this;
        }
    }

    /**
     * Streams the chosen firmware image as raw bytes to port 4444, posting what 5 with the
     * progress in arg1 after each block.
     */
    public class UploadThread extends Thread {
        //Start Tcp Updating Thread
        private int bytesRead = 0;
        private byte[] buffer = null;
        private Socket socket = null;
        private DataOutputStream dos = null;
        private FileInputStream fis = null;
        private long alreadybuffered = 0;
        private int prv = 0;
        /**
         * Cleared by cancel from another thread, hence volatile; the send loop checks it after
         * each read.
         */
        private volatile boolean _running = true;

        private void runUpload() { //二进制格式
            com.syvolin.log.AntsLog.d("UpdateFirmwareTcpService", "ThreadTcpUpload initialize");
            try {
                socket = new Socket();
                // Connect waits at most 3000 ms; a failure goes to the catch, which posts what 0
                // with the exception text.
                socket.connect(new InetSocketAddress(cameraAddress(), 4444), 3000);
                dos = new DataOutputStream(socket.getOutputStream());
                // Needs firmwareInfo from a finished message thread; if it is missing, the
                // resulting exception takes the same what 0 path.
                File file = new File(firmwareInfo.getFilePath());
                fis = new FileInputStream(file);
                buffer = new byte[1024];
                //将文件发服务器端
                while ((bytesRead = fis.read(buffer, 0, buffer.length)) > 0 && (_running)) {
                    dos.write(buffer, 0, bytesRead);
                    dos.flush();
                    alreadybuffered += bytesRead;
                    // Maps bytes sent onto 0 to 70, e.g. 524288 of 1048576 bytes gives
                    // 524288*70/1048576 = 35. The product is taken in long so large files do not
                    // overflow int; a file size of 0 throws ArithmeticException, which the catch
                    // reports.
                    prv = (int) (alreadybuffered * 70L / firmwareInfo.getFileSize());
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    msg.arg1 = prv;
                    handler.sendMessage(msg);
                }

                if (dos != null) {
                    dos.close();
                }

                if (fis != null) {
                    fis.close();
                }

                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(fis);
                closeQuietly(socket);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = e.getMessage();
                AntsLog.d("UpdateFirmwareTcpService", "msg.obj=" + msg.obj);
                handler.sendMessage(msg);
            }
        }

        /**
         * Closes the socket first, because interrupt alone does not break off blocking socket I/O,
         * then clears the flag and interrupts.
         */
        public void cancel() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            _running = false;
            interrupt();

        }

        public void run() {
            com.syvolin.log.AntsLog.d("UpdateFirmwareTcpService", "ThreadTcpUpload name =" + Thread.currentThread().getName());
            runUpload();
        }
    }

    /**
     * Runs the pre-upload check on port 3333: it sends one JSON line and reads one reply line,
     * twice, then closes the connection.
     */
    public class TcpMsgThread extends Thread {
        private Socket socket = null;
        private BufferedReader reader;
        private BufferedWriter writer;
        private String lastLine = null;
        private String filePath;
        private long fileSize;
        private String fileSizeRequest;
        private String fileMd5;
        private TcpUpdateInfoResp devTypeResponse;
        private TcpUpdateCheckResp fileSizeResponse;
        private InputStreamReader is = null;
        private OutputStreamWriter os = null;

        private void runTcpMsg() {
            socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(cameraAddress(), 3333), 3000);
                OutputStream outstr = socket.getOutputStream();
                InputStream instr = socket.getInputStream();
                // Reads time out after 10 seconds, turning a silent device into an IOException for
                // the catch below.
                socket.setSoTimeout(10000);
                is = new InputStreamReader(instr, "UTF-8");
                reader = new BufferedReader(is);
                os = new OutputStreamWriter(outstr, "UTF-8");
                writer = new BufferedWriter(os);

                // Each request is one JSON object ended by CRLF, and each reply is read as exactly
                // one line.
                String strMsgSend = "{\"method\": \"dev_type_req\"}\r\n";   //获取机器的类型
                writer.write(strMsgSend);
                writer.flush();
                lastLine = reader.readLine();
                // A null line means the device closed the connection; raising it as an IOException
                // routes it through the common error report.
                if (lastLine == null) {
                    throw new IOException("connection closed");
                }
                lastLine = lastLine.trim();
                AntsLog.d("UpdateFirmwareTcpService", "receive step 0 ThreadTcpMsg = " + lastLine);

                devTypeResponse = new TcpUpdateInfoResp(lastLine);
                int nDevType = devTypeResponse.getDevType();
                AntsLog.d("UpdateFirmwareTcpService", "receive Method = " + devTypeResponse.getMethod() + " DevType=" + nDevType);
                // Type -1 is rejected before anything is unpacked; the streams are closed here
                // because the return skips the close sequence at the end.
                if (nDevType == -1) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = "DevType err, type = " + nDevType;
                    handler.sendMessage(msg);

                    socket.shutdownOutput();
                    reader.close();
                    instr.close();
                    writer.close();
                    outstr.close();
                    socket.close();
                    return;
                }
                //unzip the firmware package into the cache folder "/update"
                extractDir = getTempPath("","")+"/update";
                AntsLog.d("UpdateFirmwareTcpService", "filePath=" +filePath);
                firmwareInfo = unzipFirmware(new File(filePath), getTempPath("","")+"/update",nDevType);
                fileSize = firmwareInfo.getFileSize();
                // The size and MD5 are those of the unpacked image chosen for this device type,
                // not of the zip.
                fileMd5 = FileHashUtil.getFileMd5(new File(firmwareInfo.getFilePath()));

                //ask the device to check the firmware size and md5
                fileSizeRequest = String.format("{\"method\": \"file_size_check_req\", \"file_size\": %d,\"file_md5\":\"%s\"}", fileSize, fileMd5);
                AntsLog.d("UpdateFirmwareTcpService", "reqFileSizeCheck=" + fileSizeRequest);

                writer.write(fileSizeRequest + "\r\n");
                writer.flush();
                lastLine = reader.readLine();
                if (lastLine == null) {
                    throw new IOException("connection closed");
                }
                lastLine = lastLine.trim();
                AntsLog.d("UpdateFirmwareTcpService", "receive step 1 ThreadTcpMsg = " + lastLine);

                fileSizeResponse = new TcpUpdateCheckResp(lastLine);
                int nCheckRet = fileSizeResponse.getCheckResult();
                // Only result 1 posts what 3; any other value posts what 0 with the value in the
                // text.
                if (nCheckRet == 1) {
                    final Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = "check file size err, check ret = " + nCheckRet;
                    handler.sendMessage(msg);
                }

                // Output is shut down before the closes so the device sees end of stream first.
                socket.shutdownOutput();
                reader.close();
                instr.close();
                writer.close();
                outstr.close();
                socket.close();

            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(socket);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }
        }

        /**
         *  解压固件包
         * @return 与设备类型对应的固件文件信息
         */
        public FirmwareInfo unzipFirmware(File sourceFile, String decompressDir,int devType) throws IOException {
            FirmwareInfo firmwareInfo = new FirmwareInfo();
            ZipFile zip = new ZipFile(sourceFile);
            File baseDir = new File(decompressDir);
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Checked before anything is written for this entry, so an escaping name writes
                // nothing outside the folder; entries already extracted stay in place.
                if (!isInsideDir(baseDir, new File(decompressDir + "/" + entry.getName()))) {
                    zip.close();
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    String dir = decompressDir + "/" + entry.getName();
                    // Directory names are re-read as GB2312 from their ISO-8859-1 bytes and
                    // checked again, since the re-decoding can change the path.
                    dir = new String(dir.getBytes("8859_1"), "GB2312");
                    File fileDir = new File(dir);
                    if (!isInsideDir(baseDir, fileDir)) {
                        zip.close();
                        throw new IOException("Zip entry outside target directory: " + entry.getName());
                    }
                    // mkdir makes only the last level; parent folders for file entries are made by
                    // resolveFile.
                    fileDir.mkdir();
                } else {
                    AntsLog.d("upZipFile","ze.getName() = " + entry.getName());
                    OutputStream os = null;
                    InputStream is = null;
                    try {
                        // File names are not re-decoded as directory names are; resolveFile
                        // creates their parent folders.
                        os = new BufferedOutputStream(new FileOutputStream(resolveFile(decompressDir + "/", entry.getName())));
                        is = new BufferedInputStream(zip.getInputStream(entry));
                        int readLen = 0;
                        byte[] buf = new byte[1024];
                        while ((readLen = is.read(buf, 0, 1024)) != -1) {
                            os.write(buf, 0, readLen);
                        }
                        is.close();
                        os.close();
                    } catch (IOException e) {
                        // On a copy failure the zip is closed too before rethrowing, since the
                        // return path that closes it is skipped.
                        closeQuietly(is);
                        closeQuietly(os);
                        closeQuietly(zip);
                        throw e;
                    }
                    // Resolved again only to read the length of the file just written.
                    File tempFile = resolveFile(decompressDir + "/", entry.getName());
                    if ((devType == 0 && entry.getName().contains("y10")) || (devType == 1 && entry.getName().contains("y22")) || (devType == 2 && entry.getName().contains("y11"))) {
                        firmwareInfo.setFilePath((tempFile.getPath()));
                        firmwareInfo.setFileSize(tempFile.length());
                    }
                    // Hashes each extracted file for the log alone, reading it a second time.
                    AntsLog.d("upZipFile","finish md5sum=" + FileHashUtil.getFileMd5(new File(decompressDir + "/" + entry.getName())));
                }
            }
            zip.close();
            return firmwareInfo;
        }

        /**
         * Compares canonical paths, so ".." and symlinks are resolved; adding the separator keeps
         * "/c/update2" from passing as inside "/c/update".
         */
        private boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        }

        /**
         * Has no running flag: closing the socket makes a pending read or write throw and end the
         * exchange through the error path, while a thread busy unzipping carries on until its next
         * socket call.
         */
        public void cancel() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            interrupt();
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void run() {
            com.syvolin.log.AntsLog.d("UpdateFirmwareTcpService", "ThreadTcpMsg name =" + Thread.currentThread().getName());
            runTcpMsg();
        }
    }

    /**
     * Polls the device's update status on port 3333 until cancelled, until an update error leads
     * to a reboot request, or until the socket fails.
     */
    public class TcpQueryThread extends Thread {
        private Socket socket = null;
        private BufferedReader reader;
        private BufferedWriter writer;
        private String lastLine = null;
        private TcpUpdateProcessInfoResp processResponse;
        private TcpUpdateProcessResp rebootResponse;
        private InputStreamReader is = null;
        private OutputStreamWriter os = null;
        OutputStream outstr;
        InputStream instr;
        private volatile boolean _running = true;
        /**
         * Keeps repeated status 0 replies, one per poll, from starting a second message thread.
         */
        private boolean updateStarted = false;
        /**
         * Lets the outer catch skip its report when a timeout was already posted and a close step
         * then throws.
         */
        private boolean timeout = false;

        // returns true when the device should be asked to reboot
        private boolean handleResponse(int errcode) {
            final Message msg = handler.obtainMessage();
            boolean recovery = false;
            switch (errcode) {
                case 0:
                    if (!updateStarted) {
                        updateStarted = true;
                        // startMsgThread leaves this query thread running, so polling continues
                        // while the check runs.
                        startMsgThread();
                    }
                    break;
                case 2: //updating
                    msg.what = 6;
                    msg.arg1 = 80;
                    handler.sendMessage(msg);
                    break;
                case 3: //updated
                    msg.what = 7;
                    msg.arg1 = 90;
                    handler.sendMessage(msg);
                    break;
                case 4: //update_err
                    msg.what = 2; //update err
                    msg.obj = processResponse.getVersion();
                    recovery = true;
                    // Files are deleted before the message is sent, so the receiver already sees
                    // the stored path emptied.
                    clearUpdateFiles();
                    handler.sendMessage(msg);
                    updateStarted = false;
                    break;
                default:
                    break;
            }
            return recovery;
        }
        /**
         * Deletes children depth-first and stops at the first failure, returning false and leaving
         * the rest in place.
         */
        private boolean deleteRecursive(File dir){
            if(dir.isDirectory()){
                String[] children = dir.list();
                for(int i=0;i<children.length;i++){
                    boolean success = deleteRecursive(new File(dir,children[i]));
                    if(!success){
                        return false;
                    }
                }
            }
            return dir.delete();
        }

        /**
         * The inner try handles a read timeout and closes the streams on every exit. The outer
         * catch reports any other IOException from connect, the loop or the close steps.
         */
        private void runTcpQuery() {
            AntsLog.d("UpdateFirmwareTcpService", "ThreadTcpQuery initialize");
            socket = new Socket();
            try {
                try {
                    socket.connect(new InetSocketAddress(cameraAddress(), 3333), 3000);
                    outstr = socket.getOutputStream();
                    instr = socket.getInputStream();
                    socket.setSoTimeout(10000);
                    String strMsgSend = null;
                    is = new InputStreamReader(instr, "UTF-8");
                    reader = new BufferedReader(is);
                    os = new OutputStreamWriter(outstr, "UTF-8");
                    writer = new BufferedWriter(os);

                    try {
                        // Each pass sends one status request, reads one line and sleeps six
                        // seconds; cancel ends it by clearing _running, closing the socket or
                        // interrupting the sleep.
                        while (_running) {
                            strMsgSend = "{\"method\": \"update_process_req\"}\r\n";
                            writer.write(strMsgSend);
                            writer.flush();
                            lastLine = reader.readLine();
                            processResponse = new TcpUpdateProcessInfoResp(lastLine);
                            boolean recovery = handleResponse(processResponse.getUpdateProcess());
                            // After an update error the device is asked to reboot, one reply is
                            // read and logged, and polling stops.
                            if (recovery) {
                                strMsgSend = "{\"method\": \"reboot_req\"}\r\n";
                                writer.write(strMsgSend);
                                writer.flush();
                                lastLine = reader.readLine();
                                rebootResponse = new TcpUpdateProcessResp(lastLine);
                                com.syvolin.log.AntsLog.d("UpdateFirmwareTcpService", "TcpUpdateMsgRebootResp =" + rebootResponse.getMethod());
                                break;
                            }
                            // An interrupt during the sleep jumps to the InterruptedException
                            // catch and then to the closes.
                            sleep(6000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (SocketTimeoutException ste) {
                    com.syvolin.log.AntsLog.d("UpdateFirmwareTcpService", "SocketTimeoutException =" + ste.getMessage());
                    timeout = true;
                    Message msg = handler.obtainMessage();
                    msg.what = 9; //timeout
                    handler.sendMessage(msg);
                    updateStarted = false;
                } finally {
                    socket.shutdownOutput();
                    reader.close();
                    instr.close();
                    writer.close();
                    outstr.close();
                    socket.close();
                }
            } catch (IOException e) {
                if (!timeout) {
                    AntsLog.d("UpdateFirmwareTcpService", "IOException =" + e.getMessage());
                    final Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    updateStarted = false;
                }
                timeout = false;
            }
        }
        /**
         * Removes the zip named by the service's filePath and the unpacked folder, then empties
         * the stored path, so a later bind finds no package.
         */
        private void clearUpdateFiles(){
            File file = new File(filePath);
            if(file.exists()){
                file.delete();
            }
            if(!TextUtils.isEmpty(extractDir)) {
                file = new File(extractDir);
                if (file.exists() && file.isDirectory()) {
                    deleteRecursive(file);
                }
            }
            ConfigStore.saveFirmwareUpdatePath("");
        }

        /**
         * Closes the socket to break off a blocked read, then clears _running and interrupts a
         * pending sleep.
         */
        public void cancel() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            _running = false;
            interrupt();
        }

        public void run() {
            com.syvolin.log.AntsLog.d("UpdateFirmwareTcpService", "interruptTcpQuery name =" + Thread.currentThread().getName());
            runTcpQuery();
        }
    }
}
