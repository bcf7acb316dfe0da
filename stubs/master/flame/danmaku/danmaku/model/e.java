// Stands for DanmakuFlameMaster's timer (not served), the type its draw callback names: the
// view's clock in ms.
package master.flame.danmaku.danmaku.model;

public class e {
    public long a;
}
