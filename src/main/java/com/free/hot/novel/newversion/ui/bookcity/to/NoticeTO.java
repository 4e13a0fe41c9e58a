/*
 * Holds the header text and the notices; list starts empty and is non-null until reassigned.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import com.zh.base.module.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the notice ticker module: a header text and the notices it rotates. The module itself is
 * clickable, so this is a BookItem too.
 */
public class NoticeTO extends BookItem {
    public String notice;
    public List<BookItem> list = new ArrayList<BookItem>();
}
