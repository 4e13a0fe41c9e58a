/*
 * Holds one flag that the view sets while it selects, and leaves every pointer handler at Tool's
 * default of false.
 */
package com.free.hot.reader.cache.tool;

/**
 * Text selection in the EPUB and HTML views: the view does the selecting and tells the tool
 * whether a selection is in progress.
 */
public class SelectionTool extends Tool {
    public static final String NAME = "Html.SelTool";
    private boolean selecting;

    @Override
    public CharSequence getName() {
        return NAME;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    @Override
    public void onDeactive() {
        // Clearing the flag here means the tool is never activated again while still marked as
        // selecting.
        selecting = false;
    }
}
