/*
 * A plain mutable holder: code that builds lists fills its public fields and the list views read
 * them, with no checks. The seven-argument constructor sets the common fields and the shelf
 * constructor adds the extension on top. For shelf cells prepare must run after icon, data and
 * upgradeType are set; it copies a Drawable icon into cover and derives online and isStoreBook,
 * which stay false until then, so isNetBook is only meaningful after prepare.
 */
package com.free.hot.os.android.ui.uicontrols;

/**
 * One row of the app's lists (file lists, choice lists, chapter lists, theme grid): an icon
 * (Drawable, or a String naming one), a title with an info line and a tag, whether it is
 * selected, flags, its type, its depth in a tree (level, expanded) and the object it stands for
 * (data).
 */
public class BookItem {
    /**
     * BookList shows only a Drawable icon; other icon values draw nothing there.
     */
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
    /** a book of the online store (not a local file) */
    public boolean isStoreBook;
    /** kind of shelf cell: 1000 is the shelf's trailing "add book" cell */
    public int code;
    /** shelf cells: the book is read online (a store book) */
    public boolean online;
    /** shelf cells: the file type label of a local book (its extension, shown upper-cased) */
    public String upgradeType;
    /** shelf cells: the cover shown, and the address of a cover still to load */
    public android.graphics.drawable.Drawable cover;
    public String coverUrl;
    /** shelf cells: 0 idle; other values mark work (a download) going on */
    public int state;
    /** shelf cells: the entry comes from the cloud shelf */
    public boolean isCloud;

    public BookItem() {
    }

    /** A shelf cell: cover icon, title, flags (bit 1 KOT book, 2 update, 0x10 cached, 8 apk), the BookUrl, the extension. */
    public BookItem(Object icon, String title, int flags, Object data, String extension) {
        // Leaves info and tag null and selected false; the extension is stored after the shared
        // constructor runs.
        this(icon, title, null, null, false, flags, data);
        this.upgradeType = extension;
    }

    /** A book of the online store (not a local file). */
    public boolean isNetBook() {
        return online;
    }

    public void setFromCloud(boolean fromCloud) {
        this.isCloud = fromCloud;
    }

    /** Derives a shelf cell's fields from its icon and its BookUrl. */
    public void prepare() {
        if (icon instanceof android.graphics.drawable.Drawable) {
            cover = (android.graphics.drawable.Drawable) icon;
        }
        // When data is not a BookUrl, online and isStoreBook keep their earlier values.
        if (data instanceof com.free.hot.cache.BookUrl) {
            com.free.hot.cache.BookUrl url = (com.free.hot.cache.BookUrl) data;
            // Online when netBookId is positive, or when the extension is KOT in any letter case:
            // netBookId 0 with "kot" is online, with "txt" it is not.
            online = url.netBookId > 0 || (upgradeType != null && upgradeType.equalsIgnoreCase("KOT"));
            isStoreBook = online;
        }
    }

    public BookItem(Object icon, String title, String info, String tag, boolean selected, int flags,
                    Object data) {
        this.icon = icon;
        this.title = title;
        // name starts equal to title; BookList shows title and falls back to name only when title
        // is null.
        this.name = title;
        this.info = info;
        this.tag = tag;
        this.selected = selected;
        this.flags = flags;
        this.data = data;
    }
}
