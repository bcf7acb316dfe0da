// Stands for DanmakuFlameMaster's loader of comment data (not served), under the shrunk names the
// app calls: a(stream) loads it, a() gives what was loaded.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

public interface a_2 {
    void a(InputStream stream) throws IllegalDataException;

    InputStream a();
}
