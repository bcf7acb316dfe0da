// Stand-in for the app's ffmpeg command builder (com.syvolin.ffmpeg), part of the native ffmpeg
// library that can't be had here. It builds the ffmpeg argument lists the app asks for.
package com.syvolin.ffmpeg;

public class FfmpegCommand {

    /** A still picture shown for the given seconds, as a transport stream of the given size. */
    public static String[] imageToTs(String imagePath, int seconds, String outputPath, String size) {
        return new String[]{"ffmpeg", "-y", "-loop", "1", "-i", imagePath, "-t", String.valueOf(seconds),
                "-s", size, "-c:v", "libx264", "-f", "mpegts", outputPath};
    }

    /** The part of a video from start to end (seconds, as text), copied without re-encoding. */
    public static String[] cutVideo(String inputPath, String outputPath, String start, String end) {
        return new String[]{"ffmpeg", "-y", "-i", inputPath, "-ss", start, "-to", end, "-c", "copy", outputPath};
    }

    /** An MP4 rewrapped as a transport stream. */
    public static String[] toTs(String inputPath, String outputPath) {
        return new String[]{"ffmpeg", "-y", "-i", inputPath, "-c", "copy", "-bsf:v", "h264_mp4toannexb",
                "-f", "mpegts", outputPath};
    }

    /** Two transport streams joined one after the other into an MP4. */
    public static String[] overlay(String firstPath, String secondPath, String outputPath) {
        return new String[]{"ffmpeg", "-y", "-i", "concat:" + firstPath + "|" + secondPath, "-c", "copy",
                "-bsf:a", "aac_adtstoasc", outputPath};
    }
}
