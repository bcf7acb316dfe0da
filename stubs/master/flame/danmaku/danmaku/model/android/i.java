// Stands for DanmakuFlameMaster's cache for styled (spanned) text (not served), under its shrunk name.
package master.flame.danmaku.danmaku.model.android;

public class i extends b_2 {
}
