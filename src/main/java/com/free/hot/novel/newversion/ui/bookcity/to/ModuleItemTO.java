/*
 * Adds one step to BookItem: sending an analytics event that names the module and this entry.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import com.zh.base.module.BookItem;
import com.zh.base.thread.Analytics;

import java.util.HashMap;

/**
 * Title, footer ("more") or header image entry of a book-city module. It is a BookItem, so a tap
 * on it goes through BookCityOnClickDispatcher like any book.
 */
public class ModuleItemTO extends BookItem {

    /**
     * Reports a tap on this entry under the title of the module that holds it.
     */
    public void report(String moduleTitle) {
        // The event carries two keys: module, the given title, and item, this entry's name, which
        // may be null.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("module", moduleTitle);
        map.put("item", name);
        Analytics.getInstance().onEvent("book_city_module_click", map);
    }
}
