package com.free.hot.filetype.reader.book.open;

/**
 * The screen that shows store pages, told by BookOpener which title bar actions fit the page now
 * shown.
 */
public interface BookOpenCallback {
	/**
	 * @param what    the kind of page (BookOpener.PAGE_HOME, PAGE_OTHER)
	 * @param visible true on the store's home page, where the page's own actions are enough; false
	 *                elsewhere, where the screen adds its feedback action
	 */
	void sendVisibilityMessage(int what, boolean visible);
}
