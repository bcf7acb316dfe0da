// Stands for DanmakuFlameMaster's comment parser (not served), under the shrunk names the app
// calls: it is given what to read (a), reads it into comments (b), and is told the view's
// display (d(), whose g() is the screen density).
package master.flame.danmaku.danmaku.a;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.l;

public abstract class a_2 {

    /** The display the comments are drawn on. */
    public static class Display {
        private final float density;

        public Display(float density) {
            this.density = density;
        }

        public float g() {
            return density;
        }
    }

    protected InputStream source;
    private Display display = new Display(1f);

    public a_2 a(InputStream source) {
        this.source = source;
        return this;
    }

    /** The comments read. */
    protected abstract l b();

    public Display d() {
        return display;
    }

    /** The view hands the parser its display, then takes the comments. */
    public l a(Display display) {
        this.display = display;
        return b();
    }
}
