/*
 * Draws a Movie frame by frame. It measures itself from the movie's size and picks each frame from
 * the time elapsed since the first draw after setGifMovie.
 */
package com.dranero.reward.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF (a Movie) in a loop.
 */
public class GifView extends View {
    private Movie movie;
    /**
     * Uptime in ms of the first draw of the current movie; 0 means the animation has not started
     * yet.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifMovie(Movie movie) {
        this.movie = movie;
        // Zeroing the start restarts the animation at its first frame on the next draw.
        // requestLayout is needed because the measured size follows the movie.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A movie that reports no duration loops over 1000 ms, so the modulo never divides by
        // zero. For example, 2500 ms after start a 1000 ms movie is set to 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // Fits the movie inside the view while keeping its aspect ratio, anchored at the top-left
        // corner. Math.max guards against a zero movie width or height.
        float scale = Math.min(getWidth() / (float) Math.max(1, movie.width()), getHeight() / (float) Math.max(1, movie.height()));
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Asks for the next frame, so the view redraws on every display frame while a movie is
        // set.
        postInvalidateOnAnimation();
    }
}
