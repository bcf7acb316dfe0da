// Stands for DanmakuFlameMaster's drawing cache of comments (not served), under the shrunk names
// the app calls: the proxy told when a comment is drawn (a(c, boolean)) and freed (a(c)).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.c;

public class b_2 {

    public abstract static class a_2 {
        public abstract void a(c danmaku);

        public abstract void a(c danmaku, boolean fromWorkerThread);
    }
}
