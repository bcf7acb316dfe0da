// Stands for DanmakuFlameMaster's comment collection (not served), under the shrunk name the app
// calls: a() is its size.
package master.flame.danmaku.danmaku.model;

public interface l {
    int a();
}
