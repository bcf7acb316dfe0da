/*
 * Downloads an alert video over HTTP on a background thread, AES-decrypts it when the alert
 * carries a video key, and writes it to the given path. When the alert has a positive playTime,
 * the file goes through an ffmpeg chain, and the cut result replaces the download. In that case
 * the result is delivered from the clipping code instead of onPostExecute. The needClip flag, set
 * in doInBackground, decides which of these two paths calls downloadFinish, so they do not both
 * report. downloadFinish hides the activity's loading indicator and routes the path to the
 * callback, but drops it if the activity is gone or finishing.
 */
package com.dorvania.yicamera.task

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import com.dorvania.yicamera.AntsApplication
import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.util.BitmapUtil
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.util.FileUtils2
import com.dorvania.yicamera.util.MediaUtils
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.util.AesEcbUtils
import com.syvolin.ffmpeg.FfmpegCommand
import com.syvolin.ffmpeg.FfmpegRunner
import com.syvolin.log.AntsLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class AlertVideoDownload(
    private val info: Alert,
    activity: BaseActivity,
    private val callback: VideoDownCallback
) : AsyncTask<String, Void, String?>() {
    /**
     * Held weakly so the task does not keep a closed activity alive. downloadFinish treats a
     * cleared reference the same as a finishing activity.
     */
    private val mActivity: WeakReference<BaseActivity>
    private val TAG = "AlertVideoDownload"
    /**
     * Written in doInBackground before onPostExecute reads it. When true, startClip owns the final
     * downloadFinish call.
     */
    private var needClip = false

    var videoPath: String? = null
    var videoFile: File? = null

    init {
        mActivity = WeakReference<BaseActivity>(activity)
        AntsLog.d(TAG," alert: "+info.toString())
    }
    private fun startClip(path: String,sec: Int){
        //视频宽高
        val info = MediaUtils.getVideoSize(path)
        //背景
        val bg = BitmapFactory.decodeResource(AntsApplication.getAntsApplication().resources,
            R.drawable.bg_clip_transparent
        )
        //可显示区域宽度： 设备宽度 x 9/16
        val bmpWidth = DensityUtil.screenWidth
        // The height is 9/16 of the screen width in integer arithmetic: a 1080-pixel-wide screen
        // gives a 1080x607 bitmap.
        val bmpHeight = DensityUtil.screenWidth*9/16
        val bitmap = BitmapUtil.createCanvasBitmap(bmpWidth, bmpHeight,
            AntsApplication.getAntsApplication().resources.getColor(R.color.transparent),
            bg, "", DensityUtil.dp2px(10f), Color.WHITE, DensityUtil.sp2px(5f))
        //图片全路径
        val imgPath = FileUtils2.createTempFilePath(AntsApplication.getAntsApplication(),".png")
        AntsLog.d(TAG,"---------------------------------1")
        // If the PNG cannot be saved, no ffmpeg work runs and the uncut download is reported
        // through videoPath.
        if (BitmapUtil.saveBitmap(bitmap,imgPath, Bitmap.CompressFormat.PNG)){
            AntsLog.d(TAG,"---------------------------------2")
            val imgTs = FileUtils2.createTempFilePath(AntsApplication.getAntsApplication(),".ts")
            val videoCutPath = FileUtils2.createTempFilePath(AntsApplication.getAntsApplication(),".mp4")
            val videoTsPath = FileUtils2.createTempFilePath(AntsApplication.getAntsApplication(),".ts")
            val videoOverlayPath = FileUtils2.createTempFilePath(AntsApplication.getAntsApplication(),".mp4")

            //将图片转换成视频
            val command1 = FfmpegCommand.imageToTs(imgPath, 1, imgTs, "${info[0]}x${info[1]}")
            //裁剪视频
            val command2 = FfmpegCommand.cutVideo(path, videoCutPath, "0.0",sec.toString()+".0")
            //将MP4转换成TS
            val command3 = FfmpegCommand.toTs(videoCutPath, videoTsPath)
            //将两个TS合并成一个TS
            val command4 = FfmpegCommand.overlay(videoTsPath, imgTs, videoOverlayPath)
            // The commands run in this order: the PNG becomes a TS at the video's width x height,
            // the source is cut from 0 to sec seconds, the cut is converted to TS, and the two TS
            // files are overlaid. Only the cut MP4 is later moved over the original path.
            FfmpegRunner.execute(object : FfmpegRunner.Callback {
                override fun onCompleted() {
                    AntsLog.d(TAG,"---------------------------------onCompleted")
                    val videoCutFile = File(videoCutPath)
                    if (videoCutFile.exists()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            AntsLog.d(TAG,"--------------------------------- >= O")
                            // Files.move needs API 26. REPLACE_EXISTING lets the cut overwrite the
                            // downloaded file at path.
                            Files.move(videoCutFile.toPath(),File(path).toPath(), StandardCopyOption.REPLACE_EXISTING)
                        } else {
                            AntsLog.d(TAG,"--------------------------------- < O")
                            // The boolean result of renameTo is ignored, so path is reported
                            // whether or not the rename succeeded.
                            videoCutFile.renameTo(File(path))
                        }
                    }
                    FileUtils2.deleteSiblings(videoOverlayPath)
                    downloadFinish(path)
                }

                override fun onError(errorCode: Int) {
                    AntsLog.d(TAG,"---------------------------------onError")
                    // An ffmpeg error still reports success, with the downloaded, uncut file at
                    // videoPath.
                    downloadFinish(videoPath)
                }
            }, command1, command2, command3,command4)
        }else{
            AntsLog.d(TAG,"---------------------------------3")
            downloadFinish(videoPath)
        }
    }
    private fun downloadFinish(path: String?){
        // The expression is true both when the activity is finishing and when the weak reference
        // returns null, so neither case reaches the callback.
        if(mActivity.get()?.isFinishing != false){
            return
        }
        AntsLog.d(TAG,"postExecute "+path)
        mActivity.get()?.dismissLoading()
        if(path!=null)
            callback.downSucceed(info, path)
        else
            callback.downFail(info)
    }
    /**
     * Only a positive playTime starts clipping. Zero or a negative value returns false, and
     * onPostExecute then reports the file as downloaded.
     */
    private fun needClip(srcPath: String):Boolean{
        val seconds = info.playTime
        if (seconds > 0) {
            startClip(srcPath,seconds)
            return true
        }
        return false
    }
    override fun doInBackground(vararg params: String): String? {
        var oos: OutputStream? = null
        var httpConnection: HttpURLConnection? = null
        var inStream: InputStream? = null
        // Allows at most two attempts. Only FileNotFoundException decrements the count and loops;
        // HttpURLConnection throws it from inputStream on a 404 response. Success and every other
        // exception leave the loop after one pass.
        var tryCount = 2
        var responseCode: String? = null
        while (tryCount > 0) {
            try {
                AntsLog.d(TAG, "download video, url:" + params[0]+", path:"+params[1])
                val connection = URL(params[0]).openConnection() as HttpURLConnection
                httpConnection = connection
                connection.connectTimeout = 5 * 1000
                connection.readTimeout = 15 * 1000
                // Read before the body so that a failed download can still be reported with the
                // server's code after the loop.
                responseCode = "" + connection.responseCode
                val `is` = connection.inputStream
                inStream = `is`
                videoFile = File(params[1])
                // The whole response is buffered in memory because the decryption call takes the
                // complete byte array.
                val bos = ByteArrayOutputStream()
                val bytes = ByteArray(2048)
                var len = -1
                while ((`is`.read(bytes)).also { len = it } != -1) {
                    bos.write(bytes, 0, len)
                }
                var videoBytes = bos.toByteArray()
                bos.close()
                // TextUtils.isEmpty also covers a null key, so in both cases the bytes are stored
                // as received.
                if (!TextUtils.isEmpty(info.getVideoKey())) {
                    videoBytes = AesEcbUtils.decrypt(videoBytes, info.getVideoKey())
                }
                if (videoFile != null && !videoFile!!.exists()) {
                    videoFile!!.createNewFile()
                }
                oos = FileOutputStream(videoFile)
                oos.write(videoBytes)

                // Assigned only after the write succeeds, so an exception before this point leaves
                // videoPath null.
                videoPath = params[1]
                AntsLog.d(TAG,"---------------------------------0")
                if(!TextUtils.isEmpty(videoPath)) {
                    // startClip runs here on the background thread, before doInBackground returns.
                    needClip = needClip(videoPath!!)
                }
                AntsLog.d(TAG,"---------------------------------0 needClip = $needClip")
                break

            } catch (e: FileNotFoundException) {
                AntsLog.d(TAG," file not find, retry one time")
                e.printStackTrace()
                tryCount--

                //加入重试机制
            } catch (e: Exception) {
                e.printStackTrace()
                // Deletes a partially written file so that a failed download leaves nothing at
                // params[1].
                if (videoFile != null && videoFile!!.exists()) {
                    videoFile!!.delete()
                }
                videoPath = null
                break
            } finally {
                try {
                    if (oos != null) {
                        oos.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    inStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after every attempt, including one that will be retried, so each attempt
                // opens a fresh connection.
                httpConnection?.disconnect()

            }
        }
        // Reports only when a response code was obtained. A failure before the server answered is
        // not reported.
        if (videoPath == null && responseCode != null) {
            StatisticHelper.reportDownloadAlertVideoFail(mActivity.get(), responseCode)
        }
        return videoPath
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        AntsLog.d(TAG,"---------------------------------0 onPostExecute needClip = $needClip")
        // When clipping started, startClip delivers the result, so this call is skipped to avoid a
        // second callback.
        if(!needClip){
            downloadFinish(result)
        }
    }

    /**
     * downSucceed receives the local file path. downFail is called when no path was produced.
     */
    interface VideoDownCallback {
        fun downSucceed(info: Alert, result: String)

        fun downFail(info: Alert)
    }

}
