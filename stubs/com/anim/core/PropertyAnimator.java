/*
 * Stand-in for the PropertyAnimator helper of an unpublished animation library (com.anim.core),
 * written for this project because no registry serves it. Only the members this project calls
 * are here; the work is done by the platform's ObjectAnimator.
 */
package com.anim.core;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;

/** Animates one float property of an object, such as a view's "rotation". */
public class PropertyAnimator {

    private final ObjectAnimator animator;

    private PropertyAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    /** Animates the named property (through its setter) through the given values. */
    public static PropertyAnimator ofFloat(Object target, String propertyName, float... values) {
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public PropertyAnimator setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /** 1 restarts each repeat from the first value, 2 runs it back (as ValueAnimator). */
    public PropertyAnimator setRepeatMode(int repeatMode) {
        animator.setRepeatMode(repeatMode);
        return this;
    }

    /** Number of repeats after the first run; -1 repeats until stopped. */
    public PropertyAnimator setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
        return this;
    }

    public PropertyAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }

    /** Stops where it is. */
    public void stop() {
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }
}
