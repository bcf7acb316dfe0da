/*
 * Video view whose players are IjkMediaPlayer instances set up for quick start and low delay.
 * createPlayer turns off hardware decoding and OpenSL ES audio, keeps stream probing and analysis
 * very short, disables packet buffering, allows frame dropping and caps output at 20 frames per
 * second. Playback does not begin when the player is prepared, so starting it is left to the
 * caller.
 */
package com.dorvania.yicamera.activity.ap;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvania.yicamera.view.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TsVideoView extends IjkVideoView {
    /**
     * All four constructors pass straight through to IjkVideoView.
     */
    public TsVideoView(Context context) {
        super(context);
    }

    public TsVideoView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }


    public TsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TsVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public IMediaPlayer createPlayer(int playerType) {

        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // The log level is set through a static call, so it applies to the native player globally
        // and not just to this instance.
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);

        // 0 selects software decoding instead of Android MediaCodec; the next line likewise turns
        // off OpenSL ES audio output.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        // Decoded frames are handed to the overlay as 32-bit RGB (RV32).
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);//是否延迟过大则丢帧
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);//是否准备好了就播放

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);//是否检测http range支持
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);//设置是否开启环路过滤: 0开启，画面质量高，解码开销大，48关闭，画面质量差点，解码开销小
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "no_time_adjust", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);//设置是否开启环路过滤: 0开启，画面质量高，解码开销大，48关闭，画面质量差点，解码开销小
        // Probing limits: the format layer reads at most 10240 bytes over a very short duration
        // before opening streams, which shortens startup.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);//最大解析时长
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        // Decoding starts without waiting to fill a buffer, and the buffer is capped at 104857
        // bytes.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);//关闭缓冲机制，解码优先
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 104857L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 20);//设置最大播放帧率


        return ijkMediaPlayer;
    }

}
