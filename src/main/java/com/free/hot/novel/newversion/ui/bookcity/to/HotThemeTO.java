package com.free.hot.novel.newversion.ui.bookcity.to;

/**
 * Data of the book-city module that shows a vertical list of themes (book lists).
 */
public class HotThemeTO extends ListModuleTO {
}
