/*
 * Turns an M3U playlist of recordings into timed segments and maps wall times to playback offsets
 * in milliseconds, and back. parseFile reads the file and passes the playlist to parsePlaylist,
 * which rebuilds only filteredSegments in speed mode and otherwise rebuilds all four lists,
 * grouping near-adjacent segments into ranges and adding markers. The locate and timeForOffset
 * methods walk these lists and sum durations; the unscaled ones use segments and the scaled ones
 * use filteredSegments, where a scale other than 1 stretches each segment over four times its
 * duration. Before any parse the lists are null, and lookups return null or zero.
 */
package com.dorvania.yicamera.base;

import com.dorvania.yicamera.util.AppDateUtil;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ab;
import com.iheartradio.m3u8.data.h;
import com.iheartradio.m3u8.data.n;
import com.iheartradio.m3u8.z;
import com.syvolin.log.AntsLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudVideoParser {
    /**
     * Markers on the wall-time axis: one per segment whose discontinuous flag is false, one at
     * each new range start at speed 4 or more, and possibly one at the first segment's start. Only
     * a normal parse rebuilds it.
     */
    private CopyOnWriteArrayList<Marker> discontinuities;
    /**
     * Segments for the scaled lookups. Both parse modes rebuild it, and after a normal parse it
     * holds the same Segment objects as segments.
     */
    private CopyOnWriteArrayList<Segment> filteredSegments;
    /**
     * Runs of segments with no large gap between them, in playlist order; each one keeps end equal
     * to start plus span.
     */
    private CopyOnWriteArrayList<TimeRange> ranges;
    /**
     * Every segment from the last normal parse; a speed-mode parse leaves it unchanged.
     */
    private CopyOnWriteArrayList<Segment> segments;

    /**
     * One playlist track: duration in ms converted from the track's seconds, startTime parsed from
     * its url, and discontinuous set to the negation of the track's h().
     */
    public static class Segment {
        public boolean discontinuous;
        public long duration;
        public long startTime;
        public String url;
    }

    /**
     * Wall time covered by a run of segments; at speed 4 or more each segment counts four times
     * its duration.
     */
    public static class TimeRange {
        public long end;
        public long span;
        public long start;
    }

    public static class Marker {
        public long time;
    }

    /**
     * offset is the playback position in ms and time is the matching wall time.
     */
    public static class PlaybackPosition {
        public int offset;
        public long time;

        public PlaybackPosition(int i, long j) {
            this.offset = i;
            this.time = j;
        }
    }

    /**
     * Wraps any failure in parseFile, keeping only its message.
     */
    public static class ParserException extends Exception {
        public ParserException(String message) {
            super(message);
        }
    }

    /**
     * Maps a wall time to a playback offset in ms across all segments. Returns null before the
     * first parse. Otherwise the returned time is clamped to the end of the last range, when
     * there is one.
     */
    public PlaybackPosition locateByTime(long position) {
        if (this.segments == null) {
            return null;
        }
        // End of the last segment passed, used as the time when the position lies after every
        // segment.
        long lastEnd = 0;
        int result = 0;
        long start;
        long end;
        // start and end begin at the first segment. start changes only just before the loop exits,
        // so the check below always compares against the first segment's start.
        if (this.segments.size() > 0) {
            start = this.segments.get(0).startTime;
            end = this.segments.get(0).startTime + this.segments.get(0).duration;
        } else {
            start = 0;
            end = 0;
        }
        Iterator<Segment> it = this.segments.iterator();
        int offset = 0;
        while (true) {
            if (it.hasNext()) {
                Segment f = it.next();
                // A position before the first segment leaves result at 0, so the call returns
                // offset 1000 with the first segment's start as the time.
                if (position < start) {
                    break;
                }
                // Both ends are included. Example: segments at 10000 and 20000, each 5000 long,
                // with position 22000: the first segment adds 5000, then result here is 5000 +
                // 2000 = 7000, and the method returns 8000.
                if (position >= f.startTime && position <= f.startTime + f.duration) {
                    result = (int) (offset + (position - f.startTime));
                    start = position;
                    break;
                }
                // The position lies past this segment, so its whole duration joins the offset and
                // the next segment is tried.
                if (position >= f.startTime || position <= end) {
                    offset = (int) (offset + f.duration);
                    end = f.startTime + f.duration;
                    lastEnd = f.startTime + f.duration;
                    // the last segment counts two seconds less
                    if (this.segments.get(this.segments.size() - 1) == f && offset > 2000) {
                        offset -= 2000;
                    }
                    continue;
                }
                // the position lies in a gap before this segment
                start = f.startTime;
            } else {
                // Past every segment, the time becomes the last segment's end. With the segments
                // above and position 30000, the offset is 10000 less 2000 for the last segment,
                // returned as 9000 with time 25000.
                start = lastEnd;
            }
            // In a gap the time snaps to the next segment's start: position 17000 with the
            // segments above gives offset 5000, returned as 6000, with time 20000.
            result = offset;
            break;
        }
        if (!this.ranges.isEmpty() && start > this.ranges.get(this.ranges.size() - 1).end) {
            start = this.ranges.get(this.ranges.size() - 1).end;
        }
        // Every case gets this 1000 ms shift, including a position before the first segment.
        result += 1000;
        return new PlaybackPosition(result, start);
    }

    /**
     * Maps a wall time to a playback offset over filteredSegments and returns the time unchanged.
     * No segments, or a time at or before the first start, gives 0. A time at or after the last
     * segment's start gives the sum of all durations less 30000, which is negative when that sum
     * is under 30000.
     */
    public PlaybackPosition locateByTimeScaled(long position, int videoScale) {
        int offset = 0;
        if (this.filteredSegments != null && this.filteredSegments.size() > 0 && position > this.filteredSegments.get(0).startTime) {
            if (position < this.filteredSegments.get(this.filteredSegments.size() - 1).startTime) {
                int i = 0;
                int offset2 = 0;
                // Segment i holds the position when the position is at or after its start and
                // before the next segment's start; each earlier segment adds its full duration.
                while (true) {
                    if (i >= this.filteredSegments.size() - 1) {
                        break;
                    } else if (position < this.filteredSegments.get(i).startTime || position >= this.filteredSegments.get(i + 1).startTime) {
                        if (i >= 0 && i < this.filteredSegments.size()) {
                            offset2 = (int) (((long) offset2) + this.filteredSegments.get(i).duration);
                        }
                        i++;
                    } else {
                        // with a scale other than 1 each segment spans four times its duration
                        if (videoScale == 1) {
                            offset2 = (int) (((long) offset2) + (position - this.filteredSegments.get(i).startTime));
                        } else if (position >= this.filteredSegments.get(i).startTime + (this.filteredSegments.get(i).duration * 4)) {
                            offset2 = (int) (((long) offset2) + this.filteredSegments.get(i).duration);
                        } else if (((this.filteredSegments.get(i).startTime + (this.filteredSegments.get(i).duration * 4)) - position) / 4 <= this.filteredSegments.get(i).duration) {
                            offset2 = (int) (((long) offset2) + ((position - this.filteredSegments.get(i).startTime) / 4));
                        } else {
                            offset2 = (int) (((long) offset2) + this.filteredSegments.get(i).duration);
                        }
                        break;
                    }
                }
                offset = offset2;
            } else {
                // At or after the last start the walk is skipped and the total duration is used.
                for (Segment s : this.filteredSegments) {
                    offset = (int) (((long) offset) + s.duration);
                }
                offset -= 30000;
            }
        }
        return new PlaybackPosition(offset, position);
    }

    /**
     * Finds the first segment whose cumulative duration exceeds offset and places the time inside
     * it. At scale 1 the time is start plus the remaining offset; at any other scale that
     * remainder is multiplied by 4. An offset at or past the total gives the last segment's end,
     * and an empty or null list gives 0.
     */
    public PlaybackPosition timeForOffset(int offset, int videoScale) {
        long playtime = 0;
        if (this.filteredSegments != null) {
            Iterator<Segment> it = this.filteredSegments.iterator();
            long lastEnd = 0;
            while (true) {
                if (!it.hasNext()) {
                    playtime = lastEnd;
                    break;
                }
                Segment segment = it.next();
                playtime += segment.duration;
                if (((long) offset) < playtime) {
                    // Example: segments at 10000 and 20000, each 5000 long, with offset 7000: the
                    // second segment matches with 2000 left over, giving 22000 at scale 1 and
                    // 28000 otherwise.
                    if (videoScale == 1) {
                        playtime = (segment.startTime + segment.duration) - (playtime - ((long) offset));
                    } else {
                        playtime = (segment.startTime + (segment.duration * 4)) - ((playtime - ((long) offset)) * 4);
                    }
                    break;
                }
                // Always the end of the last segment, whichever segment the loop is on.
                lastEnd = this.filteredSegments.get(this.filteredSegments.size() - 1).startTime + this.filteredSegments.get(this.filteredSegments.size() - 1).duration;
            }
        }
        return new PlaybackPosition(offset, playtime);
    }

    /**
     * Same mapping as timeForOffset, but an offset at or past the total, or a match that computes
     * 0, falls back to the last segment's start rather than its end.
     */
    public PlaybackPosition locateByOffsetScaled(int offset, int videoScale) {
        long position = 0;
        if (this.filteredSegments != null) {
            long result = 0;
            Iterator<Segment> it = this.filteredSegments.iterator();
            while (it.hasNext()) {
                Segment segment = it.next();
                result += segment.duration;
                if (((long) offset) < result) {
                    if (videoScale == 1) {
                        position = (segment.startTime + segment.duration) - (result - ((long) offset));
                    } else {
                        position = (segment.startTime + (segment.duration * 4)) - ((result - ((long) offset)) * 4);
                    }
                    break;
                }
            }
            if (position == 0 && this.filteredSegments.size() > 0) {
                position = this.filteredSegments.get(this.filteredSegments.size() - 1).startTime;
            }
        }
        return new PlaybackPosition(offset, position);
    }

    /**
     * Unscaled mapping over segments that returns null before the first parse. An offset at or
     * past the total duration gives time 0; otherwise the time is the matched segment's start plus
     * the offset left over after earlier segments.
     */
    public PlaybackPosition locateByOffset(int offset) {

        long result = 0;

        long duration = 0;

        if (this.segments == null) {
            return null;
        }

        for (Segment segment : this.segments) {
            duration += segment.duration;
            if (((long) offset) < duration) {
                result = (segment.startTime + segment.duration) - (duration - ((long) offset));
                break;
            }
        }

        return new PlaybackPosition(offset, result);
    }

    /**
     * Each getter returns the live list rather than a copy; iterating it sees a snapshot, because
     * the lists are copy-on-write.
     */
    public CopyOnWriteArrayList<Segment> getSegments() {
        return this.segments;
    }

    public CopyOnWriteArrayList<Segment> getFilteredSegments() {
        return this.filteredSegments;
    }

    public CopyOnWriteArrayList<Marker> getDiscontinuities() {
        return this.discontinuities;
    }

    public CopyOnWriteArrayList<TimeRange> getRanges() {
        return this.ranges;
    }


    /**
     * Reads the playlist at filePath and rebuilds the lists through parsePlaylist. A file error or
     * a parse error reaches the caller as ParserException, and the stream is closed in every case.
     */
    public void parseFile(String filePath, boolean parseBySpeed, int speed) throws IOException, ParserException {

        InputStream stream = null;

        try {
            stream = new FileInputStream(filePath);
            h playlist = new ab(stream, Format.EXT_M3U, Encoding.UTF_8, z.b).c();
            AntsLog.d("timing", "time2:" + System.currentTimeMillis());
            parsePlaylist(playlist, parseBySpeed, speed);
            AntsLog.d("timing", "time3:" + System.currentTimeMillis());
        } catch (Exception e) {
            throw new ParserException(e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * With parseBySpeed, only filteredSegments is rebuilt and speed is ignored. Otherwise all four
     * lists are cleared and rebuilt in playlist order.
     */
    private void parsePlaylist(h playlist, boolean parseBySpeed, int speed) {

        if (playlist == null) {
            return;
        }

        long position = 0;

        List<n> tracks = playlist.d().b();

        // Each list is created once and reused, so a list obtained from a getter reflects later
        // parses.
        if (this.segments == null) {
            this.segments = new CopyOnWriteArrayList<>();
        }
        if (this.ranges == null) {
            this.ranges = new CopyOnWriteArrayList<>();
        }
        if (this.discontinuities == null) {
            this.discontinuities = new CopyOnWriteArrayList<>();
        }
        synchronized (this) {
            if (this.filteredSegments == null) {
                this.filteredSegments = new CopyOnWriteArrayList<>();
            }
        }
        if (parseBySpeed) {
            synchronized (this) {
                this.filteredSegments.clear();
            }

            for (n track : tracks) {
                Segment segment = new Segment();

                // Track durations are float seconds: 2.5 becomes 2500 ms, and fractions of a
                // millisecond are dropped.
                segment.duration = (long) (track.c().a * 1000.0f);
                segment.url = track.a();
                segment.discontinuous = !track.h();
                segment.startTime = AppDateUtil.parseTimestampFromText(segment.url);
                synchronized (this) {
                    this.filteredSegments.add(segment);
                }
            }

        } else {
            TimeRange currentRange = null;

            this.discontinuities.clear();
            this.segments.clear();
            this.ranges.clear();
            synchronized (this) {
                if (this.filteredSegments != null) {
                    synchronized (this) {
                        this.filteredSegments.clear();
                    }
                }
            }

            for (n track : tracks) {
                Segment segment = new Segment();

                segment.duration = (long) (track.c().a * 1000.0f);
                segment.url = track.a();
                segment.discontinuous = !track.h();
                segment.startTime = AppDateUtil.parseTimestampFromText(segment.url);

                // A marker is added for each segment whose discontinuous flag is false.
                if (!segment.discontinuous) {
                    Marker marker = new Marker();
                    marker.time = segment.startTime;
                    this.discontinuities.add(marker);
                }

                // keep a marker at the start of the first segment
                if (this.segments != null && this.segments.size() > 0 && this.discontinuities != null) {
                    if ((this.discontinuities.size() == 0 || this.discontinuities.get(0).time > this.segments.get(0).startTime) && segment.startTime > this.segments.get(0).startTime) {
                        Marker marker = new Marker();
                        marker.time = this.segments.get(0).startTime;
                        this.discontinuities.add(0, marker);
                    }
                }
                // A new range starts at the first segment, or when the gap from the previous
                // stretched end exceeds this segment's duration. Example: previous end 40000 and
                // next start 47000 with duration 5000 give a gap of 7000, so a new range starts.
                if (speed >= 4) {
                    if (position == 0 || segment.startTime - position > segment.duration) {
                        currentRange = new TimeRange();
                        currentRange.start = segment.startTime;
                        currentRange.span = segment.duration * 4;
                        currentRange.end = segment.startTime + (segment.duration * 4);
                        // Adds a marker unless the last one already has this start.
                        if (this.discontinuities.isEmpty() || this.discontinuities.get(this.discontinuities.size() - 1).time != segment.startTime) {
                            Marker marker = new Marker();
                            marker.time = segment.startTime;
                            this.discontinuities.add(marker);
                        }
                        this.ranges.add(currentRange);
                    } else {
                        // Extends the current range to this segment's stretched end, so span stays
                        // equal to end minus start.
                        currentRange.span = (segment.startTime - currentRange.start) + (segment.duration * 4);
                        currentRange.end = segment.startTime + (segment.duration * 4);
                    }
                    position = segment.startTime + (segment.duration * 4);
                } else {
                    // Same grouping with real durations. A gap equal to the duration still extends
                    // the range; for example, end 15000 and next start 20000 with duration 5000.
                    if (position == 0 || segment.startTime - position > segment.duration) {
                        currentRange = new TimeRange();
                        currentRange.start = segment.startTime;
                        currentRange.span = segment.duration;
                        currentRange.end = segment.startTime + segment.duration;
                        this.ranges.add(currentRange);
                    } else {
                        currentRange.span = (segment.startTime - currentRange.start) + segment.duration;
                        currentRange.end = segment.startTime + segment.duration;
                    }
                    position = segment.startTime + segment.duration;
                }
                // Both lists receive the same object, so a change to a Segment shows in both.
                this.segments.add(segment);
                this.filteredSegments.add(segment);
            }
        }
    }
}
