/*
 * Four fixed arrays of command ids. Each chapter form repeats the plain form with the chapter ids
 * added.
 */
package com.free.hot.os.android.model;

/**
 * Command ids of the reader's option menus (the ids KJViewerCommandHandler runs): the one-row menu
 * (category 11) and the arranged menu of settings (category 12), each with a form for books made
 * of chapters, which adds the chapter moves. AndroidKJViewer shows the enabled ones.
 */
public final class MenuCommands {

    /**
     * Only the static arrays are meant to be used. final fixes the array references only, so their
     * elements can still be written.
     */
    private MenuCommands() {
    }

    /** catalogue, bookmark, search, brightness, font, reading setting, share, quit */
    public static final int[] singleCmds = {111, 104, 101, 133, 143, 134, 129, 102};

    /** as singleCmds, with previous and next chapter */
    public static final int[] chapterSingleCmds = {111, 122, 121, 104, 101, 133, 143, 134, 129, 102};

    /** theme, gesture, typesetting, screen, plugins, charset, pin to start, reset, online update */
    public static final int[] arrangeCmds = {112, 103, 142, 148, 147, 126, 141, 146, 197};

    /** as arrangeCmds, with the catalogue first */
    public static final int[] chapterArrangeCmds = {111, 112, 103, 142, 148, 147, 126, 141, 146, 197};
}
