package com.free.hot.novel.newversion.ui.bookcity.to;

/**
 * Data of the book-city module that shows a two-column grid of books.
 */
public class Card4TO extends ListModuleTO {
}
