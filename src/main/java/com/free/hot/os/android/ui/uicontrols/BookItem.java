package com.free.hot.os.android.ui.uicontrols;

/**
 * One row of the app's lists (file lists, choice lists, chapter lists, theme grid): an icon
 * (Drawable, or a String naming one), a title with an info line and a tag, whether it is
 * selected, flags, its type, its depth in a tree (level, expanded) and the object it stands for
 * (data).
 */
public class BookItem {
    public Object icon;
    public String name;
    public String title;
    public String info;
    public String tag;
    /** the tag with its own colours, shown instead of tag when set */
    public CharSequence styledTag;
    public boolean selected;
    public boolean checked;
    public int flags;
    public int type;
    public int level;
    public boolean expanded;
    public Object data;

    public BookItem() {
    }

    public BookItem(Object icon, String title, String info, String tag, boolean selected, int flags,
                    Object data) {
        this.icon = icon;
        this.title = title;
        this.name = title;
        this.info = info;
        this.tag = tag;
        this.selected = selected;
        this.flags = flags;
        this.data = data;
    }
}
