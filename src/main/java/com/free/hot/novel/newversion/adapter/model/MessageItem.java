/*
 * Value for one user-page row with no setters, so an item never changes once made. Its constructor
 * is package-private, so items are made only inside this package, for example by
 * MessageItemBuilder.
 */
package com.free.hot.novel.newversion.adapter.model;

/**
 * One row of the user page: its type (header, entry, divider, bind phone, coins), its id (what a
 * tap does), and for entries a title and an icon.
 */
public class MessageItem {

    private int type;
    private String id;
    private String title;
    private int icon;

    MessageItem(int type, String id, String title, int icon) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
