/*
 * Declares the editor contract, where init takes video parameters, a config path and an
 * EditorCallback that reports readiness, state changes and progress. Output goes to a SurfaceView,
 * a TextureView or an EditorPreview built from a context and a viewport size. The other calls
 * query playback and output state, seek and set speed, edit tracks addressed by index or by id,
 * and add, update or remove effects of several kinds. Separate getters hand out the timeline,
 * filter chain and caption interfaces, and release frees internal resources.
 */
package com.aliyun.svideosdk.editor;

import android.content.Context;
import android.graphics.Paint;
import android.view.SurfaceView;
import android.view.TextureView;

import com.aliyun.core.media.MediaInfo;
import com.aliyun.svideosdk.common.EditorConfig;
import com.aliyun.svideosdk.common.internal.project.ProjectApi;
import com.aliyun.svideosdk.common.internal.videoaugment.VideoAugmentationType;
import com.aliyun.svideosdk.common.struct.common.AliyunVideoParam;
import com.aliyun.svideosdk.common.struct.common.VideoDisplayMode;
import com.aliyun.svideosdk.common.struct.effect.CompositeEffect;
import com.aliyun.svideosdk.common.struct.effect.EffectItem;
import com.aliyun.svideosdk.common.struct.effect.EffectParams;
import com.aliyun.svideosdk.common.struct.effect.FilterEffect;
import com.aliyun.svideosdk.common.struct.effect.TrackEffect;

import java.io.IOException;
import java.util.Map;

public interface VideoEditor {


    /**
     * 初始化编辑器
     */
    int init(AliyunVideoParam videoParam,String configPath,EditorCallback callback);


    /**
     * 设置视频的显示模式。
     *
     * @param displayMode 视频的显示模式。
     */
    int setDisplayMode(VideoDisplayMode displayMode);

    @Deprecated
    int setDisplayMode(VideoDisplayMode displayMode, int trackIndex, long startTime, long endTime);


    /**
     * 视口设置
     *
     * @param surfaceView {@link SurfaceView}
     */
    int setSurfaceView(SurfaceView surfaceView);

    /**
     * 视口设置
     *
     * @param surfaceView {@link SurfaceView}
     * @param context     {@link Context}
     */
    int setSurfaceView(SurfaceView surfaceView, Context context);

    /**
     * 视口设置
     *
     * @param renderView {@link TextureView}
     */
    int setTextureView(TextureView renderView);

    /**
     * 创建预览
     *
     * @param context
     * @param width   视口宽度。
     * @param height  视口高度。
     */
    EditorPreview createPreview(Context context, int width, int height);

    int getVideoWidth();

    int getVideoHeight();

    int getFrameRate();

    int getPlayState();

    int getStatus();

    int getVolume();

    int getFrameCount();

    int getOutputWidth();

    int getOutputHeight();

    int getBitrate();

    int getCurrentFrame();

    int getCurrentIndex();

    int getCurrentTrack();

    int getEffectCount();

    int getRotation();

    EditorConfig getEditorConfig();

    ProjectApi getProjectApi();

    TimeEffectType getTimeEffectType();


    void setAutoPlay(boolean enable);

    /**
     * 是否静音
     *
     * @param muted true
     */
    void setMuted(boolean muted);

    void setSource(String mediaPath);

    boolean isPlaying();

    boolean isPaused();

    boolean isReady();

    void pause();

    long getCurrentPosition();

    long getCurrentTime();

    long getTotalDuration();

    long getDurationMs();


    /**
     * 跳转到指定位置
     * @param position 时间位置
     */
    int seekTo(long position);

    int seekToFrame(long position);

    int setSpeed(float speed,long startTime,long endTime,boolean seekable);


    /**
     * 选取轨道
     */
    int selectTrack(int index);

    /**
     * 移除轨道。
     *
     * @param trackId 轨道ID。
     */
    int removeTrack(int trackId);

    int getTrackState(int trackId);

    long getTrackDuration(int trackIndex);

    /**
     * Maps a track id, as taken by removeTrack and getTrackState, to the position index that the
     * trackIndex methods such as setTrackOffset, setTrackRange and setTrackSpeed expect.
     */
    int getTrackIndex(int trackId);

    int getTrackCapacity(int trackIndex);

    /**
     * Deprecated; unlike setTrackOffset and setTrackRange, it takes no track index.
     */
    @Deprecated
    int setCropRect(int offset, int range);

    int setTrackOrder(int sortParams,int trackId);

    int setTrackOffset(int trackIndex, int offset);

    int setTrackRange(int trackIndex, int range);

    int moveTrack(int fromIndex, int toIndex);

    /**
     * Deprecated; setMuted above takes no track index, while this one targets a single track.
     */
    @Deprecated
    int setTrackMuted(int trackIndex, boolean muted);

    int setTrackReversed(int trackIndex, long startTime, long endTime, boolean reverse);

    int setTrackSpeed(int trackIndex,long startTime, long endTime, float speed);

    int applyVideoAugmentation(int trackIndex, VideoAugmentationType type);

    /**
     * Adds a float strength to the overload above.
     */
    int applyVideoAugmentation(int trackIndex, VideoAugmentationType type, float strength);


    int setEffectParams(int trackIndex, EffectParams Params);

    int updateEffectParams(int trackIndex, EffectParams params);

    /**
     * Sets parameters for several entries in one call, with one EffectParams per Integer key.
     */
    int setEffectParams(Map<Integer, EffectParams> typeList);

    int addAudioEffect(int trackIndex, AudioEffectType audioEffectType);

    int addAudioEffect(int trackIndex, AudioEffectType audioEffectType,int value);

    /**
     * 添加动效
     */
    int addShape(int trackIndex,ShapeType type, long duration);

    /**
     * 更新动效
     */
    int updateShape(int trackIndex, ShapeType type, long duration);


    /**
     * addEffect, updateEffect and removeEffect are overloaded by effect class. Java picks the
     * overload from the argument's compile-time type, so the variable's declared type, not the
     * runtime class, decides which method runs.
     */
    int addEffect(EffectItem effect);

    int updateEffect(EffectItem effect);


    int addEffect(TrackEffect effect);

    int updateEffect(TrackEffect effect);

    /**
     * The only method here that declares a checked exception, so callers must catch or rethrow
     * IOException.
     */
    int exportEffect(TrackEffect effect) throws IOException;

    /**
     * Returns int, while removeEffect(FilterEffect) below returns void, so only this form hands
     * back a value.
     */
    int removeEffect(TrackEffect effect);

    int findEffect(TrackEffect effect);

    int getEffectLayer(TrackEffect effect);


    /**
     * 新增滤镜
     */
    int addEffect(FilterEffect effect);

    /**
     * 更新滤镜
     */
    int updateEffect(FilterEffect effect);

    /**
     * 移除滤镜
     */
    void removeEffect(FilterEffect effect);


    int addEffect(CompositeEffect effect);

    /**
     * Returns void, unlike addEffect(CompositeEffect) and most other add and update calls here, so
     * nothing comes back to check.
     */
    void updateEffect(CompositeEffect effect);


    int addEffect(EffectType type);

    int addEffect(String path, float x, float y, float width, float height);

    int addEffect(String path, float x, float y, float width, float height, long duration);


    /**
     * Registers the EffectListListener that receives the filter effect list through
     * onEffectsChanged.
     */
    void setEffectListListener(EffectListListener listener);

    Paint getPaint();

    /**
     * Sub-interfaces for timeline items, filter chains and captions are reached through these
     * three getters.
     */
    TimelineApi getTimelineApi();

    EffectChainApi getEffectChainApi();

    CaptionApi getCaptionApi();


    /**
     * 释放内部资源
     */
    void release();


    String getVersion();

    MediaInfo getMediaInfo();
}
