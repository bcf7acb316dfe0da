/*
 * Shows either the ImageView's normal drawable or, once a Movie is set, a looping GIF frame drawn
 * centred in its place; clear hands drawing back to the ImageView.
 */
package com.dranero.reward.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can also play an animated GIF (a Movie) in a loop, scaled to fit.
 */
public class ImageGifView extends ImageView {
    private Movie movie;
    private long movieStart;

    public ImageGifView(Context context) {
        super(context);
    }

    public ImageGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifMovie(Movie movie) {
        this.movie = movie;
        movieStart = 0;
        // The still drawable is dropped. While a movie is set, onDraw skips super, so a new
        // drawable only appears after clear.
        setImageDrawable(null);
        invalidate();
    }

    /** Drops the GIF, so a still image can be shown. */
    public void clear() {
        movie = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A movie with no reported duration loops over 1000 ms, which keeps the modulo from
        // dividing by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // The frame is scaled to fit, then centred by the translate below. For example, a 100x50
        // movie in a 300x300 view scales by min(3, 6) = 3, fills 300x150, and is shifted 0 across
        // and 75 down.
        float scale = Math.min(getWidth() / (float) Math.max(1, movie.width()), getHeight() / (float) Math.max(1, movie.height()));
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Schedules the next frame for as long as the movie stays set.
        postInvalidateOnAnimation();
    }
}
