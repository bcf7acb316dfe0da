/*
 * Two task modes, preview play and compose, carrying the int codes 1 and 2, read through
 * package-private getValue.
 */
package com.aliyun.svideosdk.editor;

/**
 * 视频处理任务的模式
 */
public enum ProcessMode {
    /**
     * 实时预览
     */
    PROCESS_MODE_PLAY(1),


    /**
     * 合成
     */
    PROCESS_MODE_COMPOSE(2);


    private int value;

    ProcessMode(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
