package com.free.hot.novel.newversion.ui.bookcity.bean;

/**
 * Title entry of a book-city category list, as CategoryCallback delivers them.
 */
public class CategoryTitleBean {
}
