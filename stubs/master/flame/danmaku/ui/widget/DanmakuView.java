// Stands for DanmakuFlameMaster's danmaku view (not served), under the shrunk names the app calls:
// comments added to it fly across it from right to left, one row each in turn, four seconds each,
// on its own clock, which runs from start (l) while it is not paused (h, resumed by i).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.a.c;
import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.d;
import master.flame.danmaku.danmaku.model.l;

public class DanmakuView extends View {
    private static final long SHOWN_MS = 4000;
    private static final int ROWS = 3;

    private final List<master.flame.danmaku.danmaku.model.c> comments = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private c.a_2 callback;
    private f.a_2 clickListener;
    private DanmakuContext context;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    /** The clock: the time it had when last paused, and when it last ran on. */
    private long clockAtPause;
    private long runningSince;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(c.a_2 callback) {
        this.callback = callback;
    }

    /** A tap on the view goes to its click listener; taps on one comment are not told apart here. */
    public void setOnDanmakuClickListener(f.a_2 listener) {
        this.clickListener = listener;
    }

    /** Prepares the view: the parser's comments are taken, then the callback hears it is prepared. */
    public void a(a_2 parser, DanmakuContext context) {
        this.context = context;
        l parsed = parser.a(new a_2.Display(getResources().getDisplayMetrics().density));
        if (parsed instanceof d) {
            comments.addAll(((d) parsed).items);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.b();
                }
            }
        });
    }

    /** Whether drawn comments are kept in a cache: all are drawn each time here. */
    public void a(boolean drawingCache) {
    }

    public void a(master.flame.danmaku.danmaku.model.c comment) {
        comments.add(comment);
        invalidate();
    }

    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? clockAtPause : clockAtPause + SystemClock.uptimeMillis() - runningSince;
    }

    /** Starts the clock. */
    public void l() {
        started = true;
        paused = false;
        clockAtPause = 0;
        runningSince = SystemClock.uptimeMillis();
        invalidate();
    }

    public boolean g() {
        return prepared;
    }

    public boolean j() {
        return paused;
    }

    public void h() {
        clockAtPause = getCurrentTime();
        paused = true;
    }

    public void i() {
        runningSince = SystemClock.uptimeMillis();
        paused = false;
        invalidate();
    }

    /** Shows the comments. */
    public void m() {
        shown = true;
        invalidate();
    }

    /** Hides the comments; they go on being added. */
    public void n() {
        shown = false;
        invalidate();
    }

    /** Frees the view: its comments are dropped and its clock stops. */
    public void e() {
        comments.clear();
        started = false;
        prepared = false;
    }

    /** The comments on screen now, oldest first. */
    public List<CharSequence> shownTexts() {
        List<CharSequence> texts = new ArrayList<>();
        long now = getCurrentTime();
        for (master.flame.danmaku.danmaku.model.c comment : comments) {
            if (shown && started && comment.a <= now && now < comment.a + SHOWN_MS) {
                texts.add(comment.b);
            }
        }
        return texts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || !started) {
            return;
        }
        long now = getCurrentTime();
        float speed = context == null ? 1f : context.scrollSpeed;
        int row = 0;
        for (master.flame.danmaku.danmaku.model.c comment : comments) {
            if (comment.a > now || now >= comment.a + SHOWN_MS) {
                continue;
            }
            paint.setColor(comment.e == 0 ? Color.WHITE : comment.e);
            paint.setTextSize(comment.j > 0 ? comment.j : 24);
            float x = getWidth() - (now - comment.a) * speed * getWidth() / SHOWN_MS;
            float y = paint.getTextSize() * (1 + row % ROWS) * 1.5f;
            canvas.drawText(String.valueOf(comment.b), x, y, paint);
            row++;
        }
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
