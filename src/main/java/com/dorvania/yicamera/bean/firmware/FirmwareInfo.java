package com.dorvania.yicamera.bean.firmware;

/**
 * The firmware file unpacked from a downloaded update package: its path and size in bytes.
 */
public class FirmwareInfo {
    private String filePath;
    private long fileSize;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
