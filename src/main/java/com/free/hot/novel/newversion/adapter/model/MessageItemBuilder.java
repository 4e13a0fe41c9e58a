/*
 * Fluent builder: each setter returns the builder for chaining, and build() makes a new
 * MessageItem from the current values, so one builder can produce several items.
 */
package com.free.hot.novel.newversion.adapter.model;

/**
 * Builds a MessageItem of the user page.
 */
public class MessageItemBuilder {

    private int type;
    /**
     * An id or title that is never set builds as "", and type and icon as 0.
     */
    private String id = "";
    private String title = "";
    private int icon;

    public MessageItemBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public MessageItemBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public MessageItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageItemBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public MessageItem build() {
        return new MessageItem(type, id, title, icon);
    }
}
