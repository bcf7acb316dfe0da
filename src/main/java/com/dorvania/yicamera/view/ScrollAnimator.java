/*
 * Moves a view's content by animating `scrollX` and `scrollY` along a path of straight segments
 * that an `AnimatorSet` plays in order. `configure` and its setters store the mode and distances
 * and then rebuild. A rebuild creates the segment animators, records each segment's length in
 * `segmentDurations`, attaches the repeat listener and reapplies the stored speed, delay, repeat
 * count, interpolator and user listener to the new set. Each child's duration is looked up by
 * index, so `segmentDurations` must line up with the set's children. Repetition comes from the
 * internal listener restarting the set, gated by the `running` flag that `start` and `stop` set.
 */
package com.dorvania.yicamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ScrollAnimator {
    public static final int MODE_ALL = 0;
    public static final int MODE_HORIZONTAL = 1;
    public static final int MODE_VERTICAL = 2;
    public static final int MODE_DIAGONAL = 3;
    public static final int MODE_NONE = -1;
    private View target;
    private int mode;
    private float distanceX;
    private float distanceY;
    private boolean running;
    private boolean infiniteRepeat = true;
    /**
     * A value of -1 goes with `infiniteRepeat`; a count here is used only when `infiniteRepeat` is
     * false.
     */
    private int repeatCount = -1;
    /**
     * Measured in scroll pixels per second; a segment's duration is its length divided by this
     * value.
     */
    private int speed = 50;
    private long startDelay = 0;
    private Interpolator interpolator;
    private AnimatorSet animatorSet;
    // distance of each segment, in the order of the set's child animations
    private ArrayList<Float> segmentDurations;
    /**
     * Counts down once per finished pass and is reset by `start` and `setRepeatCount`.
     */
    private int remainingRepeats;
    private Animator.AnimatorListener userListener;
    // restarts the set when it ends, until the repeats are used up
    private Animator.AnimatorListener internalListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(final Animator animation) {
            // The restart is posted to the view's queue instead of running inside the end
            // callback, and `running` is checked when the posted task runs, so a `stop` in between
            // prevents it.
            target.post(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        if (infiniteRepeat) {
                            animatorSet.start();
                            if (userListener != null) {
                                userListener.onAnimationRepeat(animation);
                            }
                        } else {
                            // For a count of 3: passes 1 and 2 leave 2 and 1 and restart, pass 3
                            // leaves 0 and stops, so the count is the total number of passes. A
                            // count of 0 still plays once.
                            remainingRepeats--;
                            if (remainingRepeats > 0) {
                                animatorSet.start();
                                if (userListener != null) {
                                    userListener.onAnimationRepeat(animation);
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * The mode field starts at 0 (`MODE_ALL`), but the set has no segments until `configure`
     * builds them.
     */
    public ScrollAnimator(View target) {
        this.target = target;
        running = false;
        animatorSet = new AnimatorSet();
        segmentDurations = new ArrayList<Float>();
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public ScrollAnimator(View view, int mode, float x, float y) {
        this(view);
        configure(mode, x, y);
    }

    private long toDuration(float segmentDuration) {
        // For example, a 200 px segment at speed 50 gives (200/50)*1000 = 4000 ms.
        return (long) ((segmentDuration / speed) * 1000);
    }

    private ObjectAnimator createMoveAnimator(float xStart, float xEnd, float yStart, float yEnd) {
        // A diagonal segment's length is the Euclidean distance; for offsets of 30 and 40 it is
        // 50.
        float distance = ScrollAnimator.hypot(Math.abs(xStart - xEnd), Math.abs(yStart - yEnd));
        segmentDurations.add(distance);
        // Scroll positions are ints, so fractional distances are cut toward zero here, while the
        // recorded length keeps the fraction.
        PropertyValuesHolder xValuesHolder = createIntHolder("scrollX", xStart, xEnd);
        PropertyValuesHolder yValuesHolder = createIntHolder("scrollY", yStart, yEnd);
        return ObjectAnimator.ofPropertyValuesHolder(target, xValuesHolder, yValuesHolder);
    }

    private ObjectAnimator createIntAnimator(String propertyName, float start, float end) {
        return ObjectAnimator.ofInt(target, propertyName, (int) start, (int) end);
    }

    private ObjectAnimator createHorizontalAnimator(float x1, float x2) {
        float distance = Math.abs(x1 - x2);
        segmentDurations.add(distance);
        return createIntAnimator("scrollX", x1, x2);
    }

    private PropertyValuesHolder createIntHolder(String name, float start, float end) {
        return PropertyValuesHolder.ofInt(name, (int) start, (int) end);
    }

    private ObjectAnimator createVerticalAnimator(float y1, float y2) {
        float distance = Math.abs(y1 - y2);
        segmentDurations.add(distance);
        return createIntAnimator("scrollY", y1, y2);
    }

    private static float hypot(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    private void rebuild() {
        // Build comes first: both following steps act on the new set, and `setSpeed` reads the
        // lengths the build recorded.
        buildAnimatorSet();
        attachListener();
        applyConfig();
    }

    private void buildAnimatorSet() {
        AnimatorSet newSet = new AnimatorSet();
        // Each create helper appends a length, so the list is cleared before any segment is
        // created.
        segmentDurations.clear();

        switch (mode) {
            // Leaves the set empty. Any mode value not listed also leaves it empty.
            case MODE_NONE:
                break;
            case MODE_ALL:
                // The six segments run from (0,0) down to (0,Y), diagonally to (X,0), left to
                // (0,0), diagonally to (X,Y), left to (0,Y) and up to (0,0). The path ends where
                // it began, so each repeat starts without a jump.
                newSet.playSequentially(createVerticalAnimator(0, distanceY),
                        createMoveAnimator(0, distanceX, distanceY, 0),
                        createHorizontalAnimator(distanceX, 0),
                        createMoveAnimator(0, distanceX, 0, distanceY),
                        createHorizontalAnimator(distanceX, 0),
                        createVerticalAnimator(distanceY, 0));
                break;
            case MODE_HORIZONTAL:
                newSet.playSequentially(createHorizontalAnimator(0, distanceX),
                        createHorizontalAnimator(distanceX, 0));
                break;
            case MODE_VERTICAL:
                newSet.playSequentially(createVerticalAnimator(0, distanceY),
                        createVerticalAnimator(distanceY, 0));
                break;
            case MODE_DIAGONAL:
                newSet.playSequentially(createMoveAnimator(0, distanceX, 0, distanceY),
                        createMoveAnimator(distanceX, 0, distanceY, 0));
                break;
        }
        // The old set loses every listener, including the user's, which `applyConfig` adds back.
        // `stop` still refers to the old set here, ends it and clears `running`.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            stop();
        }
        animatorSet = newSet;
    }

    private void applyConfig() {
        setAnimatorListener(userListener);
        setSpeed(speed);
        setStartDelay(startDelay);
        // Reapplying the count also resets the remaining repeats.
        setRepeatCount(infiniteRepeat ? -1 : repeatCount);
        setInterpolator(interpolator);
    }

    private void attachListener() {
        // Removing first keeps the listener registered once, even though both `rebuild` and
        // `start` call this.
        animatorSet.removeListener(internalListener);
        animatorSet.addListener(internalListener);
    }

    public void start() {
        // `MODE_NONE` does nothing, and each `start` resets the countdown to the full repeat
        // count.
        if (mode != MODE_NONE) {
            running = true;
            if (!infiniteRepeat) {
                remainingRepeats = repeatCount;
            }
            attachListener();
            animatorSet.start();
        }
    }

    public void setDistance(float x, float y) {
        configure(mode, x, y);
    }

    public void setMode(int mode) {
        configure(mode, distanceX, distanceY);
    }

    public void configure(int mode, float x, float y) {
        this.mode = mode;
        this.distanceX = x;
        this.distanceY = y;
        rebuild();
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        animatorSet.setStartDelay(startDelay);
    }

    /**
     * Passing null only removes the current listener. The user listener gets end and repeat
     * callbacks for every pass.
     */
    public void setAnimatorListener(Animator.AnimatorListener userListener) {
        removeUserListener();
        if (userListener != null) {
            this.userListener = userListener;
            animatorSet.addListener(userListener);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        animatorSet.setInterpolator(interpolator);
    }

    public void cancel() {
        // Unlike `stop`, this leaves `running` set and calls `cancel` rather than `end`, so the
        // scroll stays where it was reached; removing the internal listener prevents a restart.
        if (running) {
            animatorSet.removeListener(internalListener);
            animatorSet.cancel();
        }
    }

    public void setRepeatCount(int count) {
        // A negative count switches to endless repeats and leaves the stored count unchanged.
        if (count < 0) {
            infiniteRepeat = true;
        } else {
            repeatCount = count;
            remainingRepeats = count;
            infiniteRepeat = false;
        }
    }

    public void pause() {
        // `Animator` pause and resume exist only from API 19 (KitKat), so on older versions this
        // does nothing, as does `resume`.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (animatorSet.isStarted()) {
            animatorSet.pause();
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        List<Animator> animators = animatorSet.getChildAnimations();
        for (int i = 0; i < animators.size(); i++) {
            // Child i gets the duration of length i, so the order of children and lengths must
            // match.
            animators.get(i).setDuration(toDuration(segmentDurations.get(i)));
        }
    }

    public void resume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (animatorSet.isPaused()) {
            animatorSet.resume();
        }
    }

    public void stop() {
        running = false;
        // The internal listener is removed before `end`, which fires the end callbacks; together
        // with the cleared flag this keeps the set from restarting.
        animatorSet.removeListener(internalListener);
        animatorSet.end();
        target.clearAnimation();
    }

    public AnimationBuilder builder() {
        return new AnimationBuilder();
    }

    public void restart() {
        // The rebuild stops any current run, and `start` then begins the new set with a full
        // repeat count.
        rebuild();
        start();
    }

    public int getMode() {
        return mode;
    }

    public int getRepeatCount() {
        // Returns the passes still left rather than the configured count, or -1 when repeats are
        // endless.
        return infiniteRepeat ? -1 : remainingRepeats;
    }

    public void removeUserListener() {
        if (userListener != null) {
            animatorSet.removeListener(userListener);
            userListener = null;
        }
    }

    /**
     * Segments use the distances current when each add is called, and every add appends its length
     * after the lengths the mode already recorded.
     */
    public class AnimationBuilder {
        private ArrayList<Animator> animators = new ArrayList<Animator>();

        private AnimationBuilder() {
            // Builder segments replace the mode's segments in play() so speed lookups match the
            // new children.
        }

        public AnimationBuilder addRight() {
            animators.add(createHorizontalAnimator(0, distanceX));
            return this;
        }

        public AnimationBuilder addLeft() {
            animators.add(createHorizontalAnimator(distanceX, 0));
            return this;
        }

        public AnimationBuilder addDown() {
            animators.add(createVerticalAnimator(0, distanceY));
            return this;
        }

        public AnimationBuilder addUp() {
            animators.add(createVerticalAnimator(distanceY, 0));
            return this;
        }

        public AnimationBuilder addDiagonalDown() {
            animators.add(createMoveAnimator(0, distanceX, 0, distanceY));
            return this;
        }

        public AnimationBuilder addDiagonalUp() {
            animators.add(createMoveAnimator(distanceX, 0, 0, distanceY));
            return this;
        }

        public AnimationBuilder addDiagonalRight() {
            animators.add(createMoveAnimator(0, distanceX, distanceY, 0));
            return this;
        }

        public AnimationBuilder addDiagonalLeft() {
            animators.add(createMoveAnimator(distanceX, 0, distanceY, 0));
            return this;
        }

        public void play() {
            // The old set's listeners, internal and user, are dropped; `attachListener` and
            // `applyConfig` add them to the new set.
            animatorSet.removeAllListeners();
            stop();
            // Keeps only the last `animators.size()` lengths, which are this builder's. For
            // example, a horizontal mode leaves 2, three adds make 5, and the first 2 are cleared.
            // A `configure` call between the adds and `play` would break this match.
            segmentDurations.subList(0, segmentDurations.size() - animators.size()).clear();
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animators);
            attachListener();
            applyConfig();
            start();
        }

    }

}
