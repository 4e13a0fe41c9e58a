package com.free.hot.os.android.ui.page;

/**
 * State of the main pages (0..3), shared by the screens: whether a page has been visited since the
 * user data changed, and whether what it shows is still its cached content. A screen that changes
 * the user clears cached and sets visited so the pages load again.
 */
public final class PageState {
	public static final int PAGE_COUNT = 4;
	public static final boolean[] visited = new boolean[PAGE_COUNT];
	public static final boolean[] cached = new boolean[PAGE_COUNT];

	private PageState() {
	}
}
