package com.free.hot.novel.newversion.ui.bookcity.to;

/**
 * Data of the book-city module that shows a single vertical list of books.
 */
public class HotGossipTO extends ListModuleTO {
}
