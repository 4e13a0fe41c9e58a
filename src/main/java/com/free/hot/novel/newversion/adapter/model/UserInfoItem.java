/*
 * Row value for the user info list. The constructor turns a null value or icon address into "", so
 * binding code can use both without null checks.
 */
package com.free.hot.novel.newversion.adapter.model;

/**
 * One row of the user info screen: its key (what it shows and what a tap edits), its title, the
 * value shown and, for the avatar row, the image address. A hidden row is not bound.
 */
public class UserInfoItem {

    /**
     * Public and mutable so the owning screen can set it after construction.
     */
    public boolean hidden;
    private String key;
    private String title;
    private String value;
    private String iconUrl;

    public UserInfoItem(String key, String title, String value, String iconUrl) {
        this.key = key;
        this.title = title;
        this.value = value == null ? "" : value;
        this.iconUrl = iconUrl == null ? "" : iconUrl;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
