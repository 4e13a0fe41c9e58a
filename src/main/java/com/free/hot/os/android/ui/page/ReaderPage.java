package com.free.hot.os.android.ui.page;

import android.os.Bundle;

/**
 * A page of a multi-page screen (catalogue tabs, cover panel): told when it is shown or hidden,
 * and asked for its result when the screen closes.
 */
public interface ReaderPage {

    default void onPageShown() {
    }

    default void onPageHidden() {
    }

    /**
     * Puts what the page chose into outState and answers the result code for it; 0 when nothing
     * was chosen.
     */
    default int saveState(Bundle outState) {
        return 0;
    }
}
