/*
 * Turns an HLS media playlist, read from a local file, into timed segments, and converts between
 * wall-clock recording time and playback progress. load parses the file, and parsePlaylist builds
 * four shared lists: segments, seek ranges for a seek bar, start points where playback can begin,
 * and a timeline of every segment. Each segment's start time comes from a stamp embedded in its
 * URL. In merge mode only the timeline is rebuilt, so the other three lists keep the result of the
 * last non-merge load. The getSeek and getTime methods map progress in milliseconds to a time, and
 * the getProgress methods map a time back, scaling by a playback rate of 1, 2 or 4.
 */
package com.syvolin.cloud.newCloud.util;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.util.DateUtil2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudVideoParser {

    /**
     * Holds the segments of the last non-merge load in playlist order; getSeekPointByProgress and
     * getProgressByTime walk this list. Copy-on-write lists give each iterator a snapshot, so a
     * reader that iterates while a load clears and refills a list does not fail.
     */
    private CopyOnWriteArrayList<Segment> segments;
    private CopyOnWriteArrayList<SeekRange> seekRanges;
    private CopyOnWriteArrayList<StartPoint> startPoints;
    /**
     * Holds every segment of the latest load in either mode. parsePlaylist takes this object's
     * lock when it creates, clears or fills the list, and the speed-based methods read it.
     */
    private CopyOnWriteArrayList<Segment> timeline;

    public CopyOnWriteArrayList<SeekRange> getSeekRanges() {
        return seekRanges;
    }

    /**
     * Matches four digits, then two-digit fields followed by Y, M, D, H, M and S; this is the
     * layout parseTimestamp's formatter expects.
     */
    static Pattern timePattern = Pattern.compile("(\\d{4}Y\\d{2}M\\d{2}D\\d{2}H\\d{2}M\\d{2}S)");

    public static class ParserException extends Exception {
        public ParserException(String message) {
            super(message);
        }
    }

    public CloudVideoParser() {
    }

    /**
     * Parses the file at the path playList and rebuilds the lists. Any failure, including a
     * missing file or a parse error, is rethrown as a ParserException that carries only the
     * original message, and the stream is closed in every case.
     */
    public void load(String playList, boolean mergeMode, boolean speedMode, int rate, ServerInfo.ServerLocation serverLocation) throws IOException, ParserException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(playList);
            PlaylistParser parser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8,
                    ParsingMode.LENIENT);
            Playlist playlist = parser.parse();
            AppLog.debug("timing", "time2:" + System.currentTimeMillis());
            parsePlaylist(playlist, mergeMode, speedMode, rate, serverLocation);
            AppLog.debug("timing", "time3:" + System.currentTimeMillis());
        } catch (Exception e) {
            throw new ParserException(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void parsePlaylist(Playlist playlist, boolean mergeMode, boolean speedMode, int rate, ServerInfo.ServerLocation serverLocation) {
        if (playlist == null) {
            return;
        }

        List<TrackData> tracks = playlist.getMediaPlaylist().getTracks();

        if (segments == null) {
            segments = new CopyOnWriteArrayList<>();
        }

        if (seekRanges == null) {
            seekRanges = new CopyOnWriteArrayList<>();
        }

        if (startPoints == null) {
            startPoints = new CopyOnWriteArrayList<>();
        }

        synchronized (this) {
            if (timeline == null) {
                timeline = new CopyOnWriteArrayList<>();
            }
        }

        // In non-merge mode all four lists are cleared and rebuilt from the tracks.
        if (!mergeMode) {
            startPoints.clear();
            long lastTime = 0;
            segments.clear();
            seekRanges.clear();
            synchronized (this) {
                if (timeline != null) {
                    synchronized (this) {
                        timeline.clear();
                    }
                }
            }
            SeekRange seekRange = null;
            for (TrackData track : tracks) {
                Segment segment = new Segment();
                // Track durations are float seconds; multiplying by 1000 and casting truncates to
                // whole milliseconds, so 5.9995 s becomes 5999 ms.
                segment.duration = (long) (track.getTrackInfo().duration * 1000);
                segment.url = track.getUri();
                segment.isCacheable = !track.hasDiscontinuity();
                // The start time is 0 when the URL has no readable stamp.
                segment.startTime = parseTimestamp(segment.url, serverLocation);

                // A track flagged with a discontinuity begins a new piece, so its start is
                // recorded as a point where playback can begin.
                if (!segment.isCacheable) {
                    StartPoint seekPoint = new StartPoint();
                    seekPoint.time = segment.startTime;
                    startPoints.add(seekPoint);
                }

                // At this point segments holds only earlier tracks. Once a later segment appears
                // and no start point comes before the first segment, the first segment's start is
                // inserted at the front, so the start points begin where the playlist begins.
                if (segments != null && segments.size() > 0 && startPoints != null) {
                    if ((startPoints.size() == 0 || startPoints.get(0).time > segments.get(0).startTime) && segment.startTime > segments.get(0).startTime) {
                        StartPoint seekPoint = new StartPoint();
                        seekPoint.time = segments.get(0).startTime;
                        startPoints.add(0, seekPoint);
                    }
                }


                // In normal playback, a segment that starts within 5 s of lastTime, on either
                // side, joins the current seek range. For example, a segment at 1,000,000 lasting
                // 6000 opens a range that ends at 1,006,000. The next segment at 1,008,000 is 2000
                // ms away, so the range grows to end at 1,014,000 with a length of 14,000.
                if (!speedMode || rate < 2) {
                    // lastTime is set only after a range is created, so seekRange is non-null
                    // whenever this extend branch runs with a nonzero lastTime.
                    if (lastTime != 0 && Math.abs(segment.startTime - lastTime) < 5000) {
                        seekRange.length = segment.startTime + segment.duration - seekRange.startTime;
                        seekRange.endTime = segment.startTime + segment.duration;
                    } else {
                        seekRange = new SeekRange();
                        seekRange.startTime = segment.startTime;
                        seekRange.length = segment.duration;
                        seekRange.endTime = segment.startTime + segment.duration;
                        seekRanges.add(seekRange);
                    }

                    lastTime = segment.startTime + segment.duration;
                } else if (rate >= 4) {
                    if (lastTime != 0 && segment.startTime - lastTime <= segment.duration) {
                        seekRange.length = segment.startTime + segment.duration * 4 - seekRange.startTime;
                        seekRange.endTime = segment.startTime + segment.duration * 4;
                    } else {
                        seekRange = new SeekRange();
                        seekRange.startTime = segment.startTime;
                        seekRange.length = segment.duration * 4;
                        seekRange.endTime = segment.startTime + segment.duration * 4;

                        // Reads the last start point when there is one; each new range adds a
                        // start point unless one is already at this time.
                        if (startPoints.isEmpty() || startPoints.get(startPoints.size() - 1).time != segment.startTime) {
                            StartPoint point = new StartPoint();
                            point.time = segment.startTime;
                            startPoints.add(point);
                        }
                        seekRanges.add(seekRange);
                    }

                    lastTime = segment.startTime + segment.duration * 4;
                } else {
                    if (lastTime != 0 && segment.startTime - lastTime <= segment.duration) {
                        seekRange.length = segment.startTime + segment.duration * 2 - seekRange.startTime;
                        seekRange.endTime = segment.startTime + segment.duration * 2;
                    } else {
                        seekRange = new SeekRange();
                        seekRange.startTime = segment.startTime;
                        seekRange.length = segment.duration * 2;
                        seekRange.endTime = segment.startTime + segment.duration * 2;

                        if (startPoints.isEmpty() || startPoints.get(startPoints.size() - 1).time != segment.startTime) {
                            StartPoint point = new StartPoint();
                            point.time = segment.startTime;
                            startPoints.add(point);
                        }

                        seekRanges.add(seekRange);
                    }

                    lastTime = segment.startTime + segment.duration * 2;
                }
                // The same Segment object goes into both segments and timeline.
                segments.add(segment);

                timeline.add(segment);
            }
        } else {
            // In merge mode only timeline is replaced. segments, seekRanges and startPoints stay
            // as the previous non-merge load left them, or empty if there was none.
            synchronized (this) {
                timeline.clear();
            }
            for (TrackData track : tracks) {
                Segment segment = new Segment();
                segment.duration = (long) (track.getTrackInfo().duration * 1000);
                segment.url = track.getUri();
                segment.isCacheable = !track.hasDiscontinuity();
                segment.startTime = parseTimestamp(segment.url, serverLocation);

                synchronized (this) {
                    timeline.add(segment);
                }
            }
        }

        // Every range is logged at error level, including after merge loads where the ranges did
        // not change.
        for(SeekRange range:seekRanges){
            AppLog.error("TAG","parse seekbar start time " + DateUtil2.formatFullDateTime(range.startTime) + " end time = " + DateUtil2.formatFullDateTime(range.endTime));
        }
    }

    /**
     * Replaces the contents of segments with the given elements while keeping the same list
     * object, so holders of getSegments see the change; seekRanges and startPoints are left as
     * they were.
     */
    public void setSegments(List<Segment> segments) {
        if (this.segments == null) {
            this.segments = new CopyOnWriteArrayList<>();
        }

        this.segments.clear();
        this.segments.addAll(segments);
    }


    /**
     * Maps playback progress in ms, counted over the segments laid end to end, to the wall-clock
     * time inside the segment that contains it. With two 6000 ms segments at 100,000 and 200,000,
     * progress 8000 is reached in the second segment at a durationSum of 12,000, giving 200,000 +
     * 6000 - 4000 = 202,000. Progress at or past the total leaves the time at 0, and the result is
     * null before any load.
     */
    public SeekPosition getSeekPointByProgress(int progress) {
        long startTime = 0;
        if (segments == null) {
            return null;
        }
        long durationSum = 0;
        for (Segment segment : segments) {
            durationSum += segment.duration;
            if (progress < durationSum) {
                startTime = segment.startTime + segment.duration - (durationSum - progress);
                break;
            }
        }
        return new SeekPosition(progress, startTime);
    }


    /**
     * Walks timeline the same way, but multiplies the offset into the segment by the rate: 1, 2,
     * or 4 for any other rate. At rate 2, a 6000 ms segment at 200,000 with durationSum 12,000 and
     * progress 8000 gives 200,000 + 12,000 - 8000 = 204,000.
     */
    public SeekPosition getSeekPointBySpeed(int progress, int rate) {
        long startTime = 0;
        if (timeline != null) {
            long durationSum = 0;
            for (Segment segment : timeline) {
                durationSum += segment.duration;
                if (progress < durationSum) {
                    if (rate == 1) {
                        startTime = segment.startTime + segment.duration - (durationSum - progress);
                    } else if (rate == 2) {
                        startTime = segment.startTime + segment.duration * 2 - (durationSum - progress) * 2;
                    } else {
                        startTime = segment.startTime + segment.duration * 4 - (durationSum - progress) * 4;
                    }
                    break;
                }
            }
            // When no segment matched, or the result came out as exactly 0, the time falls back to
            // the last segment's start.
            if (startTime == 0 && timeline.size() > 0) {
                startTime = timeline.get(timeline.size() - 1).startTime;
            }
        }

        return new SeekPosition(progress, startTime);
    }

    /**
     * These getters return the live lists, which are null before the first load.
     */
    public CopyOnWriteArrayList<Segment> getSegments() {
        return segments;
    }

    public CopyOnWriteArrayList<Segment> getTimeline() {
        return timeline;
    }

    public CopyOnWriteArrayList<StartPoint> getStartPoints() {
        return startPoints;
    }

    /**
     * startTime is in epoch ms taken from the URL stamp, duration is in ms of playback, and
     * isCacheable is false for tracks flagged with a discontinuity.
     */
    public static class Segment {
        public long startTime;
        public long duration;
        public String url;
        public boolean isCacheable;
    }

    /**
     * One stretch of recorded time for the seek bar, in epoch ms; every branch that sets these
     * fields keeps length equal to endTime minus startTime.
     */
    public static class SeekRange {
        public long startTime;
        public long length;
        public long endTime;
    }

    public static class StartPoint {
        public long time;
    }

    /**
     * Reads the first stamp in the URL as calendar time in GMT+8 for the CHINA location and GMT+0
     * otherwise, and returns epoch ms. It returns 0 when there is no stamp or the stamp cannot be
     * parsed. A new formatter is built on each call.
     */
    public static long parseTimestamp(String url, ServerInfo.ServerLocation serverLocation) {
        Matcher matcher = timePattern.matcher(url);
        if (matcher.find()) {
            String dateText = matcher.group(0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy'Y'MM'M'dd'D'HH'H'mm'M'ss'S'");
            if (serverLocation == ServerInfo.ServerLocation.CHINA) {
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            } else {
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            }
            try {
                return sdf.parse(dateText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reverses getSeekPointByProgress over segments. It sums the full durations of segments before
     * playTime, adds the offset inside the segment that contains it, then adds 1000 ms. With 6000
     * ms segments at 100,000 and 106,000 and playTime 108,000, the first segment adds 6000 and the
     * second adds 2000, so progress is 9000 and the time is 108,000.
     */
    public SeekPosition getProgressByTime(long playTime) {
        long startTime = 0;
        long firstStartTime = 0;
        int progress = 0;
        if (segments == null) {
            return null;
        }

        if (segments.size() > 0) {
            firstStartTime = segments.get(0).startTime;
            startTime = segments.get(0).startTime + segments.get(0).duration;
        }

        for (Segment segment : segments) {
            // A playTime before the first segment snaps to that segment's start, with progress 0
            // before the final +1000.
            if (playTime < firstStartTime) {
                startTime = firstStartTime;
                break;
            } else if (playTime >= segment.startTime && playTime <= segment.startTime + segment.duration) {
                progress += (playTime - segment.startTime);
                startTime = playTime;
                break;
            } else if (playTime >= segment.startTime || playTime <= startTime) {
                progress += segment.duration;
                startTime = segment.startTime + segment.duration;
                if (segments.get(segments.size() - 1) == segment && progress > 2000) {
                    // on the last segment, step back 2 seconds
                    progress -= 2000;
                }
            } else {
                // Here playTime falls in a gap before this segment, so the time moves forward to
                // the segment's start.
                startTime = segment.startTime;
                break;
            }
        }

        // seekRanges must be non-empty here, because get(size - 1) throws on an empty list. The
        // time is clamped to the end of the last range.
        if (startTime > seekRanges.get(seekRanges.size() - 1).endTime) {
            startTime = seekRanges.get(seekRanges.size() - 1).endTime;
        }

        progress += 1000;
        return new SeekPosition(progress, startTime);
    }

    /**
     * Maps a wall-clock playTime to progress over timeline at the given rate, and always returns
     * playTime as the time. Each segment before the span from one segment's start to the next that
     * holds playTime adds its full duration. The segment that holds it adds its offset, capped at
     * its duration at rate 1 and divided by 2 or 4 at higher rates. At rate 2, with 6000 ms
     * segments at 100,000 and 112,000, the next at 124,000 and playTime 115,000, the result is
     * 6000 + 3000 / 2 = 7500.
     */
    public SeekPosition getProgressBySpeed(long playTime, int rate) {
        long startTime = 0;
        int progress = 0;
        try {
            if (timeline != null && timeline.size() > 0) {
                // A playTime at or before the first segment's start leaves progress at 0.
                if (playTime > timeline.get(0).startTime) {
                    // At or after the last segment's start, progress is the total duration minus
                    // 30 s.
                    if (playTime >= timeline.get(timeline.size() - 1).startTime) {
                        for (Segment segment : timeline) {
                            progress += segment.duration;
                        }
                        progress -= 30 * 1000;
                    } else {
                        for (int i = 0; i < timeline.size() - 1; i++) {
                            if (playTime >= timeline.get(i).startTime && playTime < timeline.get(i + 1).startTime) {
                                if (rate == 1) {
                                    if (playTime - timeline.get(i).startTime <= timeline.get(i).duration) {
                                        progress += (playTime - timeline.get(i).startTime);
                                    } else {
                                        progress += timeline.get(i).duration;
                                    }
                                } else if (rate == 2) {
                                    if (timeline.get(i).startTime + timeline.get(i).duration * 2 <= playTime) {
                                        progress += timeline.get(i).duration;
                                    } else if ((timeline.get(i).startTime + timeline.get(i).duration * 2 - playTime) / 2 <= timeline.get(i).duration) {
                                        progress += (playTime - timeline.get(i).startTime) / 2;
                                    } else {
                                        progress += timeline.get(i).duration;
                                    }
                                } else {
                                    if (timeline.get(i).startTime + timeline.get(i).duration * 4 <= playTime) {
                                        progress += timeline.get(i).duration;
                                    } else if ((timeline.get(i).startTime + timeline.get(i).duration * 4 - playTime) / 4 <= timeline.get(i).duration) {
                                        progress += (playTime - timeline.get(i).startTime) / 4;
                                    } else {
                                        progress += timeline.get(i).duration;
                                    }
                                }
                                break;
                            }
                            if (i>=0&&i < timeline.size()) {
                                progress += timeline.get(i).duration;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the progress reached so far is returned.
            e.printStackTrace();
        }

        startTime = playTime;

        return new SeekPosition(progress, startTime);
    }

    /**
     * Works like getSeekPointBySpeed, except that progress at or past the total duration yields
     * the end of the last segment: its start plus its unscaled duration, which the loop sets after
     * each segment that does not match.
     */
    public SeekPosition getTimeBySpeed(int progress, int rate) {
        long startTime = 0;
        if (timeline != null) {
            long temp = 0;
            for (Segment segment : timeline) {
                temp += segment.duration;
                if (progress < temp) {
                    if (rate == 1) {
                        startTime = segment.startTime + segment.duration - (temp - progress);
                    } else if (rate == 2) {
                        startTime = segment.startTime + segment.duration * 2 - (temp - progress) * 2;
                    } else {
                        startTime = segment.startTime + segment.duration * 4 - (temp - progress) * 4;
                    }
                    break;
                }
                startTime = timeline.get(timeline.size() - 1).startTime + timeline.get(timeline.size() - 1).duration;
            }
        }

        return new SeekPosition(progress, startTime);
    }


    /**
     * progress is in ms of playback along the segments laid end to end, and time is in epoch ms.
     */
    public static class SeekPosition {
        public int progress;
        public long time;

        public SeekPosition(int progress, long time) {
            this.progress = progress;
            this.time = time;
        }
    }
}
