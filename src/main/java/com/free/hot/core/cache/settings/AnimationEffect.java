package com.free.hot.core.cache.settings;

/** One animation: its kind and how long it runs. */
public class AnimationEffect implements Cloneable {
    public static final int NONE = 0;
    public static final int SLIDE = 1;
    public static final int CURL = 2;
    public static final int FADE = 3;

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
            return (AnimationEffect) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
