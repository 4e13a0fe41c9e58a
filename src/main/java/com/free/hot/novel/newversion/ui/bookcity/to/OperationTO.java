package com.free.hot.novel.newversion.ui.bookcity.to;

/**
 * Data of the book-city module that shows a grid of operation entries.
 */
public class OperationTO extends ListModuleTO {
}
