// Stands for DanmakuFlameMaster's draw handler (not served), under the shrunk names the app calls:
// the callback a danmaku view reports to.
package master.flame.danmaku.a;

import master.flame.danmaku.danmaku.model.e;

public class c {

    /** a(): drawing finished; b(): the view is prepared; a(c): a comment shown; a(e): the clock moved. */
    public interface a_2 {
        void a();

        void b();

        void a(master.flame.danmaku.danmaku.model.c danmaku);

        void a(e timer);
    }
}
