package com.free.hot.novel.newversion.ui.bookcity.to;

/**
 * Data of the book-city module that shows a banner pager (module type 11).
 */
public class ViewPagerTO extends ListModuleTO {
}
