package com.dorvania.yicamera.transcode;

/**
 * A clip waiting to be transcoded: the recorded file, where the transcoded file goes, the user
 * it belongs to and its path in the gallery.
 */
public class FileData {
    private final String inputPath;
    private final String outputPath;
    private final String userId;
    private final String galleryFilePath;

    public FileData(String inputPath, String outputPath, String userId, String galleryFilePath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.userId = userId;
        this.galleryFilePath = galleryFilePath;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
