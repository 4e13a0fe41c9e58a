/*
 * One feedback category whose id and name are fixed at construction; only the selected flag
 * changes.
 */
package com.free.hot.novel.newversion.adapter.model;

/**
 * A feedback category offered by GetFeedbackType (Id, Name), and whether the user picked it.
 */
public class FeedbackType {

    private final int id;
    private final String name;
    /**
     * False until setSelected(true) is called.
     */
    private boolean selected;

    public FeedbackType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
