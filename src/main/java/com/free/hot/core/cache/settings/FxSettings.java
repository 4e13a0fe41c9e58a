/*
 * Groups the four animation effects with a sound flag. Text and picture page turns slide by
 * default; file change and navigation have no animation.
 */
package com.free.hot.core.cache.settings;

/** Page turn and transition effects. */
public class FxSettings {
    public boolean soundFx = false;
    public final AnimationEffect txtPage = new AnimationEffect(AnimationEffect.SLIDE);
    public final AnimationEffect picPage = new AnimationEffect(AnimationEffect.SLIDE);
    public final AnimationEffect fileChange = new AnimationEffect(AnimationEffect.NONE);
    public final AnimationEffect navigate = new AnimationEffect(AnimationEffect.NONE);

    /**
     * These setters change only the kind. The durations stay as they are until setDuration sets
     * all four at once.
     */
    public void setTxtPageFx(int type) {
        txtPage.type = type;
    }

    public void setPicPageFx(int type) {
        picPage.type = type;
    }

    public void setNavigateFx(int type) {
        navigate.type = type;
    }

    /** One duration for every effect. */
    public void setDuration(int duration) {
        txtPage.duration = duration;
        picPage.duration = duration;
        fileChange.duration = duration;
        navigate.duration = duration;
    }
}
