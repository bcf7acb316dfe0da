package com.syvolin.base.event;

import com.dorvania.yicamera.bean.VideoInfo;

/**
 * Posted on the RxBus when a video of the album has been deleted.
 */
public class VideoDeleteEvent {
    public final VideoInfo mediaInfo;

    public VideoDeleteEvent(VideoInfo info) {
        this.mediaInfo = info;
    }
}
