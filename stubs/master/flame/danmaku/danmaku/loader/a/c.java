// Stands for DanmakuFlameMaster's loader factory (not served), under the shrunk names the app
// calls: a(tag) makes the loader of a kind of comment file (a: the one kind it knows).
package master.flame.danmaku.danmaku.loader.a;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.a_2;

public class c {
    public static final String a = "bili";

    public static a_2 a(String tag) {
        return new a_2() {
            private InputStream data;

            @Override
            public void a(InputStream stream) throws IllegalDataException {
                if (stream == null) {
                    throw new IllegalDataException("no data");
                }
                data = stream;
            }

            @Override
            public InputStream a() {
                return data;
            }
        };
    }
}
