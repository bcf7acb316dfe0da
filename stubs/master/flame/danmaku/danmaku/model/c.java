// Stands for DanmakuFlameMaster's comment (not served), under the shrunk names the app sets: when
// it shows (a, ms on the view's clock), its text (b), colours (e text, h shadow, k border), text
// size (j), padding (l), priority (m) and whether it is live (u).
package master.flame.danmaku.danmaku.model;

public class c {
    public long a;
    public CharSequence b;
    public int e;
    public int h;
    public float j;
    public int k;
    public int l;
    public int m;
    public boolean u;
}
