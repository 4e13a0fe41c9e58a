/*
 * Keeps the three numbers in fields and rebuilds the text from the reader_tip_chapter_cache format
 * whenever a setter runs, so each setter changes its own values and reuses the rest. Nothing is
 * formatted until a setter is first called; the fields start at 0.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.base.R;

/**
 * Strip at the bottom of the reading page telling about the cache of an online book's chapters:
 * the chapter read now, how many chapters are cached, and how many of those follow it.
 */
public class BottomTipBar extends TextView {
    private int curChapter;
    private int cached;
    private int cachedAhead;

    public BottomTipBar(Context context) {
        this(context, null);
    }

    public BottomTipBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        // 6 dp padding on every side.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    /** chapterIndex counts from 0 */
    public void setCurChapter(int chapterIndex) {
        curChapter = chapterIndex;
        update();
    }

    /** cached: chapters of the book in the cache; ahead: those after the chapter read now */
    public void setCacheCount(int cached, int ahead) {
        this.cached = cached;
        this.cachedAhead = ahead;
        update();
    }

    private void update() {
        // The format takes three arguments in this order; the index is shown from 1, so chapter
        // index 4 appears as 5.
        setText(getContext().getString(R.string.reader_tip_chapter_cache, curChapter + 1, cached, cachedAhead));
    }
}
