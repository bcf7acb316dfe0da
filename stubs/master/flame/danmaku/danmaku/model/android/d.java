// Stands for DanmakuFlameMaster's list of comments (not served), under its shrunk name.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.l;

public class d implements l {
    public final List<c> items = new ArrayList<>();

    @Override
    public int a() {
        return items.size();
    }
}
