/*
 * Holds the whole editable state of one video project as a plain object that ProjectStorage turns
 * into JSON and back, so its fields are its saved form. Named clip sequences live in tracks, and
 * the primary one is created on demand by getPrimaryTrack, so getters such as getDuration can add
 * an empty primary sequence as a side effect. Id-based effect edits generally search primary-track
 * clips first, then video tracks, then audio tracks, and stop at the first match. Per-key titles
 * and speeds are stored under activeTrackKey, which must be set before putTitle or putSpeed have
 * any effect.
 */
package com.aliyun.svideosdk.common.internal.project;

import android.graphics.Color;
import android.net.Uri;

import com.aliyun.common.media.MediaUtils;
import com.aliyun.svideosdk.common.struct.CanvasInfo;
import com.aliyun.svideosdk.common.struct.ClipEffects;
import com.aliyun.svideosdk.common.struct.ExtraEffect;
import com.aliyun.svideosdk.common.struct.Marker;
import com.aliyun.svideosdk.common.struct.Sticker;
import com.aliyun.svideosdk.common.struct.effect.EffectItem;
import com.aliyun.svideosdk.common.struct.effect.EffectParams;
import com.aliyun.svideosdk.common.struct.effect.OverlayUpdate;
import com.aliyun.svideosdk.editor.TimeEffectType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class Project {
    /**
     * KIND_ZERO_B and KIND_ZERO share the value 0, and KIND_FIVE and KIND_FIVE_B share 5, so a
     * comparison cannot tell the members of each pair apart.
     */
    public static final int KIND_ZERO_B = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

    public static final int KIND_ZERO = 0;
    public static final int KIND_FIVE = 5;
    public static final int KIND_SIX = 6;
    public static final int KIND_FIVE_B = 5;

    public static final int DEFAULT_SD_WIDTH = 480;
    public static final int DEFAULT_SD_HEIGHT = 480;
    public static final int DEFAULT_HD_WIDTH = 720;
    public static final int DEFAULT_HD_HEIGHT = 720;

    public static final int FLAG_32 = 32;
    public static final int FLAG_16 = 16;
    public static final int FLAG_8 = 8;
    public static final int FLAG_4 = 4;
    public static final int FLAG_2 = 2;
    public static final int FLAG_1 = 1;
    /**
     * FLAG_LOW_3 (7) is FLAG_4 | FLAG_2 | FLAG_1, and FLAG_LOW_4 (15) also includes FLAG_8, so
     * masking with them keeps the lowest three or four bits; for example 0x2D & FLAG_LOW_4 is 13.
     */
    public static final int FLAG_LOW_3 = 7;
    public static final int FLAG_LOW_4 = 15;

    /**
     * Sequence names used with getTrack and getOrCreateTrack; TRACK_PRIMARY names the sequence
     * returned by getPrimaryTrack, and a non-empty TRACK_DUBBING sequence takes precedence in
     * getEffectiveMusicVolume.
     */
    public static final String TRACK_DUBBING = "dubbing";
    public static final String TRACK_PRIMARY = "primary";

    public static final String PROJECT_FILE_NAME = "project.json";

    public static final String PROJECT_EXTENSION = ".QuProj";

    /**
     * Starts at 1 and becomes 2 when setMediaFiles runs; no other method here changes it.
     */
    private int state = 1;

    private File projectDir;
    private File inputFile, outputFile;

    private String title = null;
    private String thumbnailPath;
    /**
     * Stays -1 until updateTimestamp or setTimestamp stores a value.
     */
    private long timestamp = -1;
    private int type;
    private int sortOrder;
    private int orientation;
    private String sourcePath;
    private int sourceType;
    private String activeTrackKey;
    private boolean muted;
    private Overlay overlay;
    private CanvasInfo canvas;
    private TimelineItem timeItem;
    private ExtraEffect extraEffect;

    private List<TimelineItem> timeItems = new ArrayList<>();
    private List<MediaTrack> timeEffects = new ArrayList<>();
    private List<Marker> markers;
    private ArrayList<EffectItem> effectItems = new ArrayList<>();

    private int offsetX = 0;
    private int offsetY = 0;

    private int cropMode;
    /**
     * Both volumes default to 50, and getEffectiveMusicVolume can derive its result as 100 minus
     * originalVolume.
     */
    private int originalVolume = 50;
    private int musicVolume = 50;

    private boolean modified;
    private boolean scaleToFit = true;

    private int backgroundColor = Color.BLACK;

    private int firstIndex = -1;
    private int lastIndex = -1;
    private float speed = 1.0f;
    private int borderColor = Color.BLACK;
    private int bitrate;
    private int quality;
    private int frameRate;

    private List<Track> videoTracks = new ArrayList<>();
    private List<Track> audioTracks = new ArrayList<>();

    private int masterTrackId;
    private int masterVolume = 50;

    /**
     * Both maps are final and keyed by activeTrackKey; setTitles and setEffectItemsFrom replace
     * their contents in place, so maps handed out by getTitles and getSpeeds stay live.
     */
    private final HashMap<String, String> titles = new HashMap<>();
    private final HashMap<String, Float> speeds = new HashMap<>();

    /**
     * Public and mutable; names are matched with equals, so lookups assume no entry has a null
     * name, and duplicate names are avoided only when entries are added through addOrReplaceTrack
     * or getOrCreateTrack.
     */
    public final ArrayList<ClipSequence> tracks = new ArrayList<>();
    private List<ClipEffects> clips = new ArrayList<>();
    private List<Sticker> stickers = new ArrayList<>();
    private List<TextOverlay> overlays = new ArrayList<>();

    /**
     * Returns projectDir/project.json, creating it empty when absent and leaving an existing file
     * untouched; an IOException is only printed, so the returned file may still not exist.
     */
    public static File getOrCreateProjectFile(File projectDir) {
        final File file = new File(projectDir, PROJECT_FILE_NAME);
        if (!file.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public boolean hasProjectDir() {
        return projectDir != null;
    }

    public boolean isPrimaryTrackEnabled() {
        return getPrimaryTrack().isEmpty();
    }

    public boolean allTracksValid() {
        // An empty tracks list counts as valid; the first sequence whose clips are not all ready
        // ends the scan with false.
        for (final ClipSequence track : tracks) {
            if (!track.allClipsReady()) {
                return false;
            }
        }

        return true;
    }

    @Deprecated
    public float getDurationSeconds() {
        return MediaUtils.toSeconds(getDuration());
    }

    public long getDuration() {
        // Reads the primary sequence, creating an empty one if none exists, and clamps a zero or
        // negative duration to 0.
        final long durationNanos = getPrimaryTrack().getDurationNanos();
        if (durationNanos > 0) {
            return durationNanos;
        }
        return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void updateTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Null until setMediaFiles supplies an output file.
     */
    public Uri getOutputUri() {
        if (outputFile == null) {
            return null;
        }
        return Uri.fromFile(outputFile);
    }

    public int getFormatVersion() {
        return 1;
    }

    public TimelineItem getTimeItem() {
        return timeItem;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getActiveTrackKey() {
        return activeTrackKey;
    }

    public HashMap<String, String> getTitles() {
        return titles;
    }

    public HashMap<String, Float> getSpeeds() {
        return speeds;
    }

    public int getOriginalVolume() {
        return originalVolume;
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    /**
     * Checks three sources in order: a non-empty dubbing sequence gives 1 minus its speed (speed
     * 0.25 gives 0.75); otherwise, with an active key, the speed stored under that key or 0.3 when
     * none is stored; otherwise 100 minus originalVolume while videoTracks is non-null (the
     * default 50 gives 50), and musicVolume only when videoTracks is null.
     */
    public float getEffectiveMusicVolume() {
        final ClipSequence dubbingTrack = getTrack(TRACK_DUBBING);
        if (dubbingTrack != null && !dubbingTrack.isEmpty()) {
            return 1 - dubbingTrack.getSpeed();
        }

        if (activeTrackKey != null) {
            final Float volume = speeds.get(activeTrackKey);
            return volume != null ? volume : 0.3f;

        }

        if (videoTracks != null) {
            return 100 - originalVolume;
        }

        return musicVolume;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public ClipSequence[] toTrackArray() {
        // Returns a new array, so reordering it does not affect tracks, though the sequences
        // themselves are the same objects.
        return tracks.toArray(new ClipSequence[0]);
    }

    public ClipSequence getPrimaryTrack() {
        return getOrCreateTrack(TRACK_PRIMARY);
    }

    public List<ClipEffects> getClips() {
        return clips;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public List<TextOverlay> getOverlays() {
        return overlays;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public ExtraEffect getExtraEffect() {
        return extraEffect;
    }

    /**
     * Replaces the sequence that has the same name in place, keeping its position, and returns the
     * one it replaced; a new name is appended and null is returned. A null track.name throws
     * NullPointerException inside indexOfTrack.
     */
    public ClipSequence addOrReplaceTrack(ClipSequence track) {
        int index = indexOfTrack(track.name);

        if (index < 0) {
            tracks.add(track);
            return null;
        }

        final ClipSequence oldTrack = tracks.get(index);
        tracks.set(index, track);
        return oldTrack;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setMasterVolume(int volume) {
        this.masterVolume = volume;
    }

    /**
     * Only the first match is changed: a primary-track clip with this id wins over a video track,
     * which wins over an audio track; an unknown id changes nothing.
     */
    public void setEffectValue(int id, float value) {
        final ClipSequence param = getPrimaryTrack();
        for (final Clip clip : param.getClips()) {
            if (clip.getId() == id) {
                clip.setValue(value);
                return;
            }
        }

        for (final Track v : videoTracks) {
            if (v.id == id) {
                v.value = value;
                return;
            }
        }

        for (final Track a : audioTracks) {
            if (a.id == id) {
                a.value = value;
                return;
            }
        }
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Each break leaves only its own loop, so one id can receive the item several times: in the
     * first clip whose videoId matches (checked before audioId), in the first matching text
     * overlay, in the overlay whose z-order equals the id, and in the extra effect with that id.
     */
    public void addEffectTo(int id, EffectItem item) {
        for (final ClipEffects asset : clips) {
            if (asset.videoId == id) {
                asset.videoEffects.add(item);
                break;
            }

            if (asset.audioId == id) {
                asset.audioEffects.add(item);
                break;
            }
        }

        for (final TextOverlay overlay : overlays) {
            if (overlay.id == id) {
                overlay.effects.add(item);
                break;
            }
        }

        // Outside the loop, overlay refers to the field again, so this compares the single
        // Overlay's z-order rather than a TextOverlay's id.
        if (overlay != null && overlay.getZOrder() == id) {
            overlay.effects.add(item);
        }

        if (extraEffect != null && extraEffect.getId() == id) {
            extraEffect.effects.add(item);
        }
    }

    /**
     * Unlike the other id lookups, this does not stop at the first match: every primary-track clip
     * with the id has its params overwritten, clips without params are skipped, and video and
     * audio tracks are not searched.
     */
    public void setEffectSetting(int id, EffectParams params) {
        final ClipSequence param = getPrimaryTrack();
        for (final Clip clip : param.getClips()) {
            if (clip.getId() == id) {
                final EffectParams effectParams = clip.getEffectParams();
                if (effectParams != null) {
                    effectParams.setParams(params.getParams());
                }
            }
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A matching clip handles the key itself through Clip.updateEffect, while a matching video or
     * audio track just appends it to its keys.
     */
    public void updateEffect(EffectKey key) {
        final ClipSequence param = getPrimaryTrack();
        for (final Clip clip : param.getClips()) {
            if (clip.getId() == key.id) {
                clip.updateEffect(key);
                return;
            }
        }

        for (final Track v : videoTracks) {
            if (v.id == key.id) {
                v.keys.add(key);
                return;
            }
        }

        for (final Track a : audioTracks) {
            if (a.id == key.id) {
                a.keys.add(key);
                break;
            }
        }
    }

    /**
     * Removing before adding re-inserts the ref in the first matching clip or track, so a list
     * holds it once, at its end; if it was absent it is simply added.
     */
    public void relocateEffect(EffectRef ref) {
        final ClipSequence param = getPrimaryTrack();
        for (final Clip clip : param.getClips()) {
            if (clip.getId() == ref.id) {
                clip.effects.remove(ref);
                clip.effects.add(ref);
                return;
            }
        }

        for (final Track v : videoTracks) {
            if (v.id == ref.id) {
                v.refs.remove(ref);
                v.refs.add(ref);
                return;
            }
        }

        for (final Track a : audioTracks) {
            if (a.id == ref.id) {
                a.refs.remove(ref);
                a.refs.add(ref);
                break;
            }
        }
    }

    public void addVideoTrack(Track track) {
        videoTracks.add(track);
    }

    public void setTimeItem(TimelineItem item) {
        this.timeItem = item;
    }

    /**
     * Null tracks are ignored. addTimeItem reads this list to decide whether an item is reversed,
     * so add time effects before the items they should affect.
     */
    public void addTimeEffect(MediaTrack track) {
        if (track != null) {
            timeEffects.add(track);
        }
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public void setCanvas(CanvasInfo canvas) {
        this.canvas = canvas;
    }

    public void setExtraEffect(ExtraEffect effect) {
        this.extraEffect = effect;
    }

    public void addEffectItem(EffectItem item) {
        effectItems.add(item);
    }

    /**
     * Every timeline item whose index equals the update's id takes the update's reversed flag; a
     * null update does nothing.
     */
    public void applyOverlayUpdate(OverlayUpdate overlayUpdate) {
        if (overlayUpdate != null) {
            for (TimelineItem item : timeItems) {
                if (item.getIndex() == overlayUpdate.getId()) {
                    item.setReversed(overlayUpdate.isReversed());
                }
            }
        }
    }

    public void setProjectDir(File file) {
        this.projectDir = file;
    }

    /**
     * Also sets state to 2; this is the only place in the class that changes it.
     */
    public void setMediaFiles(File inputFile, File outputFile) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.state = 2;
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }

    /**
     * Copies the entries into the existing final map, so later changes to the caller's map are not
     * seen; a null map throws NullPointerException from putAll.
     */
    public void setTitles(HashMap<String, String> map) {
        this.titles.clear();
        this.titles.putAll(map);
    }

    /**
     * Copies into the existing list, so the caller's list is not kept; setStickers and setOverlays
     * work the same way, whereas setMarkers stores the caller's list itself.
     */
    public void setClips(List<ClipEffects> clips) {
        this.clips.clear();
        this.clips.addAll(clips);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Passes the clips to setClips on the primary sequence, creating that sequence first if it
     * does not exist.
     */
    public void addPrimaryClips(Clip... clips) {
        getPrimaryTrack().setClips(clips);
    }

    /**
     * A later entry whose name is already present replaces the earlier one, so only the last of
     * several sequences with the same name remains.
     */
    public void addTracks(ClipSequence... tracks) {
        for (final ClipSequence track : tracks) {
            addOrReplaceTrack(track);
        }
    }

    public boolean isModified() {
        return modified;
    }

    public CanvasInfo getCanvas() {
        return canvas;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void clearTimeItems() {
        this.timeItems.clear();
    }

    public void clearTimeEffects() {
        this.timeEffects.clear();
    }

    public Collection<TimelineItem> getTimeItems() {
        // Both getters return copies, so callers cannot change the stored lists through them,
        // unlike getClips or getVideoTracks, which return the live lists.
        return new ArrayList<>(timeItems);
    }

    public Collection<MediaTrack> getTimeEffects() {
        return new ArrayList<>(timeEffects);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getOrientation() {
        return orientation;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public int getMasterVolume() {
        return masterVolume;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setMasterTrackId(int id) {
        this.masterTrackId = id;
    }

    public void setEffectItemsFrom(HashMap<String, Float> speeds) {
        this.speeds.clear();
        this.speeds.putAll(speeds);
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers.clear();
        this.stickers.addAll(stickers);
    }

    public void setActiveTrackKey(String key) {
        this.activeTrackKey = key;
    }

    public void removeEffectItem(EffectItem item) {
        this.effectItems.remove(item);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Stops after the first container that reports a removal: a primary-track clip through
     * updateEffectKeyRemoved, then video tracks, then audio tracks.
     */
    public void removeEffectKey(EffectKey key) {
        final ClipSequence param = getPrimaryTrack();
        for (final Clip clip : param.getClips()) {
            if (clip.updateEffectKeyRemoved(key)) {
                return;
            }
        }

        for (final Track v : videoTracks) {
            if (v.keys.remove(key)) {
                return;
            }
        }

        for (final Track a : audioTracks) {
            if (a.keys.remove(key)) {
                return;
            }
        }
    }

    public void removeVideoTrack(Track track) {
        videoTracks.remove(track);
    }

    /**
     * Does nothing while activeTrackKey is null; putTitle follows the same rule.
     */
    public void putSpeed(float speed) {
        if (activeTrackKey == null) {
            return;
        }

        speeds.put(activeTrackKey, speed);
    }

    /**
     * Searches clips, video tracks and audio tracks in that order; only when none of them has the
     * id and the id equals masterTrackId is the index stored as masterVolume.
     */
    public void setEffectIndex(int id, int index) {
        final ClipSequence param = getPrimaryTrack();
        for (final Clip clip : param.getClips()) {
            if (clip.getId() == id) {
                clip.setIndex(index);
                return;
            }
        }

        for (final Track v : videoTracks) {
            if (v.id == id) {
                v.index = index;
                return;
            }
        }

        for (final Track a : audioTracks) {
            if (a.id == id) {
                a.index = index;
                return;
            }
        }

        if (masterTrackId == id) {
            masterVolume = index;
        }
    }

    /**
     * The item's reversed flag is recomputed here, set when any stored time effect has the invert
     * type's ordinal, and it overwrites whatever the item carried; null items are dropped.
     */
    public void addTimeItem(TimelineItem item) {
        if (item != null) {
            boolean reversed = false;
            for (final MediaTrack trackItem : timeEffects) {
                if (trackItem.getType() == TimeEffectType.TIME_EFFECT_TYPE_INVERT.ordinal()) {
                    reversed = true;
                }
            }
            item.setReversed(reversed);
            timeItems.add(item);
        }
    }

    /**
     * Removes the ref from the first clip or track that contains it, checking primary-track clips,
     * then video tracks, then audio tracks.
     */
    public void removeEffectFromTracks(EffectRef ref) {
        final ClipSequence param = getPrimaryTrack();
        for (final Clip clip : param.getClips()) {
            if (clip.effects.remove(ref)) {
                return;
            }
        }

        for (final Track v : videoTracks) {
            if (v.refs.remove(ref)) {
                return;
            }
        }

        for (final Track a : audioTracks) {
            if (a.refs.remove(ref)) {
                return;
            }
        }
    }

    public void removeAudioTrack(Track track) {
        audioTracks.remove(track);
    }

    public int getMasterTrackId() {
        return masterTrackId;
    }

    public void setOverlays(List<TextOverlay> overlays) {
        this.overlays.clear();
        this.overlays.addAll(overlays);
    }

    public void putTitle(String text) {
        if (activeTrackKey == null) {
            return;
        }

        titles.put(activeTrackKey, text);
    }

    public void setScaleToFit(boolean value) {
        this.scaleToFit = value;
    }

    public void addAudioTrack(Track track) {
        audioTracks.add(track);
    }

    /**
     * Matches through TimelineItem.equals, which compares only name, start time and end time, so
     * the first item with those values is removed even if it is a different instance.
     */
    public boolean removeTimeItem(TimelineItem item) {
        return timeItems.remove(item);
    }

    public int getState() {
        return state;
    }

    public void setMarkers(List<Marker> markers) {
        this.markers = markers;
    }

    /**
     * Returns the first sequence whose name equals the argument, or null; unlike getOrCreateTrack
     * it never creates one.
     */
    public ClipSequence getTrack(String name) {
        for (final ClipSequence track : tracks) {
            if (name.equals(track.name)) {
                return track;
            }
        }

        return null;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Appends a new empty sequence with this name when none exists, so repeated calls return the
     * same instance.
     */
    public ClipSequence getOrCreateTrack(String name) {
        ClipSequence result = getTrack(name);
        if (result == null) {
            result = new ClipSequence();
            result.name = name;
            tracks.add(result);
        }

        return result;
    }

    /**
     * Removes every matching effect from each clip's video effects and from each text overlay's
     * effects through the iterator, which avoids ConcurrentModificationException; audio effects,
     * the single overlay and the extra effect are left alone.
     */
    public void removeEffectsById(int id) {
        for (final ClipEffects asset : clips) {
            final Iterator<EffectItem> iterator = asset.videoEffects.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == id) {
                    iterator.remove();
                }
            }
        }

        for (final TextOverlay overlay : overlays) {
            final Iterator<EffectItem> iterator = overlay.effects.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == id) {
                    iterator.remove();
                }
            }
        }
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * Returns the position of the first sequence with this name, or -1.
     */
    public int indexOfTrack(String name) {
        final int n = tracks.size();
        for (int i = 0; i < n; i++) {
            if (name.equals(tracks.get(i).name)) {
                return i;
            }
        }

        return -1;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Removes and returns the first sequence with this name, or null; returning inside the loop
     * keeps the cached size n from going stale after the removal.
     */
    public ClipSequence removeTrack(String name) {
        final int n = tracks.size();
        for (int i = 0; i < n; i++) {
            if (name.equals(tracks.get(i).name)) {
                return tracks.remove(i);
            }
        }

        return null;
    }

    public void setFirstIndex(int index) {
        this.firstIndex = index;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setThumbnailPath(String path) {
        this.thumbnailPath = path;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public float getSpeed() {
        return speed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLastIndex(int index) {
        this.lastIndex = index;
    }

    public File getInputFile() {
        return inputFile;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void clearEffectItems() {
        effectItems.clear();
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public ArrayList<EffectItem> getEffectItems() {
        return effectItems;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setOriginalVolume(int volume) {
        this.originalVolume = volume;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setMusicVolume(int volume) {
        this.musicVolume = volume;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * Removes the first time effect whose layer equals the argument; it returns straight after the
     * removal, so the for-each iterator never advances over the changed list.
     */
    public boolean removeTimeEffect(int name) {
        for (final MediaTrack track : timeEffects) {
            if (track.getLayer() == name) {
                timeEffects.remove(track);
                return true;
            }
        }
        return false;
    }

    public int getQuality() {
        return quality;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setOrientation(int o) {
        this.orientation = o;
    }

    public int getCropMode() {
        return cropMode;
    }

    public boolean isMuted() {
        return muted;
    }

    public List<Track> getVideoTracks() {
        return videoTracks;
    }

    public void clearVideoTracks() {
        videoTracks.clear();
    }

    /**
     * Id of the last video track in list order, or 0 when there are none; it is the largest id
     * only if the tracks are kept sorted.
     */
    public int getLastTrackId() {
        return videoTracks.size() == 0 ? 0 : videoTracks.get(videoTracks.size() - 1).id;
    }

    public void clearAudioTracks() {
        audioTracks.clear();
    }

    public List<Track> getAudioTracks() {
        return audioTracks;
    }

    public File getProjectDir() {
        return projectDir;
    }
}
