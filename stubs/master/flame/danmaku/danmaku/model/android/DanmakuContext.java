// Stands for DanmakuFlameMaster's settings of a danmaku view (not served), under the shrunk names
// the app calls: created by a(), each setter giving the context back; t makes comments.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.c;

public class DanmakuContext {

    /** Makes a new comment of a type (1: scrolling right to left). */
    public static class Factory {
        public c a(int type) {
            return new c();
        }
    }

    public final Factory t = new Factory();
    public int style;
    public float[] styleValues;
    public boolean mergeDuplicates;
    public float scrollSpeed = 1f;
    public float textScale = 1f;
    public b_2 cache;
    public b_2.a_2 cacheProxy;
    public final Map<Integer, Integer> maxLines = new HashMap<>();
    public final Map<Integer, Boolean> noOverlap = new HashMap<>();

    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    /** The style of the comments (2: with a shadow), with its values. */
    public DanmakuContext a(int style, float... values) {
        this.style = style;
        this.styleValues = values;
        return this;
    }

    public DanmakuContext a(boolean mergeDuplicates) {
        this.mergeDuplicates = mergeDuplicates;
        return this;
    }

    public DanmakuContext b(float scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
        return this;
    }

    public DanmakuContext a(float textScale) {
        this.textScale = textScale;
        return this;
    }

    public DanmakuContext a(b_2 cache, b_2.a_2 proxy) {
        this.cache = cache;
        this.cacheProxy = proxy;
        return this;
    }

    /** The most lines the comments of each type take. */
    public DanmakuContext a(Map<Integer, Integer> maxLines) {
        this.maxLines.putAll(maxLines);
        return this;
    }

    /** Whether the comments of each type must not overlap. */
    public DanmakuContext b(Map<Integer, Boolean> noOverlap) {
        this.noOverlap.putAll(noOverlap);
        return this;
    }
}
