// Stands for DanmakuFlameMaster's parser of a comment file (not served), under its shrunk name:
// one comment a line of the file, each shown a second after the one before.
package master.flame.danmaku.danmaku.a.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.l;
import master.flame.danmaku.danmaku.model.android.d;

public class b_2 extends a_2 {

    @Override
    protected l b() {
        d comments = new d();
        if (source == null) {
            return comments;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(source, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                c comment = new c();
                comment.b = line;
                comment.a = comments.a() * 1000L;
                comments.items.add(comment);
            }
        } catch (IOException e) {
            // what was read stays
        }
        return comments;
    }
}
