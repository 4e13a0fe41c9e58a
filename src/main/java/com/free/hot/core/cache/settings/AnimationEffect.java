/*
 * Holds an animation kind and its duration as a mutable, cloneable pair. Kind NONE (0) turns the
 * effect off, which is what isEnabled checks.
 */
package com.free.hot.core.cache.settings;

/** One animation: its kind and how long it runs. */
public class AnimationEffect implements Cloneable {
    /** No animation; the other kinds are the types PageTurnAnimation draws (1 slide ... 14 simulated page turn). */
    public static final int NONE = 0;
    public static final int SLIDE = 1;

    public int type;
    /** Milliseconds. */
    public int duration = 400;

    public AnimationEffect() {
    }

    public AnimationEffect(int type) {
        this.type = type;
    }

    public void setup(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    public boolean isEnabled() {
        return type != NONE;
    }

    @Override
    public AnimationEffect clone() {
        try {
            // A shallow copy is a full copy because both fields are primitives. Since the class is
            // Cloneable, the AssertionError cannot be reached.
            return (AnimationEffect) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
