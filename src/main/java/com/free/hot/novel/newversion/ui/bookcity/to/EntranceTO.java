package com.free.hot.novel.newversion.ui.bookcity.to;

/**
 * Data of the book-city module that shows a row of three or four entrance tiles.
 */
public class EntranceTO extends ListModuleTO {
}
