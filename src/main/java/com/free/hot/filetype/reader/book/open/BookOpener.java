/*
 * Keeps two parallel stacks, page addresses and scroll offsets, with one entry per page in the
 * store screen's history. openUrl pushes a page. onGoBack pops one and hands the revealed page's
 * saved offset to ScrollPositionCache. Both tell the callback whether the shown page is the
 * store's home page. handleIntent stands apart and opens the book named by the starting intent.
 */
package com.free.hot.filetype.reader.book.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.free.hot.data.cache.list.state.ScrollPositionCache;
import com.free.hot.os.android.net.account.ApiUrls;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.util.StringUtils;

import java.util.Stack;

/**
 * Follows the pages a store screen walks through: which page is shown, where the page left behind
 * was scrolled to (restored through ScrollPositionCache when the web view goes back), and whether
 * the screen was started to open a book rather than a page.
 */
public final class BookOpener {
	public static final int PAGE_HOME = 1;
	public static final int PAGE_OTHER = 2;

	private static BookOpener instance;

	/** Pages shown, oldest first, each with the scroll position it had when it was left. */
	private final Stack<String> urls = new Stack<>();
	private final Stack<Integer> scrolls = new Stack<>();

	public static synchronized BookOpener getInstance() {
		if (instance == null)
			instance = new BookOpener();
		return instance;
	}

	/**
	 * A screen started with a book (extra "bookId", or a data URI with a "bid" query parameter)
	 * opens that book in the reader and shows no page. Returns true when it did so.
	 */
	public boolean handleIntent(Activity activity, Intent intent) {
		if (activity == null || intent == null)
			return false;
		long bookId = intent.getLongExtra("bookId", 0);
		Uri data = intent.getData();
		// The "bookId" extra wins. The URI's "bid" is read only when the extra is missing or not
		// positive, and a non-numeric bid counts as no book.
		if (bookId <= 0 && data != null && data.isHierarchical()) {
			String bid = data.getQueryParameter("bid");
			if (!StringUtils.isEmpty(bid)) {
				try {
					bookId = Long.parseLong(bid);
				} catch (NumberFormatException e) {
					bookId = 0;
				}
			}
		}
		if (bookId <= 0)
			return false;
		new BookActionHelper(activity).openCloudBook(activity, bookId, null, false);
		return true;
	}

	/**
	 * A page is being shown.
	 *
	 * @param first   true for the screen's first page: what was followed before is forgotten
	 * @param notify  whether the callback is told about the page
	 * @param scrollY how far the page being left was scrolled
	 */
	public void openUrl(Activity activity, String url, BookOpenCallback callback, boolean first,
			boolean notify, int scrollY) {
		// Before a page is pushed, the top offset is replaced with scrollY, the position of the
		// page being left. Example: opening A first gives [A]/[0]; opening B with scrollY 300
		// gives [A, B]/[300, 0]; going back pops B and restores 300.
		if (first) {
			urls.clear();
			scrolls.clear();
		} else if (!scrolls.isEmpty()) {
			scrolls.pop();
			scrolls.push(scrollY);
		}
		if (url != null) {
			urls.push(url);
			scrolls.push(0);
		}
		if (notify)
			notifyPage(callback);
	}

	/** The web view went back one page: the page now shown gets its scroll position back. */
	public void onGoBack(Activity activity, BookOpenCallback callback) {
		// The bottom page is never popped, so both stacks keep at least one entry and peek always
		// has something to read.
		if (urls.size() > 1) {
			urls.pop();
			scrolls.pop();
			ScrollPositionCache.getInstance().setScrollDistance(scrolls.peek());
		}
		notifyPage(callback);
	}

	public String getCurrentUrl() {
		return urls.isEmpty() ? null : urls.peek();
	}

	/** The store screen closes: nothing it followed is kept. */
	public void release() {
		urls.clear();
		scrolls.clear();
		ScrollPositionCache.getInstance().reset();
	}

	private void notifyPage(BookOpenCallback callback) {
		if (callback == null)
			return;
		boolean home = isHomePage(getCurrentUrl());
		callback.sendVisibilityMessage(home ? PAGE_HOME : PAGE_OTHER, home);
	}

	private static boolean isHomePage(String url) {
		if (StringUtils.isEmpty(url))
			return false;
		String path = Uri.parse(url).getPath();
		if (path == null)
			return false;
		String home = Uri.parse(ApiUrls.mobileWebUrl).getPath();
		// A page is home when its path equals the path of mobileWebUrl, or ends with "/" followed
		// by mainPagePath; the query part plays no role.
		return path.equals(home) || path.endsWith("/" + ApiUrls.mainPagePath);
	}
}
