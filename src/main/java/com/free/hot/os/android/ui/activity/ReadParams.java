/*
 * Serializable bag of reading settings passed between screens, whose public fields callers set
 * directly. The constructor's defaults are mode 1, font size 5, one column, page style 1,
 * orientation 0 and chapter 0, with every string null.
 */
package com.free.hot.os.android.ui.activity;

import java.io.Serializable;

/**
 * 阅读参数
 */
public final class ReadParams implements Serializable
{
	
    /**
     * 阅读模式.
     */
    public int mode;

    /**
     * 起始阅读章节
     */
    public int chapterIndex;
    
	/**
	 * <p>
	 * 阅读的书籍名称.
	 * </p>
	 */
	public String bookName;

	/**
	 * <p>
	 * 书籍作者.
	 * </p>
	 */
	public String author;

	public String cover;

	public String intro;

	/**
	 * 字体大小.
	 */
	public int fontSize;

	/**
	 * 章节url.
	 */
	public String contentUrl;

	public String cacheDir;

	/**
	 * 栏的数目,默认为1.
	 */
	public int columns;

	public String title;

	public String category;

	public String tag;

	public int pageStyle;

	public int orientation;

	/**
	 * 默认构造函数,初始化各字段值.
	 */
	public ReadParams()
	{
	    this.mode = 1;
		chapterIndex = 0;
		bookName = null;
		author = null;
		cover = null;
		intro = null;
		fontSize = 5;
		contentUrl = null;
		cacheDir = null;
		columns = 1;
		title = null;
		category = null;
		tag = null;
		pageStyle = 1;
		orientation = 0;
	}

	public boolean hasContentUrl()
	{
		// True only for a non-negative chapter and a non-empty URL, so a fresh instance answers
		// false.
		return chapterIndex >= 0 && contentUrl != null && contentUrl.length() > 0;
	}
}
