// Stands for DanmakuFlameMaster's danmaku view interface (the "bullet comment" library, not served),
// under the shrunk names the app calls: its tap listener.
package master.flame.danmaku.a;

import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.l;

public interface f {

    /** Told of a tap on one comment, or on the comments under the finger. */
    interface a_2 {
        void a(c latest);

        void a(l danmakus);
    }
}
