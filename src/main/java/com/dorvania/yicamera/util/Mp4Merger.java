/*
 * Muxes a separate AAC audio file into an existing MP4 with mp4parser, writing the result to
 * output.mp4 in the video's directory, then deleting both inputs and renaming the result to the
 * video's name. mergeAudio returns false only when either input file is missing. It returns true
 * when audioPath is null, after a merge, and also after an IOException or
 * ArrayIndexOutOfBoundsException, in which case only the audio file has been deleted.
 */
package com.dorvania.yicamera.util;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Mp4Merger {
    private static final String TAG = "Mp4ParserUtil";

    public static boolean mergeAudio(String videoPath, String audioPath) {
        // A null audio path means there is nothing to merge, and it is reported as success.
        if (audioPath == null) {
            return true;
        }
        File videoFile = new File(videoPath);
        File audioFile = new File(audioPath);
        try {
            // videoPath must contain "/", otherwise substring(0, -1) throws an uncaught
            // StringIndexOutOfBoundsException; for "/sdcard/rec/v.mp4" the output is
            // "/sdcard/rec/output.mp4".
            String finalmp4 = videoPath.substring(0, videoPath.lastIndexOf("/")) + "/output.mp4";
            File f = new File(finalmp4);
            if (videoFile.exists() && audioFile.exists()) {
                new MovieCreator();
                Movie video = MovieCreator.build(videoPath);
                // AACTrackImpl parses a raw AAC stream, not an MP4 container, so audioPath must
                // point at bare AAC data.
                AACTrackImpl audio = new AACTrackImpl(new FileDataSourceImpl(audioPath));
                video.addTrack(audio);
                Container out = new DefaultMp4Builder().build(video);
                FileChannel fc = new FileOutputStream(f).getChannel();
                try {
                    out.writeContainer(fc);
                } finally {
                    // Closing in finally releases the output file even when writeContainer throws.
                    fc.close();
                }
                //rename output to input
                videoFile.delete();
                audioFile.delete();
                f.renameTo(videoFile);
            } else {
                return false;
            }
        } catch (IOException e) {
            // On failure the audio file is still deleted and the original video is kept, but the
            // method falls through to return true.
            audioFile.delete();
            AntsLog.d(TAG, e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            audioFile.delete();
            AntsLog.d(TAG, e.toString());
        }
        return true;
    }

}
